/*
 * Lists secret sessions and opens a secret chat for a tapped session or a newly picked contact.
 * initData reloads the sessions from QDSessionDao in onResume, and again when a received batch's
 * first message has ctype 4. Swiping a row deletes the session from the database and the adapter.
 * The title's add icon opens the contact picker without the current user, and onActivityResult
 * turns the picked contact into a chat. The activity registers as a message callback in onCreate
 * and unregisters in onDestroy.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import java.util.ArrayList;
import java.util.List;

import unnamed.FileUtils;
import unnamed.SessionAdapter;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import unnamed.MultiItemClickListener;

/**
 * 阅后即焚会话列表页面
 */
public class QDSecretActivity extends QDBaseActivity implements QDMessageCallBack {

    public SwipeMenuListView listView;
    public ViewStub emptyStub;
    public SessionAdapter sessionAdapter;

    public final void initData() {

        // Replaces the adapter's list with a fresh database read each time; nothing is merged.
        List<QDSession> sessionList = QDSessionDao.getInstance().getSecretSession();

        sessionAdapter.setSessions(sessionList);
    }

    public final void initView() {

        listView = findViewById(R.id.lv_list);
        emptyStub = findViewById(R.id.view_stub);
        // The stub is shown and set as the empty view before any data loads, so an empty list
        // shows it at once.
        emptyStub.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyStub);

        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> parent, View view, int position, long id) {

                // 清理过期阅后即焚消息
                QDMessageDao.getInstance().deleteMessageTimeOut();

                QDSession item = sessionAdapter.getItem(position);
                // Session ids carry a "secret_" prefix that is removed to get the chat id, so
                // "secret_u42" becomes "u42".
                String id1 = item.getId().replace("secret_", "");

                // 进入聊天页
                Intent intent = new Intent(context, QDSecretChatActivity.class);

                intent.putExtra("chatId", id1);
                intent.putExtra("chatName", item.getName());
                intent.putExtra("chatAvatar", item.getIcon());
                startActivity(intent);

            }
        });

        // 侧滑删除事件
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // 删除数据库
                QDSession item = sessionAdapter.getItem(position);
                // The item is read before removeItem, because the position would then point at
                // another row. The database row is deleted by the full prefixed id.
                QDSessionDao.getInstance().deleteSessionById(item.getId());

                sessionAdapter.removeItem(position);

                // When the last row goes, the stub is set as the empty view and shown again.
                if (sessionAdapter.getCount() == 0){

                    listView.setEmptyView(emptyStub);
                    emptyStub.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secret);

        initTitleView();

        initView();

        setMenu();

        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setImageResource(R.mipmap.ic_add);

        tvTitleBack.setText(R.string.secret_chat);

        sessionAdapter = new SessionAdapter(context, 0);
        listView.setAdapter(sessionAdapter);
        // setSecret(true) is called right after the adapter is attached, before initData fills it
        // in onResume.
        sessionAdapter.setSecret(true);

        // 选择阅后即焚的对象
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 过滤掉自己
                ArrayList<String> bans = new ArrayList<>(1);
                // The current user's id is the only banned id, so the picker leaves out oneself.
                // Request code 100 is what onActivityResult checks for.
                bans.add(QDLoginInfo.getInstance().getUserId());

                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putStringArrayListExtra("banIdList", bans);
                intent.putExtra("selectMode", 1003);

                startActivityForResult(intent, 100);
            }
        });

        // 添加消息监听
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    /**
     * Pairs with addCallBack in onCreate, so the page is not left registered after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 从消息分发中移除当前监听
        QDMessageCallBackManager.getInstance().removeCallBack(this);
    }


    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume picks up sessions that were created or changed while a chat
        // page was open.
        initData();

    }

    public final void setMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem whiteItem = new SwipeMenuItem(context);

                // The delete item has a red background and a 90dp width.
                whiteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                whiteItem.setWidth(FileUtils.dp2px(context, 90));
                whiteItem.setTitle(R.string.str_del);
                whiteItem.setTitleColor(Color.WHITE);
                whiteItem.setTitleSize(18);
                menu.addMenuItem(whiteItem);
            }
        };

        listView.setMenuCreator(creator);
    }

    /**
     * These callbacks stay empty: the list reacts only to received messages and to clears.
     */
    @Override
    public void onCmdMessageRead(String chatId, String msgId) {

    }

    @Override
    public void onDeleteMessage(String chatId, String msgId) {

    }

    @Override
    public void onMessageCanceled(String chatId, String msgId) {

    }

    @Override
    public void onReceiveMsg(List<QDMessage> list, String content) {

        // Only the first message of the batch is checked, and a ctype of 4 reloads the whole list.
        if (list.get(0).getCtype() == 4){

            initData();
        }
    }

    @Override
    public void onMessageConfirmed(String msgId) {

    }

    @Override
    public void onMessageRead(String chatId, long msgKey) {

    }

    @Override
    public void onSecretMessageRead(String secretBeginTime, long msgKey) {

    }

    @Override
    public void onMessageClear() {

        // Only the adapter is emptied here; the database is not touched.
        sessionAdapter.clear();
    }

    @Override
    public void onMessageSetTopOrUnTop(String msgId) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results that are not RESULT_OK are ignored. Only request 100 with data is handled.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 100 && data != null){

            QDContact contact = data.getParcelableExtra("contact");

            // 进入阅后即焚聊天页面
            Intent intent = new Intent(context, QDSecretChatActivity.class);
            // The picked contact's id is used as the chat id without the "secret_" prefix,
            // matching what a tapped row passes after the prefix is removed.
            intent.putExtra("chatId", contact.getId());
            intent.putExtra("chatName", contact.getName());
            intent.putExtra("chatAvatar", contact.getIcon());
            startActivity(intent);
        }
    }
}
