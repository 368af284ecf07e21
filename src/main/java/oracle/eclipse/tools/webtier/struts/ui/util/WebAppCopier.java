package oracle.eclipse.tools.webtier.struts.ui.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.common.util.logging.LoggingService;

/**
 *
 * This class handles the copying of a jar (xxx.war) archive into the target folder, and copying an
 * exploded application to the target folder.
 * <b>We need to preserve the empty directories.</b>
 *
 */
public class WebAppCopier {
    // the source file struct where files/directories to be copied
    private File mSourceFolder;
    // the war archive to be copied
    private JarInputStream mJarInput;
    // the target folder to store the contents
    private File mTarget;
    // The queue of unvisited files
    private List<File> mStack = new LinkedList<File>();
    // this flag indicates if the existing files
    // should be overwritten or not
    private boolean mOverwrite;
    // only non-null if mOverwrite == false,
    // Map is between existing target file and source file
    private Map<File, File> mExistingFiles;
    
    /**
     * Each pattern must match a whole file name, not a path. A value of null means nothing is
     * excluded beyond the placeholder.
     */
    private Pattern[] mExcludePatterns;

    /**
     * File name used to keep empty directories. It is never copied itself.
     */
    private static final String PLACE_HOLDER_FILE_NAME = "_placeholder";
    
    /**
     * Construct a WebAppCopier instance
     * @param src - the source folder or the war archive
     * @param target - the destination folder
     * @throws IOException
     */
    public WebAppCopier(File src, File target) throws IOException {
        this(src, target, true);
    }

    /**
     * Construct a WebAppCopier instance
     * @param src -the source folder or the war archive
     * @param target - the destination folder
     * @param overwrite - true to indicate overwriting the existing files
     * @throws IOException
     */
    public WebAppCopier(File src, File target, boolean overwrite) throws IOException {
        this(src, target, overwrite, null);
    }

    /**
     * Construct a WebAppCopier instance
     * @param src - the source folder or the war archive
     * @param target - the destination folder
     * @param overwrite  - true to indicate overwriting the existing files
     * @param excludePatterns    - the regexp to exclude certain files
     * @throws IOException
     */
    public WebAppCopier(File src, File target, boolean overwrite, Pattern[] excludePatterns) throws IOException {
        // Asserts run only with assertions enabled. Without them, a missing source is treated as a
        // folder whose listing is null, so copy() only creates the target.
        assert target.exists() && target.isDirectory();
        assert src.exists();

        if(src.exists() && 
            !src.isDirectory()) {

            mJarInput = new JarInputStream(getFileUrl(src).openStream());
        } else {
            mSourceFolder = src;

            // The top-level children are queued up front. Subfolders are queued only when their
            // directory entry is visited.
            File[] files = src.listFiles();

            if (files != null) {
                push(files);
            }
        }

        mTarget = target;
        mOverwrite = overwrite;
        mExcludePatterns = excludePatterns;
    }
    
    /**
     * Returns the existing files with the Map Key being the destination files
     * and the Map value being the source files. 
     */
    public Map<File, File> getExistingFiles() {
      return mExistingFiles;
    }

    // append the new files array
    // to the end of the queue
    private void push(File[] files) {
        assert mJarInput == null;

        for (int i = 0; i < files.length; i++) {
            mStack.add(files[i]);
        }
    }

    // pop the next file from
    // the front of the queue (FIFO)
    private Object pop() {
        assert mJarInput == null;

        if(mStack.size() == 0) {
            return null;
        }

        // Taking from the front makes the walk breadth-first. A directory is therefore created
        // before its own files are copied.
        return mStack.remove(0);
    }

    /**
     * Cleanup - close the JarInputStream
     * (optional to override)
     */
    protected void cleanUp() {
        try {
            if(mJarInput != null) {
                // Only the archive stream is closed here. Folder mode opens and closes each file
                // stream in visitFSFile.
                mJarInput.close();
            }
        } catch (IOException e) {
            LoggingService.logError("oracle.eclipse.tools.webtier.struts.ui", e.getLocalizedMessage());
        }
    }

