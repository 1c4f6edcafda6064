/*
 * Shows the settings screen for a one-to-one chat and can turn that chat into a new group.
 * onCreate reads the peer's id and name from the launching intent, loads the local conversation
 * record (type 0) and builds each setting row; the pin and mute switches push changes to the
 * server through updateConversation. Tapping add opens a contact picker, and its result starts a
 * chain of avatar fetches in onActivityResult. The fetched avatars are merged into one image,
 * which uploadAvatarAndCreateGroup uploads before requestCreateGroup creates the group and opens
 * it. Clearing history deletes local messages and posts an EventBus event.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.SettingItemHolder;
import unnamed.AvatarGenerator;

/**
 * 单聊设置
 */
public class QDPersonSettingActivity extends QDBaseActivity implements View.OnClickListener {

    public ImageView iconView;
    public TextView nameView;
    public View topView;
    public View disturbView;
    public View searchHistoryView;
    public View chatFileView;
    public View clearHistoryView;
    public View backgroundView;
    public View lineView;
    public View complaintView;
    /**
     * Peer user's id, read from the "chatId" extra in onCreate; used as the conversation id, as
     * the first group member and as the target of the detail, search, file, background and
     * complaint screens.
     */
    public String chatId;
    /**
     * Local conversation record for this peer, or null when none exists, in which case both
     * switches start off.
     */
    public QDConversation conversation;

    /**
     * Binds the row views and makes this activity their click handler; onClick dispatches on the
     * view id.
     */
    public final void initView() {
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        topView = findViewById(R.id.view_top);
        disturbView = findViewById(R.id.view_disturb);
        searchHistoryView = findViewById(R.id.view_search_history);
        chatFileView = findViewById(R.id.view_chat_file);
        clearHistoryView = findViewById(R.id.view_clear_history);
        backgroundView = findViewById(R.id.view_background);
        lineView = findViewById(R.id.view_line);
        complaintView = findViewById(R.id.view_complaint);
        // flag 128 hides the chat background setting
        if (FileUtils.isFeatureDisabled(QDAceConfig.C_FLAG_OPEN_WATERMARK)) {
            // The background row and its separator line are hidden together so no stray line
            // remains.
            lineView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
        }
        //找到+
        findViewById(R.id.iv_add).setOnClickListener(this);
        searchHistoryView.setOnClickListener(this);
        chatFileView.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        complaintView.setOnClickListener(this);
    }

