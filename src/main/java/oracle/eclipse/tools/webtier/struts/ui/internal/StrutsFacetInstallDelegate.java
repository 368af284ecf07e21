/*
 * Adds Struts support to a web project when its facet is installed. The work runs in a fixed
 * order: install the Struts libraries, copy the template web content and source files for the
 * facet version into the project, then register the Struts action servlet and a *.do mapping in
 * the deployment descriptor. Progress is reported against two units, and only the library step
 * consumes one of them. I/O and URI errors from the template copy are logged rather than rethrown,
 * while CoreException from the library or copy steps reaches the caller.
 */
package oracle.eclipse.tools.webtier.struts.ui.internal;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.util.ProgressMonitorUtil;
import oracle.eclipse.tools.webtier.struts.ui.util.FacetUtil;
import oracle.eclipse.tools.webtier.struts.ui.util.StrutsUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.jst.j2ee.common.CommonFactory;
import org.eclipse.jst.j2ee.common.ParamValue;
import org.eclipse.jst.j2ee.internal.J2EEVersionConstants;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.j2ee.model.ModelProviderManager;
import org.eclipse.jst.j2ee.webapplication.InitParam;
import org.eclipse.jst.j2ee.webapplication.Servlet;
import org.eclipse.jst.j2ee.webapplication.ServletMapping;
import org.eclipse.jst.j2ee.webapplication.ServletType;
import org.eclipse.jst.j2ee.webapplication.WebApp;
import org.eclipse.jst.j2ee.webapplication.WebapplicationFactory;
import org.eclipse.jst.javaee.core.JavaeeFactory;
import org.eclipse.jst.javaee.core.UrlPatternType;
import org.eclipse.jst.javaee.web.WebFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Installing the struts facet means
 * 1. Setting struts libraries in the project build path
 * 2. Copying jsps/html forms etc from the plugin templates folder into the project
 * 3. Adding struts servlet entry to web.xml
 */
public class StrutsFacetInstallDelegate implements IDelegate
{
    /**
     * Entry point the facet framework calls on install; config must be a
     * LibraryFacetInstallConfig, or the cast in setupLibraries throws ClassCastException before
     * anything is copied.
     */
    public void execute( final IProject project,
                         final IProjectFacetVersion fv,
                         final Object config,
                         final IProgressMonitor monitor )
        throws CoreException
    {
        // Two work units are declared, but only setupLibraries advances the monitor, through a
        // one-unit sub-monitor.
        ProgressMonitorUtil.beginTask( monitor, "", 2 );

        try
        {
            // Each step runs only if the one before it returned normally, so an IOException while
            // copying templates also skips the web.xml update.
            setupLibraries( project, config, monitor );
            copyJspTemplates( project, fv, monitor );
            updateWebXml( project );
        }
        catch( IOException e )
        {
            // Only the localized message is logged; the stack trace and the exception itself are
            // dropped, and execute returns normally.
            LoggingService.logError( "oracle.eclipse.tools.webtier.struts.ui", 
                                     e.getLocalizedMessage() );
        }
        catch( URISyntaxException e )
        {
            LoggingService.logError( "oracle.eclipse.tools.webtier.struts.ui", 
                                     e.getLocalizedMessage() );
        }
        finally
        {
            // Runs on success, on logged failures and when a CoreException propagates, so the
            // monitor is always closed.
            ProgressMonitorUtil.done( monitor );
        }
    }
    
    /**
     * Delegates library installation to the library provider chosen in the facet wizard, reporting
     * one of the two progress units.
     */
    private void setupLibraries(final IProject project,
                                final Object config,
                                final IProgressMonitor monitor)
      throws CoreException
    {
        final LibraryFacetInstallConfig cfg = (LibraryFacetInstallConfig) config;
        
        // If the working copy has no project yet, set its project name here.
        if (cfg.getFacetedProjectWorkingCopy().getProject() == null)
        {
            // The library install delegate works through the working copy, so it is given the real
            // project's name before it runs.
            cfg.getFacetedProjectWorkingCopy().setProjectName(project.getName());
        }
        
        cfg.getLibraryInstallDelegate().execute(ProgressMonitorUtil.submon(monitor, 1));
    }