    /**
     * Create the dir if it doesnt exist
     * (optional to override)
     * @param dir - the directory to be created
     * @throws IOException if failed to create the target
     * directory
     */
    protected void createDir(File dir) throws IOException {
        // An existing directory is accepted as is. mkdirs also creates missing parents.
        if(!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory:" +
                dir.getPath());
        }
    }
    
    // Get the next file for processing
    // from the stack or the jar input stream
    // Return null when ends
    protected Object getNextEntry() throws IOException {
        // In archive mode, each call moves the stream to the next entry's data. visitWarFile must
        // consume that data before the next call.
        if(mJarInput != null) {
            return mJarInput.getNextJarEntry();
        }

        return pop();
    }

    // return true if the object returned
    // by the getNextEntry is a directory
    protected boolean isDirectory(Object entry) {
        if(mJarInput != null) {
            return ((JarEntry) entry).isDirectory();
        }

        return ((File) entry).isDirectory();
    }

    /**
     * Queues the sub-folders and files of the specified directory and creates
     * the matching target directory
     * (optional to override)
     * @param sourceDir - the sourcedir being copied
     * @throws IOException
     */
    protected void visitFSDirectory(File sourceDir) throws IOException {
        File[] files = sourceDir.listFiles();

        push(files);

        // get the relative path
        String path = sourceDir.getPath();
        // get the source defined directory
        String root = mSourceFolder.getPath();
        // create the new folder

        File dir = new File(mTarget, path.substring(root.length()));
        // create the target directory
        createDir(dir);
    }

    /**
     * Copies the file to the target, existing file will be overwritten
     * if mOverwrite == true
     * (optional to override)
     * @param source - the source file
     * @throws FileNotFoundException
     * @throws IOException
     */
    protected void visitFSFile(File source) throws FileNotFoundException, IOException {
        // get the relative path
        String path = source.getPath();
        // get the source defined directory
        String root = mSourceFolder.getPath();
        // create the new file under the destination
        File file = new File(mTarget, path.substring(root.length()));

        // Exclusion comes first, so excluded files never appear in the existing-files map.
        if(excludeFile(file.getName())) {
            return;
        }

        // When not overwriting, an existing target is left untouched and recorded as target to
        // source. The map is created on first use, so it stays null if nothing is recorded.
        if (file.exists() && mOverwrite == false) {
            // if the caller specifies not to overwrite,
            // then save the current file in the map for
            // future use.
            keepExistingFile(file, source);
        } else {
            FileInputStream input = new FileInputStream(source);

            try {
                copyToFile(file, input);
            } finally {
                input.close();
            }
        }
    }
  
    /**
     * Copies the jar directory, which is the directory inside the archive
     * (optional to override)
     * @param jarEntry - the jar directory entry
     * @throws IOException
     */
    protected void visitWarDirectory(JarEntry jarEntry) throws IOException {
        File folder = resolveEntryFile(jarEntry);

        createDir(folder);
    }

    /**
     * Copies the jar file, which is the file inside the archive
     * (optional to override)
     * @param entry
     * @throws IOException
     */
    protected void visitWarFile(JarEntry entry) throws IOException {
        File file = resolveEntryFile(entry);
        
        if(excludeFile(file.getName())) {
            return;
        }

        // As in visitFSFile, an existing target is kept when not overwriting, recorded against the
        // entry's path; the next entry skips the unread bytes.
        if (file.exists() && mOverwrite == false) {
            keepExistingFile(file, new File(entry.getName()));
        } else {
            // Passes the shared archive stream, which reads only the current entry's bytes. It
            // must not be closed here, because later entries are read from it.
            copyToFile(file, mJarInput);
        }
    }
    
    // Record an existing target file that is kept, with its source,
    // creating the map on first use
    private void keepExistingFile(File file, File source) {
        if ( mExistingFiles == null ) {
            mExistingFiles = new HashMap<File, File>();
        }

        mExistingFiles.put(file, source);
    }

    // Resolve the archive entry against the target folder,
    // rejecting entries that would land outside of it
    private File resolveEntryFile(JarEntry entry) throws IOException {
        // Canonical paths resolve ".." and links, so an entry such as "../x" resolves outside the
        // target and is rejected.
        File file = new File(mTarget, entry.getName());
        String targetPath = mTarget.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling like "/t/webx/f" from passing as inside "/t/web".
        String prefix = targetPath.endsWith(File.separator) ?
            targetPath : targetPath + File.separator;

        if (!filePath.equals(targetPath) && !filePath.startsWith(prefix)) {
            throw new IOException("Archive entry is outside of the target folder: " +
                entry.getName());
        }

        return file;
    }

    /**
     * Copy the input stream to the destination
     * (optional to override)
     * @param destFile - the destination copy file
     * @param input - the input stream to copy
     * @throws IOException
     */
    protected void copyToFile(File destFile, InputStream input) throws IOException {
        File parent = destFile.getParentFile();
        
        // Creates the parent even if its directory entry has not been seen, since archive entries
        // may come in any order.
        createDir(parent);

        FileOutputStream output = null;
        
        try {
            output = new FileOutputStream(destFile);
            
            copyStreams(input, output);
        } finally {
            if(output != null) {
                // Only the output is closed. The input belongs to the caller and may be the shared
                // archive stream.
                output.close();
            }
        }
    }

    /**
     * Override to exclude one specific file
     * @param filename - the file the check to be excluded
     * @return true to exclude the file
     */
    protected boolean excludeFile(String filename) {
        // always ignore the place-holder for empty
        // directories
        if(filename.equals(PLACE_HOLDER_FILE_NAME)) {
            return true;
        }
      
        // check if the file matches the regex
        if(mExcludePatterns != null) {
            int n = mExcludePatterns.length;

            for(int i=0; i < n; ++i) {
                Matcher matcher = mExcludePatterns[i].matcher(filename);

                // matches() requires the whole name to match. For example, ".*\.bak" excludes
                // "a.bak" but "bak" alone does not exclude it.
                if(matcher.matches()) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    protected void copyStreams(InputStream src, OutputStream dest) throws IOException {
        BufferedInputStream bfin = null;
        BufferedOutputStream bfout = null;

        try {
            bfin = new BufferedInputStream(src, 8192);
            bfout = new BufferedOutputStream(dest, 8192);

            int c = 0;
            
            // Copies one byte at a time through 8192-byte buffers.
            while ((c = bfin.read() ) >= 0) {
                bfout.write(c);
            }
        } finally {
            if (bfout != null) {
                // Flushed rather than closed, so buffered bytes reach dest and the caller stays
                // responsible for closing it.
                bfout.flush();
            }
        }
    }

    /**
     * the implementation of the action
     * @throws IOException
     */
    public final void copy() throws IOException {
        // The target is created first, so an empty source still leaves an empty target folder.
        createDir(mTarget /*create the target folder*/);

        try {
            Object entry;

            while( (entry = getNextEntry() ) != null) {
                if (isDirectory(entry)) {
                    visitDirectory(entry);
                } else {
                    visitFile(entry);
                }
            }
        } finally {
            // Runs on success and on failure, so the archive stream is always closed.
            cleanUp();
        }
    }
    
    private void visitFile(Object entry) throws IOException {
        if (mJarInput == null) {
            visitFSFile((File) entry);
        } else {
            visitWarFile((JarEntry) entry);
        }
    }
    
    private void visitDirectory(Object entry) throws IOException {
        if (mJarInput == null) {
            visitFSDirectory((File) entry);
        } else {
            visitWarDirectory((JarEntry) entry);
        }
    }
    
    public static URL getFileUrl( File file ) {
        URL result = null;

        try {
          // Returns null if the URL cannot be built.
          result = file.toURI().toURL();
        } catch( MalformedURLException urlEx ) {
          // Should not happen
        }

        return result;
    }
}
