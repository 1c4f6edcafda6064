/*
 * Shows a parent task from the "task" extra, its child tasks as inflated rows in containerLayout,
 * and a button that creates a child under it. With a child count of zero, the rows and the count
 * are hidden. Otherwise loadChildTasks uses the task's own child list or, if that list is null or
 * empty, fetches the task detail and replaces task before drawing the rows. A registered EventBus
 * subscriber appends each newly created task whose pid matches this task, raising the count and
 * adding a row.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 任务树，显示任务的子任务
 */
public class QDTaskTreeActivity extends QDBaseActivity {

    public TextView parentNameView;
    public TextView childCountView;
    public TextView addChildView;

    public LinearLayout containerLayout;

    public QDTask task;

    //子任务数量格式
    public String childCountFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_tree);
        initTitleView();

        initViews();

        //子任务数量格式
        childCountFormat = getResources().getString(R.string.child_task_count);

        tvTitleBack.setText(R.string.create_child_task);

        task = (QDTask) getIntent().getSerializableExtra("task");
        // Without a task nothing can be shown, so the screen closes and the rest of setup,
        // including EventBus registration, is skipped.
        if (task == null) {
            finish();
            return;
        }
        // The decision uses the stored child count, not the child list, so a non-zero count
        // triggers loading even when the list is absent.
        if (task.getChildsCount() == 0) {
            //没有子任务
            containerLayout.setVisibility(View.GONE);
            childCountView.setVisibility(View.GONE);
        } else {
            //加载子任务
            loadChildTasks();
        }

        parentNameView.setText(task.getName());

        addChildView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDTaskCreateActivity.class);
                // The new task's parent id is sent as "taskPId". The created task later arrives
                // through onGetTask.
                intent.putExtra("taskPId", task.getId());
                startActivity(intent);
            }
        });

        EventBus.getDefault().register(this);
    }

    //初始化控件
    public final void initViews() {
        parentNameView = findViewById(R.id.tv_parent_name);
        childCountView = findViewById(R.id.tv_child_count);

        addChildView = findViewById(R.id.tv_add_child);

        containerLayout = findViewById(R.id.ll_container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //创建子任务后回调
    @Subscribe
    public void onGetTask(QDTask task) {
        // Only tasks whose pid matches this task's id, ignoring case, are taken. The child list is
        // created on first use so that add cannot hit null.
        if (task.getPid().equalsIgnoreCase(this.task.getId())) {
            if (this.task.getChilds() == null) {
                this.task.setChilds(new ArrayList<QDTask>());
            }
            this.task.getChilds().add(task);
            int count = this.task.getChildsCount();
            this.task.setChildsCount(count + 1);

            // The first child added to an empty tree reveals the row area and the count label that
            // onCreate hid.
            if (containerLayout.getVisibility() == View.GONE) {
                containerLayout.setVisibility(View.VISIBLE);
                childCountView.setVisibility(View.VISIBLE);
            }
            childCountView.setText(String.format(childCountFormat, this.task.getChildsCount()));
            addChildView(task);
        }
    }

    //动态添加子任务
    public final void addChildViews() {
        if (task.getChilds() == null) {
            return;
        }
        for (final QDTask qdTask : task.getChilds()) {
            addChildView(qdTask);
        }
    }

    public final void addChildView(final QDTask item) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_child_task, null);
        TextView nameView = view.findViewById(R.id.tv_name);
        TextView statusView = view.findViewById(R.id.tv_status);

        nameView.setText(item.getName());

        // The end time is held in seconds and scaled to milliseconds to compare with the clock.
        // For example, 90 becomes 90000.
        long endTime = item.getEndTime() * 1000L;

        // Status 1 shows as completed. Any other status shows as overdue when the end time has
        // passed and as ongoing otherwise, each with its own icon and colour.
        if(item.getStatus() == 1) {
            statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_task_complete, 0, 0, 0);
            statusView.setTextColor(Color.parseColor("#333333"));
            statusView.setText(R.string.had_completed);
        } else {
            if(endTime < System.currentTimeMillis()) {
                statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_task_over, 0, 0, 0);
                statusView.setTextColor(Color.parseColor("#D7000E"));
                statusView.setText(R.string.str_overdue);
            } else {
                statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.bg_task_doing, 0, 0, 0);
                statusView.setTextColor(Color.parseColor("#333333"));
                statusView.setText(R.string.task_status_ongoing);
            }
        }
        // Rows are appended in call order, so children appear in list order followed by any
        // created afterwards.
        containerLayout.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", item.getId());
                startActivity(intent);
            }
        });

    }

    //加载子任务
    public final void loadChildTasks() {
        // The count label uses the stored child count before any row exists.
        childCountView.setText(String.format(childCountFormat, task.getChildsCount()));

        List<QDTask> childTasks = task.getChilds();
        // An empty or missing child list causes a detail request, with a waiting dialog shown
        // until it answers.
        if (childTasks == null || childTasks.size() == 0) {
            getWaitingDialog().show();
            //子任务为空，先从服务器请求一次
            QDClient.getInstance().getWorkManager().getTaskDetail(task.getId(), new QDResultCallBack<QDTask>() {
                @Override
                public void onSuccess(QDTask result) {
                    getWaitingDialog().dismiss();
                    // The fetched task replaces the field, so later onGetTask calls append to the
                    // fetched object's child list.
                    task = result;
                    addChildViews();
                }

                @Override
                public void onError(final String e) {
                    getWaitingDialog().dismiss();
                   QDUtil.showToast(context, e);
                }
            });
        } else {
            addChildViews();
        }
    }
}
