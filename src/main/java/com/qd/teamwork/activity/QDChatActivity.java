/*
 * Reads the chat's id, name, avatar and start time from the intent and derives groupId, sessionId
 * and isSelfChat from them and from isGroup. The input bar switches between text and hold-to-talk
 * voice and opens the emoji or function panel. Outgoing messages are appended to chatAdapter and
 * then sent through sendPersonMessage or sendGroupMessage according to isGroup; files first go
 * through uploadAndSend. Picker screens report back through onActivityResult by request code: 101
 * album, 102 file, 103 location, 4 @ members, 144 custom emoji and 145 jump to a message. Row
 * actions such as quote, resend, revoke, drop, delete, forward and multi-select call the public
 * methods, which change the local database and the adapter together.
 */
package com.qd.teamwork.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDBadWordUtil;
import com.eldanix.base.util.QDUtil;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDChatAdapter;
import com.qd.teamwork.entity.Photo;
import com.qd.teamwork.entity.QDRobotEntity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.EmojiPanel;
import unnamed.EmojiTextFormatter;
import unnamed.MediaPicker;
import unnamed.VoiceRecorder;

/**
 * The chat screen both one-to-one and group chats build on: the intent's ids, the message list,
 * the input bar and the message actions the rows call.
 */
public class QDChatActivity extends QDBaseActivity {

    /**
     * For a one-to-one chat this is the peer's account; for a group it is the group id.
     */
    public String chatId;
    public String chatName;
    public String chatAvatar;
    public String groupId;
    /**
     * This is always the chatId, and it is the key under which the session preview is updated.
     */
    public String sessionId;
    /**
     * The start time is -1 when the intent has no messageTime.
     */
    public long messageTime;

    public boolean isGroup;
    public boolean isSelfChat;
    public boolean isSending;
    public boolean isForwardFileBanned;
    public int pendingScrollIndex = -1;

    public QDChatAdapter chatAdapter;

    public ListView chatList;
    public View bottomLayout;
    public EditText inputEdit;
    public View sendButton;
    public TextView voiceButton;
    public ImageView switchIcon;
    public View faceIcon;
    public View funcIcon;
    public View atIcon;
    public View replyIcon;
    public TextView atSelfText;
    public View topMessageView;
    public View noticeView;
    public View eventView;
    public TextView onCallingText;
    public View quoteLayout;
    public TextView quoteText;
    public FrameLayout panelLayout;
    public View funcPanel;

    /**
     * The pinned messages in server order; filled by loadChatInfo together with topMessageIds.
     */
    public ArrayList<QDMessage> topMessages = new ArrayList<>();
    /**
     * These ids pair index for index with topMessages and are sent back joined by commas when
     * pinning.
     */
    public List<String> topMessageIds = new ArrayList<>();
    public List<QDRobotEntity> robots = new ArrayList<>();

    /**
     * Set by quoteMessage and consumed and cleared by attachQuote, so a quote applies to one
     * message only.
     */
    public QDMessage quotedMessage;
    /**
     * The emoji panel is created on the first tap of the face icon and reused afterwards.
     */
    public EmojiPanel emojiPanel;
    public Dialog earDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initTitleView();

