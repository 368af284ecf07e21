/*
 * Stand-in for the Web Tools Platform's library framework, which cannot be had outside Eclipse:
 * a facet's library is a container entry in the project's .classpath.
 */
package org.eclipse.jst.common.project.facet.core.libprov;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

class LibraryClasspath
{
    private static final String CLOSING_TAG = "</classpath>";

    private final IFacetedProjectWorkingCopy workingCopy;
    private final IProjectFacetVersion fv;
    private final boolean add;

    LibraryClasspath( final IFacetedProjectWorkingCopy workingCopy,
                      final IProjectFacetVersion fv,
                      final boolean add )
    {
        this.workingCopy = workingCopy;
        this.fv = fv;
        this.add = add;
    }

    /**
     * Adds or removes the line of the container "struts/&lt;version&gt;" in the .classpath of the
     * working copy's project (by its name when it has no project yet). A missing .classpath is
     * created when adding.
     */
    public void execute( final IProgressMonitor monitor ) throws CoreException
    {
        final IProject project = this.workingCopy.getProject() != null ? this.workingCopy.getProject()
            : ResourcesPlugin.getWorkspace().getRoot().getProject( this.workingCopy.getProjectName() );
        final File file = new File( project.getLocation().toFile(), ".classpath" );
        final String entry = "\t<classpathentry kind=\"con\" path=\"struts/" + this.fv.getVersionString() + "\"/>\n";

        try
        {
            String text = file.exists() ? Files.readString( file.toPath(), StandardCharsets.UTF_8 )
                : "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<classpath>\n" + CLOSING_TAG + "\n";

            if( this.add && !text.contains( entry ) )
            {
                text = text.replace( CLOSING_TAG, entry + CLOSING_TAG );
            }
            else if( !this.add )
            {
                text = text.replace( entry, "" );
            }

            if( this.add || file.exists() )
            {
                Files.writeString( file.toPath(), text, StandardCharsets.UTF_8 );
            }
        }
        catch( IOException e )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.jst.common.project.facet.core",
                                                 "Could not update " + file, e ) );
        }
    }
}
