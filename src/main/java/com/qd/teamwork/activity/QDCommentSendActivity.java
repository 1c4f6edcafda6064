/*
 * Lets the user write a comment with text, emoji, @mentions and up to three attached images, then
 * posts it and returns the created comment to the caller. Images arrive through onActivityResult,
 * pass through compressAndAddImage, and are kept in imagePaths with one row each in
 * imageContainer. On send, sendComment uploads the images one at a time: each upload callback adds
 * an attachment map and messages uploadHandler, which starts the next upload or, once uploadIndex
 * reaches the list size, calls createComment. createComment gathers the text, the mode and mode id
 * from the launching intent, the mention spans still in the text and the uploaded attachments into
 * one request. uploadIndex and attachments are shared by these steps and reset on every send.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDComment;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BottomMenuDialog;
import unnamed.DownloadCallback;
import unnamed.EmojiPanel;
import unnamed.EmojiTextFormatter;
import unnamed.FilePaths;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MediaPicker;

public class QDCommentSendActivity extends QDBaseActivity implements EmojiPanel.OnEmojiClickListener, View.OnClickListener, TextWatcher {


    public LinearLayout faceLayout;
    public EmojiPanel emojiPanel;
    public EditText inputEditText;
    public LinearLayout imageContainer;
    public TextView countView;
    public String cameraLabel;
    public String albumLabel;
    public String countFormat;
    public BottomMenuDialog bottomDialog;
    /**
     * Index of the next image in imagePaths to upload; it is incremented before each upload
     * starts.
     */
    public int uploadIndex = 0;
    /**
     * Local paths of the attached images; the bottom dialog refuses to add more once it holds
     * three.
     */
    public List<String> imagePaths;
    /**
     * One map per uploaded image (id, name, url, size), cleared at the start of each send so a
     * retry after a failure does not send duplicates.
     */
    public List<Map<String, String>> attachments;
    /**
     * Read from the "mode" extra, defaulting to 1, and sent as m_type.
     */
    public int mode;
    public String modeId;
    /**
     * Parsed from the "info" extra; the members screen returns an index into this array.
     */
    public JsonArray memberList;

    /**
     * On success the processed file's path is kept; on error the original path is kept, so the
     * image is still attached; on cancel nothing is added.
     */
    public final void compressAndAddImage(final String path) {
        MediaPicker.openImagePicker(context, path, FilePaths.imageCacheDir, new DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                imagePaths.add(file.getPath());
                addImageView(file.getPath());
            }

            @Override
            public void onError(Throwable throwable) {
                imagePaths.add(path);
                addImageView(path);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public final void sendComment() {
        // Only a fully empty text is rejected, so text of spaces alone can still be sent.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            QDUtil.showToast(context, R.string.warn_content_empty);
            return;
        }
        uploadIndex = 0;
        attachments.clear();
        getWaitingDialog().showWaiting();
        // With images, createComment is reached only through the handler after the last upload.
        // Example with two images: upload 0 and index becomes 1; on success 1 ≠ 2, so upload 1 and
        // index becomes 2; on success 2 == 2, so createComment runs.
        if (imagePaths.size() != 0) {
            String path = imagePaths.get(uploadIndex);
            uploadIndex++;
            uploadImage(path);
        } else {
            createComment();
        }
    }

    public final void addImageView(final String path) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the row gets 10dp margins on
        // the left, top and right.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        final View itemView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
        layoutParams.setMargins(FileUtils.dp2px(context, 10),
                FileUtils.dp2px(context, 10), FileUtils.dp2px(context, 10), 0);
        itemView.setLayoutParams(layoutParams);
        TextView nameView = itemView.findViewById(R.id.tv_name);
        TextView sizeView = itemView.findViewById(R.id.tv_size);
        File file = new File(path);
        nameView.setText(file.getName());
        sizeView.setText(FileUtils.formatSize(file.length()));
        itemView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is looked up at click time because earlier rows may have been
                // removed since it was added.
                int index = imageContainer.indexOfChild(itemView);
                imageContainer.removeViewAt(index);
                // Removes the first list entry equal to this path, then refreshes the count and
                // hides the container when no images remain.
                imagePaths.remove(path);
                countView.setText(String.format(countFormat, imagePaths.size()));
                if (imagePaths.size() == 0) {
                    imageContainer.setVisibility(View.GONE);
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDPreviewImgActivity.class);
                // The preview gets the whole path list plus this image's current position in it.
                intent.putStringArrayListExtra("imgList", (ArrayList<String>) imagePaths);
                intent.putExtra("position", imagePaths.indexOf(path));
                startActivity(intent);
            }
        });
        imageContainer.addView(itemView);
        // Callers add the path to imagePaths before calling, so the count already includes this
        // image.
        countView.setText(String.format(countFormat, imagePaths.size()));
        imageContainer.setVisibility(View.VISIBLE);
    }

    public void deleteChar() {
        // Sends a simulated backspace so the EditText deletes the character before the cursor, or
        // the selection, by itself.
        inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public final void initEmojiPanel() {
        emojiPanel = new EmojiPanel(this, 0, EmojiTextFormatter.getInstance().getEmojiList(), null);
        emojiPanel.setOnEmojiClickListener(this);
        faceLayout.addView(emojiPanel.getView());
    }

    public void insertText(CharSequence text) {
        // A backward selection has start after end, so the two are ordered before use; the
        // selected range is then replaced by the text.
        int start = Math.min(this.inputEditText.getSelectionStart(), this.inputEditText.getSelectionEnd());
        int end = Math.max(this.inputEditText.getSelectionStart(), this.inputEditText.getSelectionEnd());
        if (start != end) {
            this.inputEditText.getText().delete(start, end);
        }

        // Without a cursor the selection values are -1; the text then goes at the start.
        if (start < 0) {
            start = 0;
        }

        this.inputEditText.getText().insert(start, text);
        // Puts the cursor after the inserted text, e.g. insert at 2 with length 2 leaves it at 4.
        this.inputEditText.setSelection(start + text.length());
    }

    public final void createComment() {
        Map<String, Object> maps = new HashMap<>();
        maps.put("m_type", mode);
        maps.put("m_id", modeId);
        maps.put("intro", inputEditText.getText().toString());
        maps.put("create_uid", QDLoginInfo.getInstance().getUserId());
        maps.put("create_uname", QDLoginInfo.getInstance().getUserName());
        List<Map<String, String>> mapList = new ArrayList<>();
        Editable s = inputEditText.getText();
        // Only mention spans still in the text are sent, so mentions removed by onTextChanged are
        // dropped.
        QDAtClickSpan[] weakAtSpans = s.getSpans(0, inputEditText.length(), QDAtClickSpan.class);
        for (QDAtClickSpan atSpan : weakAtSpans) {
            Map<String, String> map = new HashMap<>();
            map.put("id", atSpan.getUserId());
            map.put("name", atSpan.getUserName());
            mapList.add(map);
        }
        // ats and attachs are sent as JSON strings, not nested lists.
        maps.put("ats", QDGson.getGson().toJson(mapList));
        maps.put("attachs", QDGson.getGson().toJson(attachments));
        QDClient.getInstance().getWorkManager().createComment(maps, new QDResultCallBack<QDComment>() {
            @Override
            public void onSuccess(QDComment qdComment) {
                getWaitingDialog().hideWaiting();
                Intent intent = new Intent();
                intent.putExtra("comment", qdComment);
                // The created comment goes back to the caller under "comment".
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(String attachment) {
                // The screen stays open on failure; sending again reuploads every image because
                // sendComment resets uploadIndex and attachments.
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, attachment);
            }
        });
    }

    // Uploads the images one after another, then creates the comment.
    @SuppressLint("HandlerLeak")
    public Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 means the last upload succeeded; any other value ends the chain, so later
            // images are not uploaded and the waiting dialog closes.
            if (msg.what == 1) {
                if (uploadIndex == imagePaths.size()) {
                    createComment();
                } else {
                    String path = imagePaths.get(uploadIndex);
                    uploadIndex++;
                    uploadImage(path);
                }
            } else {
                getWaitingDialog().hideWaiting();
                QDUtil.showToast(context, R.string.warn_file_upload_failed);
            }
        }
    };

    public final void uploadImage(String path) {
        File file = new File(path);
        Map<String, String> maps = new HashMap<>();
        // Each upload is tagged with type "app" and the file's own name.
        maps.put("type", "app");
        maps.put("name", file.getName());
        QDClient.getInstance().getFileManager().uploadFile(file, maps, new QDFileCallBack<QDFileModel>() {
            @Override
            public void onUploadSuccess(QDFileModel qdFileModel) {
                Map<String, String> map = new HashMap<>();
                map.put("id", qdFileModel.getGid());
                map.put("name", qdFileModel.getName());
                map.put("url", qdFileModel.getUrl());
                // Size is stored as a string because attachment maps hold only strings.
                map.put("size", String.valueOf(qdFileModel.getSize()));
                attachments.add(map);
                uploadHandler.sendEmptyMessage(1);
            }

            @Override
            public void onUploadFailed(String s) {
                uploadHandler.sendEmptyMessage(0);
            }

            @Override
            public void onUploading(String s, int i) {

            }
        });
    }

    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setItems(cameraLabel, albumLabel);
        builder.setCancelable(true);
        builder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String s, int i) {
                // The limit of three counts images already attached; both camera and album are
                // blocked once it is reached.
                if (imagePaths.size() >= 3) {
                    final String info = context.getResources().getString(R.string.over_photo_limit1);
                    QDUtil.showToast(context, String.format(info, String.valueOf(3)));
                } else {
                    // Item 0 is the camera label and any other item is the album, matching the
                    // setItems order.
                    if (i == 0) {
                        MediaPicker.startCamera(context);
                    } else {
                        Intent intent = new Intent(context, QDPhotosActivity.class);
                        // The album screen is allowed only the remaining slots, e.g. one attached
                        // image gives a limit of 2; its result comes back under request code 103.
                        intent.putExtra("limit", 3 - imagePaths.size());
                        intent.putExtra("isOnlyImg", true);
                        startActivityForResult(intent, 103);
                    }
                }
            }
        });
        bottomDialog = builder.create();
    }

    public final void initViews() {
        faceLayout = findViewById(R.id.ll_face);
        inputEditText = findViewById(R.id.et_input);
        imageContainer = findViewById(R.id.ll_container);
        countView = findViewById(R.id.tv_count);
        // Lets the clickable @mention spans respond to taps inside the edit field.
        inputEditText.setMovementMethod(LinkMovementMethod.getInstance());
        initEmojiPanel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    String path;
                    // Above Android P the captured image path comes from getCapturedPath; on P and
                    // below it comes from getTempFilePath.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        path = MediaPicker.getCapturedPath(context);
                    } else {
                        path = MediaPicker.getTempFilePath();
                    }
                    compressAndAddImage(path);
                    break;
                case 103:
                    // The picked photos are read from MediaPicker's static selectedPhotos list,
                    // and each one is processed separately.
                    for (Photo photo : MediaPicker.selectedPhotos) {
                        compressAndAddImage(photo.getPath());
                    }
                    break;
                case 120:
                    if (data != null) {
                        // -1 means no member was chosen, so nothing is inserted.
                        int index = data.getIntExtra("index", -1);
                        if (index != -1) {
                            JsonObject jsonObject = memberList.get(index).getAsJsonObject();
                            String userId = jsonObject.get("id").getAsString();
                            String userName = jsonObject.get("name").getAsString();
                            // The span covers the whole "@name" text, and SPAN_EXCLUSIVE_EXCLUSIVE
                            // keeps text typed at either edge out of it. The space is appended
                            // separately, so it stays outside the mention.
                            SpannableString spannableString = new SpannableString("@" + userName);
                            QDAtClickSpan span = new QDAtClickSpan(getResources().getColor(R.color.colorTitleEnd), userId, userName);
                            spannableString.setSpan(span, 0,
                                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            inputEditText.append(spannableString);
                            inputEditText.append(" ");
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except the emoji toggle hides the emoji panel; tapping the input hides the
        // panel but leaves the keyboard alone.
        switch (v.getId()) {
            case R.id.tv_title_right:
                hideSoftInput();
                faceLayout.setVisibility(View.GONE);
                sendComment();
                break;
            case R.id.iv_emjoy:
                hideSoftInput();
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    faceLayout.setVisibility(View.GONE);
                } else {
                    faceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_pic:
                hideSoftInput();
                faceLayout.setVisibility(View.GONE);
                bottomDialog.show();
                break;
            case R.id.iv_at:
                hideSoftInput();
                faceLayout.setVisibility(View.GONE);
                Intent intent = new Intent(context, QDCommentMembersActivity.class);
                intent.putExtra("info", getIntent().getStringExtra("info"));
                // The members screen gets the same "info" JSON that memberList is parsed from, so
                // the index it returns lines up with memberList.
                startActivityForResult(intent, 120);
                break;
            case R.id.root_view:
                hideSoftInput();
                faceLayout.setVisibility(View.GONE);
                break;
            case R.id.et_input:
                faceLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_send);
        initTitleView();
        initViews();
        tvTitleBack.setText(R.string.str_comment);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setText(R.string.str_send);
        // The labels must be set before initBottomDialog, which reads them into the menu items.
        cameraLabel = context.getResources().getString(R.string.str_camera);
        albumLabel = context.getResources().getString(R.string.str_album);
        // Both lists are created before any picker result or send can use them.
        imagePaths = new ArrayList<>();
        attachments = new ArrayList<>();
        initBottomDialog();
        countFormat = getResources().getString(R.string.comment_img_count);
        String info = getIntent().getStringExtra("info");
        mode = getIntent().getIntExtra("mode", 1);
        modeId = getIntent().getStringExtra("modeId");
        memberList = QDGson.getGson().fromJson(info, JsonArray.class);
        findViewById(R.id.iv_emjoy).setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
        findViewById(R.id.iv_pic).setOnClickListener(this);
        findViewById(R.id.iv_at).setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.addTextChangedListener(this);
        tvTitleRight.setOnClickListener(this);
    }

    @Override
    public void onEmojiClick(int i, int j, boolean isDelete) {
        // Only events with i equal to 0 are handled: the delete key becomes a simulated backspace,
        // and otherwise emoji j is inserted at the cursor.
        if (i == 0) {
            if (isDelete) {
                deleteChar();
            } else {
                insertText(EmojiTextFormatter.getInstance().getEmoji(j));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // Deleting text right after an @mention removes the whole mention.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A nonzero before means characters were removed at start. Example: in "@Ann hi" with a
        // mention span on 0..4, backspacing the "n" at 3 shrinks the span to 0..3, its end equals
        // start, and "@An" is deleted too.
        if (before != 0) {
            Editable editable = inputEditText.getText();
            QDAtClickSpan[] weakAtSpans = editable.getSpans(0, inputEditText.length(), QDAtClickSpan.class);
            for (QDAtClickSpan atSpan : weakAtSpans) {
                int end = inputEditText.getText().getSpanEnd(atSpan);
                if (end == start) {
                    int s2 = inputEditText.getText().getSpanStart(atSpan);
                    inputEditText.getText().delete(s2, end);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
