/*
 * Backs a list of friend and group applications that mixes section title rows (entries with an
 * empty id) with application rows, each having an accept button. getView picks one of two layouts
 * through getItemViewType, binds an ApplyViewHolder stored in the view's tag, and styles the
 * button with updateActionButton based on the entry's status and age. Tapping the button runs
 * dealApply, which shows the waiting dialog and sends an accept to the group or friend manager. On
 * success it records status 1 in QDApplyDao and in the entry, then redraws the list. The adapter
 * holds the caller's list itself rather than a copy, and changes it in place on success.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDApply;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWaitingDialog;

import java.util.List;

public class ApplyAdapter extends BaseAdapter {

    public Context context;
    public List<QDApply> applies;
    public QDWaitingDialog waitingDialog;

    public ApplyAdapter(Context context, List<QDApply> applies){
        this.context = context;
        this.applies = applies;
        this.waitingDialog = new QDWaitingDialog(context);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return (0 and 1), or the ListView
        // may pass a recycled view with the wrong layout to getView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        QDApply apply = getItem(position);
        // An entry with no id is a section title rather than an application, so it gets type 0 and
        // the title layout.
        if(TextUtils.isEmpty(apply.getId())){
            return 0;
        }
        return 1;
    }

    @Override
    public QDApply getItem(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setApplies(List<QDApply> applies) {
        this.applies = applies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return applies.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplyViewHolder holder = null;
        // With two view types, a recycled convertView comes from a row of the same type, so the
        // holder in its tag matches the inflated layout.
        if(convertView == null){
            if(getItemViewType(position) == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_title, null);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_application, null);
            }
            holder = new ApplyViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ApplyViewHolder) convertView.getTag();
        }
        QDApply apply = applies.get(position);

        // Title rows only get their name text; the avatar, validation text and button are bound
        // only for application rows.
        if(TextUtils.isEmpty(apply.getId())){
            holder.name.setText(apply.getName());
        }else{
            int status = apply.getStatus();
            // type 1: group application
            if(apply.getType() == 1){
                holder.avatar.setImageResource(R.drawable.ic_default_group_icon);
                holder.name.setText(apply.getExtData());
            }else{
                ImageLoader.getInstance().loadAvatar(context, apply.getId(), apply.getName(),
                        apply.getExtData(), holder.avatar);
                holder.name.setText(apply.getName());
            }
            holder.validation.setText(apply.getValidation());
            updateActionButton(holder.actionButton, status, apply.getCreateTime());

            // A new listener is set on every bind so that a recycled row accepts the entry it now
            // shows, not the one it showed before.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dealApply(apply, position);
                }
            });
        }

        return convertView;
    }

    public final void updateActionButton(TextView textView, int status, long time){
        // 超过5天
        if(System.currentTimeMillis() - time >= 5*24*60*60*1000){
            textView.setEnabled(false);
            textView.setBackgroundResource(0);
            textView.setTextColor(Color.parseColor("#909090"));
            textView.setText(context.getResources().getString(R.string.str_expired));
        } else if(status == 1){
            textView.setEnabled(false);
            textView.setBackgroundResource(0);
            textView.setTextColor(Color.parseColor("#909090"));
            textView.setText(context.getResources().getString(R.string.str_added));
        }else{
            // Only this branch enables the button, so only pending entries younger than 5 days can
            // be accepted from the list.
            textView.setEnabled(true);
            textView.setBackgroundResource(R.drawable.bg_blue_round_4dp_btn);
            textView.setTextColor(Color.WHITE);
            textView.setText(context.getResources().getString(R.string.str_agree));
        }
    }

    public final void dealApply(final QDApply apply, final int position){
        final QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                waitingDialog.hideLoading();
                QDUtil.showToast(context, msg);

            }

            @Override
            public void onSuccess(Object o) {
                waitingDialog.hideLoading();

                // The local record is set to 1 only after the server call succeeds. Group entries
                // are keyed by both id and targetId, and friend entries by id alone.
                if(apply.getType() == 1) {
                    QDApplyDao.getInstance().setGroupApplyStatus(apply.getId(), apply.getTargetId(), 1);
                }else{
                    QDApplyDao.getInstance().setFriendApplyStatus(apply.getId(), 1);
                }
                apply.setStatus(1);

                // Removing the same object and inserting it again at the same index keeps the list
                // order and size. notifyDataSetChanged then redraws the row, which now shows the
                // added state.
                applies.remove(position);
                applies.add(position, apply);
                notifyDataSetChanged();
            }
        };

        // The dialog is shown before the request and hidden in both the error and the success
        // callback.
        waitingDialog.showLoading();
        if(apply.getType() == 1){
            // Both managers get the value 1, which onSuccess later stores as the entry's status.
            QDClient.getInstance().getGroupManager().dealInvite(apply.getId(),
                    apply.getTargetId(), 1, "", callBack);
        }else {
            QDClient.getInstance().getFriendManager().dealInvite(apply.getId(),
                    1, "", callBack);
        }
    }

}
