/*
 * Shows the self-built apps of one category at a time in a four-column grid, with the category
 * picked from a drop-down popup under the title bar. Categories come from
 * FileUtils.getSelfAppGroupMap, whose keys are the ids sent to the server and whose values are the
 * titles shown. The categories list holds those keys so that selectedIndex can address them.
 * loadApps is the one path that fetches and fills the adapter: it runs for index 0 when the view
 * is set up, again on pull-to-refresh for the current index, and whenever another popup entry is
 * chosen.
 */
package com.qd.teamwork.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDSelfApp;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDSelfAppAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppCategoryAdapter;
import unnamed.FileUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.google.gson.reflect.TypeToken;

public class QDSelfAppFragment extends QDBaseFragment {

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public QDSelfAppAdapter adapter;
    /**
     * Keys of categoryMap in list form; it stays null when the map is empty, which the refresh
     * listener checks before using it.
     */
    public List<String> categories;
    public Map<String,String> categoryMap;
    /**
     * Index into categories of the shown category; it starts at 0, matching the first loadApps
     * call, and the popup uses it to mark and compare the current choice.
     */
    public int selectedIndex;

    public static QDSelfAppFragment newInstance() {
        return new QDSelfAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_app,container,false);
        contentView = view.findViewById(R.id.view_title);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        return view;
    }

    /**
     * Needs contentView and the views found in onCreateView; the adapter is created before
     * initRecyclerView because the span lookup queries it for view types.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar(contentView);
        titleBackText.setText(R.string.main_tab_self_app);
        titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        adapter = new QDSelfAppAdapter(context);
        //initRecyclerView
        initRecyclerView();
        // With an empty map no request is made, refresh is not enabled here, and the title keeps
        // the plain tab name with no arrow and no click handler.
        categoryMap = FileUtils.getSelfAppGroupMap();
        if(!categoryMap.isEmpty()){
            refreshLayout.setEnableRefresh(true);
            categories = new ArrayList<>(categoryMap.keySet());
            loadApps(categories.get(0));
            //setting title bar
            titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.ic_arrow_down,0);
            titleBackText.setCompoundDrawablePadding(FileUtils.dp2px(context,5));
            titleBackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopupWindow();
                }
            });
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The guard keeps a pull harmless while no categories exist.
                if(categories!=null&&selectedIndex<categories.size()){
                    // Ends the refresh animation after a fixed 1000 ms delay rather than when the
                    // reply arrives.
                    refreshlayout.finishRefresh(1000);
                    loadApps(categories.get(selectedIndex));
                }
            }
        });
    }

    public final void loadApps(String category){
        // The title shows the display name for the category id and is set before the request, so
        // it changes even when the request fails.
        titleBackText.setText(categoryMap.get(category));
        QDClient.getInstance().getWorkManager().getSelfAppList(category, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                List<QDSelfApp> appList = new ArrayList<>();
                // The reply is a JSON array of groups; each group becomes one header item of type
                // 1 carrying gid, name and sort, followed by the group's apps parsed from its apps
                // array. For example, two groups with 3 and 2 apps give 7 items: header, 3 apps,
                // header, 2 apps.
                JsonArray array = QDGson.getGson().fromJson(s,JsonArray.class);
                for (JsonElement element : array) {
                    JsonObject object = element.getAsJsonObject();
                    QDSelfApp selfApp = new QDSelfApp();
                    selfApp.setGid(object.get("gid").getAsString());
                    selfApp.setName(object.get("name").getAsString());
                    selfApp.setSort(object.get("sort").getAsInt());
                    selfApp.setType(1);
                    appList.add(selfApp);
                    List<QDSelfApp> apps = QDGson.getGson().fromJson(object.get("apps").getAsJsonArray().toString(),new TypeToken<List<QDSelfApp>>(){}.getType());
                    appList.addAll(apps);
                }
                // The whole list is replaced; onError leaves the previous list on screen.
                adapter.setApps(appList);
            }

            @Override
            public void onError(String s) {
            }
        });
    }
    public final void initRecyclerView(){
        // Four columns: view types 0 and 1 fill a full row and every other type takes one cell, so
        // a header followed by five apps lays out as a header row, then four apps, then one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,4);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if(viewType==0||viewType==1){
                    return 4;
                }else {
                    return 1;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public final void showPopupWindow(){
        View popupView = LayoutInflater.from(context).inflate(R.layout.view_popup_app,null);
        ListView listView = popupView.findViewById(R.id.lv_list);
        // The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        // This local adapter shadows the field; the value its getItem returns for a row is passed
        // to loadApps as the category id.
        final AppCategoryAdapter adapter = new AppCategoryAdapter(context,categories,selectedIndex,categoryMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                popupWindow.dismiss();
                // Choosing the current category only closes the popup; otherwise the index is
                // saved before loading so that refresh and the next popup use the new choice.
                if(selectedIndex==i){
                    return;
                }
                selectedIndex = i;
                loadApps(adapter.getItem(i));
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // The dimming applied at show time is undone here, so it is restored however the popup
        // closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored at the top of the title view's window, with the background dimmed to 0.8 alpha
        // while the popup is open.
        popupWindow.showAtLocation(contentView, Gravity.TOP, 0, 0);
        setBackgroundAlpha(0.8f);
    }
}
