/*
 * Shows a task list filtered by a type index (typeIndex) and a status index (statusIndex), which
 * are sent to the work manager's getTaskList and passed to TaskAdapter. Two header labels open one
 * shared drop-down, containerLayout. Depending on filterMode it holds either the type items or the
 * status items, and each item is followed by a divider. Choosing a different item stores its index
 * and reloads the list, and pull-to-refresh also reloads it. The activity registers on the default
 * EventBus in onCreate and unregisters in onDestroy. Its main-thread subscribers patch the
 * adapter's list in place when tasks are created, updated or deleted elsewhere, including the
 * child counts of parent rows.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.FileUtils;
import unnamed.TaskDeletedEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskAdapter;
import unnamed.TaskUpdatedEvent;

/**
 * 任务列表
 */
public class QDTaskListTestActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView tvType;
    public TextView tvStatus;
    public ListView listView;
    //下拉刷新控件
    public SmartRefreshLayout refreshLayout;
    /**
     * Used as the list's empty view, so the ListView shows it whenever the adapter has no rows.
     */
    public ViewStub viewStub;
    //条件选择容器
    public LinearLayout containerLayout;
    //类型筛选标题
    public String[] typeTitles;
    //状态筛选标题
    public String[] statusTitles;
    /**
     * Created in onCreate before loadTasks and before EventBus registration, because the load
     * callback and every event subscriber write into it.
     */
    public TaskAdapter adapter;
    //条目参数
    public LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    //线条参数
    public LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);

    //类型筛选下标
    public int typeIndex = 0;
    //状态筛选下标
    public int statusIndex = 0;
    //筛选模式，类型：0，状态：1
    public int filterMode = 0;


    /**
     * The order of steps matters here: views must be bound before titles are set, and typeIndex
     * must be settled before the type items and the adapter are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_test_list);

        initTitleView();
        initView();

        tvTitleBack.setText(R.string.task_title);

        //初始化数据
        typeTitles = getResources().getStringArray(R.array.task_title);
        statusTitles = getResources().getStringArray(R.array.task_status);

        Uri uri = getIntent().getData();
        if (uri != null) {
            String flag = uri.getQueryParameter("flag");
            // The "flag" query value becomes the type index; a value outside typeTitles
            // falls back to the first type.
            typeIndex = QDStringUtil.strToInt(flag);
            if (typeIndex < 0 || typeIndex >= typeTitles.length) {
                typeIndex = 0;
            }
        }

        //初始化文本
        tvType.setText(typeTitles[typeIndex]);
        tvStatus.setText(statusTitles[statusIndex]);

        // filterMode starts at 0, so the container is first filled with type items, and the item
        // at the current typeIndex is built highlighted.
        addTypeItems();

        //任务列表
        adapter = new TaskAdapter(context, statusChangeListener, typeIndex);
        listView.setAdapter(adapter);

        //获取任务列表
        loadTasks();

        // Opens the detail screen for the tapped row, passing its id under "taskId".
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, int i, long l) {
                QDTask task = adapter.getItem(i);
                Intent intent = new Intent(context, QDTaskDetailActivity.class);
                intent.putExtra("taskId", task.getId());
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Asks the layout to close its refresh indicator after 1000 ms, whether or not
                // loadTasks has answered by then.
                refreshLayout.finishRefresh(1000);
                loadTasks();
            }
        });

        // Registered last, after the adapter exists, so no subscriber can run against a null
        // adapter.
        EventBus.getDefault().register(this);
    }

    //获取任务列表
    public final void loadTasks() {
        // Reads typeIndex and statusIndex at call time. On success the adapter receives the list
        // together with the type index as read when the result arrives; on error only a toast is
        // shown and the previous rows stay.
        QDClient.getInstance().getWorkManager().getTaskList(typeIndex, statusIndex, new QDResultCallBack<List<QDTask>>() {
            @Override
            public void onSuccess(List<QDTask> result) {
                adapter.setFilterIndex(typeIndex);
                adapter.setData(result);
            }

            @Override
            public void onError(String e) {
                QDUtil.showToast(context, e);
            }
        });
    }

    //选项行内容改变点击回调
    public TaskAdapter.OnStatusChangeListener statusChangeListener = new TaskAdapter.OnStatusChangeListener() {
        @Override
        public void onStatusChange(int position, boolean isChecked) {
            // position comes from the adapter row whose check state changed, and isChecked is
            // passed unchanged to updateTask on the base activity, reached through context.
            QDTask task = adapter.getItem(position);
            //更新任务状态
            ((QDBaseActivity) context).updateTask(task, isChecked);
        }
    };

    //筛选项选中事件处理
    public final void onFilterSelected(TextView tv) {
        // Items and dividers alternate in the container, so items sit at even child positions. For
        // example, child 4 is the third item, and 4 / 2 gives filter index 2.
        int index = containerLayout.indexOfChild(tv);

        if (filterMode == 0) {//筛选项是类型
            // Tapping the item that is already selected skips the recolour and the reload, but it
            // still resets the header and hides the drop-down below.
            if (typeIndex != index / 2) {
                typeIndex = index / 2;
                //重置筛选项文本颜色
                resetFilterColors();
                //选中类型设置文本颜色
                tv.setTextColor(getResources().getColor(R.color.colorBlue));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);

                //重新获取任务列表
                loadTasks();
            }
            //切换类型
            tvType.setTextColor(getResources().getColor(R.color.colorTextNormal));
            tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
            tvType.setText(typeTitles[typeIndex]);

        } else {//筛选项是状态
            if (statusIndex != index / 2) {
                statusIndex = index / 2;
                //重置筛选项文本颜色
                resetFilterColors();
                //选中状态设置文本颜色
                tv.setTextColor(getResources().getColor(R.color.colorBlue));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);

                //重新获取任务列表
                loadTasks();
            }
            //切换状态
            tvStatus.setTextColor(getResources().getColor(R.color.colorTextNormal));
            tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
            tvStatus.setText(statusTitles[statusIndex]);
        }

        //隐藏筛选容器
        containerLayout.setVisibility(View.GONE);
    }

    //初始化控件
    public final void initView() {
        tvType = findViewById(R.id.tv_type);
        tvStatus = findViewById(R.id.tv_status);
        listView = findViewById(R.id.lv_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        viewStub = findViewById(R.id.view_stub);
        // setEmptyView lets the ListView switch the stub's visibility as the adapter becomes empty
        // or not. Setting the stub VISIBLE inflates its layout.
        listView.setEmptyView(viewStub);
        viewStub.setVisibility(View.VISIBLE);
        containerLayout = findViewById(R.id.container_layout);

        tvType.setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        // The container itself is clickable, so a tap on it outside any item closes the drop-down.
        containerLayout.setOnClickListener(this);
        findViewById(R.id.float_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_layout: //隐藏条件选择器
                // Only acts while the drop-down is open, and restores the header of whichever mode
                // is showing to its normal colour and down arrow.
                if (containerLayout.getVisibility() == View.VISIBLE) {
                    containerLayout.setVisibility(View.GONE);
                    if (filterMode == 0) {
                        tvType.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                    } else {
                        tvStatus.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                    }
                }
                break;

            case R.id.tv_type:  //类型切换筛选项
                // When the drop-down is closed, the type header turns blue with an up arrow. The
                // items are rebuilt only if the container currently holds status items.
                if (containerLayout.getVisibility() == View.GONE) { //隐藏情况下
                    tvType.setTextColor(getResources().getColor(R.color.colorBlue));
                    tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);
                    if (filterMode != 0) {
                        filterMode = 0;
                        //清空原始标题
                        containerLayout.removeAllViews();
                        //添加类型标题
                        addTypeItems();
                    }
                    //显示筛选容器
                    containerLayout.setVisibility(View.VISIBLE);
                } else { //显示情况
                    // When the drop-down is open, tapping the same header closes it. Tapping the
                    // other header swaps the items and keeps the drop-down open.
                    if (filterMode == 0) {//filter模式是类型
                        //切换模式使原按钮图标向下
                        tvType.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                        //隐藏筛选容器
                        containerLayout.setVisibility(View.GONE);

                    } else {//filter模式是状态
                        //修改模式为类型
                        filterMode = 0;

                        //修改原按钮图标向下
                        tvStatus.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);

                        //修改选中按钮图标向上
                        tvType.setTextColor(getResources().getColor(R.color.colorBlue));
                        tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);

                        //清空原始标题
                        containerLayout.removeAllViews();
                        //添加类型标题
                        addTypeItems();
                    }
                }
                break;

            case R.id.tv_status: //状态切换筛选项
                // Mirrors the type case with filterMode 1 and the status titles.
                if (containerLayout.getVisibility() == View.GONE) { //隐藏情况下
                    tvStatus.setTextColor(getResources().getColor(R.color.colorBlue));
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);
                    if (filterMode != 1) {
                        filterMode = 1;
                        //清空原始标题
                        containerLayout.removeAllViews();
                        //添加状态标题
                        addStatusItems();
                    }
                    //显示筛选容器
                    containerLayout.setVisibility(View.VISIBLE);
                } else { //显示情况
                    if (filterMode == 1) {//filter模式是状态
                        //切换模式使原按钮图标向下
                        tvStatus.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);
                        //隐藏筛选容器
                        containerLayout.setVisibility(View.GONE);

                    } else {//filter模式是类型
                        //修改模式为状态
                        filterMode = 1;

                        //修改原按钮图标向下
                        tvType.setTextColor(getResources().getColor(R.color.colorTextNormal));
                        tvType.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_down, 0);

                        //修改选中按钮图标向上
                        tvStatus.setTextColor(getResources().getColor(R.color.colorBlue));
                        tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_triangle_up, 0);

                        //清空原始标题
                        containerLayout.removeAllViews();
                        //添加状态标题
                        addStatusItems();
                    }
                }
                break;

            case R.id.float_button://新建任务
                // A newly created task comes back through the onGetTask event rather than through
                // a reload.
                startActivity(new Intent(context, QDTaskCreateActivity.class));
                break;
        }
    }

    //获取任务事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetTask(QDTask task) {
        if (typeIndex == 0 && task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            adapter.addTask(task);
        }
        if (typeIndex == 1 && task.isExecutor()) {
            adapter.addTask(task);
        }
        if (typeIndex == 2 && task.isCC()) {
            adapter.addTask(task);
        }
        //设置 父任务 子任务数量
        List<QDTask> tasks = adapter.getTasks();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            QDTask temp = tasks.get(i);
            if (temp.getId().equalsIgnoreCase(task.getPid())) {
                temp.setChildsCount(temp.getChildsCount() + 1);
                adapter.setTask(i, temp);
                break;
            }
        }

        // One notify covers both the possible insert and the parent count change.
        adapter.notifyDataSetChanged();
    }

    //更新任务事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateTask(TaskUpdatedEvent event) {
        // Looks for the listed task with the same id, ignoring case, and handles only the first
        // match.
        QDTask task = event.getTask();
        List<QDTask> tasks = adapter.getTasks();
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            QDTask temp = tasks.get(i);
            if (temp.getId().equalsIgnoreCase(task.getId())) {
                //判断是否是更新了状态
                if (task.getStatus() != temp.getStatus()) {
                    adapter.removeTask(i);
                    adapter.notifyDataSetChanged();
                    break;
                }
                //只更新了任务内容
                if (typeIndex == 0) { //创建的任务
                    adapter.setTask(i, task);
                    adapter.notifyDataSetChanged();
                } else {
                    List<QDTask.Bean> beans = typeIndex == 1 ? task.getAssign() : task.getCc();
                    List<String> ids = new ArrayList<>();
                    for (QDTask.Bean bean : beans) {
                        ids.add(bean.getId());
                    }
                    if (ids.contains(QDLoginInfo.getInstance().getUserId())) {
                        adapter.setTask(i, task);
                    } else {
                        adapter.removeTask(i);
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteTask(TaskDeletedEvent event) {
        // With no rows there is nothing to remove or recount, and notify is skipped.
        if (adapter.getCount() == 0) {
            return;
        }
        List<QDTask> tasks = adapter.getTasks();
        int size = tasks.size();
        int index = -1;
        // A single pass finds the deleted row and lowers the parent's child count. continue stops
        // the deleted row from also being checked as a parent, and the removal waits until after
        // the loop so indices stay valid while it runs.
        for (int i = 0; i < size; i++) {
            QDTask temp = tasks.get(i);
            if (temp.getId().equalsIgnoreCase(event.getTaskId())) {
                index = i;
                continue;
            }
            if (temp.getId().equalsIgnoreCase(event.getPid())) {
                temp.setChildsCount(temp.getChildsCount() - 1);
                adapter.setTask(i, temp);
            }
        }
        if (index != -1) {
            adapter.removeTask(index);
        }
        adapter.notifyDataSetChanged();
    }

    //添加状态标题
    public final void addStatusItems() {
        // Each title is followed by a divider. For example, 3 titles give 6 children, with items
        // at positions 0, 2 and 4, which is what the index / 2 in onFilterSelected relies on.
        for (String str : statusTitles) {
            TextView tv = createFilterItem(str);
            containerLayout.addView(tv);

            containerLayout.addView(createDivider());
        }
    }

    //添加类型标题
    public final void addTypeItems() {
        for (String str : typeTitles) {
            TextView tv = createFilterItem(str);
            containerLayout.addView(tv);

            containerLayout.addView(createDivider());
        }
    }

    //重置筛选项颜色状态
    public final void resetFilterColors() {
        // Only TextViews are touched, so dividers are skipped. Clearing the drawables removes the
        // check icon from every item.
        int count = containerLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = containerLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(getResources().getColor(R.color.colorTextNormal));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

            }
        }
    }

    //创建筛选项
    public final TextView createFilterItem(String str) {
        final TextView tv = new TextView(context);
        tv.setTextSize(13);
        // Highlighting compares the title text, ignoring case, with the title at the current index
        // of the active mode. A title equal to the selected one is highlighted even at another
        // position.
        if (filterMode == 0) {
            if (str.equalsIgnoreCase(typeTitles[typeIndex])) {
                tv.setTextColor(getResources().getColor(R.color.colorBlue));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);
            } else {
                tv.setTextColor(getResources().getColor(R.color.colorTextNormal));
            }
        } else {
            if (str.equalsIgnoreCase(statusTitles[statusIndex])) {
                tv.setTextColor(getResources().getColor(R.color.colorBlue));
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_dagou_blue, 0);
            } else {
                tv.setTextColor(getResources().getColor(R.color.colorTextNormal));
            }
        }


        tv.setText(str);
        tv.setPadding(FileUtils.dp2px(context, 14), FileUtils.dp2px(context, 7), FileUtils.dp2px(context, 7), FileUtils.dp2px(context, 14));

        // Every item shares the single itemLayoutParams instance.
        tv.setLayoutParams(itemLayoutParams);
        tv.setBackgroundResource(R.drawable.bg_item_white_click);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The click passes the view itself, so onFilterSelected can derive the index from the
        // view's position in the container.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFilterSelected(tv);
            }
        });
        return tv;
    }

    //创建分割线
    public final View createDivider() {
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(R.color.colorLine));
        // lineLayoutParams gives each divider a height of 1 pixel across the full width.
        view.setLayoutParams(lineLayoutParams);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, so events stop reaching this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
