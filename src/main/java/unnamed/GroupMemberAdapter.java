/*
 * Feeds a list from QDGroupMember rows, and which of account and name are empty decides how each
 * row is drawn: as an "everyone" row, a letter heading or a member row. Member rows show an
 * avatar, a name, a side label that depends on mode (remind or file received) and a check icon
 * that reflects selectedAccounts. When selectMode is -1, tapping a row toggles its account in
 * selectedAccounts and reports the new count to the listener; otherwise the hosting list handles
 * taps. setMembers and setSelectedAccounts refresh the list, while the other setters only store
 * values for the next rebind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.config.QDAceConfig;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    public Context context = null;
    public List<QDGroupMember> members = null;
    /**
     * Shared with the caller: setSelectedAccounts stores the given list itself, and row taps add
     * and remove accounts in it directly. It may be null until the first tap creates it.
     */
    public List<String> selectedAccounts = null;
    public List<String> receivedAccounts = null;
    public boolean showCheckbox = false;
    public SelectionListener listener = null;
    public int mode;
    /**
     * Read only in mode 1, where 0 can blank the side label.
     */
    public int remindState;
    /**
     * Bit value 4 is the only bit read, in mode 1's blank-label check.
     */
    public int flags;
    // -1: the row toggles the selection itself; 0-4: the member list's select mode, whose list
    // handles the taps.
    public int selectMode = -1;
    /**
     * Accounts shown at half opacity, checked only when selectMode is not -1.
     */
    public List<String> banIds = new ArrayList<>();

    public interface SelectionListener {
        void onSelectedCountChanged(int count);

        void onMemberClick(QDGroupMember member);
    }

    /**
     * Leaves selectMode at -1 and the check icon hidden, so rows toggle selection themselves when
     * tapped.
     */
    public GroupMemberAdapter(Context context, int flags) {
        this(context, null, false, flags);
    }

    /**
     * Starts in select mode 0, so rows get no tap handler of their own.
     */
    public GroupMemberAdapter(Context context, boolean showCheckbox) {
        this(context, null, showCheckbox, 0);
        this.selectMode = 0;
    }

    public GroupMemberAdapter(Context context, List<String> selectedAccounts,
                              boolean showCheckbox, int flags) {
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.selectedAccounts = selectedAccounts;
        this.receivedAccounts = new ArrayList<>();
        this.flags = flags;
    }

    @Override
    public int getCount() {
        // Reporting 0 before setMembers keeps the list from calling getItem or getView on a null
        // list.
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public QDGroupMember getItem(int i) {
        return members.get(i);
    }

    /**
     * 0: the blank "everyone" row, 1: a letter row, 2: a member.
     */
    @Override
    public int getItemViewType(int i) {
        QDGroupMember member = members.get(i);
        // The account decides first: a row with any account is a member even if its name is empty.
        // Example: account "" with name "B" gives 1, and both empty gives 0.
        if (!TextUtils.isEmpty(member.getAccount())) {
            return 2;
        }
        return TextUtils.isEmpty(member.getName()) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 2), or the recycled views handed
        // back cannot be matched to their type.
        return 3;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) != 2) {
            if (view == null) {
                // Types 0 and 1 share this layout, so a recycled title view fits either of them.
                view = LayoutInflater.from(this.context).inflate(R.layout.item_contact_title, null);
            }
            TextView titleText = view.findViewById(R.id.tv_name);
            if (getItemViewType(i) == 0) {
                titleText.setText(R.string.at_all);
            } else {
                titleText.setText(members.get(i).getName());
            }
            return view;
        }
        ContactViewHolder holder;

        // 如果当前的convertView不为空，则复用它
        if (view == null) {
            // 对holder进行初始化
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.item_contact_user, null);
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }

        final QDGroupMember member = members.get(i);
        ImageLoader loader = ImageLoader.getInstance();
        loader.loadAvatar(this.context, member.getAccount(), member.getName(),
                member.getIcon(), holder.icon);
        holder.nameText.setText(member.getName());
        view.setBackgroundColor(Color.WHITE);
        // 1：提醒模式，2：文件接收模式
        if (mode == 1
                || mode == 2) {
            holder.removeText.setVisibility(View.VISIBLE);
            // Reset on each bind because a recycled row may still carry the grey colour of a
            // received member.
            holder.removeText.setTextColor(Color.parseColor("#004DA6"));
            if (mode == 1) {
                // Example: remindState 0, the permission not held and flags 5 (bit 4 set) give an
                // empty label; flags 3 or remindState 1 shows the remind text.
                if (remindState == 0
                        && !FileUtils.hasPermission(QDAceConfig.C_FLAG_HIDE_CONTACT)
                        && (flags & 4) != 0) {
                    holder.removeText.setText("");
                } else {
                    holder.removeText.setText(R.string.remind_me);
                }
            } else {
                if (receivedAccounts.contains(member.getAccount())) {
                    holder.removeText.setText(R.string.file_received);
                    holder.removeText.setTextColor(Color.parseColor("#A4A4A4"));
                } else {
                    holder.removeText.setText(R.string.file_not_received);
                }
            }
        } else {
            holder.removeText.setVisibility(View.GONE);
        }
        if (showCheckbox) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        if (selectedAccounts != null) {
            if (selectedAccounts.contains(member.getAccount())) {
                holder.checkIcon
                        .setImageResource(R.mipmap.ic_rounded_selected);
            } else {
                holder.checkIcon
                        .setImageResource(R.mipmap.ic_rounded_unselect);
            }
        }
        // A new listener on each bind captures this row's member, so a recycled label never
        // reports the member it showed before.
        holder.removeText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (listener != null) {
                    if (mode == 2 &&
                            receivedAccounts.contains(member.getAccount())) {
                        // 已接收的成员不响应点击
                    } else {
                        listener.onMemberClick(member);
                    }
                }
            }
        });

        if (selectMode != -1) {
            // The member list handles taps; a banned member is shown as picked and dimmed.
            view.setAlpha(banIds.contains(member.getAccount()) ? 0.5f : 1f);
            // Returns before the row click handler is set, leaving taps to the hosting list.
            return view;
        }
        final ContactViewHolder finalHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily, so the first tap works even when no list was passed in.
                if (selectedAccounts == null) {
                    selectedAccounts = new ArrayList<>();
                }

                // Example: with [a, b] selected, tapping b leaves [a], switches the icon to
                // unselected and reports 1. The icon is updated in place, without refreshing the
                // list.
                if (selectedAccounts.contains(member.getAccount())) {
                    selectedAccounts.remove(member.getAccount());
                    finalHolder.checkIcon
                            .setImageResource(R.mipmap.ic_rounded_unselect);
                } else {
                    selectedAccounts.add(member.getAccount());
                    finalHolder.checkIcon
                            .setImageResource(R.mipmap.ic_rounded_selected);
                }

                if (listener != null) {
                    listener.onSelectedCountChanged(selectedAccounts.size());
                }
            }
        });

        return view;
    }

    public List<String> getSelectedAccounts() {
        return selectedAccounts;
    }

    public void setListener(SelectionListener mListener) {
        this.listener = mListener;
    }

    /**
     * Replaces the list reference and the mode, then refreshes the visible rows.
     */
    public void setMembers(List<QDGroupMember> members, int mode) {
        this.members = members;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public void setMembers(List<QDGroupMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Only modes 1 and 4 show check icons. Like the other plain setters, this does not refresh
        // the list.
        this.showCheckbox = selectMode == 1 || selectMode == 4;
    }

    public void setBanIds(List<String> banIds) {
        this.banIds = banIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        setSelectedAccounts(selectedIds);
    }

    public void setSelectedAccounts(List<String> selectedAccounts) {
        this.selectedAccounts = selectedAccounts;
        notifyDataSetChanged();
    }

    public void setRemindState(int state) {
        this.remindState = state;
    }

    /**
     * Does not refresh the list. The list must not be null while mode is 2, because getView calls
     * contains on it.
     */
    public void setReceivedAccounts(List<String> accounts) {
        this.receivedAccounts = accounts;
    }
}
