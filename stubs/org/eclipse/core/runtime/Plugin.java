/*
 * Stand-in for the Eclipse host's plug-in base class, which cannot be had outside Eclipse: the
 * bundle is the folder that the plug-in's classes were loaded from.
 */
package org.eclipse.core.runtime;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.osgi.framework.Bundle;

public class Plugin
{
    /**
     * A bundle that answers getEntry alone: the file: URL of that path under the plug-in's folder,
     * or null when there is no such file. The URL is not escaped, as the host's
     * FileLocator.toFileURL gives it.
     */
    public final Bundle getBundle()
    {
        final InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke( final Object proxy, final Method method, final Object[] args )
                throws Exception
            {
                if( !method.getName().equals( "getEntry" ) )
                {
                    throw new UnsupportedOperationException( method.getName() );
                }

                final File root = new File( Plugin.this.getClass().getProtectionDomain().getCodeSource().getLocation().toURI() );
                final File entry = new File( root, (String) args[ 0 ] );

                return entry.exists() ? new URL( "file:" + entry.getAbsolutePath() ) : null;
            }
        };

        return (Bundle) Proxy.newProxyInstance( Bundle.class.getClassLoader(),
                                                new Class<?>[] { Bundle.class }, handler );
    }
}
