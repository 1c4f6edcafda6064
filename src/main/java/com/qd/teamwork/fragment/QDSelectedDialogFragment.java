/*
 * Shows the departments and people chosen in a picker as one list, departments first, and lets
 * each row be removed. The fragment holds the caller's own list objects rather than copies, so
 * each removal changes the caller's selection directly. Each entry list is paired with an id list,
 * and both are updated together. Once the last entry is removed the dialog closes itself, and any
 * close calls the registered listener.
 */
package com.qd.teamwork.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.TypefaceItemHolder;

/**
 * Lists the people and departments chosen in a picker; "remove" takes an entry out of the
 * caller's own lists, and the listener is told when the dialog closes.
 */
public class QDSelectedDialogFragment extends DialogFragment {

    /**
     * Called from onDismiss, whether the dialog was closed by removing its last entry or by the
     * user.
     */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * users pairs with ids, and depts pairs with deptIds; a removal takes the contact out of one
     * list and its id out of the other.
     */
    public List<QDContact> users;
    public List<String> ids;
    public List<QDContact> depts;
    public List<String> deptIds;
    public DismissListener listener;

    /**
     * The lists are kept only in fields, not in arguments, so a fragment the system re-creates
     * starts with them null.
     */
    public static QDSelectedDialogFragment newInstance(List<QDContact> users, List<String> ids,
                                                      List<QDContact> depts, List<String> deptIds) {
        QDSelectedDialogFragment fragment = new QDSelectedDialogFragment();
        fragment.users = users;
        fragment.ids = ids;
        fragment.depts = depts;
        fragment.deptIds = deptIds;
        return fragment;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recreated by the system (rotation), it no longer holds the caller's lists: it closes
        if (users == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = inflater.inflate(R.layout.dialog_selected, container, false);
        ListView listView = view.findViewById(R.id.lv_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With 2 departments and 3 users the count is 5.
                return depts.size() + users.size();
            }

            @Override
            public QDContact getItem(int position) {
                // With 2 departments, position 1 gives depts.get(1) and position 3 gives
                // users.get(1).
                return position < depts.size() ? depts.get(position) : users.get(position - depts.size());
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact_user, parent, false);
                    // The holder is kept in the tag so a recycled row reuses its looked-up views.
                    convertView.setTag(new TypefaceItemHolder(convertView));
                }
                TypefaceItemHolder holder = (TypefaceItemHolder) convertView.getTag();
                final QDContact contact = getItem(position);
                ImageLoader.getInstance().loadAvatar(getContext(), contact.getId(), contact.getName(), contact.getIcon(), holder.icon);
                holder.nameText.setText(contact.getName());
                holder.removeText.setVisibility(View.VISIBLE);
                holder.removeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position decides which pair of lists it belongs to, comparing
                        // against the current department count.
                        if (position < depts.size()) {
                            depts.remove(contact);
                            deptIds.remove(contact.getId());
                        } else {
                            users.remove(contact);
                            ids.remove(contact.getId());
                        }
                        // Redrawing binds each row again with its new position.
                        notifyDataSetChanged();
                        if (getCount() == 0) {
                            // Closing this way also reaches onDismiss and the listener.
                            dismiss();
                        }
                    }
                });
                return convertView;
            }
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
