package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDSession;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;

import java.util.List;

/**
 * Conversation list of the main screen's message tab and of the secret-chat list: avatar, name,
 * last message, time and unread count per session; pinned sessions get a grey background.
 */
public class SessionAdapter extends BaseAdapter {

    public Context context;
    /**
     * Row mode given by the caller; both callers pass 0, the plain list.
     */
    public int mode;
    /**
     * Secret sessions carry a "secret_" prefix on the peer's id; the avatar is looked up without it.
     */
    public boolean isSecret;
    public List<QDSession> sessions;

    public SessionAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setSecret(boolean secret) {
        isSecret = secret;
    }

    public void setSessions(List<QDSession> sessions) {
        this.sessions = sessions;
        notifyDataSetChanged();
    }

    /**
     * Needs sessions to be set and the position to be in range, or the call throws.
     */
    public void removeItem(int position) {
        sessions.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Empties the same list object the caller gave to setSessions; it works even before any
     * sessions are set.
     */
    public void clear() {
        if (sessions != null) {
            sessions.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sessions == null ? 0 : sessions.size();
    }

    @Override
    public QDSession getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
            holder = new SessionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SessionViewHolder) convertView.getTag();
        }
        QDSession session = sessions.get(position);
        // Example: "secret_u1" looks up "u1"; replace removes every occurrence of the prefix, not
        // just a leading one.
        String id = isSecret ? session.getId().replace("secret_", "") : session.getId();
        // Icons by session type as in the session picker: 2 a group, 3 and 5 the session's own
        // icon, the system account and the self-PC chat fixed icons, other users by their record.
        if (session.getType() == QDSession.TYPE_GROUP) {
            ImageLoader.getInstance().loadGroupAvatar(context, session.getIcon(), holder.avatar);
        } else if (session.getType() == QDSession.TYPE_APP || session.getType() == QDSession.TYPE_NEWS) {
            ImageLoader.getInstance().loadAvatar(context, id, session.getName(), session.getIcon(), holder.avatar);
        } else if (TextUtils.equals(id, "viradmin_sys")) {
            ImageLoader.getInstance().loadResource(context, R.mipmap.ic_chat_system, holder.avatar);
        } else if (TextUtils.equals(id, QDLoginInfo.getInstance().getUserId())) {
            ImageLoader.getInstance().loadResource(context, R.mipmap.ic_self_pc, holder.avatar);
        } else {
            QDUser user = QDUserDao.getInstance().getUserById(id);
            // Uses the session's own name when the user is not stored locally.
            ImageLoader.getInstance().loadAvatar(context, id, user == null ? session.getName() : user.getName(), session.getIcon(), holder.avatar);
        }
        holder.nameView.setText(session.getName());
        holder.subjectView.setText(session.getSubject());
        // A createTime of 0 leaves the time blank; otherwise it is divided by 1000 before
        // formatting, e.g. 1700000000000 becomes 1700000000.
        holder.timeView.setText(session.getCreateTime() == 0 ? "" : DateUtils.formatTime(context, session.getCreateTime() / 1000));
        // A count of zero or less hides the badge; above 99 it shows "99+", e.g. 100 gives "99+"
        // and 42 gives "42".
        if (session.getPoint() > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(session.getPoint() > 99 ? "99+" : String.valueOf(session.getPoint()));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        // Set on every bind, both ways, so a recycled pinned row does not pass its grey to an
        // unpinned session.
        convertView.setBackgroundResource(session.getIsTop() == QDSession.SWITCH_ON ? R.color.colorTopSession : android.R.color.white);
        return convertView;
    }
}
