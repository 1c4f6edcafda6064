/*
 * Binds each member's avatar, display name and checkbox. The checkbox state is worked out on every
 * bind from banIds and selectedIds, matched by account, and the adapter never edits either list.
 * members and banIds must be non-null, because getCount and getView use them directly.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDGroupMember;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Group members to pick for a call: members already in the call (ban ids) show checked and cannot
 * change; the others show whether they are selected.
 */
public class MemberAdapter extends BaseAdapter {
    public Context context;
    public List<QDGroupMember> members;
    public List<String> banIds;
    /**
     * Starts empty, so only banned members show checked until updateSelection runs.
     */
    public List<String> selectedIds = new ArrayList<>();

    public MemberAdapter(Context context, List<QDGroupMember> members, List<String> banIds) {
        this.context = context;
        this.members = members;
        this.banIds = banIds;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws; later changes to that list show
     * on the next bind.
     */
    public void updateSelection(List<String> selectedIds) {
        this.selectedIds = selectedIds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public QDGroupMember getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_call_member, parent, false);
        }
        QDGroupMember member = members.get(position);
        // Uses the nickname when set, else the name; the same string feeds the letter avatar.
        String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
        ImageView avatar = convertView.findViewById(R.id.iv_icon);
        ImageLoader.getInstance().displayAvatar(context, member.getAccount(), name, member.getIcon(), avatar);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
        CheckBox check = convertView.findViewById(R.id.cb_check);
        boolean banned = banIds.contains(member.getAccount());
        check.setEnabled(!banned);
        // Example: with banIds [a] and selectedIds [b], a is checked and disabled, b is checked
        // and enabled, and any other member is unchecked and enabled.
        check.setChecked(banned || selectedIds.contains(member.getAccount()));
        return convertView;
    }
}
