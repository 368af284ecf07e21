package oracle.eclipse.tools.webtier.struts.ui.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.osgi.framework.Bundle;

/**
 * Helpers that locate a project's web content root through its virtual component. Every lookup
 * failure surfaces as a CoreException with the message "Cannot resolve project config path".
 */
@SuppressWarnings("restriction")
public class FacetUtil {

    /**
     * Refreshes the project to reflect the changes on disk
     */
    public static void refreshProject(IProject project) {

        // Refreshes the whole tree under the project location with no progress monitor. A refresh
        // failure is logged and not rethrown, so callers carry on with a possibly stale workspace.
        IPath projectLocation = project.getLocation();

        // Get the resource associated with this location
        IResource projectResource =
            ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(projectLocation);

        // Refresh the resource and all its members from the file system
        try {

            projectResource.refreshLocal(IResource.DEPTH_INFINITE, null);

        } catch (CoreException e) {

            LoggingService.logError("oracle.eclipse.tools.webtier.struts.ui", e.getLocalizedMessage());
        }
    }

    @SuppressWarnings("deprecation")
    public static IPath getWebContentPath(IProject project)
        throws CoreException {
        // An empty configPath appends nothing, so this returns the web content root itself.
        return resolveConfigPath(project, "");
    }

    /**
     * For example, a root at /ws/proj/WebContent gives /ws/proj/WebContent/WEB-INF. Whether the
     * folder exists is not checked.
     */
    public static IPath getWebInfPath(IProject project)
        throws CoreException {
        return resolveConfigPath(project, "WEB-INF");
    }

    public static File getWebContentFolder(IProject project)
        throws CoreException {
        return getWebContentPath(project).toFile();
    }

    public static File getWebInfFolder(IProject project)
        throws CoreException {
        return getWebInfPath(project).toFile();
    }

    public static File getWebProjectFolder(IProject project) {
        // Uses the location URI, so the File is the project directory on disk.
        return new File(project.getLocationURI());
    }

    public static File getWebProjectSrcFolder(IProject project) {
        // Assumes a folder named "src" directly under the project location. Its existence is not
        // checked.
        return project.getLocation().append("src").toFile();
    }

    /**
     * Returns the File folder which maps to the folder provided in
     * folder of the specified Bundle Plug-in (plugin).
     *
     * @param plugin the plug-in that owns the source folder.
     * @param folder the source folder inside the bundle.
     * @return File using the provided source folder.
     * @throws IOException if an issue attempting to create the File object
     * occurs.
     * @throws URISyntaxException if the resolved URL is not a valid URI.
     */
    public static File getBundleFolder(Plugin plugin, String folder)
        throws IOException, URISyntaxException {

        // Bundle.getEntry returns null when the bundle has no such entry. FileLocator.toFileURL
        // turns the bundle URL into a file: URL so a File can be built from it. That URL is not
        // escaped, so URIUtil.toURI escapes it: a space in the path would fail URL.toURI.
        Bundle bundle = plugin.getBundle();
        URL bundleUrl = bundle.getEntry(folder);
        URL fileUrl = FileLocator.toFileURL(bundleUrl);

        return new File(URIUtil.toURI(fileUrl));
    }

    // Utility method to resolve config file path
    public static IPath resolveConfigPath(IProject project,
                                          String configPath)
        throws CoreException {

        // The base is the underlying folder of the component's root folder, not the project
        // directory.
        IContainer underlyingFolder = getWebContentFolderIResource(project);

        IPath rawLocation = underlyingFolder.getRawLocation();

        // The raw location can be null, and that is reported as the same CoreException as the
        // lookup failures.
        if (rawLocation == null) {
            throw cannotResolveProjectPathException();
        }

        IPath path = new Path(configPath);

        if (configPath == null) {
            throw cannotResolveProjectPathException();
        }

        // configPath is taken relative to the web content root.
        return rawLocation.append(path);
    }

    public static String getWebContentFolderName(IProject project)
        throws CoreException {
        return getWebContentFolderIResource(project).getName();
    }

    public static IContainer getWebContentFolderIResource(IProject project)
        throws CoreException {

        // Each of the three steps can yield null. Each is checked so callers get a CoreException
        // rather than a NullPointerException.
        IVirtualComponent component = ComponentCore.createComponent(project);

        if (component == null) {
            throw cannotResolveProjectPathException();
        }

        IVirtualFolder rootFolder = component.getRootFolder();

        if (rootFolder == null) {
            throw cannotResolveProjectPathException();
        }

        IContainer underlyingFolder = rootFolder.getUnderlyingFolder();

        if (underlyingFolder == null) {
            throw cannotResolveProjectPathException();
        }

        return underlyingFolder;
    }

    private static CoreException cannotResolveProjectPathException() {

        return new CoreException(new Status(IStatus.ERROR,
                             "oracle.eclipse.tools.webtier.struts.ui",
                                            "Cannot resolve project config path" ));
    }

    public static final Map<File, File> copyFiles(File srcFolder,
                                                  File targetFolder)
        throws IOException {

        // Copies with overwrite on and no exclusions. Existing files are recorded only when
        // overwrite is off, so this overload returns null.
        return copyFiles(srcFolder, targetFolder, null, true, null);
    }

    public static final Map<File, File> copyFiles(File srcFolder,
                                                  File targetFolder,
                                                  Map<File, File> map,
                                                  boolean overwrite,
                                                  Pattern[] excludePatterns)
        throws IOException {

        WebAppCopier copier =
            new WebAppCopier(srcFolder, targetFolder, overwrite, excludePatterns);

        copier.copy();

        Map<File, File> existingFiles = copier.getExistingFiles();

        // The copier creates its map only when it records a file, so null means no target file was
        // kept.
        if (existingFiles != null &&
            existingFiles.size() > 0) {

            // With no caller map, the copier's own map is returned. Otherwise the entries are
            // merged into the caller's map and that same map is returned.
            if (map == null) {
                return existingFiles;
            } else {
                map.putAll(existingFiles);
                return map;
            }
        }

        // Nothing was recorded: the caller's map comes back unchanged, or null if none was given.
        return map;
    }
}
