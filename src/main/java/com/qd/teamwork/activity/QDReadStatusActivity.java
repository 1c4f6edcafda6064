/*
 * Shows which group members have read a message and lets the user remind the rest. onCreate takes
 * the message from the intent, looks up the current user's role and the group's flag in the local
 * database, and connects a GroupMemberAdapter to the list. File messages first fetch the server's
 * file view list, hand those viewers to the adapter, and then load read status; other types load
 * read status directly. The read-status reply is split into read and unread accounts and matched
 * against stored group members, and the result is shown as two counts. The count views act as tabs
 * that switch the list, and the notice button passes the members to remind to
 * QDMsgReceiverActivity.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.DateUtils;
import unnamed.GroupMemberAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class QDReadStatusActivity extends QDBaseActivity implements View.OnClickListener {

    public TextView unreadCountView;   //未读数量
    public TextView readCountView;  //已读数量
    public TextView emptyView;    //空列表提示
    public ListView listView;
    public Button noticeButton;   //提醒按钮

    public TextView senderNameView;  //消息发送者名称
    public TextView contentView; //消息内容
    public TextView timeView; //消息发送时间

    public String unreadCountFormat;  //未读数量格式（包含数量）
    public String readCountFormat;   //已读数量格式（包含数量）
    public String allReadText;   //全部已读文本
    public String allUnreadText;  //全部未读文本

    public GroupMemberAdapter adapter;

    public QDMessage message;  //消息对象
    /**
     * Only applyReadStatus appends to this list and to unreadAccounts. Both stay empty until a
     * reply with a users array arrives, which is why the branch without users shows zero counts on
     * a first load.
     */
    public List<String> readAccounts; //已读成员的账号（从服务器获取）
    public List<String> unreadAccounts; //未读成员的账号（从服务器获取）
    /**
     * Members come from the local member table, so an account that the server reports but the
     * table lacks never appears here.
     */
    public List<QDGroupMember> unreadMembers; //未读成员列表
    public List<QDGroupMember> readMembers;  //已读成员列表
    /**
     * Holds the gid of each view_list entry. These accounts are compared by equality with member
     * accounts when deciding the notice button and the reminder targets.
     */
    public List<String> fileViewAccounts; //已查看文件成员的账号（从服务器获取文件成员查看列表）
    /**
     * Set to 0 when the current user has no local member record. The reminder checks treat role 0
     * as the restricted case.
     */
    public int currentRole;  //当前用户在群中的角色
    /**
     * Only bit 4 is tested in this class. The value is 0 when the group is not stored locally,
     * which leaves that bit clear.
     */
    public int groupFlag;    //群的标志


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_status);

        initTitleView();
        bindViews();

        tvTitleName.setText(R.string.reading_list);

        message = getIntent().getParcelableExtra("message");

        //查询当前用户在群中的成员信息
        QDGroupMember qdGroupMember = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(message.getGroupId(), QDLoginInfo.getInstance().getUserId());
        currentRole = (qdGroupMember == null?0:qdGroupMember.getRole());

        // 获取群信息
        QDGroup qdGroup = QDGroupDao.getInstance().getGroupById(message.getGroupId());
        groupFlag = (qdGroup == null?0:qdGroup.getFlag());

        readAccounts = new ArrayList<>();
        unreadAccounts = new ArrayList<>();
        readMembers = new ArrayList<>();
        unreadMembers = new ArrayList<>();

        fileViewAccounts = new ArrayList<>();

        adapter = new GroupMemberAdapter(context, groupFlag);
        adapter.setRemindState(currentRole);
        adapter.setListener(memberSelectListener);
        listView.setAdapter(adapter);

        // The type test ignores case, so "FILE" also takes this path. The button text changes here
        // because file reminders go to members who have not viewed the file (see onClick).
        if(message.getType().equalsIgnoreCase("file")) {

            loadFileViewList();  //加载文件查看列表

            noticeButton.setText(R.string.notify_receive_file);
        } else {
            loadReadStatus();
        }

        // The summary is filled from the message alone and does not wait for either server
        // request.
        bindMessageSummary();
    }

    /**
     * 加载文件查看列表
     */
    public final void loadFileViewList() {
        // The waiting dialog is dismissed only inside loadReadStatus's callbacks, so every path
        // below ends in loadReadStatus.
        getWaitingDialog().showWaiting();
        String fileInfo = message.getFileInfo();
        if(TextUtils.isEmpty(fileInfo)) {
            loadReadStatus();
            return;
        }
        // fileInfo holds a JSON file body, and only its id is needed to ask the server who viewed
        // the file.
        QDFileBody fileBody = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
        //从服务器获取文件查看列表
        QDClient.getInstance().getGroupManager().getFileViewList(message.getGroupId(), fileBody.getId() , new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The reply is expected to be an object whose view_list array holds objects keyed
                // by gid. Each gid is taken as a member account.
                JsonElement json = QDGson.getGson().fromJson(data,JsonObject.class)
                        .get("view_list");
                // 遍历array
                for (JsonElement object : json.getAsJsonArray()) {
                    JsonObject jsonObject = object.getAsJsonObject();
                    String account = jsonObject.get("gid").getAsString();
                    fileViewAccounts.add(account);
                }
                // The viewers reach the adapter before read status loads, so it already holds them
                // when showMemberList later sets the members.
                adapter.setSelectedAccounts(fileViewAccounts);
                loadReadStatus();
            }

            @Override
            public void onError(String reason) {
                // A failed view-list request is not reported. fileViewAccounts stays empty and
                // read status still loads.
                loadReadStatus();
            }
        });
    }


    /**
     * 加载已读状态
     */
    public final void loadReadStatus() {
        // Without a message there is nothing to query, so the dialog closes and the screen
        // finishes.
        if(message == null) {
            getWaitingDialog().dismissWaiting();
            QDUtil.showToast(context, "消息为空");
            finish();
            return;
        }
        getWaitingDialog().showWaiting();
        QDClient.getInstance().getMsgReadStatus(message, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(final String json) {
                // Both callbacks touch views, so each posts its work to the main thread through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWaitingDialog().dismissWaiting();
                        // An empty reply string is handled like a failure: both counts read zero
                        // and the notice button is hidden.
                        if(!json.isEmpty()) {

                            // The button is shown when the role is non-zero, when the hide-contact
                            // function is enabled, or when flag bit 4 is clear. With role 0, the
                            // function disabled and bit 4 set (for example flag 5), the button
                            // keeps its current visibility. showMemberList applies its own test
                            // later.
                            if(currentRole != 0 || FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT)
                                    || (groupFlag & 4) == 0) {
                                noticeButton.setVisibility(View.VISIBLE);
                            }

                            JsonObject jsonObject = QDGson.getGson().fromJson(json, JsonObject.class);
                            // The groupid comes from the reply, not the message, and it picks
                            // which stored members are matched.
                            String groupId = jsonObject.get("groupid").getAsString();
                            if(jsonObject.has("users")) {

                                JsonArray jsonArray = jsonObject.getAsJsonArray("users");  //返回用户的JSON数组
                                applyReadStatus(groupId, jsonArray);
                            } else {
                                // With no users key, the counts show the current list sizes, which
                                // are zero unless an earlier reply already filled the lists.
                                readCountView.setText(String.format(readCountFormat, readAccounts.size()));
                                unreadCountView.setText(String.format(unreadCountFormat, unreadAccounts.size()));
                            }
                        } else {
                            readCountView.setText(String.format(readCountFormat, 0));
                            unreadCountView.setText(String.format(unreadCountFormat, 0));
                            noticeButton.setVisibility(View.GONE);

                        }
                    }
                });
            }

            @Override
            public void onError(String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the counts reset to zero and reminders are hidden. The member
                        // lists are left unchanged.
                        getWaitingDialog().dismissWaiting();
                        readCountView.setText(String.format(readCountFormat, 0));
                        unreadCountView.setText(String.format(unreadCountFormat, 0));
                        noticeButton.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 恢复Tab颜色
     */
    public final void resetTabColors() {
        // Both tabs return to gray so that onClick can then highlight only the chosen one.
        readCountView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
        unreadCountView.setTextColor(context.getResources().getColor(R.color.colorTextGray));
    }


    /**
     * 获取视图控件引用
     */
    public final void bindViews() {
        // This must run before loadReadStatus or showMemberList, because both use these views and
        // format strings. onCreate calls it right after initTitleView.
        unreadCountView = findViewById(R.id.tv_unread_count);
        readCountView = findViewById(R.id.tv_read_count);
        emptyView = findViewById(R.id.tv_empty);
        listView = findViewById(R.id.lv_list);
        noticeButton = findViewById(R.id.btn_notice);
        senderNameView = findViewById(R.id.tv_name);
        contentView = findViewById(R.id.tv_content);
        timeView = findViewById(R.id.tv_time);

        // Each count format holds one placeholder, which String.format fills with a member count.
        unreadCountFormat = getResources().getString(R.string.unread_count);
        readCountFormat = getResources().getString(R.string.read_count);
        allReadText = getResources().getString(R.string.all_readed);
        allUnreadText = getResources().getString(R.string.all_unreaded);

        readCountView.setText(String.format(readCountFormat, 0));
        unreadCountView.setText(String.format(unreadCountFormat, 0));

        // 设置监听
        readCountView.setOnClickListener(this);
        unreadCountView.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
    }

    /**
     * 应用已读状态
     *
     * @param groupId 群ID
     * @param jsonArray 成员已读状态数组
     */
    public final void applyReadStatus(String groupId, JsonArray jsonArray) {
        // Members are read from the local database for this group. The server reply only decides
        // which list each member lands in.
        List<QDGroupMember> qdGroupMemberList = QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
        for (int i = 0, n = jsonArray.size(); i < n; i++) {
            JsonObject jo = jsonArray.get(i).getAsJsonObject();
            String account = jo.get("id").getAsString();
            // Only an isopen value of exactly 1 counts as read. Any other number puts the account
            // in the unread list.
            if (jo.get("isopen").getAsInt() == 1) {
                readAccounts.add(account);
            } else {
                unreadAccounts.add(account);
            }
        }

        // Matching keeps the local member order and drops unknown accounts. Example: the reply has
        // a read, b read and c unread, and the local members are a, c and d. The result is read
        // [a] and unread [c], with counts 1 and 1. An account listed both ways ends up in both
        // lists.
        for (QDGroupMember qdGroupMember : qdGroupMemberList) {
            if (readAccounts.contains(qdGroupMember.getAccount())) {
                readMembers.add(qdGroupMember);
            }
            if (unreadAccounts.contains(qdGroupMember.getAccount())) {
                unreadMembers.add(qdGroupMember);
            }
        }

        readCountView.setText(String.format(readCountFormat, readMembers.size()));
        unreadCountView.setText(String.format(unreadCountFormat, unreadMembers.size()));

        // 默认显示读取成功的列表
        showMemberList(true);
    }

    /**
     * 绑定消息摘要
     */
    public final void bindMessageSummary() {
        senderNameView.setText(message.getSenderName());
        timeView.setText(DateUtils.formatTime(context, message.getCreateTime() / 1000L));

        // Each type builds its line differently. Most put getSubject before a type-specific
        // detail, and unknown types show only the subject.
        String type = message.getType();
        if (type.equalsIgnoreCase("text")) {
            contentView.setText(message.getText());
        } else if (type.equalsIgnoreCase("file")) {
            // This stays empty when the message has no file info, so only the subject is shown.
            String fileName = "";
            String fileInfo = message.getFileInfo();
            if(!TextUtils.isEmpty(fileInfo)) {
                fileName = QDGson.getGson().fromJson(fileInfo, QDFileBody.class).getName();
            }
            contentView.setText(this.message.getSubject() + fileName);
        } else if (type.equalsIgnoreCase("location")) {
            // Location content is a JSON object whose title is appended to the subject.
            JsonObject jsonObject = QDGson.getGson().fromJson(message.getContent(), JsonObject.class);
            contentView.setText(this.message.getSubject() + jsonObject.get("title").getAsString());
        }   else if (type.equalsIgnoreCase("mergeforward")) {
            String text = this.message.getText();
            // Only the text before the first newline is kept, so "Chat\nA: hi" gives "Chat".
            int index = text.indexOf("\n");
            text = text.substring(0,index);
            contentView.setText(this.message.getSubject() + text);
        } else if (type.equalsIgnoreCase("custom")) {
            // extData is a JSON object with a type string and a data object. The data object is
            // re-parsed from its string form before its title is read.
            JsonObject json = QDGson.getGson().fromJson(message.getExtData(), JsonObject.class);
            JsonObject dataJson = QDGson.getGson().fromJson(json.get("data").getAsJsonObject().toString(), JsonObject.class);
            String code = json.get("type").getAsString();
            // personcard 类型额外显示名片标题
            if(code.equalsIgnoreCase("personcard")) {
                contentView.setText(this.message.getSubject() + dataJson.get("title").getAsString());
            } else {
                contentView.setText(this.message.getSubject());
            }
        } else {
            contentView.setText(message.getSubject());
        }
    }

    /**
     * 显示成员列表
     *
     * @param readList 是否为已读列表
     */
    public final void showMemberList(boolean readList) {
        // In the read tab, an empty list shows allUnreadText, because no readers means everyone is
        // unread. The unread tab likewise shows allReadText when it is empty.
        if (readList) {
            if (readMembers.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(allUnreadText);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // The second argument to setMembers is 2 for readers of a file, 0 for readers of
                // other types, and 1 for unread members.
                if(message.getType().equalsIgnoreCase("file")) {
                    adapter.setMembers(readMembers, 2);
                } else {
                    adapter.setMembers(readMembers, 0);
                }
            }
            // The read tab offers reminders only for a file message whose reader count differs
            // from its viewer count. Example: 3 readers and 3 viewers hide the button, while 3
            // readers and 2 viewers go on to the permission check.
            if (!(message.getType().equalsIgnoreCase("file"))
                    || readMembers.size() == 0
                    || fileViewAccounts.size() == readMembers.size()) {
                noticeButton.setVisibility(View.GONE);
            }
            else {
                // The button is shown when the role is non-zero, or when the hide-contact function
                // is enabled and flag bit 4 is clear. Role 0 with the function disabled, or with
                // bit 4 set, hides it. The same test guards the unread tab and onMemberClick.
                if (!(currentRole == 0
                        && (!FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT)
                        || (groupFlag & 4) != 0))) {
                    noticeButton.setVisibility(View.VISIBLE);
                } else {
                    noticeButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (unreadMembers.size() == 0) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(allReadText);
                noticeButton.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.setMembers(unreadMembers, 1);

                if (!(currentRole == 0
                        && (!FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT)
                        || (groupFlag & 4) != 0))) {
                    noticeButton.setVisibility(View.VISIBLE);
                } else {
                    noticeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_read_count:  //已读
                resetTabColors();
                readCountView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
                showMemberList(true);
                break;
            case R.id.tv_unread_count:  //未读
                resetTabColors();
                unreadCountView.setTextColor(context.getResources().getColor(R.color.colorTextNormal));
                showMemberList(false);
                break;
            case R.id.btn_notice:  //发提醒
                // For a file, the targets are every unread or read member whose account is not
                // among the viewers, with unread members first. Example: unread [c], read [a, b]
                // and viewers [a] give [c, b].
                if(message.getType().equalsIgnoreCase("file")) {
                    List<QDGroupMember> qdGroupMemberList = new ArrayList<>();
                    for (QDGroupMember member : unreadMembers) {  //未读列表
                        if (!fileViewAccounts.contains(member.getAccount())){
                            qdGroupMemberList.add(member);
                        }
                    }
                    for (QDGroupMember member : readMembers) {  //已读列表
                        if (!fileViewAccounts.contains(member.getAccount())){
                            qdGroupMemberList.add(member);
                        }
                    }
                    // Members reach QDMsgReceiverActivity through its static field rather than the
                    // intent, so this field must be set before startActivity.
                    QDMsgReceiverActivity.groupMembers = qdGroupMemberList;
                } else {
                    // The unreadMembers list object itself is passed here, not a new list.
                    QDMsgReceiverActivity.groupMembers = unreadMembers;
                }
                Intent intent = new Intent(context, QDMsgReceiverActivity.class);
                intent.putExtra("message", message);
                startActivity(intent);
                break;
        }
    }

    /**
     * 成员点击监听：向该成员发送提醒
     */
    public GroupMemberAdapter.SelectionListener memberSelectListener = new GroupMemberAdapter.SelectionListener() {
        // Selection counts reported by the adapter are ignored.
        @Override
        public void onSelectedCountChanged(int count) {

        }

        @Override
        public void onMemberClick(QDGroupMember member) {
            // This is the same permission test as for the notice button. When it fails, the member
            // click does nothing.
            if (!(currentRole == 0
                    && (!FileUtils.isFunctionEnabled(QDAceConfig.C_FLAG_HIDE_CONTACT)
                    || (groupFlag & 4) != 0))) {
                List<Map<String, String>> receiverList = new ArrayList<>();
                Map<String, String> receiverMap = new HashMap<>();
                receiverMap.put("id", member.getAccount());
                receiverMap.put("name", member.getName());
                receiverList.add(receiverMap);
                // The reminder goes to this one member only. The success toast is shown right
                // after the call, and no result is checked here.
                sendMuserMsg(receiverList, message);
                QDUtil.showToast(context, R.string.reminder_success); //提醒成功
            }
        }
    };
}
