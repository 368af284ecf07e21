/*
 * Runs one Struts facet install or uninstall outside a running host: main checks the arguments and
 * reports the outcome, and run does the work. run first constructs the class named by
 * Bundle-Activator in the plug-in root's META-INF/MANIFEST.MF. It then loads the delegate class
 * that findDelegate picks from plugin.xml, and points the workspace root property at the project
 * folder's parent so the project can be resolved by the folder's name. Finally it wraps the
 * version string as an IProjectFacetVersion, builds an install or uninstall library config over a
 * working copy, and calls the delegate with a no-op monitor.
 */
package oracle.eclipse.tools.webtier.struts.ui.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetUninstallConfig;
import org.eclipse.wst.common.project.facet.core.FacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Does the host's part for one facet action on a web project folder: creates the activator that
 * META-INF/MANIFEST.MF names, finds in plugin.xml the delegate of the action and version, builds
 * the library config and runs the delegate. The project's parent folder is the workspace.
 */
public class FacetExample
{
    public static void main( final String[] args ) throws Exception
    {
        // matches tests the whole string, so only exactly "install" or "uninstall" passes; a wrong
        // word or argument count prints usage and exits with status 2.
        if( args.length != 3 || !args[ 0 ].matches( "install|uninstall" ) )
        {
            System.err.println( "usage: install|uninstall <facet version> <web project folder>" );
            System.exit( 2 );
        }

        // Only a CoreException becomes a failure message and status 1; any other exception
        // propagates out of main.
        try
        {
            run( args[ 0 ], args[ 1 ], new File( args[ 2 ] ) );
            System.out.println( "Struts " + args[ 1 ] + " facet: " + args[ 0 ] + " done" );
        }
        catch( CoreException e )
        {
            System.err.println( "Struts " + args[ 1 ] + " facet: " + args[ 0 ] + " failed: " + e.getMessage() );
            System.exit( 1 );
        }
    }

    public static void run( final String action, final String version, final File folder ) throws Exception
    {
        // Only the activator's constructor runs; the instance is not kept here.
        try( InputStream in = new FileInputStream( new File( pluginRoot(), "META-INF/MANIFEST.MF" ) ) )
        {
            final String activator = new Manifest( in ).getMainAttributes().getValue( "Bundle-Activator" );
            Class.forName( activator ).getDeclaredConstructor().newInstance();
        }

        final IDelegate delegate = (IDelegate) Class.forName( findDelegate( action, version ) )
            .getDeclaredConstructor().newInstance();

        // getAbsoluteFile gives even a relative folder such as "p" a parent; with folder /tmp/x/p
        // the root becomes /tmp/x and the project is looked up by the name p.
        System.setProperty( ResourcesPlugin.WORKSPACE_ROOT_PROPERTY, folder.getAbsoluteFile().getParent() );
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( folder.getAbsoluteFile().getName() );
        // Version object that carries only the string from the command line, e.g. "1.3".
        final IProjectFacetVersion fv = new IProjectFacetVersion()
        {
            public String getVersionString()
            {
                return version;
            }
        };
        final FacetedProjectWorkingCopy workingCopy = new FacetedProjectWorkingCopy( project );
        // findDelegate has already matched an action of this type in plugin.xml; any action other
        // than "install" gets the uninstall config.
        final Object config = action.equals( "install" ) ? new LibraryFacetInstallConfig( workingCopy, fv )
            : new LibraryFacetUninstallConfig( workingCopy, fv );

        delegate.execute( project, fv, config, new NullProgressMonitor() );
    }

    /**
     * The plug-in's root folder, where its classes, MANIFEST.MF and plugin.xml are.
     */
    private static File pluginRoot() throws Exception
    {
        // Going through toURI rather than the URL's path decodes escapes, so a folder such as
        // "plug in" (%20 in the URL) maps to the real directory.
        return new File( FacetExample.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
    }

    /**
     * The delegate class of plugin.xml's action of that type ("install" or "uninstall") whose
     * versions hold the version.
     */
    static String findDelegate( final String action, final String version ) throws Exception
    {
        // Every action element anywhere in plugin.xml is considered in document order, and the
        // first match wins.
        final NodeList actions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse( new File( pluginRoot(), "plugin.xml" ) ).getElementsByTagName( "action" );

        for( int i = 0; i < actions.getLength(); i++ )
        {
            final Element element = (Element) actions.item( i );

            // The type is compared ignoring case, but the versions are an exact comma split with
            // no trimming: "1.1,1.2" matches 1.2, while "1.1, 1.2" does not, because its second
            // item is " 1.2".
            if( element.getAttribute( "type" ).equalsIgnoreCase( action )
                && Arrays.asList( element.getAttribute( "version" ).split( "," ) ).contains( version ) )
            {
                // Class name from the first delegate element nested inside the matching action.
                return ( (Element) element.getElementsByTagName( "delegate" ).item( 0 ) ).getAttribute( "class" );
            }
        }

        // Reached when no action matches, including an action word that plugin.xml does not use as
        // a type.
        throw new IllegalArgumentException( "plugin.xml has no " + action + " action for version " + version );
    }
}
