/*
 * Stand-in for the Web Tools Platform's library framework, which cannot be had outside Eclipse:
 * a facet's library is a container entry in the project's .classpath.
 */
package org.eclipse.jst.common.project.facet.core.libprov;

import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Removes the library's container entry from .classpath.
 */
public class LibraryUninstallDelegate extends LibraryClasspath
{
    LibraryUninstallDelegate( final IFacetedProjectWorkingCopy workingCopy, final IProjectFacetVersion fv )
    {
        super( workingCopy, fv, false );
    }
}
