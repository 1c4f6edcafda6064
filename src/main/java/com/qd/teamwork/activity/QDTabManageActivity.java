/*
 * Lets the user reorder message tabs. It builds a list from the stored tabs plus fixed entries and
 * header rows, shows it in a vertical RecyclerView that allows dragging but not swiping, and on
 * save sends the shown order to the server through the self manager. The activity registers as a
 * tab-update callback in onCreate and unregisters in onDestroy, and each update rebuilds the list.
 * setupRecyclerView must run before initData, because initData hands the list to tabListAdapter.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDTabUpdateCallBack;
import com.eldanix.base.callback.QDTabUpdateCallBackManager;
import com.eldanix.base.database.QDTabDao;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.DragTouchHelper;
import androidx.core.content.ContextCompat;
import unnamed.MultiClickListener;
import unnamed.TabListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDTabManageActivity extends QDBaseActivity implements QDTabUpdateCallBack {
    public RecyclerView recyclerView;
    public Button btnSure;

    public DragTouchHelper helper;
    public TabListAdapter tabListAdapter;

    /**
     * Every insert goes at index 0, so the list ends up starting with the display header, then
     * "all", "top" and "unread", followed by the stored tabs.
     */
    public final void initData() {
        List<QDTabEntity> list = QDTabDao.getInstance().getTabList();
        list.add(0, createTab("unread", getString(R.string.msg_unread)));
        list.add(0, createTab("top", getString(R.string.str_top)));

        list.add(0, createTab("all", getString(R.string.main_tab_msg)));
        list.add(0, createName(getString(R.string.homepage_display)));

        // The "addable" header goes before the first disabled tab that follows an enabled one
        int position = -1;
        // For example, with statuses 1, 1, 0, 0 at indices 4 to 7, the loop stops at i = 6. The
        // header then lands at index 6, ahead of both disabled tabs. Only the first such boundary
        // is used.
        for (int i = 0, size = list.size(); i < size; i++) {
            QDTabEntity item = list.get(i);
            if (i > 0 && item.getStatus() == 0 && list.get(i - 1).getStatus() == 1) {
                position = i;
                break;
            }
        }
        // No enabled tab is directly followed by a disabled one, so the header goes at the end.
        if (position == -1) {
            list.add(createName(getString(R.string.str_addable)));
        } else {
            list.add(position, createName(getString(R.string.str_addable)));
        }

        tabListAdapter.setTabs(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_manage);
        recyclerView = findViewById(R.id.recycler_view);
        btnSure = findViewById(R.id.btn_sure);
        initTitleView();
        tvTitleBack.setText(R.string.grouping_manage);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_save);

        // This must come before initData, since tabListAdapter is created here and initData would
        // otherwise call setTabs on null.
        setupRecyclerView();
        initData();

        // Opens the add or modify screen. Changes made there reach this screen through
        // onTabUpdate.
        btnSure.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startActivity(new Intent(context, QDTabAddOrModifyActivity.class));
            }
        });

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                saveTabOrder();
            }
        });

        // This is paired with removeCallBack in onDestroy, so the manager does not go on calling a
        // destroyed activity.
        QDTabUpdateCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDTabUpdateCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onTabUpdate() {
        // Rebuilds the whole list from the stored tabs plus the fixed entries and headers.
        initData();
    }

    public final QDTabEntity createTab(String id, String name) {
        QDTabEntity tabEntity = new QDTabEntity();
        tabEntity.setName(name);
        tabEntity.setId(id);
        return tabEntity;
    }

    /**
     * Header rows get no id, and saveTabOrder relies on that to leave them out.
     */
    public final QDTabEntity createName(String name) {
        QDTabEntity tabEntity = new QDTabEntity();
        tabEntity.setName(name);
        return tabEntity;
    }

    public final void setupRecyclerView() {
        final LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(RecyclerView.VERTICAL);

        helper = new DragTouchHelper();

        NinePatchDrawable np = (NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3);
        helper.setShadowDrawable(np);
        helper.setDragEnabled(true);
        helper.setSwipeEnabled(false);

        tabListAdapter = new TabListAdapter();
        recyclerView.setLayoutManager(lm);
        // The adapter given to the RecyclerView is the helper's wrapper, not tabListAdapter
        // itself, and the helper is attached only after the adapter is set.
        recyclerView.setAdapter(helper.wrapAdapter(tabListAdapter));
        helper.attachToRecyclerView(recyclerView);
    }

    public final void saveTabOrder() {
        getWaitingDialog().show();

        List<QDTabEntity> tabEntityList = tabListAdapter.getTabList();
        JsonArray jsonArray = new JsonArray();
        int index = 0;
        for (QDTabEntity item : tabEntityList) {
            // Skips headers, which have an empty id, and the fixed "all" entry. For example, for
            // header, all, top, unread, A, header, B, the sort values are top 1, unread 2, A 3, B
            // 4.
            if (!TextUtils.isEmpty(item.getId()) && !TextUtils.equals(item.getId(), "all")) {
                JsonObject groupObject = new JsonObject();
                groupObject.addProperty("id", item.getId());
                groupObject.addProperty("name", item.getName());
                groupObject.addProperty("status", item.getStatus());
                // The index is incremented before use, so sort values start at 1.
                index++;
                groupObject.addProperty("sort", index);
                jsonArray.add(groupObject);
            }
        }
        QDClient.getInstance().getSelfManager().sortTags(jsonArray, new QDResultCallBack() {
            @Override
            public void onSuccess(Object resultBean) {
                // The waiting dialog is dismissed on both paths. Only success closes the screen;
                // on error the user stays and can retry.
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, R.string.save_success);
                finish();
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, error);
            }
        });
    }
}
