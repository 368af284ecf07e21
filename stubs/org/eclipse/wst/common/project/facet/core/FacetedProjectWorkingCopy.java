/*
 * Stand-in for the Web Tools Platform's faceted project API, which cannot be had outside Eclipse:
 * only the members that the plug-in and the example call.
 */
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;

public class FacetedProjectWorkingCopy implements IFacetedProjectWorkingCopy
{
    private final IProject project;
    private String projectName;

    public FacetedProjectWorkingCopy( final IProject project )
    {
        this.project = project;
        this.projectName = project == null ? null : project.getName();
    }

    public IProject getProject()
    {
        return this.project;
    }

    public String getProjectName()
    {
        return this.projectName;
    }

    public void setProjectName( final String name )
    {
        this.projectName = name;
    }
}
