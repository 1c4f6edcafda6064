package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file for the audio/video web page (QDAudioTestActivity's downloadFile bridge) into the download directory.
 */
public class DownloadUtils {

    /** Returns the local path of the downloaded file, or "" when the download fails. */
    public static String download(String url) {
        try {
            // The last path segment with any query dropped: ".../a.mp4?x=1" gives "a.mp4".
            String name = url.substring(url.lastIndexOf('/') + 1);
            int query = name.indexOf('?');
            if (query >= 0) {
                name = name.substring(0, query);
            }
            File dir = new File(FilePaths.DOWNLOAD_DIR);
            // If the directory can't be made, opening the file fails and "" is returned.
            dir.mkdirs();
            // A URL ending in '/' gives an empty name, so the current millis are used. An existing
            // file of the same name is overwritten.
            File file = new File(dir, name.isEmpty() ? String.valueOf(System.currentTimeMillis()) : name);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any failure returns "", including a bad URL, I/O, or an HTTP error status. Bytes
            // already written stay in the file.
            return "";
        }
    }
}
