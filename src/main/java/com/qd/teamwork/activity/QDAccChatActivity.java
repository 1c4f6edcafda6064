/*
 * Shows one official account's message stream and its menu bar. onCreate loads the stored messages
 * for accId into MessageAdapter, marks them read, registers for live messages and asks the account
 * manager for menus. onReceiveMsg appends arriving messages for the same account while the screen
 * is open, and onPause clears the unread state again if any arrived. Pulling down pages in older
 * stored messages before the first one shown. renderMenus builds the menu bar, whose buttons
 * either open a URL in QDWebActivity or show a popup list of sub menus through showSubMenuPopup.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.model.QDAccMenuModel;
import com.qd.teamwork.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import unnamed.AccMenuAdapter;
import unnamed.FileUtils;
import unnamed.MessageAdapter;
import unnamed.MultiClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 公众号会话窗口界面
 */
public class QDAccChatActivity extends QDBaseActivity implements QDMessageCallBack {

    public MessageAdapter messageAdapter;

    public ListView messageListView;
    public SmartRefreshLayout refreshLayout;
    public LinearLayout bottomLayout;

    public String accId;
    /**
     * Set once a message for this account arrives while the screen is open; onPause reads it to
     * decide whether the stored read state and session badge must be cleared again. Nothing here
     * resets it to false, so every later pause repeats the clearing.
     */
    public boolean hasNewMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_chat);
        bottomLayout = findViewById(R.id.ll_ac_bottom_layout);
        messageListView = findViewById(R.id.lv_ac_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        initTitleView();
        tvTitleBack.setText(getIntent().getStringExtra("title"));
        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_title_more);
        // accId is the app code for every message and session lookup below, and it is also
        // forwarded to the detail screen.
        accId = getIntent().getStringExtra("accId");
        getWaitingDialog().showDialog();
        // The menu request runs while the waiting dialog is shown. On failure the bottom bar is
        // hidden and the screen remains a plain message list.
        QDClient.getInstance().getAccManager().getAccMenus(accId, new QDResultCallBack<List<QDAccMenuModel>>() {
            @Override
            public void onSuccess(List<QDAccMenuModel> qdAccMenuModels) {
                getWaitingDialog().dismissDialog();
                renderMenus(qdAccMenuModels);
            }

            @Override
            public void onError(String errMsg) {
                getWaitingDialog().dismissDialog();
                bottomLayout.setVisibility(View.GONE);
            }
        });

        refreshLayout.setEnableLoadMore(false);
        List<QDMessage> localList = QDMessageDao.getInstance().getMessageByAppCode(accId);
        // If the caller passed no title, the sender name of the first stored message is used
        // instead. With no stored messages the title stays empty until onReceiveMsg can fill it.
        if (TextUtils.isEmpty(tvTitleBack.getText().toString()) && localList.size() > 0) {
            tvTitleBack.setText(localList.get(0).getSenderName());
        }
        // Fewer than 20 stored messages is taken as the whole history, so pull-to-refresh is
        // switched off from the start.
        if (localList.size() < 20) {
            refreshLayout.setEnableRefresh(false);
        }
        messageAdapter = new MessageAdapter(context, localList);
        messageListView.setAdapter(messageAdapter);
        // Only the newest unread message of this account is passed to setMsgRead.
        QDMessage lastMessage = QDMessageDao.getInstance().getLastUnreadMessageByAppCode(accId);
        if (lastMessage != null) {
            QDClient.getInstance().setMsgRead(lastMessage);
        }
        // The scroll to the last row is delayed by 100 ms, giving the list time to lay out the
        // adapter rows before the bottom one is selected.
        messageListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(messageAdapter.getCount() - 1);
            }
        }, 100);

        ivTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDAccDetailActivity.class);
                intent.putExtra("accId", accId);
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // An empty list has no first message to page back from, so refresh ends at once
                // and is disabled.
                if (messageAdapter.getCount() == 0) {
                    refreshLayout.finishRefresh(true);
                    refreshLayout.setEnableRefresh(false);
                    return;
                }
                // load older messages before the first one shown
                QDMessage firstMessage = messageAdapter.getItem(0);
                long firstMessageTime = firstMessage.getCreateTime();
                List<QDMessage> messages = QDMessageDao.getInstance()
                    .loadMoreMessageWithAppCodeBeforeTime(accId, firstMessageTime);
                // A page shorter than 20 is taken to mean no older messages remain, so further
                // pulls are disabled.
                if (messages.size() < 20) {
                    refreshLayout.setEnableRefresh(false);
                }
                messageAdapter.addHistoryMessages(messages);
                // After the older messages are prepended, selecting index messages.size() keeps
                // the message that was first before at the top. With 20 loaded, row 20 is that old
                // first message.
                messageListView.setSelection(messages.size());
                refreshLayout.finishRefresh(true);
            }
        });

        //设置已读标记和会话的角标
        QDMessageDao.getInstance().setMessageReadByAppCode(accId);
        QDSessionDao.getInstance().updateSessionPoint(accId, 0);
        //设置消息回调
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addCallBack call at the end of onCreate.
        QDMessageCallBackManager.getInstance().removeLast();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onCreate already marked everything stored at that time, so this runs only when messages
        // arrived afterwards.
        if (hasNewMessage) {
            QDMessageDao.getInstance().setMessageReadByAppCode(accId);
            QDSessionDao.getInstance().updateSessionPoint(accId, 0);
        }
    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String appCode) {
        // Callbacks arrive for every account; only those whose app code equals accId, ignoring
        // case, change this screen.
        if (appCode.equalsIgnoreCase(accId)) {
            hasNewMessage = true;
            messageAdapter.addMessages(list);
            if (TextUtils.isEmpty(tvTitleBack.getText().toString()) && list.size() > 0) {
                tvTitleBack.setText(list.get(0).getSenderName());
            }
            messageListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageListView.setSelection(messageAdapter.getCount() - 1);
                }
            }, 100);
            //请求发送已读指令
            QDClient.getInstance().setMsgRead(list.get(list.size() - 1));
        }
    }

    @Override
    public void onMessageSetTopOrUnTop(String sessionCode) {

    }

    @Override
    public void onSecretMessageRead(String appCode, long messageId) {

    }

    @Override
    public void onMessageClear() {

    }

    @Override
    public void onMessageCanceled(String appCode, String messageId) {

    }

    @Override
    public void onMessageConfirmed(String messageId) {

    }

    @Override
    public void onDeleteMessage(String messageId, String conversationId) {

    }

    @Override
    public void onCmdMessageRead(String appCode, String messageId) {

    }

    @Override
    public void onMessageRead(String resp, long messageId) {

    }

    /**
     * Replaces the bottom bar contents with one weighted button per top-level menu, and hides the
     * bar for a null or empty list. Each button shows the menu name, with a leading menu icon when
     * it has sub menus. Tapping a button without sub menus opens its URL if it has one; tapping
     * one with sub menus shows them in a popup anchored on that button.
     */
    public final void renderMenus(List<QDAccMenuModel> menuList) {
        if (menuList == null || menuList.size() == 0) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.removeAllViews();
        // One LayoutParams object with weight 1 and wrap-content width is shared by every button,
        // so the buttons divide the bar width by weight.
        LinearLayout.LayoutParams layoutParams
            = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int len = menuList.size();
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                layoutParams.setMargins(5, 0, 0, 0);
            }
            final QDAccMenuModel menuModel = menuList.get(i);
            LinearLayout linearLayout = new LinearLayout(QDAccChatActivity.this);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setBackgroundResource(R.drawable.bg_item_white_click);
            TextView textView = new TextView(QDAccChatActivity.this);
            textView.setText(menuModel.getName());
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(16);
            List<QDAccMenuModel> subMenus = menuModel.getSubMenus();
            if (subMenus != null && subMenus.size() != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_acc_menu,
                    0, 0, 0);
                textView.setCompoundDrawablePadding(10);
            }
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
            bottomLayout.addView(linearLayout, layoutParams);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subMenus == null || subMenus.size() == 0) {
                        String url = menuModel.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            openUrl(url);
                        }
                    } else {
                        showSubMenuPopup(linearLayout, menuModel.getSubMenus());
                    }
                }
            });
        }
    }

    public final void showSubMenuPopup(View anchor, final List<QDAccMenuModel> subMenus) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_acc_menu, null);
        ListView listView = view.findViewById(R.id.list_view);
        AccMenuAdapter adapter = new AccMenuAdapter(context, subMenus);
        listView.setAdapter(adapter);
        final PopupWindow popupWindow = new PopupWindow(view,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // measure(0, 0) uses an unspecified spec, giving each view its natural size. Row heights
        // are summed from fresh adapter views because the popup is not shown yet and its list has
        // no laid-out children.
        int totalHeight = 0;
        view.measure(0, 0);
        int viewWidth = view.getMeasuredWidth();
        for (int i = 0; i < adapter.getCount(); i++) {
            View childView = adapter.getView(i, null, listView);
            childView.measure(0, 0);
            totalHeight += childView.getMeasuredHeight();
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // The popup is centred horizontally over the anchor and drawn 10 px above it. An anchor at
        // x 100 with width 200 and a popup 120 px wide gives x = 100 + 100 - 60 = 140. An anchor
        // top of 1800 with rows totalling 300 gives y = 1490.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
            location[0] + anchor.getWidth() / 2 - viewWidth / 2,
            location[1] - totalHeight - 10);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every sub-menu tap dismisses the popup, whether or not the item has a URL.
                String url = subMenus.get(position).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    openUrl(url);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Menu URLs pass through FileUtils.getAbsoluteUrl before QDWebActivity receives them as the
     * webUrl extra.
     */
    public void openUrl(String url) {
        Intent intent = new Intent(context, QDWebActivity.class);
        intent.putExtra("webUrl", FileUtils.getAbsoluteUrl(url));
        startActivity(intent);
    }
}
