/*
 * Shows the mail of every configured account on one screen: a drawer lists the accounts plus
 * combined inbox and unread rows, and the main list shows either a combined view or one folder of
 * one account. A refresh loads the account list from the work manager and starts a fetch per
 * account through QDMailUtils, passing the shared handler, which counts finished fetches and
 * closes the batch. splitMailData reloads all mail from QDMailDao and sorts it into the per-folder
 * lists and maps, then setData pushes the current selection (mailBox, type, isUnread) into the
 * title, counters and adapters. Read marks, deletes, returning activities and EventBus notices
 * change the database first and then call splitMailData. All delete confirmations share one warn
 * dialog, and warnType decides what onSure runs.
 */
package com.qd.teamwork.mail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.bean.QDMailBoxInfo;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDMailBoxDao;
import com.eldanix.base.database.QDMailDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.mail.adapter.QDMailAccountAdapter;
import com.qd.teamwork.mail.adapter.QDMailAdapter;
import com.qd.teamwork.mail.holder.MailHolder;
import com.qd.teamwork.service.SignService;
import com.qd.teamwork.view.QDWarnDialog;
import com.qd.teamwork.view.draglistview.DragSortListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import org.greenrobot.eventbus.Subscribe;
import com.google.gson.reflect.TypeToken;

/**
 * The lint suppression covers the anonymous Handler subclass assigned to the handler field below.
 */
@SuppressLint("HandlerLeak")
public class QDMailListActivity extends QDBaseActivity implements View.OnClickListener {
    public DrawerLayout drawerLayout;//抽屉栏

    public View viewDrawer;//抽屉

    /**
     * Drawer rows filled through MailHolder in initInbox, initUnread and initMailAccount; tapping
     * the inbox or unread row clears mailBox so the combined view is shown.
     */
    public View viewInbox;

    public View viewUnread;

    public View viewMailAccount;

    public View viewAddAccount;

    public DragSortListView sortListView;//抽屉列表

    public QDMailAccountAdapter accountAdapter;//账号管理适配器

    public SwipeMenuListView listView;//邮件列表

    public QDMailAdapter adapter;//每一邮箱下邮件列表

    public TextView tvAllMailCount;//所有收件箱未读数量

    public TextView tvAllUnread;//未读邮件数量

    /**
     * Icon of the drawer's unread row; setData swaps between two drawables depending on whether
     * any unread inbox mail exists.
     */
    public ImageView ivAllMailUnread;

    //邮箱列表相关
    public List<QDMail> allInboxList;//所有收件箱列表

    /**
     * Holds the inbox mails of allInboxList whose readFlag is 0; its size feeds the unread
     * counters of the combined view and the drawer.
     */
    public List<QDMail> allUnreadInboxList;//所有未读收件箱列表

    //私有邮箱相关
    public Map<String, List<QDMail>> inboxMap;//收件箱列表

    /**
     * Like the other folder maps, keyed by account email and filled by addMailToMap; an account
     * with no mail in a folder has no key at all, which is why readers test containsKey before
     * calling get.
     */
    public Map<String, List<QDMail>> outBoxMap;//发件箱列表

    public Map<String, List<QDMail>> draftMap;//草稿列表

    public Map<String, List<QDMail>> delMap;//删除邮件列表

    public Map<String, List<QDMail>> sendingMap;//发送中邮件列表

    public Map<String, List<QDMail>> unreadInboxMap;//未读收件箱列表

    public TextView tvUnreadCount;//标题栏当前邮箱未读邮件数量

    /**
     * Empty or null selects the combined view across accounts, as setAdapterData and setTitleName
     * test it with TextUtils.isEmpty; otherwise it is the email whose folder maps are shown.
     */
    public String mailBox;//当前邮箱

    public int type;//0:收件箱，1:发件箱，2:草稿，3:删除，4:发送中

    /**
     * Only consulted for the combined view and for type 0; the unread counter toggles it and the
     * drawer rows set it.
     */
    public boolean isUnread;//是否只显示未读邮件

    public SmartRefreshLayout refreshLayout;

    /**
     * Set by the refresh listener before a batch starts, so the handler knows whether to end a
     * pull-to-refresh or a load-more.
     */
    public boolean isRefresh;

    public int count;

    /**
     * Also set by onGetDataResult for a refresh, where it is the size of the account list
     * received.
     */
    public int loadCount;//加载更多时，需要拉取的邮箱账号数量

    /**
     * Counts finished per-account fetches. Each readMail call and each failed start posts exactly
     * one message, so the batch is done when count reaches loadCount, the number of accounts
     * started, for a refresh as for load more: an account added during a refresh was not read in it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // count is reset to 0 before each batch starts.
            count++;
            if (isRefresh) {
                if (count >= loadCount) {
                    finishRefresh();
                    checkIsLoadMore();
                }
            } else {
                if (count >= loadCount) {
                    finishLoadMore();
                }
            }

        }
    };

    public TextView tvRead;//标记已读

    public ImageView ivCreate;//写邮件

    public ImageView ivDel;//删除邮件

    /**
     * Row of the long-pressed account in the drawer list; deleteEmail reads its email and gid and
     * later removes that row.
     */
    public int delPosition;

