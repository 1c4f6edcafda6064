/*
 * Backs a list of blocked contacts with a mutable entity list. setData replaces it, and add and
 * removeAt change it and redraw. getView shows avatar, name and a remove button per row. The
 * button hands the entity id and row index to the host activity, so the context must be a
 * QDBlackListActivity.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBlackListActivity;
import com.qd.teamwork.entity.QDBlackEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the black list (or the grey list when gray is set); "remove" asks the screen to confirm.
 */
public class BlackListAdapter extends BaseAdapter {

    public Context context;
    public boolean gray;
    public List<QDBlackEntity> list = new ArrayList<>();

    public BlackListAdapter(Context context, boolean gray) {
        this.context = context;
        this.gray = gray;
    }

    public void setData(List<QDBlackEntity> list) {
        // The given list is kept, not copied, so add and removeAt change the caller's list too.
        this.list = list;
        notifyDataSetChanged();
    }

    public void add(QDBlackEntity entity) {
        list.add(entity);
        notifyDataSetChanged();
    }

    /**
     * The position must be in range; it is meant to be the index that a remove tap passed to the
     * screen.
     */
    public void removeAt(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public QDBlackEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TypefaceItemHolder holder;
        if (convertView == null) {
            // With a null parent, the root layout params of the row layout are ignored.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            // The holder is stored as the view's tag so that a reused view skips its lookups.
            holder = new TypefaceItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TypefaceItemHolder) convertView.getTag();
        }
        final QDBlackEntity entity = list.get(position);
        ImageLoader.getInstance().loadAvatar(context, entity.getId(), entity.getName(), entity.getAvatar(), holder.icon);
        holder.nameText.setText(entity.getName());
        // The remove view is set visible on each bind, whatever the layout's default.
        holder.removeText.setVisibility(View.VISIBLE);
        // The position captured here is from bind time; a removal calls notifyDataSetChanged,
        // which rebinds rows so later taps carry current indices.
        holder.removeText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((QDBlackListActivity) context).showRemoveWarning(entity.getId(), position);
            }
        });
        return convertView;
    }
}
