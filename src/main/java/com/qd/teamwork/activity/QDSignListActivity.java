/*
 * Shows sign-in records in two tabs, the user's own records and reported records. The two requests
 * run in sequence: the own-records callback stores its list and only then requests the report
 * records. The pager adapter receives both lists and refreshes only after the second request
 * succeeds, so a failure in either step shows a toast and leaves the tabs without data. The
 * starting tab comes from the "index" extra, or from the "flag" query parameter when the screen is
 * opened through a data URI.
 */
package com.qd.teamwork.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDSignModel;

import java.util.List;

import unnamed.SignPagerAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * 签到记录
 *
 */
public class QDSignListActivity extends QDBaseActivity {

    public TabLayout tabLayout;

    public ViewPager viewPager;

    public List<QDSignModel.ListBean> mineRecords;

    public List<QDSignModel.ListBean> reportRecords;

    public SignPagerAdapter pagerAdapter;

    public String[] titles;

    public String selfTitle;

    public String reportTitle;

    /**
     * 获取自己打卡记录请求回调
     */
    public QDResultCallBack mineRecordCallBack = new QDResultCallBack<String>() {
        @Override
        public void onSuccess(String data) {
            // The list is held in a field until the report request returns, because both lists are
            // handed to the adapter together.
            mineRecords = QDGson.getGson().fromJson(data,
                    new TypeToken<List<QDSignModel.ListBean>>(){}.getType());
            // Chaining here means the report request is only sent after the own records have
            // arrived successfully.
            QDClient.getInstance().getSelfManager().getRecordReport(reportRecordCallBack);
        }

        @Override
        public void onError(String errorInfo) {
            QDUtil.showToast(context, "获取记录失败：" + errorInfo);
        }
    };

    /**
     * 获取汇报打卡记录请求回调
     */
    public QDResultCallBack reportRecordCallBack = new QDResultCallBack<String>() {
        @Override
        public void onSuccess(String data) {
            reportRecords = QDGson.getGson().fromJson(data,
                    new TypeToken<List<QDSignModel.ListBean>>(){}.getType());

            // The user's own records go into the adapter's signed list and the report records into
            // its unsigned list.
            pagerAdapter.setSignedList(mineRecords);
            pagerAdapter.setUnsignedList(reportRecords);
            pagerAdapter.refresh();
        }

        @Override
        public void onError(String errorInfo) {
            QDUtil.showToast(context, "获取记录失败：" +errorInfo);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);

        int type = getIntent().getIntExtra("index", 0);
        Uri qdData = getIntent().getData();

        // A data URI takes precedence, so its "flag" value replaces the "index" extra.
        if (qdData != null) {
            type = QDStringUtil.strToInt(qdData.getQueryParameter("flag"));
        }

        initTitleView();

        tvTitleBack.setText(R.string.sign_sign);

        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);
        selfTitle = getResources().getString(R.string.sign_self);
        reportTitle = getResources().getString(R.string.sign_report);

        // The title order sets the tab indexes: 0 is the user's own records and 1 is the reports.
        titles = new String[] { selfTitle, reportTitle };

        // The callbacks write to pagerAdapter, which is assigned a few lines below.
        QDClient.getInstance().getSelfManager().getMineRecord(mineRecordCallBack);

        pagerAdapter = new SignPagerAdapter(context, titles);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // For example, a flag of 1 opens the report tab, and a flag of 0 opens the user's own tab.
        viewPager.setCurrentItem(type);
    }
}