        chatId = getIntent().getStringExtra("chatId");
        chatName = getIntent().getStringExtra("chatName");
        chatAvatar = getIntent().getStringExtra("chatAvatar");
        messageTime = getIntent().getLongExtra("messageTime", -1);
        // The name falls back to an empty string so that message creation and string building
        // never receive null.
        if (chatName == null) chatName = "";
        // isGroup is read here, so its value at this point decides groupId and isSelfChat for the
        // whole screen.
        if (isGroup) groupId = chatId;
        sessionId = chatId;
        // A chat with oneself is a non-group chat whose id equals the logged-in user id, compared
        // case-insensitively.
        isSelfChat = !isGroup && chatId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId());

        chatList = findViewById(R.id.lv_list);
        bottomLayout = findViewById(R.id.ll_bottom_layout);
        inputEdit = findViewById(R.id.et_input);
        sendButton = findViewById(R.id.tv_send);
        voiceButton = findViewById(R.id.tv_voice);
        switchIcon = findViewById(R.id.iv_switch);
        faceIcon = findViewById(R.id.iv_face);
        funcIcon = findViewById(R.id.iv_func);
        atIcon = findViewById(R.id.iv_at);
        replyIcon = findViewById(R.id.iv_reply);
        atSelfText = findViewById(R.id.tv_at_self);
        topMessageView = findViewById(R.id.view_top_message);
        noticeView = findViewById(R.id.view_notice);
        eventView = findViewById(R.id.view_event);
        onCallingText = findViewById(R.id.tv_on_calling);
        quoteLayout = findViewById(R.id.ll_quote);
        quoteText = findViewById(R.id.tv_quote);
        panelLayout = findViewById(R.id.fl_panel);
        funcPanel = findViewById(R.id.ll_func_panel);

        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initInputBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void initInputBar() {
        // The @ icon exists only in groups, since mentions pick group members.
        atIcon.setVisibility(isGroup ? View.VISIBLE : View.GONE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the "+" icon; any text swaps it for the send button.
                boolean empty = s.length() == 0;
                sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                funcIcon.setVisibility(empty ? View.VISIBLE : View.GONE);
                // A typing notice goes out on every edit that leaves text, each with a fresh UUID,
                // and only in one-to-one chats with someone else.
                if (!empty && !isGroup && !isSelfChat) {
                    QDClient.getInstance().sendWritingCmd(chatId, QDUtil.getUUID());
                }
            }
        });
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap toggles the mode: if the voice button is hidden it switches to voice,
                // otherwise back to text.
                boolean toVoice = voiceButton.getVisibility() != View.VISIBLE;
                // Open panels and the keyboard are closed first, so neither stays over the voice
                // button.
                hideInputPanels();
                hideSoftInput();
                voiceButton.setVisibility(toVoice ? View.VISIBLE : View.GONE);
                inputEdit.setVisibility(toVoice ? View.GONE : View.VISIBLE);
                switchIcon.setImageResource(toVoice ? R.mipmap.ic_chat_text : R.mipmap.ic_chat_voice);
            }
        });
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VoiceRecorder recorder = VoiceRecorder.getInstance();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recorder.startRecording(QDChatActivity.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The Y position is relative to the button, so dragging more than 100
                        // pixels above its top edge marks the recording for cancel.
                        if (!recorder.isIdle()) recorder.setCancelling(event.getY() < -100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // An up or cancel event with no recording in progress is ignored.
                        if (recorder.isIdle()) break;
                        // The cancel flag and the elapsed time are read before stopRecording,
                        // which may reset the recorder.
                        boolean cancel = recorder.cancelling;
                        long duration = System.currentTimeMillis() - recorder.startTime;
                        recorder.stopRecording();
                        // A drag-off or a press under one second drops the file; for example, a
                        // 700 ms press is deleted, and a 1500 ms press is sent with duration 1500.
                        if (cancel || duration < 1000) {
                            recorder.deleteFile();
                        } else {
                            sendAudio(recorder.getFilePath(), duration);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        faceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The face icon toggles the emoji area: tapping it while the area is open just
                // hides the panels.
                boolean show = panelLayout.getVisibility() != View.VISIBLE;
                hideInputPanels();
                if (show) {
                    hideSoftInput();
                    if (emojiPanel == null) {
                        emojiPanel = new EmojiPanel(context, getSupportFragmentManager(), false);
                        panelLayout.addView(emojiPanel.getView());
                    }
                    // The listener is set again on each open, so it always works on this screen's
                    // current fields.
                    emojiPanel.setListener(new EmojiPanel.Listener() {
                        @Override
                        public void onEmojiClick(int type, int position, boolean isDelete, String path, String extData) {
                            if (isDelete) {
                                // Delete is sent as a key-down of KEYCODE_DEL, so the field
                                // removes the character before the cursor just as the keyboard's
                                // backspace does.
                                inputEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
                            } else if (type == 0 && position >= 0) {
                                inputEdit.getText().insert(inputEdit.getSelectionStart(), EmojiTextFormatter.getInstance().getEmojiText(position));
                            } else if (type == 0) {
                                inputEdit.getText().insert(inputEdit.getSelectionStart(), extData);
                            } else if (type == 1 && position == 0) {
                                startActivityForResult(new Intent(context, QDAddCustomEmojiActivity.class), 144);
                            } else if (type == 1 && !TextUtils.isEmpty(path)) {
                                sendUriMessage(Uri.fromFile(new File(path)), "image", chatId, chatName, chatAvatar, isGroup);
                            } else if (type == 2) {
                                QDMessage emots = isGroup ? QDClient.getInstance().createGEmotsMessage(groupId, chatName, path, extData)
                                        : QDClient.getInstance().createEmotsMessage(chatId, chatName, path, extData);
                                chatAdapter.appendMessage(emots);
                                if (isGroup) sendGroupMessage(emots);
                                else sendPersonMessage(emots);
                            }
                        }
                    });
                    panelLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        funcIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "+" panel toggles the same way as the emoji panel, and both share
                // hideInputPanels.
                boolean show = funcPanel.getVisibility() != View.VISIBLE;
                hideInputPanels();
                if (show) {
                    hideSoftInput();
                    funcPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        atIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDGroupMemberListActivity.class);
                intent.putExtra("groupId", groupId);
                // Request 4 returns the picked member or members, which onActivityResult turns
                // into @ mentions.
                intent.putExtra("selectMode", 4);
                intent.putExtra("isWithoutSymbol", true);
                startActivityForResult(intent, 4);
            }
        });
        findViewById(R.id.iv_quote_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quotedMessage = null;
                quoteLayout.setVisibility(View.GONE);
            }
        });
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Older messages load only when scrolling has stopped with the first row visible.
                if (scrollState == SCROLL_STATE_IDLE && chatList.getFirstVisiblePosition() == 0) {
                    loadOlderMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        initFuncPanel(buildFuncItems(false));
    }

    /**
     * Pull-down at the top of the list: the 20 messages before the oldest one shown.
     */
    public void loadOlderMessages() {
        // Nothing loads without rows, since the oldest shown createTime is the anchor.
        if (chatAdapter == null || chatAdapter.getCount() == 0) return;
        long before = chatAdapter.getItem(0).getCreateTime();
        List<QDMessage> older;
        // The self-chat check comes before the group check, and each case reads from its own DAO
        // query.
        if (isSelfChat) {
            older = QDMessageDao.getInstance().loadMoreMessageWithSelfBeforeTime(before);
        } else if (isGroup) {
            older = QDMessageDao.getInstance().loadMoreMessageWithGroupIdBeforeTime(groupId, before);
        } else {
            older = QDMessageDao.getInstance().loadMoreMessageWithAccountBeforeTime(chatId, before);
        }
        if (older.isEmpty()) return;
        // The result is reversed before prepending, so the rows keep their order with the oldest
        // first.
        Collections.reverse(older);
        chatAdapter.prependMessages(older);
        // Selecting index older.size() keeps the previously top row in view; for example, after 20
        // rows are prepended, the old first row is at index 20.
        chatList.setSelection(older.size());
    }

    /**
     * The "+" panel's entries: album, camera, file (left out when forwarding files is banned),
     * location.
     */
    public List<Integer> buildFuncItems(boolean fileBanned) {
        List<Integer> items = new ArrayList<>();
        items.add(R.id.tv_func_image);
        if (!fileBanned) items.add(R.id.tv_func_file);
        items.add(R.id.tv_func_location);
        return items;
    }

    public void initFuncPanel(List<Integer> items) {
        // All three entries are listed so that any entry missing from items is hidden rather than
        // left in its previous state.
        int[] all = {R.id.tv_func_image, R.id.tv_func_file, R.id.tv_func_location};
        for (int id : all) {
            findViewById(id).setVisibility(items.contains(id) ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.tv_func_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDPhotosActivity.class);
                intent.putExtra("isFromChat", true);
                startActivityForResult(intent, 101);
            }
        });
        findViewById(R.id.tv_func_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system content picker accepts any MIME type, and its Uri returns under
                // request 102.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
                startActivityForResult(intent, 102);
            }
        });
        findViewById(R.id.tv_func_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, QDGaodeLocationActivity.class), 103);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album result is handled before the data null check because its picks come through
        // the static MediaPicker list, not the intent.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // the album's picks (pictures and videos) are in MediaPicker.selectedPhotos; the one
            // picture edited there comes back as filePath
            String edited = data == null ? null : data.getStringExtra("filePath");
            for (Photo photo : MediaPicker.selectedPhotos) {
                // An edited path, when present, replaces the pick's own path; the pick's type
                // still selects the message kind.
                String path = TextUtils.isEmpty(edited) ? photo.getPath() : edited;
                sendUriMessage(Uri.fromFile(new File(path)), photo.type, chatId, chatName, chatAvatar, isGroup);
            }
            // The static selection is cleared so that the next album visit starts empty.
            MediaPicker.clearSelectedPhotos();
            hideInputPanels();
            return;
        }
        // Every other request needs both RESULT_OK and a result intent.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case 4:
                // A single pick arrives as userId and userName, and a multi-pick arrives as
                // selectedList; appendAtMention skips an empty account, so either may be absent.
                appendAtMention(data.getStringExtra("userId"), data.getStringExtra("userName"));
                List<QDGroupMember> picked = data.getParcelableArrayListExtra("selectedList");
                if (picked != null) {
                    for (QDGroupMember member : picked) {
                        // The member's nickname is preferred, and the plain name is used when the
                        // nickname is empty.
                        appendAtMention(member.getAccount(), TextUtils.isEmpty(member.getNickName()) ? member.getName() : member.getNickName());
                    }
                }
                break;
            case 102:
                if (data.getData() != null) {
                    sendUriMessage(data.getData(), "file", chatId, chatName, chatAvatar, isGroup);
                }
                break;
            case 103:
                com.amap.api.services.core.PoiItem poi = data.getParcelableExtra("locationInfo");
                if (poi != null) {
                    double lat = poi.getLatLonPoint().getLatitude();
                    double lng = poi.getLatLonPoint().getLongitude();
                    // The location message's subject is the fifth entry of the chat_msg_subject
                    // array.
                    String subject = getResources().getStringArray(R.array.chat_msg_subject)[4];
                    QDMessage location = isGroup ? QDClient.getInstance().createGLocationMessage(groupId, chatName, lat, lng, poi.getTitle(), poi.getSnippet(), subject)
                            : QDClient.getInstance().createLocationMessage(chatId, chatName, lat, lng, poi.getTitle(), poi.getSnippet(), subject);
                    chatAdapter.appendMessage(location);
                    if (isGroup) sendGroupMessage(location);
                    else sendPersonMessage(location);
                }
                break;
            case 145:
                scrollToMessage(data.getStringExtra("msgId"));
                break;
            case 144:
                refreshEmojiPanel();
                // It returns before hideInputPanels, so the emoji panel stays open after adding a
                // custom emoji.
                return;
            default:
                break;
        }
        // After a handled result the emoji and "+" panels are closed.
        hideInputPanels();
    }

    /**
     * Shows an error line in the chat (not stored).
     */
    public static void insertNotifyFor(QDChatActivity activity, String text) {
        QDMessage notify = QDClient.getInstance().createTextMessage(text);
        // The message is turned into a notify row with empty content, is only appended to the
        // adapter and is never passed to a send call.
        notify.setType("notify");
        notify.setContent("");
        // The creation time is set to the current milliseconds multiplied by 1000.
        notify.setCreateTime(System.currentTimeMillis() * 1000);
        activity.chatAdapter.appendMessage(notify);
        activity.scrollToBottom();
    }

    public void sendPersonMessage(QDMessage message) {
        // Delivery results go to the per-message callback object; the list scrolls down without
        // waiting for them.
        QDClient.getInstance().sendMessage(message, new QDChatSendMessageCallback(this, message));
        scrollToBottom();
    }

    public void sendGroupMessage(QDMessage message) {
        QDClient.getInstance().sendGMessage(message, new QDChatSendGroupMessageCallback(this, message));
        scrollToBottom();
    }

    public String filterBadWords(String text) {
        // When the text contains a bad word, the matched words are replaced with "*"; otherwise
        // the text is returned unchanged.
        return QDBadWordUtil.isContainBadWord(text) ? QDBadWordUtil.replaceBadWord(text, "*") : text;
    }

    /**
     * Puts the quoted message (if any) into the message to send: its id in sourceMsgId, its
     * sender and subject in extData; the quote bar closes.
     */
    public void attachQuote(QDMessage message) {
        if (quotedMessage == null) return;
        JsonObject ext = new JsonObject();
        ext.addProperty("sendername", quotedMessage.getSenderName());
        ext.addProperty("subject", quotedMessage.getSubject());
        message.setSourceMsgId(quotedMessage.getMsgId());
        message.setExtData(ext.toString());
        // The quote fields are written to the database before sending, so the stored row carries
        // the reference.
        QDMessageDao.getInstance().updateMessage(message);
        // Clearing the quote here keeps the next message from quoting again.
        quotedMessage = null;
        quoteLayout.setVisibility(View.GONE);
    }

    public void quoteMessage(QDMessage message) {
        quotedMessage = message;
        // The bar previews the quote as "sender: subject".
        quoteText.setText(message.getSenderName() + ": " + message.getSubject());
        quoteLayout.setVisibility(View.VISIBLE);
        showSoftInput(inputEdit);
    }

    public void confirmResend(final QDMessage message) {
        getWarnDialog().setTitle(R.string.resend_message);
        getWarnDialog().setOnSureListener(new com.qd.teamwork.view.QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // The status is reset to 0 and the row is redrawn before the resend, so the row no
                // longer shows its earlier state.
                message.setStatus(0);
                chatAdapter.replaceMessage(message);
                // The resend reuses the same callback type as a first send, chosen by isGroup.
                QDResultCallBack callBack = isGroup ? new QDChatSendGroupMessageCallback(QDChatActivity.this, message)
                        : new QDChatSendMessageCallback(QDChatActivity.this, message);
                QDClient.getInstance().resendMessage(message, callBack);
            }
        });
        getWarnDialog().show();
    }

    public void sendAudio(String path, long duration) {
        // A missing or empty recording path is dropped silently.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return;
        // A voice message takes the second entry of chat_msg_subject as its subject.
        String subject = getResources().getStringArray(R.array.chat_msg_subject)[1];
        QDMessage message = isGroup ? QDClient.getInstance().createGAudioMessage(groupId, chatName, subject, path, duration)
                : QDClient.getInstance().createAudioMessage(chatId, chatName, subject, path, duration);
        uploadFile(message, isGroup);
    }

    /**
     * In the chat a file, picture or voice message shows as a row while it uploads (the row follows
     * the upload under its msgId) and is sent once uploaded; the chat stays open.
     */
    @Override
    public void uploadFile(QDMessage message, boolean isGroup) {
        // A duration of -1 selects the plain-file upload in uploadAndSend.
        uploadAndSend(message, -1);
    }

    @Override
    public void uploadVideo(QDMessage message, long duration, boolean isGroup) {
        // A duration of 0 or more selects the video upload, which also sends the thumbnail.
        uploadAndSend(message, duration);
    }

    private void uploadAndSend(final QDMessage message, long videoDuration) {
        getWaitingDialog().dismissDialog();
        // The row is shown before the upload begins, so the user sees it while the file transfers.
        chatAdapter.appendMessage(message);
        scrollToBottom();
        File file = new File(message.getFilePath());
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("type", "file");
        params.put("is_thumb", "1");
        QDFileCallBack<QDFileBody> callBack = new QDFileCallBack<QDFileBody>() {
            @Override
            public void onUploadSuccess(QDFileBody body) {
                // The file status becomes 1 once the upload succeeds and 2 when it fails, and both
                // cases are saved to the database.
                message.setFileStatus(1);
                body.setOrgId(QDUtil.getOwnOrgId());
                // keeps the length the message was made with (voice, video): the upload's answer has none
                body.setDuration(QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class).getDuration());
                // The upload answer replaces fileInfo, so the sent message points at the uploaded
                // copy.
                message.setFileInfo(body.toString());
                QDMessageDao.getInstance().updateMessage(message);
                if (isGroup) sendGroupMessage(message);
                else sendPersonMessage(message);
            }

            @Override
            public void onUploadFailed(String msg) {
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                // On failure the row is only redrawn and the message is not sent; confirmResend
                // can retry it.
                chatAdapter.replaceMessage(message);
                QDUtil.showToast(context, R.string.file_upload_failed);
            }

            @Override
            public void onUploading(String msgId, int state) {
            }
        };
        if (videoDuration < 0) {
            QDClient.getInstance().getFileManager().uploadMsgFile(message.getMsgId(), file, params, callBack);
        } else {
            // The video path adds the duration as an upload parameter and uploads the thumbnail
            // file along with the video.
            params.put("duration", String.valueOf(videoDuration));
            QDClient.getInstance().getFileManager().uploadVideoFile(message.getMsgId(), new File(message.getThumbPath()), file, params, callBack);
        }
    }

    public void sendGroupAtMessage(String text, String info) {
        QDMessage message;
        if (TextUtils.isEmpty(info)) {
            message = QDClient.getInstance().createGTextMessage(groupId, chatName, text);
        } else {
            // info is JSON with optional "id" and "name" fields, and a missing field becomes an
            // empty string.
            JsonObject obj = QDGson.getGson().fromJson(info, JsonObject.class);
            String userId = obj.has("id") ? obj.get("id").getAsString() : "";
            String name = obj.has("name") ? obj.get("name").getAsString() : "";
            String at = "@" + name + " ";
            QDAtClickSpan span = new QDAtClickSpan(getResources().getColor(R.color.colorBlue), userId, name);
            span.setStartIndex(0);
            // The span covers "@name" without the trailing space; for example, the name "Ann"
            // gives "@Ann " of length 5 and a span length of 4.
            span.setLength(at.length() - 1);
            message = QDClient.getInstance().createGAtMessage(groupId, chatName, at + text, new QDAtClickSpan[]{span});
            // Mentions of ids that start with "virrobot_" set flag 16 on the message.
            if (userId.startsWith("virrobot_")) message.setFlag(16);
        }
        chatAdapter.appendMessage(message);
        sendGroupMessage(message);
    }

    public void hideInputPanels() {
        panelLayout.setVisibility(View.GONE);
        funcPanel.setVisibility(View.GONE);
    }

    public void scrollToBottom() {
        // With an empty adapter this selects -1.
        chatList.setSelection(chatAdapter.getCount() - 1);
    }

    public void scrollToMessage(String msgId) {
        // A message that is not among the loaded rows gives a negative index, which shows a
        // not-found toast instead of scrolling.
        int index = chatAdapter.findMessageIndex(msgId);
        if (index >= 0) {
            chatList.setSelection(index);
        } else {
            QDUtil.showToast(context, R.string.message_not_found);
        }
    }

    /**
     * Scrolls down only when the row that changed is the newest one.
     */
    public void scrollIfNewMessage(String msgId) {
        // Status updates to older rows leave the scroll position alone.
        if (chatAdapter.isLastMessage(msgId)) scrollToBottom();
    }

    /**
     * Re-edit of a revoked text: puts its text back into the input.
     */
    public void appendMessageText(String text, String content) {
        // The screen switches to text mode first, so the restored text is visible even when voice
        // mode was active.
        inputEdit.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        // A null text appends nothing, and the cursor moves to the end.
        inputEdit.append(text == null ? "" : text);
        inputEdit.setSelection(inputEdit.length());
        showSoftInput(inputEdit);
    }

    public void appendAtMention(String account, String name) {
        // Mentions are added only in groups and only for a non-empty account.
        if (!isGroup || TextUtils.isEmpty(account)) return;
        String at = "@" + name;
        SpannableString span = new SpannableString(at);
        // The whole "@name" carries one click span holding the account, so the mention keeps its
        // target after sending.
        span.setSpan(new QDAtClickSpan(getResources().getColor(R.color.colorBlue), account, name), 0, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int start = inputEdit.getSelectionStart();
        inputEdit.getText().insert(start, span);
        // The space is inserted after the span, outside it, so the next characters typed are not
        // part of the mention.
        inputEdit.getText().insert(start + at.length(), " ");
        showSoftInput(inputEdit);
    }

    /**
     * Loads the chat's settings from the web API (top messages of a group).
     */
    public void loadChatInfo() {
        // The chat type is sent as "2" for a group and "1" otherwise.
        QDClient.getInstance().getSelfManager().getChat(isGroup ? "2" : "1", chatId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject data = QDGson.getGson().fromJson(result, JsonObject.class);
                topMessageIds.clear();
                topMessages.clear();
                if (data != null && data.has("top_msgids")) {
                    // The pinned ids arrive as one comma-separated string; empty ids and ids with
                    // no local message are skipped, which keeps both lists aligned.
                    for (String id : data.get("top_msgids").getAsString().split(",")) {
                        QDMessage message = TextUtils.isEmpty(id) ? null : QDMessageDao.getInstance().getMessageByMsgId(id);
                        if (message != null) {
                            topMessageIds.add(id);
                            topMessages.add(message);
                        }
                    }
                }
                // The pinned bar stays hidden while the notice bar is showing, and also when
                // nothing is pinned.
                topMessageView.setVisibility(topMessages.isEmpty() || noticeView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                if (!topMessages.isEmpty()) {
                    ((TextView) topMessageView.findViewById(R.id.tv_name)).setText(topMessages.get(0).getSubject());
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    public void toggleTopMessage(final QDMessage message) {
        final boolean isTop = topMessageIds.contains(message.getMsgId());
        // A pinned message is unpinned (0) and any other is pinned (1); the current pinned ids go
        // along joined by commas.
        QDClient.getInstance().getGroupManager().topOrUnTopMessage(groupId, message.getMsgId(), isTop ? 0 : 1, TextUtils.join(",", topMessageIds), new QDResultCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // On success the pinned state is reloaded from the server rather than edited
                // locally.
                loadChatInfo();
            }

            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, msg);
            }
        });
    }

    public void updateCallStatus(JsonObject body) {
        // The calling bar is shown even when the body has no onlinecount, and in that case its
        // text is left unchanged.
        onCallingText.setVisibility(View.VISIBLE);
        if (body.has("onlinecount")) {
            onCallingText.setText(getResources().getString(R.string.calling_member_count, body.get("onlinecount").getAsString()));
        }
    }

    /**
     * After rows were removed: the session preview shows the newest remaining subject.
     */
    public void updateSessionSubject(String subject) {
        // The newest remaining row's msgId is stored with the subject, or an empty string when no
        // rows remain.
        String lastId = chatAdapter.getCount() == 0 ? "" : chatAdapter.getItem(chatAdapter.getCount() - 1).getMsgId();
        QDSessionDao.getInstance().updateSessionSubject(sessionId, subject, lastId);
    }

    /**
     * Deletes a message from the local database (the SDK has no call for this) and reports to the
     * delete callback.
     */
    public void deleteMessage(String msgId) {
        QDMessage message = QDMessageDao.getInstance().getMessageByMsgId(msgId);
        if (message == null) return;
        QDMessageDao.getInstance().deleteMessageByMsgId(msgId);
        // The delete callback's onSuccess is called directly with null, so the UI updates the same
        // way as for a server delete.
        new QDChatDeleteMessageCallback(this, message).onSuccess(null);
    }

    public void revokeMessage(QDMessage message) {
        QDClient.getInstance().revokeMessage(message, new QDChatRevokeMessageCallback(this, message));
    }

    public void dropMessage(final QDMessage message) {
        QDClient.getInstance().dropGroupMessage(message, new QDResultCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                // Both results are posted to the UI thread because they change the adapter or show
                // a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row is removed from the database and the adapter only after the
                        // server accepts the drop.
                        QDMessageDao.getInstance().deleteMessageByMsgId(message.getMsgId());
                        chatAdapter.removeMessage(message.getMsgId());
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QDUtil.showToast(context, msg);
                    }
                });
            }
        });
    }

    public void openForwardPicker(QDMessage message) {
        Intent intent = new Intent(context, QDSelectContactActivity.class);
        // The contact picker opens with selectMode 1004 and the single message to forward.
        intent.putExtra("selectMode", 1004);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    public void enterSelectModeWith(QDMessage message) {
        hideInputPanels();
        hideSoftInput();
        // Select mode is set to 1 and the long-pressed message starts out selected.
        chatAdapter.setSelectMode(1);
        chatAdapter.selectMessage(message);
        chatAdapter.notifyDataSetChanged();
        // The input bar gives way to the selection bar until exitSelectMode restores it.
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.ll_select_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_select_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected messages are deleted from the database first, then their rows are
                // removed from the adapter.
                for (String id : chatAdapter.getSelectedMsgIds()) {
                    QDMessageDao.getInstance().deleteMessageByMsgId(id);
                }
                chatAdapter.removeSelectedMessages();
                exitSelectMode();
            }
        });
        findViewById(R.id.tv_select_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1004);
                // The selected messages are copied into a new list, so clearing the selection in
                // exitSelectMode does not empty the extra.
                intent.putParcelableArrayListExtra("messageList", new ArrayList<>(chatAdapter.getSelectedMessages()));
                startActivity(intent);
                exitSelectMode();
            }
        });
        findViewById(R.id.tv_select_merge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merge forwarding builds one merge message from the selection and forwards it as
                // a single message.
                openForwardPicker(QDClient.getInstance().createMergeMessage(chatAdapter.getSelectedMessages(), isGroup));
                exitSelectMode();
            }
        });
        findViewById(R.id.tv_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });
    }

    public final void exitSelectMode() {
        chatAdapter.setSelectMode(0);
        // Both selection lists from the adapter are emptied so that the next selection starts
        // fresh.
        chatAdapter.getSelectedMsgIds().clear();
        chatAdapter.getSelectedMessages().clear();
        chatAdapter.notifyDataSetChanged();
        findViewById(R.id.ll_select_bar).setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void openCloudSelect(QDMessage message) {
        Intent intent = new Intent(context, QDCloudSelectActivity.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    public void openFileMessage(QDMessage message) {
        // Only a message whose local file exists is opened; otherwise the tap does nothing.
        if (!TextUtils.isEmpty(message.getFilePath()) && new File(message.getFilePath()).exists()) {
            unnamed.FileUtils.openFile(context, message.getFilePath());
        }
    }

    public void refreshEmojiPanel() {
        if (emojiPanel != null) emojiPanel.refreshCustomEmoji();
    }

    public void startCallWithPermission(boolean video) {
        Intent intent = new Intent(context, QDCallOutActivity.class);
        intent.putExtra("userId", chatId);
        intent.putExtra("userName", chatName);
        intent.putExtra("userAvatar", chatAvatar);
        // isAudio is the inverse of video, so passing false starts an audio call.
        intent.putExtra("isAudio", !video);
        startActivity(intent);
    }

    public void showEarDialog() {
        // The dialog is built once and reused, and dismissEarDialog only closes it.
        if (earDialog == null) {
            earDialog = new Dialog(context, R.style.DialogStyle);
            TextView text = new TextView(context);
            text.setText(R.string.ear_mode);
            earDialog.setContentView(text);
        }
        earDialog.show();
    }

    public Dialog getEarDialog() {
        return earDialog;
    }

    public void dismissEarDialog() {
        if (earDialog != null && earDialog.isShowing()) earDialog.dismiss();
    }
}
