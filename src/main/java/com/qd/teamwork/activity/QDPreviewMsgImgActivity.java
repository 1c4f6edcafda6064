/*
 * Shows a chat's image messages as a horizontal, one-page-per-swipe gallery that opens at a chosen
 * message. From there the user can fetch a full-size original, or save, forward, print, scan a QR
 * code in, or extract text from an image. Creation loads the messages from the DAO, maps each one
 * to a display path in the same order, then builds the pager and the long-press menu. The messages
 * and imagePaths lists share indices: currentIndex (the snapped page) and position (the last
 * long-pressed page) index both. A long press records the path and page, decodes any QR code, then
 * opens the menu, whose listener dispatches on the clicked label's text.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import unnamed.QrCodeUtils;
import unnamed.FilePaths;
import unnamed.ChatMessageViews;
import unnamed.FileUtils;
import unnamed.BottomMenuDialog;
import androidx.recyclerview.widget.PagerSnapHelper;
import com.bumptech.glide.Glide;
import com.eldanix.base.config.QDAceConfig;
import unnamed.PhotoPreviewAdapter;
import unnamed.WpsFileApi;
import com.google.gson.JsonObject;

public class QDPreviewMsgImgActivity extends QDBaseActivity implements View.OnClickListener, PhotoPreviewAdapter.PhotoActionListener {
    private RecyclerView recyclerView;
    private TextView titleBackView;
    private List<QDMessage> messages;
    private List<String> imagePaths;
    private View titleView;
    private TextView processText;
    /**
     * Index of the page the pager is currently snapped to; the scroll listener keeps it in step,
     * and download callbacks compare against it.
     */
    private int currentIndex;
    private String chatId;
    /**
     * Display path of the last long-pressed page, either a local file path or a URL starting with
     * "http"; the menu actions read it.
     */
    private String imagePath;
    /**
     * QR content decoded from the last long-pressed image, or empty when none was found; the QR
     * menu item consumes it.
     */
    private String recognizedText;
    private BottomMenuDialog bottomDialog;
    /**
     * Adapter position of the last long-pressed page, used to pick the matching entry in messages
     * for forwarding and text extraction.
     */
    private int position;
    private String messageId;
    private boolean isGroup;
    private boolean isSecret;
    private PhotoPreviewAdapter adapter;
    private PagerSnapHelper snapHelper;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap item = (Bitmap)msg.obj;
            printBitmap(item);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_img);
        // Order matters: initRecyclerView needs the views from initView and both imagePaths and
        // currentIndex from initData.
        initView();
        initData();
        initRecyclerView();
        initBottomDialog();
        titleBackView.setText(R.string.str_preview);
    }

    private void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder dialogBuilder = new BottomMenuDialog.BottomDialogBuilder();
        dialogBuilder.setContext(context);
        dialogBuilder.setCancelable(true);
        // The listener is a field initialised at construction, so it is already non-null when this
        // runs during onCreate.
        dialogBuilder.setItemClickListener(itemClickListener);
        bottomDialog = dialogBuilder.create();
    }

    private void initData() {
        chatId = getIntent().getStringExtra("chatId");
        messageId = getIntent().getStringExtra("messageId");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        isSecret = getIntent().getBooleanExtra("isSecret", false);

        // Group chats load every image message of the group, and one-to-one chats every image with
        // the account. Secret chats get only the single opened message, so they never page.
        if (isGroup) {
            messages = QDMessageDao.getInstance().getImageMessageByGroupId(chatId);
        } else if (isSecret) {
            QDMessage messageByMsgId = QDMessageDao.getInstance().getMessageByMsgId(messageId);
            messages = new ArrayList<>(1);
            messages.add(messageByMsgId);
        } else {
            messages = QDMessageDao.getInstance().getImageMessageByAccount(chatId);
        }
        imagePaths = new ArrayList<>();
        int size = messages.size();
        for (int i = 0; i<size; i++) {
            // If no message id matches, currentIndex keeps its previous value (0 on a fresh
            // activity); if several match, the last one wins.
            if (messages.get(i).getMsgId().equalsIgnoreCase(messageId)) {
                currentIndex = i;
            }
            // Every message adds exactly one entry below, which keeps imagePaths index-aligned
            // with messages.
            File file = new File(messages.get(i).getFilePath());
            if (file.exists()) {
                imagePaths.add(file.getPath());
            } else {
                QDFileBody fileBody = QDGson.getGson().fromJson(messages.get(i).getFileInfo(), QDFileBody.class);
                // 优先加载原图
                String thumbPath = FilePaths.originalImageDir + fileBody.getName();
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists()) {
                    imagePaths.add(ChatMessageViews.getFileBaseUrl(fileBody) + fileBody.getUrl());
                } else if (fileBody.getSize() > 1024 * 1024 * 5) {
                    imagePaths.add(ChatMessageViews.getFileBaseUrl(fileBody) + fileBody.getThumbUrl());
                } else {
                    imagePaths.add(ChatMessageViews.getFileBaseUrl(fileBody) + fileBody.getUrl());
                }
            }
        }
    }

    private void initView() {
        titleBackView = findViewById(R.id.tv_title_back);
        recyclerView = findViewById(R.id.lv_list);
        titleView = findViewById(R.id.view_title);
        processText = findViewById(R.id.tv_process);
        titleBackView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        processText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_title_back) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_process) {
            String s = messages.get(currentIndex).getFileInfo();
            QDFileBody fileBody = QDGson.getGson().fromJson(s, QDFileBody.class);
            downloadOriginal(fileBody);
        }
    }

    private void printBitmap(Bitmap data) {
        PrintHelper photoPrinter = new PrintHelper(this.context);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap("droids.jpg - test print", data);
    }

    /**
     * Compares canonical paths, which resolves any ".." segments and symlinks in the file name. A
     * trailing separator is added to the base so that a sibling directory sharing the prefix, such
     * as ".../orig2" against ".../orig", does not match. Returns false if either path cannot be
     * resolved.
     */
    private static boolean isInsideOriginalImageDir(File file) {
        try {
            String base = new File(FilePaths.originalImageDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadOriginal(QDFileBody fileBody) {
        String thumbPath = FilePaths.originalImageDir + fileBody.getName();
        // A file name that would resolve outside the originals directory is not downloaded; the
        // label is just reset to its size text.
        if (!isInsideOriginalImageDir(new File(thumbPath))) {
            processText.setText("查看原图("+FileUtils.formatFileSize(fileBody.getSize())
                    +")");
            return;
        }
        QDFileManager fileManager = QDClient.getInstance().getFileManager();
        // Captured so callbacks still know which page started the download after the user swipes
        // away; the label is only touched while that page is showing.
        final int downloadIndex = currentIndex;
        fileManager.downloadFile(thumbPath, FileUtils.toFullUrl(fileBody.getUrl()), new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadFailed(String path) {
                if (currentIndex == downloadIndex) {
                    processText.setText("查看原图("+FileUtils.formatFileSize(fileBody.getSize())
                            +")");
                }
            }

            @Override
            public void onDownLoadSuccess(String path) {
                if (currentIndex == downloadIndex) {
                    processText.setVisibility(View.GONE);
                }
                // Uses the index captured when the download started, so the path is stored on the
                // page that requested it even if the user swipes meanwhile.
                QDMessage qdMessage = messages.get(downloadIndex);
                qdMessage.setFilePath(path);
                QDMessageDao.getInstance().updateMessage(qdMessage);
                // The adapter gets the full remote URL for that page rather than the local path,
                // replacing the thumbnail URL it may have been showing.
                adapter.replacePath(downloadIndex, ChatMessageViews.getFileBaseUrl(fileBody) + fileBody.getUrl());
            }

            @Override
            public void onDownLoading(int progress) {
                if (currentIndex == downloadIndex) {
                    processText.setText("正在加载中"+progress+"%");
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void decodeRemoteImage() {
        // Created on the calling thread, which is the UI thread for a long press, so handleMessage
        // runs there and can show the dialog.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap item = (Bitmap) msg.obj;
                String qrCodeContent;
                // A failed load yields a null bitmap, which becomes empty content so the menu
                // opens without the QR item.
                if (item == null) {
                    qrCodeContent = "";
                } else {
                    qrCodeContent = QrCodeUtils.decodeBitmap(item);
                }
                showRecognizeMenu(qrCodeContent);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // submit().get() blocks until Glide finishes, which is why this runs on a separate
                // thread rather than the UI thread.
                Future submit = Glide.with(context)
                        .asBitmap()
                        .load(FileUtils.toFullUrl(imagePath))
                        .submit();

                Bitmap bitmap = null;
                try {
                    bitmap = (Bitmap) submit.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public void onPhotoClick() {
        // With a single image, a tap closes the preview instead of toggling the title bar.
        if (imagePaths.size() == 1) {
            this.onBackPressed();
        } else {
            toggleTitleBar();
        }
    }

    private void hideTitleBar() {
        // Fades out over 300 ms. Visibility becomes GONE only when the animation ends, so the bar
        // still reports VISIBLE while it is fading.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        titleView.startAnimation(animation);
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The PagerSnapHelper makes each fling settle on exactly one full-width page, so the
        // snapped view identifies the current page.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        adapter = new PhotoPreviewAdapter(context, imagePaths, false, this);
        recyclerView.setAdapter(adapter);
        // Jumps to the opened message before the listener is attached, and sets up the button for
        // that first page directly.
        recyclerView.scrollToPosition(currentIndex);
        updateOriginalButton();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The snap view is null when the layout has no children; the event is then
                // ignored.
                View snapView = snapHelper.findSnapView(layoutManager);
                if(snapView==null)
                    return;
                int newPosition = layoutManager.getPosition(snapView);
                // Many scroll-state events fire per swipe, so the button is only recomputed when
                // the snapped page actually changes.
                if (currentIndex==newPosition) {
                    return;
                }
                currentIndex = newPosition;
                updateOriginalButton();
            }
        });
    }

    private void updateOriginalButton() {
        // 初次加载时 考虑到是否有原图下载选项
        if(FileUtils.isFlagEnabled(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
            processText.setVisibility(View.GONE);
        }else {
            // Uses the same 5,242,880-byte threshold as initData. The button shows only for a
            // larger image whose original file is not yet in the originals directory; otherwise it
            // is hidden.
            if(messages!=null && currentIndex < messages.size()){
                String s = messages.get(currentIndex).getFileInfo();
                QDFileBody fileBody = QDGson.getGson().fromJson(s, QDFileBody.class);
                QDLog.e("111", "the size: "+(FileUtils.formatFileSize(fileBody.getSize())));
                if(fileBody.getSize() > 1024 * 1024 * 5){
                    String thumbPath = FilePaths.originalImageDir + fileBody.getName();
                    File thumbFile = new File(thumbPath);
                    if (!thumbFile.exists()){
                        processText.setVisibility(View.VISIBLE);
                        processText.setText("查看原图("+FileUtils.formatFileSize(fileBody.getSize())
                                +")");
                    } else {
                        processText.setVisibility(View.GONE);
                    }
                } else {
                    processText.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showRecognizeMenu(String s) {
        recognizedText = s;
        // The "client_ext" entry of the login config holds a JSON string, so it is parsed a second
        // time; text extraction is offered only when its "enable_recognizefile" equals 1.
        int enableRecognize = 0;
        String config = QDLoginInfo.getInstance().getConfig();
        if (!TextUtils.isEmpty(config)) {
            JsonObject jsonObject = QDGson.getGson().fromJson(config, JsonObject.class);
            if (jsonObject.has("client_ext")) {
                JsonObject clientObject = QDGson.getGson().fromJson(jsonObject.get("client_ext").getAsString(), JsonObject.class);
                if (clientObject.has("enable_recognizefile") && clientObject.get("enable_recognizefile").getAsInt()==1) {
                    enableRecognize = 1;
                }
            }
        }
        // Four menu layouts result: the QR item appears only when content was decoded, and the
        // extract-text item only when the config enables it. Save, forward and print are always
        // present.
        if (!TextUtils.isEmpty(s)) {
            if (enableRecognize != 0) {
                bottomDialog.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.recognition_qr_code), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print), getString(R.string.extract_pic_text));
            } else {
                bottomDialog.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.recognition_qr_code), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print));
            }
        } else {
            if (enableRecognize != 0) {
                bottomDialog.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print), getString(R.string.extract_pic_text));
            } else {
                bottomDialog.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print));
            }
        }
        bottomDialog.show();
    }

    private void showTitleBar() {
        // Fades the bar in over 300 ms; unlike hiding, the view is already visible during the
        // animation, and it is set VISIBLE again at the end.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        titleView.startAnimation(animation);
    }

    private void copyRecognizedText(QDMessage qdMessage) {
        QDFileBody fileBody = QDGson.getGson().fromJson(qdMessage.getFileInfo(), QDFileBody.class);
        // The waiting dialog is dismissed in onPostExecute whatever the response is. Text reaches
        // the clipboard only when the JSON reply has code 200 and a "data" field; otherwise
        // nothing is reported.
        getWaitingDialog().show();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return WpsFileApi.httpGet(FileUtils.getServerUrl() + "wps/v1/api/file/getRecognizeFile?urlpath=" + fileBody.getUrl());
            }

            @Override
            protected void onPostExecute(String o) {
                super.onPostExecute(o);
                getWaitingDialog().dismiss();
                JsonObject jsonObject = QDGson.getGson().fromJson(o, JsonObject.class);
                if (jsonObject != null && jsonObject.has("code") && jsonObject.get("code").getAsInt()==200) {
                    if (jsonObject.has("data")) {
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Label", jsonObject.get("data").getAsString());
                        cmb.setPrimaryClip(clipData);
                        QDUtil.showToast(context, "已复制到剪切板");
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onScaleChanged() {
        // Zooming a photo hides the title bar if it is showing, but never shows it again.
        if (titleView.getVisibility()==View.VISIBLE) {
            hideTitleBar();
        }
    }

    private void toggleTitleBar() {
        if (titleView.getVisibility() == View.VISIBLE) {
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    @Override
    public void onPhotoLongClick(String imagePath, int position) {
        // Secret chats get no long-press menu at all.
        if (isSecret) {
            return;
        }
        this.imagePath = imagePath;
        this.position = position;
        // Remote images need a download before QR decoding, so that path goes through a worker
        // thread; local files are decoded right away.
        if (imagePath.startsWith("http")) {
            decodeRemoteImage();
        } else {
            showRecognizeMenu(QrCodeUtils.decodeFile(imagePath));
        }
    }
    private final BottomMenuDialog.ItemClickListener itemClickListener = new BottomMenuDialog.ItemClickListener() {
        @Override
        public void onItemClick(String desc, int index) {
            if (desc.equalsIgnoreCase(getResources().getString(R.string.recognition_qr_code))) {
                handleQrCode(recognizedText);
            } else if (desc.equalsIgnoreCase(getResources().getString(R.string.str_forward))) {
                QDMessage qdMessage = new QDMessage();
                qdMessage.setType("image");
                qdMessage.setSubject(getResources().getStringArray(R.array.chat_msg_subject)[0]);
                // Forwarding sends a new image message carrying the long-pressed message's file
                // info, not the original message object.
                qdMessage.setFileInfo(messages.get(position).getFileInfo());
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                intent.putExtra("selectMode", 1004);
                intent.putExtra("message", qdMessage);
                startActivity(intent);
            } else if (desc.equalsIgnoreCase(getResources().getString(R.string.str_print))) {
                // Remote images reach printBitmap through the handler field; local files are
                // decoded synchronously here.
                if (imagePath.startsWith("http")) {
                    FileUtils.loadBitmap(context, imagePath,  handler);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    printBitmap(bitmap);
                }
            } else if (desc.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                copyRecognizedText(messages.get(position));
            } else if (imagePath.startsWith("http")) {
                String thumbPath = FilePaths.saveImageDir + imagePath.substring(imagePath.lastIndexOf("/") + 1);
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists()) {
                    QDUtil.showToast(context, R.string.bitmap_save_success);
                } else {
                    getWaitingDialog().show();
                    QDFileManager.getInstance().downloadFile(thumbPath, imagePath, new QDFileDownLoadCallBack() {
                        @Override
                        public void onDownLoadFailed(String path) {
                            getWaitingDialog().dismiss();
                            QDUtil.showToast(context, "保存失败");
                        }

                        @Override
                        public void onDownLoadSuccess(String path) {
                            // The file is registered with the gallery before the dialog closes and
                            // success is shown.
                            FileUtils.addToGallery(context, new File(path));
                            getWaitingDialog().dismiss();
                            QDUtil.showToast(context, R.string.bitmap_save_success);
                        }

                        @Override
                        public void onDownLoading(int progress) {
                        }
                    });
                }
            } else {
                // A local path only shows the success toast; no copy is made.
                QDUtil.showToast(context, R.string.bitmap_save_success);
            }
        }
    };
}
