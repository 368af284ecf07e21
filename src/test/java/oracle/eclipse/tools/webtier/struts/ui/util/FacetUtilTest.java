/*
 * Checks that the FacetUtil of this package resolves a project's folders through the web component
 * file. For a project p under the temporary workspace root, it checks WebContent, WEB-INF, src,
 * the project folder and the activator's bundled templates folder. A project created without the
 * component file must fail with a CoreException.
 */
package oracle.eclipse.tools.webtier.struts.ui.util;

import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.WEB_XML_23;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.eclipse.tools.webtier.struts.ui.internal.StrutsUiPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FacetUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void foldersResolveThroughTheWebComponent() throws Exception
    {
        // Expected paths are built from the canonical folder, so the folder methods must return
        // canonical paths; only getWebProjectFolder's result is canonicalised before comparing.
        final File folder = create( this.tmp.getRoot(), "p", WEB_XML_23, true ).getCanonicalFile();
        create( this.tmp.getRoot(), "none", WEB_XML_23, false );
        // With the temporary folder as workspace root, projects are found by their folder names p
        // and none.
        System.setProperty( ResourcesPlugin.WORKSPACE_ROOT_PROPERTY, this.tmp.getRoot().getPath() );
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( "p" );

        assertEquals( new File( folder, "WebContent" ), FacetUtil.getWebContentFolder( project ) );
        assertEquals( new File( folder, "WebContent/WEB-INF" ), FacetUtil.getWebInfFolder( project ) );
        assertEquals( "WebContent", FacetUtil.getWebContentFolderName( project ) );
        assertEquals( new File( folder, "src" ), FacetUtil.getWebProjectSrcFolder( project ) );
        assertEquals( folder, FacetUtil.getWebProjectFolder( project ).getCanonicalFile() );
        // A freshly constructed activator serves as the bundle; templates/new-app must hold the
        // 1.3 index.jsp under new-web-app-1.3/web.
        assertTrue( new File( FacetUtil.getBundleFolder( new StrutsUiPlugin(), "templates/new-app" ),
                              "new-web-app-1.3/web/index.jsp" ).isFile() );
        FacetUtil.refreshProject( project );

        try
        {
            // "none" has web.xml but no component file, and that absence is what makes the lookup
            // fail.
            FacetUtil.getWebContentFolder( ResourcesPlugin.getWorkspace().getRoot().getProject( "none" ) );
            fail();
        }
        catch( CoreException e )
        {
            assertEquals( "Cannot resolve project config path", e.getMessage() );
        }
    }
}
