/*
 * Lists service accounts with a follow or unfollow button and section headers, and opens a person
 * chat when a row is tapped. Each account's point value sets the button label and decides where a
 * header appears. This relies on the list being grouped by point, so that each change of value
 * starts a new section. The button shows a shared waiting dialog and asks the work manager to add
 * or remove the account. On success it flips point in the local DAO, reloads the whole list from
 * there and redraws; on failure it shows the error message as a toast.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDServiceAccount;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDServiceAccountsDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.view.QDWaitingDialog;

import java.util.List;

import unnamed.ApplyViewHolder;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDServiceAccountAddAdapter extends BaseAdapter {
    public Context context;
    public List<QDServiceAccount> accounts;
    /**
     * Created once in the constructor and shown and dismissed by every row's button.
     */
    public QDWaitingDialog dialog;

    public QDServiceAccountAddAdapter(Context context) {
        this.context = context;
        dialog = new QDWaitingDialog(context);
    }

    @Override
    public int getCount() {
        if (accounts == null) {
            return 0;
        }
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ApplyViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_application, null);
            viewHolder = new ApplyViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ApplyViewHolder) view.getTag();
        }
        final QDServiceAccount account = accounts.get(i);
        ImageLoader.getInstance()
                .loadAvatar(context, account.getUserId(), account.getUserName(), account.getUserAvatar(), viewHolder.avatar);
        viewHolder.name.setText(account.getUserName());
        viewHolder.descView.setVisibility(View.GONE);
        // point 1: followed, 0: not followed
        final int point = account.getPoint();
        if (point == 1) {
            viewHolder.actionButton.setText(R.string.acc_cancel_follow);
        } else {
            viewHolder.actionButton.setText(R.string.acc_follow);
        }

        // Section header on the first row and wherever the follow state changes
        viewHolder.headerView.setVisibility(View.GONE);
        if (i ==0) {
            viewHolder.headerView.setVisibility(View.VISIBLE);
            if (point == 0) {
                viewHolder.headerView.setText("未关注的服务号");
            } else {
                viewHolder.headerView.setText("已关注的服务号");
            }
        } else {
            // Comparing with the previous row inserts a header at each boundary. For points
            // 0,0,1,1, headers appear at rows 0 and 2. Row 0 gets the unfollowed text, and row 2
            // gets the followed text set in this branch.
            QDServiceAccount preAccount = accounts.get(i - 1);
            if (preAccount.getPoint() != point) {
                viewHolder.headerView.setVisibility(View.VISIBLE);
                viewHolder.headerView.setText("已关注的服务号");
            }
        }

        viewHolder.actionButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.show();
                // The request is keyed by account.getId(), while the chat extras below use
                // getUserId().
                QDClient.getInstance().getWorkManager().addOrRemoveCustomer(account.getId(), new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        dialog.dismiss();
                        QDServiceAccountsDao.getInstance()
                                .updatePoint(account.getId(), point == 0 ? 1 : 0);
                        // The list is reloaded from the DAO instead of being patched in place, so
                        // row order and grouping come from getAllAccounts.
                        accounts = QDServiceAccountsDao.getInstance().getAllAccounts();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        // The dialog is dismissed on both outcomes. On error neither the DAO nor
                        // the list is changed.
                        dialog.dismiss();
                        QDUtil.showToast(context, msg);
                    }
                });

            }
        });

        // Row taps go to chat separately from the action button, which has its own listener.
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDPersonChatActivity.class);
                intent.putExtra("chatId", account.getUserId());
                intent.putExtra("chatName", account.getUserName());
                intent.putExtra("chatAvatar", account.getUserAvatar());
                context.startActivity(intent);
            }
        });
        return view;
    }

    public void setAccounts(List<QDServiceAccount> accounts) {
        this.accounts = accounts;
        notifyDataSetChanged();
    }
}
