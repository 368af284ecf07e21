/*
 * Drives the Struts facet delegates against folders built by WebProjects, mostly through
 * FacetExample.run, so that plugin.xml picks the delegate. Confirmation dialogs are switched off
 * before each test by a system property, which is cleared afterwards. The one test that needs the
 * dialog turns it back on and answers it through answer, which presses a button from a timer on
 * the SWT display while the uninstall waits on the question. The checks cover web.xml edits,
 * template and resource bundle files, the per-version classpath entry, failures that leave web.xml
 * unchanged, and a working copy created without a project.
 */
package oracle.eclipse.tools.webtier.struts.ui.internal;

import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.WEB_XML_23;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.WEB_XML_24;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.WEB_XML_25;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.create;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.pluginAt;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.read;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.version;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import oracle.eclipse.tools.webtier.common.services.util.FacetUtil;
import oracle.eclipse.tools.webtier.struts.ui.example.FacetExample;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.FacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Facet install and uninstall, run through the delegates the way the example calls them.
 */
public class StrutsFacetDelegatesTest
{
    /**
     * A fresh folder per test; it is also the workspace root, since FacetExample uses the project
     * folder's parent.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void dialogsOff()
    {
        // Keeps uninstall from opening the delete confirmation; areDialogsEnabled treats only
        // "false" as off.
        System.setProperty( FacetUtil.DIALOGS_ENABLED_PROPERTY, "false" );
    }

    @After
    public void clearDialogsSetting()
    {
        // Clearing also removes the "true" set inside uninstallAsksBeforeDeletingTemplateFiles, so
        // it cannot leak into later tests in the same JVM.
        System.clearProperty( FacetUtil.DIALOGS_ENABLED_PROPERTY );
    }

    @Test
    public void installThenUninstallOnWebXml23And24And25() throws Exception
    {
        // Pairs each web.xml flavour with a Struts version (2.3 with 1.1, 2.4 with 1.2, 2.5 with
        // 1.3); the project is named "p" plus the version, e.g. p1.2.
        final String[][] cases = { { WEB_XML_23, "1.1" }, { WEB_XML_24, "1.2" }, { WEB_XML_25, "1.3" } };

        for( String[] c : cases )
        {
            final File project = create( this.tmp.getRoot(), "p" + c[ 1 ], c[ 0 ], true );
            final File webXml = new File( project, "WebContent/WEB-INF/web.xml" );
            final File index = new File( project, "WebContent/index.jsp" );
            // 1.1 keeps its bundle at src/resources/application.properties and later versions at
            // src/MessageResources.properties, matching StrutsUtil.getResourceBundleName.
            final File bundle = new File( project, c[ 1 ].equals( "1.1" ) ? "src/resources/application.properties"
                                                                          : "src/MessageResources.properties" );
            // A user-written index.jsp is in place before install; install must keep its content,
            // and uninstall with dialogs off still deletes it as a template file.
            write( index, "mine" );

            FacetExample.run( "install", c[ 1 ], project );

            // All whitespace is stripped so the expected element run matches however the delegate
            // indents or breaks lines.
            String web = read( webXml ).replaceAll( "\\s", "" );
            // The ActionServlet must have these init params in this order (config, debug, detail),
            // followed by load-on-startup 2.
            assertTrue( web, web.contains( "<servlet-name>action</servlet-name><servlet-class>org.apache.struts.action.ActionServlet</servlet-class>"
                + "<init-param><param-name>config</param-name><param-value>/WEB-INF/config/struts-config.xml</param-value></init-param>"
                + "<init-param><param-name>debug</param-name><param-value>2</param-value></init-param>"
                + "<init-param><param-name>detail</param-name><param-value>2</param-value></init-param>"
                + "<load-on-startup>2</load-on-startup>" ) );
            assertTrue( web, web.contains( "<servlet-name>action</servlet-name><url-pattern>*.do</url-pattern>" ) );
            assertTrue( web, web.contains( "example.Hello" ) );
            assertEquals( "mine", read( index ) );
            assertTrue( new File( project, "WebContent/WEB-INF/config/struts-config.xml" ).isFile() );
            assertTrue( read( bundle ).contains( "welcome.message" ) );
            // The classpath entry names the version, e.g. path="struts/1.2".
            assertTrue( read( new File( project, ".classpath" ) ).contains( "path=\"struts/" + c[ 1 ] + "\"" ) );

            FacetExample.run( "uninstall", c[ 1 ], project );

            // Read raw this time; plain substring checks do not depend on layout.
            web = read( webXml );
            assertFalse( web, web.contains( "ActionServlet" ) || web.contains( "*.do" ) );
            // Removal must be selective: the hello servlet and its /hello mapping survive.
            assertTrue( web, web.contains( "example.Hello" ) && web.contains( "/hello" ) );
            assertFalse( index.exists() || bundle.exists() );
            assertFalse( new File( project, "WebContent/WEB-INF/config/struts-config.xml" ).exists() );
            // No struts/ entry of any version may remain in .classpath.
            assertFalse( read( new File( project, ".classpath" ) ).contains( "struts/" ) );
        }
    }

    @Test
    public void installFromAPluginFolderWithASpaceNamesAWorkingCopyThatHasNoProject() throws Exception
    {
        final File project = create( this.tmp.getRoot(), "p", WEB_XML_25, true );
        // Set by hand because this test calls the delegate directly rather than through
        // FacetExample.
        System.setProperty( ResourcesPlugin.WORKSPACE_ROOT_PROPERTY, this.tmp.getRoot().getPath() );
        // The result is not kept: constructing it already made it StrutsUiPlugin's default, so
        // template lookups go through the folder whose name has a space.
        pluginAt( new File( this.tmp.getRoot(), "plug in" ) );
        final IProjectFacetVersion fv = version( "1.3" );
        // The working copy starts with no project; the assertion below expects the delegate to
        // give it the name p.
        final FacetedProjectWorkingCopy workingCopy = new FacetedProjectWorkingCopy( null );

        new StrutsFacetInstallDelegate().execute( ResourcesPlugin.getWorkspace().getRoot().getProject( "p" ), fv,
                                                  new LibraryFacetInstallConfig( workingCopy, fv ),
                                                  new NullProgressMonitor() );

        assertEquals( "p", workingCopy.getProjectName() );
        assertTrue( read( new File( project, ".classpath" ) ).contains( "struts/1.3" ) );
        assertTrue( new File( project, "WebContent/index.jsp" ).isFile() );
        // Version 1.3 puts its bundle at src/MessageResources.properties.
        assertTrue( new File( project, "src/MessageResources.properties" ).isFile() );
    }

    @Test
    public void installFailuresLeaveWebXmlAsItWas() throws Exception
    {
        // Without the component file the config path cannot be resolved, so install fails before
        // editing anything.
        final File noComponent = create( this.tmp.getRoot(), "none", WEB_XML_23, false );

        try
        {
            FacetExample.run( "install", "1.2", noComponent );
            fail();
        }
        catch( CoreException e )
        {
            assertEquals( "Cannot resolve project config path", e.getMessage() );
        }

        // web.xml must equal the exact text create wrote.
        assertEquals( WEB_XML_23, read( new File( noComponent, "WebContent/WEB-INF/web.xml" ) ) );

        // src is a file, so the template copy into it fails: logged, and web.xml is not edited.
        final File badSrc = create( this.tmp.getRoot(), "badsrc", WEB_XML_25, true );
        // src was created empty, so delete removes the folder and a plain file can take its name.
        new File( badSrc, "src" ).delete();
        write( new File( badSrc, "src" ), "" );
        final List<String> logged = new ArrayList<String>();
        // Collects logged messages; only publish is overridden, so nothing is written to a stream.
        final Handler handler = new StreamHandler()
        {
            public void publish( final LogRecord record )
            {
                logged.add( record.getMessage() );
            }
        };
        // Logger named by the plug-in id, where the failed template copy is expected to be
        // reported.
        final Logger logger = Logger.getLogger( "oracle.eclipse.tools.webtier.struts.ui" );
        logger.addHandler( handler );

        // This install does not throw: the failed copy is logged and the run ends normally;
        // finally removes the handler so it collects nothing from later tests.
        try
        {
            FacetExample.run( "install", "1.3", badSrc );
        }
        finally
        {
            logger.removeHandler( handler );
        }

        // Exactly one message: the failed resource bundle copy into src.
        assertEquals( 1, logged.size() );
        assertTrue( logged.get( 0 ), logged.get( 0 ).contains( "MessageResources.properties" ) );
        assertEquals( WEB_XML_25, read( new File( badSrc, "WebContent/WEB-INF/web.xml" ) ) );
    }

    @Test
    public void uninstallLeavesWebXmlWithoutActionServletUntouched() throws Exception
    {
        final File project = create( this.tmp.getRoot(), "plain", WEB_XML_24, true );
        final File noWebXml = create( this.tmp.getRoot(), "noweb", null, true );

        // Uninstall must finish without error both on a web.xml without ActionServlet and on a
        // project with no web.xml at all.
        FacetExample.run( "uninstall", "1.2", project );
        FacetExample.run( "uninstall", "1.2", noWebXml );

        assertEquals( WEB_XML_24, read( new File( project, "WebContent/WEB-INF/web.xml" ) ) );
        // Uninstall must not create a web.xml where none existed.
        assertFalse( new File( noWebXml, "WebContent/WEB-INF/web.xml" ).exists() );
    }

    @Test
    public void uninstallAsksBeforeDeletingTemplateFiles() throws Exception
    {
        final File project = create( this.tmp.getRoot(), "p", WEB_XML_23, true );
        final File index = new File( project, "WebContent/index.jsp" );
        // Install runs with dialogs off; they are enabled only for the uninstall runs that follow.
        FacetExample.run( "install", "1.2", project );
        System.setProperty( FacetUtil.DIALOGS_ENABLED_PROPERTY, "true" );

        // answer only schedules a timer, so it must be called before run; the open question's
        // event loop fires the timer.
        final StringBuilder message = answer( IDialogConstants.NO_LABEL );
        FacetExample.run( "uninstall", "1.2", project );

        // Answering No keeps the files.
        assertTrue( index.exists() );
        // The dialog lists paths relative to the project, as ConfirmFileDeleteDialog builds them.
        assertTrue( message.toString(), message.toString().contains( "WebContent/index.jsp" ) );
        assertTrue( message.toString(), message.toString().contains( "src/MessageResources.properties" ) );

        // The second uninstall still finds the template files, so the question opens again, and
        // Yes deletes them.
        answer( IDialogConstants.YES_LABEL );
        FacetExample.run( "uninstall", "1.2", project );

        assertFalse( index.exists() );
        assertFalse( new File( project, "src/MessageResources.properties" ).exists() );
    }

    /**
     * Presses the button of that label in the next dialog that opens, and gives back the dialog's
     * text.
     */
    private static StringBuilder answer( final String label )
    {
        // Filled by the timer callback, so it is complete only after the button has been pressed.
        final StringBuilder message = new StringBuilder();
        final Display display = Display.getDefault();

        // Polls every 100 ms on the display thread; when no open shell holds a button with that
        // label, the same runnable is scheduled again.
        display.timerExec( 100, new Runnable()
        {
            public void run()
            {
                // Label text of every shell searched is appended to message, including shells
                // searched before the one holding the button.
                for( Shell shell : display.getShells() )
                {
                    final Button button = find( shell, label, message );

                    if( button != null )
                    {
                        // A Selection event acts like a click, so the dialog closes with that
                        // button's answer.
                        button.notifyListeners( SWT.Selection, new Event() );
                        return;
                    }
                }

                display.timerExec( 100, this );
            }
        } );

        return message;
    }

    /**
     * Depth-first search that appends each Label's text along the way; nested composites are
     * entered only until a button is found, but Labels later at the same level are still appended.
     */
    private static Button find( final Composite parent, final String label, final StringBuilder message )
    {
        Button found = null;

        for( Control control : parent.getChildren() )
        {
            if( control instanceof Label )
            {
                message.append( ( (Label) control ).getText() );
            }
            else if( control instanceof Button && ( (Button) control ).getText().equals( label ) )
            {
                // A later button with the same label at this level replaces an earlier one.
                found = (Button) control;
            }
            else if( control instanceof Composite && found == null )
            {
                found = find( (Composite) control, label, message );
            }
        }

        return found;
    }
}
