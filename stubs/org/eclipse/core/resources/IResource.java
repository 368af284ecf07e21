/*
 * Stand-in for the Eclipse host's resources API, which cannot be had outside Eclipse: only the
 * members that the plug-in calls, backed by the file system.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IResource
{
    int DEPTH_INFINITE = 2;

    String getName();

    IPath getLocation();

    IPath getRawLocation();

    boolean isAccessible();

    void refreshLocal( int depth, IProgressMonitor monitor ) throws CoreException;

    void delete( boolean force, IProgressMonitor monitor ) throws CoreException;
}
