/*
 * Generic list adapter base holding a public items list, with a null-safe count and a getItem that
 * returns null past the end. The constructor ignores its context, getView returns no view, and
 * assigning items does not notify the list.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class QDBaseAdapter<T> extends BaseAdapter {
    public List<T> items;

    public QDBaseAdapter(Context context) {

    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position equal to or past the size returns null instead of throwing, e.g. position 3
        // of 3 items.
        if (position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
