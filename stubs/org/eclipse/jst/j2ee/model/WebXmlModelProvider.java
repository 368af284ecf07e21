/*
 * Stand-in for the Web Tools Platform's model provider API, which cannot be had outside Eclipse:
 * each provider holds the real web.xml model of one project (J2EE model below 2.5, Java EE model
 * from 2.5), loaded and saved with the served model packages.
 */
package org.eclipse.jst.j2ee.model;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jst.j2ee.internal.xml.J2EEXmlDtDEntityResolver;
import org.eclipse.jst.j2ee.webapplication.internal.impl.WebAppResourceFactory;
import org.eclipse.jst.javaee.core.internal.metadata.JavaeePackage;
import org.eclipse.jst.javaee.jsp.internal.metadata.JspPackage;
import org.eclipse.jst.javaee.web.internal.metadata.WebPackage;
import org.eclipse.jst.javaee.web.internal.util.WebResourceFactoryImpl;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.internal.emf.resource.EMF2DOMRendererFactory;
import org.eclipse.wst.common.internal.emf.resource.IRootObjectResource;

@SuppressWarnings("restriction")
class WebXmlModelProvider implements IModelProvider
{
    private static final Pattern VERSION = Pattern.compile( "<web-app[^>]*\\sversion\\s*=\\s*[\"']([0-9.]+)" );

    static
    {
        // The DTDs come from the servlet API jar instead of the network.
        J2EEXmlDtDEntityResolver.registerDtD( "http://java.sun.com/j2ee/dtds/web-app_2_2.dtd",
                                              "jakarta/servlet/resources/web-app_2_2.dtd" );
        J2EEXmlDtDEntityResolver.registerDtD( "http://java.sun.com/dtd/web-app_2_3.dtd",
                                              "jakarta/servlet/resources/web-app_2_3.dtd" );
        EPackage.Registry.INSTANCE.put( WebPackage.eNS_URI, WebPackage.eINSTANCE );
        EPackage.Registry.INSTANCE.put( JavaeePackage.eNS_URI, JavaeePackage.eINSTANCE );
        EPackage.Registry.INSTANCE.put( JspPackage.eNS_URI, JspPackage.eINSTANCE );
    }

    private final IProject project;
    private Resource resource;

    WebXmlModelProvider( final IProject project )
    {
        this.project = project;
    }

    public Object getModelObject()
    {
        final Resource loaded = load();

        if( loaded instanceof IRootObjectResource )
        {
            return ( (IRootObjectResource) loaded ).getRootObject();
        }

        return loaded == null ? null : loaded.getContents().get( 0 );
    }

    public void modify( final Runnable runnable, final IPath modelPath )
    {
        runnable.run();

        if( modelPath != null && this.resource != null )
        {
            // save(Map) writes nothing outside a workspace for the Java EE model, so the stream
            // is opened here.
            try( OutputStream out = this.resource.getResourceSet().getURIConverter()
                     .createOutputStream( this.resource.getURI() ) )
            {
                this.resource.save( out, Collections.EMPTY_MAP );
            }
            catch( IOException e )
            {
                throw new UncheckedIOException( e );
            }
        }
    }

    public IStatus validateEdit( final IPath modelPath, final Object context )
    {
        final File webXml = webXmlFile();

        if( webXml != null && webXml.canWrite() )
        {
            return Status.OK_STATUS;
        }

        return new Status( IStatus.ERROR, "org.eclipse.jst.j2ee", "web.xml cannot be written" );
    }

    private File webXmlFile()
    {
        final IVirtualComponent component = ComponentCore.createComponent( this.project );
        final IContainer root = component == null ? null : component.getRootFolder().getUnderlyingFolder();

        return root == null ? null : root.getLocation().append( "WEB-INF/web.xml" ).toFile();
    }

    private Resource load()
    {
        final File webXml = this.resource == null ? webXmlFile() : null;

        if( webXml != null && webXml.isFile() )
        {
            try
            {
                final Matcher version = VERSION.matcher( Files.readString( webXml.toPath(), StandardCharsets.UTF_8 ) );
                final ResourceSet resourceSet = new ResourceSetImpl();
                final Resource.Factory factory;

                if( version.find() && Double.parseDouble( version.group( 1 ) ) >= 2.5 )
                {
                    factory = new WebResourceFactoryImpl();
                }
                else
                {
                    final EMF2DOMRendererFactory rendererFactory = new EMF2DOMRendererFactory();
                    // Not validating, else the 2.4 model fetches its schema.
                    rendererFactory.setValidating( false );
                    factory = new WebAppResourceFactory( rendererFactory );
                }

                resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put( "xml", factory );
                this.resource = resourceSet.getResource( URI.createFileURI( webXml.getAbsolutePath() ), true );
            }
            catch( IOException e )
            {
                throw new UncheckedIOException( e );
            }
        }

        return this.resource;
    }
}
