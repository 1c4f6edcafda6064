/*
 * Shows a set of images passed in through the launching Intent as a full-screen, horizontally
 * paged list, and acts on the image that is currently snapped into view. initData reads the extras
 * and setupRecyclerView builds the pager. The pager keeps the shared position field on the centred
 * page, and the progress label, the original-image download and the forward action all read that
 * field. A long press stores the image path in imageSource, looks for a QR code in it and opens a
 * bottom menu. The menu's items depend on whether a QR text was found and whether file info was
 * supplied, and its choices save, crop, forward or print that image.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import unnamed.BottomMenuDialog;
import unnamed.FileUtils;
import unnamed.FilePaths;
import com.bumptech.glide.Glide;
import androidx.recyclerview.widget.PagerSnapHelper;
import unnamed.PhotoPreviewAdapter;
import unnamed.QrCodeUtils;

/**
 * 全屏预览图片Activity
 */
@SuppressLint("HandlerLeak")
public class QDPreviewImgActivity extends QDBaseActivity implements View.OnClickListener, PhotoPreviewAdapter.PhotoActionListener {

    public TextView titleBackView;
    public View titleView;
    public TextView processText;
    public RecyclerView recyclerView;
    public PagerSnapHelper snapHelper;
    public PhotoPreviewAdapter adapter;

    public List<String> imgList;
    public List<String> infoList;
    /**
     * Index of the page currently centred by the snap helper. It starts from the "position" extra
     * and is updated only by the scroll listener.
     */
    public int position;
    /**
     * Path or URL of the image last long-pressed. The bottom menu's actions read it, so it is set
     * before the menu is shown.
     */
    public String imageSource;
    public BottomMenuDialog bottomMenu;
    /**
     * When true, long presses are ignored, so the bottom menu never opens.
     */
    public boolean secretMode;

    public QDUser user;

    public boolean groupMode;
    /**
     * Text decoded from a QR code in the long-pressed image. It is empty when none was found, and
     * updateBottomMenu then leaves out the recognition item.
     */
    public String qrText;

