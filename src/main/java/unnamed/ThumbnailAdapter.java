/*
 * RecyclerView adapter whose every page is a PhotoView built in code to fill the list. Binding
 * resets the zoom, loads the photo with Glide from its uri or else its path, and wires a tap to
 * onPreviewClick and any zoom change to onPreviewScrolled on the shared PreviewListener.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.qd.teamwork.entity.Photo;

import java.util.List;

/**
 * The full-screen pages of the photo preview: one zoomable photo per page; a tap or a zoom is
 * reported to the listener.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.Holder> {
    private final Context context;
    private final List<Photo> photos;
    private final PreviewAdapter.PreviewListener listener;

    public ThumbnailAdapter(Context context, List<Photo> photos, PreviewAdapter.PreviewListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Built without a layout file; the holder needs only this one view.
        PhotoView view = new PhotoView(context);
        // Uses RecyclerView.LayoutParams at MATCH_PARENT both ways, so each page takes the full
        // size of the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Photo photo = photos.get(position);
        PhotoView view = (PhotoView) holder.itemView;
        // A recycled view keeps the zoom of the photo it showed before, so the scale goes back to
        // 1.0 before the new image loads.
        view.setScale(1.0f);
        // A photo with a uri loads from it; getPath is used only when uri is null.
        Glide.with(context).load(photo.uri != null ? photo.uri : photo.getPath()).into(view);
        view.setOnClickListener(v -> listener.onPreviewClick());
        // Every scale change, however small, is reported as a scroll; the scale values themselves
        // are not passed on.
        view.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> listener.onPreviewScrolled());
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(PhotoView itemView) {
            super(itemView);
        }
    }

    public interface ThumbnailListener {
        void onThumbnailClick(int index);
    }
}
