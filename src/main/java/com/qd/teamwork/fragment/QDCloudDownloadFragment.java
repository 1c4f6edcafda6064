/*
 * Lists cloud file transfers from the local transfer store in two groups, in-progress downloads
 * and then finished ones. Each group has a header row, and the list is loaded once when the
 * activity is created. Tapping a row opens its local file only when the record's status is 6.
 * clearDownloads deletes the stored download records and empties the adapter.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldanix.base.bean.QDCloudFileTrans;
import com.eldanix.base.database.QDCloudFileTransDao;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCloudTransAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.MultiItemClickListener;

public class QDCloudDownloadFragment extends QDBaseFragment {

    public ListView listView;
    public ViewStub emptyStub;
    public View rootView;
    public QDCloudTransAdapter adapter;
    public List<QDCloudFileTrans> transList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so later calls reuse the same hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_list);
        emptyStub = view.findViewById(R.id.view_stub);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stub is the list's empty view, so it appears whenever the adapter has no rows.
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyStub);
        emptyStub.setVisibility(View.VISIBLE);
        adapter = new QDCloudTransAdapter(context);
        listView.setAdapter(adapter);
        // transList must exist before loadTrans, which appends to it rather than replacing it.
        transList = new ArrayList<>();
        loadTrans();
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDCloudFileTrans trans = adapter.getItem(position);
                // Rows with any other status, header rows included, do nothing on tap.
                if (trans.getStatus() == 6) {
                    FileUtils.openFile(context, trans.getFilePath());
                }
            }
        });
    }

    /**
     * With 2 downloading and 3 downloaded records, the list gets 7 rows: a header, 2 records, a
     * header and 3 records. Headers are bare QDCloudFileTrans objects with only a name set, built
     * from count-format strings.
     */
    public final void loadTrans() {
        // Each non-empty group is preceded by a header entry showing its count
        List<QDCloudFileTrans> downloadingList = QDCloudFileTransDao.getInstance().getDownloadingTrans();
        if (downloadingList.size() != 0) {
            QDCloudFileTrans downloadTitle = new QDCloudFileTrans();
            downloadTitle.setName(String.format(getResources().getString(R.string.cloud_downloading_count), String.valueOf(downloadingList.size())));
            transList.add(downloadTitle);
            transList.addAll(downloadingList);
        }
        List<QDCloudFileTrans> downloadedList = QDCloudFileTransDao.getInstance().getDownloadedTrans();
        if (downloadedList.size() != 0) {
            QDCloudFileTrans downloadTitle = new QDCloudFileTrans();
            downloadTitle.setName(String.format(getResources().getString(R.string.cloud_downloaded_count), String.valueOf(downloadedList.size())));
            transList.add(downloadTitle);
            transList.addAll(downloadedList);
        }
        adapter.setTransList(transList);
    }

    /**
     * Removes every download record from the store, then passes null to the adapter to clear the
     * visible rows.
     */
    public void clearDownloads() {
        QDCloudFileTransDao.getInstance().deleteAllDownTrans();
        adapter.setTransList(null);
    }
}
