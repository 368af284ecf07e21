package oracle.eclipse.tools.webtier.struts.ui.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The plug-in's activator, created by the host when the bundle starts.
 */
public class StrutsUiPlugin extends Plugin
{
    private static StrutsUiPlugin plugin;

    public StrutsUiPlugin()
    {
        plugin = this;
    }

    public static StrutsUiPlugin getDefault()
    {
        return plugin;
    }
}
