/*
 * Shows a list of photo paths, one zoomable PhotoView page per path, choosing per item how to load
 * it. onBindViewHolder first resets the recycled row, then picks a loader in a fixed order: user
 * avatar mode, GIFs, local files under /storage, the download restriction, and finally the
 * original flag. Taps, long presses and zoom changes go to the PhotoActionListener, and
 * replacePath swaps one entry and redraws.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.OnScaleChangedListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.config.QDAceConfig;
import com.qd.teamwork.R;

import java.util.List;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.PhotoViewHolder> {

    /**
     * Stored by reference, not copied; replacePath edits it in place, so it must be mutable and
     * the caller sees the change too.
     */
    public List<String> paths;

    public PhotoActionListener listener;

    public Context context;

    /**
     * Only consulted for remote, non-GIF, unrestricted paths, where true selects loadOriginal
     * instead of loadWithProgress.
     */
    public boolean original;

    /**
     * When set, every item takes the first branch of onBindViewHolder, skipping the GIF, local and
     * restriction checks.
     */
    public QDUser user;

    public PhotoPreviewAdapter(Context context, List<String> paths, boolean origin, PhotoActionListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        original = origin;
    }

    public void setUser(QDUser user) {
        this.user = user;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_preview_photo, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder viewHolder, int i) {
        String path = paths.get(i);
        // Holders are recycled, so visibility and zoom are reset here; otherwise a previous item's
        // hidden photo, spinner or scale could carry over.
        viewHolder.photoView.setVisibility(View.VISIBLE);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.longImage.setVisibility(View.GONE);
        viewHolder.playIcon.setVisibility(View.GONE);
        viewHolder.photoView.setScale(1.0f);

        // The path is loaded with a placeholder avatar built from the user's id and name, shown
        // until the image arrives.
        if (user != null) {
            viewHolder.progressBar.setVisibility(View.GONE);
            Glide.with(context)
                    .load(path)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(new BitmapDrawable(context.getResources(), AvatarGenerator.createAvatar(context, user.getId(), user.getName())))
                    .into(viewHolder.photoView);
        } else if (path.toLowerCase().endsWith("gif")) {
            // Matches any path whose lowercase form ends in gif; for example "/storage/x/A.GIF"
            // comes here and then takes the local branch below.
            viewHolder.progressBar.setVisibility(View.GONE);
            if (path.startsWith("/storage")) {
                Glide.with(context)
                        .asGif()
                        .load(path)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.color.colorLine)
                        .error(R.color.colorLine)
                        .into(viewHolder.photoView);
            } else {
                // Remote GIFs are checked against the restriction; local ones above are not.
                if (FileUtils.isRestricted(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                    ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, viewHolder.photoView);
                } else {
                    Glide.with(context)
                            .asGif()
                            .load(path)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.color.colorLine)
                            .error(R.color.colorLine)
                            .into(viewHolder.photoView);
                }
            }
        } else if (path.startsWith("/storage")) {
            // Non-GIF local files load before the restriction check, so they are shown even when
            // isRestricted would return true.
            viewHolder.progressBar.setVisibility(View.GONE);
            ImageLoader.getInstance().loadLocal(context, path, viewHolder.photoView);
        } else if (FileUtils.isRestricted(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            viewHolder.progressBar.setVisibility(View.GONE);
            ImageLoader.getInstance().loadResource(context, R.drawable.ic_no_permission, viewHolder.photoView);
        } else {
            // Only loadWithProgress receives the spinner; loadOriginal does not, so in that case
            // the spinner stays visible as set above.
            if (original) {
                ImageLoader.getInstance().loadOriginal(context, path, viewHolder.photoView);
            } else {
                ImageLoader.getInstance().loadWithProgress(context, path, viewHolder.photoView, viewHolder.progressBar);
            }
        }

        viewHolder.photoView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                listener.onPhotoClick();
            }
        });

        viewHolder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Passes the position captured at bind time; replacePath rebinds every item, so
                // the value is refreshed after that call.
                listener.onPhotoLongClick(path, i);
                // False reports the long press as not consumed.
                return false;
            }
        });

        viewHolder.photoView.setOnScaleChangeListener(new OnScaleChangedListener() {
            @Override
            public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                listener.onScaleChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void replacePath(int index, String newPath) {
        // Out-of-range indexes are ignored; with an empty list every index is ignored.
        if (index < 0 || index >= paths.size()) return;
        // Removing then inserting at the same index replaces the entry and keeps the size; for
        // example, the new path at index 2 of five stays at index 2.
        paths.remove(index);
        paths.add(index, newPath);
        // Rebinds all visible items, not just the changed one.
        notifyDataSetChanged();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public PhotoView photoView;

        public SubsamplingScaleImageView longImage;

        public ImageView playIcon;

        public ProgressBar progressBar;

        public PhotoViewHolder(View convertView) {
            super(convertView);
            photoView = convertView.findViewById(R.id.iv_img);
            longImage = convertView.findViewById(R.id.iv_long_img);
            playIcon = convertView.findViewById(R.id.iv_play);
            progressBar = convertView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Receives the three gestures wired up in onBindViewHolder, which calls it without a null
     * check.
     */
    public interface PhotoActionListener {
        void onPhotoClick();

        void onPhotoLongClick(String path, int position);

        void onScaleChanged();
    }
}
