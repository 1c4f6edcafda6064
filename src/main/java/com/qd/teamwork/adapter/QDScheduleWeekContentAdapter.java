/*
 * RecyclerView adapter that draws each schedule of one day as a chip. Each chip shows the title
 * and the start time as HH:mm on a background in the schedule's color at alpha 200, with a line
 * image filled in the full color. Tapping a chip opens QDScheduleNewDetailActivity with the
 * schedule id and a calendar JSON string obtained from the hosting context. That context must
 * therefore be a QDScheduleNewActivity. Entities arrive through setEntities, and a null list
 * yields zero items.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDScheduleNewActivity;
import com.qd.teamwork.activity.QDScheduleNewDetailActivity;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.List;

import unnamed.DateUtils;
import unnamed.MultiClickListener;

public class QDScheduleWeekContentAdapter extends RecyclerView.Adapter<QDScheduleWeekContentAdapter.ScheduleContentHolder> {

    public Context context;
    public List<ScheduleEntity> entities;

    public QDScheduleWeekContentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleContentHolder holder, int i) {
        ScheduleEntity entity = entities.get(i);

        holder.titleView.setText(entity.getTitle());

        // getColor must return a string Color.parseColor accepts, or it throws
        // IllegalArgumentException. For example, "#FF0000" becomes a background of argb(200, 255,
        // 0, 0), which is red at about 78% opacity.
        int colorVal = Color.parseColor(entity.getColor());
        holder.itemView.setBackgroundColor(Color.argb(200, Color.red(colorVal),
                Color.green(colorVal), Color.blue(colorVal)));
        holder.lineView.setImageDrawable(new ColorDrawable(Color.parseColor(entity.getColor())));

        // startTime is in seconds and is scaled by the long 1000L to milliseconds, for example
        // 3600 becomes 3,600,000. The HH:mm text follows the device time zone.
        holder.timeView.setText(DateUtils.format(entity.getStartTime() * 1000L, "HH:mm"));

        holder.itemView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The cast throws ClassCastException if this adapter was created with any context
                // other than QDScheduleNewActivity.
                String calendarJson = ((QDScheduleNewActivity) context).toOwnCalendarJson();
                Intent intent = new Intent(context, QDScheduleNewDetailActivity.class);
                intent.putExtra("scheduleId", entity.getId());
                intent.putExtra("ownerCalendarList", calendarJson);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ScheduleContentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false keeps its layout parameters and lets
        // RecyclerView attach the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_schedule_week_content, viewGroup, false);
        return new ScheduleContentHolder(itemView);
    }

    /**
     * Stores the list without notifying. QDScheduleWeekAdapter calls notifyDataSetChanged right
     * after.
     */
    public void setEntities(List<ScheduleEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    public static class ScheduleContentHolder extends RecyclerView.ViewHolder {

        /**
         * Set in the constructor to the same view passed to super.
         */
        public View itemView;
        public ImageView lineView;
        public TextView titleView;
        public TextView timeView;

        public ScheduleContentHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            lineView = itemView.findViewById(R.id.iv_line);
        }

    }

}
