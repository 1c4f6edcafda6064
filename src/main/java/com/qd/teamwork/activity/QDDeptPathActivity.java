/*
 * Shows one row per department path given in the "info" extra, where several paths are separated
 * by ";". Each path is a "/"-separated list of "id,name" segments, and each row shows only the
 * names.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.FileUtils;

public class QDDeptPathActivity extends QDBaseActivity {

    public LinearLayout pathContainer;
    public LinearLayout.LayoutParams itemParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_path);
        initTitleView();
        tvTitleBack.setText(R.string.dept_path);
        pathContainer = findViewById(R.id.container_layout);
        // Every row is full width with wrapped height and a 10dp top margin.
        itemParams = new LinearLayout.LayoutParams(-1, -2);
        itemParams.setMargins(0, FileUtils.dp2px(context, 10), 0, 0);
        String info = getIntent().getStringExtra("info");
        // Text without ";" is treated as a single path.
        if (info.contains(";")) {
            String[] dept_recycle_path = info.split(";");
            for (String path : dept_recycle_path) {
                addPathView(path);
            }
        } else {
            addPathView(info);
        }
    }

    // Each path segment is "id,name"; only the names are shown, joined by "/".
    public final void addPathView(String path) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_dept_path, null);
        TextView pathView = itemView.findViewById(R.id.tv_path);
        // Example: "1,Sales/7,East" splits into two segments, builds "Sales/East/", and the
        // trailing "/" is removed to show "Sales/East".
        String[] split = path.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : split) {
            stringBuilder.append(s.split(",")[1]);
            stringBuilder.append("/");
        }
        pathView.setText(stringBuilder.toString().substring(0, stringBuilder.length() - 1));
        pathContainer.addView(itemView, itemParams);
    }

}
