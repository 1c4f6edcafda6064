/*
 * A list adapter for photo albums. Each row is a plain TextView showing "name (photo count)". The
 * row at selectedIndex is blue and the others are black. setSelectedIndex redraws the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.teamwork.entity.AlbumItem;

import java.util.List;

/**
 * The album list of the picker: one row per album with its name and count; the chosen one is
 * highlighted.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumItem> albums;
    /**
     * This defaults to 0, so the first album is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;

    public AlbumAdapter(Context context, List<AlbumItem> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public AlbumItem getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; any other view type is replaced with a new one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp of padding on every side: at density 2 this is 24 px.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        AlbumItem item = albums.get(position);
        // For example, an album named Camera holding 42 photos shows "Camera (42)".
        view.setText(item.getName() + " (" + item.getPhotoList().size() + ")");
        view.setTextColor(position == selectedIndex ? Color.rgb(0x1E, 0x88, 0xE5) : Color.BLACK);
        return view;
    }
}
