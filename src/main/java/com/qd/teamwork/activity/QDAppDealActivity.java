/*
 * Lists inbox items the user has already handled, fetched page by page from the work manager
 * through pull-to-refresh and load-more. Tapping an item unpacks the app payload nested in the
 * item's JSON and opens its target URL. Long-pressing stores the item's position and "gid" and
 * asks for confirmation before deleting it on the server and removing it from the list. The
 * refresh listener and loadInbox's callback share pageIndex, so a failed page load rolls it back.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDAppItem;
import com.qd.teamwork.view.QDWarnDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import unnamed.AppDealAdapter;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class QDAppDealActivity extends QDBaseActivity {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ViewStub emptyStub;
    private AppDealAdapter adapter;

    /**
     * 1-based page number: reset to 1 on refresh, raised before each load-more, and lowered again
     * if that load fails.
     */
    private int pageIndex;
    /**
     * Captured by the long-press handler for the delete dialog's confirm action; a later long
     * press overwrites both values.
     */
    private int selectedPosition;
    private String selectedId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_app);

        initTitleView();

        viewTitle = findViewById(R.id.view_title);
        // Assigned here because setListener attaches the search click to viewSearch.
        viewSearch = findViewById(R.id.view_search);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.lv_list);
        emptyStub = findViewById(R.id.view_stub);

        tvTitleBack.setText(R.string.had_deal);
        // Blocks touches on the list while a refresh or page load runs, so taps cannot reach items
        // that are about to be replaced.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setDisableContentWhenLoading(true);
        adapter = new AppDealAdapter(context, null);
        listView.setAdapter(adapter);
        // The stub serves as the list's empty view and starts visible until items arrive.
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);

        // The shared warn dialog is set up once; each confirm runs deleteInbox2 on the last
        // long-pressed item.
        getWarnDialog().setCancelable(true);
        getWarnDialog().setMessage(R.string.is_del);
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                deleteInbox2();
            }
        });
        setListener();
        // Starts a refresh, so the first load goes through onRefresh with page 1.
        refreshLayout.autoRefresh();
    }

    private void setListener() {

        viewSearch.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSearchInboxActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                // Turns load-more back on, since a short earlier page may have switched it off.
                refreshLayout.setEnableLoadMore(true);
                loadInbox();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex++;
                loadInbox();
            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                JsonObject node = adapter.getItem(position);
                // The item's "msg" is itself a JSON string; its body carries encoded app data
                JsonObject jo = QDGson.getGson().fromJson(node.get("msg").getAsString(), JsonObject.class);
                // The path is msg, then body, then extdata; the extdata string has to go through
                // QDUtil.decodeString before it parses as an app item.
                String appString = QDUtil.decodeString(jo.getAsJsonObject("body").get("extdata").getAsString()) ;
                QDAppItem appItem = QDGson.getGson().fromJson(appString, QDAppItem.class);
                // An app item with no target opens nothing.
                if (appItem.getTarget() == null) {
                    return;
                }

                FileUtils.openUrl(context, appItem.getTarget().getUrl());
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                JsonObject node = adapter.getItem(position);
                selectedPosition = position;
                // The server delete uses the item's "gid", while the local removal later uses the
                // list position.
                selectedId = node.get("gid").getAsString();
                getWarnDialog().show();

                return true;
            }
        });
    }

    private void loadInbox() {
        // Only pageIndex changes between calls; the other arguments stay fixed for this screen.
        QDClient.getInstance().getWorkManager().getInboxList("", 1, 0 , pageIndex, new QDResultCallBack<String>() {
            @Override
            public void onError(String msg) {
                // Undoes the increment from onLoadMore so the next attempt asks for the same page;
                // page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // Both finishes are called because this callback serves refresh and load-more
                // alike.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(String data) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                JsonArray array = QDGson.getGson().fromJson(data, JsonArray.class);
                // Page 1 replaces the list; later pages append to it.
                if (pageIndex != 1) {
                    adapter.addItems(array);
                } else {
                    adapter.setItems(array);
                }
                // A page with fewer than 20 entries is taken as the last, so load-more stays off
                // until the next refresh turns it back on.
                if (array.size() < 20) {
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
    }

    private void deleteInbox2() {

        // The waiting dialog covers the request, and both outcomes dismiss it.
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().deleteInbox(selectedId, new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismiss();
                // Removes the row at the position captured when the item was long-pressed.
                adapter.removeItem(selectedPosition);
            }
        });

    }
}