    /**
     * Copies two template trees from this plug-in's bundle, web content and Java source, for the
     * given facet version; the monitor parameter is not used here.
     */
    private void copyJspTemplates( final IProject project,
                                   final IProjectFacetVersion fv,
                                   final IProgressMonitor monitor )
        throws IOException, 
               URISyntaxException,
               CoreException
    {
        //Copy files
        final String newWebAppfolderName = StrutsUtil.getTemplatesFolderName(fv);
        // For a folder name N returned for the facet version, this resolves the bundle path
        // templates/new-app/N/web.
        final File templatesWebContentFolder = FacetUtil.getBundleFolder( StrutsUiPlugin.getDefault(), "templates/new-app/" + newWebAppfolderName + "/web" );
        final File projectWebContentFolder = FacetUtil.getWebContentFolder( project );
        // Copies into the project's web content folder; the trailing null/false/null arguments are
        // passed through unchanged to FacetUtil.copyFiles.
        FacetUtil.copyFiles( templatesWebContentFolder, projectWebContentFolder, null, false, null );

        // Copy files from templates/new-app/{Struts version}/src to project. 
        final File templatesSrcFolder = FacetUtil.getBundleFolder( StrutsUiPlugin.getDefault(), "templates/new-app/" + newWebAppfolderName + "/src" );
        // The src tree goes to the project's Java source folder, so template classes land on the
        // build path.
        final File webProjectSrcFolder = FacetUtil.getWebProjectSrcFolder( project );
        FacetUtil.copyFiles( templatesSrcFolder, webProjectSrcFolder, null, false, null);

        //Refresh workspace so user can see them
        FacetUtil.refreshProject( project );
    }

    /**
     * Adds the Struts servlet to the deployment descriptor only when the model provider allows
     * editing; otherwise the descriptor is left unchanged and nothing is logged.
     */
    @SuppressWarnings("restriction")
    private void updateWebXml( final IProject project )
    {
        Shell shell = null;
        // Display.getCurrent() returns null off the UI thread, in which case validateEdit receives
        // a null shell.
        final Display display = Display.getCurrent();
        
        if (display != null)
        {
            shell = display.getActiveShell();
        }
        
        final IModelProvider provider = ModelProviderManager.getModelProvider( project );
        
        // The edit is checked before the model is touched; if the check does not return OK, no
        // servlet or mapping is added.
        if ( provider.validateEdit( null, shell ).isOK() )
        {
            // The edit is wrapped in a Runnable so the provider can run it inside its own modify
            // call and then force a save.
            final Runnable runnable = new Runnable()
            {
                public void run()
                {
                    editWebXml( provider );
                }
            };
            
            provider.modify( runnable, IModelProvider.FORCESAVE );
        }
    }

