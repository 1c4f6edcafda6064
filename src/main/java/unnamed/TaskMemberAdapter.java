/*
 * Adapter for a list of task member beans. setData swaps in a new list, with null turned into an
 * empty one, and redraws. getView reuses a row view through the ContactViewHolder kept in its tag,
 * then sets the member's name and an avatar bitmap built from the member's id and name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.model.QDTask;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The assignees or copied users of a task (item_contact_user): avatar and name.
 */
public class TaskMemberAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty so getCount is 0 until setData is first called.
     */
    private List<QDTask.Bean> members = new ArrayList<>();

    public TaskMemberAdapter(Context context, QDTask task) {
        this.context = context;
    }

    public void setData(List<QDTask.Bean> data) {
        // Null becomes an empty list so getCount and getView never dereference null.
        members = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public QDTask.Bean getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the
            // ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, parent, false);
            // The holder rides in the tag, so a recycled row skips the view lookups.
            convertView.setTag(new ContactViewHolder(convertView));
        }
        ContactViewHolder holder = (ContactViewHolder) convertView.getTag();
        QDTask.Bean bean = members.get(position);
        holder.nameText.setText(bean.getName());
        // The avatar bitmap is generated anew on every bind, for new and recycled rows alike.
        holder.avatarImage.setImageBitmap(AvatarGenerator.createAvatar(context, bean.getId(), bean.getName()));
        return convertView;
    }
}
