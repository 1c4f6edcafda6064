/*
 * Lists service accounts in a ListView with avatar and name. It reuses the ApplyViewHolder layout
 * and hides its description and action button. Tapping a row opens a person chat screen, passing
 * the account's user id, name and avatar as the chatId, chatName and chatAvatar extras.
 * setAccounts replaces the list and redraws.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDServiceAccount;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDPersonChatActivity;

import java.util.List;

import unnamed.ApplyViewHolder;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;

public class QDServiceAccountAdapter extends BaseAdapter {
    public Context context;
    public List<QDServiceAccount> accounts;

    public QDServiceAccountAdapter(Context context) {
        this.context = context;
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
        // Returns null for every position, so callers needing an account must read the accounts
        // list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ApplyViewHolder viewHolder;
        // The holder is created once per inflated view and kept in its tag for later reuse.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_application, null);
            viewHolder = new ApplyViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ApplyViewHolder) view.getTag();
        }
        // Declared final so the click listener below captures the account for this row.
        final QDServiceAccount account = accounts.get(i);
        ImageLoader.getInstance()
                .loadAvatar(context, account.getUserId(), account.getUserName(), account.getUserAvatar(), viewHolder.avatar);
        viewHolder.name.setText(account.getUserName());
        // Both views are hidden on every bind, because this list uses neither the description nor
        // the action button of the shared layout.
        viewHolder.descView.setVisibility(View.GONE);
        viewHolder.actionButton.setVisibility(View.GONE);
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
