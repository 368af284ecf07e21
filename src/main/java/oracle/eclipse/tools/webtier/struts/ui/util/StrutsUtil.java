package oracle.eclipse.tools.webtier.struts.ui.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.webtier.struts.ui.internal.StrutsUiPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Helpers that map a Struts facet version to its bundled template files and find the matching
 * files already in a project.
 */
public class StrutsUtil {

    public enum StrutsVersion {
        STRUTS_1_1,
        STRUTS_1_2,
        STRUTS_1_3
    }

    /**
     * Bundle-relative root of the templates. The trailing slash lets further segments be appended
     * directly.
     */
    public static final String TEMPLATES_FOLDER = "templates/";


    /**
     * The paths of the jsp files which should be deleted in a deploy action
     */
    public static final String[] jspFiles =
        new String[] { "index.jsp", "pages/welcome.jsp" };

    /**
     * The paths of the config files which should be deleted in a deploy action
     */
    public static final String[] configFiles =
        new String[] { "WEB-INF/config/struts-config.xml",
                       "WEB-INF/config/tiles-defs.xml",
                       "WEB-INF/config/validation.xml",
                       "WEB-INF/config/validator-rules.xml" };

    /**
     * Returns a {@link StrutsVersion} enum whose value corresponds to the
     * Struts major.minor version represented by the fv parameter
     */
    public static StrutsVersion getStrutsVersion(IProjectFacetVersion fv) {

        String version = fv.getVersionString();

        // Matching is by prefix, so "1.3.10" maps to STRUTS_1_3. Any string not starting with
        // "1.3" or "1.2" falls back to STRUTS_1_1.
        if (version.startsWith("1.3")) {
            return StrutsVersion.STRUTS_1_3;
        } else if (version.startsWith("1.2")) {
            return StrutsVersion.STRUTS_1_2;
        }

        return StrutsVersion.STRUTS_1_1;
    }

    /**
     * Returns the struts template folder name for the appropriate version of
     * struts. For Struts versions not 1.1, 1.2 or 1.3, reports an error and
     * returns null.
     */
    public static String getTemplatesFolderName(IProjectFacetVersion fv) {

        String folderName = null;

        StrutsVersion strutsVersion = getStrutsVersion(fv);

        // Every current enum value is handled. A value added to StrutsVersion must be added here,
        // or this returns null after logging.
        if (strutsVersion == StrutsVersion.STRUTS_1_1) {
            folderName = "new-web-app-1.1";
        } else if (strutsVersion == StrutsVersion.STRUTS_1_2) {
            folderName = "new-web-app-1.2";
        } else if (strutsVersion == StrutsVersion.STRUTS_1_3) {
            folderName = "new-web-app-1.3";
        } else {
            LoggingService.logError("oracle.eclipse.tools.webtier.struts.ui",
                                    "Unsupported struts facet version. Struts 1.1-1.3 are supported.");
        }

        return folderName;
    }

    /**
     * Given the provided facet fv, returns the path of the resource bundle
     * file either "resources/application.properties" for Struts 1.1 or
     * "MessageResources.properties" for Struts 1.2 and 1.3
     */
    public static String getResourceBundleName(IProjectFacetVersion fv) {

        String resourceBundleToDelete = null;

        // Only 1.1 keeps its bundle in a "resources" subfolder. Callers resolve the name under
        // "src/".
        if (getStrutsVersion(fv) == StrutsVersion.STRUTS_1_1) {
            resourceBundleToDelete = "resources/application.properties";
        } else {
            resourceBundleToDelete = "MessageResources.properties";
        }

        return resourceBundleToDelete;
    }

    /**
     * Iterates over filenamesToDelete, creating IFiles using filenamePrefix and
     * the filename entry from filenamesToDelete, adding the accessible files to
     * a List<IFile>, iFileList.
     *
     * @param filenamesToDelete String array of filenames ("myFile.txt")
     * @param iFileList List of IFile objects which is added to by this method
     * @param project The project where the file should be searched.
     * @param filenamePrefix The prefix of the filename (path to the filename).
     */
    public static void addFilenameArrayToIFileList(String[] filenamesToDelete,
                                                   List<IFile> iFileList,
                                                   IProject project,
                                                   String filenamePrefix) {

        // The prefix is concatenated with no separator, so it must end in "/". For example,
        // "WebContent/" + "pages/welcome.jsp".
        for (String filenameToDelete : filenamesToDelete) {
            IFile iFile =
                project.getFile(filenamePrefix + filenameToDelete);
            // Files that do not exist or are not accessible are skipped silently. The list only
            // ever gains entries.
            if (iFile.isAccessible()) {
                iFileList.add(iFile);
            }
        }
    }

