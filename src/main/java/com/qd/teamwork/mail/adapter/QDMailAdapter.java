/*
 * Feeds mail rows to a ListView from a list the caller supplies; rows are never edited here. The
 * selection is kept as mail ids rather than positions, so it outlives a replaced data list.
 * setMode clears it, addId adds without duplicates and changeId toggles. Only inbox mail (type 0)
 * can be drawn as unread; other folders always use view type 1 and show the receiver instead of
 * the sender.
 */
package com.qd.teamwork.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.bean.QDMail;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;

/**
 * The mail list. View type 0 is an unread mail (its swipe menu offers "read"), 1 a read one. In mode
 * 1 (multi-select) each row shows whether its id is in the selection.
 */
public class QDMailAdapter extends BaseAdapter {
    private final Context context;
    private List<QDMail> dataList = new ArrayList<>();
    private final List<String> idList = new ArrayList<>();
    private int mode;

    public QDMailAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<QDMail> list) {
        // null becomes an empty list; a given list is used as is, not copied.
        dataList = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    /**
     * Clears the selection even when the mode is unchanged, and does not redraw.
     */
    public void setMode(int mode) {
        this.mode = mode;
        idList.clear();
    }

    public int getMode() {
        return mode;
    }

    public void addId(String id) {
        if (!idList.contains(id)) {
            idList.add(id);
        }
    }

    public void changeId(String id) {
        // remove returns true when the id was selected, so a second call on the same id unselects
        // it.
        if (!idList.remove(id)) {
            idList.add(id);
        }
    }

    public List<String> getIdList() {
        return idList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public QDMail getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must return only 0 or 1, so that recycled rows of unread and read mail
        // are never mixed.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // readFlag 0 and type 0 give 0; readFlag 0 with type 1, or any read mail, gives 1.
        return getItem(position).getReadFlag() == 0 && getItem(position).getType() == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mail, parent, false);
        }
        QDMail mail = getItem(position);
        ImageView ivCheck = convertView.findViewById(R.id.iv_check);
        ivCheck.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        ivCheck.setSelected(idList.contains(mail.getId()));
        // INVISIBLE keeps the dot's space so rows stay aligned, while the attachment icon is GONE.
        convertView.findViewById(R.id.iv_unread).setVisibility(getItemViewType(position) == 0 ? View.VISIBLE : View.INVISIBLE);
        convertView.findViewById(R.id.iv_attach).setVisibility(mail.getAttachFlag() == 1 ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_sender)).setText(mail.getType() == 0 ? mail.getSender() : mail.getReceiveTo());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtils.formatTime(mail.getSendTime(), "MM-dd HH:mm"));
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(mail.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(mail.getPreviewContent());
        return convertView;
    }
}
