/*
 * Lists saved image or video favorites in a four-column grid, with full-width month headers
 * between them. It works in two ways. If a chatId is supplied, tapping an item asks for
 * confirmation and then returns that item to the caller as a QDMessage. Otherwise, tapping
 * previews the item, and a long press enters an edit mode where items can be forwarded or deleted.
 * The message list, the adapter's selected gids, and the parallel gidList/imageUrls lists used for
 * preview positions are shared state that deletion keeps in step. onCreate must call
 * initCollectDialog before any tap, and initRecyclerView before the warn dialog and buttons are
 * wired.
 */
package com.qd.teamwork.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDCollectMessage;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;
import com.qd.teamwork.widget.GridDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollectionPicAdapter;
import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MultiClickListener;
import com.google.gson.JsonObject;

/**
 * 个人收藏图片和视频页面，该页面支持删除的功能。
 */
public class QDCollectionPicActivity extends QDBaseActivity {

    /**
     * Grid of favorites and month headers.
     */
    public RecyclerView recyclerView;
    /**
     * Forward and delete bar, shown only while editMode is on.
     */
    public ConstraintLayout bottomLayout;
    public CollectionPicAdapter adapter;
    /**
     * The list received from the caller; header entries are recognised by an empty msgId.
     */
    public List<QDCollectMessage> messages;
    /**
     * While true, taps toggle selection instead of opening or sending.
     */
    public boolean editMode;
    /**
     * Built only in image mode. They run in parallel: index i of gidList names the favorite whose
     * URL is imageUrls[i]. In video mode both stay null.
     */
    public List<String> gidList, imageUrls;
    /**
     * 页面模式：1 为图片，2 为视频
     */
    public int mode;
    /**
     * Confirmation dialog for sending one favorite to the chat named by chatId/chatName.
     */
    public Dialog dialog;
    public TextView contentText;
    public String chatId, chatName, chatAvatar;
    public boolean isGroup;

    /**
     * The favorite awaiting confirmation in the send dialog; finishWithMessage reads it when the
     * user confirms.
     */
    public QDCollectMessage selectedMessage;
    /**
     * Set after a successful delete, so that leaving the page reports a result code of -2 to the
     * caller.
     */
    public boolean deleted;