    /**
     * Given an IFile to write to in the project's filesystem, returns the File
     * representing the file from the plugin's bundle location. If the IFile
     * filename is not contained in the templateFileMap, then this method throws
     * an IllegalArgumentException
     *
     * @param ifileToWrite
     * @throws IOException
     * @throws URISyntaxException
     */
    public static File getTemplateFile(IFile ifileToWrite,
                                       IProjectFacetVersion fv)
        throws IOException, URISyntaxException {
        // Folder names look like "new-web-app-1.2". A value of null would end up as the text
        // "null" in every template path.
        String newWebAppFolderName = getTemplatesFolderName(fv);

        Map<String, String> templateFileMap = new HashMap<String, String>();

        // Keys are bare file names while the values keep the full layout. For example,
        // "welcome.jsp" maps to "templates/new-app/new-web-app-1.2/web/pages/welcome.jsp".
        // Template names must therefore stay unique across folders.
        templateFileMap.put("index.jsp",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/index.jsp" ).toString());
        templateFileMap.put("welcome.jsp",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/pages/welcome.jsp" ).toString());
        templateFileMap.put("struts-config.xml",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/WEB-INF/config/struts-config.xml" ).toString());
        templateFileMap.put("tiles-defs.xml",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/WEB-INF/config/tiles-defs.xml" ).toString());
        templateFileMap.put("validation.xml",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/WEB-INF/config/validation.xml" ).toString());
        templateFileMap.put("validator-rules.xml",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/web/WEB-INF/config/validator-rules.xml" ).toString());
        // Both properties files are mapped regardless of version. The version only picks the
        // folder.
        templateFileMap.put("MessageResources.properties",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/src/MessageResources.properties" ).toString());
        templateFileMap.put("application.properties",
                            new StringBuilder(TEMPLATES_FOLDER).append("new-app/")
                            .append(newWebAppFolderName)
                            .append("/src/resources/application.properties" ).toString());

        // The resource to copy in the bundle
        String templateFileRelativePath =
            templateFileMap.get(ifileToWrite.getName());

        // Lookup uses only the IFile's name, so any file named like a template matches, whatever
        // folder it sits in.
        if (templateFileRelativePath == null) {
            throw new IllegalArgumentException("Template file not found in map.");
        }

        // Templates always come from this plug-in's bundle.
        return FacetUtil.getBundleFolder(StrutsUiPlugin.getDefault(), templateFileRelativePath);
    }

    /**
     * Returns a List<IFile> of the paths of the config,jsp and message
     * properties files which should be deleted in a deploy action
     *
     * @param project the project to search.
     * @return a list of focused IFile's that are suitable for deletion in a
     * deploy action.
     */
    public static List<IFile> getExistingTemplateFilesInProject(IProject project,
                                                                IProjectFacetVersion fv) {

        // Entries are added in order: JSP files, then config files, then the resource bundle.
        List<IFile> iFilesToDelete = new ArrayList<IFile>();

        try {
            // If the web content folder cannot be resolved, the JSP and config files are skipped
            // and the error is logged. The resource bundle is still looked up under "src/".
            String webContentFolderName =
                FacetUtil.getWebContentFolderName(project);

            addFilenameArrayToIFileList(jspFiles,
                                        iFilesToDelete,
                                        project,
                                        webContentFolderName + "/" );

            addFilenameArrayToIFileList(configFiles,
                                        iFilesToDelete,
                                        project,
                                        webContentFolderName + "/");

        } catch (CoreException e) {
            LoggingService.logError("oracle.eclipse.tools.webtier.struts.ui",
                                    e.getLocalizedMessage());
        }

        String[] resourceBundlesToDelete =
            new String[] { getResourceBundleName(fv) };

        addFilenameArrayToIFileList(resourceBundlesToDelete,
                                    iFilesToDelete,
                                    project,
                                    "src/" );

        return iFilesToDelete;
    }
}
