/*
 * Binds each module entity to a popup row. The unread dot comes from a count map keyed by module
 * id, and the check mark from a selected index fixed at construction. All fields are final, so a
 * new selection or new counts need a new adapter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldanix.base.util.QDStringUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDAppModuleEntity;

import java.util.List;
import java.util.Map;

/**
 * The module list of the to-do workbench's title popup: name, a red dot for unread items (counts
 * by module id) and a mark on the selected module.
 */
public class AppPopupAdapter extends BaseAdapter {
    private final Context context;
    private final List<QDAppModuleEntity> modules;
    private final int selected;
    private final Map<String, String> counts;

    public AppPopupAdapter(Context context, List<QDAppModuleEntity> modules, int selected, Map<String, String> counts) {
        this.context = context;
        this.modules = modules;
        this.selected = selected;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        // A null module list shows an empty popup instead of failing.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public QDAppModuleEntity getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_app, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.tv_name);
        View pointView = convertView.findViewById(R.id.iv_point);
        View checkView = convertView.findViewById(R.id.iv_check);
        QDAppModuleEntity module = getItem(position);
        nameTv.setText(module.getName());
        // A null map or an id with no entry gives a null count, which hides the dot.
        String count = counts == null ? null : counts.get(module.getId());
        // The dot shows only when the count string is non-empty and strToInt of it is not 0.
        pointView.setVisibility(!TextUtils.isEmpty(count) && QDStringUtil.strToInt(count) != 0 ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
        // is selected.
        checkView.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