    /**
     * Adapter callbacks. The branch taken depends on editMode first, then on whether a chatId was
     * supplied, then on mode.
     */
    public ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemClick(int position, QDCollectMessage msg) {
            if (editMode) {
                // Toggles the gid: tapping a selected item unselects it, and the whole grid is
                // redrawn to update the check marks.
                if (adapter.getSelected().contains(msg.getGid())) {
                    adapter.removeSelected(msg.getGid());
                } else {
                    adapter.addSelected(msg.getGid());
                }
                adapter.notifyDataSetChanged();
            } else {

                // A non-empty chatId means the page was opened to pick something to send. Sending
                // is refused while file sending is banned.
                if (!TextUtils.isEmpty(chatId)) {

                    if (FileUtils.isPermissionDenied(QDAceConfig.MSG_ACE_BAN_FILE)) {
                        QDUtil.showToast(context, R.string.server_ban_send_file);
                        return;
                    }
                    selectedMessage = msg;
                    updateContentText();
                    dialog.show();

                } else {
                    if (mode == 1) {
                        Intent intent = new Intent(context, QDPreviewImgActivity.class);
                        // The cast relies on imageUrls having been created as an ArrayList in
                        // initRecyclerView.
                        intent.putStringArrayListExtra("imgList", (ArrayList<String>) imageUrls);
                        // gidList holds gids, so the lookup uses the gid to find the position
                        // of the tapped image.
                        intent.putExtra("position", gidList.indexOf(msg.getGid()));
                        context.startActivity(intent);
                    } else if (mode == 2) {
                        // Videos are not opened at all while mobile download is banned; the tap is
                        // silently ignored.
                        if (FileUtils.isPermissionDenied(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)) {
                            return;
                        }
                        String data = QDUtil.decodeString(msg.getData());
                        JsonObject jsonObject = QDGson.getGson().fromJson(data, JsonObject.class);
                        JsonObject file = jsonObject.getAsJsonObject("file");
                        Intent intent = new Intent(context, QDPlayVideoActivity.class);
                        intent.putExtra("filePath", FileUtils.getBaseUrl() + file.get("url").getAsString());
                        context.startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onItemLongClick(int position, QDCollectMessage msg) {
            // Edit mode is not offered when picking an item for a chat.
            if (!TextUtils.isEmpty(chatId)) {
                return;
            }
            // Only the first long press enters edit mode and preselects the pressed item; later
            // long presses while editing do nothing.
            if (!editMode) {
                editMode = true;
                adapter.addSelected(msg.getGid());
                bottomLayout.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(editMode);
            }
        }
    };

    public void initCollectDialog() {
        // The dialog is built once and reused. Only its content line changes per tap, through
        // updateContentText.
        View contentView = LayoutInflater.from(this).inflate(R.layout.view_collect_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        // Not cancelable, so it closes only through the cancel or confirm buttons.
        builder.setCancelable(false);
        dialog = builder.create();
        ImageView iv_icon = contentView.findViewById(R.id.iv_icon);
        TextView tv_name = contentView.findViewById(R.id.tv_name);
        contentText = contentView.findViewById(R.id.tv_content);
        // Group chats load the group avatar directly; one-to-one chats use the member loader,
        // which also receives the id and name.
        if (isGroup) {//群组
            ImageLoader.getInstance().loadAvatar(context, chatAvatar, iv_icon);
        } else {//单聊
            ImageLoader.getInstance().loadMemberAvatar(context, chatId, chatName, chatAvatar, iv_icon);
        }

        tv_name.setText(chatName);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();

            }
        });

        contentView.findViewById(R.id.tv_sure).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dialog.dismiss();
                // Confirming ends the page with the chosen favorite as the result.
                finishWithMessage(selectedMessage);

            }
        });
    }

    /**
     * In image mode, this first builds the preview lists from the non-header entries. Then it sets
     * up the grid and shows the empty view if the adapter has nothing.
     */
    public final void initRecyclerView() {
        if (mode == 1) {
            gidList = new ArrayList<>();
            imageUrls = new ArrayList<>();
            for (QDCollectMessage msg : messages) {
                if (!TextUtils.isEmpty(msg.getMsgId())) {
                    String data = QDUtil.decodeString(msg.getData());
                    JsonObject jsonObject = QDGson.getGson().fromJson(data, JsonObject.class);
                    String photoUrl = "";
                    JsonObject file = jsonObject.getAsJsonObject("file");
                    // A favorite with no "url" still gets an empty entry, so gidList and imageUrls
                    // keep equal lengths.
                    if (file.has("url")) {
                        photoUrl = FileUtils.getBaseUrl() + jsonObject.getAsJsonObject("file").get("url").getAsString();
                    }
                    gidList.add(msg.getGid());
                    imageUrls.add(photoUrl);

                }
            }
        }

        // Four items per row. The span lookup below lets a header fill a whole row, so with two
        // headers and five images the grid shows a header row, then four images, then one image.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 日期标题占满一行
                if (TextUtils.isEmpty(adapter.getItem(position).getMsgId())) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridDividerItemDecoration(context));

        adapter = new CollectionPicAdapter(context, itemListener);
        recyclerView.setAdapter(adapter);
        adapter.setMessages(messages);
        if (adapter.getItemCount() == 0) {
            // The empty view is only made visible here and after a delete; nothing hides it again.
            viewEmpty.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the dialog's summary line from the localized subject array: index 0 for image, index 3
     * for video. Other types leave the previous text in place.
     */
    public final void updateContentText() {
        JsonObject jsonObject = QDGson.getGson().fromJson(QDUtil.decodeString(selectedMessage.getData()), JsonObject.class);
        String[] svs = getResources().getStringArray(R.array.chat_msg_subject);
        switch (selectedMessage.getType()) {
            case "image":
                contentText.setText(svs[0]);
                break;

            case "video":
                contentText.setText(svs[3]);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search_result);
        initTitleView();
        initEmptyView(R.mipmap.ic_empty_collection, R.string.empty_collection);
        tvTitleBack.setText(R.string.self_collect);
        recyclerView = findViewById(R.id.recycler_view);
        bottomLayout = findViewById(R.id.layout_bottom);
        // Mode defaults to 1 (images) when the caller passes none.
        mode = getIntent().getIntExtra("mode", 1);
        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        messages = getIntent().getParcelableArrayListExtra("messageList");
        initCollectDialog();

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            tvTitleBack.setText(title);
        }

        // This must run after messages and mode are read above, because it builds the grid and
        // preview lists from them.
        initRecyclerView();
        // One shared warn dialog asks before deleting; confirming runs deleteSelected through
        // sureListener.
        getWarnDialog().setContent(R.string.is_del);
        getWarnDialog().setCancelable(true);
        getWarnDialog().setSureListener(sureListener);

        findViewById(R.id.iv_forward).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Forwarding hands the selection to the contact picker, then onBackPressed leaves
                // edit mode because editMode is still on.
                forwardSelected();
                onBackPressed();
            }
        });

        findViewById(R.id.iv_del).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                getWarnDialog().show();
            }
        });
    }

    public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            deleteSelected();
        }
    };

    /**
     * Back first leaves edit mode and clears the selection. Only a second press closes the page,
     * and after a delete it closes with result -2 instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            adapter.clearSelected();
            adapter.setSelectionMode(editMode);
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (deleted) {
                // -2 matches neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller can
                // tell that favorites were deleted.
                setResult(-2);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Appends a message, and first adds a month header when the list is empty or the last entry
     * falls in a different "MM yyyy" month. Only the last entry is compared, so input must already
     * be grouped by month. For example, two March items and then one April item give: header,
     * item, item, header, item.
     */
    public final void addWithDateHeader(List<QDCollectMessage> messages, QDCollectMessage message) {
        String monthStr = DateUtils.format(message.getCreateDate() * 1000L, "MM yyyy");
        int size = messages.size();
        if (size == 0 || !TextUtils.equals(monthStr, DateUtils.format(messages.get(messages.size() - 1).getCreateDate() * 1000L, "MM yyyy"))) {
            // The header is a bare QDCollectMessage whose data holds the month text; its msgId is
            // never set, which is how the span lookup and the delete rebuild recognise it.
            QDCollectMessage dateMsg = new QDCollectMessage();
            dateMsg.setData(monthStr);
            messages.add(dateMsg);
        }
        messages.add(message);
    }

    /*
     * 把收藏消息转换为普通消息，用于转发
     */
    public final QDMessage toQDMessage(QDCollectMessage msg) {
        QDMessage qdMessage = new QDMessage();
        qdMessage.setType(msg.getType());
        JsonObject jo = QDGson.getGson().fromJson(QDUtil.decodeString(msg.getData()), JsonObject.class);
        String text = "";
        if (!jo.get("text").isJsonNull()) {
            text = jo.get("text").getAsString();
        }
        qdMessage.setText(text);

        String extData = "";
        if (!jo.get("extdata").isJsonNull()) {
            extData = jo.get("extdata").getAsString();
        }
        qdMessage.setExtData(extData);

        String content = "";
        if (!jo.get("content").isJsonNull()) {
            content = jo.get("content").getAsString();
        }
        qdMessage.setContent(content);

        // "file" must be a JSON object here; its string form becomes the file info.
        qdMessage.setFileInfo(jo.get("file").getAsJsonObject().toString());
        String[] svs = getResources().getStringArray(R.array.chat_msg_subject);
        switch (msg.getType()) {
            case "image":
                qdMessage.setSubject(svs[0]);
                break;
            case "audio":
                qdMessage.setSubject(svs[1]);
                break;
            case "video":
                qdMessage.setSubject(svs[3]);
                break;
            case "location":
                qdMessage.setSubject(svs[4]);
                break;
            case "file":
                qdMessage.setSubject(svs[2]);
                break;
            // Text favorites use the text itself as the subject, cut to its first 80 characters; a
            // 100-character text keeps characters 0 to 79.
            case "text":
                String abstractContent = jo.get("text").getAsString();
                if (abstractContent.length() > 80) {
                    abstractContent = abstractContent.substring(0, 80);
                    qdMessage.setSubject(abstractContent);
                } else {
                    qdMessage.setSubject(abstractContent);
                }
                break;
        }
        return qdMessage;
    }

    /**
     * Builds the same QDMessage as toQDMessage, then returns it under "message" with RESULT_OK and
     * closes the page.
     */
    public void finishWithMessage(QDCollectMessage msg) {
        QDMessage qdMessage = new QDMessage();
        qdMessage.setType(msg.getType());
        JsonObject jo = QDGson.getGson().fromJson(QDUtil.decodeString(msg.getData()), JsonObject.class);
        String text = "";
        if (!jo.get("text").isJsonNull()) {
            text = jo.get("text").getAsString();
        }
        qdMessage.setText(text);

        String extData = "";
        if (!jo.get("extdata").isJsonNull()) {
            extData = jo.get("extdata").getAsString();
        }
        qdMessage.setExtData(extData);

        String content = "";
        if (!jo.get("content").isJsonNull()) {
            content = jo.get("content").getAsString();
        }
        qdMessage.setContent(content);

        qdMessage.setFileInfo(jo.get("file").getAsJsonObject().toString());
        String[] svs = getResources().getStringArray(R.array.chat_msg_subject);
        switch (msg.getType()) {
            case "image":
                qdMessage.setSubject(svs[0]);
                break;
            case "audio":
                qdMessage.setSubject(svs[1]);
                break;
            case "video":
                qdMessage.setSubject(svs[3]);
                break;
            case "location":
                qdMessage.setSubject(svs[4]);
                break;
            case "file":
                qdMessage.setSubject(svs[2]);
                break;
            case "text":
                String abstractContent = jo.get("text").getAsString();
                if (abstractContent.length() > 80) {
                    abstractContent = abstractContent.substring(0, 80);
                    qdMessage.setSubject(abstractContent);
                } else {
                    qdMessage.setSubject(abstractContent);
                }
                break;
        }
        Intent intent = new Intent();
        intent.putExtra("message", qdMessage);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Walks the adapter's list in display order and converts every selected favorite, so forwarded
     * messages keep grid order. Headers are never in the selection.
     */
    public final void forwardSelected() {
        ArrayList<QDMessage> list = new ArrayList<>();
        for (QDCollectMessage msg : adapter.getMessages()) {
            if (adapter.getSelected().contains(msg.getGid())) {
                list.add(toQDMessage(msg));
            }
        }

        Intent intent = new Intent(context, QDSelectContactActivity.class);
        intent.putExtra("selectMode", 1004);
        intent.putParcelableArrayListExtra("messageList", list);
        startActivity(intent);
    }

    /**
     * The selected gids are sent to the server in one call, each followed by ";", so gids a and b
     * become "a;b;".
     */
    public final void deleteSelected() {
        final List<String> selectedGids = adapter.getSelected();
        StringBuilder stringBuilder = new StringBuilder();
        for (String id : selectedGids) {
            stringBuilder.append(id).append(";");
        }
        getWaitingDialog().show();
        QDClient.getInstance().deleteCollection(stringBuilder.toString(), new QDResultCallBack() {
            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the selection and grid are left untouched, so the user can
                        // retry.
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, FileUtils.getErrorMessage(context, error));
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleted = true;
                        getWaitingDialog().dismiss();
                        List<QDCollectMessage> collections = new ArrayList<>();

                        // One pass keeps the surviving non-header favorites and removes each
                        // deleted gid from both preview lists at the same index, so preview
                        // positions stay aligned.
                        for (QDCollectMessage m : adapter.getMessages()) {
                            if (!TextUtils.isEmpty(m.getMsgId()) && !selectedGids.contains(m.getGid())) {
                                collections.add(m);
                            }

                            if (selectedGids.contains(m.getGid())) {
                                if (gidList != null) {
                                    int index = gidList.indexOf(m.getGid());//找出被删除图片的位置
                                    if (index != -1) {
                                        gidList.remove(index);
                                        imageUrls.remove(index);
                                    }
                                }
                            }
                        }
                        // The survivors are regrouped with fresh headers, so a month whose items
                        // were all deleted loses its header.
                        List<QDCollectMessage> messages = new ArrayList<>();
                        for (QDCollectMessage msg : collections) {//去除多余的标题
                            addWithDateHeader(messages, msg);
                        }

                        adapter.setMessages(messages);
                        // Since deletion is reached from the edit bar, this normally just leaves
                        // edit mode; it closes the page only if edit mode was already off.
                        onBackPressed();
                        if (adapter.getItemCount() == 0) {
                            viewEmpty.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }

    /**
     * Click contract between the adapter and this page; both callbacks receive the tapped favorite
     * itself, not only its position.
     */
    public interface ItemListener {

        void onItemClick(int position, QDCollectMessage msg);

        void onItemLongClick(int position, QDCollectMessage msg);
    }
}
