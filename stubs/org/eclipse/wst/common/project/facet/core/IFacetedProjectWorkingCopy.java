/*
 * Stand-in for the Web Tools Platform's faceted project API, which cannot be had outside Eclipse:
 * only the members that the plug-in and the example call.
 */
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;

public interface IFacetedProjectWorkingCopy
{
    /**
     * The project, or null when it is not created yet.
     */
    IProject getProject();

    String getProjectName();

    void setProjectName( String name );
}
