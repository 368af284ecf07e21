/*
 * Removes Struts support from a web project when its facet is uninstalled, running the steps in
 * order: uninstall the libraries, take the ActionServlet and its mappings out of web.xml, delete
 * the template files, then refresh the project. For web.xml, the model object is sent to a Java EE
 * or a J2EE path by its implementation class. Each path first searches for a servlet whose class
 * is ActionServlet and, only if one is found, asks the model provider to run an updater. The
 * updater fetches the model again inside the provider's modify call and searches again before it
 * removes the matching mappings and then the servlet.
 */
package oracle.eclipse.tools.webtier.struts.ui.internal;

import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.webtier.common.services.facet.ui.ConfirmFileDeleteDialog;
import oracle.eclipse.tools.webtier.struts.ui.util.FacetUtil;
import oracle.eclipse.tools.webtier.struts.ui.util.StrutsUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetUninstallConfig;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.j2ee.model.ModelProviderManager;
import org.eclipse.jst.j2ee.webapplication.ServletMapping;
import org.eclipse.jst.j2ee.webapplication.internal.impl.ServletTypeImpl;
import org.eclipse.jst.javaee.web.Servlet;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.internal.impl.WebAppImpl;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public class StrutsFacetUninstallDelegate implements IDelegate
{
    /**
     * Servlets are matched by this class name, not by servlet name, so the servlet is found
     * whatever the install step or the user called it.
     */
    private static final String ACTION_SERVLET_CLASS 
        = "org.apache.struts.action.ActionServlet"; 
    
    /**
     * Relative path WEB-INF/web.xml, passed to the model provider's modify call to identify the
     * resource being changed.
     */
    private static final IPath WEB_XML_PATH 
        = new Path( "WEB-INF" ).append( "web.xml" );
    
    /**
     * No exceptions are caught here; a CoreException from library removal skips the web.xml and
     * file steps but still closes the monitor.
     */
    public void execute( final IProject project,
                         final IProjectFacetVersion fv,
                         Object config,
                         final IProgressMonitor monitor )
        throws CoreException
    {
        // Two units are declared; only removeLibraries consumes one, through a sub-monitor.
        ProgressMonitorUtil.beginTask( monitor, "", 2 );

        try
        {
            removeLibraries(config, monitor);
            updateWebXml( project, monitor ); 
            deleteFiles( project, fv, monitor );
            // The refresh runs after both web.xml and file deletion so the workspace reflects
            // every change.
            FacetUtil.refreshProject(project);
        }
        finally
        {
            ProgressMonitorUtil.done( monitor );
        }
    }
    
    /**
     * config must be a LibraryFacetUninstallConfig; any other type throws ClassCastException
     * before the other steps run.
     */
    private void removeLibraries(final Object config, final IProgressMonitor monitor)
      throws CoreException
    {
        final LibraryFacetUninstallConfig cfg = (LibraryFacetUninstallConfig) config;
        cfg.getLibraryUninstallDelegate().execute(ProgressMonitorUtil.submon(monitor, 1));
    }

    private void updateWebXml( final IProject project, 
                               final IProgressMonitor monitor )
    {
        final IModelProvider provider = ModelProviderManager.getModelProvider(project);
        // Only a non-null model object of one of the two known implementation classes is handled;
        // any other object leaves web.xml unchanged.
        final Object webAppObj = provider.getModelObject();
        
        if (webAppObj != null)
        {
            // The check uses internal implementation classes; the Java EE WebAppImpl is tested
            // first, then the J2EE one.
            if (webAppObj instanceof WebAppImpl)
            {
                updateWebXmlforJavaEE( webAppObj, project, provider, monitor );
            }
            else if (webAppObj instanceof org.eclipse.jst.j2ee.webapplication.internal.impl.WebAppImpl)
            {
                updateWebXmlforJ2EE( webAppObj, project, provider, monitor );
            }
        }
    }

    /**
     * With dialogs enabled, the user confirms which template files to delete; otherwise every
     * template file found in the project is deleted without asking.
     */
    private void deleteFiles( final IProject project,
                              final IProjectFacetVersion fv,
                              final IProgressMonitor monitor )
    {
        if (oracle.eclipse.tools.webtier.common.services.util.FacetUtil.areDialogsEnabled())
        {
            final ConfirmFileDeleteDialog dialog 
                = new ConfirmFileDeleteDialog( project, fv, monitor, new StrutsFacetTemplatesHelper( project, fv ) );
    
            dialog.execute( Messages.StrutsFacetUninstallDelegate_DeleteConfirmationDialogTitle, 
                            Messages.StrutsFacetUninstallDelegate_DeleteConfirmationDialogDescription );
        }
        else
        {
            // The file list comes from StrutsUtil and holds only template files that still exist
            // in the project for this facet version.
            oracle.eclipse.tools.webtier.common.services.util.FacetUtil.deleteIFiles( project, fv, monitor, StrutsUtil.getExistingTemplateFilesInProject( project, fv ) );
        }
    }

    private void updateWebXmlforJavaEE( final Object webAppObj,
                                        final IProject project,
                                        final IModelProvider provider,
                                        final IProgressMonitor monitor ) 
    {
        final WebApp webApp = (WebApp) webAppObj;
        // A read-only search first, so the provider's modify, and any save it triggers, happens
        // only when there is a servlet to remove.
        final Servlet servlet = findServletForJavaEE(webApp);
        
        if (servlet == null)
        {
            return;
        }
        
        // The updater receives only the project; it fetches the model again itself inside the
        // modify call.
        provider.modify( new WebXmlUpdaterForJavaEE( project ), WEB_XML_PATH );
    }

    private void updateWebXmlforJ2EE( final Object webAppObj,
                                      final IProject project,
                                      final IModelProvider provider,
                                      final IProgressMonitor monitor ) 
    {
        final org.eclipse.jst.j2ee.webapplication.WebApp webApp 
            = (org.eclipse.jst.j2ee.webapplication.WebApp) webAppObj;

        final org.eclipse.jst.j2ee.webapplication.Servlet servlet 
            = findServletForJ2EE(webApp);
        
        if (servlet == null)
        {
            return;
        }
        
        // Same pattern as the Java EE path: search first, then hand a project-bound updater to
        // modify for WEB-INF/web.xml.
        provider.modify( new WebXmlUpdaterForJ2EE( project ), WEB_XML_PATH );
    }
    
    /**
     * Returns the first servlet whose class, after trimming, equals ACTION_SERVLET_CLASS, or null
     * if none matches; later matches are ignored.
     */
    private static Servlet findServletForJavaEE( final WebApp webApp )
    {
        final Iterator<?> iterator = webApp.getServlets().iterator();
        while (iterator.hasNext())
        {
            final Servlet servlet = (Servlet) iterator.next();
            // Servlets declared with a jsp-file have no servlet class
            final String servletClass = servlet.getServletClass();
            // The null check covers servlets with no class; trimming lets a value with surrounding
            // whitespace still match.
            if ( servletClass != null && servletClass.trim().equals( ACTION_SERVLET_CLASS ) ) 
            {
                return servlet;
            }
        }
        return null;
    }

    /**
     * Returns the first J2EE servlet backed by a class whose name equals ACTION_SERVLET_CLASS
     * exactly, with no trimming, or null.
     */
    @SuppressWarnings("deprecation")
    private static org.eclipse.jst.j2ee.webapplication.Servlet findServletForJ2EE( final org.eclipse.jst.j2ee.webapplication.WebApp webApp )
    {
        for (Object servletObj : webApp.getServlets())
        {
            final org.eclipse.jst.j2ee.webapplication.Servlet servlet 
                = (org.eclipse.jst.j2ee.webapplication.Servlet) servletObj;

            // Servlets declared with a jsp-file have a different web type
            if ( !( servlet.getWebType() instanceof ServletTypeImpl ) )
            {
                continue;
            }

            // The cast is safe only because the instanceof check just above skips every other web
            // type.
            final String servletClass 
                = ( (ServletTypeImpl) servlet.getWebType() ).getClassName();
            
            if ( ACTION_SERVLET_CLASS.equals( servletClass ) ) 
            {
                return servlet;
            }
        }
        
        return null;
    }

    /**
     * Runnable handed to the provider's modify; it keeps only the project and reads the live model
     * when run.
     */
    private static class WebXmlUpdaterForJavaEE implements Runnable 
    {
        private final IProject project;
        
        WebXmlUpdaterForJavaEE( final IProject project ) 
        {
            this.project = project;
        }
        
        public void run()
        {
            // The model object is cast to the Java EE WebApp without a check; this runnable is
            // only created after updateWebXml has seen the Java EE implementation.
            final IModelProvider provider = ModelProviderManager.getModelProvider( this.project );
            final WebApp webApp = (WebApp) provider.getModelObject();
            
            final Servlet servlet = findServletForJavaEE(webApp);
            
            // Mappings are removed first, matched by the servlet's name, then the servlet itself.
            removeServletMappings(webApp, servlet);
            removeServlet(webApp, servlet);
        }
        
        private static void removeServlet( final WebApp webApp, 
                                           final Servlet servlet )
        {
            webApp.getServlets().remove( servlet );
        }
        
        /**
         * Removes every mapping whose trimmed servlet name equals the servlet's trimmed name; if
         * the servlet has no name, no mapping is removed.
         */
        private static void removeServletMappings( final WebApp webApp, 
                                                   final Servlet servlet )
        {
            final List<?> mappings = webApp.getServletMappings();
            String servletName = servlet.getServletName();
            
            if (servletName != null)
            {
                servletName = servletName.trim();

                // Iterating backwards keeps unvisited indices valid: with three mappings where 0
                // and 2 match, i=2 is removed, i=1 is kept and i=0 is removed, whereas a forward
                // loop would skip the element that shifts into a removed slot.
                for (int i = mappings.size() - 1; i >= 0; i--)
                {
                    final org.eclipse.jst.javaee.web.ServletMapping mapping 
                        = (org.eclipse.jst.javaee.web.ServletMapping) mappings.get(i);
                    
                    if ( mapping != null &&
                         mapping.getServletName() != null &&
                         mapping.getServletName().trim().equals( servletName ) ) 
                    {
                        mappings.remove( mapping );
                    }
                }
            }
        }
        
    }

    /**
     * J2EE counterpart of the Java EE updater, working on the older webapplication model, where a
     * mapping refers to its servlet object.
     */
    private static class WebXmlUpdaterForJ2EE implements Runnable 
    {
        private final IProject project;
        
        WebXmlUpdaterForJ2EE( final IProject project ) 
        {
            this.project = project;
        }
        
        @SuppressWarnings("deprecation")
        public void run()
        {
            final IModelProvider provider = ModelProviderManager.getModelProvider( this.project );
            
            final org.eclipse.jst.j2ee.webapplication.WebApp webApp 
                = (org.eclipse.jst.j2ee.webapplication.WebApp) provider.getModelObject();
            
            final org.eclipse.jst.j2ee.webapplication.Servlet servlet 
                = findServletForJ2EE(webApp);
            
            // Same order as the Java EE updater: mappings first, then the servlet.
            removeServletMappings(webApp, servlet);
            removeServlet(webApp, servlet);
        }
        
        private static void removeServlet( final org.eclipse.jst.j2ee.webapplication.WebApp webApp, 
                                           final org.eclipse.jst.j2ee.webapplication.Servlet servlet )
        {
            webApp.getServlets().remove( servlet );
        }
        
        /**
         * Matches mappings by the name of the servlet object each mapping refers to, trimmed and
         * compared with the target servlet's trimmed name.
         */
        @SuppressWarnings("deprecation")
        private static void removeServletMappings( final org.eclipse.jst.j2ee.webapplication.WebApp webApp, 
                                                   final org.eclipse.jst.j2ee.webapplication.Servlet servlet )
        {
            final List<?> mappings = webApp.getServletMappings();
            String servletName = servlet.getServletName();
            
            if (servletName != null)
            {
                servletName = servletName.trim();

                for (int i = mappings.size() - 1; i >= 0; i--)
                {
                    // The loop runs from the end so that removing a mapping does not shift any
                    // index still to be visited.
                    final ServletMapping mapping = (ServletMapping) mappings.get(i);
                    if ( mapping != null &&
                         mapping.getServlet().getServletName() != null &&
                         mapping.getServlet().getServletName().trim().equals( servletName ) ) 
                    {
                        mappings.remove( mapping );
                    }
                }
            }
        }
        
    }
}
