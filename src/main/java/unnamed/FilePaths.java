/*
 * Names and creates the app's local storage folders. Each constant is computed once by dir when
 * the class initialises. dir picks the app's external files dir or falls back to the internal one,
 * makes the subfolder, and returns its path with a trailing separator, so callers append file
 * names directly. Several constants are aliases of the same folder. getInstance gives a lazily
 * made instance that is used for deleteDirectory.
 */
package unnamed;

import android.content.Context;

import com.eldanix.base.model.QDLoginInfo;

import java.io.File;

/**
 * The app's local folders, each ending in "/". They lie under the app's external files dir (its
 * internal files dir when there is no external storage) and are made when this class is first
 * used, so QDClient.init (which hands QDLoginInfo the context) must have run before.
 */
public class FilePaths {

    /**
     * An empty name resolves to the root folder itself, which every other folder lies under.
     */
    public static final String DIRECTORY = dir("");
    public static final String directory = DIRECTORY;
    public static final String IMAGE_DIR = dir("image");
    public static final String IMAGE_PATH = IMAGE_DIR;
    public static final String imageDir = IMAGE_DIR;
    public static final String originalImageDir = dir("image/original");
    public static final String saveImageDir = dir("image/save");
    /**
     * The compress, crop, share and temp folders all sit under the one cache subfolder.
     */
    public static final String imageCacheDir = dir("cache/compress");
    public static final String compressDir = imageCacheDir;
    public static final String CROP_DIR = dir("cache/crop");
    public static final String SHARE_DIR = dir("cache/share");
    public static final String tempDir = dir("cache/temp");
    public static final String AVATAR_PATH = dir("avatar");
    public static final String VIDEO_DIR = dir("video");
    public static final String videoDir = VIDEO_DIR;
    public static final String AUDIO_PATH = dir("audio");
    public static final String audioDir = AUDIO_PATH;
    public static final String audioPath = AUDIO_PATH;
    public static final String VOICE_DIR = AUDIO_PATH;
    public static final String FILE_DIR = dir("file");
    public static final String fileDir = FILE_DIR;
    public static final String DOWNLOAD_DIR = dir("download");
    public static final String DOWNLOAD_PATH = DOWNLOAD_DIR;
    public static final String downloadDir = DOWNLOAD_DIR;
    public static final String CLOUD_PATH = dir("cloud");
    public static final String QD_WPS_CACHE_DIRECTORY = dir("wps");
    public static final String MAIL_PATH = dir("mail");

    private static FilePaths instance;

    /**
     * The instance holds no state and only gives access to deleteDirectory.
     */
    public static FilePaths getInstance() {
        if (instance == null) {
            instance = new FilePaths();
        }
        return instance;
    }

    private static String dir(String name) {
        Context context = QDLoginInfo.getInstance().context;
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        // The result of mkdirs is not used. It is false for an existing folder too, so the path is
        // returned either way.
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    /**
     * Deletes the folder with everything in it.
     */
    public void deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null for a missing path or a plain file. In that case only the final
        // delete runs, and it removes a plain file as well.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        // The folder is deleted after its contents, because a directory that still has entries is
        // not removed.
        dir.delete();
    }
}