    public int delMailPosition;

    private QDMail delMail;//删除确认时选中的邮件

    public LinearLayout layoutBottom;

    /**
     * Chooses what onSure does: 0 deletes an account, 1 moves one mail to the deleted folder, 2
     * erases one mail, 3 and 4 do the same two things for the multi-selection.
     */
    public int warnType;

    /**
     * Becomes true only when a drag drops an account at a new position during sort mode, so
     * leaving sort mode sends the order to the server only if something moved.
     */
    public boolean isMove;

    /**
     * Sets up views and listeners before autoRefresh, because autoRefresh fires onRefresh through
     * the listener installed in setListener. The warn dialog is configured once here; callers
     * later only change its content and warnType before showing it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_list);
        initTitleView();
        initViews();
        setMenu();

        // Mail polling stays stopped for the life of this screen; onDestroy restarts it.
        if (SignService.getInstance() != null) {
            SignService.getInstance().stopMailPolling();
        }
        tvTitleBack.setText("");
        tvTitleName.setText(R.string.mail_default_title);
        tvUnreadCount.setText(getString(R.string.mail_unread_count, "0"));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleFunc.setVisibility(View.VISIBLE);
        ivTitleFunc.setImageResource(R.drawable.ic_mail_search);
        ivTitleRight.setImageResource(R.drawable.ic_mail_list);
        // Shows the refresh header and triggers onRefresh, which starts the account fetch.
        refreshLayout.autoRefresh();
        adapter = new QDMailAdapter(context);
        listView.setAdapter(adapter);
        accountAdapter = new QDMailAccountAdapter(context);
        sortListView.setAdapter(accountAdapter);
        allInboxList = new ArrayList<>();
        allUnreadInboxList = new ArrayList<>();
        inboxMap = new HashMap<>();
        outBoxMap = new HashMap<>();
        draftMap = new HashMap<>();
        delMap = new HashMap<>();
        sendingMap = new HashMap<>();
        unreadInboxMap = new HashMap<>();
        // The cancel button lets the user back out of any delete; confirming goes to
        // listener.onSure.
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setSureListener(listener);

        // Registration lets onEventResult receive the string notices; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SignService.getInstance() != null) {
            SignService.getInstance().restartPolling();
        }
        QDMailUtils.getInstance().reset();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Finds the views, fills the three fixed drawer rows and installs listeners; it has to run
     * before setMenu and before autoRefresh, which use listView and refreshLayout found here.
     */
    private void initViews() {

        drawerLayout = findViewById(R.id.drawer_layout);
        viewDrawer = findViewById(R.id.view_drawer);
        viewInbox = viewDrawer.findViewById(R.id.view_inbox);
        viewUnread = viewDrawer.findViewById(R.id.view_unread);
        viewMailAccount = viewDrawer.findViewById(R.id.view_mail_account);
        viewAddAccount = viewDrawer.findViewById(R.id.view_add_account);

        sortListView = viewDrawer.findViewById(R.id.sort_list_view);
        tvUnreadCount = findViewById(R.id.tv_unread_count);
        listView = findViewById(R.id.lv_list);
        ivCreate = findViewById(R.id.iv_create);
        refreshLayout = findViewById(R.id.refresh_layout);
        tvRead = findViewById(R.id.tv_read);
        ivDel = findViewById(R.id.iv_del);
        layoutBottom = findViewById(R.id.layout_bottom);

        initInbox();
        initUnread();
        initMailAccount();
        setListener();

        ivTitleRight.setOnClickListener(this);
        viewAddAccount.setOnClickListener(this);
        viewInbox.setOnClickListener(this);
        viewUnread.setOnClickListener(this);
        tvUnreadCount.setOnClickListener(this);
        tvTitleName.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        tvRead.setOnClickListener(this);
        ivTitleFunc.setOnClickListener(this);
        ivCreate.setOnClickListener(this);
    }