    /**
     * Receives the bitmap that FileUtils.loadBitmap posts after fetching a remote image, and
     * prints it.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bitmap bitmap = (Bitmap) msg.obj;
            printBitmap(bitmap);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_img);
        // The order matters: initData sets text on a view that initView looks up, and
        // setupRecyclerView needs the list, position and user that initData reads.
        initView();
        initData();
        setupRecyclerView();
        initBottomDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                onBackPressed();
                break;
            // Tapping the size label parses the current page's JSON file info and fetches the
            // full-size file for that page.
            case R.id.tv_process:
                String objStr = infoList.get(position);
                QDFileBody body = QDGson.getGson().fromJson(objStr, QDFileBody.class);
                downloadOriginal(body);
                break;
        }
    }

    public final void printBitmap(Bitmap bitmap) {
        PrintHelper printHelper = new PrintHelper(context);
        // Fit mode scales the whole bitmap onto the page rather than cropping it.
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap myBitmap = bitmap;
        printHelper.printBitmap("droids.jpg - test print", myBitmap);
    }

    /**
     * The original is saved under DOWNLOAD_DIR by its bare file name. On success the page that
     * started the download switches to the remote URL. The label shows progress, is hidden on
     * success and goes back to offering the original with its size on failure, but only while
     * that page is still shown.
     */
    public final void downloadOriginal(QDFileBody file) {
        // fileNameOf drops any directories from the name, giving the same path that
        // updateProcessText checks. Once the file is saved there, the label stays hidden for this
        // page.
        String savePath = FilePaths.DOWNLOAD_DIR + fileNameOf(file.getName());
        // Captured so that each callback can tell whether the user is still on the page that
        // started the download.
        final int downloadPos = position;
        QDClient.getInstance().getFileManager().downloadFile(savePath, FileUtils.encodeUrl(file.getUrl()), new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String path) {
                if (position == downloadPos) {
                    processText.setVisibility(View.GONE);
                }
                // The page is the one current when the download started, even if the user has
                // swiped in the meantime.
                adapter.replacePath(downloadPos, FileUtils.encodeUrl(file.getUrl()));
            }

            @Override
            public void onDownLoadFailed(String result) {
                if (position == downloadPos) {
                    processText.setText("查看原图(" + FileUtils.formatSize(file.getSize()) + ")");
                }
            }

            @Override
            public void onDownLoading(int progress) {
                if (position == downloadPos) {
                    processText.setText("正在加载中" + progress + "%");
                }
            }
        });
    }

    /**
     * Returns the last path segment, so "photos/2.png" becomes "2.png". A null name stays null.
     */
    private static String fileNameOf(String name) {
        return name == null ? null : new File(name).getName();
    }

    @SuppressLint("HandlerLeak")
    public final void loadBitmap() {
        // This handler is created on the thread that calls loadBitmap, so handleMessage and
        // updateBottomMenu run there rather than on the worker thread below.
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                // A failed load leaves the bitmap null. qrText is then emptied, so the menu opens
                // without the QR item instead of keeping a stale result.
                if (bitmap == null) {
                    qrText = "";
                } else {
                    qrText = QrCodeUtils.decodeBitmap(bitmap);
                }
                updateBottomMenu();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Future future = Glide.with(context)
                        .asBitmap()
                        .load(FileUtils.encodeUrl(imageSource))
                        .submit();
                Bitmap bitmap = null;
                try {
                    // Blocks only this worker thread until Glide finishes decoding the URL. Both
                    // exception types fall through with a null bitmap, which is still posted.
                    bitmap = (Bitmap) future.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = bitmap;
                handler.sendMessage(message);

            }
        }).start();
    }

    public final void hideTitle() {
        // Fades the title bar from opaque to clear over 300 ms. The view becomes GONE only when
        // the fade ends, so toggleTitle still sees it as visible during the fade.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        alphaAnimation.setDuration(300);
        titleView.startAnimation(alphaAnimation);
    }

    public final void setupRecyclerView() {
        // A horizontal list plus a PagerSnapHelper makes each swipe settle on exactly one
        // full-screen image.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        adapter = new PhotoPreviewAdapter(context, imgList, groupMode, this);
        if (imgList.size() == 1) {
            // The user is handed to the adapter only when a single image is previewed.
            adapter.setUser(user);
        }
        recyclerView.setAdapter(adapter);
        // Jumps straight to the requested page, then sets the label for it.
        recyclerView.scrollToPosition(position);
        updateProcessText();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll state change the listener asks which view is snapped to the
                // centre. For example, after swiping from page 2 to page 3 it yields index 3, so
                // position becomes 3 and the label is refreshed. Mid-fling there may be no snap
                // view, and then nothing changes.
                View centerView = snapHelper.findSnapView(layoutManager);
                if (centerView == null) {
                    return;
                }
                int pos = layoutManager.getPosition(centerView);
                if (position == pos) {
                    return;
                }
                position = pos;
                updateProcessText();
            }
        });
    }

    public final void updateProcessText() {
        // Returns when no file info was passed in or the page has no matching entry, so the label
        // keeps its current state.
        if (infoList == null || position >= infoList.size()) {
            return;
        }
        String objStr = infoList.get(position);
        QDFileBody body = QDGson.getGson().fromJson(objStr, QDFileBody.class);
        QDLog.e("111", "the size: " + FileUtils.formatSize(body.getSize()));
        // The threshold is 5 MiB, which is 5,242,880 bytes. A 6,000,000-byte image not yet in
        // DOWNLOAD_DIR shows the label with its formatted size, while a 4 MB image, or one already
        // saved, hides it.
        if (body.getSize() > 1024 * 1024 * 5) {
            String savePath = FilePaths.DOWNLOAD_DIR + fileNameOf(body.getName());
            File file = new File(savePath);
            if (!file.exists()) {
                processText.setVisibility(View.VISIBLE);
                processText.setText("查看原图(" + FileUtils.formatSize(body.getSize()) + ")");
            } else {
                processText.setVisibility(View.GONE);
            }
        } else {
            processText.setVisibility(View.GONE);
        }
    }

    public final void updateBottomMenu() {
        // Picks one of four item sets. Recognition appears only when qrText is non-empty, and
        // forward and print only when file info was passed in. Save is always first, and the
        // dialog is shown at the end.
        if (!TextUtils.isEmpty(qrText)) {
            if (infoList == null) {
                bottomMenu.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.recognition_qr_code));
            } else {
                bottomMenu.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.recognition_qr_code), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print));
            }
        } else {
            if (infoList == null) {
                bottomMenu.setItems(getResources().getString(R.string.save_to_mobile));
            } else {
                bottomMenu.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.str_forward), getResources().getString(R.string.str_print));
            }
        }

        bottomMenu.show();
    }

    public final void showTitle() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        alphaAnimation.setDuration(300);
        titleView.startAnimation(alphaAnimation);
    }

    public final void startCrop(String sourcePath) {

        Uri sourceUri = Uri.fromFile(new File(sourcePath));
        // The crop output goes to CROP_DIR under a millisecond-timestamp name, so each crop gets
        // its own file.
        Uri destinationUri = Uri.fromFile(new File(FilePaths.CROP_DIR + System.currentTimeMillis() + ".png"));

        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);

        // UCrop opens its crop screen from this activity for a result, with a free-form crop
        // frame.
        UCrop.of(sourceUri, destinationUri)
                .withOptions(options)
                .start(this);
    }

    public final void toggleTitle() {
        // Decides by current visibility. During a fade-in the view is not yet VISIBLE, so a second
        // tap starts another fade-in.
        if (titleView.getVisibility() == View.VISIBLE) {
            hideTitle();
        } else {
            showTitle();
        }
    }

    @Override
    public void onPhotoClick() {
        // With a single image a tap closes the preview, because there are no other pages to reveal
        // the title for.
        if (imgList.size() == 1) {
            onBackPressed();
        } else {
            toggleTitle();
        }
    }

    @Override
    public void onScaleChanged() {
        // Zooming hides the title bar so that it does not cover the image. It is never shown again
        // from here.
        if (titleView.getVisibility() == View.VISIBLE) {
            hideTitle();
        }
    }

    @Override
    public void onPhotoLongClick(String path, int pos) {
        if (secretMode) {
            return;
        }
        imageSource = path;
        // Remote images are fetched and decoded off the UI thread, and the menu opens from the
        // handler. Local files are decoded for QR content directly before the menu opens.
        if (path.startsWith("http")) {
            loadBitmap();
        } else {
            qrText = QrCodeUtils.decodePath(path);
            updateBottomMenu();
        }
    }

    public final void initBottomDialog() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        // These starting items are replaced by updateBottomMenu before every show, so they are
        // never displayed as written.
        builder.setItems(getResources().getString(R.string.extract_pic_text),
                getResources().getString(R.string.save_to_mobile),
                getResources().getString(R.string.str_forward),
                getResources().getString(R.string.str_print));
        builder.setCancelable(true);
        builder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String text, int position) {
                // Items are matched case-insensitively by their displayed text against the string
                // resources, not by index. The callback's position parameter shadows the field,
                // which is why the branches below qualify the field with the activity.
                if (text.equalsIgnoreCase(getResources().getString(R.string.recognition_qr_code))) {
                    handleQrCode(qrText);
                } else if (text.equalsIgnoreCase(getResources().getString(R.string.str_forward))) {
                    // Forwarding builds an image message from the current page's file info and the
                    // first configured subject, then opens contact selection in mode 1001.
                    QDMessage message = new QDMessage();
                    message.setType("image");
                    message.setSubject(getResources().getStringArray(R.array.chat_msg_subject)[0]);
                    message.setFileInfo(infoList.get(QDPreviewImgActivity.this.position));
                    Intent intent = new Intent(QDPreviewImgActivity.this.context, QDSelectContactActivity.class);
                    intent.putExtra("selectMode", 1001);
                    intent.putExtra("message", message);
                    startActivity(intent);
                } else if (text.equalsIgnoreCase(getResources().getString(R.string.str_print))) {
                    if (imageSource.startsWith("http")) {
                        // A remote image is loaded by FileUtils.loadBitmap and reaches printBitmap
                        // through messageHandler. A local file is decoded and printed at once.
                        FileUtils.loadBitmap(context, imageSource, messageHandler);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageSource);
                        printBitmap(bitmap);
                    }
                } else {
                    // Remaining items are save and extract-text. A remote image is kept in
                    // SHARE_DIR under the last URL segment, so a URL ending in /files/p.jpg gives
                    // SHARE_DIR + p.jpg.
                    if (QDPreviewImgActivity.this.imageSource.startsWith("http")) {
                        String path = FilePaths.SHARE_DIR + QDPreviewImgActivity.this.imageSource.substring(QDPreviewImgActivity.this.imageSource.lastIndexOf("/") + 1);
                        // If that copy already exists, extract-text crops it straight away and
                        // save only reports success, with no download.
                        if (new File(path).exists()) {
                            if (text.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                                startCrop(path);
                            } else {
                                QDUtil.showToast(QDPreviewImgActivity.this.context, R.string.bitmap_save_success);
                            }
                        } else {
                            // The waiting dialog covers the download and is dismissed on both
                            // failure and success.
                            QDPreviewImgActivity.this.getWaitingDialog().showDialog();
                            QDFileManager.getInstance().downloadFile(path, QDPreviewImgActivity.this.imageSource, new QDFileDownLoadCallBack() {
                                @Override
                                public void onDownLoadFailed(String arg0) {
                                    QDPreviewImgActivity.this.getWaitingDialog().dismissDialog();
                                }

                                @Override
                                public void onDownLoading(int arg0) {

                                }

                                @Override
                                public void onDownLoadSuccess(String arg0) {
                                    // The callback's argument is the saved file path. Extract-text
                                    // crops it, while save opens it and reports success.
                                    if (text.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                                        QDPreviewImgActivity.this.getWaitingDialog().dismissDialog();
                                        startCrop(arg0);
                                    } else {
                                        FileUtils.openFile(QDPreviewImgActivity.this.context, arg0);
                                        QDPreviewImgActivity.this.getWaitingDialog().dismissDialog();
                                        QDUtil.showToast(QDPreviewImgActivity.this.context, R.string.bitmap_save_success);
                                    }
                                }
                            });

                        }
                    } else {
                        // A local file needs no copy: extract-text crops it in place and save only
                        // reports success.
                        if (text.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                            startCrop(QDPreviewImgActivity.this.imageSource);
                        } else {
                            QDUtil.showToast(QDPreviewImgActivity.this.context, R.string.bitmap_save_success);
                        }
                    }
                }
            }
        });
        bottomMenu = builder.create();
    }

    public final void initData() {
        imgList = getIntent().getStringArrayListExtra("imgList");
        // infoList may be null when the "info" extra is absent. updateProcessText and
        // updateBottomMenu check for this.
        infoList = getIntent().getStringArrayListExtra("info");
        position = getIntent().getIntExtra("position", 0);
        secretMode = getIntent().getBooleanExtra("isSecret", false);
        user = getIntent().getParcelableExtra("user");
        groupMode = getIntent().getBooleanExtra("isGroup", false);

        titleBackView.setText(R.string.str_preview);
    }

    public final void initView() {
        titleBackView = findViewById(R.id.tv_title_back);
        recyclerView = findViewById(R.id.lv_list);
        titleView = findViewById(R.id.view_title);
        processText = findViewById(R.id.tv_process);

        titleBackView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        processText.setOnClickListener(this);
    }
}
