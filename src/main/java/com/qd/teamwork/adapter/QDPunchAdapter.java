/*
 * RecyclerView adapter that lists attendance punch slots. Type 1 is a punch-in, and any other type
 * is labelled as a punch-off. Each slot's "HH:mm" time is turned into a standard time by
 * PunchManager.getTimeMillis and compared with the recorded punch time, or with the current time
 * if there was no punch. The result sets lackText to lack, late or early. An unpunched slot that
 * has passed its window also shows updatePunchText, and only then does a row tap reach the
 * PunchClickListener. setPunchDataList replaces the list and redraws every row.
 */
package com.qd.teamwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDPunchData;

import java.util.List;

import unnamed.MultiClickListener;
import unnamed.PunchManager;
import unnamed.DateUtils;

public class QDPunchAdapter extends RecyclerView.Adapter<QDPunchAdapter.PunchViewHolder> {
    public Context context;
    public List<QDPunchData> punchDataList;
    public PunchClickListener clickListener;

    public QDPunchAdapter(Context context) {
        this.context = context;
    }

    public void setPunchDataList(List<QDPunchData> punchDataList) {
        this.punchDataList = punchDataList;
        notifyDataSetChanged();
    }

    public void setClickListener(PunchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (punchDataList == null) {
            return 0;
        } else {
            return punchDataList.size();
        }
    }

    @Override
    public void onBindViewHolder(final PunchViewHolder holder, int position) {
        final QDPunchData punchData = punchDataList.get(position);
        int type = punchData.getType();

        if (type == 1){
            holder.timeText.setText(context.getString(R.string.punch_in, punchData.getTime()));
        } else {
            holder.timeText.setText(context.getString(R.string.punch_off, punchData.getTime()));
        }

        // Both markers are hidden first because holders are recycled, and the branches below only
        // ever turn them on.
        holder.lackText.setVisibility(View.GONE);
        holder.updatePunchText.setVisibility(View.GONE);

        // getTime must hold "hour:minute". Both parts go to PunchManager, and the same string is
        // also shown in the time label.
        String[] time = punchData.getTime().split(":");
        long punchStandTime = PunchManager.getTimeMillis(time[0], time[1]);
        // The punch time is stored in seconds and converted to milliseconds here. A value of zero
        // or less counts as not punched.
        long punchTime = punchData.getPunchTime() * 1000L;
        // The lack and late-or-early allowances are in minutes and are converted to milliseconds
        // here, so 30 becomes 1,800,000.
        int lackPunchTime = punchData.getLack() * 60 * 1000;
        int lateOrEarlyPunchTime = punchData.getLateOrEarly() * 60 * 1000;

        if (punchTime > 0){
            String hadPunch = context.getString(R.string.had_punch);
            String time2 = DateUtils.formatTime(punchTime, "HH:mm");
            hadPunch = hadPunch + "(" + time2 + ")";
            holder.punchText.setText(hadPunch);

            if (type == 1){
                // Lack is tested before late, so a punch past both limits shows lack. With a 09:00
                // standard, 30 lack and 5 late, 09:40 shows lack, 09:10 shows late and 09:03 shows
                // nothing.
                if (punchTime > punchStandTime + lackPunchTime){
                    //缺卡
                    holder.lackText.setText(R.string.lack_punch);
                    holder.lackText.setVisibility(View.VISIBLE);
                } else if (punchTime > punchStandTime + lateOrEarlyPunchTime){
                    //迟到
                    holder.lackText.setText(R.string.late_punch);
                    holder.lackText.setVisibility(View.VISIBLE);
                }
            } else if (type == 2){
                // Mirror of the punch-in case, measured before the standard time. With an 18:00
                // standard, 30 lack and 5 early, 17:20 shows lack, 17:50 shows early and 17:58
                // shows nothing.
                if (punchTime < punchStandTime - lackPunchTime){
                    //缺卡
                    holder.lackText.setText(R.string.lack_punch);
                    holder.lackText.setVisibility(View.VISIBLE);
                } else if (punchTime < punchStandTime - lateOrEarlyPunchTime){
                    //早退
                    holder.lackText.setText(R.string.early_punch);
                    holder.lackText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.punchText.setText(R.string.not_punch);
            // Without a punch, the slot is judged against the current time. Only a lack marker can
            // appear here, never late or early.
            long currentTime = System.currentTimeMillis();
            // A missing punch-in is flagged once the lack window has passed. Its text is set here,
            // since a recycled row may still hold another marker.
            if (type == 1){
                if (currentTime > punchStandTime + lackPunchTime){
                    holder.lackText.setText(R.string.lack_punch);
                    holder.lackText.setVisibility(View.VISIBLE);
                    holder.updatePunchText.setVisibility(View.VISIBLE);
                }
            }
            if (type == 2){
                // Punch-off is missed once the next entry's time has been reached
                int nextPosition = position + 1;
                // The last entry has no next slot, so an unpunched final punch-off is never
                // flagged by this check.
                if (nextPosition < getItemCount()){
                    String timeNext = punchDataList.get(nextPosition).getTime();
                    String[] timeNextArray = timeNext.split(":");
                    long punchNextStandTime = PunchManager.getTimeMillis(timeNextArray[0], timeNextArray[1]);
                    if (currentTime >= punchNextStandTime){
                        holder.lackText.setText(R.string.lack_punch);
                        holder.lackText.setVisibility(View.VISIBLE);
                        holder.updatePunchText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The listener reads the visibility when the row is tapped, so it follows the latest bind
        // of this holder. With no listener set, the tap is ignored.
        holder.rootView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (holder.updatePunchText.getVisibility() == View.VISIBLE){
                    if (clickListener != null){
                        clickListener.onPunchClick(punchData);
                    }
                }
            }
        });
    }

    @Override
    public PunchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, and RecyclerView attaches the row itself.
        return new PunchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_punch, parent, false));
    }

    public class PunchViewHolder extends RecyclerView.ViewHolder{

        public View rootView;
        public TextView timeText;
        public TextView punchText;
        public TextView lackText;
        public TextView updatePunchText;

        public PunchViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.timeText = view.findViewById(R.id.tv_time);
            this.punchText = view.findViewById(R.id.tv_punch);
            this.lackText = view.findViewById(R.id.tv_lack);
            this.updatePunchText = view.findViewById(R.id.tv_update_punch);
        }
    }

    /**
     * Receives the slot whose update-punch prompt was tapped.
     */
    public interface PunchClickListener{
        void onPunchClick(QDPunchData punchData);
    }
}
