/*
 * Loads the first page of history articles for the service account passed in the intent and lists
 * their titles. Each tapped article opens in the web screen at its absolute URL. The articles list
 * and the adapter's titles are filled together in the same order, so a list position indexes both.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.manager.QDAccManager;
import com.eldanix.base.model.QDAccHistoryModel;
import com.eldanix.base.model.QDAccModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;

/**
 * The history articles of a service account (extra "acc", from QDAccDetailActivity); an article
 * opens in QDWebActivity with itself as "accArticle" so that it can be shared.
 */
public class QDAccHistoryActivity extends QDBaseActivity {
    public ListView listView;
    public QDAccModel acc;
    /**
     * This list runs parallel to the adapter's title strings, and onItemClick relies on both
     * having the same order.
     */
    public List<QDAccHistoryModel> articles = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_history);
        initTitleView();
        // The account extra is required, because its name is read on the next line without a null
        // check.
        acc = (QDAccModel) getIntent().getSerializableExtra("acc");
        tvTitleBack.setText(acc.getName());
        listView = findViewById(R.id.list_view);
        // The adapter starts empty and receives only titles; the full models stay in articles.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into articles because onSuccess adds each model and
                // its title in one pass.
                QDAccHistoryModel article = articles.get(position);
                Intent intent = new Intent(context, QDWebActivity.class);
                // The article's mobile URL is turned into an absolute URL before it is handed to
                // the web screen.
                intent.putExtra("webUrl", FileUtils.getAbsoluteUrl(article.getMobileUrl()));
                intent.putExtra("accArticle", article);
                startActivity(intent);
            }
        });
        getWaitingDialog().showDialog();
        // Only page 1 is requested; nothing here asks for later pages.
        QDAccManager.getInstance().getAccHistory(acc.getId(), 1, new QDResultCallBack<List<QDAccHistoryModel>>() {
            @Override
            public void onSuccess(List<QDAccHistoryModel> list) {
                getWaitingDialog().dismissDialog();
                // The models are stored before the titles are added, so a tap on a new row finds
                // its article.
                articles.addAll(list);
                for (QDAccHistoryModel article : list) {
                    adapter.add(article.getTitle());
                }
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, errMsg);
            }
        });
    }
}
