/*
 * Stand-in for the Eclipse host's resources API, which cannot be had outside Eclipse: only the
 * members that the plug-in calls, backed by the file system.
 */
package org.eclipse.core.resources;

import java.io.File;

public class ResourcesPlugin
{
    /**
     * The workspace root folder; the current folder when the property is not set.
     */
    public static final String WORKSPACE_ROOT_PROPERTY = "workspace.root";

    public static IWorkspace getWorkspace()
    {
        final File root = new File( System.getProperty( WORKSPACE_ROOT_PROPERTY, "." ) );

        return new IWorkspace()
        {
            public IWorkspaceRoot getRoot()
            {
                return new FileResource( root.getAbsoluteFile() );
            }
        };
    }
}
