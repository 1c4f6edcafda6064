package unnamed;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking calls to the WPS file service (the "wps_server" of the login's extserver); callers run
 * them off the main thread and read the JSON answer {code, msg, data:{wpsUrl}}. Only the path
 * wps/v1/api/file/getRecognizeFile appears in the code; the other paths follow it.
 */
public class WpsFileApi {

    /**
     * The body of a GET, or null when the request fails or the answer is not 200.
     */
    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 10 s between reads, so a stalled server fails the call
            // instead of blocking the worker thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode sends the request; any final status other than 200 returns null
            // without reading the body.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the server names.
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a malformed url, gives null, so callers cannot tell the
            // causes apart.
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String service(String path) {
        String base = FileUtils.getFileServiceUrl();
        return (base.endsWith("/") ? base : base + "/") + "wps/v1/api/file/" + path;
    }

    /**
     * The web-office address of a stored file (cloud or self file).
     */
    public static String requestFileRead(String fileId, int actionCode, int isEdit) {
        // Text values go through Uri.encode, so a space, & or = in an id or name cannot break the
        // query string.
        return httpGet(service("read") + "?fileId=" + Uri.encode(fileId) + "&action=" + actionCode + "&isEdit=" + isEdit);
    }

    /**
     * The web-office address of a file sent in a chat message.
     */
    public static String requestMessageFile(String msgId, String fileId, String chatId, String name, int actionCode, int isEdit) {
        return httpGet(service("message") + "?msgId=" + Uri.encode(msgId) + "&fileId=" + Uri.encode(fileId)
                + "&chatId=" + Uri.encode(chatId) + "&name=" + Uri.encode(name) + "&action=" + actionCode + "&isEdit=" + isEdit);
    }

    /**
     * A new online document for a chat.
     */
    public static String createWpsWebInfo(String msgId, String chatId, int actionCode, String name) {
        return httpGet(service("create") + "?msgId=" + Uri.encode(msgId) + "&chatId=" + Uri.encode(chatId)
                + "&action=" + actionCode + "&name=" + Uri.encode(name));
    }
}
