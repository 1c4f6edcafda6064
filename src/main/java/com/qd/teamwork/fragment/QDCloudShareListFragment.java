/*
 * Lists the shares of one tab and runs a multi-select edit mode together with the host
 * QDCloudShareListActivity, which shows a select-all action. loadShares runs on every onResume,
 * turning each JSON share into a QDCloud of share type and replacing the adapter's list. Edit mode
 * lives in editMode plus the adapter's multi-select flag and selectedIds set. Entering and leaving
 * it also toggles the cancel button and the host's action, so the host must be a
 * QDCloudShareListActivity. cancelSelectedShares sends one cancel request per selected share and
 * leaves edit mode once every request has answered.
 */
package com.qd.teamwork.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDCloudShareActivity;
import com.qd.teamwork.activity.QDCloudShareListActivity;
import com.qd.teamwork.adapter.QDCloudAdapter;
import com.qd.teamwork.entity.QDCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the share list: flag 0 the active shares I made, 1 those shared with me. A long press
 * enters edit mode (my shares only), where rows are selected and their shares cancelled; a tap on
 * one of my shares opens it for editing.
 */
public class QDCloudShareListFragment extends QDBaseFragment {

    /**
     * 0 or 1, taken from the arguments in onCreateView, so it reads 0 until the view exists.
     */
    public int flag;
    public QDCloudAdapter adapter;
    public Button cancelButton;
    public boolean editMode;

    public static QDCloudShareListFragment newInstance(int flag) {
        QDCloudShareListFragment fragment = new QDCloudShareListFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cloud_share_list, container, false);
        flag = getArguments() == null ? 0 : getArguments().getInt("flag");
        ListView listView = view.findViewById(R.id.lv_list);
        cancelButton = view.findViewById(R.id.btn_cancel_share);
        adapter = new QDCloudAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            QDCloud cloud = adapter.getItem(position);
            // In edit mode a tap toggles the row's share id in the selection, then refreshes the
            // host's select-all label.
            if (editMode) {
                if (adapter.selectedIds.contains(cloud.getShareId())) {
                    adapter.selectedIds.remove(cloud.getShareId());
                } else {
                    adapter.selectedIds.add(cloud.getShareId());
                }
                adapter.notifyDataSetChanged();
                updateActionText();
            } else if (flag == 0) {
                Intent intent = new Intent(getContext(), QDCloudShareActivity.class);
                intent.putExtra("shareId", cloud.getShareId());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener((parent, v, position, id) -> {
            // Returning false lets the long press fall through when the tab lists shares made to
            // me or edit mode is already on.
            if (flag != 0 || editMode) return false;
            editMode = true;
            adapter.setMultiSelect(true);
            adapter.selectedIds.clear();
            adapter.notifyDataSetChanged();
            cancelButton.setVisibility(View.VISIBLE);
            ((QDCloudShareListActivity) getActivity()).setActionVisibility(View.VISIBLE);
            updateActionText();
            return true;
        });
        cancelButton.setOnClickListener(v -> cancelSelectedShares());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadShares();
    }

    /** Active shares, without paging. */
    public void loadShares() {
        QDCloudManager.getInstance().getShareList(flag, 1, -1, 1, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                List<QDCloud> clouds = new ArrayList<>();
                // Every element must carry each key read below with a non-null value; getAsString
                // or getAsLong on a missing or JSON-null key throws.
                for (JsonElement element : QDGson.getGson().fromJson(result, JsonArray.class)) {
                    JsonObject json = element.getAsJsonObject();
                    QDCloud cloud = new QDCloud();
                    cloud.setType(QDCloud.TYPE_OF_SHARE_FILE);
                    cloud.setShareId(json.get("id").getAsString());
                    cloud.setId(json.get("obj_id").getAsString());
                    cloud.setName(json.get("obj_name").getAsString());
                    cloud.setRootId(json.get("root_id").getAsString());
                    cloud.setCreateId(json.get("create_uid").getAsString());
                    cloud.setCreateName(json.get("create_uname").getAsString());
                    cloud.setCreateTime(json.get("create_time").getAsLong());
                    cloud.setExpireTime(json.get("expire_time").getAsLong());
                    clouds.add(cloud);
                }
                // Replaces the list outright, so a reload shows only what the server returns now.
                adapter.setClouds(clouds);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(getContext(), error);
            }
        });
    }

    public void cancelSelectedShares() {
        // Copies the selection first, because onError removes ids from the live set while requests
        // are still in flight.
        final List<String> ids = new ArrayList<>(adapter.selectedIds);
        if (ids.isEmpty()) return;
        // A one-element array lets the anonymous callbacks count down a shared value; with 3
        // shares selected, the third answer of either kind brings it to 0.
        final int[] left = {ids.size()};
        for (String shareId : ids) {
            QDCloudManager.getInstance().cancelShare(shareId, new QDResultCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    // Whichever answer comes last, success or error, ends edit mode. With two
                    // shares where the second fails, that error first deselects its id and then
                    // finishes the batch.
                    if (--left[0] == 0) {
                        adapter.removeSharedClouds();
                        exitEditMode();
                    }
                }

                @Override
                public void onError(String error) {
                    // Deselects the failed share, so it is no longer part of the selection when
                    // the last answer arrives.
                    adapter.selectedIds.remove(shareId);
                    QDUtil.showToast(getContext(), error);
                    if (--left[0] == 0) {
                        adapter.removeSharedClouds();
                        exitEditMode();
                    }
                }
            });
        }
    }

    /**
     * Shows the unselect-all label when every row is selected and the select-all label otherwise.
     */
    public final void updateActionText() {
        ((QDCloudShareListActivity) getActivity()).setActionText(isAllSelected() ? R.string.all_unselected : R.string.all_selected);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isAllSelected() {
        // Requires at least one row, so an empty list never counts as all selected; it compares
        // counts, not ids.
        return adapter != null && adapter.getCount() > 0 && adapter.selectedIds.size() == adapter.getCount();
    }

    public void exitEditMode() {
        editMode = false;
        adapter.setMultiSelect(false);
        adapter.selectedIds.clear();
        adapter.notifyDataSetChanged();
        cancelButton.setVisibility(View.GONE);
        ((QDCloudShareListActivity) getActivity()).setActionVisibility(View.GONE);
    }

    public void toggleSelectAll() {
        // Clears the selection when everything is selected; otherwise the adapter refills
        // selectedIds through refreshSharedIds.
        if (isAllSelected()) {
            adapter.selectedIds.clear();
        } else {
            adapter.refreshSharedIds();
        }
        adapter.notifyDataSetChanged();
        updateActionText();
    }
}