    /**
     * Handles the contact picker started from onClick with request code 101. It builds a group
     * name and member list, then collects avatars one at a time before merging them into a group
     * avatar.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            // Picked contact ids become the member list; the peer's id is inserted at its front
            // later, and the current user is sent separately as owner.
            final List<String> selectedIdList = data.getStringArrayListExtra("selectedIdList");
            final List<QDContact> selectedUserList = data.getParcelableArrayListExtra("selectedUserList");
            final StringBuilder nameBuilder = new StringBuilder();
            final List<Bitmap> bitmaps = new ArrayList<>();
            // Name starts as "self、peer、"; only the first picked contact's name is added, and the
            // trailing separator is cut off before use, e.g. "A、B、C".
            nameBuilder.append(QDLoginInfo.getInstance().getUserName()).append("、").append(getIntent().getStringExtra("chatName"))
                    .append("、");
            if (selectedUserList.size() > 0) {
                nameBuilder.append(selectedUserList.get(0).getName()).append("、");
            }
            // Stays visible until requestCreateGroup's callback dismisses it, on success or on
            // error.
            getWaitingDialog().showDialog();
            // Each fetched avatar arrives as msg.obj. The handler appends it to bitmaps in order
            // (self, peer, picked contacts) and requests the next fetch from inside the handler.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    bitmaps.add(bitmap);
                    // count is the number of avatars collected minus one: 0 after the own avatar,
                    // 1 after the peer's, then 2, 3 and so on as each picked contact's avatar
                    // arrives.
                    int count = bitmaps.size() - 1;
                    if (count == 0) {
                        FileUtils.fetchAvatar(context, chatId, getIntent().getStringExtra("chatName"), getIntent().getStringExtra("chatAvatar"),
                                this);
                    } else if (count - 1 == selectedUserList.size() || count == 8) {
                        // Puts the peer first in the member list, ahead of the picked contacts.
                        selectedIdList.add(0, chatId);
                        bitmap = AvatarGenerator.generate(context, FileUtils.getAvatarLayout(context, 3), bitmaps);
                        // Millisecond timestamp keeps each temp avatar file name distinct.
                        String avatar = FilePaths.tempDir + System.currentTimeMillis() + ".png";
                        String groupName = nameBuilder.toString();
                        FileUtils.saveBitmap(bitmap, avatar);
                        uploadAvatarAndCreateGroup(avatar, groupName.substring(0, groupName.length() - 1), selectedIdList);
                    } else {
                        // Picked contact at index count - 1: at count 2 this fetches index 1, the
                        // second picked contact.
                        FileUtils.fetchAvatar(context, selectedUserList.get(count - 1).getId(), selectedUserList.get(count - 1).getName(),
                                selectedUserList.get(count - 1).getIcon(), this);
                    }
                }

            };
            // Starts the chain with the current user's own avatar; each later fetch is requested
            // from handleMessage.
            FileUtils.fetchAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), handler);
        }
    }

    /**
     * Routes taps by view id; each branch either starts another screen with the peer's id or shows
     * the clear-history confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add: {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                // Mode 1001 and request code 101 pair with onActivityResult; the current user and
                // the peer are passed as banIdList.
                intent.putExtra("selectMode", 1001);
                ArrayList<String> list = new ArrayList<>(2);
                list.add(QDLoginInfo.getInstance().getUserId());
                list.add(chatId);
                intent.putStringArrayListExtra("banIdList", list);
                startActivityForResult(intent, 101);
                break;
            }
            case R.id.view_search_history: {
                Intent intent = new Intent(context, QDGroupSearchActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
                break;
            }
            case R.id.view_clear_history:
                // Only asks for confirmation; sureListener does the deletion once the user
                // confirms.
                getWarnDialog().setContent(R.string.is_clear_chat_history);
                getWarnDialog().showDialog();
                break;
            case R.id.iv_icon: {
                Intent intent = new Intent(context, QDUserDetailActivity.class);
                intent.putExtra("userId", chatId);
                startActivity(intent);
                break;
            }
            case R.id.view_chat_file: {
                Intent intent = new Intent(context, QDSelfFileActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
                break;
            }
            case R.id.view_background: {
                Intent intent = new Intent(context, QDSetChatBackgroundActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
                break;
            }
            case R.id.view_complaint: {
                // The chat name is URI-encoded so characters such as & or spaces in it cannot
                // break the query string.
                FileUtils.openUrl(context, FileUtils.getBaseUrl() + "/connect/complaint/create?" + "target_type=user&" + "target_id=" +
                        chatId + "&target_name=" + Uri.encode(getIntent().getStringExtra("chatName")) + "&token=[token]");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The layout must be set before initView and initTitleView look up their views. The
     * conversation must be loaded before initTopRow and initDisturbRow read it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);
        initView();
        initTitleView();
        getWarnDialog().setSureListener(sureListener);
        getWarnDialog().setShowCancel(true);
        tvTitleBack.setText(R.string.chat_title);
        nameView.setText(getIntent().getStringExtra("chatName"));
        chatId = getIntent().getStringExtra("chatId");
        // Type 0 matches the conversion_type that updateConversation sends, so both refer to the
        // same one-to-one conversation.
        conversation = QDConversationDao.getInstance().getConversationByIdAndType(chatId, 0);
        ImageLoader.getInstance().load(context, chatId, getIntent().getStringExtra("chatName"), getIntent().getStringExtra("chatAvatar"), iconView);
        // flag 64 hides the add (create group) button
        if (FileUtils.isFeatureHidden(QDAceConfig.MSG_ACE_BAN_CREATE_GROUP)) {
            findViewById(R.id.iv_add).setVisibility(View.GONE);
        }
        initTopRow();
        initDisturbRow();
        initSearchHistoryRow();
        initChatFileRow();
        initClearHistoryRow();
        initBackgroundRow();
        initComplaintRow();
    }

    /**
     * Runs when the clear-history dialog is confirmed. It deletes this peer's local messages,
     * blanks the session subject and posts the plain string "clearHistory" on the default EventBus
     * for subscribers matching that string.
     */
    public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            QDMessageDao.getInstance().deleteMessageByAccount(chatId);
            QDSessionDao.getInstance().updateSessionSubject(chatId, "");
            EventBus.getDefault().post("clearHistory");
        }
    };

    /**
     * Adds conversation type 0 and the peer id to the caller's map, which is changed in place,
     * then sends it. Both callbacks are empty, so the outcome is not shown and the switch keeps
     * the state the user set.
     */
    public final void updateConversation(Map<String, Object> map) {
        map.put("conversion_type", 0);
        map.put("conversion_id", chatId);
        QDClient.getInstance().getSelfManager().setConversation(map, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Sends 1 for muted and 0 for normal, as chosen by the mute switch.
     */
    public final void updateNoDisturbingStyle(int flag) {
        Map<String, Object> map = new HashMap<>();
        map.put("no_disturbing_style", flag);
        updateConversation(map);
    }

    /**
     * Sends 1 for pinned and 0 for unpinned, as chosen by the pin switch.
     */
    public final void updateTopState(int flag) {
        Map<String, Object> map = new HashMap<>();
        map.put("is_top", flag);
        updateConversation(map);
    }

    /**
     * Pin switch starts on when the stored isTop is non-zero. The listener is attached only after
     * setChecked, so the initial state does not send a server update.
     */
    public final void initTopRow() {
        SettingItemHolder top = new SettingItemHolder(topView);
        top.titleView.setText(R.string.msg_top);
        top.switchView.setVisibility(View.VISIBLE);
        if (null != conversation && conversation.getIsTop() != 0) {
            top.switchView.setChecked(true);
        } else {
            top.switchView.setChecked(false);
        }
        top.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateTopState(1);
                } else {
                    updateTopState(0);
                }
            }
        });
    }

    /**
     * Same pattern as initTopRow for the mute switch, based on noDisturbingStyle; the divider is
     * hidden.
     */
    public final void initDisturbRow() {
        SettingItemHolder Notice = new SettingItemHolder(disturbView);
        Notice.titleView.setText(R.string.msg_disturb);
        Notice.switchView.setVisibility(View.VISIBLE);
        Notice.dividerView.setVisibility(View.INVISIBLE);
        if (null != conversation && conversation.getNoDisturbingStyle() != 0) {
            Notice.switchView.setChecked(true);
        } else {
            Notice.switchView.setChecked(false);
        }
        Notice.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    updateNoDisturbingStyle(1);
                } else {
                    updateNoDisturbingStyle(0);
                }
            }
        });
    }

    /**
     * Arrow rows only set their title and look; their taps go through onClick, registered in
     * initView.
     */
    public final void initSearchHistoryRow() {
        SettingItemHolder searchHistory = new SettingItemHolder(searchHistoryView);
        searchHistory.titleView.setText(R.string.search_chat_history);
        searchHistory.arrowView.setVisibility(View.VISIBLE);
        searchHistory.dividerView.setVisibility(View.INVISIBLE);
    }

    public final void initChatFileRow() {
        SettingItemHolder chatFile = new SettingItemHolder(chatFileView);
        chatFile.titleView.setText(R.string.chat_file);
        chatFile.arrowView.setVisibility(View.VISIBLE);
        chatFile.dividerView.setVisibility(View.INVISIBLE);
    }

    public final void initBackgroundRow() {
        SettingItemHolder background = new SettingItemHolder(backgroundView);
        background.titleView.setText(R.string.set_chat_background);
        background.arrowView.setVisibility(View.VISIBLE);
        background.dividerView.setVisibility(View.INVISIBLE);
    }

    public final void initClearHistoryRow() {
        SettingItemHolder clearHistory = new SettingItemHolder(clearHistoryView);
        clearHistory.titleView.setText(R.string.clear_chat_history);
        clearHistory.arrowView.setVisibility(View.VISIBLE);
        clearHistory.dividerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Complaint row; tapping it opens the complaint page built in onClick.
     */
    public final void initComplaintRow() {
        SettingItemHolder clearHistory = new SettingItemHolder(complaintView);
        clearHistory.titleView.setText(R.string.str_complaint);
        clearHistory.arrowView.setVisibility(View.VISIBLE);
        clearHistory.dividerView.setVisibility(View.INVISIBLE);
    }

    /**
     * Members are sent as a JSON array string made by Gson, e.g. ["peerId","id1"]. The waiting
     * dialog is dismissed on both outcomes, and success opens the new group chat with the returned
     * id, name and icon.
     */
    public final void requestCreateGroup(String groupName, String avatarUrl, List<String> memberIdList) {
        Map<String, String> groupMap = new HashMap<>();
        groupMap.put("name", groupName);
        groupMap.put("owner", QDLoginInfo.getInstance().getUserId());
        groupMap.put("members", QDGson.getGson().toJson(memberIdList));
        groupMap.put("avatar", avatarUrl);
        QDClient.getInstance().getGroupManager().createGroup(groupMap, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup data) {
                getWaitingDialog().dismissDialog();
                Intent intent = new Intent(context, QDGroupChatActivity.class);
                intent.putExtra("chatId", data.getId());
                intent.putExtra("chatName", data.getName());
                intent.putExtra("chatAvatar", data.getIcon());
                startActivity(intent);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Falls back to an empty avatar URL when the path is empty, the file is missing or the upload
     * fails, so every branch still calls requestCreateGroup.
     */
    public final void uploadAvatarAndCreateGroup(String avatar, final String groupName, final List<String> members) {
        if (TextUtils.isEmpty(avatar)) {
            requestCreateGroup(groupName, "", members);
        } else {
            File file = new File(avatar);
            if (!file.exists()) {
                requestCreateGroup(groupName, "", members);
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("type", "avatar");
                QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() {
                    @Override
                    public void onUploadSuccess(QDFileModel result) {
                        requestCreateGroup(groupName, result.getUrl(), members);
                    }

                    @Override
                    public void onUploading(String filePath, int progress) {

                    }

                    @Override
                    public void onUploadFailed(String error) {
                        requestCreateGroup(groupName, "", members);
                    }
                });
            }
        }
    }

}
