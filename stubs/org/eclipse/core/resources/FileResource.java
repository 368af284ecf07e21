/*
 * Stand-in for the Eclipse host's resources API, which cannot be had outside Eclipse: only the
 * members that the plug-in calls, backed by the file system.
 */
package org.eclipse.core.resources;

import java.io.File;
import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * One file or folder on disk, serving as every kind of resource the plug-in asks for.
 */
public class FileResource implements IWorkspaceRoot, IProject, IFile
{
    private final File file;

    public FileResource( final File file )
    {
        this.file = file;
    }

    public String getName()
    {
        return this.file.getName();
    }

    public IPath getLocation()
    {
        return new Path( this.file.getAbsolutePath() );
    }

    public IPath getRawLocation()
    {
        return getLocation();
    }

    public URI getLocationURI()
    {
        return this.file.toURI();
    }

    public boolean isAccessible()
    {
        return this.file.exists();
    }

    public void refreshLocal( final int depth, final IProgressMonitor monitor )
    {
        // Nothing to do: these resources read the file system directly, so they are always in
        // sync with it.
    }

    public void delete( final boolean force, final IProgressMonitor monitor ) throws CoreException
    {
        if( this.file.exists() && !this.file.delete() )
        {
            throw new CoreException( new Status( IStatus.ERROR, "org.eclipse.core.resources",
                                                 "Could not delete " + this.file ) );
        }
    }

    public IFile getFile( final String name )
    {
        return new FileResource( new File( this.file, name ) );
    }

    public IProject getProject( final String name )
    {
        return new FileResource( new File( this.file, name ) );
    }

    public IContainer getContainerForLocation( final IPath location )
    {
        return getLocation().isPrefixOf( location ) ? new FileResource( location.toFile() ) : null;
    }
}
