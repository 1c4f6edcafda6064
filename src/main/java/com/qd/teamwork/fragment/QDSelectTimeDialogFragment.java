/*
 * newInstance stores the booked and selected slots, the date, the title and the room hours in the
 * arguments. onCreateView builds the half-hour slot strings, marks slots that have already ended
 * as expired, and hands booked, expired, selected and all slots to QDSelectTimeAdapter. toggle
 * keeps selected as one unbroken run, using the adapter's booked and expired sets and indexOfTime
 * to find positions. Confirm sorts the run and passes a copy to the listener; an empty selection
 * keeps the dialog open.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSelectTimeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DateUtils;

/**
 * Picks a run of free half-hour slots "HHmm~HHmm" of a room for one day. Slots run from the room's
 * begin to end time (07:00 to 23:00 when the room has none); booked slots and, for today, slots
 * already over cannot be picked.
 */
public class QDSelectTimeDialogFragment extends DialogFragment {

    public interface TimeSelectListener {
        void onTimeSelected(List<String> times);
    }

    public QDSelectTimeAdapter adapter;
    public TimeSelectListener listener;
    /**
     * All slot strings in time order; list positions index into it.
     */
    public List<String> slots = new ArrayList<>();
    /**
     * Kept as one run of adjacent free slots and shared with the adapter through setSelectedTimes.
     */
    public List<String> selected = new ArrayList<>();

    public static QDSelectTimeDialogFragment newInstance(List<String> booked, List<String> selected, String date,
                                                         String title, String roomBegin, String roomEnd) {
        QDSelectTimeDialogFragment fragment = new QDSelectTimeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("booked", new ArrayList<>(booked));
        bundle.putStringArrayList("selected", new ArrayList<>(selected));
        bundle.putString("date", date);
        bundle.putString("title", title);
        bundle.putString("roomBegin", roomBegin);
        bundle.putString("roomEnd", roomEnd);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_time, container, false);
        Bundle args = getArguments();
        String date = args.getString("date");
        ((TextView) view.findViewById(R.id.tv_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.tv_date)).setText(date);

        // A room open from "0830" to "1200" gives begin 510 and end 720.
        int begin = minutes(args.getString("roomBegin"), 7 * 60);
        int end = minutes(args.getString("roomEnd"), 23 * 60);
        String now = DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HHmm");
        List<String> expired = new ArrayList<>();
        // Only whole slots fit: with begin 510 and end 720 the loop makes seven slots, 0830~0900
        // through 1130~1200, and a remainder under 30 minutes is dropped.
        for (int m = begin; m + 30 <= end; m += 30) {
            String slot = hhmm(m) + "~" + hhmm(m + 30);
            slots.add(slot);
            // Compares strings, which works only while date is "yyyy-MM-dd" so both sides share
            // one fixed-width layout. A slot expires once its end is at or before now, so at 09:00
            // today 0830~0900 is expired; any past date expires every slot and a future date none.
            if ((date + " " + hhmm(m + 30)).compareTo(now) <= 0) {
                expired.add(slot);
            }
        }
        selected.addAll(args.getStringArrayList("selected"));

        adapter = new QDSelectTimeAdapter(getContext());
        adapter.addBookedTimes(args.getStringArrayList("booked"));
        adapter.addExpiredTimes(expired);
        adapter.setSelectedTimes(selected);
        adapter.setTimeSlots(slots);

        ListView listView = view.findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                toggle(position);
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.isEmpty()) {
                    return;
                }
                // Slot strings are zero-padded, so sorting them as text puts them in time order.
                Collections.sort(selected);
                if (listener != null) {
                    listener.onTimeSelected(new ArrayList<>(selected));
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * A tap extends the selection to a run of free slots up to the tapped one; a slot that would
     * join across a taken slot starts a new selection. Tapping the only selected slot clears it.
     */
    public void toggle(int position) {
        String slot = slots.get(position);
        if (adapter.bookedTimes.contains(slot) || adapter.expiredTimes.contains(slot)) {
            return;
        }
        // Clears only when the tapped slot is the sole selection. Tapping any slot inside a longer
        // run rebuilds the same span, so that run does not shrink.
        if (selected.size() == 1 && selected.contains(slot)) {
            selected.clear();
        } else if (selected.isEmpty()) {
            selected.add(slot);
        } else {
            // The run spans from the lowest to the highest of the tapped slot and the current
            // ends. This relies on selected staying in time order, with its first and last entries
            // as the ends.
            int from = Math.min(position, adapter.indexOfTime(selected.get(0)));
            int to = Math.max(position, adapter.indexOfTime(selected.get(selected.size() - 1)));
            List<String> run = new ArrayList<>();
            for (int i = from; i <= to; i++) {
                String s = slots.get(i);
                // A taken slot between the ends restarts the selection at the tapped slot alone:
                // with 0900~0930 booked, selecting 0830~0900 and then tapping 1000~1030 leaves
                // only 1000~1030.
                if (adapter.bookedTimes.contains(s) || adapter.expiredTimes.contains(s)) {
                    run.clear();
                    run.add(slot);
                    break;
                }
                run.add(s);
            }
            selected.clear();
            selected.addAll(run);
        }
        adapter.setSelectedTimes(selected);
        adapter.notifyDataSetChanged();
    }

    /** Minutes of the day of "HHmm" or "HH:mm", or the fallback when empty. */
    public static int minutes(String time, int fallback) {
        if (TextUtils.isEmpty(time)) {
            return fallback;
        }
        String digits = time.replace(":", "");
        // Takes the first four digits once the colon is removed, so "08:30" and "0830" both give
        // 8*60+30 = 510; input shorter than four digits throws.
        return Integer.parseInt(digits.substring(0, 2)) * 60 + Integer.parseInt(digits.substring(2, 4));
    }

    public static String hhmm(int minutes) {
        // The inverse of minutes: 510 gives "0830".
        return String.format("%02d%02d", minutes / 60, minutes % 60);
    }
}
