/*
 * Keeps its own copy of the tasks and binds each one to an item_task row, reporting check-box
 * toggles to the listener with the row's position. setData replaces the copy and redraws the list.
 * addTask, setTask and removeTask edit the copy in place without redrawing, so the owner must call
 * notifyDataSetChanged after them.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldanix.base.model.QDTask;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Task rows of the task list (item_task): a check box for the status, the name, the deadline and
 * the subtask count. filterIndex is the list's type tab (0 created, 1 executor, 2 cc).
 */
public class TaskAdapter extends BaseAdapter {

    public interface OnStatusChangeListener {
        void onStatusChange(int position, boolean isChecked);
    }

    private final Context context;
    private final OnStatusChangeListener listener;
    private int filterIndex;
    /**
     * Never null: it starts empty, and setData turns a null argument into a new empty list.
     */
    private List<QDTask> tasks = new ArrayList<>();

    public TaskAdapter(Context context, OnStatusChangeListener listener, int filterIndex) {
        this.context = context;
        this.listener = listener;
        this.filterIndex = filterIndex;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setData(List<QDTask> data) {
        // Copies the argument, so later changes to the caller's list do not reach the adapter.
        // getTasks, by contrast, returns this internal list itself, so edits through it change
        // what is shown.
        tasks = data == null ? new ArrayList<>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<QDTask> getTasks() {
        return tasks;
    }

    public void addTask(QDTask task) {
        // New tasks go to the top at index 0, shifting every existing position down by one.
        tasks.add(0, task);
    }

    public void setTask(int index, QDTask task) {
        tasks.set(index, task);
    }

    public void removeTask(int index) {
        tasks.remove(index);
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public QDTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        }
        // An end time of 0 or less shows an empty text. Otherwise the 1000L multiplier keeps the
        // seconds-to-milliseconds product in long arithmetic, so 2,000,000,000 s gives
        // 2,000,000,000,000 ms without int overflow.
        QDTask task = tasks.get(position);
        CheckBox check = convertView.findViewById(R.id.cb_task_status);
        // The old listener is removed first; otherwise setChecked on a recycled row would fire the
        // previous row's callback with its stale position.
        check.setOnCheckedChangeListener(null);
        // Status 1 shows as checked and any other value as unchecked. The listener is attached
        // afterwards with this row's position.
        check.setChecked(task.getStatus() == 1);
        check.setOnCheckedChangeListener((button, isChecked) -> listener.onStatusChange(position, isChecked));
        ((TextView) convertView.findViewById(R.id.tv_task_name)).setText(task.getName());
        ((TextView) convertView.findViewById(R.id.tv_task_time)).setText(task.getEndTime() > 0
                ? DateUtils.formatTime(context, task.getEndTime() * 1000L) : "");
        TextView count = convertView.findViewById(R.id.tv_task_child_count);
        // The count is hidden when it is zero, but its text is still set from the current task.
        count.setVisibility(task.getChildsCount() > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(task.getChildsCount()));
        return convertView;
    }
}
