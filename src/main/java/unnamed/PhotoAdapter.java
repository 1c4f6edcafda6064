/*
 * Shows the picker's photos and videos as a three-column grid of square thumbnails and keeps the
 * static selection in MediaPicker in step with taps. setPhotos swaps the list and redraws; refresh
 * only redraws, after the selection changed elsewhere. Each bind reads MediaPicker.selectedPhotos
 * to choose the check icon. Both tap handlers change that selection before telling the Listener,
 * which opens photos and updates counts.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker grid: a thumbnail per photo or video with a check mark; a tap on the thumbnail opens it
 * (picks it when only one may be picked), a tap on the check mark selects or unselects it in
 * MediaPicker.selectedPhotos.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Context context;
    private final Listener listener;
    /**
     * Starts empty so getItemCount is 0 before setPhotos; setPhotos keeps the caller's list as
     * given.
     */
    private List<Photo> photos = new ArrayList<>();

    public PhotoAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is a third of the screen width, e.g. 1080 px gives 360 px cells with a 90 px
        // check mark in the top-right corner.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 3;
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(size, size));
        ImageView check = new ImageView(context);
        int checkSize = size / 4;
        frame.addView(check, new FrameLayout.LayoutParams(checkSize, checkSize, android.view.Gravity.TOP | android.view.Gravity.END));
        return new PhotoHolder(frame, image, check);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        Photo photo = photos.get(position);
        // A photo with a content uri loads from it, otherwise from its file path.
        Glide.with(context).load(photo.uri != null ? photo.uri : photo.getPath()).into(holder.image);
        holder.check.setImageResource(MediaPicker.selectedPhotos.contains(photo)
                ? R.drawable.ic_selector_true_easy_photos : R.drawable.ic_selector_easy_photos);
        holder.image.setOnClickListener(v -> {
            // with a limit of 1 the tap is the pick: the picker returns at once
            if (MediaPicker.maxSelectCount == 1) {
                MediaPicker.clearSelectedPhotos();
                MediaPicker.addSelectedPhoto(photo);
            }
            // The position is read at tap time instead of being captured, since items can move
            // after the bind.
            listener.onPhotoClick(holder.getAdapterPosition());
        });
        holder.check.setOnClickListener(v -> {
            // Tapping a selected photo removes it. For an unselected one, a non-zero result from
            // addSelectedPhoto returns before the redraw and the listener call, so nothing visible
            // changes.
            if (MediaPicker.selectedPhotos.contains(photo)) {
                MediaPicker.removeSelectedPhoto(photo);
            } else if (MediaPicker.addSelectedPhoto(photo) != 0) {
                return;
            }
            notifyItemChanged(holder.getAdapterPosition());
            listener.onSelectionChanged();
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView check;

        PhotoHolder(FrameLayout itemView, ImageView image, ImageView check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }

    public interface Listener {
        void onPhotoClick(int position);

        void onSelectionChanged();
    }
}
