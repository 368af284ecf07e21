/*
 * Checks that FacetUtil.copyFiles and WebAppCopier copy a web application, from a folder or from a
 * war archive, into a target folder inside a JUnit temporary folder. The tests show which existing
 * target files are kept and reported, and which source files are skipped. Skipped files are names
 * matching a given pattern and files named _placeholder, whose folder is still created. An archive
 * entry that resolves outside the target fails the copy with an IOException. The war helper builds
 * each archive, and every file in it holds its own entry name, so a read shows where the content
 * came from.
 */
package oracle.eclipse.tools.webtier.struts.ui.util;

import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.read;
import static oracle.eclipse.tools.webtier.struts.ui.WebProjects.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebAppCopierTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copiesFolderKeepingOrOverwritingExistingFiles() throws Exception
    {
        final File src = this.tmp.newFolder( "src" );
        write( new File( src, "WEB-INF/web.xml" ), "web" );
        write( new File( src, "index.jsp" ), "new" );
        write( new File( src, "notes.bak" ), "bak" );
        write( new File( src, "empty/_placeholder" ), "" );
        final File target = this.tmp.newFolder( "target" );
        final File index = new File( target, "index.jsp" );
        // index.jsp already exists in the target with content that differs from the source, so the
        // first copy must decide whether to keep it.
        write( index, "old" );

        final Map<File, File> kept = FacetUtil.copyFiles( src, target, null, false,
                                                          new Pattern[] { Pattern.compile( ".*\\.bak" ) } );

        // With false as the fourth argument the existing file is kept, and the returned map holds
        // one pair: the target file and the source file that would have replaced it.
        assertEquals( Collections.singletonMap( index, new File( src, "index.jsp" ) ), kept );
        assertEquals( "old", read( index ) );
        assertEquals( "web", read( new File( target, "WEB-INF/web.xml" ) ) );
        assertFalse( new File( target, "notes.bak" ).exists() );
        assertTrue( new File( target, "empty" ).isDirectory() );
        assertFalse( new File( target, "empty/_placeholder" ).exists() );

        // The two-argument form returns null here, overwrites index.jsp and applies no exclusion
        // pattern, so notes.bak now arrives too.
        assertNull( FacetUtil.copyFiles( src, target ) );
        assertEquals( "new", read( index ) );
        assertTrue( new File( target, "notes.bak" ).exists() );
    }

    @Test
    public void copiesWarArchiveKeepingExistingFilesAndRefusesEntriesOutsideTarget() throws Exception
    {
        final File war = war( "app.war", "WEB-INF/", "WEB-INF/web.xml", "pages/welcome.jsp", "_placeholder" );
        // The target folder is not created first, so copy() must create it.
        final File target = new File( this.tmp.getRoot(), "web" );

        new WebAppCopier( war, target ).copy();

        assertEquals( "WEB-INF/web.xml", read( new File( target, "WEB-INF/web.xml" ) ) );
        assertEquals( "pages/welcome.jsp", read( new File( target, "pages/welcome.jsp" ) ) );
        assertFalse( new File( target, "_placeholder" ).exists() );

        final File webXml = new File( target, "WEB-INF/web.xml" );
        write( webXml, "mine" );
        // Deleting welcome.jsp lets the next copy show that a missing file is still restored while
        // the edited web.xml is kept.
        new File( target, "pages/welcome.jsp" ).delete();

        // For an archive, the map's value is the entry name as a relative File, not a path on
        // disk.
        assertEquals( Collections.singletonMap( webXml, new File( "WEB-INF/web.xml" ) ),
                      FacetUtil.copyFiles( war, target, null, false, null ) );
        assertEquals( "mine", read( webXml ) );
        assertEquals( "pages/welcome.jsp", read( new File( target, "pages/welcome.jsp" ) ) );

        try
        {
            new WebAppCopier( war( "evil.war", "../evil.txt" ), target ).copy();
            fail();
        }
        catch( IOException e )
        {
            assertTrue( e.getMessage(), e.getMessage().contains( "outside of the target" ) );
        }

        // The target is tmp/web, so "../evil.txt" would land in the temporary root; this checks
        // that the refused copy wrote nothing there.
        assertFalse( new File( this.tmp.getRoot(), "evil.txt" ).exists() );
    }

    /**
     * An archive of these entries, each file holding its own name.
     */
    private File war( final String name, final String... entries ) throws IOException
    {
        final File war = new File( this.tmp.getRoot(), name );

        try( JarOutputStream out = new JarOutputStream( new FileOutputStream( war ) ) )
        {
            for( String entry : entries )
            {
                out.putNextEntry( new JarEntry( entry ) );

                // Entries ending in "/" are directories and get no content.
                if( !entry.endsWith( "/" ) )
                {
                    out.write( entry.getBytes( StandardCharsets.UTF_8 ) );
                }
            }
        }

        return war;
    }
}
