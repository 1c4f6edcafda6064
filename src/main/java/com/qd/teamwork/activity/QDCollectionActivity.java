/*
 * Shows the user's collected messages and lets the user open, delete or forward one. In full-list
 * mode (mode 0) it fetches the collections from the server, fills the adapter and posts
 * categorizeTask to split them into picture, video, file and other lists. The category buttons
 * pass those lists to child screens opened with request code 1000. A child or sub-list that
 * deleted something returns result -2, which makes the parent reload, while a RESULT_OK from a
 * child is passed straight up. When a chatId is supplied, a tap asks for confirmation and returns
 * the chosen message to the caller; without one, a tap opens the message and a long press offers
 * delete and forward.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDStringUtil;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDCollectionAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionPopupMenu;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;
import unnamed.MultiItemClickListener;
import unnamed.DateUtils;

public class QDCollectionActivity extends QDBaseActivity implements View.OnClickListener {

    public ListView listView;
    public ConstraintLayout topLayout;
    public TextView contentText;

    /**
     * Built once by showCollectDialog in onCreate and reused for every selection; setSummaryText
     * refreshes its text before each show.
     */
    public Dialog confirmDialog;
    /**
     * Created only when chatId is empty, which matches the long-click listener, since that
     * listener only calls showPopup in that case.
     */
    public ActionPopupMenu popupMenu;

    public QDCollectionAdapter adapter;

    /**
     * A non-empty chatId switches the screen into picker mode, where a tapped message is confirmed
     * and returned to the caller instead of opened.
     */
    public String chatId, chatName, chatAvatar;
    public boolean isGroup;

    /**
     * Set by deleteCollectionAt and not cleared anywhere in this class, so once any delete starts,
     * a back press in sub-list mode reports -2 to the parent.
     */
    public boolean deleting;
    public QDCollectMessage selectedMessage;

    /**
     * allMessages mirrors the adapter contents in full-list mode. pictureMessages and
     * videoMessages also hold month header items, while fileMessages and otherMessages hold only
     * real messages.
     */
    public List<QDCollectMessage> allMessages, pictureMessages, videoMessages, fileMessages,
            otherMessages;
    /**
     * Created in onCreate on the main thread, so posted categorization runs on the UI thread after
     * the current callback returns.
     */
    public Handler handler;
    /**
     * Splits allMessages by type into the four category lists. Callers must clear those lists
     * first, otherwise entries would be duplicated.
     */
    public Runnable categorizeTask = new Runnable() {
        @Override
        public void run() {
            // The picture and video lists go through addWithDateHeader so their screens get month
            // headers; the file and other lists are plain.
            for (QDCollectMessage message : allMessages) {
                String type = message.getType();
                if (type.equals("image"))
                    addWithDateHeader(pictureMessages, message);
                else if (type.equals("file"))
                    fileMessages.add(message);
                else if (type.equals("video"))
                    addWithDateHeader(videoMessages, message);
                else
                    otherMessages.add(message);
            }
        }
    };

    // 0 为全部收藏，非 0 时显示由 intent 传入的子列表
    public int mode;

    public boolean skipCreate;

    /**
     * Appends message to the list, first adding a header item whose data holds the "MM yyyy" month
     * text when the list is empty or the previous entry falls in a different month. Each call ends
     * with a real message last, so the comparison is always against a real message and never
     * against a header. For example, two images from the same month give one header and then two
     * items; a third image from the next month adds a new header before it.
     */
    public final void addWithDateHeader(List<QDCollectMessage> messages, QDCollectMessage message) {
        // createDate is in seconds. It is widened to long before multiplying by 1000 because a
        // seconds value such as 1,700,000,000 times 1000 would overflow an int.
        String date = DateUtils.formatDate(((long) message.getCreateDate() * 1000), "MM yyyy");
        if (messages.size() == 0 ||
                !TextUtils.equals(date, DateUtils.formatDate(((long) messages.get(messages.size() - 1).getCreateDate() * 1000), "MM yyyy"))) {
            // 与上一条不在同一月份时，先插入一条月份标题项
            QDCollectMessage message1 = new QDCollectMessage();
            message1.setData(date);
            messages.add(message1);
        }
        messages.add(message);
    }

    /**
     * Rebuilds the category lists from what the adapter currently holds. It is used after a delete
     * so the lists passed to the category screens no longer contain the removed row.
     */
    public final void regroupMessages() {
        allMessages.clear();
        pictureMessages.clear();
        videoMessages.clear();
        fileMessages.clear();
        otherMessages.clear();
        allMessages.addAll(adapter.getMessages());
        handler.post(categorizeTask);
    }

    /**
     * Starts a server delete using the gid of the row at pos. DeleteCallback later hides the
     * loading dialog on both success and failure, and removes that row on success.
     */
    public void deleteCollectionAt(int pos) {
        deleting = true;
        getWaitingDialog().showLoading();
        QDClient.getInstance().deleteCollection(adapter.getItem(pos).getGid(), new DeleteCallback(this, pos));
    }

    /**
     * Downloads url to the local path fileName2 and opens the file once the download finishes. The
     * loading dialog is hidden on both success and failure, and download progress is ignored.
     */
    public final void downloadFile2(final Context context, String url, String fileName2) {
        // When FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE) is true, the download is refused before any loading
        // dialog is shown.
        if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            QDUtil.showToast(context, R.string.ban_mobile_download_file);
            return;
        }
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFileManager().downloadFile(fileName2, url, new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String s) {
                getWaitingDialog().hideLoading();
                FileUtils.openFile(context, s);
            }

            @Override
            public void onDownLoading(int i) {
            }

            @Override
            public void onDownLoadFailed(String s) {
                getWaitingDialog().hideLoading();
                QDUtil.showToast(context, R.string.file_download_failed);
            }
        });
    }

    /**
     * Rebuilds a QDMessage from the collected item's decoded JSON so it can be forwarded. Null
     * text, extdata and content become empty strings, but "file" must be a JSON object. The
     * subject comes from the first 80 characters of the text, or from the chat_msg_subject array:
     * image 0, audio 1, file 2, video 3 and location 4. Other types leave the subject unset.
     */
    public void forwardCollectedMessage(QDCollectMessage collectMessage) {
        QDMessage message = new QDMessage();
        message.setType(collectMessage.getType());
        JsonObject jsonObject = QDGson.getGson().fromJson(QDUtil.decodeString(collectMessage.getData()), JsonObject.class);
        message.setText(jsonObject.get("text").isJsonNull() ? "" : jsonObject.get("text").getAsString());
        message.setExtData(jsonObject.get("extdata").isJsonNull() ? "" : jsonObject.get("extdata").getAsString());
        message.setContent(jsonObject.get("content").isJsonNull() ? "" : jsonObject.get("content").getAsString());
        message.setFileInfo(jsonObject.get("file").getAsJsonObject().toString());
        String[] subjectArray = getResources().getStringArray(R.array.chat_msg_subject);
        switch (collectMessage.getType()) {
            case "text":
                String text = jsonObject.get("text").getAsString();
                // A 100-character text gives a subject made of its first 80 characters; a
                // 50-character text is used whole.
                if (text.length() > 80)
                    message.setSubject(text.substring(0, 80));
                else
                    message.setSubject(text);
                break;

            case "image":
                message.setSubject(subjectArray[0]);
                break;

            case "audio":
                message.setSubject(subjectArray[1]);
                break;

            case "video":
                message.setSubject(subjectArray[3]);
                break;

            case "location":
                message.setSubject(subjectArray[4]);
                break;

            case "file":
                message.setSubject(subjectArray[2]);
                break;
        }

        // Without a chat, a contact picker is opened in select mode 1004 to choose the recipient.
        // With a chat, the message is returned as this activity's result, and an activity opened
        // with request code 1000 passes it further up in onActivityResult.
        if (TextUtils.isEmpty(chatId)) {
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1004);
            intent.putExtra("message", message);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("message", message);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Fetches every collection from the server. The callbacks may arrive off the UI thread, so
     * both outcomes are moved onto it before any views or lists are touched.
     */
    public final void loadCollections() {
        QDClient.getInstance().getCollections(new QDResultCallBack<List<QDCollectMessage>>() {
            @Override
            public void onSuccess(final List<QDCollectMessage> collectMessages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result empties the lists and the adapter too.
                        allMessages.clear();
                        pictureMessages.clear();
                        videoMessages.clear();
                        fileMessages.clear();
                        otherMessages.clear();
                        // Clearing all five lists before refilling keeps a reload from duplicating
                        // entries when categorizeTask runs again.
                        allMessages.addAll(collectMessages);
                        handler.post(categorizeTask);
                        adapter.setMessages(collectMessages);
                    }
                });
            }

            @Override
            public void onError(final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server error text is converted to an integer code before being
                        // turned into a localized message.
                        QDUtil.showToast(context, FileUtils.getErrorMessage(context, Integer.valueOf(QDStringUtil.strToInt(s))));
                    }
                });
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so only its cancel and confirm buttons close it. The confirm
     * button forwards selectedMessage, which the item-click listener sets before showing the
     * dialog.
     */
    public void showCollectDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_collect_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        builder.setCancelable(false);
        confirmDialog = builder.create();

        ImageView iv_icon = dialogView.findViewById(R.id.iv_icon);
        TextView tv_name = dialogView.findViewById(R.id.tv_name);
        // Kept in a field so setSummaryText can fill in the summary each time a different message
        // is picked.
        contentText = dialogView.findViewById(R.id.tv_content);
        if (isGroup)
            ImageLoader.getInstance().loadGroupAvatar(context, chatAvatar, iv_icon);
        else
            ImageLoader.getInstance().loadAvatar(context, chatId, chatName, chatAvatar, iv_icon);
        tv_name.setText(chatName);

        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                confirmDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_sure).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                confirmDialog.dismiss();
                forwardCollectedMessage(selectedMessage);
            }
        });
    }

    /**
     * Builds the long-press menu with delete at menu position 0 and forward at 1. The pos given to
     * the listener is the list row that showPopup was called with.
     */
    public void showPopupMenu(View view) {
        List<String> itemList = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        String del = context.getResources().getString(R.string.str_del);
        String forward = getResources().getString(R.string.str_forward);

        itemList.add(del);
        icons.add(R.mipmap.ic_popup_del);
        itemList.add(forward);
        icons.add(R.mipmap.ic_popup_forward);

        popupMenu = new ActionPopupMenu();
        popupMenu.bind(context, view, itemList, icons, new ActionPopupMenu.MenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int pos, int menuPos, String name) {
                switch (menuPos) {
                    case 0://删除

                        deleteCollectionAt(pos);
                        break;

                    case 1://转发
                        forwardCollectedMessage(adapter.getItem(pos));
                        break;

                    default:
                        break;
                }
            }
        });
        popupMenu.setIndicator(popupMenu.createIndicator(popupMenu.dpToPx(16.0F),
                popupMenu.dpToPx(8.0F), -12303292));
    }

    /**
     * Sends each known type to its viewer. Text, audio and image share the detail screen, and any
     * other type is ignored.
     */
    public final void openMessage(QDCollectMessage message) {
        switch (message.getType()) {
            case "text":
            case "audio":
            case "image":
                openDetail(message);
                break;
            case "video":
                openVideo(message);
                break;
            case "location":
                openLocation(message);
                break;
            case "file":
                openFile(message);
                break;
        }
    }

    /**
     * Fills the confirm dialog's summary for selectedMessage, so both selectedMessage and
     * contentText must already be set. A location's "content" field is itself a JSON string that
     * is parsed again to read its title, and a file shows its name after the file label.
     */
    public final void setSummaryText() {
        JsonObject jsonObject = QDGson.getGson().fromJson(QDUtil.decodeString(selectedMessage.getData()), JsonObject.class);
        String[] subjectArray = getResources().getStringArray(R.array.chat_msg_subject);
        switch (selectedMessage.getType()) {
            case "text":
                contentText.setText(jsonObject.get("text").getAsString());
                break;

            case "audio":
                contentText.setText(subjectArray[1]);
                break;

            case "video":
                contentText.setText(subjectArray[3]);
                break;

            case "location":
                String content = QDGson.getGson().fromJson(jsonObject, JsonObject.class).get("content").getAsString();
                JsonObject contentObject = QDGson.getGson().fromJson(content, JsonObject.class);
                contentText.setText(subjectArray[4] + contentObject.get("title").getAsString());
                break;

            case "file":
                JsonObject fileObject = jsonObject.getAsJsonObject("file");
                contentText.setText(subjectArray[2] + fileObject.get("name").getAsString());
                break;

            case "image":
                contentText.setText(subjectArray[0]);
                break;
        }
    }

    /**
     * Passes the whole collected item to the detail screen, which receives it as the "message"
     * extra.
     */
    public final void openDetail(QDCollectMessage message) {
        Intent intent = new Intent(context, QDCollectionDetailActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    /**
     * Tries in order to open an existing local copy, then a remote preview when the file type can
     * be previewed, remote preview is allowed and the size is within the preview limit, then a
     * download into the download directory. If none of these applies, it shows a failure toast.
     */
    public final void openFile(QDCollectMessage message) {
        String content = QDUtil.decodeString(message.getData());
        JsonObject jsonObject = QDGson.getGson().fromJson(content, JsonObject.class);
        JsonObject fileObject = jsonObject.getAsJsonObject("file");
        String filePathDl = FilePaths.downloadDir + fileObject.get("name").getAsString();
        // The file name comes from the message data, so a name such as "../x.txt" could resolve
        // outside the download directory. Such paths are neither opened locally nor downloaded.
        boolean inDownloadDir = isInsideDir(String.valueOf(FilePaths.downloadDir), filePathDl);
        File file = new File(filePathDl);
        if (inDownloadDir && file.exists()) {
            FileUtils.openFile(context, filePathDl);
        } else {
            if (FileUtils.canPreview(fileObject.get("name").getAsString()) &&
                    FileUtils.isAllowed(QDAceConfig.C_FLAG_REMOTE_PREVIEW) &&
                    fileObject.get("size").getAsLong() <= FileUtils.getPreviewMaxSize()) {
                remotePreviewFile(fileObject.get("gid").getAsString());
            } else if (inDownloadDir) {
                downloadFile2(context, FileUtils.getBaseUrl() + fileObject.get("url").getAsString(), filePathDl);
            } else {
                QDUtil.showToast(context, R.string.file_download_failed);
            }
        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved first. An empty
     * baseDir means the current directory, and any IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // A trailing separator is required so that a base of "/sdcard/dl" does not match
            // "/sdcard/dl2/a.txt".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The "content" field holds the location as a JSON string. It is parsed and re-serialized
     * before being passed to the location screen as "info".
     */
    public final void openLocation(QDCollectMessage message) {
        String content = QDUtil.decodeString(message.getData());
        JsonObject jsonObject = QDGson.getGson().fromJson(content, JsonObject.class);
        String info = jsonObject.get("content").getAsString();
        JsonObject json = QDGson.getGson().fromJson(info, JsonObject.class);
        Intent intent = new Intent(context, QDGaodeInfoActivity.class);
        intent.putExtra("info", json.toString());
        context.startActivity(intent);
    }

    /**
     * Refused under the same mobile-download ban as file downloads. Otherwise the video is
     * streamed from the server URL rather than saved first.
     */
    public final void openVideo(QDCollectMessage message) {
        if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
            QDUtil.showToast(context, R.string.ban_mobile_download_file);
            return;
        }
        String content = QDUtil.decodeString(message.getData());
        JsonObject jsonObject = QDGson.getGson().fromJson(content, JsonObject.class);
        JsonObject fileObject = jsonObject.getAsJsonObject("file");
        Intent intent = new Intent(context, QDPlayVideoActivity.class);
        intent.putExtra("filePath", FileUtils.getBaseUrl() + fileObject.get("url").getAsString());
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView. It wires the list listeners and the four category buttons
     * plus the title search icon, which all go to onClick.
     */
    public final void initView() {
        initEmptyView(R.mipmap.ic_empty_collection, R.string.empty_collection);
        listView = findViewById(R.id.lv_list);
        listView.setEmptyView(viewEmpty);
        topLayout = findViewById(R.id.layout_top);

        setListener();
        findViewById(R.id.tv_pic).setOnClickListener(this);
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_file).setOnClickListener(this);
        findViewById(R.id.tv_other).setOnClickListener(this);
        ivTitleSearch.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is used by every child started from onClick. A result of -2 means the child
        // deleted a collection, so the full list is reloaded from the server.
        if (requestCode == 1000 && resultCode == -2)
            loadCollections();

        // A message chosen in a child screen is handed straight up to this screen's caller.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * A sub-list (non-zero mode) that deleted anything finishes with -2 so the parent reloads. In
     * every other case the back press behaves normally.
     */
    @Override
    public void onBackPressed() {
        if (mode == 0)
            super.onBackPressed();
        else {
            if (deleting) {
                setResult(-2);
                finish();
            } else
                super.onBackPressed();
        }
    }

    /**
     * File and other lists reopen this same activity in a sub-list mode, pictures and video go to
     * the picture screen, and search gets all messages. The casts hold because onCreate creates
     * every list as an ArrayList.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        if (view.getId() == R.id.tv_file || view.getId() == R.id.tv_other) {
            intent = new Intent(this, QDCollectionActivity.class);
            if (view.getId() == R.id.tv_file) {
                intent.putExtra("title", getString(R.string.str_file));
                intent.putExtra("mode", 1);
                intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) fileMessages);
            } else {
                intent.putExtra("title", getString(R.string.str_other));
                intent.putExtra("mode", 2);
                intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) otherMessages);
            }
        } else if (view.getId() == R.id.iv_title_search) {
            intent = new Intent(this, QDSearchCollectionActivity.class);
            intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) allMessages);
        } else {
            intent = new Intent(context, QDCollectionPicActivity.class);
            if (view.getId() == R.id.tv_pic) {
                intent.putExtra("title", getString(R.string.str_pic));
                intent.putExtra("mode", 1);
                intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) pictureMessages);
            } else {
                intent.putExtra("title", getString(R.string.str_video));
                intent.putExtra("mode", 2);
                intent.putParcelableArrayListExtra("messageList", (ArrayList<? extends Parcelable>) videoMessages);
            }
        }
        // The chat details are forwarded so the child screen keeps the same picker or browse
        // behavior.
        intent.putExtra("chatId", chatId);
        intent.putExtra("chatName", chatName);
        intent.putExtra("chatAvatar", chatAvatar);
        intent.putExtra("isGroup", isGroup);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When skipCreate is set, only the base onCreate runs and no views, adapter or lists are
        // created.
        if (skipCreate)
            return;
        setContentView(R.layout.activity_collection);
        initTitleView();
        initView();

        tvTitleBack.setText(R.string.self_collect);
        ivTitleSearch.setVisibility(View.VISIBLE);

        // The adapter and lists are created after initView, which is safe because the listeners
        // only read them when an event fires.
        adapter = new QDCollectionAdapter(context);
        listView.setAdapter(adapter);

        handler = new Handler();
        allMessages = new ArrayList<>();
        pictureMessages = new ArrayList<>();
        videoMessages = new ArrayList<>();
        fileMessages = new ArrayList<>();
        otherMessages = new ArrayList<>();
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        isGroup = getIntent().getBooleanExtra("isGroup", false);

        mode = getIntent().getIntExtra("mode", 0);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title))
            tvTitleBack.setText(title);
        // A sub-list hides the category bar and shows the list passed in. Categorization never
        // runs there, so the category lists stay empty.
        if (mode != 0) {
            topLayout.setVisibility(View.GONE);
            adapter.setMessages(getIntent().getParcelableArrayListExtra("messageList"));
        } else
            loadCollections();

        // The dialog is always built, but it is only shown in picker mode; the popup menu exists
        // only in browse mode.
        showCollectDialog();
        if (TextUtils.isEmpty(chatId))
            showPopupMenu(listView);
    }

    public void setListener() {
        // In browse mode a tap opens the message. In picker mode it stores the selection and asks
        // for confirmation, unless a server ban on sending files blocks images, files and videos.
        listView.setOnItemClickListener(new MultiItemClickListener() {
            @Override
            public void OnMultiItemClickListener(AdapterView<?> adapterView, View view, final int i, long l) {
                if (TextUtils.isEmpty(chatId)) {
                    QDCollectMessage message = adapter.getItem(i);
                    openMessage(message);
                } else {
                    selectedMessage = adapter.getItem(i);
                    String type = selectedMessage.getType();
                    if (FileUtils.isForbidden(QDAceConfig.MSG_ACE_BAN_FILE) &&
                            (type.equals("image") || type.equals("file")
                                    || type.equals("video"))) {
                        QDUtil.showToast(context, R.string.server_ban_send_file);
                        return;
                    }
                    setSummaryText();
                    confirmDialog.show();
                }
            }
        });

        // Returning true consumes the long press when the menu is shown. In picker mode it returns
        // false, so the long press has no effect here.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (TextUtils.isEmpty(chatId)) {
                    popupMenu.showPopup(view, i);
                    return true;
                } else
                    return false;
            }
        });
    }
}
