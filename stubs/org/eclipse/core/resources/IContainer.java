/*
 * Stand-in for the Eclipse host's resources API, which cannot be had outside Eclipse: only the
 * members that the plug-in calls, backed by the file system.
 */
package org.eclipse.core.resources;

public interface IContainer extends IResource
{
}
