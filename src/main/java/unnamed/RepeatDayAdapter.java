/*
 * Shows a list of day numbers and highlights the ones contained in selectedDays with a blue oval
 * and white text. getView reuses rows through a ViewHolder stored in the view's tag. It resets
 * every style in the unselected branches, so a recycled row doesn't keep an earlier highlight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

public class RepeatDayAdapter extends BaseAdapter {

    public Context context;
    public List<Integer> days;

    public List<Integer> selectedDays;

    public RepeatDayAdapter(Context context, List<Integer> days){
        this.days = days;
        this.context = context;

        // Starts empty so getView can run before setSelectedDays is called, showing no day as
        // selected.
        selectedDays = new ArrayList<>();
    }

    public void setSelectedDays(List<Integer> selectDays){
        // Replaces the list without notifying, so the caller must call notifyDataSetChanged for
        // visible rows to change. A null argument would make getView throw on contains.
        this.selectedDays = selectDays;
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
    public int getCount() {
        return days.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repeat_day, null);
            holder = new ViewHolder();
            holder.dayText = convertView.findViewById(R.id.tv_day);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.dayText.setText(String.valueOf(days.get(position)));
        // The text is styled by the day value itself, while the check below styles the whole row
        // by position + 1. The two agree when days runs 1, 2, 3 and so on: at position 4 both test
        // 5.
        if (selectedDays.contains(days.get(position))) {
            holder.dayText.setBackgroundResource(R.drawable.bg_blue_oval);
            holder.dayText.setTextColor(Color.WHITE);
        } else {
            holder.dayText.setBackgroundResource(0);
            holder.dayText.setTextColor(context.getColor(R.color.colorTextNormal));
        }

        if(selectedDays.contains(position + 1)){
            convertView.setBackgroundResource(R.drawable.bg_blue_oval);
        }else{
            convertView.setBackgroundResource(0);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView dayText;
    }
}
