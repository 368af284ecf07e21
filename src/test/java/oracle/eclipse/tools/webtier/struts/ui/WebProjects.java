/*
 * Builds web project folders and plug-in copies for the tests. create lays out src and
 * WebContent/WEB-INF, and optionally adds the component file mapping the web root to /WebContent
 * and one of three web.xml texts. Each of those texts declares the servlet hello mapped to /hello,
 * so tests can check that facet edits keep it. version wraps a string as an IProjectFacetVersion,
 * write and read move UTF-8 text, and pluginAt makes an activator whose class is loaded under
 * another folder, with the templates copied there.
 */
package oracle.eclipse.tools.webtier.struts.ui;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

import oracle.eclipse.tools.webtier.struts.ui.internal.StrutsUiPlugin;
import oracle.eclipse.tools.webtier.struts.ui.util.FacetUtil;

import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Sample web projects for the tests: a component file naming WebContent, WebContent/WEB-INF/web.xml
 * with a servlet "hello", and src/.
 */
public class WebProjects
{
    /**
     * Servlet 2.3 form with a DOCTYPE instead of a schema; tests compare files with these exact
     * strings to prove they were left unchanged.
     */
    public static final String WEB_XML_23 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\""
        + " \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n<web-app>\n" + servlets() + "</web-app>\n";

    /**
     * 2.4 and 2.5 forms differ in namespace, schema location and version attribute, so each
     * web.xml flavour is exercised.
     */
    public static final String WEB_XML_24 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\""
        + " version=\"2.4\">\n" + servlets() + "</web-app>\n";

    public static final String WEB_XML_25 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd\""
        + " version=\"2.5\">\n" + servlets() + "</web-app>\n";

    /**
     * A method rather than a field, so the static fields above can call it during class
     * initialization even though it is declared after them.
     */
    private static String servlets()
    {
        return "  <servlet><servlet-name>hello</servlet-name><servlet-class>example.Hello</servlet-class></servlet>\n"
            + "  <servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping>\n";
    }

    /**
     * A project folder "name" under parent, with web.xml when it is not null and the component
     * file when component is true.
     */
    public static File create( final File parent, final String name, final String webXml, final boolean component )
        throws IOException
    {
        final File project = new File( parent, name );

        // mkdirs also creates WebContent and succeeds quietly when the folders already exist.
        new File( project, "src" ).mkdirs();
        new File( project, "WebContent/WEB-INF" ).mkdirs();

        if( component )
        {
            // Maps / to /WebContent under the project's own name; without this file the tests
            // expect install to fail with "Cannot resolve project config path".
            write( new File( project, ".settings/org.eclipse.wst.common.component" ),
                   "<project-modules><wb-module deploy-name=\"" + name + "\">"
                   + "<wb-resource deploy-path=\"/\" source-path=\"/WebContent\"/>"
                   + "</wb-module></project-modules>" );
        }

        if( webXml != null )
        {
            write( new File( project, "WebContent/WEB-INF/web.xml" ), webXml );
        }

        return project;
    }

    public static IProjectFacetVersion version( final String version )
    {
        return new IProjectFacetVersion()
        {
            public String getVersionString()
            {
                return version;
            }
        };
    }

    public static void write( final File file, final String text ) throws IOException
    {
        // Creates missing parents, so files such as .settings/... or WebContent/index.jsp can go
        // into a fresh tree; writeString replaces any existing content.
        file.getParentFile().mkdirs();
        Files.writeString( file.toPath(), text, StandardCharsets.UTF_8 );
    }

    public static String read( final File file ) throws IOException
    {
        return Files.readString( file.toPath(), StandardCharsets.UTF_8 );
    }

    /**
     * The activator of a copy of the plug-in in that folder: its templates are copied there and
     * its class is loaded from there.
     */
    public static StrutsUiPlugin pluginAt( final File folder ) throws Exception
    {
        // The folder the activator class was loaded from, which holds the templates folder that
        // gets copied.
        final File classes = new File( StrutsUiPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI() );
        FacetUtil.copyFiles( new File( classes, "templates" ), new File( folder, "templates" ) );
        // MovedPlugin's class bytes, read from beside WebProjects; defining them again in a new
        // loader gives a separate class whose code source location is folder.
        final byte[] bytes = WebProjects.class.getResourceAsStream( "WebProjects$MovedPlugin.class" ).readAllBytes();
        final CodeSource source = new CodeSource( folder.toURI().toURL(), (Certificate[]) null );
        // The test loader is the parent, so StrutsUiPlugin resolves to the already-loaded class
        // and the cast on return works.
        final var loader = new ClassLoader( WebProjects.class.getClassLoader() )
        {
            Class<?> define()
            {
                // A null name lets defineClass take the name from the bytes; the protection domain
                // carries folder's code source.
                return defineClass( null, bytes, 0, bytes.length, new ProtectionDomain( source, null ) );
            }
        };

        // StrutsUiPlugin's constructor stores the new instance as the static default, so
        // getDefault() returns this copy until another instance is constructed.
        return (StrutsUiPlugin) loader.define().getConstructor().newInstance();
    }

    /**
     * Adds nothing to StrutsUiPlugin; pluginAt redefines its bytes so the instance reports a
     * different location.
     */
    public static class MovedPlugin extends StrutsUiPlugin
    {
    }
}
