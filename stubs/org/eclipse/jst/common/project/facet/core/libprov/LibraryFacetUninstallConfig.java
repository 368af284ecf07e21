/*
 * Stand-in for the Web Tools Platform's library framework, which cannot be had outside Eclipse:
 * a facet's library is a container entry in the project's .classpath.
 */
package org.eclipse.jst.common.project.facet.core.libprov;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class LibraryFacetUninstallConfig
{
    private final LibraryUninstallDelegate delegate;

    public LibraryFacetUninstallConfig( final IFacetedProjectWorkingCopy workingCopy,
                                        final IProjectFacetVersion fv )
    {
        this.delegate = new LibraryUninstallDelegate( workingCopy, fv );
    }

    public LibraryUninstallDelegate getLibraryUninstallDelegate()
    {
        return this.delegate;
    }
}
