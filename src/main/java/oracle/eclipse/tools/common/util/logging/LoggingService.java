package oracle.eclipse.tools.common.util.logging;

import java.util.logging.Logger;

/**
 * Reports errors of the plug-ins through java.util.logging, under the logger named by the plug-in
 * id, which prints them on the console by default.
 */
public class LoggingService
{
    public static void logError( final String pluginId, final String message )
    {
        Logger.getLogger( pluginId ).severe( message );
    }
}
