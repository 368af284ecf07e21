/*
 * Stand-in for the Web Tools Platform's model provider API, which cannot be had outside Eclipse:
 * each provider holds the real web.xml model of one project (J2EE model below 2.5, Java EE model
 * from 2.5), loaded and saved with the served model packages.
 */
package org.eclipse.jst.j2ee.model;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

public interface IModelProvider
{
    IPath FORCESAVE = new Path( "FORCESAVE" );

    /**
     * The web-app root of web.xml, or null when the project has none.
     */
    Object getModelObject();

    /**
     * Runs the runnable, then saves the model when a path is given.
     */
    void modify( Runnable runnable, IPath modelPath );

    IStatus validateEdit( IPath modelPath, Object context );
}
