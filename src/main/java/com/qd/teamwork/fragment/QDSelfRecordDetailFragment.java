/*
 * Shows one category of attendance days as a list headed by a bold title with the count. The
 * recordType argument picks which static day list of QDSelfRecordFragment to use: 0 selects
 * normalDays, 1 selects lateDays, and any other value selects leaveEarlyDays. buildRecordItems
 * turns each day into a JSON item with a formatted date title and an on/off-work info line from
 * QDSelfRecordFragment.groupRecords, and RecordDetailAdapter displays them. Those static
 * collections must be filled before onActivityCreated runs.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.RecordDetailAdapter;
import unnamed.RecordItemHolder;
import com.google.gson.JsonObject;

public class QDSelfRecordDetailFragment extends QDBaseFragment {

    public ListView listView;
    public RecordDetailAdapter adapter;
    public View headerView;

    public int recordType;

    public View rootView;

    public static QDSelfRecordDetailFragment newInstance(int recType)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("recordType", recType);
        QDSelfRecordDetailFragment fragment = new QDSelfRecordDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so a recreated view reuses the same layout. onViewCreated still
        // looks up listView each time.
        if(rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_self_record_detail, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.lv_list);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        recordType = bundle.getInt("recordType");

        int size = 0;
        String title = "";

        List<String> days = null;
        if(recordType == 0)
        {
            size = QDSelfRecordFragment.normalDays.size();
            // The day count is passed as the format argument of the string resource. The lint
            // suppression above covers these format calls.
            title = getContext().getResources().getString(R.string.self_record_normal, size);
            days = QDSelfRecordFragment.normalDays;
        }
        else if(recordType == 1)
        {
            size = QDSelfRecordFragment.lateDays.size();
            title = getContext().getResources().getString(R.string.self_record_late, size);
            days = QDSelfRecordFragment.lateDays;
        }
        else
        {
            size = QDSelfRecordFragment.leaveEarlyDays.size();
            title = getContext().getResources().getString(R.string.self_record_early, size);
            days = QDSelfRecordFragment.leaveEarlyDays;
        }

        // If the category has no days, neither the header nor the adapter is set.
        if(size != 0)
        {
            List<JsonObject> records = buildRecordItems(days);
            // The header is built only once per fragment instance, so a repeated onActivityCreated
            // on the cached view adds no duplicate header.
            if(headerView == null)
            {
                headerView = LayoutInflater.from(context).inflate(R.layout.item_self_record_detail, null);
                RecordItemHolder holder = new RecordItemHolder(headerView);
                holder.titleView.setTypeface(null, Typeface.BOLD);
                holder.titleView.setText(title);
                // The header reuses the item layout but hides its info line, leaving only the bold
                // title.
                holder.infoView.setVisibility(View.GONE);
                listView.addHeaderView(headerView);
            }
            adapter = new RecordDetailAdapter(context, records);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Each day key is looked up in groupRecords to get that day's records. The result keeps the
     * order of days.
     */
    public final List<JsonObject> buildRecordItems(List<String> days)
    {
        List<JsonObject> records = new ArrayList<>();
        JsonObject record;
        for(String day : days)
        {
            List<JsonObject> dayRecords = QDSelfRecordFragment.groupRecords.get(day);
            record = new JsonObject();
            // Day keys are split into the first four characters, the next two and the rest, so
            // "12345678" becomes the title "1234-56-78".
            record.addProperty("title", day.substring(0, 4)+"-"+day.substring(4,6)+"-"+day.substring(6));
            String info = "";
            int type = 0;
            // Records are applied in stored order. Type 1 replaces info with the on-work label and
            // time. Type 2 appends the off-work part for recordType 0, replaces info with it for
            // recordType 2, and is ignored for recordType 1. For recordType 0, a type 1 at 09:00
            // followed by a type 2 at 18:00 gives the on label, 09:00, the off label and 18:00,
            // separated by spaces.
            for(JsonObject dayRecord : dayRecords)
            {
                type = dayRecord.get("kq_type").getAsInt();
                if(type == 1)
                {
                    info = getResources().getString(R.string.go_on_work);
                    info += " ";
                    // kq_time is in seconds. Multiplying by 1000L gives milliseconds in long
                    // arithmetic before formatting as HH:mm.
                    info += DateUtils.formatTime(dayRecord.get("kq_time").getAsLong()*1000L, "HH:mm");
                }
                if(type == 2)
                {
                    if(recordType == 0)
                    {
                        info += " ";
                        info += getResources().getString(R.string.go_off_work);
                        info += " ";
                        info += DateUtils.formatTime(dayRecord.get("kq_time").getAsLong()*1000L, "HH:mm");
                    }
                    else if(recordType == 2)
                    {
                        info = getResources().getString(R.string.go_off_work);
                        info += " ";
                        info += DateUtils.formatTime(dayRecord.get("kq_time").getAsLong()*1000L, "HH:mm");
                    }
                }
            }
            record.addProperty("info", info);
            records.add(record);
        }

        return records;
    }
}
