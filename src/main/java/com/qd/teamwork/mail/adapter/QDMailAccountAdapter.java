/*
 * Backs the drawer list of mail accounts. setDataList and addData refresh the view, but remove,
 * insert, setCountMap and setMove do not, so after those a caller must call notifyDataSetChanged.
 * countMap maps an account's email to its unread mails, and only the size of that list is shown.
 */
package com.qd.teamwork.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eldanix.base.bean.QDMail;
import com.qd.teamwork.R;
import com.qd.teamwork.mail.QDMailEntity;
import com.qd.teamwork.mail.holder.MailHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mail accounts in the drawer, each with its unread inbox count; in move mode each row shows
 * its drag handle (drag_handle, which DragSortListView drags by).
 */
public class QDMailAccountAdapter extends BaseAdapter {
    private final Context context;
    private List<QDMailEntity> dataList = new ArrayList<>();
    /**
     * Keyed by email address; an account with no entry shows 0.
     */
    private Map<String, List<QDMail>> countMap = new HashMap<>();
    private boolean isMove;

    public QDMailAccountAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<QDMailEntity> list) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        dataList = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public List<QDMailEntity> getDataList() {
        return dataList;
    }

    public void addData(QDMailEntity entity) {
        dataList.add(entity);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        dataList.remove(position);
    }

    public void insert(int position, QDMailEntity entity) {
        dataList.add(position, entity);
    }

    public void setCountMap(Map<String, List<QDMail>> countMap) {
        this.countMap = countMap;
    }

    public void setMove(boolean move) {
        isMove = move;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public QDMailEntity getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mail_menu, parent, false);
        }
        // A new holder is made on every call instead of being kept in the view's tag, so the views
        // are looked up each time.
        MailHolder holder = new MailHolder(convertView);
        String email = getItem(position).getEmail();
        holder.ivIcon.setImageResource(R.drawable.ic_mail_account);
        holder.tvName.setText(email);
        // If countMap holds three mails for "a@x", that row shows "3".
        holder.tvInfo.setText(String.valueOf(countMap.containsKey(email) ? countMap.get(email).size() : 0));
        holder.ivArrow.setImageResource(R.drawable.ic_mail_arrow_right);
        // Move mode hides the arrow and shows drag_handle; normal mode does the reverse.
        holder.ivArrow.setVisibility(isMove ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.drag_handle).setVisibility(isMove ? View.VISIBLE : View.GONE);
        holder.tvFunc.setVisibility(View.GONE);
        return convertView;
    }
}
