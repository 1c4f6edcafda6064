/*
 * Shows one task fetched from the server and lets the current user act on it. onCreate wires the
 * rows through initViews and its setup methods, which keep each row's value TextView in a field,
 * then loadTask resolves the task id and fetches the detail; on success the task field is set and
 * bindTaskViews fills text, attachments, member grids, child count and action buttons. The task
 * field is shared by every click handler and event handler and is null until the first fetch
 * succeeds. EventBus registration in onCreate and unregistration in onDestroy bracket the two
 * subscribers, which add child tasks to the count and redraw on task updates.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDInboxCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDTaskDetailAdapter;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.TaskDeletedEvent;
import unnamed.DateUtils;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.SettingItemHolder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.TaskUpdatedEvent;

public class QDTaskDetailActivity extends QDBaseActivity {

  public TextView contentText;
  public TextView creatorNameText;
  public TextView recipientText;
  public TextView ccText;
  public TextView endTimeText;
  public TextView childCountText;
  public GridView assignGrid;
  public GridView ccGrid;
  public LinearLayout attachContainer;

  public ImageView commentIcon;
  public ImageView completeIcon;

  public View creatorView;
  public View endTimeView;
  public View executorView;
  public View recipientView;
  public View childCountView;
  public View addChildView;
  public View attachView;

  /**
   * Read from resources in onCreate; bindTaskViews fills it with the month (1-based), day of
   * month, weekday name and an HH:mm time, in that order.
   */
  public String deadlineFormat;
  public String peopleCountFormat;
  public String childCountFormat;
  /**
   * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0; the array needs
   * seven entries.
   */
  public String[] weekdayNames;

  /**
   * Comes from the launching intent and is used for urge, delete, adding a child task and matching
   * incoming child events.
   */
  public String taskId;
  public QDTask task;

  public QDTaskDetailAdapter assignAdapter;
  public QDTaskDetailAdapter ccAdapter;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_task_detail);

    initTitleView();
    initViews();

    tvTitleBack.setText(R.string.task_detail);
    // Cached before loadTask so bindTaskViews can use the formats whenever the fetch result
    // arrives.
    deadlineFormat = getResources().getString(R.string.task_deadline_value);
    peopleCountFormat = getResources().getString(R.string.people_count);
    childCountFormat = getResources().getString(R.string.task_child_count);
    weekdayNames = getResources().getStringArray(R.array.day_of_week);

    // When no id is found loadTask calls finish, but the setup below still runs for this call.
    loadTask();

    // 任务树
    childCountView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, QDTaskTreeActivity.class);
        // Passes the whole task object; if tapped before the fetch succeeds the extra is null.
        intent.putExtra("task", task);
        startActivity(intent);
      }
    });

    // Shown here, then bindTaskViews hides it unless the current user created the task.
    tvTitleRight.setText(R.string.str_more);
    tvTitleRight.setVisibility(View.VISIBLE);

    assignAdapter = new QDTaskDetailAdapter(context);
    ccAdapter = new QDTaskDetailAdapter(context);

    assignGrid.setAdapter(assignAdapter);
    ccGrid.setAdapter(ccAdapter);

    // Enables onGetTask and onUpdateTask; the matching unregister is in onDestroy.
    EventBus.getDefault().register(this);

    tvTitleRight.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showMoreMenu(tvTitleRight);
      }
    });

    // 点击跳转到群聊界面
    commentIcon.setOnClickListener(new MultiClickListener() {
      @Override public void onMultiClick(View v) {
        // Looks for a local group whose target is this task with type 2, the same target_type
        // createTargetGroup sends; an existing group is opened directly, otherwise one is
        // requested from the server.
        QDGroup group =
            QDGroupDao.getInstance().getGroupByTargetIdAndType(task.getId(), 2);
        if (group != null) {
          openGroupChat(group.getId(), group.getName(), group.getIcon());
        } else {
          createTargetGroup();
        }
      }
    });

    // 点击跳转到个人信息界面
    assignGrid.setOnItemClickListener(new MultiItemClickListener() {
      @Override public void OnMultiItemClickListener(AdapterView<?> parent, View view,
          int position, long id) {
        // Positions index the list passed to assignAdapter.setTasks in bindTaskViews, which is
        // task.getAssign().
        QDTask.Bean bean = assignAdapter.getItem(position);
        Intent intent = new Intent(context, QDUserDetailActivity.class);
        intent.putExtra("userId", bean.getId());
        context.startActivity(intent);
      }
    });

    // 点击跳转到个人信息界面
    ccGrid.setOnItemClickListener(new MultiItemClickListener() {
      @Override public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position,
          long id) {
        QDTask.Bean bean = ccAdapter.getItem(position);
        Intent intent = new Intent(context, QDUserDetailActivity.class);
        intent.putExtra("userId", bean.getId());
        context.startActivity(intent);
      }
    });

    // 点击可查看执行人
    executorView.setOnClickListener(new MultiClickListener() {
      @Override public void onMultiClick(View v) {
        Intent intent = new Intent(context, QDTaskMemberActivity.class);
        intent.putExtra("task", task);
        // The isAssign flag marks the executor list; the cc row below starts the same screen
        // without it.
        intent.putExtra("isAssign", true);
        startActivity(intent);
      }
    });

    // 点击可查看抄送人
    recipientView.setOnClickListener(new MultiClickListener() {
      @Override public void onMultiClick(View v) {
        Intent intent = new Intent(context, QDTaskMemberActivity.class);
        intent.putExtra("task", task);
        startActivity(intent);
      }
    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Builds the request body: target_type 2, target_id and target_name from the task, members as
   * all assignee ids followed by all cc ids (a person in both lists appears twice), and owner as
   * the creator id. The creator is only the owner, not added to members. Both assign and cc lists
   * are iterated directly, so they must be non-null here. The returned group is opened with
   * openGroupChat.
   */
  public final void createTargetGroup() {
    Map<String, Object> body = new HashMap<>();

    body.put("target_type", 2);
    body.put("target_id", task.getId());
    body.put("target_name", task.getName());

    List<String> members = new ArrayList<>();
    List<QDTask.Bean> assigns = task.getAssign();
    List<QDTask.Bean> ccs = task.getCc();
    QDTask.Bean creator = task.getCreator();

    for (QDTask.Bean assign : assigns) {
      members.add(assign.getId());
    }

    for (QDTask.Bean cc : ccs) {
      members.add(cc.getId());
    }

    body.put("members", members);
    body.put("owner", creator.getId());

    // Dismissed in both onSuccess and onError, so the dialog never stays up after a reply.
    getWaitingDialog().show();
    QDClient.getInstance()
        .getGroupManager()
        .getTargetGroup(QDGson.getGson().toJson(body), new QDResultCallBack<QDGroup>() {

          @Override public void onSuccess(QDGroup group) {
            getWaitingDialog().dismiss();
            openGroupChat(group.getId(), group.getName(), group.getIcon());
          }

          @Override public void onError(String error) {
            getWaitingDialog().dismiss();
            QDUtil.showToast(context, error);
          }
        });
  }

  public final void loadTask() {
    // A deep-link URI wins over the taskId extra; for a URI ending in ?id=42 the id is "42".
    Uri uri = getIntent().getData();
    if (uri != null) {
      taskId = uri.getQueryParameter("id");
    } else {
      taskId = getIntent().getStringExtra("taskId");
    }

    // A missing or empty id closes the screen without any request.
    if (TextUtils.isEmpty(taskId)) {
      finish();
      return;
    }

    getWaitingDialog().show();
    QDClient.getInstance().getWorkManager().getTaskDetail(taskId, new QDResultCallBack<QDTask>() {
      @Override public void onSuccess(QDTask qdTask) {
        getWaitingDialog().dismiss();

        // Stored before binding because bindTaskViews and every handler read the field.
        task = qdTask;
        bindTaskViews();
      }

      @Override public void onError(String error) {
        getWaitingDialog().dismiss();
        // The server's error text is dropped; a fixed message is shown and the screen closes,
        // since nothing can be displayed without a task.
        QDUtil.showToast(context, R.string.get_task_detail_error);
        finish();
      }
    });
  }

  /**
   * Looks up the row views first, because each setup method wraps one of them in a
   * SettingItemHolder and stores that holder's text view in a field for later binding.
   */
  public final void initViews() {
    contentText = findViewById(R.id.tv_content);

    creatorView = findViewById(R.id.view_creator);
    endTimeView = findViewById(R.id.view_end_time);
    executorView = findViewById(R.id.view_executor);
    recipientView = findViewById(R.id.view_recipient);
    childCountView = findViewById(R.id.view_child_count);
    addChildView = findViewById(R.id.view_add_child);
    attachView = findViewById(R.id.view_attach);

    assignGrid = findViewById(R.id.grid_view1);
    ccGrid = findViewById(R.id.grid_view2);
    attachContainer = findViewById(R.id.ll_container);

    commentIcon = findViewById(R.id.iv_comment);
    completeIcon = findViewById(R.id.iv_complete);

    setupCreator();
    setupEndTime();
    setupRecipient();
    setupCc();
    setupChildCount();
    setupAddChild();
    setupAttach();
  }

  public final void setupCreator() {
    SettingItemHolder holder = new SettingItemHolder(creatorView);
    holder.titleText.setText(R.string.task_creator);
    creatorNameText = holder.valueText;
  }

  public final void setupEndTime() {
    SettingItemHolder holder = new SettingItemHolder(endTimeView);
    holder.titleText.setText(R.string.task_deadline);
    endTimeText = holder.valueText;
  }

  /**
   * Wraps executorView and keeps its value text in recipientText, which bindTaskViews fills with
   * the assignee count.
   */
  public final void setupRecipient() {
    SettingItemHolder holder = new SettingItemHolder(executorView);
    holder.titleText.setText(R.string.task_executor);
    holder.requiredMark.setVisibility(View.VISIBLE);

    recipientText = holder.valueText;
    holder.arrowIcon.setVisibility(View.INVISIBLE);
  }

  /**
   * Wraps recipientView with the cc title and keeps its value text in ccText, which receives the
   * cc count.
   */
  public final void setupCc() {
    SettingItemHolder holder = new SettingItemHolder(recipientView);
    holder.titleText.setText(R.string.task_cc1);
    holder.requiredMark.setVisibility(View.VISIBLE);

    ccText = holder.valueText;
    holder.arrowIcon.setVisibility(View.INVISIBLE);
  }

  /**
   * The title text view itself becomes childCountText, so updateChildCount overwrites the title
   * with the formatted counts.
   */
  public final void setupChildCount() {
    SettingItemHolder holder = new SettingItemHolder(childCountView);
    childCountText = holder.titleText;
    holder.requiredMark.setVisibility(View.VISIBLE);
  }

  public final void setupAddChild() {
    SettingItemHolder holder = new SettingItemHolder(addChildView);
    holder.titleText.setText(R.string.add_task);
    holder.arrowIcon.setVisibility(View.INVISIBLE);
    holder.actionIcon.setImageResource(R.mipmap.ic_task_attach_add);

    holder.actionIcon.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(context, QDTaskCreateActivity.class);
        // The current task id is sent as taskPId; onGetTask later counts any task whose pid equals
        // taskId.
        intent.putExtra("taskPId", taskId);
        startActivity(intent);
      }
    });
  }

  public final void setupAttach() {
    SettingItemHolder holder = new SettingItemHolder(attachView);
    holder.titleText.setText(R.string.task_attach);
  }

  /**
   * Redraws every field from task, so it must only run once task is non-null; it runs after the
   * first fetch and after each matching TaskUpdatedEvent.
   */
  public final void bindTaskViews() {
    // Ids are compared case-insensitively; only the creator keeps the More menu.
    if (task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
      tvTitleRight.setVisibility(View.VISIBLE);
    } else {
      tvTitleRight.setVisibility(View.GONE);
    }

    contentText.setText(task.getName());
    creatorNameText.setText(task.getCreator().getName());

    // 时间处理
    long millis = task.getEndTime() * 1000L;
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(millis);
    // Calendar.MONTH is zero-based, hence +1; DAY_OF_WEEK runs 1 to 7, hence -1 for the array
    // index.
    String time = String.format(deadlineFormat, calendar.get(Calendar.MONTH) + 1,
        calendar.get(Calendar.DAY_OF_MONTH), weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1],
        DateUtils.format(millis, "HH:mm"));

    SpannableString spannableString = new SpannableString(time);
    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.25f);
    // Enlarges everything but the last nine characters by 1.25x; the formatted string must be at
    // least nine characters long, or the end index is negative and setSpan throws.
    spannableString.setSpan(sizeSpan, 0, time.length() - 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

    endTimeText.setText(spannableString);
    // A null member list is shown as a count of 0.
    recipientText.setText(String.format(peopleCountFormat,
        task.getAssign() == null ? 0 : task.getAssign().size()));
    ccText.setText(String.format(peopleCountFormat,
        task.getCc() == null ? 0 : task.getCc().size()));

    // 附件
    if (task.getAttachs().size() != 0) {
      attachContainer.setVisibility(View.VISIBLE);
      attachView.setVisibility(View.VISIBLE);
      attachContainer.removeAllViews();

      for (QDTask.Bean bean : task.getAttachs()) {
        addAttachView(bean.getName(), bean.getSize(), bean.getUrl());
      }
    } else {
      attachContainer.setVisibility(View.GONE);
      attachView.setVisibility(View.GONE);
    }

    // 执行人
    if (task.getAssign() == null || task.getAssign().size() == 0) {
      assignGrid.setVisibility(View.GONE);
    } else {
      assignGrid.setVisibility(View.VISIBLE);
      assignAdapter.setTasks(task.getAssign());
    }

    // 抄送人
    if (task.getCc() == null || task.getCc().size() == 0) {
      ccGrid.setVisibility(View.GONE);
    } else {
      ccGrid.setVisibility(View.VISIBLE);
      ccAdapter.setTasks(task.getCc());
    }

    // 任务树
    updateChildCount();

    // 评论或完成按钮处理
    updateActionButtons();
  }

  /**
   * First finds the current user among the assignees and reads that assignee's own status. The
   * creator sees no complete button once the task status is 1, and otherwise gets one that calls
   * updateTask with whether the creator is also an assignee, then notifies the inbox. A
   * non-creator assignee whose own status is 0 gets a complete button calling updateTask with
   * true. Everyone else sees only the comment button.
   */
  public final void updateActionButtons() {
    boolean containInAssign = false;
    int status = 0;

    // A null assignee list is treated as empty, leaving containInAssign false.
    for (QDTask.Bean bean : task.getAssign() == null ? new ArrayList<QDTask.Bean>() : task.getAssign()) {
      if (bean.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
        containInAssign = true;
        status = bean.getStatus();
        break;
      }
    }

    if (task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
      if (task.getStatus() == 1) {
        completeIcon.setVisibility(View.GONE);
        commentIcon.setImageResource(R.mipmap.ic_task_comment1);
      } else {
        completeIcon.setVisibility(View.VISIBLE);
        commentIcon.setImageResource(R.mipmap.ic_task_comment);

        // Copied into a final local so the anonymous listener can capture it.
        final boolean inAssign = containInAssign;
        completeIcon.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            updateTask(task, inAssign);
            QDInboxCallBackManager.getInstance().onInboxUpdate();
          }
        });
      }
    } else if (containInAssign && status == 0) {
      completeIcon.setVisibility(View.VISIBLE);
      commentIcon.setImageResource(R.mipmap.ic_task_comment);

      completeIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          updateTask(task, true);
        }
      });
    } else {
      completeIcon.setVisibility(View.GONE);
      commentIcon.setImageResource(R.mipmap.ic_task_comment1);
    }
  }

  /**
   * The shown total comes from getChildsCount, while completed children are counted only from the
   * loaded getChilds list. For example, a count of 3 with loaded statuses 1, 0, 1 formats as (3,
   * 2); with no loaded list the completed count is 0.
   */
  public final void updateChildCount() {
    if (task.getChildsCount() == 0) {
      childCountView.setVisibility(View.GONE);
    } else {
      childCountView.setVisibility(View.VISIBLE);
      int completeSize = 0;
      if (task.getChilds() != null) {
        for (QDTask child : task.getChilds()) {
          if (child.getStatus() == 1) {
            completeSize++;
          }
        }
      }

      childCountText.setText(
          String.format(childCountFormat, task.getChildsCount(), completeSize));
    }
  }

  /**
   * Adds one read-only attachment row with 10dp margins on left, top and right and none at the
   * bottom. Its delete icon is hidden, and a tap opens a cached copy or downloads the file first.
   */
  public final void addAttachView(String name, long size, final String url) {
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    // Inflated without a parent, so the layout params are set by hand below.
    View view = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
    params.setMargins(FileUtils.dp2px(context, 10), FileUtils.dp2px(context, 10),
        FileUtils.dp2px(context, 10), 0);
    view.setLayoutParams(params);

    TextView nameText = view.findViewById(R.id.tv_name);
    TextView sizeText = view.findViewById(R.id.tv_size);

    nameText.setText(name);
    sizeText.setText(FileUtils.formatFileSize(size));
    view.findViewById(R.id.iv_del).setVisibility(View.GONE);

    attachContainer.addView(view);

    // 下载并打开附件
    view.setOnClickListener(new MultiClickListener() {
      @Override public void onMultiClick(View v) {
        if (TextUtils.isEmpty(url)) {
          QDUtil.showToast(context, R.string.file_url_empty);
        } else {
          // The local name is the part after the last slash of the value FileUtils.getFileName
          // returns, so "a/b/report.pdf" becomes "report.pdf"; that full value, not the raw url,
          // is what gets downloaded.
          String fileUrl = FileUtils.getFileName(url);
          String fileName = fileUrl;
          int index = fileUrl.lastIndexOf("/");
          if (index != -1) {
            fileName = fileUrl.substring(index + 1);
          }

          // Files are cached in the download directory by name alone, so attachments sharing a
          // file name open the same local file.
          String path = FilePaths.downloadDir + fileName;
          File file = new File(path);

          if (file.exists()) {
            FileUtils.openFile(context, path);
          } else {
            // 文件不存在，先下载
            getWaitingDialog().show();
            QDClient.getInstance()
                .getFileManager()
                .downloadFile(path, fileUrl, new QDFileDownLoadCallBack() {

                  // Progress is not shown; the waiting dialog stays up until success or failure.
                  @Override public void onDownLoading(int progress) {

                  }

                  @Override public void onDownLoadSuccess(String path) {
                    getWaitingDialog().dismiss();
                    FileUtils.openFile(context, path);
                  }

                  @Override public void onDownLoadFailed(String error) {
                    getWaitingDialog().dismiss();
                    QDUtil.showToast(context, R.string.file_download_failed);
                  }
                });
          }
        }
      }
    });
  }

  /**
   * Status 0 inflates a menu with edit, urge and delete; any other status inflates one with
   * restart and delete. Both layouts must contain tv_del, which is looked up unconditionally.
   */
  public final void showMoreMenu(View anchor) {
    View menuView = null;
    if (task.getStatus() == 0) {
      menuView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_task, null);
    } else {
      menuView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_task1, null);
    }

    final PopupWindow popupWindow =
        new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);

    if (task.getStatus() == 0) {
      TextView editView = menuView.findViewById(R.id.tv_edit);
      TextView urgeView = menuView.findViewById(R.id.tv_urge);

      editView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(context, QDTaskCreateActivity.class);
          intent.putExtra("task", task);
          startActivity(intent);

          popupWindow.dismiss();
        }
      });

      urgeView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          getWaitingDialog().show();
          QDClient.getInstance().getWorkManager().urgeTask(taskId, new QDResultCallBack() {
            @Override public void onSuccess(Object obj) {
              getWaitingDialog().dismiss();
              QDUtil.showToast(context, R.string.urge_task_success);
            }

            @Override public void onError(String error) {
              getWaitingDialog().dismiss();
              QDUtil.showToast(context, error);
            }
          });

          popupWindow.dismiss();
        }
      });
    } else {
      TextView restartView = menuView.findViewById(R.id.tv_restart);
      restartView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Restart reuses updateTask, passing false as its flag.
          updateTask(task, false);
          popupWindow.dismiss();
        }
      });
    }

    TextView delView = menuView.findViewById(R.id.tv_del);

    delView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showDeleteDialog();
        popupWindow.dismiss();
      }
    });

    popupWindow.setTouchable(true);
    // Returning false lets every touch reach the popup normally.
    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override public void onDismiss() {
        // Undoes the dimming on every kind of dismissal, including taps outside.
        backgroundAlpha(1f);
      }
    });
    // A background drawable is set so that taps outside the popup dismiss it.
    popupWindow.setBackgroundDrawable(new BitmapDrawable());

    popupWindow.showAsDropDown(anchor);
    // Dims the screen after showing; the dismiss listener restores it.
    backgroundAlpha(0.8f);
  }

  /**
   * Asks for confirmation first; after a successful delete it posts a TaskDeletedEvent carrying
   * this id and the parent id, then closes the screen.
   */
  public final void showDeleteDialog() {
    getWarnDialog().setMessage(R.string.is_del_task);
    getWarnDialog().setCancelable(true);
    getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
      @Override public void onSure() {
        getWaitingDialog().show();
        QDClient.getInstance().getWorkManager().deleteTask(taskId, new QDResultCallBack() {
          @Override public void onSuccess(Object obj) {
            getWaitingDialog().dismiss();
            QDUtil.showToast(context, R.string.del_task_success);
            EventBus.getDefault().post(new TaskDeletedEvent(taskId, task.getPid()));
            finish();
          }

          @Override public void onError(String error) {
            getWaitingDialog().dismiss();
            QDUtil.showToast(context, error);
          }
        });
      }
    });
    getWarnDialog().show();
  }

  /**
   * Starts the group chat screen with the group's id, name and avatar as extras.
   */
  public final void openGroupChat(String chatId, String chatName, String chatAvatar) {
    Intent intent = new Intent(context, QDGroupChatActivity.class);

    intent.putExtra("chatId", chatId);
    intent.putExtra("chatName", chatName);
    intent.putExtra("chatAvatar", chatAvatar);

    startActivity(intent);
  }

  /**
   * Receives every QDTask posted on the bus on the main thread, but only those whose pid matches
   * taskId, compared case-insensitively, are counted as new children. The child is appended only
   * when a loaded child list exists, while the count always rises by one, and only the child-count
   * row is redrawn. The posted task's pid must be non-null.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onGetTask(QDTask task) {
    if (task.getPid().equalsIgnoreCase(taskId)) {
      // This assumes the task has already loaded; an event arriving before loadTask succeeds
      // would find task still null.
      if (this.task.getChilds() != null) {
        this.task.getChilds().add(task);
      }
      this.task.setChildsCount(this.task.getChildsCount() + 1);

      updateChildCount();
    }
  }

  /**
   * When the updated task has the same id, ignoring case, it replaces the stored task entirely and
   * every view is redrawn; task must already be loaded for the id check.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onUpdateTask(TaskUpdatedEvent event) {
    if (event.getTask().getId().equalsIgnoreCase(task.getId())) {
      task = event.getTask();

      bindTaskViews();
    }
  }
}
