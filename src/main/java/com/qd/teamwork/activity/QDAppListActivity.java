/*
 * Shows an organization's apps in a four-column grid grouped under section headers, and in custom
 * mode lets the user check apps and save them as a showcase. loadAppList fetches the apps into
 * allApps. buildDisplayList turns them, together with the adapter's checked codes, into one flat
 * list of typed entries: headers, footers, an empty placeholder and app cells. Each item tap
 * reported by the adapter rebuilds that list, so the custom section at the top follows the current
 * selection. Saving sends the checked codes as a comma-joined string and returns the server reply
 * to the caller as the "info" extra.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDSelfApp;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppListAdapter;
import unnamed.DragTouchHelper;
import androidx.core.content.ContextCompat;

public class QDAppListActivity extends QDBaseActivity {

    private RecyclerView recyclerView;

    private String orgId;
    private String showcaseId;
    /**
     * Defaults to true when the extra is absent; it controls the save button and the custom
     * section at the top of the list.
     */
    private boolean isCustom;

    /**
     * Wraps the app adapter to add long-press drag reordering.
     */
    private DragTouchHelper sectionAdapter;
    /**
     * Set only when loadAppList succeeds; buildDisplayList walks it.
     */
    private List<QDSelfApp> allApps;
    /**
     * Refilled on each rebuild and handed to the adapter.
     */
    private List<QDSelfApp> displayList;
    private AppListAdapter appAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        initTitleView();

        recyclerView = findViewById(R.id.recycler_view);
        orgId = getIntent().getStringExtra("orgId");
        showcaseId = getIntent().getStringExtra("showcaseId");
        isCustom = getIntent().getBooleanExtra("isCustom", true);

        tvTitleBack.setText(R.string.all_app);
        tvTitleRight.setText(R.string.str_save);

        displayList = new ArrayList<>();

        initRecyclerView();
        loadAppList();
        if (isCustom) {
            tvTitleRight.setVisibility(View.VISIBLE);
            tvTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCustomShowcase();
                }
            });
        }
    }

    /**
     * Rebuilds the whole display list on any item tap, whatever code and type are passed in.
     */
    private AppListAdapter.ItemClickListener itemClickListener = new AppListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(String code, int type) {
            buildDisplayList();
        }
    };

    private void initRecyclerView() {

        GridLayoutManager manager = new GridLayoutManager(context, 4);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // App items (types 0 and 4) take one cell; headers, footers and placeholders span the row
                return (appAdapter.getItemViewType(position) == 0 || appAdapter.getItemViewType(position) == 4) ? 1 : 4;
            }
        });

        // Dragging starts on long press, swiping is off, and 750 is the animation duration.
        sectionAdapter = new DragTouchHelper();
        sectionAdapter.setShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(context, R.drawable.material_shadow_z3));
        sectionAdapter.setDragEnabled(true);
        sectionAdapter.setSwipeEnabled(false);
        sectionAdapter.setAnimationDuration(750);
        sectionAdapter.setLongPressDragEnabled(true);

        // Codes already chosen are passed in by the caller; a missing extra means none are chosen.
        ArrayList<String> customCodeList = getIntent().getStringArrayListExtra("customCodeList");
        if (customCodeList == null) {
            customCodeList = new ArrayList<>();
        }
        appAdapter = new AppListAdapter(context, customCodeList, itemClickListener, isCustom, orgId);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(sectionAdapter.wrapAdapter(appAdapter));
        // With every item-animator duration at 0, a full setData rebuild appears at once without
        // per-item animations.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        // Attached after the wrapped adapter is set on the view.
        sectionAdapter.attachToRecyclerView(recyclerView);
    }

    private void saveCustomShowcase() {

        getWaitingDialog().show();
        // The codes are joined with a trailing comma, e.g. a and b become "a,b,", and sent with
        // the showcase id.
        List<String> result = appAdapter.getCheckedCodes();
        StringBuilder builder = new StringBuilder();
        for (String str : result) {
            builder.append(str).append(",");
        }
        QDClient.getInstance().getWorkManager().setCustomShowcase(showcaseId, builder.toString(), new QDResultCallBack<String>() {
            @Override
            public void onError(String msg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(String data) {
                getWaitingDialog().dismiss();
                Intent intent = new Intent();
                intent.putExtra("info", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void buildDisplayList() {

        // The display list is rebuilt from scratch on every call.
        if (displayList.size() != 0) {
            displayList.clear();
        }
        // Custom mode starts with a header, then either an empty placeholder (type 3) or a type-4
        // copy of each checked app, in checked-code order.
        if (isCustom) {
            displayList.add(createGroupHeader(getResources().getString(R.string.custom_app_title), getResources().getString(R.string.custom_app_subject)));
            List<String> codeList = appAdapter.getCheckedCodes();
            if (codeList == null || codeList.size() == 0) {
                displayList.add(createEmptyApp());
            } else {
                // Codes with no matching app are skipped; matching ignores case and stops at the
                // first match.
                for (String code : codeList) {
                    for (QDSelfApp app : allApps) {
                        if (app.getCode().equalsIgnoreCase(code)) {
                            // Copy through JSON so the custom entry does not change the original app
                            String json = QDGson.getGson().toJson(app);
                            QDSelfApp app2 = QDGson.getGson().fromJson(json, QDSelfApp.class);
                            app2.setType(4);
                            displayList.add(app2);
                            break;
                        }
                    }
                }
            }
        }
        // A new footer (type 2) and header (type 1) are added whenever the group name changes from
        // the previous app's, so apps of one group must be adjacent to share a header; e.g. groups
        // A, A, B give footer, header A, app, app, footer, header B, app.
        String lastApp = "";
        for (QDSelfApp app : allApps) {
            if (!app.getGroupName().equalsIgnoreCase(lastApp)) {
                lastApp = app.getGroupName();
                displayList.add(createFooterApp());
                displayList.add(createGroupHeader(app.getGroupName(), null));
            }
            displayList.add(app);
        }
        appAdapter.setData(displayList);
    }

    private QDSelfApp createEmptyApp() {
        QDSelfApp app = new QDSelfApp();
        app.setType(3);
        return app;
    }

    /**
     * The header shows the group name as its title and keeps the subtitle in the name field; app
     * sections pass null here.
     */
    private QDSelfApp createGroupHeader(String name, String subName) {
        QDSelfApp app = new QDSelfApp();
        app.setType(1);
        app.setGroupName(name);
        app.setName(subName);
        return app;
    }

    private QDSelfApp createFooterApp() {

        QDSelfApp app = new QDSelfApp();
        app.setType(2);
        return app;
    }

    /**
     * The first display is built only once the apps arrive, because buildDisplayList needs
     * allApps.
     */
    private void loadAppList() {

        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().getAppList(orgId, new QDResultCallBack<List<QDSelfApp>>() {
            @Override
            public void onError(String msg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(List<QDSelfApp> data) {
                getWaitingDialog().dismiss();
                allApps = data;
                buildDisplayList();
            }
        });

    }
}