    /**
     * Rows of view type 0 get two 90 dp items, read at index 0 and delete at index 1; any other
     * view type gets a single 180 dp delete item at index 0, the same total width. onMenuItemClick
     * depends on this layout to map an index to an action.
     */
    private void setMenu() {
        SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (menu.getViewType() == 0) {
                    SwipeMenuItem item = new SwipeMenuItem(context);
                    item.setWidth(FileUtils.dp2px(context, 90));
                    item.setBackground(new ColorDrawable(Color.rgb(0xC7, 0xC7, 0xCD)));
                    item.setTitleColor(Color.WHITE);
                    item.setTitleSize(18);
                    item.setTitle(R.string.msg_read);
                    menu.addMenuItem(item);
                }
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                if (menu.getViewType() == 0) {
                    item.setWidth(FileUtils.dp2px(context, 90));
                } else {
                    item.setWidth(FileUtils.dp2px(context, 180));
                }
                item.setTitle(R.string.str_del);
                item.setTitleColor(Color.WHITE);
                item.setTitleSize(18);
                menu.addMenuItem(item);
            }
        };
        listView.setMenuCreator(menuCreator);
    }

    private void setListener() {
        // Refresh rebuilds from the server's account list; load more only fetches the boxes that
        // QDMailBoxDao still marks as able to load more.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout2) {
                isRefresh = false;
                loadMoreData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout2) {
                isRefresh = true;
                refresh();
            }
        });
        // Long press enters multi-select mode (mode 1), pre-selects the pressed mail and shows the
        // bottom bar with read and delete; onBackPressed or a finished bulk action returns to mode
        // 0.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setMode(1);
                adapter.addId(adapter.getItem(position).getId());
                adapter.notifyDataSetChanged();
                layoutBottom.setVisibility(View.VISIBLE);
                return true;
            }
        });
        // In multi-select mode a tap toggles the mail's selection. Otherwise drafts (type 2)
        // reopen in the send screen with request 159, and other folders open the detail screen
        // with request 158, passing the row index with the current folder, account and unread
        // filter.
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.getMode() == 1) {
                    adapter.changeId(adapter.getItem(position).getId());
                    adapter.notifyDataSetChanged();
                } else {
                    if (type == 2) {
                        Intent intent = new Intent(context, QDMailSendActivity.class);
                        intent.putExtra("mail", adapter.getItem(position));
                        intent.putExtra("email", adapter.getItem(position).getEmail());
                        startActivityForResult(intent, 159);
                    } else {
                        Intent intent = new Intent(context, QDMailDetailActivity.class);
                        intent.putExtra("index", position);
                        intent.putExtra("type", type);
                        intent.putExtra("email", mailBox);
                        intent.putExtra("isUnread", isUnread);
                        startActivityForResult(intent, 158);
                    }
                }
            }
        });
        // For view type 0, index 0 marks the mail read and index 1 deletes; for other view types
        // the only item deletes. In the deleted folder (type 3) deletion is permanent (warnType
        // 2); elsewhere the mail is moved there (warnType 1). Returning false lets the list close
        // the open swipe menu.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                QDMail mailEntity = adapter.getItem(position);
                if (menu.getViewType() == 0) {
                    if (index == 0) {
                        setMailRead(mailEntity.getId(), mailEntity.getEmail());
                    } else {
                        delMailPosition = position;
                        // The mail object is kept so onSure acts on this mail even if the list is
                        // rebuilt while the dialog is open.
                        delMail = mailEntity;
                        if (type != 3) {
                            warnType = 1;
                            getWarnDialog().setContent(R.string.mail_del_warn);
                        } else {
                            warnType = 2;
                            getWarnDialog().setContent(R.string.mail_del_completely_warn);
                        }
                        getWarnDialog().showDialog();
                    }
                } else {
                    delMailPosition = position;
                    delMail = mailEntity;
                    if (type != 3) {
                        warnType = 1;
                        getWarnDialog().setContent(R.string.mail_del_warn);
                    } else {
                        warnType = 2;
                        getWarnDialog().setContent(R.string.mail_del_completely_warn);
                    }
                    getWarnDialog().showDialog();
                }


                return false;
            }
        });

        // Selecting an account only redraws from the data already split; no fetch is started.
        sortListView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {
                QDMailEntity mailEntity = accountAdapter.getItem(position);
                mailBox = mailEntity.getEmail();
                setData();
                drawerLayout.closeDrawer(Gravity.END);
            }
        });

        // Account deletion needs confirmation; delPosition records which row onSure should delete.
        sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                warnType = 0;
                delPosition = position;
                getWarnDialog().setContent(R.string.del_mail_warn);
                getWarnDialog().showDialog();
                return true;
            }
        });

        // A drop onto the same row is ignored, so isMove stays false and no sort request follows.
        sortListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                if (from != to) {
                    isMove = true;
                    QDMailEntity item = accountAdapter.getItem(from);
                    accountAdapter.remove(from);
                    accountAdapter.insert(to, item);
                    accountAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A refresh always starts from the server account list rather than the cached one.
     */
    private void refresh() {
        getMailBoxList();
    }

    /**
     * Fetches the next page for each box QDMailBoxDao reports as able to load more, passing that
     * box's load time. With no such box, load more is disabled and the footer closed at once,
     * since no batch is started. An account missing from QDMailUtils, or one whose start throws,
     * posts -1 so the batch can still complete. Example: two boxes, one account unknown, gives
     * loadCount 2; the -1 message plus the other fetch's completion finish it.
     */
    private void loadMoreData() {
        count = 0;
        List<QDMailBoxInfo> mailBoxList = QDMailBoxDao.getInstance().getEnableLoadMoreBoxList();
        if (mailBoxList.size() <= 0) {
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.finishLoadMore();
        } else {
            loadCount = mailBoxList.size();
            for (QDMailBoxInfo info : mailBoxList) {
                QDMailEntity mailEntity = QDMailUtils.getInstance().getMail(info.getEmail());
                if (mailEntity != null) {
                    try {
                        // The stored password is decrypted first; recvIsSsl equal to 1 means SSL,
                        // and a server type exactly "imap" selects IMAP, any other value the other
                        // protocol; the port is passed as text.
                        QDMailUtils.getInstance().readMail(info.getEmail(), QDAES256.decryptPwdToString(mailEntity.getEmailPwd()), mailEntity.getRecvServer(), mailEntity.getRecvPort() + "", mailEntity.getRecvIsSsl() == 1, TextUtils.equals(mailEntity.getRecvServerType(), "imap"), info.getLoadTime(), handler);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }
    }

    /**
     * Shows the load-more footer only while at least one box can still load more; runs after a
     * refresh batch and after an account is added.
     */
    private void checkIsLoadMore() {
        List<QDMailBoxInfo> mailBoxList = QDMailBoxDao.getInstance().getEnableLoadMoreBoxList();
        if (mailBoxList.size() <= 0) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * On error, finishRefresh still rebuilds from the local database. A null or empty list ends
     * the refresh at once, because no fetch would report to the handler. visibleMailBoxList runs
     * on every success and reads QDMailUtils' account list, which onGetDataResult has just
     * replaced when the list was not empty.
     */
    private void getMailBoxList() {
        QDClient.getInstance().getWorkManager().getMailBoxList(new QDResultCallBack<String>() {
            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
                finishRefresh();
            }

            @Override
            public void onSuccess(String result) {
                // This local named type shadows the folder field type inside the callback.
                Type type = new TypeToken<List<QDMailEntity>>() {
                }.getType();
                List<QDMailEntity> list = (List<QDMailEntity>) QDGson.getGson().fromJson(result, type);
                if (list != null && list.size() > 0) {
                    onGetDataResult(list);
                } else {
                    finishRefresh();
                }

                visibleMailBoxList();
            }
        });


    }

    /**
     * Replaces the account list in the drawer and in QDMailUtils, rebuilds the email-to-account
     * map, starts one readMail per account, and then drops local data for emails not in the new
     * list.
     */
    private void onGetDataResult(List<QDMailEntity> accountList) {
        // Must be reset before the first readMail call, because the handler compares count with
        // loadCount, the size of this list.
        count = 0;
        loadCount = accountList.size();
        accountAdapter.setDataList(accountList);
        QDMailUtils.getInstance().setMailList(accountList);
        // Clearing before the adds keeps accounts absent from the new list out of the map.
        QDMailUtils.getInstance().clearMailMap();
        List<String> boxList = new ArrayList<>();
        for (QDMailEntity mailEntity : accountList) {
            String email = mailEntity.getEmail();
            QDMailUtils.getInstance().addMailMap(email, mailEntity);
            boxList.add(email);
            try {
                QDMailUtils.getInstance().readMail(email, QDAES256.decryptPwdToString(mailEntity.getEmailPwd()), mailEntity.getRecvServer(), mailEntity.getRecvPort() + "", mailEntity.getRecvIsSsl() == 1, TextUtils.equals(mailEntity.getRecvServerType(), "imap"), handler);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed start still posts one message, otherwise count would never reach
                // loadCount and the refresh header would stay open.
                handler.sendEmptyMessage(-1);
            }

        }
        // Runs right after the fetches are started, not after they finish; it removes stored mails
        // and box info for emails not in the list just received.
        QDMailDao.getInstance().deleteMailWithNotInEmailList(boxList);
        QDMailBoxDao.getInstance().deleteMailBoxInfoWithNotInEmailList(boxList);
    }

    /**
     * Ending either kind of batch rebuilds the lists, so fetched mail shows only once the whole
     * batch is done.
     */
    private void finishRefresh() {
        refreshLayout.finishRefresh();
        splitMailData();
    }

    private void finishLoadMore() {
        refreshLayout.finishLoadMore();
        splitMailData();
    }

    /**
     * The row's info text becomes tvAllMailCount, which setData updates.
     */
    private void initInbox() {
        MailHolder holder = new MailHolder(viewInbox);
        holder.ivIcon.setImageResource(R.drawable.ic_inbox);
        holder.tvName.setText(R.string.all_inbox);
        tvAllMailCount = holder.tvInfo;
    }

    private void initUnread() {
        MailHolder holder = new MailHolder(viewUnread);
        holder.ivIcon.setImageResource(R.drawable.ic_mail_unread1);
        holder.tvName.setText(R.string.all_unread);
        tvAllUnread = holder.tvInfo;
        ivAllMailUnread = holder.ivIcon;
    }

    /**
     * The arrow enters sort mode, and only with two or more accounts; isMove is cleared on entry
     * so only drags made in this session count. The done text leaves sort mode and calls sortEmail
     * only if a drop changed the order.
     */
    private void initMailAccount() {
        final MailHolder holder = new MailHolder(viewMailAccount);
        holder.ivIcon.setImageResource(R.drawable.ic_mail_account);
        holder.tvName.setText(R.string.email_account);
        holder.ivArrow.setImageResource(R.drawable.ic_mail_sort);
        holder.ivArrow.setColorFilter(Color.parseColor("#0091FF"));
        holder.tvFunc.setText(R.string.str_complete);
        holder.ivArrow.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (accountAdapter.getCount() < 2) {
                    return;
                }
                isMove = false;
                accountAdapter.setMove(true);
                accountAdapter.notifyDataSetChanged();
                holder.ivArrow.setVisibility(View.GONE);
                holder.tvFunc.setVisibility(View.VISIBLE);
            }
        });

        holder.tvFunc.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                accountAdapter.setMove(false);
                accountAdapter.notifyDataSetChanged();
                holder.ivArrow.setVisibility(View.VISIBLE);
                holder.tvFunc.setVisibility(View.GONE);
                if (isMove) {
                    sortEmail();
                }
            }
        });
    }

    /**
     * Refreshes the drawer counters, the main list and the per-account unread counts from the
     * lists splitMailData built, without changing them. Both drawer counters show the unread inbox
     * count: with 3 unread mails both read 3 and the icon is ic_mail_unread1; with none,
     * ic_mail_unread2.
     */
    private void setData() {
        tvAllMailCount.setText(String.valueOf(allUnreadInboxList.size()));
        tvAllUnread.setText(String.valueOf(allUnreadInboxList.size()));
        if (allUnreadInboxList.size() == 0) {
            ivAllMailUnread.setImageResource(R.drawable.ic_mail_unread2);
        } else {
            ivAllMailUnread.setImageResource(R.drawable.ic_mail_unread1);
        }
        setAdapterData();
        accountAdapter.setCountMap(unreadInboxMap);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * With no account selected the combined inbox or combined unread list is shown; with an
     * account, the map for its folder type, where the unread filter applies only to type 0. A type
     * outside 0 to 4 leaves the adapter's previous data. The first visible row is saved first and
     * restored only if still in range: with pos 12 and 10 items it is not restored.
     */
    private void setAdapterData() {
        setTitleName();
        int pos = listView.getFirstVisiblePosition();
        if (TextUtils.isEmpty(mailBox)) {
            if (isUnread) {
                adapter.setDataList(allUnreadInboxList);
            } else {
                adapter.setDataList(allInboxList);
            }
        } else {

            if (type == 0) {
                if (isUnread) {
                    setMailBoxData(mailBox, unreadInboxMap);
                } else {
                    setMailBoxData(mailBox, inboxMap);
                }
            } else if (type == 1) {
                setMailBoxData(mailBox, outBoxMap);
            } else if (type == 2) {
                setMailBoxData(mailBox, draftMap);
            } else if (type == 3) {
                setMailBoxData(mailBox, delMap);
            } else if (type == 4) {
                setMailBoxData(mailBox, sendingMap);
            }
        }

        if (pos < adapter.getCount()) {
            listView.setSelection(pos);
        }
    }

    /**
     * A missing key passes null to setDataList, which is how an account with no mail in that
     * folder is shown.
     */
    private void setMailBoxData(String mailBox, Map<String, List<QDMail>> map) {
        if (map.containsKey(mailBox)) {
            adapter.setDataList(map.get(mailBox));
        } else {
            adapter.setDataList(null);
        }
    }

    /**
     * The mark-read button appears only for the inbox type. The combined view hides the status
     * line and the arrow and shows the combined unread count; an account view shows its email and
     * a down arrow, since tapping the title opens the folder popup there. The inbox title carries
     * the unread count, the draft title the draft total.
     */
    private void setTitleName() {
        if (this.type == 0) {
            tvRead.setVisibility(View.VISIBLE);
        } else {
            tvRead.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(mailBox)) {
            tvTitleStatus.setVisibility(View.GONE);
            if (isUnread) {
                tvTitleName.setText(R.string.all_unread);
            } else {
                tvTitleName.setText(R.string.mail_default_title);
            }
            tvTitleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, 0, 0);
            tvUnreadCount.setText(getString(R.string.mail_unread_count,
                    String.valueOf(allUnreadInboxList.size())));
        } else {
            tvTitleStatus.setVisibility(View.VISIBLE);
            tvTitleStatus.setText(mailBox);

            if (type == 0) {
                tvTitleName.setText(getString(R.string.mail_inbox, String.valueOf(unreadInboxMap.containsKey(mailBox) ? unreadInboxMap.get(mailBox).size() : 0)));
                tvUnreadCount.setText(getString(R.string.mail_unread_count, String.valueOf(unreadInboxMap.containsKey(mailBox) ? unreadInboxMap.get(mailBox).size() : 0)));
            } else if (type == 1) {
                tvTitleName.setText(R.string.mail_outbox);
            } else if (type == 2) {
                tvTitleName.setText(getString(R.string.mail_draft, String.valueOf(draftMap.containsKey(mailBox) ? draftMap.get(mailBox).size() : 0)));
            } else if (type == 3) {
                tvTitleName.setText(R.string.mail_recycler);
            } else if (type == 4) {
                tvTitleName.setText(R.string.mail_sending);
            }

            tvTitleName.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                    0, R.drawable.ic_mail_arrow_down, 0);
        }
    }

    /**
     * Builds the folder picker under the title bar for the selected account; each row shows the
     * size of that folder's list, counting only unread mail for the inbox. Choosing a row sets
     * type and reloads the list from the split data, and the unread counter stays visible only for
     * the inbox. The background is dimmed to 0.8 while open and restored to 1 on dismiss.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_mail, null);
        View viewInbox = view.findViewById(R.id.view_inbox);
        View viewOutBox = view.findViewById(R.id.view_outbox);
        View viewDraft = view.findViewById(R.id.view_draft);
        View viewDel = view.findViewById(R.id.view_recycler);
        View viewSending = view.findViewById(R.id.view_sending);
        initPopupView(viewInbox, R.drawable.ic_mail_inbox, R.string.mail_inbox, unreadInboxMap.containsKey(mailBox) ? unreadInboxMap.get(mailBox).size() : 0);
        initPopupView(viewOutBox, R.drawable.ic_mail_outbox, R.string.mail_outbox, outBoxMap.containsKey(mailBox) ? outBoxMap.get(mailBox).size() : 0);
        initPopupView(viewDraft, R.drawable.ic_mail_draft, R.string.mail_draft, draftMap.containsKey(mailBox) ? draftMap.get(mailBox).size() : 0);
        initPopupView(viewDel, R.drawable.ic_mail_recycle, R.string.mail_recycler, delMap.containsKey(mailBox) ? delMap.get(mailBox).size() : 0);
        initPopupView(viewSending, R.drawable.ic_mail_sending, R.string.mail_sending, sendingMap.containsKey(mailBox) ? sendingMap.get(mailBox).size() : 0);
        final PopupWindow recentPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        viewInbox.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvUnreadCount.setVisibility(View.VISIBLE);
                recentPopup.dismiss();
                type = 0;
                setAdapterData();
            }
        });

        viewSending.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvUnreadCount.setVisibility(View.GONE);
                recentPopup.dismiss();
                type = 4;
                setAdapterData();
            }
        });

        viewOutBox.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvUnreadCount.setVisibility(View.GONE);
                recentPopup.dismiss();
                type = 1;
                setAdapterData();
            }
        });
        viewDraft.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvUnreadCount.setVisibility(View.GONE);
                recentPopup.dismiss();
                type = 2;
                setAdapterData();
            }
        });
        viewDel.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                tvUnreadCount.setVisibility(View.GONE);
                recentPopup.dismiss();
                type = 3;
                setAdapterData();
            }
        });
        recentPopup.setTouchable(true);
        recentPopup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes every touch on to the popup's normal handling.
                return false;
            }
        });
        recentPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        recentPopup.setBackgroundDrawable(new BitmapDrawable());
        recentPopup.showAsDropDown(viewTitle, 0, 0, Gravity.BOTTOM);
        backgroundAlpha(0.8f);
    }

    /**
     * nameId is a format string that receives the count as its argument.
     */
    private void initPopupView(View view, int resId, int nameId, int unreadCount) {
        MailHolder holder = new MailHolder(view);
        holder.ivIcon.setImageResource(resId);
        holder.tvName.setText(getString(nameId, String.valueOf(unreadCount)));
        holder.ivArrow.setVisibility(View.INVISIBLE);
        holder.ivLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends the account gids in the order they now appear in the drawer.
     */
    private void sortEmail() {
        List<QDMailEntity> emailList = accountAdapter.getDataList();
        List<String> list = new ArrayList<>();
        for (QDMailEntity mail : emailList) {
            list.add(mail.getGid());
        }

        QDClient.getInstance().getWorkManager().sortEmail(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                drawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.view_add_account:
                QDMailDialogFragment dialogFragment = new QDMailDialogFragment();
                dialogFragment.showNow(getSupportFragmentManager(), "QDMailDialogFragment");
                break;
            case R.id.tv_unread_count:
                // Flips between all and unread mail and redraws; the filter only affects the
                // combined view and the inbox.
                isUnread = !isUnread;
                setData();
                break;
            case R.id.view_inbox:
            case R.id.view_unread:
                // Clearing mailBox selects the combined view across all accounts.
                mailBox = "";
                if (v.getId() == R.id.view_unread) {
                    isUnread = true;
                } else {
                    isUnread = false;
                }
                setData();
                drawerLayout.closeDrawer(Gravity.END);
                break;

            case R.id.tv_title_name:
                // The folder popup exists only for a selected account, and is blocked while
                // multi-select is active, shown by the visible bottom bar.
                if (TextUtils.isEmpty(mailBox)) {
                    return;
                } else {
                    if (layoutBottom.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    showPopupWindow();
                }
                break;
            case R.id.tv_read:
                // A bulk action needs at least one selected mail.
                if (adapter.getIdList() == null || adapter.getIdList().size() == 0) {
                    QDUtil.showToast(context, R.string.mail_multi_warn);
                    return;
                }
                // Marks the selection read, then leaves multi-select mode.
                setMailRead();
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
                layoutBottom.setVisibility(View.GONE);
                break;
            case R.id.iv_del:
                if (adapter.getIdList() == null || adapter.getIdList().size() == 0) {
                    QDUtil.showToast(context, R.string.mail_multi_warn);
                    return;
                }
                // The same rule as the swipe menu: permanent delete in the deleted folder, move
                // elsewhere, with 3 and 4 as the bulk variants.
                if (type != 3) {
                    warnType = 3;
                    getWarnDialog().setContent(R.string.mail_del_warn);
                } else {
                    warnType = 4;
                    getWarnDialog().setContent(R.string.mail_del_completely_warn);
                }
                getWarnDialog().showDialog();
                break;
            case R.id.iv_title_func:
                startActivity(new Intent(context, QDMailSearchActivity.class));
                break;
            // The current mailBox is passed even when empty, that is, in the combined view.
            case R.id.iv_create:
                Intent intent = new Intent(context, QDMailSendActivity.class);
                intent.putExtra("email", mailBox);
                startActivityForResult(intent, 159);
                break;
        }
    }

    /**
     * Deletes the account on the server, then locally removes its drawer row, its QDMailUtils
     * entry, its box info, its stored mails and the directory named after its email under
     * MAIL_PATH, and rebuilds the lists. The email is read before the request because the row is
     * gone once the callback runs.
     */
    private void deleteEmail() {
        getWaitingDialog().showDialog();
        final String email = accountAdapter.getItem(delPosition).getEmail();
        QDClient.getInstance().getWorkManager().delEmail(accountAdapter.getItem(delPosition).getGid(), new QDResultCallBack() {
            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().dismissDialog();
                accountAdapter.remove(delPosition);
                accountAdapter.notifyDataSetChanged();
                deleteMailBox(email);
                splitMailData();
            }
        });
    }

    /**
     * Moves one mail to folder type 3, the deleted folder, instead of erasing it; the DAO takes
     * the mail id first, then the email.
     */
    private void deleteMail(String mailId, String email) {
        QDMailDao.getInstance().updateMailTypeWithMailIdAndEmail(mailId, email, 3);
        splitMailData();
    }

    /**
     * Acts on the ids selected in multi-select mode.
     */
    private void deleteMail() {
        QDMailDao.getInstance().updateMailTypeWithMailList(adapter.getIdList(), 3);
        splitMailData();
    }

    /**
     * Erases one mail from the database; used only from the deleted folder.
     */
    private void deleteMailCompletely(String mailId, String email) {
        QDMailDao.getInstance().deleteMailWithEmailAndMailId(mailId, email);
        splitMailData();
    }

    private void deleteMailCompletely() {
        QDMailDao.getInstance().deleteMailWithMailIdList(adapter.getIdList());
        splitMailData();
    }

    /**
     * The directory path is built as MAIL_PATH, the email and a trailing separator.
     */
    private void deleteMailBox(String email) {
        QDMailUtils.getInstance().removeMail(email);
        QDMailBoxDao.getInstance().deleteMailBoxInfo(email);
        QDMailDao.getInstance().deleteMailWithEmail(email);
        FilePaths.getInstance().deleteDirectory(FilePaths.MAIL_PATH + email + File.separator);
    }

    /**
     * The change appears in the lists once splitMailData reloads from the database.
     */
    private void setMailRead() {
        QDMailDao.getInstance().setMailReadWithMailIdList(adapter.getIdList());
        splitMailData();
    }

    private void setMailRead(String mailId, String email) {
        QDMailDao.getInstance().setMailReadWithEmailAndMailId(mailId, email);
        splitMailData();
    }

    /**
     * Everything is emptied before a rebuild; without this splitMailData would append every mail a
     * second time.
     */
    private void clearData() {
        allInboxList.clear();
        allUnreadInboxList.clear();
        inboxMap.clear();
        outBoxMap.clear();
        draftMap.clear();
        delMap.clear();
        sendingMap.clear();
        unreadInboxMap.clear();
    }

    /**
     * Example: an unread type 0 mail of account A lands in allInboxList, allUnreadInboxList,
     * inboxMap under A and unreadInboxMap under A; a type 3 mail lands only in delMap under A.
     * Mails of any other type are skipped. setData then redraws with the new contents.
     */
    private void splitMailData() {
        clearData();
        List<QDMail> mailList = QDMailDao.getInstance().getAllMailList();
        for (QDMail mail : mailList) {
            int mailType = mail.getType();
            if (mailType == 0) { //收件箱
                if (mail.getReadFlag() == 0) { //未读
                    allUnreadInboxList.add(mail);
                    addMailToMap(mail, unreadInboxMap);
                }
                allInboxList.add(mail);
                addMailToMap(mail, inboxMap);
            } else if (mailType == 1) { //发件箱
                addMailToMap(mail, outBoxMap);
            } else if (mailType == 2) { //草稿箱
                addMailToMap(mail, draftMap);
            } else if (mailType == 3) { //已删除
                addMailToMap(mail, delMap);
            } else if (mailType == 4) {
                addMailToMap(mail, sendingMap); // 待发送
            }
        }
        setData();
    }

    /**
     * The per-account list is created on the first mail of that account and keeps the order the
     * DAO returned.
     */
    private void addMailToMap(QDMail mail, Map<String, List<QDMail>> map) {
        String email = mail.getEmail();
        if (map.containsKey(email)) {
            List<QDMail> list = map.get(email);
            list.add(mail);
        } else {
            List<QDMail> list = new ArrayList<>();
            list.add(mail);
            map.put(email, list);
        }
    }

    /**
     * Adds a new account to the drawer and to QDMailUtils and redraws; no fetch is started here.
     */
    public void addMailBox(QDMailEntity mailEntity) {
        accountAdapter.addData(mailEntity);
        QDMailUtils.getInstance().addMail(mailEntity);
        visibleMailBoxList();
        splitMailData();
        checkIsLoadMore();
    }

    /**
     * With no account the compose button and the account list are hidden.
     */
    private void visibleMailBoxList() {
        List<QDMailEntity> list = QDMailUtils.getInstance().getMailList();
        if (list != null && list.size() > 0) {
            ivCreate.setVisibility(View.VISIBLE);
            sortListView.setVisibility(View.VISIBLE);
        } else {
            ivCreate.setVisibility(View.GONE);
            sortListView.setVisibility(View.GONE);
        }
    }

    /**
     * Back first leaves multi-select mode; only a second press closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (adapter.getMode() == 1) {
            adapter.setMode(0);
            adapter.notifyDataSetChanged();
            layoutBottom.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only RESULT_OK is handled. 159 (the send screen) just reloads. 158 (the detail screen)
     * reloads when no data comes back; with data, the returned mail is moved to the deleted
     * folder, which also reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 159) {
                splitMailData();
            } else if (requestCode == 158) {
                if(data==null){
                    splitMailData();
                }else {
                    String email = data.getStringExtra("email");
                    String mailId = data.getStringExtra("mailId");
                    deleteMail(mailId, email);
                }
            }
        }
    }

    /**
     * The multi-select variants also leave selection mode and hide the bottom bar.
     */
    public QDWarnDialog.SureListener listener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            if (warnType == 0) {
                deleteEmail();
            } else if (warnType == 1) {
                // delMail is the mail chosen when the dialog opened, so a reload of the list
                // before confirming does not change which mail is affected.
                QDMail mail = delMail;
                deleteMail(mail.getId(), mail.getEmail());
            } else if (warnType == 2) {
                QDMail mail = delMail;
                deleteMailCompletely(mail.getId(), mail.getEmail());
            } else if (warnType == 3) {
                deleteMail();
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
                layoutBottom.setVisibility(View.GONE);
            } else if (warnType == 4) {
                deleteMailCompletely();
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
                layoutBottom.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 接收邮件相关通知
     *
     * @param name 传过来的通知名
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventResult(String name) {
        // Delivered on the main thread, so views can be changed directly; each known notice
        // reloads the lists, and the send notices also show a toast.
        if (TextUtils.equals(name, "refreshMail")) {
            splitMailData();
        } else if (TextUtils.equals(name, "sendMailFailed")) {
            QDUtil.showToast(context, R.string.mail_send_failed);
            splitMailData();
        }else  if(TextUtils.equals(name, "sendMailSuccess")){
            QDUtil.showToast(context, R.string.mail_send_success);
            splitMailData();
        }

    }

}
