/*
 * Builds a plain view for one collected message by its type. Each builder decodes the stored data
 * again with QDUtil.decodeString and Gson instead of sharing a parsed result. Text results are
 * TextViews capped at three lines and image results are fixed-size ImageViews, and a missing field
 * yields empty text through str().
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;

/**
 * The body of a collected message in the collections list, built from its decoded data
 * ({text, extdata, content, file}): text, a thumbnail, a file name, a place title or a voice length.
 */
public class MessageViewFactory {

    private static JsonObject data(QDCollectMessage message) {
        return QDGson.getGson().fromJson(QDUtil.decodeString(message.getData()), JsonObject.class);
    }

    private static JsonObject file(QDCollectMessage message) {
        JsonElement file = data(message).get("file");
        if (file == null || file.isJsonNull()) return new JsonObject();
        // file may be a nested object or a JSON string holding one; the string form is parsed
        // again, so both give the same object.
        return file.isJsonPrimitive() ? QDGson.getGson().fromJson(file.getAsString(), JsonObject.class) : file.getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        // Empty for a null object, an absent key or a JSON null.
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static TextView text(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setMaxLines(3);
        view.setText(text);
        return view;
    }

    private static ImageView image(Context context, String url) {
        ImageView view = new ImageView(context);
        // 120dp converted to pixels and truncated, e.g. 240 px at density 2.0.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new android.widget.FrameLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Checked on every build: when downloading is forbidden, the no-permission image replaces
        // the real one and the URL is not loaded.
        if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, view);
        } else {
            ImageLoader.getInstance().loadUrl(context, url, view);
        }
        return view;
    }

    public static View createTextView(Context context, QDCollectMessage message, int position) {
        return text(context, EmojiTextFormatter.getInstance().parseEmoji(str(data(message), "text")));
    }

    public static View createImageView(Context context, QDCollectMessage message, int position) {
        // Image file URLs get the base URL prepended, while the video builder below uses thumb_url
        // as it is.
        return image(context, FileUtils.getBaseUrl() + str(file(message), "url"));
    }

    public static View createVideoView(Context context, QDCollectMessage message, int position) {
        return image(context, str(file(message), "thumb_url"));
    }

    public static View createFileView(Context context, QDCollectMessage message, int position) {
        JsonObject file = file(message);
        // The third string of chat_msg_subject is the prefix, and two spaces separate name and
        // size only when a size exists, e.g. prefix + "a.pdf" + "  " + formatted size.
        String size = file.has("size") ? "  " + FileUtils.formatSize(file.get("size").getAsLong()) : "";
        return text(context, context.getResources().getStringArray(R.array.chat_msg_subject)[2] + str(file, "name") + size);
    }

    public static View createLocationView(Context context, QDCollectMessage message, int position) {
        String content = str(data(message), "content");
        // Only content that starts with "{" is parsed as JSON; anything else gives an empty object
        // and so a blank title.
        JsonObject place = content.startsWith("{") ? QDGson.getGson().fromJson(content, JsonObject.class) : new JsonObject();
        return text(context, str(place, "title"));
    }

    public static View createAudioView(Context context, QDCollectMessage message, int position) {
        JsonObject file = file(message);
        return text(context, file.has("duration") ? FileUtils.formatDuration(file.get("duration").getAsLong()) : "");
    }
}
