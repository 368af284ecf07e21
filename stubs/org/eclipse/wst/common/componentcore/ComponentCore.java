/*
 * Stand-in for the Web Tools Platform's component API, which cannot be had outside Eclipse: a
 * project's component is read from its .settings/org.eclipse.wst.common.component file.
 */
package org.eclipse.wst.common.componentcore;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComponentCore
{
    /**
     * The project's component, whose root folder is the wb-resource deployed at "/"; null when
     * the project has no readable component file.
     */
    public static IVirtualComponent createComponent( final IProject project )
    {
        final File settings = new File( project.getLocation().toFile(),
                                        ".settings/org.eclipse.wst.common.component" );
        String sourcePath = null;

        try
        {
            final NodeList resources = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse( settings ).getElementsByTagName( "wb-resource" );

            for( int i = 0; i < resources.getLength(); i++ )
            {
                final Element resource = (Element) resources.item( i );

                if( "/".equals( resource.getAttribute( "deploy-path" ) ) )
                {
                    sourcePath = resource.getAttribute( "source-path" );
                }
            }
        }
        catch( Exception e )
        {
            return null;
        }

        final IContainer root = sourcePath == null ? null : ResourcesPlugin.getWorkspace().getRoot()
            .getContainerForLocation( project.getLocation().append( sourcePath ) );

        return new IVirtualComponent()
        {
            public IVirtualFolder getRootFolder()
            {
                return new IVirtualFolder()
                {
                    public IContainer getUnderlyingFolder()
                    {
                        return root;
                    }
                };
            }
        };
    }
}
