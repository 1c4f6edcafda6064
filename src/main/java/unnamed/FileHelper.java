/*
 * Instance wrappers over java.io.File: they build a File from a path, test whether it exists and
 * read its length.
 */
package unnamed;

import java.io.File;

public class FileHelper {

    public boolean fileExists(File file) {
        return file.exists();
    }

    public File toFile(String path) {
        return new File(path);
    }

    public long getFileLength(File file) {
        return file.length();
    }
}
