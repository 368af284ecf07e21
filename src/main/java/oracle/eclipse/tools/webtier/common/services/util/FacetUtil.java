package oracle.eclipse.tools.webtier.common.services.util;

import java.util.List;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Facet helpers shared by the web tier plug-ins.
 */
public class FacetUtil
{
    /**
     * System property that turns the facets' confirmation dialogs off when it is "false", as a
     * headless run needs.
     */
    public static final String DIALOGS_ENABLED_PROPERTY = "oracle.eclipse.tools.webtier.dialogs";

    public static boolean areDialogsEnabled()
    {
        return !"false".equals( System.getProperty( DIALOGS_ENABLED_PROPERTY ) );
    }

    /**
     * Deletes the files, using one unit of the monitor's task. A file that cannot be deleted is
     * logged and the others are still deleted.
     */
    public static void deleteIFiles( final IProject project,
                                     final IProjectFacetVersion fv,
                                     final IProgressMonitor monitor,
                                     final List<IFile> files )
    {
        final SubMonitor progress = SubMonitor.convert( ProgressMonitorUtil.submon( monitor, 1 ), files.size() );

        for( IFile file : files )
        {
            try
            {
                file.delete( true, progress.newChild( 1 ) );
            }
            catch( CoreException e )
            {
                LoggingService.logError( "oracle.eclipse.tools.webtier.common", e.getLocalizedMessage() );
            }
        }
    }
}
