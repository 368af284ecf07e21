package oracle.eclipse.tools.webtier.common.services.facet.ui;

import java.util.List;

import oracle.eclipse.tools.webtier.common.services.util.FacetUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Asks the user whether to delete the template files that a facet left in the project.
 */
public class ConfirmFileDeleteDialog
{
    private final IProject project;
    private final IProjectFacetVersion fv;
    private final IProgressMonitor monitor;
    private final IFacetTemplatesHelper helper;

    public ConfirmFileDeleteDialog( final IProject project,
                                    final IProjectFacetVersion fv,
                                    final IProgressMonitor monitor,
                                    final IFacetTemplatesHelper helper )
    {
        this.project = project;
        this.fv = fv;
        this.monitor = monitor;
        this.helper = helper;
    }

    /**
     * Lists the template files in a question dialog on the UI thread: yes deletes them, no keeps
     * them. Nothing is asked when the project holds none.
     */
    public void execute( final String title, final String description )
    {
        final List<IFile> files = this.helper.getExistingTemplateFiles();

        if( files.isEmpty() )
        {
            return;
        }

        final StringBuilder message = new StringBuilder( description ).append( '\n' );

        for( IFile file : files )
        {
            message.append( '\n' ).append( file.getLocation().makeRelativeTo( this.project.getLocation() ) );
        }

        final Display display = Display.getDefault();
        final boolean[] confirmed = new boolean[ 1 ];

        display.syncExec( new Runnable()
        {
            public void run()
            {
                confirmed[ 0 ] = MessageDialog.openQuestion( display.getActiveShell(), title, message.toString() );
            }
        } );

        if( confirmed[ 0 ] )
        {
            FacetUtil.deleteIFiles( this.project, this.fv, this.monitor, files );
        }
    }
}
