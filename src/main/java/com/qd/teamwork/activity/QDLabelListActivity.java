/*
 * Lists the user's labels and opens the screens that create, rename and delete them. loadLabels
 * fetches the labels from the friend manager, records each title in labelTitles and switches
 * between an empty-state group and the list. Tapping a label stores its position and opens the
 * detail screen with request code 139, and adding a label opens the add screen with 138.
 * onActivityResult applies a returned label or, when the detail screen returns result code 100,
 * removes the entry, keeping labelTitles and the adapter at matching indexes.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.constraintlayout.widget.Group;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLabel;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDLabelListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiItemClickListener;

public class QDLabelListActivity extends QDBaseActivity implements View.OnClickListener {
    public Group                emptyGroup;
    public ListView             listView;
    public QDLabelListAdapter labelListAdapter;
    /**
     * Titles in adapter order, passed to the child screens for their duplicate checks; each index
     * must match the adapter's index for the same label.
     */
    public List<String>               labelTitles;
    /**
     * Position of the label last opened in the detail screen; the result handler uses it to update
     * or remove the right entry.
     */
    public int                  selectedPosition;

    public final void initView() {
        emptyGroup = findViewById(R.id.group);
        listView = findViewById(R.id.lv_list);

        findViewById(R.id.btn_add_label).setOnClickListener(this);
        ivTitleRight.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 138) {
                QDLabel label = data.getParcelableExtra("label");
                // A new label is appended to both the adapter and labelTitles, and the empty state
                // is hidden because at least one label now exists.
                labelListAdapter.addLabel(label);
                emptyGroup.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                labelTitles.add(label.getTitle());
            } else if (requestCode == 139) {
                QDLabel label = data.getParcelableExtra("label");
                // On a rename, both lists are updated in place at the position stored when the
                // label was tapped.
                labelTitles.set(selectedPosition, label.getTitle());
                labelListAdapter.setLabel(selectedPosition, label);
            }
        }
        // The detail screen finishes with 100 after deleting its label, a code the RESULT_OK
        // branch above never handles.
        if (resultCode == 100) {
            if (requestCode == 139) {
                labelTitles.remove(selectedPosition);
                labelListAdapter.removeLabel(selectedPosition);
                // Removing the last label brings the empty state back.
                if (labelListAdapter.getCount() == 0) {
                    emptyGroup.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The add button and the title's plus icon both land here, so a click on either opens the
        // add screen.
        Intent intent = new Intent(context, QDLabelAddActivity.class);
        intent.putStringArrayListExtra("labelTitleList", (ArrayList<String>) labelTitles);
        startActivityForResult(intent, 138);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label_list);
        initTitleView();
        initView();

        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);
        tvTitleBack.setText(R.string.str_label);
        labelTitles = new ArrayList<>();
        loadLabels();
        labelListAdapter = new QDLabelListAdapter(context);
        listView.setAdapter(labelListAdapter);

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = new Intent(context, QDLabelDetailActivity.class);
                intent.putExtra("label", labelListAdapter.getItem(position));
                intent.putStringArrayListExtra("labelTitleList", (ArrayList<String>) labelTitles);
                startActivityForResult(intent, 139);
            }
        });
    }

    public final void loadLabels() {
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFriendManager().getLabelList(new QDResultCallBack<List<QDLabel>>() {
            @Override
            public void onSuccess(List<QDLabel> labelList) {
                getWaitingDialog().hideLoading();
                // Titles are collected before the empty check, so labelTitles simply stays empty
                // when no labels exist.
                for (QDLabel label : labelList) {
                    labelTitles.add(label.getTitle());
                }

                if (labelList.size() == 0) {
                    emptyGroup.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    labelListAdapter.setLabels(labelList);
                }
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().hideLoading();
                emptyGroup.setVisibility(View.VISIBLE);
            }
        });
    }
}
