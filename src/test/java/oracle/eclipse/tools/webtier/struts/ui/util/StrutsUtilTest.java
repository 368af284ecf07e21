/*
 * Checks StrutsUtil's version rules and template lookup. It tests which template folder and
 * resource bundle name each facet version picks, and that every template file name resolves to an
 * existing file in each version's folder. It also tests which template files an existing project
 * already holds. Template lookups run against a plug-in copy in a folder named with a space, set
 * up by pluginAt.
 */
package oracle.eclipse.tools.webtier.struts.ui.util;

import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.WEB_XML_25;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.create;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.pluginAt;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.read;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.version;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.FileResource;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrutsUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void versionsPickTemplateFolderAndResourceBundle()
    {
        // 1.3.10 still maps to the 1.3 folder, so the version need not match exactly; an unknown
        // version such as 2.0 falls back to the 1.1 folder.
        assertEquals( "new-web-app-1.3", StrutsUtil.getTemplatesFolderName( version( "1.3.10" ) ) );
        assertEquals( "new-web-app-1.2", StrutsUtil.getTemplatesFolderName( version( "1.2" ) ) );
        assertEquals( "new-web-app-1.1", StrutsUtil.getTemplatesFolderName( version( "1.1" ) ) );
        assertEquals( "new-web-app-1.1", StrutsUtil.getTemplatesFolderName( version( "2.0" ) ) );
        assertEquals( "MessageResources.properties", StrutsUtil.getResourceBundleName( version( "1.3" ) ) );
        // Only 1.1 uses the resources/ subfolder and the name application.properties.
        assertEquals( "resources/application.properties", StrutsUtil.getResourceBundleName( version( "1.1" ) ) );
    }

    @Test
    public void everyTemplateFileIsBundledForEachVersion() throws Exception
    {
        // The result is not kept: constructing it makes it StrutsUiPlugin's default, so lookups
        // see the copied templates.
        pluginAt( new File( this.tmp.getRoot(), "plug in" ) );
        final String[] names = { "index.jsp", "welcome.jsp", "struts-config.xml", "tiles-defs.xml",
                                 "validation.xml", "validator-rules.xml" };

        for( String v : new String[] { "1.1", "1.2", "1.3" } )
        {
            final List<String> files = new ArrayList<String>( List.of( names ) );
            // Only the bundle's file name is used (e.g. application.properties for 1.1), because
            // the lookup below is given a bare name.
            files.add( new File( StrutsUtil.getResourceBundleName( version( v ) ) ).getName() );

            for( String name : files )
            {
                // Looked up by the file's name alone; the result must be an existing file inside
                // that version's template folder.
                final File template = StrutsUtil.getTemplateFile( new FileResource( new File( name ) ), version( v ) );
                assertTrue( template.getPath(), template.getPath().contains( "new-web-app-" + v ) && template.isFile() );
            }
        }

        // The 1.1 struts-config template must name its bundle resources.application, the dotted
        // form of resources/application.properties.
        assertTrue( read( StrutsUtil.getTemplateFile( new FileResource( new File( "struts-config.xml" ) ), version( "1.1" ) ) )
                    .contains( "parameter=\"resources.application\"" ) );

        try
        {
            // web.xml is not a template name, so the lookup throws IllegalArgumentException rather
            // than returning a file.
            StrutsUtil.getTemplateFile( new FileResource( new File( "web.xml" ) ), version( "1.2" ) );
            fail();
        }
        catch( IllegalArgumentException e )
        {
            assertEquals( "Template file not found in map.", e.getMessage() );
        }
    }

    @Test
    public void existingTemplateFilesAreTheVersionsFilesInTheProject() throws Exception
    {
        // The project holds only two files that could be templates: tiles-defs.xml under
        // WEB-INF/config and the 1.2/1.3 bundle in src.
        final File folder = create( this.tmp.getRoot(), "p", WEB_XML_25, true );
        write( new File( folder, "WebContent/WEB-INF/config/tiles-defs.xml" ), "" );
        write( new File( folder, "src/MessageResources.properties" ), "" );
        System.setProperty( ResourcesPlugin.WORKSPACE_ROOT_PROPERTY, this.tmp.getRoot().getPath() );
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "p" );

        final List<String> found = new ArrayList<String>();

        for( IFile file : StrutsUtil.getExistingTemplateFilesInProject( project, version( "1.2" ) ) )
        {
            // Made relative to the project for comparison, e.g.
            // WebContent/WEB-INF/config/tiles-defs.xml.
            found.add( file.getLocation().makeRelativeTo( project.getLocation() ).toString() );
        }

        // List equality checks both the files and their order.
        assertEquals( List.of( "WebContent/WEB-INF/config/tiles-defs.xml", "src/MessageResources.properties" ), found );
        // For 1.1 the bundle would be src/resources/application.properties, which is absent here,
        // so only tiles-defs.xml counts.
        assertEquals( 1, StrutsUtil.getExistingTemplateFilesInProject( project, version( "1.1" ) ).size() );
    }
}
