/*
 * Lists either a task's executors or its CC members, taken from the serialized "task" extra and
 * chosen by the "isAssign" extra. Only in executor mode is the count bar shown. Its button,
 * relabelled as a one-touch reminder, calls urgeTask for the task and keeps a waiting dialog up
 * until success or error. Tapping a member opens that user's detail screen by id.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.TaskMemberAdapter;

/**
 * 任务执行人／抄送人列表
 */
public class QDTaskMemberActivity extends QDBaseActivity {

    public ListView listView;
    public TaskMemberAdapter adapter;
    public View countContainer;
    public Button confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        initTitleView();

        // Reuses the contact layout, hiding its recycler view and using the ListView instead.
        findViewById(R.id.recycler_view).setVisibility(View.GONE);
        listView = findViewById(R.id.lv_list);
        countContainer = findViewById(R.id.view_count);
        confirmButton = countContainer.findViewById(R.id.btn_sure);
        confirmButton.setText(R.string.one_touch_reminder);

        // A missing extra defaults to false, which selects the CC list.
        boolean isAssign = getIntent().getBooleanExtra("isAssign", false);
        final QDTask task = (QDTask) getIntent().getSerializableExtra("task");

        adapter = new TaskMemberAdapter(context, task);
        listView.setAdapter(adapter);

        if(isAssign) {
            tvTitleBack.setText(R.string.task_executor);
            adapter.setData(task.getAssign());
            countContainer.setVisibility(View.VISIBLE);
        } else {
            tvTitleBack.setText(R.string.task_cc1);
            adapter.setData(task.getCc());
            countContainer.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The dialog is dismissed in both callbacks, so it closes whether the request
                // succeeds or fails.
                getWaitingDialog().show();
                QDClient.getInstance().getWorkManager().urgeTask(task.getId(), new QDResultCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, R.string.reminder_success);
                    }

                    @Override
                    public void onError(String e) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, e);
                    }
                });
            }
        });

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, int i, long l) {
                QDTask.Bean bean = adapter.getItem(i);
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                // The member's id goes to the user detail screen under "userId".
                intent.putExtra("userId", bean.getId());
                context.startActivity(intent);
            }
        });
    }
}
