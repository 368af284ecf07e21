/*
 * Stand-in for the Web Tools Platform's library framework, which cannot be had outside Eclipse:
 * a facet's library is a container entry in the project's .classpath.
 */
package org.eclipse.jst.common.project.facet.core.libprov;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class LibraryFacetInstallConfig
{
    private final IFacetedProjectWorkingCopy workingCopy;
    private final LibraryInstallDelegate delegate;

    public LibraryFacetInstallConfig( final IFacetedProjectWorkingCopy workingCopy,
                                      final IProjectFacetVersion fv )
    {
        this.workingCopy = workingCopy;
        this.delegate = new LibraryInstallDelegate( workingCopy, fv );
    }

    public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy()
    {
        return this.workingCopy;
    }

    public LibraryInstallDelegate getLibraryInstallDelegate()
    {
        return this.delegate;
    }
}
