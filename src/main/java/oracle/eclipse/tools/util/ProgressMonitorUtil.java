package oracle.eclipse.tools.util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Progress monitor calls that accept a null monitor.
 */
public class ProgressMonitorUtil
{
    public static void beginTask( final IProgressMonitor monitor,
                                  final String name,
                                  final int totalWork )
    {
        if( monitor != null )
        {
            monitor.beginTask( name, totalWork );
        }
    }

    public static void done( final IProgressMonitor monitor )
    {
        if( monitor != null )
        {
            monitor.done();
        }
    }

    /**
     * A monitor for a part of a task already begun on monitor, worth ticks of its work.
     */
    @SuppressWarnings("deprecation")
    public static IProgressMonitor submon( final IProgressMonitor monitor,
                                           final int ticks )
    {
        if( monitor == null )
        {
            return new NullProgressMonitor();
        }

        return new SubProgressMonitor( monitor, ticks );
    }
}
