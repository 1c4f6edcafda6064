/*
 * Drives a breadcrumb trail of QDContact nodes in a RecyclerView: items runs from the root at
 * position 0 to the current node at the end. Callers push nodes with addContact or addContacts and
 * pop the end with removeLastContact. Tapping an earlier crumb reports its id and type to the
 * listener and then trims the trail back to that crumb. The last item is the current node, drawn
 * without an arrow and ignoring taps.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

public class QDContactNavigationAdapter extends RecyclerView.Adapter<QDContactNavigationAdapter.ViewHolder> {

    public Context context;
    public List<QDContact> items;

    public interface OnNavigationClickListener {
        void onItemSelected(String id, int type);
    }

    public OnNavigationClickListener listener;

    public QDContactNavigationAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    public static OnNavigationClickListener getListener(QDContactNavigationAdapter adapter) {
        return adapter.listener;
    }

    public void setListener(OnNavigationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout root's own layout params are not applied.
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_navigation, null);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        QDContact contact = items.get(i);
        viewHolder.titleView.setText(contact.getName());
        // Crumbs before the last use the first color, and the last uses the second unless it is
        // also the first, so a one-item trail keeps the first color. For example, with three
        // items, positions 0 and 1 get #646464 and position 2 gets #909090.
        if (i == 0 || i != getItemCount() - 1) {
            viewHolder.titleView.setTextColor(Color.parseColor("#646464"));
        } else {
            viewHolder.titleView.setTextColor(Color.parseColor("#909090"));
        }
        if (i == getItemCount() -1) {
            viewHolder.arrowView.setVisibility(View.GONE);
        } else {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }

        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check runs at tap time against the current count, not the count when the
                // crumb was bound.
                if (i == getItemCount() - 1) {
                    // 当前节点
                    return;
                }
                if (listener != null) {
                    listener.onItemSelected(contact.getId(), contact.getType());
                    // trimTo runs after the callback, so the listener sees the untrimmed trail;
                    // without a listener the trail is not trimmed.
                    trimTo(i);
                }
            }
        });
    }

    public void addContacts(List<QDContact> contacts) {

        items.addAll(contacts);
        notifyDataSetChanged();
    }

    public void addContact(QDContact contact) {
        items.add(contact);
        notifyDataSetChanged();
    }

    public void removeLastContact() {
        // Throws IndexOutOfBoundsException when the trail is empty.
        items.remove(getItemCount() - 1);
        notifyDataSetChanged();
    }

    public void trimTo(int i) {
        // Keeps positions 0..i, e.g. trimTo(1) on four items leaves two. items becomes a subList
        // view of the previous list rather than a copy, so later adds and removes go through that
        // view.
        items = items.subList(0, i + 1);
        notifyDataSetChanged();
    }

    public QDContact getLastContact() {
        // Like removeLastContact, this needs at least one item.
        return items.get(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public ImageView arrowView;
        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            arrowView = itemView.findViewById(R.id.iv_arrow);
        }
    }
}
