/*
 * A list adapter showing one row per service-account sub menu, with the menu's name in tv_name. It
 * uses each row's position as its id.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.model.QDAccMenuModel;
import com.qd.teamwork.R;

import java.util.List;

/**
 * The sub menus of a service-account menu, listed in QDAccChatActivity's popup.
 */
public class AccMenuAdapter extends BaseAdapter {
    public Context context;
    public List<QDAccMenuModel> menus;

    public AccMenuAdapter(Context context, List<QDAccMenuModel> menus) {
        this.context = context;
        // The caller's list is kept by reference, so changes to it appear here after
        // notifyDataSetChanged.
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public QDAccMenuModel getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when no recycled view is offered; recycled rows just get
            // their name replaced.
            view = LayoutInflater.from(context).inflate(R.layout.item_acc_sub_menu, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(position).getName());
        return view;
    }
}
