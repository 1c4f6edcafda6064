/*
 * Binds a list of group members to rows that show an avatar, a name, an optional action label and
 * a check icon. setData supplies the members and a status mode that decides whether the label
 * appears and what it says. getView fills each row and attaches two click handlers: the label
 * forwards the member to the SelectionListener, and a tap on the row toggles that member's account
 * in selectedAccounts and reports the new count.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.config.QDAceConfig;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.ContactViewHolder;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDReadStatusAdapter extends BaseAdapter {
    /**
     * onMemberClick is fired from the label; onSelectionChanged is fired after every row tap, with
     * the size of selectedAccounts after the toggle.
     */
    public interface SelectionListener {
        void onMemberClick(QDGroupMember member);
        void onSelectionChanged(int count);
    }
    
    public Context context;
    /**
     * Only values 1 and 2 show the label; any other value hides it.
     */
    public int statusMode;
    public List<QDGroupMember> members;
    public SelectionListener listener;
    public boolean showCheckbox;
    /**
     * May be null; it is kept by reference, so row taps add and remove accounts in the caller's
     * own list.
     */
    public List<String> selectedAccounts;
    /**
     * Read only in status mode 2, both for the label text and to block the label click; starts
     * empty.
     */
    public List<String> receivedAccounts;
    /**
     * Read only in status mode 1, together with the feature check in getView.
     */
    public int remindMode;
    
    public QDReadStatusAdapter(Context context) {
        this(context, null, false);
    }
    
    public QDReadStatusAdapter(Context context, List<String> selectedAccounts, boolean showCheckbox) {
        this.context = context;
        this.showCheckbox = showCheckbox;
        this.selectedAccounts = selectedAccounts;
        this.receivedAccounts = new ArrayList<>();
    }
    
    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their labels until they
     * are bound again.
     */
    public void setReceivedAccounts(List<String> accounts) {
        this.receivedAccounts = accounts;
    }
    
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setRemindMode(int mode) {
        this.remindMode = mode;
    }

    public void setData(List<QDGroupMember> members, int status) {
        this.members = members;
        this.statusMode = status;
        notifyDataSetChanged();
    }

    public void setSelectedAccounts(List<String> selectedAccounts) {
        this.selectedAccounts = selectedAccounts;
        notifyDataSetChanged();
    }

    public List<String> getSelectedAccounts() {
        return selectedAccounts;
    }

    @Override
    public int getCount() {
        // A null member list gives zero rows, so getView is never asked to index it.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactViewHolder holder;
        // A new view gets its holder stored in its tag, and a reused view reads the holder back
        // from there, so the views are looked up only once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new ContactViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        final QDGroupMember member = members.get(i);
        // The holder icon receives the member avatar, loaded by account, name and icon.
        ImageLoader.getInstance().loadAvatar(context, member.getAccount(), member.getName(), member.getIcon(), holder.icon);
        holder.nameText.setText(member.getName());

        view.setBackgroundColor(Color.WHITE);

        // Status mode 1 shows the remind action, mode 2 shows the received state
        if (statusMode == 1 || statusMode == 2) {
            holder.removeText.setVisibility(View.VISIBLE);
            // The color is set on every bind because received rows in mode 2 switch it to grey,
            // and a reused row would otherwise keep that grey.
            holder.removeText.setTextColor(Color.parseColor("#004DA6"));
            if (statusMode == 1) {
                // In remind mode 0, when FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT) holds, the label is blank but stays visible
                // and clickable.
                if (remindMode == 0 && FileUtils.hasFeature(QDAceConfig.C_FLAG_HIDE_CONTACT)) {
                    holder.removeText.setText("");
                } else {
                    holder.removeText.setText(R.string.remind_me);
                }
            } else {
                // For example, if receivedAccounts holds "a", member "a" shows the received text
                // in grey, and member "b" shows the not-received text in the color set above.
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

        // This only governs visibility; the image below is still chosen when the icon is hidden.
        if (showCheckbox) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        if (selectedAccounts != null) {
            if (selectedAccounts.contains(member.getAccount())) {
                holder.checkIcon.setImageResource(R.mipmap.ic_rounded_selected);
            } else {
                holder.checkIcon.setImageResource(R.mipmap.ic_rounded_unselect);
            }
        }
        // The holder variable is assigned in two branches and cannot be captured by the listeners
        // below, so this final copy is used instead.
        final ContactViewHolder boundHolder = holder;
        holder.removeText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (listener != null) {
                    // In mode 2, the label does nothing for members who already received the file;
                    // in every other case it forwards the member.
                    if (statusMode == 2 && receivedAccounts.contains(member.getAccount())) {
                        return;
                    }
                    listener.onMemberClick(member);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is created on the first tap when the adapter was built without one,
                // such as through the one-argument constructor.
                if (selectedAccounts == null) {
                    selectedAccounts = new ArrayList<>();
                }
                // Toggle example: starting from ["a"], a tap on "a" leaves [] and reports 0, and a
                // tap on "b" gives ["a","b"] and reports 2. The icon is updated directly on the
                // captured holder rather than through notifyDataSetChanged.
                if (selectedAccounts.contains(member.getAccount())) {
                    selectedAccounts.remove(member.getAccount());
                    boundHolder.checkIcon.setImageResource(R.mipmap.ic_rounded_unselect);
                } else {
                    selectedAccounts.add(member.getAccount());
                    boundHolder.checkIcon.setImageResource(R.mipmap.ic_rounded_selected);
                }
                // Without a listener the selection still changes, but no count is reported.
                if (listener != null) {
                    listener.onSelectionChanged(selectedAccounts.size());
                }
            }
        });
        return view;
    }
}
