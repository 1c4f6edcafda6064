/*
 * Shows the signed-in user's groups in two tabs, created and joined, and also acts as the target
 * picker when a message, message list, URI or file is forwarded or shared into a group. onCreate
 * reads the forward/share extras from the intent, and that state decides whether the create-group
 * button appears and what forwardToGroup sends. Creating a group follows a chain of steps: contact
 * selection (request 101), serial avatar fetching through a Handler, compositing and saving a
 * bitmap, uploading it, then creating the group and opening its chat. loadGroupConfig sets
 * groupLimitFile, which blocks file-like messages for groups whose isWhite is 0.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDJoinedGroupFragment;
import com.qd.teamwork.fragment.QDSelfGroupFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AvatarGenerator;
import unnamed.FileUtils;
import unnamed.FilePaths;
import unnamed.GroupPagerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;

public class QDGroupActivity extends QDBaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    public String personGroupTitle;
    public String fixedGroupTitle;
    public String eventGroupTitle;//项目组
    public String deptGroupTitle;//部门组
    /**
     * Tab titles from a string array, handed to the pager adapter together with the two fragments.
     */
    public String[] groupTypes;
    public List<Fragment> fragments;
    public GroupPagerAdapter pagerAdapter;
    /**
     * Forward/share state read from the intent in onCreate. forwardToGroup checks the uri extra
     * first, then forwardMessages, then forwardMessage.
     */
    public QDMessage forwardMessage;
    public List<QDMessage> forwardMessages;
    public String shareFilePath;
    /**
     * Passed through to the forward dialog and to the search screen.
     */
    public boolean online;
    /**
     * Stays false unless the login config's client_ext sets group_limit_file to 1; when true,
     * file, image and video messages cannot be forwarded to groups whose isWhite is 0.
     */
    public boolean groupLimitFile;

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results are handled, so a cancelled contact selection does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    if (data != null) {
                        final List<String> selectedIds = data.getStringArrayListExtra("selectedIdList");
                        final List<QDContact> selectedUsers = data.getParcelableArrayListExtra("selectedUserList");
                        final int size = selectedUsers.size();
                        final StringBuilder names = new StringBuilder();
                        final List<Bitmap> avatars = new ArrayList<>();
                        // The default name is the current user plus at most the first two selected
                        // contacts, each followed by "、"; the trailing separator is cut off at
                        // creation. For example, user A selecting B, C and D gives "A、B、C".
                        names.append(QDLoginInfo.getInstance().getUserName()).append("、");
                        for (int i = 0; i < size; i++) {
                            if (i < 2) {
                                names.append(selectedUsers.get(i).getName()).append("、");
                            }
                        }
                        // This dialog is dismissed in both callbacks of requestCreateGroup.
                        getWaitingDialog().show();
                        // Each fetched avatar arrives as msg.obj, and handleMessage starts the
                        // next fetch, so avatars load one at a time. Because the first bitmap is
                        // the current user's, index equals the number of selected contacts fetched
                        // so far, which is also the next contact to fetch.
                        Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                Bitmap avatar = (Bitmap) msg.obj;
                                avatars.add(avatar);
                                int index = avatars.size() - 1;
                                // 依次加载成员头像，最多拼接9个
                                if (index != size && index != 8) {
                                    FileUtils.fetchAvatar(context, selectedUsers.get(index).getId(),
                                            selectedUsers.get(index).getName(), selectedUsers.get(index).getIcon(), this);
                                } else {
                                    // The second argument is 3dp converted to pixels for this
                                    // device.
                                    Bitmap bitmap = AvatarGenerator.combineBitmaps(context, FileUtils.dip2px(context, 3), avatars);
                                    // The timestamp gives each composite avatar its own file name.
                                    String path = FilePaths.IMAGE_PATH
                                            + System.currentTimeMillis() + ".png";
                                    String name = names.toString();
                                    FileUtils.saveBitmap(bitmap, path);
                                    // 创建群聊
                                    uploadAvatarAndCreateGroup(path, name.substring(0, name.length() - 1), selectedIds);
                                }
                            }
                        };
                        // Starts the chain with the current user's avatar, so it always comes
                        // first in the composite.
                        FileUtils.fetchAvatar(context, QDLoginInfo.getInstance().getUserId(),
                                QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), handler);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, which looks up views and wires the title
        // button. loadGroupConfig must run before any forward so that groupLimitFile is set.
        setContentView(R.layout.activity_group);
        initTitleView();
        initView();
        loadGroupConfig();
        forwardMessage = getIntent().getParcelableExtra("message");// 转发消息
        forwardMessages = getIntent().getParcelableArrayListExtra("messageList");
        shareFilePath = getIntent().getStringExtra("filePath");
        online = getIntent().getBooleanExtra("isOnline", false);
        Uri uri = getIntent().getParcelableExtra("uri");
        tvTitleBack.setText(R.string.self_group);
        tvTitleRight.setText(R.string.create_group);

        // 转发或分享时不显示创建群聊按钮
        if (uri == null && forwardMessage == null && forwardMessages == null && !FileUtils.hasFeatureFlag(QDAceConfig.MSG_ACE_BAN_CREATE_GROUP)
                && TextUtils.isEmpty(shareFilePath)) {
            tvTitleRight.setVisibility(View.VISIBLE);
        }

        Resources resources = context.getResources();
        personGroupTitle = resources.getString(R.string.person_group);
        fixedGroupTitle = resources.getString(R.string.fixed_group);
        eventGroupTitle = getResources().getString(R.string.event_group);
        deptGroupTitle = resources.getString(R.string.dept_group);
        groupTypes = resources.getStringArray(R.array.self_group_type);//分组标题
        fragments = new ArrayList<>();

        // Each fragment's flag is read from the button's visibility after the check above, so its
        // mode follows the same forward/share conditions.
        fragments.add(QDSelfGroupFragment.newInstance(tvTitleRight.getVisibility() == View.GONE)); //我创建的群
        fragments.add(QDJoinedGroupFragment.newInstance(tvTitleRight.getVisibility() == View.GONE));//我加入的群

        // Fragment order fixes the tabs: index 0 is the created-groups fragment, which
        // requestCreateGroup relies on when it casts.
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager(), fragments, groupTypes);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    //在每种群类型前插入分类标题项
    public List<QDGroup> insertGroupHeaders(List<QDGroup> list) {
        int length = list.size();
        List<Integer> indexes = new ArrayList<>();
        int lastType = -1;
        for (int i = 0; i < length; i++) {
            QDGroup group = list.get(i);
            if (lastType != group.getType()) {
                lastType = group.getType();
                indexes.add(i);
            }
        }
        // Inserting from the highest index down keeps the lower recorded indexes valid. For types
        // [0,0,1,3], indexes [0,2,3] are processed as 3, 2, 0, giving [H0,0,0,H1,1,H3,3].
        Collections.reverse(indexes);
        for (Integer index : indexes) {
            // Earlier insertions only happened at higher positions, so this still reads the first
            // group of the run.
            int type = list.get(index).getType();
            QDGroup addGroup = new QDGroup();
            // A type outside 0, 1, 3 and 4 still gets a header group, just with no name set.
            switch (type) {
                case 0:
                    addGroup.setName(personGroupTitle);//群组
                    break;
                case 1:
                    addGroup.setName(fixedGroupTitle);//系统固定群组
                    break;
                case 3:
                    addGroup.setName(deptGroupTitle);//部门群
                    break;
                case 4:
                    addGroup.setName(eventGroupTitle);//项目组
                    break;
            }
            list.add(index, addGroup);
        }
        return list;
    }

    /**
     * Sends whatever this screen was opened to forward or share into the chosen group. It refuses
     * when the user is muted in the group, or when the whole group is muted and the user is
     * neither its owner nor a member with a non-zero role.
     */
    public void forwardToGroup(QDGroup group) {
        QDGroupMember groupMember = QDGroupMemberDao.getInstance().getMemberByGroupIdAndAccount(group.getId(), QDLoginInfo.getInstance().getUserId());

        // The owner comparison ignores case. A missing member record counts as an ordinary member
        // for the group-wide mute.
        if ((groupMember != null && groupMember.getIsMute() != 0) || (group.getIsMute() != 0
                && !group.getOwner().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())
                && (groupMember == null || groupMember.getRole() == 0))) {
            QDUtil.showToast(context, "你已被禁言，不能转发消息");
            return;
        }
        // A URI share takes priority and returns immediately, so a share file path is never sent
        // alongside it.
        Uri uri = getIntent().getParcelableExtra("uri");
        if (uri != null) {
            sendUriMessage(uri, getIntent().getStringExtra("type"), group.getId(), group.getName(),
                    group.getIcon(), true);
            return;
        } else if (forwardMessages != null) {
            // Restricted types are dropped one by one and the rest are still forwarded. The toast
            // appears only when every message was dropped.
            List<QDMessage> messages = new ArrayList<>();
            for (QDMessage forwordMessage : forwardMessages) {
                if (groupLimitFile && group.getIsWhite() == 0 && (forwordMessage.getType().equalsIgnoreCase("file")
                        || forwordMessage.getType().equalsIgnoreCase("image")
                        || forwordMessage.getType().equalsIgnoreCase("video"))) {
                } else {
                    messages.add(forwordMessage);
                }
            }
            if (messages.size() == 0) {
                QDUtil.showToast(context, "由于开启安全设置，文件暂不允许转发至该群，敬请谅解");
            } else {
                showForwardDialog(messages, group.getId(), group.getName(), group.getIcon(), true);
            }
            return;
        } else if (forwardMessage != null) {
            // A single message is refused outright if it is a file, image or video and the group
            // is restricted.
            if (groupLimitFile && group.getIsWhite() == 0 && (forwardMessage.getType().equalsIgnoreCase("file")
                    || forwardMessage.getType().equalsIgnoreCase("image")
                    || forwardMessage.getType().equalsIgnoreCase("video"))) {
                QDUtil.showToast(context, "由于开启安全设置，文件暂不允许转发至该群，敬请谅解");
                return;
            } else if (groupLimitFile && group.getIsWhite() == 0
                    && forwardMessage.getType().equalsIgnoreCase("mergeforward")) {
                // A merged forward stores its items as a JSON array in extData, each with a "type"
                // field. One file-like item is enough to refuse the whole merge.
                boolean hasFile = false;
                JsonArray array = QDGson.getGson().fromJson(forwardMessage.getExtData(), JsonArray.class);
                for (JsonElement item : array) {
                    String type = item.getAsJsonObject().get("type").getAsString();
                    if (type.equalsIgnoreCase("image")
                            || type.equalsIgnoreCase("file")
                            || type.equalsIgnoreCase("video")) {
                        hasFile = true;
                        break;
                    }
                }
                if (hasFile) {
                    QDUtil.showToast(context, "由于开启安全设置，文件暂不允许转发至该群，敬请谅解");
                    return;
                } else {
                    showForwardDialog(forwardMessage, group.getId(), group.getName(), group.getIcon(), true, online);
                }
            } else {
                showForwardDialog(forwardMessage, group.getId(), group.getName(), group.getIcon(), true, online);
            }
        }

        // Reached only when there was no URI and no message list. If a single forward message was
        // also set, both dialogs are shown.
        if (!TextUtils.isEmpty(shareFilePath)) {
            showShareDialog(shareFilePath, group.getId(), group.getName(), group.getIcon(), true);
        }
    }

    /**
     * Members go to the server as a JSON array string, and an empty avatar string means no avatar.
     * On success the new group is pushed into the created-groups tab before its chat opens.
     */
    public final void requestCreateGroup(final String name, String avatar, final List<String> memberList) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("owner", QDLoginInfo.getInstance().getUserId());
        map.put("members", QDGson.getGson().toJson(memberList));
        map.put("avatar", avatar);
        QDClient.getInstance().getGroupManager().createGroup(map, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup group) {
                // Closes the dialog opened when the contact selection came back.
                getWaitingDialog().dismiss();
                QDSelfGroupFragment fragment = (QDSelfGroupFragment) fragments.get(0);
                fragment.onGroupChange(group);
                // 跳转到聊天界面
                Intent intent = new Intent(context, QDGroupChatActivity.class);
                intent.putExtra("chatId", group.getId());
                intent.putExtra("chatName", group.getName());
                intent.putExtra("chatAvatar", group.getIcon());
                startActivity(intent);
            }

            @Override
            public void onError(String msg) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(context, msg);
            }
        });
    }

    /**
     * Every path ends in requestCreateGroup: a missing path, a missing file or a failed upload
     * falls back to an empty avatar, so an avatar problem never stops the group from being
     * created.
     */
    public final void uploadAvatarAndCreateGroup(final String filePath, final String name, final List<String> memberList) {
        if (TextUtils.isEmpty(filePath)) {
            requestCreateGroup(name, "", memberList);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                requestCreateGroup(name, "", memberList);
            } else {
                Map<String, String> map = new HashMap<>();
                // Tags the upload as an avatar for the file service.
                map.put("type", "avatar");
                QDClient.getInstance().getFileManager().uploadFile(file, map, new QDFileCallBack<QDFileModel>() {
                    @Override
                    public void onUploading(String fileCode, int progress) {
                    }

                    @Override
                    public void onUploadSuccess(QDFileModel qdFileModel) {
                        requestCreateGroup(name, qdFileModel.getUrl(), memberList);
                    }

                    @Override
                    public void onUploadFailed(String msg) {
                        requestCreateGroup(name, "", memberList);
                    }
                });
            }
        }
    }

    /**
     * Must run after setContentView. The create button opens contact selection with request code
     * 101, which onActivityResult handles. The current user is placed on the ban list so they
     * cannot select themselves.
     */
    public final void initView() {
        tabLayout = findViewById(R.id.tl_group_layout);
        viewPager = findViewById(R.id.vp_group_pager);
        tvTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1001);
                ArrayList<String> banList = new ArrayList<>(1);
                banList.add(QDLoginInfo.getInstance().getUserId());
                intent.putStringArrayListExtra("banIdList", banList);
                startActivityForResult(intent, 101);
            }
        });

        // Search is handed the same forward state, so a group picked there can receive the
        // forward.
        findViewById(R.id.view_search).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSearchActivity.class);
                intent.putExtra("mode", 0);
                intent.putExtra("message", forwardMessage);
                intent.putExtra("isOnline", online);
                intent.putParcelableArrayListExtra("messageList", (ArrayList) forwardMessages);
                startActivity(intent);
            }
        });
    }

    /**
     * 加载群组相关配置
     */
    public final void loadGroupConfig() {
        // The login config is parsed as a JSON object. client_ext holds a JSON string that needs a
        // second parse. A missing key leaves groupLimitFile false.
        JsonObject configJson = QDGson.getGson().fromJson(QDLoginInfo.getInstance().getConfig(), JsonObject.class);
        if (configJson.has("client_ext")) {
            JsonObject clientExt = QDGson.getGson().fromJson(configJson.get("client_ext").getAsString(), JsonObject.class);
            if (clientExt.has("group_limit_file")) {
                groupLimitFile = clientExt.get("group_limit_file").getAsInt() == 1;
            }
        }
    }
}
