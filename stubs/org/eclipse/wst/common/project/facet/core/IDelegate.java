/*
 * Stand-in for the Web Tools Platform's faceted project API, which cannot be had outside Eclipse:
 * only the members that the plug-in and the example call.
 */
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IDelegate
{
    void execute( IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor )
        throws CoreException;
}
