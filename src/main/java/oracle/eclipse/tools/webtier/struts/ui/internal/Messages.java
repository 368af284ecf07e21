/*
 * Loads the plug-in's translated strings: the static block fills each public static String field
 * from the bundle named by BUNDLE_NAME, matching keys to field names.
 */
package oracle.eclipse.tools.webtier.struts.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The plug-in's messages, read from messages.properties beside this class.
 */
public class Messages extends NLS
{
    private static final String BUNDLE_NAME = "oracle.eclipse.tools.webtier.struts.ui.internal.messages";

    public static String StrutsFacetUninstallDelegate_DeleteConfirmationDialogTitle;
    public static String StrutsFacetUninstallDelegate_DeleteConfirmationDialogDescription;

    static
    {
        NLS.initializeMessages( BUNDLE_NAME, Messages.class );
    }
}