    /**
     * Creates the action servlet and its *.do mapping in whichever descriptor model the provider
     * returns; an object of any other type is left untouched.
     */
    @SuppressWarnings({ "restriction", "deprecation" })
    private void editWebXml( final IModelProvider provider )
    {
        try 
        {
            // Two model families are handled: the older J2EE WebApp and the Java EE WebApp, which
            // use different factories and setters.
            Object modelObject = provider.getModelObject();
            
            if( modelObject instanceof WebApp ) 
            {
                final WebApp webApp = (WebApp) modelObject;
                final Servlet servlet = WebapplicationFactory.eINSTANCE.createServlet();
                servlet.setServletName( "action" );
                
                final ServletType servletType = WebapplicationFactory.eINSTANCE.createServletType();
                servletType.setClassName("org.apache.struts.action.ActionServlet");
                servlet.setWebType(servletType);
                // Load-on-startup 2 makes the container start the servlet at deployment rather
                // than on its first request.
                servlet.setLoadOnStartup(2);
                
                // Add servlet to web.xml
                if( webApp.getJ2EEVersionID() >= J2EEVersionConstants.J2EE_1_4_ID ) 
                {
                    // Descriptors at J2EE 1.4 or later take ParamValue init-params through
                    // getInitParams; a 2.3 descriptor (J2EE 1.3) falls to the else branch.
                    ParamValue param1 = CommonFactory.eINSTANCE.createParamValue();
                    param1.setName( "config" );
                    param1.setValue( "/WEB-INF/config/struts-config.xml" );
                    servlet.getInitParams().add( param1 );
                    
                    ParamValue param2 = CommonFactory.eINSTANCE.createParamValue();
                    param2.setName( "debug" );
                    param2.setValue( "2" );
                    servlet.getInitParams().add( param2 );
                    
                    ParamValue param3 = CommonFactory.eINSTANCE.createParamValue();
                    param3.setName( "detail" );
                    param3.setValue( "2" );
                    servlet.getInitParams().add( param3 );
                }
                else
                {
                    // Pre-1.4 descriptors hold init-params as InitParam objects through getParams,
                    // with the same three name/value pairs.
                    InitParam ip1 = WebapplicationFactory.eINSTANCE.createInitParam();
                    ip1.setParamName( "config" );
                    ip1.setParamValue( "/WEB-INF/config/struts-config.xml" );
                    servlet.getParams().add( ip1);
                    
                    InitParam ip2 = WebapplicationFactory.eINSTANCE.createInitParam();
                    ip2.setParamName( "debug" );
                    ip2.setParamValue( "2" );
                    servlet.getParams().add( ip2);
                    
                    InitParam ip3 = WebapplicationFactory.eINSTANCE.createInitParam();
                    ip3.setParamName( "detail" );
                    ip3.setParamValue( "2" );
                    servlet.getParams().add( ip3);
                }
                
                // The servlet is added before the mapping is built, and the mapping refers to the
                // servlet object itself and copies its name.
                webApp.getServlets().add( servlet );
                final ServletMapping mapping = WebapplicationFactory.eINSTANCE.createServletMapping();
                mapping.setServlet( servlet );
                mapping.setName( servlet.getServletName() );
                mapping.setUrlPattern("*.do" );
                webApp.getServletMappings().add( mapping );
            }
            else if( modelObject instanceof org.eclipse.jst.javaee.web.WebApp ) 
            {
                // Java EE branch: the servlet class is a plain string here and not a ServletType,
                // and all three init-params use getInitParams.
                final org.eclipse.jst.javaee.web.WebApp webApp 
                    = (org.eclipse.jst.javaee.web.WebApp) modelObject;
                
                final org.eclipse.jst.javaee.web.Servlet servlet 
                    = WebFactory.eINSTANCE.createServlet();

                servlet.setServletName( "action" );
                servlet.setServletClass( "org.apache.struts.action.ActionServlet" );
                servlet.setLoadOnStartup( 2 );

                org.eclipse.jst.javaee.core.ParamValue param1 
                    = JavaeeFactory.eINSTANCE.createParamValue();
                param1.setParamName( "config" );
                param1.setParamValue( "/WEB-INF/config/struts-config.xml" );
                servlet.getInitParams().add( param1 );

                org.eclipse.jst.javaee.core.ParamValue param2 
                    = JavaeeFactory.eINSTANCE.createParamValue();
                param2.setParamName( "debug" );
                param2.setParamValue( "2" );
                servlet.getInitParams().add( param2 );

                org.eclipse.jst.javaee.core.ParamValue param3 
                    = JavaeeFactory.eINSTANCE.createParamValue();
                param3.setParamName( "detail" );
                param3.setParamValue( "2" );
                servlet.getInitParams().add( param3 );

                webApp.getServlets().add( servlet );

                final org.eclipse.jst.javaee.web.ServletMapping mapping 
                    = WebFactory.eINSTANCE.createServletMapping();
                    
                // In the Java EE model the mapping refers to the servlet only by name, so this
                // name must match the servlet's name exactly.
                mapping.setServletName(servlet.getServletName());
                final UrlPatternType urlPattern = JavaeeFactory.eINSTANCE.createUrlPatternType();
                urlPattern.setValue( "*.do" );
                mapping.getUrlPatterns().add( urlPattern );
                
                webApp.getServletMappings().add( mapping );
            }
        }
        catch(final Exception ex)
        {
            // Any failure while building the model is caught and logged with the exception
            // appended to the message, so install continues without web.xml changes.
            LoggingService.logError("oracle.eclipse.tools.webtier.struts.ui", "Could not write web.xml" + ex);
        }
    }
}
