/*
 * Lists chat sessions in a ListView; each row shows an avatar chosen by session type and id, plus
 * the session name. The int mode switches between two row forms. In mode 1 the list is loaded from
 * QDSessionDao at construction, and each row shows a check icon that reflects selectedIds. In any
 * other mode the check is hidden, a remove icon is shown, and sessions stay null until setSessions
 * is called. toggleSelection flips an id in selectedIds and refreshes the list, while removeAt
 * deletes a row by index.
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

import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表适配器
 */
public class SessionListAdapter extends BaseAdapter {

    /**
     * A value of 1 means selection mode; every other value uses the removable-row layout.
     */
    public int mode;
    public List<QDSession> sessions;
    /**
     * Ids of the checked sessions; toggleSelection keeps at most one copy of each id it adds.
     */
    public List<String> selectedIds;

    public Context context;

    /**
     * Only mode 1 fills sessions here; other modes start empty until setSessions is called.
     */
    public SessionListAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        selectedIds = new ArrayList<>();
        if (mode == 1) {
            sessions = QDSessionDao.getInstance().getAllSession();
        }
    }

    public void setSessions(List<QDSession> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    public List<QDSession> getSessions() {
        return sessions;
    }

    @Override
    public int getCount() {
        if (sessions == null) {
            return 0;
        }
        return sessions.size();
    }

    @Override
    public QDSession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QDContactAdapter.ViewHolder holder;
        // Inflates a row and caches its view lookups once, then reuses them through the
        // QDContactAdapter.ViewHolder stored in the view tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_user, null);
            holder = new QDContactAdapter.ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineView = (ImageView) convertView.findViewById(R.id.iv_line);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.subjectView = (TextView) convertView.findViewById(R.id.tv_subject);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.pointView = (TextView) convertView.findViewById(R.id.tv_point);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
            holder.extraView = (ImageView) convertView.findViewById(R.id.iv_remove);
            convertView.setTag(holder);
        } else {
            holder = (QDContactAdapter.ViewHolder) convertView.getTag();
        }

        QDSession session = sessions.get(position);
        // Made visible here, but the mode check below sets the final state.
        holder.checkView.setVisibility(View.VISIBLE);
        // Type 2 loads a group avatar, and types 3 and 5 load a personal avatar from the session
        // data; every other type falls through to the id checks.
        if (session.getType() == 2) {
            ImageLoader.getInstance().loadGroupAvatar(context, session.getIcon(), holder.iconView);
        } else if (session.getType() == 3 || session.getType() == 5) {
            ImageLoader.getInstance().loadAvatar(context, session.getId(), session.getName(), session.getIcon(), holder.iconView);
        } else {
            // The system account and the logged-in user's own id get fixed icons. Any other id
            // looks up the stored user so the avatar uses that name, falling back to the session
            // name when the user is not found.
            if (TextUtils.equals(session.getId(), "viradmin_sys")) {
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_chat_system, holder.iconView);
            } else if (TextUtils.equals(session.getId(), QDLoginInfo.getInstance().getUserId())) {
                ImageLoader.getInstance().loadResource(context, R.mipmap.ic_self_pc, holder.iconView);
            } else {
                QDUser user = QDUserDao.getInstance().getUserById(session.getId());
                ImageLoader.getInstance().loadAvatar(context, session.getId(), user == null ? session.getName() : user.getName(), session.getIcon(), holder.iconView);
            }
        }
        holder.nameView.setText(session.getName());
        if (mode == 1) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.extraView.setVisibility(View.GONE);
            if (selectedIds.contains(session.getId())) {
                holder.checkView.setImageResource(R.mipmap.ic_rounded_selected);
            } else {
                holder.checkView.setImageResource(R.mipmap.ic_rounded_unselect);
            }
        } else {
            holder.checkView.setVisibility(View.GONE);
            holder.extraView.setVisibility(View.VISIBLE);
        }
        // Set on every bind so each row keeps the clickable white background.
        convertView.setBackgroundResource(R.drawable.bg_item_white_click);
        return convertView;
    }

    public void toggleSelection(String id) {
        // Example: with ["a","b"], toggling "a" leaves ["b"], and toggling "c" gives ["b","c"].
        int index = selectedIds.indexOf(id);
        if (index != -1) {
            selectedIds.remove(index);
        } else {
            selectedIds.add(id);
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the caller's list without refreshing, so the check icons update only on the next
     * notify or rebind.
     */
    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void removeAt(int index) {
        // An index at or past the end is ignored without error; a successful removal refreshes the
        // list.
        if (index < getCount()) {
            sessions.remove(index);
            notifyDataSetChanged();
        }
    }
}
