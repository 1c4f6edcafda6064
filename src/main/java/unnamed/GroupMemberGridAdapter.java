/*
 * Feeds a grid whose first members.size() cells are member avatars and whose trailing cells are
 * action icons, chosen by position alone: the cell at members.size() is "add" and any cell after
 * it is "remove". getCount works out how many trailing cells exist from selfMember's role and the
 * group's invite type, so selfMember and group must be non-null once members is set. Each setter
 * calls notifyDataSetChanged so the grid recounts and rebinds.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.qd.teamwork.R;

import java.util.List;

/**
 * Member grid of the group settings: one avatar cell per member, then an "add" cell and a
 * "remove" cell. Owners and managers get both; a plain member gets only "add", and only when the
 * group lets every member invite (invite type 1).
 */
public class GroupMemberGridAdapter extends BaseAdapter {
    public Context context;
    public QDGroupMember selfMember;
    public QDGroup group;
    public List<QDGroupMember> members;

    public GroupMemberGridAdapter(Context context, QDGroupMember selfMember, QDGroup group) {
        this.context = context;
        this.selfMember = selfMember;
        this.group = group;
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public List<QDGroupMember> getMembers() {
        return members;
    }

    public void setGroup(QDGroup group) {
        this.group = group;
        notifyDataSetChanged();
    }

    public void setSelfMember(QDGroupMember selfMember) {
        this.selfMember = selfMember;
        notifyDataSetChanged();
    }

    public void updateNickName(int index, String nickName, String nameSp) {
        members.get(index).setNickName(nickName);
        members.get(index).setNameSp(nameSp);
        notifyDataSetChanged();
    }

    /**
     * Any non-zero role may add; role 0 may add only when the group's invite type is 1.
     */
    public boolean canAdd() {
        return selfMember.getRole() != 0 || group.getInviteType() == 1;
    }

    @Override
    public int getCount() {
        if (members == null) {
            return 0;
        }
        // Example: 5 members and a non-zero role give 5 + 1 + 1 = 7 cells (add at 5, remove at 6);
        // role 0 with invite type 1 gives 6 (add at 5); role 0 otherwise gives 5 and no action
        // cells.
        return members.size() + (canAdd() ? 1 : 0) + (selfMember.getRole() != 0 ? 1 : 0);
    }

    @Override
    public QDGroupMember getItem(int position) {
        // Only valid for member positions, since the action cells have no backing member.
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_icon, parent, false);
        }
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        TextView nameText = convertView.findViewById(R.id.tv_name);
        // Views are looked up on every bind because no holder is kept; the action-cell branch
        // clears the name so a recycled member cell shows none.
        if (position < members.size()) {
            QDGroupMember member = members.get(position);
            String name = TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName();
            nameText.setText(name);
            // Role 3 members load their icon with the robot image as placeholder and error image;
            // the others fall back to a letter avatar through loadAvatar.
            if (member.getRole() == 3) {
                ImageLoader.getInstance().loadImageWithDefault(context, member.getIcon(), icon, R.mipmap.ic_group_robot);
            } else {
                ImageLoader.getInstance().loadAvatar(context, member.getAccount(), member.getName(), member.getIcon(), icon);
            }
        } else {
            nameText.setText("");
            icon.setImageResource(position == members.size() ? R.mipmap.ic_add : R.mipmap.ic_member_remove);
        }
        return convertView;
    }
}
