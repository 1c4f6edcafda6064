/*
 * Shows the cloud-drive upload records as one list. loadTrans reads in-progress uploads and then
 * finished uploads from QDCloudFileTransDao, puts a count row before each non-empty group, and
 * hands the combined list to the adapter. The adapter and list exist only after onActivityCreated,
 * so clearUploadTrans must not be called before it. Tapping a row opens its local file only when
 * the row's status is 2.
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

/**
 * 简述：云盘，上传列表
 */

public class QDCloudUploadFragment extends QDBaseFragment {

    private ViewStub viewStub;
    private ListView listView;
    private View emptyView;

    private List<QDCloudFileTrans> transList;
    private QDCloudTransAdapter adapter;

    /**
     * Deletes every upload record in the database and empties the adapter by passing null rather
     * than an empty list.
     */
    public void clearUploadTrans() {
        QDCloudFileTransDao.getInstance().deleteAllUploadTrans();
        adapter.setTransList(null);
    }

    /**
     * Appends to transList. With 3 uploading and 5 uploaded records it ends with 10 rows: count
     * row, 3 items, count row, 5 items. A group with no records adds no count row.
     */
    private void loadTrans() {
        List<QDCloudFileTrans> transList2 = QDCloudFileTransDao.getInstance().getUploadingTrans();
        if (transList2.size() != 0) {
            // The count row is a new QDCloudFileTrans with only its name set, formatted from a
            // string resource with the group size as text.
            QDCloudFileTrans trans = new QDCloudFileTrans();
            trans.setName(String.format(getResources().getString(R.string.cloud_uploading_count), String.valueOf(transList2.size())));

            transList.add(trans);
            transList.addAll(transList2);
        }

        transList2 = QDCloudFileTransDao.getInstance().getUploadedTrans();
        if (transList2.size() != 0) {
            QDCloudFileTrans trans = new QDCloudFileTrans();
            trans.setName(String.format(getResources().getString(R.string.cloud_uploaded_count), String.valueOf(transList2.size())));

            transList.add(trans);
            transList.addAll(transList2);
        }

        adapter.setTransList(transList);
    }

    //-------------------------------------------------- 系统方法 --------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in emptyView and returned again if the view is recreated, so
        // the lookups in onViewCreated find the same widgets.
        if (emptyView == null) {
            emptyView = inflater.inflate(R.layout.fragment_group, null);
        }
        return emptyView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.lv_list);

        viewStub = view.findViewById(R.id.view_stub);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView.setEmptyView(viewStub);
        viewStub.setVisibility(View.VISIBLE);

        adapter = new QDCloudTransAdapter(context);
        listView.setAdapter(adapter);

        transList = new ArrayList<>();
        loadTrans();

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDCloudFileTrans trans = adapter.getItem(position);
                if (trans.getStatus() == 2) {
                    FileUtils.openFile(context, trans.getFilePath());
                }
            }
        });
    }

}
