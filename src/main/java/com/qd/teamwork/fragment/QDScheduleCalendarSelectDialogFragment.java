/*
 * Builds an AlertDialog around a ListView backed by QDScheduleCalendarAdapter, with the current
 * gid from the arguments marking one row. setCalendars must be called before the dialog is
 * created, because the adapter receives the list in onCreateDialog. A tap reports the row's
 * position and its calendar gid, then closes the dialog.
 */
package com.qd.teamwork.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.adapter.QDScheduleCalendarAdapter;
import com.qd.teamwork.entity.QDScheduleCalendarEntity;

import java.util.List;

/**
 * Picks the calendar of a schedule from the given list; the current one (by gid) is marked.
 */
public class QDScheduleCalendarSelectDialogFragment extends DialogFragment {
    /**
     * Kept in a field, not in the arguments; the same list backs both the adapter and the lookup
     * on tap, so row positions match list indexes.
     */
    public List<QDScheduleCalendarEntity> calendars;
    public OnCalendarSelectListener listener;

    public static QDScheduleCalendarSelectDialogFragment newInstance(String gid) {
        QDScheduleCalendarSelectDialogFragment f = new QDScheduleCalendarSelectDialogFragment();
        Bundle args = new Bundle();
        args.putString("gid", gid);
        f.setArguments(args);
        return f;
    }

    public void setCalendars(List<QDScheduleCalendarEntity> calendars) {
        this.calendars = calendars;
    }

    public void setListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        QDScheduleCalendarAdapter adapter = new QDScheduleCalendarAdapter(getContext());
        adapter.setEntities(calendars);
        adapter.setCurrentGid(getArguments().getString("gid"));
        ListView listView = new ListView(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes calendars directly: with calendars [A, B], a tap on the
                    // second row reports 1 and B's gid.
                    listener.onSelected(position, calendars.get(position).getGid());
                }
                dismiss();
            }
        });
        return new AlertDialog.Builder(getContext()).setView(listView).create();
    }

    public interface OnCalendarSelectListener {
        void onSelected(int pos, String calendarId);
    }
}
