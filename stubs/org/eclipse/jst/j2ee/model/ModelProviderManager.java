/*
 * Stand-in for the Web Tools Platform's model provider API, which cannot be had outside Eclipse:
 * each provider holds the real web.xml model of one project (J2EE model below 2.5, Java EE model
 * from 2.5), loaded and saved with the served model packages.
 */
package org.eclipse.jst.j2ee.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ModelProviderManager
{
    private static final Map<IPath, IModelProvider> PROVIDERS = new HashMap<IPath, IModelProvider>();

    /**
     * One provider per project location, so every caller edits the same model.
     */
    public static synchronized IModelProvider getModelProvider( final IProject project )
    {
        IModelProvider provider = PROVIDERS.get( project.getLocation() );

        if( provider == null )
        {
            provider = new WebXmlModelProvider( project );
            PROVIDERS.put( project.getLocation(), provider );
        }

        return provider;
    }
}
