/*
 * Lists one chat's messages in one of three modes taken from the intent: 0 for mentions of me, 1
 * for a date-grouped grid of pictures and videos, and 2 for files. onCreate builds an
 * account-to-icon map for groups, then picks the layout and adapter for the mode. Every adapter
 * reports taps through messageClickListener, which acts by mode: it previews an image, plays a
 * video, opens or downloads a file into FilePaths.fileDir, or opens the group chat. showMediaGrid
 * fills imagePaths and messageIds in step, so the image previewer can find a tapped image by its
 * index.
 */
package com.qd.teamwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.widget.GridDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ForwardAdapter;
import unnamed.SearchResultAdapter;

public class QDGroupSearchResultActivity extends QDBaseActivity {
    public RecyclerView recyclerView;
    public int mode;
    public boolean isGroup;
    public String chatId;
    /**
     * Maps an account to its icon. It holds only non-empty icons, is filled only for groups, and
     * is passed to SearchResultAdapter.
     */
    public Map<String, String> memberIcons = new HashMap<>();
    /**
     * Paths or URLs of the grid images, index-aligned with messageIds; both are filled only in
     * mode 1.
     */
    public List<String> imagePaths;
    public List<String> messageIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search_result);
        initTitleView();
        recyclerView = findViewById(R.id.recycler_view);
        mode = getIntent().getIntExtra("mode", 0);
        chatId = getIntent().getStringExtra("chatId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        if (isGroup) {
            List<QDGroupMember> members = QDGroupMemberDao.getInstance().getMembersByGroupId(chatId);
            for (QDGroupMember member : members) {
                String icon = member.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    memberIcons.put(member.getAccount(), icon);
                }
            }
        }
        // Mode 1 uses the grid; every other mode uses a linear list with SearchResultAdapter.
        if (mode == 1) {
            tvTitleBack.setText(R.string.str_pic);
            showMediaGrid();
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            SearchResultAdapter adapter = new SearchResultAdapter(context, memberIcons, messageClickListener);
            recyclerView.setAdapter(adapter);
            // A mode other than 0, 1 or 2 leaves the list empty and the title unset.
            if (mode == 0) {
                tvTitleBack.setText(R.string.search_self);
                // Mentions are always queried by group id; the search screen offers this mode only
                // for groups.
                adapter.setMessages(QDMessageDao.getInstance().getAtSelfMessageByGroupId(chatId));
            } else if (mode == 2) {
                tvTitleBack.setText(R.string.str_file);
                if (isGroup) {
                    adapter.setMessages(QDMessageDao.getInstance().getFileMessageByGroupId(chatId));
                } else {
                    adapter.setMessages(QDMessageDao.getInstance().getFileMessageByAccountDesc(chatId));
                }
            }
        }
    }

    /**
     * Whole days elapsed, truncated by integer division, so 7 days and 23 hours gives 7. A time in
     * the future gives 0 or less, which counts as within 7 days.
     */
    public final int daysSince(long time) {
        return Integer.parseInt(String.valueOf((System.currentTimeMillis() - time) / (1000 * 60 * 60 * 24)));
    }

    public final void showMediaGrid() {
        imagePaths = new ArrayList<>();
        messageIds = new ArrayList<>();
        // The grid has 4 columns, and header rows span all 4.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        List<QDMessage> messages;
        if (isGroup) {
            messages = QDMessageDao.getInstance().getImageAndVideoMessageByGroupId(chatId);
        } else {
            messages = QDMessageDao.getInstance().getImageAndVideoMessageByAccount(chatId);
        }
        final List<QDMessage> items = new ArrayList<>();
        String lastDate = "";
        // A header is added whenever the label differs from the previous message's label. For
        // example, messages 2 days old, 5 days old and 40 days old give: header "within 7 days",
        // message 1, message 2, header "yyyy-MM" for the month, message 3. If the same label comes
        // back later, it gets another header.
        for (int i = 0; i < messages.size(); i++) {
            QDMessage message = messages.get(i);
            QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            // Only images go into imagePaths and messageIds. Videos show in the grid but are left
            // out of the preview list.
            if (message.getType().equalsIgnoreCase("image")) {
                messageIds.add(message.getMsgId());
                // A local file is used when it exists. Otherwise the remote URL is built from the
                // file body; an empty path never exists, so it always falls back to the URL.
                String path = TextUtils.isEmpty(message.getFilePath()) ? "" : message.getFilePath();
                File file = new File(path);
                if (file.exists()) {
                    imagePaths.add(path);
                } else {
                    imagePaths.add(FileUtils.getImageUrl(body.getUrl()));
                }
            }
            long messageTime = message.getCreateTime();
            String messageDate = daysSince(messageTime) <= 7 ? getResources().getString(R.string.within_7_day) : DateUtils.formatTime(messageTime, "yyyy-MM");
            if (TextUtils.equals(lastDate, messageDate)) {
                items.add(message);
            } else {
                // a message without id acts as a date header
                QDMessage date = new QDMessage();
                date.setSubject(messageDate);
                lastDate = messageDate;
                items.add(date);
                items.add(message);
            }
        }
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // date headers take the whole row
                return TextUtils.isEmpty(items.get(position).getMsgId()) ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        // The divider decoration is added once here, and showMediaGrid runs only once from
        // onCreate.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(context));
        ForwardAdapter adapter = new ForwardAdapter(context, messageClickListener);
        recyclerView.setAdapter(adapter);
        adapter.setMessages(items);
    }

    /**
     * When the ban flag is set, a toast is shown and the method returns before any dialog opens.
     * On success or failure, the dialog is dismissed; download progress is ignored.
     */
    public final void downloadFile(final Context context, String url, String path) {
        if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            QDUtil.showToast(context, R.string.ban_mobile_download_file);
            return;
        }
        getWaitingDialog().showDialog();
        QDClient.getInstance().getFileManager().downloadFile(path, url, new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoading(int process) {
            }

            @Override
            public void onDownLoadSuccess(String path) {
                getWaitingDialog().dismissDialog();
                // The file is opened at the path reported by the callback.
                FileUtils.openFile(context, path);
            }

            @Override
            public void onDownLoadFailed(String message) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.file_download_failed);
            }
        });
    }

    /**
     * Shared by all three adapters. What a tap does depends on mode, not on the message type
     * alone.
     */
    public OnItemClickListener messageClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, QDMessage message) {
            if (mode == 1) {
                String type = message.getType();
                QDFileBody body = QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
                Intent intent;
                if (type.equalsIgnoreCase("image")) {
                    intent = new Intent(context, QDPreviewImgActivity.class);
                    intent.putStringArrayListExtra("imgList", (ArrayList<String>) imagePaths);
                    // The index in messageIds matches the image's place in imagePaths, because
                    // both lists are appended together.
                    intent.putExtra("position", messageIds.indexOf(message.getMsgId()));
                } else {
                    // A video plays from its local path when that file exists. Otherwise it
                    // streams from the URL prefix plus the body URL, which is refused with a toast
                    // when the ban flag is set.
                    intent = new Intent(context, QDPlayVideoActivity.class);
                    intent.putExtra("message", message);
                    String path = message.getFilePath();
                    if (TextUtils.isEmpty(path)) {
                        if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                            QDUtil.showToast(context, R.string.ban_mobile_download_file);
                            return;
                        }
                        intent.putExtra("filePath", FileUtils.getFileUrlPrefix() + body.getUrl());
                    } else {
                        if (new File(path).exists()) {
                            intent.putExtra("filePath", message.getFilePath());
                        } else {
                            if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                                QDUtil.showToast(context, R.string.ban_mobile_download_file);
                                return;
                            }
                            intent.putExtra("filePath", FileUtils.getFileUrlPrefix() + body.getUrl());
                        }
                    }
                }
                context.startActivity(intent);
            } else if (mode == 2) {
                String content = message.getFileInfo();
                // A message with empty file info is ignored.
                if (!TextUtils.isEmpty(content)) {
                    QDFileBody body = QDGson.getGson().fromJson(content, QDFileBody.class);
                    // The target path comes from the file name in the message. isInsideDir rejects
                    // names that resolve outside fileDir, such as names with "../" segments.
                    String path = FilePaths.fileDir + body.getName();
                    if (!isInsideDir(FilePaths.fileDir, path)) {
                        QDUtil.showToast(context, R.string.file_download_failed);
                        return;
                    }
                    // A file already on disk opens at once; otherwise it is downloaded to the same
                    // path and opened afterwards.
                    if (new File(path).exists()) {
                        FileUtils.openFile(context, path);
                    } else {
                        downloadFile(context, FileUtils.getFileUrlPrefix() + body.getUrl(), path);
                    }
                }
            } else {
                // Mode 0 opens the group chat looked up by chatId, passing the tapped message's
                // time.
                QDGroup group = QDGroupDao.getInstance().getGroupById(chatId);
                Intent intent = new Intent(context, QDGroupChatActivity.class);
                intent.putExtra("chatId", group.getId());
                intent.putExtra("chatName", group.getName());
                intent.putExtra("chatAvatar", group.getIcon());
                intent.putExtra("messageTime", message.getCreateTime());
                startActivity(intent);
            }
        }
    };

    /**
     * Called by the adapters with the tapped position and message.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, QDMessage message);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the check. A separator is
     * appended to the base so that a base of "/a/files" does not accept "/a/files2/x". The
     * directory itself does not count as inside it. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
