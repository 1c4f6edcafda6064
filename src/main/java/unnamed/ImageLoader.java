package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * The app's image loader: URLs, server paths, local paths and resource ids go through Glide (server
 * files with the login headers, FileUtils.toGlideUrl); a user without an
 * avatar icon gets a generated letter avatar (AvatarGenerator), which also stands in while the
 * icon loads and when it fails.
 */
public class ImageLoader {
    /**
     * Holds no state. Each call goes through Glide.with(context), so requests follow the caller's
     * lifecycle.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** A URL or server path as a request with the login headers; local files and resource ids as they are. */
    private static Object source(Object model) {
        // Empty strings and non-String models (resource ids, Files) pass through unchanged.
        if (model instanceof String && !TextUtils.isEmpty((String) model)) {
            String path = (String) model;
            if (path.startsWith("http") || (!path.contains("://") && !new File(path).exists())) {
                return FileUtils.toGlideUrl(path);
            }
        }
        return model;
    }

    /** Loads a URL, server path, local path (String) or drawable resource id (Integer) into the view. */
    public void load(Context context, Object model, ImageView view) {
        Glide.with(context).load(source(model)).into(view);
    }

    /** As load, showing the placeholder while loading and when the image can't be loaded. */
    public void load(Context context, Object model, ImageView view, int placeholder) {
        // The same resource is used as placeholder and error image, so a failed load leaves the
        // placeholder showing.
        Glide.with(context).load(source(model)).placeholder(placeholder).error(placeholder).into(view);
    }

    /** A user's avatar: the icon when there is one, else a letter avatar made from id and name. */
    public void loadAvatar(Context context, String id, String name, String icon, ImageView view) {
        // The letter avatar is built even when there is an icon, because it is the placeholder and
        // error image.
        Drawable avatar = new BitmapDrawable(context.getResources(), AvatarGenerator.createAvatar(context, id, name));
        if (TextUtils.isEmpty(icon)) {
            // Cancels any Glide request still pending on a recycled view, so it can't finish later
            // and overwrite the letter avatar.
            Glide.with(context).clear(view);
            view.setImageDrawable(avatar);
        } else {
            Glide.with(context).load(source(icon)).placeholder(avatar).error(avatar).into(view);
        }
    }

    /**
     * These overloads all take id, name and icon and go to loadAvatar.
     */
    public void load(Context context, String id, String name, String icon, ImageView view) {
        loadAvatar(context, id, name, icon, view);
    }

    public void displayAvatar(Context context, String id, String name, String icon, ImageView view) {
        loadAvatar(context, id, name, icon, view);
    }

    public void setUserAvatar(Context context, String id, String name, String icon, ImageView view) {
        loadAvatar(context, id, name, icon, view);
    }

    public void loadMemberAvatar(Context context, String id, String name, String icon, ImageView view) {
        loadAvatar(context, id, name, icon, view);
    }

    /** A group's or robot's avatar by its icon URL. */
    public void loadAvatar(Context context, String icon, ImageView view) {
        // No letter avatar here: group and robot avatars load only by their icon.
        load(context, icon, view);
    }

    public void loadGroupAvatar(Context context, String icon, ImageView view) {
        load(context, icon, view);
    }

    public void loadIcon(Context context, String icon, ImageView view) {
        load(context, icon, view);
    }

    public void loadImage(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void loadUrl(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public void displayUrl(Context context, String url, ImageView view) {
        load(context, url, view);
    }

    public void display(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void displayImage(Context context, Object model, ImageView view) {
        load(context, model, view);
    }

    public void displayFile(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void loadFile(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void loadLocal(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void loadLocalImage(Context context, String path, ImageView view) {
        load(context, path, view);
    }

    public void loadResource(Context context, int resId, ImageView view) {
        load(context, resId, view);
    }

    public void loadResImage(Context context, int resId, ImageView view) {
        load(context, resId, view);
    }

    public void displayResource(Context context, int resId, ImageView view) {
        load(context, resId, view);
    }

    public void display(Context context, String path, ImageView view, int placeholder) {
        load(context, path, view, placeholder);
    }

    public void loadImageWithDefault(Context context, String path, ImageView view, int placeholder) {
        load(context, path, view, placeholder);
    }

    public void loadAvatarWithPlaceholder(Context context, String path, ImageView view, int placeholder) {
        load(context, path, view, placeholder);
    }

    /** An animated GIF. */
    public void loadGif(Context context, String url, ImageView view) {
        Glide.with(context).asGif().load(source(url)).into(view);
    }

    public void loadGifImage(Context context, String url, ImageView view) {
        loadGif(context, url, view);
    }

    /** The image at full size, not scaled down to the view. */
    public void loadOriginal(Context context, String path, ImageView view) {
        // SIZE_ORIGINAL skips downscaling, so a large image is decoded at full memory cost.
        Glide.with(context).load(source(path)).override(Target.SIZE_ORIGINAL).into(view);
    }

    /** Loads the image and hides the progress view once it is shown or has failed. */
    public void loadWithProgress(Context context, String path, ImageView view, final View progress) {
        // The progress view is hidden on both outcomes, success or failure.
        Glide.with(context).load(source(path)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                // Returning false still lets Glide put the error or result into the view.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progress.setVisibility(View.GONE);
                return false;
            }
        }).into(view);
    }
}
