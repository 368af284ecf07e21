/*
 * Stand-in for the Eclipse host's resources API, which cannot be had outside Eclipse: only the
 * members that the plug-in calls, backed by the file system.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IWorkspaceRoot extends IContainer
{
    /**
     * The container at that location, or null when the location is not inside the workspace.
     */
    IContainer getContainerForLocation( IPath location );

    IProject getProject( String name );
}
