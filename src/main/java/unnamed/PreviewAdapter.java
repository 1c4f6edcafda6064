/*
 * Shows the photos in MediaPicker.selectedPhotos as a strip of 56 dp square thumbnails and frames
 * the one at currentIndex. It reads the static selection directly on every count and bind, so the
 * owner must call setCurrentIndex or a notify method after the selection changes. A tap passes the
 * thumbnail's index within the selection to the ThumbnailListener.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qd.teamwork.entity.Photo;

/**
 * The strip of selected photos under the photo preview (MediaPicker.selectedPhotos); the current
 * photo is framed, a tap reports its index in the selection.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.Holder> {
    private final Context context;
    private final ThumbnailAdapter.ThumbnailListener listener;
    /**
     * -1 means no thumbnail is framed.
     */
    private int currentIndex = -1;

    public PreviewAdapter(Context context, ThumbnailAdapter.ThumbnailListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56 dp in pixels, e.g. 168 px at density 3.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Photo photo = MediaPicker.selectedPhotos.get(position);
        ImageView image = (ImageView) holder.itemView;
        Glide.with(context).load(photo.uri != null ? photo.uri : photo.getPath()).into(image);
        // The current thumbnail gets 4 px of padding over a blue background, so the colour shows
        // as a 4 px frame. Other thumbnails get no padding and a transparent background, which
        // resets reused views.
        int pad = position == currentIndex ? 4 : 0;
        image.setPadding(pad, pad, pad, pad);
        image.setBackgroundColor(position == currentIndex ? 0xFF1E88E5 : 0);
        image.setOnClickListener(v -> listener.onThumbnailClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return MediaPicker.selectedPhotos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }

    public interface PreviewListener {
        void onPreviewClick();

        void onPreviewScrolled();
    }
}
