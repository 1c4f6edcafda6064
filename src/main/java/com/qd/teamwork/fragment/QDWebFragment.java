/*
 * Hosts a web page in an X5WebView and registers a JavaScript object named IMClient whose one
 * method takes a JSON request, runs the matching native action and answers the page. The actions
 * include pickers, dialogs, location, contacts, sharing, downloads, login and extra windows. Each
 * request names a page function in its callback field; that name is stored in callbackName and
 * evaluateJs later calls it with a JSON result, so every reply goes to the function named by the
 * most recent request. Actions that open another screen use startActivityForResult with a fixed
 * request code. onActivityResult maps that code back to a page reply or to an answer for the
 * pending file chooser held in uploadCallbacks. onAttach reads the arguments, onCreateView finds
 * the views, onActivityCreated installs the clients and loads the URL, and onDestroy tears down
 * the web view and the location client.
 */
package com.qd.teamwork.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDMessageCallBack;
import com.eldanix.base.callback.QDMessageCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAccHistoryModel;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDAccDetailActivity;
import com.qd.teamwork.activity.QDBaseActivity;
import com.qd.teamwork.activity.QDFilesActivity;
import com.qd.teamwork.activity.QDGaodeInfoActivity;
import com.qd.teamwork.activity.QDGroupChatActivity;
import com.qd.teamwork.activity.QDGroupSettingActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDPhotosActivity;
import com.qd.teamwork.activity.QDPlayVideoActivity;
import com.qd.teamwork.activity.QDPreviewImgActivity;
import com.qd.teamwork.activity.QDScanActivity;
import com.qd.teamwork.activity.QDSearchRemoteActivity;
import com.qd.teamwork.activity.QDSelectContactActivity;
import com.qd.teamwork.activity.QDUserDetailActivity;
import com.qd.teamwork.activity.QDWebActivity;
import com.qd.teamwork.entity.Photo;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.utils.QDWXShare;
import com.qd.teamwork.view.QDBottomPushPopupWindow;
import com.qd.teamwork.view.QDWarnDialog;
import com.sysatix.meetingApp.utils.X5WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.BottomMenuDialog;
import androidx.core.content.ContextCompat;
import com.yanzhenjie.permission.runtime.Permission;
import com.google.gson.reflect.TypeToken;
import unnamed.MultiClickListener;
import com.bumptech.glide.Glide;
import unnamed.AvatarGenerator;
import com.yanzhenjie.permission.Action;
import com.google.gson.JsonArray;
import com.yanzhenjie.permission.AndPermission;
import unnamed.DateUtils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.google.gson.JsonElement;
import unnamed.MediaPicker;
import unnamed.PermissionUtil;
import com.google.gson.JsonObject;

/**
 * Besides hosting the page, the fragment listens for message events; among those, only the
 * command-read event acts.
 */
public class QDWebFragment extends QDBaseFragment implements QDMessageCallBack {

    public X5WebView webView;
    public ProgressBar progressBar;
    public View titleBar;
    /**
     * File-chooser callbacks waiting for an answer. uploadCallbacks is filled by
     * onShowFileChooser. Both are cleared after one delivery, so a chooser gets at most one
     * answer.
     */
    public ValueCallback<Uri> uploadCallback;
    public ValueCallback<Uri[]> uploadCallbacks;
    /**
     * Raw JSON for the title bar, in the same shape setTitleBar reads. When it is non-empty, page
     * titles no longer replace the title text.
     */
    public String info;
    public String webUrl;
    /**
     * A main page hides the back text and arrow. Finishing at the root of its history sends the
     * task to the back instead of closing the activity.
     */
    public boolean isMain;
    public boolean haveTitle;

    /**
     * Overwritten by every bridge call before it dispatches. A slow reply, such as a location fix,
     * goes to whichever callback the page named last.
     */
    public String callbackName;

    /**
     * Comes from the accArticle argument, or is built by the first share when absent. Request 126
     * reads it to build the custom share message.
     */
    public QDAccHistoryModel shareModel;

    /**
     * Built once in initFuncItem and reused whenever a file input has no usable accept type.
     */
    public BottomMenuDialog menuDialog;

    public TextView loadingText;
    /**
     * Created lazily by showLoading and then reused, so loadingText always points into this
     * dialog's view.
     */
    public AlertDialog loadingDialog;

    /**
     * Confirm handler for alert, confirm and prompt. It replies {"status":1,"data":{"isSure":1}}
     * and adds "value" only when the input box holds text.
     */
    public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
        @Override
        public void onSure() {
            String text = getWarnDialog().getInputText();

            JsonObject returnJson = new JsonObject();
            returnJson.addProperty("status", 1);
            JsonObject dataJson = new JsonObject();
            dataJson.addProperty("isSure", 1);
            // An empty prompt answer leaves value out, so the page can't tell an empty input from
            // an alert.
            if (!TextUtils.isEmpty(text)) {
                dataJson.addProperty("value", text);
            }
            returnJson.add("data", dataJson);
            evaluateJs(returnJson.toString());
        }
    };
    /**
     * Dismiss handler for the same dialogs. It replies with isSure 0 and no value.
     */
    public QDWarnDialog.WarnDialogStateListener cancelListener = new QDWarnDialog.WarnDialogStateListener() {
        @Override
        public void onCancel() {
            JsonObject returnJson = new JsonObject();
            returnJson.addProperty("status", 1);
            JsonObject dataJson = new JsonObject();
            // dataJson is added before isSure is set. This still works because the JsonObject is
            // stored by reference, not copied.
            returnJson.add("data", dataJson);
            dataJson.addProperty("isSure", 0);
            evaluateJs(returnJson.toString());
        }
    };
    /**
     * Used by the login bridge action. Only failure and completion do anything.
     */
    public QDLoginCallBack loginCallBack = new QDLoginCallBack() {
        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginFailed(int code, String msg) {
            // The numeric failure code is turned into readable text before it is shown.
            QDUtil.showToast(context, FileUtils.getErrorText(context, code));
        }

        @Override
        public void onLostConnect() {

        }


        @Override
        public void onProcess(String process) {

        }

        // Completion unregisters this callback, so a later login doesn't fire it twice. It then
        // stores the hook flag from the SDK config and restarts the main screen.
        @Override
        public void onComplete() {
            QDLoginCallBackManager.getInstance().removeCallBack(loginCallBack);
            FileUtils.setHookEnabled(context, QDSDKConfig.getInstance().isHaveHook());

            Intent intent = new Intent(getActivity(), QDMainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every existing activity, including this web screen,
            // so the main screen becomes the only root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("isFromLogin", true);
            startActivity(intent);
        }
    };

    /**
     * Convenience overload with no share model and the title bar shown.
     */
    public static QDWebFragment newInstance(String url, String info, boolean isMain) {
        return newInstance(url, info, isMain, null, true);
    }

    public static QDWebFragment newInstance(String url, String info, boolean isMain, boolean haveTitle) {
        return newInstance(url, info, isMain, null, haveTitle);
    }

    /**
     * Argument keys here must match the keys onAttach reads. Passing a null model leaves
     * shareModel null until a share builds one.
     */
    public static QDWebFragment newInstance(String url, String info, boolean isMain, QDAccHistoryModel model, boolean haveTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        bundle.putString("info", info);
        bundle.putBoolean("isMain", isMain);
        bundle.putSerializable("accArticle", model);
        bundle.putBoolean("isHaveTitle", haveTitle);
        QDWebFragment fragment = new QDWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onAttach takes the URL from the arguments only while webUrl is empty. Calling this before
     * the fragment attaches overrides the argument URL.
     */
    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    /**
     * Loads the URL as given, with no [token] substitution, unlike loadUrlWithToken.
     */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views. Wiring waits for onActivityCreated, after the arguments are read
        // and the activity exists.
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);
        webView = rootView.findViewById(R.id.web_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        titleBar = rootView.findViewById(R.id.view_title);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initTitleBar must run first. It sets up the title widgets that setTitleBar and the click
        // handlers below use.
        initTitleBar(titleBar);
        loadUrlWithToken(webUrl);
        // Pages reach the bridge as IMClient.function(json).
        webView.addJavascriptInterface(new JsBridge(), "IMClient");
        if (!haveTitle) {
            titleBar.setVisibility(View.GONE);
        }
        // Title settings passed in by the opener are applied at once. A JSON parse error here
        // would stop this setup.
        if (!TextUtils.isEmpty(info)) {
            JsonObject infoJson = QDGson.getGson().fromJson(this.info, JsonObject.class);
            setTitleBar(infoJson);
        }

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        // Downloads started by the page pass an empty name, so the local file is named after the
        // last URL segment.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                downloadAndOpen(url, ""));

        initFuncItem();
        // On a main page the back text starts blank and without an arrow. onPageFinished adds the
        // arrow again once there is history.
        if (isMain) {
            titleBackText.setText("");
            titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        titleBackText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                goBack();
            }
        });
        titleCloseText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                getActivity().finish();
            }
        });

        // Paired with removeCallBack in onDestroy. Without it, onCmdMessageRead would never get
        // the close-window command.
        QDMessageCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getArguments is assumed non-null; every newInstance overload sets a bundle.
        Bundle bundle = getArguments();
        info = bundle.getString("info");
        if (TextUtils.isEmpty(webUrl)) {
            webUrl = bundle.getString("webUrl");
        }
        isMain = bundle.getBoolean("isMain");
        // Defaults to true, so a bundle without the key keeps the title bar.
        haveTitle = bundle.getBoolean("isHaveTitle", true);
        shareModel = (QDAccHistoryModel) bundle.getSerializable("accArticle");
    }

    /**
     * Request codes tie each launched screen to its handler: 100 contact picker for the page, 101
     * group creation, 102 camera photo, 103 album, 104 file picker, 126 share to a contact, 133
     * child web window, 135 sound recorder, 136 audio, 160 scanner. Any non-OK result, or an
     * unlisted code, cancels the pending file chooser, so the page's file input is never left
     * waiting.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    sendSelectedContacts(data);
                    break;
                case 101:
                    createGroupFromContacts(data);
                    break;
                case 103:
                    // The album screen leaves its choice in MediaPicker's static list instead of
                    // in the Intent. Exactly one photo goes to both callback kinds as a single
                    // Uri; any other count uses the array form.
                    List<Photo> photoList = MediaPicker.selectedPhotos;
                    if (photoList.size() == 1) {
                        setUploadResult(photoList.get(0).getPath());
                    } else {
                        // 有多选
                        setUploadResults(photoList);
                    }
                    break;
                case 102:
                    String imagePath = "";
                    // Above Android P (API 29 and up) the captured photo's path comes from
                    // MediaPicker.getCapturedPath. Older releases use its temp file path.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        imagePath = MediaPicker.getCapturedPath(context);
                    } else {
                        imagePath = MediaPicker.getTempFilePath();
                    }
                    setUploadResult(imagePath);
                    break;
                case 104:
                    onFileSelected(data);
                    break;
                case 135:
                    try {
                        // A null Intent or a cursor failure while resolving the recording's path
                        // falls back to cancelling the chooser.
                        setUploadResult(getPathFromUri(data.getData()));
                    } catch (Exception e) {
                        handleCancelUpload();
                    }
                    break;
                case 136:
                    Uri audioUri = data.getData();
                    setUploadResult(audioUri.getPath());
                    break;
                // A child window closed through closeWindow returns its JSON as "info", which goes
                // to this page's callback unchanged. Without an Intent the page still gets "{}".
                case 133:
                    if (data != null) {
                        String json = data.getStringExtra("info");
                        evaluateJs(json);
                    } else {
                        evaluateJs("{}");
                    }
                    break;
                case 160:
                    // 扫码返回
                    String result = data.getStringExtra("info");
                    sendResultText(result);
                    break;
                // Sends the current share model to the chosen contact as a custom message. recver
                // is a JSON array holding one {id, name} entry.
                case 126:
                    QDContact contact = data.getParcelableExtra("contact");

                    List<Map<String, String>> recvList = new ArrayList<>();
                    Map<String, String> recvMap = new HashMap<>();
                    recvMap.put("id", contact.getId());
                    recvMap.put("name", contact.getName());
                    recvList.add(recvMap);

                    Map<String, String> msgMap = new HashMap<>();
                    msgMap.put("recver", QDGson.getGson().toJson(recvList));
                    msgMap.put("url", FileUtils.formatUrl(shareModel.getPcUrl()));
                    msgMap.put("title", shareModel.getTitle());
                    msgMap.put("desc", shareModel.getIntro());
                    msgMap.put("icon", FileUtils.formatUrl(shareModel.getCover()));

                    String mobileUrl;
                    // The mobile link prefers the mobile URL and falls back to the PC URL. A
                    // relative result gets the server prefix, e.g. "/art/5" becomes getServerUrl()
                    // + "/art/5".
                    if (TextUtils.isEmpty(shareModel.getMobileUrl())) {
                        mobileUrl = FileUtils.formatUrl(shareModel.getPcUrl());
                    } else {
                        mobileUrl = FileUtils.formatUrl(shareModel.getMobileUrl());
                    }
                    if (!mobileUrl.startsWith("http")) {
                        mobileUrl = FileUtils.getServerUrl() + mobileUrl;
                    }

                    msgMap.put("url_mobile", mobileUrl);
                    QDClient.getInstance().getSelfManager().sendCustomMessage(msgMap, new QDResultCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            QDUtil.showToast(context, R.string.send_success);
                        }

                        @Override
                        public void onError(String error) {
                            QDUtil.showToast(context, R.string.send_failed);
                        }
                    });
                    break;
                default:
                    handleCancelUpload();
                    break;
            }
        } else {
            handleCancelUpload();
        }
    }

    /**
     * Back from the title bar never sends the task to the back.
     */
    public void goBack() {
        handleBack(false);
    }

    /**
     * Order matters: leave fullscreen video first, then step back in page history, and only then
     * leave. A secondary page finishes with RESULT_OK. A main page moves the task to the back only
     * when needMoveTask is true, and otherwise does nothing.
     */
    public void handleBack(boolean needMoveTask) {
        if (customView != null) {
            exitFullscreen();
        } else if (webView.canGoBack()) {
            webView.goBack();
            updateBackButton();
        } else {
            if (!isMain) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                if (needMoveTask) {
                    getActivity().moveTaskToBack(true);
                }
            }
        }
    }

    /**
     * The close button shows only while there is history, so the back text can step back while
     * close leaves the screen. Main pages have no close button.
     */
    public final void updateBackButton() {
        if (isMain) {
            return;
        }
        if (webView.canGoBack()) {
            titleCloseText.setVisibility(View.VISIBLE);
        } else {
            titleCloseText.setVisibility(View.GONE);
        }
    }

    /**
     * Message events that this page doesn't use are left empty. Only onCmdMessageRead acts.
     */
    @Override
    public void onDeleteMessage(String chatId, String chatType) {

    }

    @Override
    public void onMessageClear() {

    }

    @Override
    public void onMessageCanceled(String chatId, String chatType) {

    }

    @Override
    public void onMessageConfirmed(String msgType) {

    }

    @Override
    public void onMessageSetTopOrUnTop(String msgType) {

    }

    @Override
    public void onReceiveMsg(List<QDMessage> messageList, String chatId) {

    }

    @Override
    public void onMessageRead(String targetId, long time) {

    }

    @Override
    public void onSecretMessageRead(String chatId, long clearTime) {

    }

    @Override
    public void onCmdMessageRead(String command, String msgId) {
        // The closewinview command closes this screen with RESULT_OK whatever page is showing; the
        // check ignores case.
        if (command.equalsIgnoreCase("closewinview")) {
            Intent intent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Connects the page's progress, titles, file inputs, new windows, permission prompts and
     * fullscreen video to this fragment.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public void onHideCustomView() {
            exitFullscreen();

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 网页加载的时候 设置progressBar
            progressBar.setProgress(newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams chooserParams) {
            String acceptType = "";
            String[] acceptTypes = chooserParams.getAcceptTypes();
            if (acceptTypes == null) {
                menuDialog.show();
            } else {
                acceptType = acceptTypes[0];
                if (acceptType.equalsIgnoreCase("audio/*")) {
                    Intent i = new Intent();
                    i.setAction(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                    // A new timestamped file name is used for each recording, so earlier
                    // recordings aren't overwritten.
                    final String tempPath = FilePaths.AUDIO_PATH + System.currentTimeMillis() + ".m4a";
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, AndPermission.getFileUri(context, new File(tempPath)));
                    startActivityForResult(i, 135);
                } else if (acceptType.equalsIgnoreCase("video/*")) {
                    // Video inputs record with a duration argument of 30.
                    startCameraRecord(30);
                } else if (acceptType.equalsIgnoreCase("image/*")) {
                    if (chooserParams.isCaptureEnabled()) {
                        MediaPicker.startCameraFromFragment(QDWebFragment.this);
                    } else {
                        Intent intent = new Intent(context, QDPhotosActivity.class);
                        // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, so a multiple input
                        // allows up to 9 images and any other mode allows 1.
                        if (chooserParams.getMode() == 1) {
                            intent.putExtra("limit", 9);
                        } else {
                            intent.putExtra("limit", 1);
                        }
                        intent.putExtra("isOnlyImg", true);
                        startActivityForResult(intent, 103);
                    }
                } else {
                    menuDialog.show();
                }
            }
            // Stored after launching because every answer arrives later in onActivityResult or
            // from the menu. A second chooser replaces an unanswered earlier one.
            uploadCallbacks = valueCallback;
            return true;
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean dialog,
                                      boolean userGesture, final Message resultMsg) {
            // The new WebView only catches the first navigation of a window.open or target=_blank
            // link. It loads that URL in the current view, so no second window is ever shown.
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView target, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }


        /**
         * 当WebView使用onShowCustomView()显示视频的时候继承该方法
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            // The custom view is usually a video player's fullscreen surface. enterFullscreen
            // rejects a second one while one is showing.
            enterFullscreen(view, callback);
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // The user sees the requesting origin and each requested resource. Confirm grants
            // every requested resource and cancel denies them all. setCancelable(false) makes sure
            // one of the two answers the request.
            new AlertDialog.Builder(context)
                    .setMessage(request.getOrigin() + "\n" + TextUtils.join("\n", request.getResources()))
                    .setPositiveButton(R.string.str_sure, (dialog, which) -> request.grant(request.getResources()))
                    .setNegativeButton(R.string.str_cancel, (dialog, which) -> request.deny())
                    .setCancelable(false)
                    .show();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title) && !title.contains("404") && !view.getUrl().contains(title)) {
                // 没有传入标题栏信息时显示网页标题
                if (TextUtils.isEmpty(info)) {
                    titleBackText.setText(title);
                }
            }
        }

        /**
         * VideoView加载时的默认界面
         */
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame, so nothing is drawn while a video loads.
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(MATCH_PARAMS);
            return frameLayout;
        }
    }

    /**
     * Decides where clicked links go, shows load progress and updates back controls when a load
     * ends.
     */
    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }
            QDLog.e("QDWebFragment", "The url is: " + url);

            // Pay-page URLs are reloaded in the same view with an extra Referer header.
            if (url.contains("wx.tenpay.com/cgi-bin") || url.startsWith("weixin://wap/pay?")) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", "http://portal.example");
                view.loadUrl(url, extraHeaders);
                return true;
            }

            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // Non-HTTP schemes are handed to other apps as browsable VIEW intents. If no app can
            // handle one, the link is logged and dropped instead of shown as an error page.
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    QDLog.e("QDWebFragment", "No activity for: " + url);
                }
            } else {
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * Any certificate error stops the load; the page never proceeds on a bad certificate.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时不继续加载
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            QDLog.e("QDWebFragment", "The page is: " + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            QDLog.e("QDWebFragment", "The page finish ");
            // A main page shows the back arrow only while there is history. A secondary page turns
            // close on here, and updateBackButton turns it off again.
            if (isMain) {
                // 首页
                if (view.canGoBack()) { // 更改标题栏返回
                    titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_title_white_back, 0, 0, 0);
                } else {
                    titleBackText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                if (view.canGoBack()) { // 更改标题栏返回
                    titleCloseText.setVisibility(View.VISIBLE);
                }
            }

            progressBar.setVisibility(View.GONE);
            // Same title rule as onReceivedTitle, run again after load in case the title event
            // came early or not at all.
            if (!TextUtils.isEmpty(view.getTitle()) && !view.getTitle().contains("404") && !view.getUrl().contains(view.getTitle())) {
                // 没有传入标题栏信息时显示网页标题
                if (TextUtils.isEmpty(info)) {
                    titleBackText.setText(view.getTitle());
                }
            }
        }
    }

    /**
     * The single entry point for page scripts. It expects JSON with "fun", "callback" and usually
     * "params". That is an object for most actions and a string for login.
     */
    public class JsBridge {

        @JavascriptInterface
        public void function(String params) {
            QDLog.e("QDWebFragment", "============= web params ===========");
            JsonObject jsonObjectWrapper = QDGson.getGson().fromJson(params, JsonObject.class);
            // Reading fun and callback throws if either is missing, and the request is then
            // dropped before dispatch.
            final String fun = jsonObjectWrapper.get("fun").getAsString();
            callbackName = jsonObjectWrapper.get("callback").getAsString();
            // Bridge methods run on a WebView background thread. Views, dialogs and startActivity
            // calls must move to the UI thread, hence the Runnable.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unknown fun names are ignored and the page gets no reply. Actions that end
                    // in another screen reply later from onActivityResult.
                    switch (fun) {
                        case "open":// 打开联系人界面 或 新建群聊
                            openPage(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "scan":
                            // 扫一扫界面
                            Intent intent = new Intent(context, QDScanActivity.class);
                            intent.putExtra("isFromWeb", true);
                            startActivityForResult(intent, 160);
                            break;
                        case "getLoginInfo":
                            // 获取当前用户信息
                            sendUserInfo();
                            break;
                        case "previewPhoto":
                            previewImages(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "chooseFile":
                            Intent intent2 = new Intent(context, QDFilesActivity.class);
                            startActivityForResult(intent2, 104);
                            break;
                        case "setWindow":
                            setTitleBar(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "actionSheet":
                            showActionSheet(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "multiSelect":
                            showMultiSelect(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        // alert and confirm are the same call. showPrompt hides the cancel button
                        // when no cancelButtonText is given, which makes alert single-button.
                        case "alert":
                            // alert show
                            showPrompt(jsonObjectWrapper.get("params").getAsJsonObject(), false);
                            break;
                        case "confirm":
                            // confirm show
                            showPrompt(jsonObjectWrapper.get("params").getAsJsonObject(), false);
                            break;
                        case "prompt":
                            // prompt show
                            showPrompt(jsonObjectWrapper.get("params").getAsJsonObject(), true);
                            break;
                        case "setPosition":
                            // open in amap
                            openGaodeInfo(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "getPosition":
                            // getLocation
                            if (AndPermission.hasPermissions(context, Permission.Group.LOCATION)) {
                                startLocation();
                            } else {
                                requestLocationPermission();
                            }
                            break;
                        case "login":
                            // For login, params is a plain string, not an object.
                            loginWithToken(jsonObjectWrapper.get("params").getAsString());
                            break;
                        case "recordCamera":
                            // Only type "video" records video; any other type takes a photo.
                            if (jsonObjectWrapper.get("params").getAsJsonObject().get("type").getAsString().equalsIgnoreCase("video")) {
                                startCameraRecord(30);
                            } else {
                                MediaPicker.startCameraFromFragment(QDWebFragment.this);
                            }
                            break;
                        // previewFile and downloadFile share one handler, which downloads the file
                        // or opens a cached copy.
                        case "previewFile":
                            downloadFile(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "getVersion":
                            // 获取版本信息
                            sendVersion();
                            break;
                        case "showLoading":
                            showLoading(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "hideLoading":
                            dismissLoading();
                            break;
                        case "startLocalApp":
                            JsonObject params = jsonObjectWrapper.get("params").getAsJsonObject();
                            if (params.has("appcode")) {
                                String appcode = params.get("appcode").getAsString();
                                // Only the addon_acc app code is handled, and it needs a targetId.
                                if (appcode.equalsIgnoreCase("addon_acc")) {
                                    // 到应用号界面
                                    Intent intent3 = new Intent(context, QDAccDetailActivity.class);
                                    String targetId = params.get("targetId").getAsString();
                                    intent3.putExtra("accId", targetId);
                                    startActivity(intent3);
                                }
                            }
                            break;
                        case "startShareMenu":
                            JsonObject params1 = jsonObjectWrapper.get("params").getAsJsonObject();
                            // Without a url key the share menu isn't shown and the page gets no
                            // reply.
                            if (params1.has("url")) {
                                showShareMenu(params1);
                            }
                            break;
                        case "startVideo":
                            JsonObject params2 = jsonObjectWrapper.get("params").getAsJsonObject();
                            // max_duration is required and is passed as the recording's duration
                            // argument.
                            int duration = params2.get("max_duration").getAsInt();
                            if (AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)) {
                                startCameraRecord(duration);
                            } else {
                                requestVideoPermission(duration);
                            }
                            break;
                        case "openWindow":
                            // 打开一个新的webview窗口
                            openWebActivity(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "closeWindow":
                            // 关闭当前的webview窗口
                            closeWindow(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "playVideo":
                            playVideo(jsonObjectWrapper.get("params").getAsJsonObject().get("file").getAsString());
                            break;
                        case "toast":
                            showToast(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "selectContacts":
                            selectContacts(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "vibrate":
                            vibrate(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        // All three pickers share one method, which branches on the fun name.
                        case "datepicker":
                        case "datetimepicker":
                        case "timepicker":
                            showDatePicker(fun, jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                        case "downloadFile":
                            downloadFile(jsonObjectWrapper.get("params").getAsJsonObject());
                            break;
                    }
                }
            });
        }
    }

    /**
     * Vibrates for "duration" milliseconds, or 400 ms if the key is missing. The page gets no
     * reply.
     */
    public final void vibrate(JsonObject params2) {
        long time = 400;
        if (params2.has("duration")) {
            time = params2.get("duration").getAsLong();
        }
        //震动
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }

    /**
     * The types array turns picker columns on in the order year, month, day, hour, minute, second.
     * The "value" key is required and sets where the wheels start.
     */
    public final void showDatePicker(String fun, JsonObject params2) {
        boolean[] types = new boolean[6];
        String timeStr = params2.get("value").getAsString();
        Calendar now = Calendar.getInstance();
        String format = "yyyy-MM-dd HH:mm";
        if (fun.equalsIgnoreCase("datetimepicker")) {
            types = new boolean[]{true, true, true, true, true, false}; // 显示年月日时分
            long dateTime = DateUtils.parse(timeStr, "yyyy-MM-dd HH:mm");
            now.setTimeInMillis(dateTime);
        } else if (fun.equalsIgnoreCase("datepicker")) {
            types = new boolean[]{true, true, true, false, false, false};
            long dateTime = DateUtils.parse(timeStr, "yyyy-MM-dd");
            now.setTimeInMillis(dateTime);
        } else {
            // For timepicker the parsed HH:mm value is added as an offset to today's midnight, so
            // the wheels start at that time.
            types = new boolean[]{false, false, false, true, true, false};
            long dateTime = DateUtils.parse(timeStr, "HH:mm");
            now.set(Calendar.HOUR_OF_DAY, 0);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.setTimeInMillis(now.getTimeInMillis() + dateTime);
        }
        TimePickerBuilder pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Replies {"status":1,"data":{"value":...}} with the picked time formatted by
                // format.
                JsonObject returnJson = new JsonObject();
                returnJson.addProperty("status", 1);
                JsonObject dataJson = new JsonObject();
                dataJson.addProperty("value", DateUtils.formatDate(date, format));
                returnJson.add("data", dataJson);
                evaluateJs(returnJson.toString());
            }
        });

        pvTime.setType(types);
        pvTime.setCancelText(getResources().getString(R.string.str_cancel));
        pvTime.setSubmitText(getResources().getString(R.string.str_sure));
        // 0 makes the area outside the picker transparent.
        pvTime.setOutSideColor(0);
        pvTime.setContentTextSize(15);
        pvTime.setTextColorOut(getResources().getColor(R.color.colorTextNormal));
        pvTime.setTextColorCenter(getResources().getColor(R.color.colorTextTitle));//设置选择项文字颜色
        pvTime.setLineSpacingMultiplier(2.5f);//设置间距倍数
        pvTime.setLabel(getResources().getString(R.string.str_year), getResources().getString(R.string.str_month),
                getResources().getString(R.string.str_day), getResources().getString(R.string.str_hour),
                getResources().getString(R.string.str_minute), "");//设置单位
        // Cyclic wheels wrap around, e.g. scrolling past minute 59 returns to 00.
        pvTime.isCyclic(true);//设置循环
        pvTime.setDate(now);
        pvTime.build().show();
    }

    /**
     * Turns a local path into a file Uri and gives it to whichever chooser callback is pending.
     * Clearing each one afterwards makes a later cancel or result a no-op.
     */
    public final void setUploadResult(String filePath) {
        Uri dataData = Uri.fromFile(new File(filePath));
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(dataData);
            uploadCallback = null;
        }
        if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(new Uri[]{dataData});
            uploadCallbacks = null;
        }
    }

    /**
     * Builds one Uri per photo in selection order. The single-Uri callback gets only the first,
     * and the array callback gets them all.
     */
    public final void setUploadResults(List<Photo> photoList) {
        final int photoSize = photoList.size();
        Uri[] dataDatas = new Uri[photoSize];
        for (int i = 0; i < photoSize; i++) {
            Uri dataData = Uri.fromFile(new File(photoList.get(i).getPath()));
            dataDatas[i] = dataData;
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(dataDatas[0]);
            uploadCallback = null;
        }
        if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(dataDatas);
            uploadCallbacks = null;
        }
    }

    /**
     * A null value tells the WebView the chooser was cancelled, so the page's file input can be
     * used again.
     */
    public final void handleCancelUpload() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbacks != null) {
            uploadCallbacks.onReceiveValue(null);
            uploadCallbacks = null;
        }
    }

    /**
     * Reads the "_data" column of the first row of the content Uri. Request 135 catches any
     * failure here.
     */
    public final String getPathFromUri(Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * Answers the pending chooser and also replies to the page with
     * {"status":1,"data":{"file":path}}. Both the chooseFile action and the file item of the
     * upload menu are covered.
     */
    public final void onFileSelected(Intent data) {
        String filePath = data.getStringExtra("filePath");
        setUploadResult(filePath);
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("status", 1);
        JsonObject fileJson = new JsonObject();
        fileJson.addProperty("file", filePath);
        jsonData.add("data", fileJson);
        evaluateJs(jsonData.toString());
    }

    /**
     * Position 0 opens the camera, position 1 the album limited to one image (request 103), and
     * any other position the file picker (request 104). Dismissing the menu cancels the chooser.
     * After a delivered result this does nothing, because setUploadResult has already cleared the
     * callbacks.
     */
    public final void initFuncItem() {
        BottomMenuDialog.BottomDialogBuilder builder = new BottomMenuDialog.BottomDialogBuilder();
        builder.setContext(context);
        builder.setItems(getResources().getString(R.string.str_camera), getResources().getString(R.string.str_album),
                getResources().getString(R.string.str_file));
        builder.setCancelable(true);
        builder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                if (position == 0) {
                    MediaPicker.startCameraFromFragment(QDWebFragment.this);
                } else if (position == 1) {
                    Intent intent = new Intent(context, QDPhotosActivity.class);
                    intent.putExtra("limit", 1);
                    intent.putExtra("isOnlyImg", true);
                    startActivityForResult(intent, 103);
                } else {
                    startActivityForResult(new Intent(context, QDFilesActivity.class), 104);
                }
            }
        });
        builder.setDismissListener(new BottomMenuDialog.DismissListener() {
            @Override
            public void onDismiss() {
                handleCancelUpload();
            }
        });
        menuDialog = builder.create();
    }

    /**
     * Replies with the signed-in user's id, name and avatar under data.
     */
    public final void sendUserInfo() {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("status", 1);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("id", QDLoginInfo.getInstance().getUserId());
        userJson.addProperty("name", QDLoginInfo.getInstance().getUserName());
        userJson.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());

        jsonData.add("data", userJson);

        evaluateJs(jsonData.toString());
    }

    /**
     * Replies {"status":1,"data":{"version":...}} using the app's version name.
     */
    public final void sendVersion() {
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("status", 1);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("version", FileUtils.getVersionName(context));

        jsonData.add("data", userJson);

        evaluateJs(jsonData.toString());
    }

    /**
     * 作为扫一扫，返回结果的接口
     *
     * @param result
     */
    public final void sendResultText(String result) {
        // Replies {"status":1,"data":{"text":result}} with the raw scanned text.
        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("status", 1);
        JsonObject userJson = new JsonObject();
        userJson.addProperty("text", result);

        jsonData.add("data", userJson);

        evaluateJs(jsonData.toString());
    }

    public final void loadUrlWithToken(String url) {
        if (url.contains("[token]")) {
            // 需要转换登录认证
            long expireTime = QDLoginInfo.getInstance().getTokenExpireTime();
            if (expireTime > System.currentTimeMillis()) {
                String newUrl = url.replace("[token]", QDLoginInfo.getInstance().getToken());
                webView.loadUrl(newUrl);
            } else {
                fetchTokenAndLoad(context, url);
            }
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * The host must be a QDBaseActivity for the waiting-dialog casts. The dialog is dismissed on
     * both outcomes. On error the page isn't loaded and only a toast appears.
     */
    public final void fetchTokenAndLoad(Context context, String url) {
        ((QDBaseActivity) context).getWaitingDialog().showDialog();
        QDClient.getInstance().getSelfManager().createToken(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                ((QDBaseActivity) context).getWaitingDialog().dismissDialog();
                String newUrl = url.replace("[token]", result);
                webView.loadUrl(newUrl);
            }

            @Override
            public void onError(String error) {
                ((QDBaseActivity) context).getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.get_token_error);
            }
        });
    }

    public final void loginWithToken(String token) {
        // The string is decoded first and must then be a JSON object with "account" and "token".
        // Login continues in loginCallBack.
        token = QDUtil.decodeString(token);
        JsonObject jsonData = QDGson.getGson().fromJson(token, JsonObject.class);
        String account = jsonData.get("account").getAsString();
        String imToken = jsonData.get("token").getAsString();
        QDClient.getInstance().login(account, imToken, loginCallBack);
    }

    /**
     * The "url" key names a native screen, not a web address. Names other than the ones below do
     * nothing.
     */
    public final void openPage(JsonObject json) {
        String funName = json.get("url").getAsString();
        switch (funName) {
            case "friendSearch":
                startActivity(new Intent(context, QDSearchRemoteActivity.class));
                break;
            case "conversationList":
            case "addressList":
                Intent intentMain = new Intent(context, QDMainActivity.class);
                intentMain.putExtra("info", funName);
                startActivity(intentMain);
                break;
            case "userInfo":
                String userId = json.getAsJsonObject("query").get("id").getAsString();
                Intent intent2 = new Intent(context, QDUserDetailActivity.class);
                intent2.putExtra("userId", userId);
                startActivity(intent2);
                break;
            case "createGroup":
                Intent intent = new Intent(context, QDSelectContactActivity.class);
                // Mode 1001 picks users. The current user is banned from selection, and the result
                // comes back as request 101.
                intent.putExtra("selectMode", 1001);
                // 设置本人不可选择
                List<String> banIdList = new ArrayList<>(1);
                banIdList.add(QDLoginInfo.getInstance().getUserId());
                intent.putStringArrayListExtra("banIdList", (ArrayList<String>) banIdList);
                startActivityForResult(intent, 101);
                break;
            case "groupInfo":
                String groupId = json.getAsJsonObject("query").get("id").getAsString();
                Intent intent1 = new Intent(context, QDGroupSettingActivity.class);
                intent1.putExtra("groupId", groupId);
                // With no group members cached locally, the group info is fetched first. The
                // settings screen opens only after a successful fetch.
                if (QDGroupMemberDao.getInstance().getMembersByGroupId(groupId).size() == 0) {
                    QDClient.getInstance().getGroupManager().getGroupInfo(groupId, new QDResultCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            startActivity(intent1);
                        }

                        @Override
                        public void onError(String error) {
                            QDUtil.showToast(context, error);
                        }
                    });
                } else {
                    startActivity(intent1);
                }
                break;
            case "dialogue":
                String targetType = json.getAsJsonObject("query").get("targetType").getAsString();
                String targetId = json.getAsJsonObject("query").get("targetId").getAsString();
                Intent intent3;
                if (targetType.equalsIgnoreCase("user")) {
                    intent3 = new Intent(context, QDPersonChatActivity.class);
                } else {
                    intent3 = new Intent(context, QDGroupChatActivity.class);
                }
                intent3.putExtra("chatId", targetId);
                startActivity(intent3);
                break;
        }
    }

    /**
     * "limit", "type" and "selected" are required. Each selected entry needs "id" and "type"; a
     * missing name or avatar becomes "". Entries of type user go to the user lists and all other
     * types to the dept lists.
     */
    public final void selectContacts(JsonObject json) {
        ArrayList<String> contactIdList = new ArrayList<>();
        ArrayList<QDContact> contactList = new ArrayList<>();

        ArrayList<String> deptIdList = new ArrayList<>();
        ArrayList<QDContact> deptList = new ArrayList<>();

        int limit = json.get("limit").getAsInt();
        String type = json.get("type").getAsString();

        String groupId = "";
        if (json.has("group_id")) {
            groupId = json.get("group_id").getAsString();
        }

        // 初始选中
        JsonArray selectedList = json.getAsJsonArray("selected");
        for (JsonElement selectJson : selectedList) {
            JsonObject dataJson = selectJson.getAsJsonObject();
            String id = dataJson.get("id").getAsString();
            QDContact contact = new QDContact();
            contact.setId(id);
            if (selectJson.getAsJsonObject().has("name")) {
                contact.setName(selectJson.getAsJsonObject().get("name").getAsString());
            } else {
                contact.setName("");
            }

            if (selectJson.getAsJsonObject().has("avatar")) {
                contact.setIcon(selectJson.getAsJsonObject().get("avatar").getAsString());
            } else {
                contact.setIcon("");
            }
            if (selectJson.getAsJsonObject().get("type").getAsString().equalsIgnoreCase("user")) {
                contactIdList.add(id);
                contactList.add(contact);
            } else {
                deptIdList.add(id);
                deptList.add(contact);
            }
        }

        Intent intent = new Intent(context, QDSelectContactActivity.class);
        // "user" selects users only (mode 1001), "dept" selects departments only (mode 1002), and
        // any other type allows both (mode 1000) with both preselected lists. The result comes
        // back as request 100.
        if (type.equals("user")) {
            intent.putExtra("selectMode", 1001);
            intent.putStringArrayListExtra("selectedIdList", contactIdList);
            intent.putParcelableArrayListExtra("selectedUserList", contactList);
        } else if (type.equals("dept")) {
            intent.putExtra("selectMode", 1002);
            intent.putStringArrayListExtra("selectedDeptIdList", deptIdList);
            intent.putParcelableArrayListExtra("selectedDeptList", deptList);
        } else {
            intent.putExtra("selectMode", 1000);
            intent.putStringArrayListExtra("selectedIdList", contactIdList);
            intent.putParcelableArrayListExtra("selectedUserList", contactList);
            intent.putStringArrayListExtra("selectedDeptIdList", deptIdList);
            intent.putParcelableArrayListExtra("selectedDeptList", deptList);
        }

        if (!TextUtils.isEmpty(groupId)) {
            intent.putExtra("groupId", groupId);
        }

        intent.putExtra("limit", limit);
        startActivityForResult(intent, 100);
    }

    /**
     * Builds a group from the picked users: a name from the creator plus up to two members, and an
     * avatar made from several users' pictures. Avatars load one at a time through the handler,
     * starting with the creator's.
     */
    @SuppressLint("HandlerLeak")
    public final void createGroupFromContacts(Intent data) {
        List<String> selectedIdList = data.getStringArrayListExtra("selectedIdList");
        List<QDContact> selectedUserList = data.getParcelableArrayListExtra("selectedUserList");

        final int count = selectedUserList.size();
        StringBuilder groupNameSB = new StringBuilder();
        final List<Bitmap> avatarList = new ArrayList<>();

        // Name example: creator A with picks B, C, D gives "A、B、C、". The final "、" is cut before
        // the group is created.
        groupNameSB.append(QDLoginInfo.getInstance().getUserName()).append("、");
        for (int i = 0; i < count; i++) {
            if (i < 2) {
                QDContact user = selectedUserList.get(i);
                groupNameSB.append(user.getName()).append("、");
            } else {
                break;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message brings one avatar. loadedCount is how many picked users are loaded,
                // since the first bitmap is the creator's.
                Bitmap bitmap = (Bitmap) msg.obj;
                avatarList.add(bitmap);
                int loadedCount = avatarList.size() - 1;
                // Stops after every picked user or after 8, so the composite holds at most 9
                // pictures. With 3 picks: the creator, then users 0, 1, 2, and the fourth message
                // composes 4 avatars. Otherwise the next user fetched is at index loadedCount.
                if (loadedCount == selectedUserList.size() || loadedCount == 8) {
                    // 合成头像
                    Bitmap groupAvatar = AvatarGenerator.createGroupAvatar(context, FileUtils.dp2px(context, 3), avatarList);
                    String localPath = FilePaths.AVATAR_PATH + System.currentTimeMillis() + ".png";
                    String groupName = groupNameSB.toString();

                    FileUtils.saveBitmap(groupAvatar, localPath);
                    createGroupWithAvatar(localPath, groupName.substring(0, groupName.length() - 1), selectedIdList);
                } else {
                    FileUtils.fetchAvatar(context, selectedUserList.get(loadedCount).getId(), selectedUserList.get(loadedCount).getName(), selectedUserList.get(loadedCount).getIcon(), this);

                }
            }
        };

        FileUtils.fetchAvatar(context, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), handler);
    }

    /**
     * Any trouble with the avatar, such as an empty path, a missing file or a failed upload, still
     * creates the group, just without an avatar.
     */
    private void createGroupWithAvatar(String localPath, String groupName, List<String> memberIdList) {
        if (TextUtils.isEmpty(localPath)) {
            createGroup(groupName, "", memberIdList);
        } else {
            File file = new File(localPath);
            if (!file.exists()) {
                createGroup(groupName, "", memberIdList);
                return;
            }
            Map<String, String> extra = new HashMap<>();
            extra.put("type", "avatar");
            QDClient.getInstance().getFileManager().uploadFile(file, extra, new QDFileCallBack<QDFileModel>() {
                @Override
                public void onUploadSuccess(QDFileModel result) {
                    createGroup(groupName, result.getUrl(), memberIdList);
                }

                @Override
                public void onUploading(String path, int progress) {

                }

                @Override
                public void onUploadFailed(String error) {
                    createGroup(groupName, "", memberIdList);
                }
            });
        }
    }

    /**
     * Members are sent as a JSON array string of ids, and the current user is the owner. The
     * outcome is shown as a toast.
     */
    private void createGroup(String groupName, String avatar, List<String> memberIdList) {
        Map<String, String> params = new HashMap<>();
        params.put("name", groupName);
        params.put("owner", QDLoginInfo.getInstance().getUserId());
        params.put("members", QDGson.getGson().toJson(memberIdList));
        params.put("avatar", avatar);
        QDClient.getInstance().getGroupManager().createGroup(params, new QDResultCallBack<QDGroup>() {
            @Override
            public void onSuccess(QDGroup result) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, R.string.create_group_success);
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Replies with one data array: departments first, then users, each as {type, id, name,
     * avatar}. All three extras must be present, since each list is iterated.
     */
    public final void sendSelectedContacts(Intent data) {
        ArrayList<String> selectIdList = data.getStringArrayListExtra("selectedIdList");
        ArrayList<QDContact> selectUserList = data.getParcelableArrayListExtra("selectedUserList");
        ArrayList<QDContact> selectDeptList = data.getParcelableArrayListExtra("selectedDeptList");

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("status", 1);
        List<Map<String, String>> jsonList = new ArrayList<>();
        for (QDContact dept : selectDeptList) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "dept");
            map.put("id", dept.getId());
            map.put("name", dept.getName());
            map.put("avatar", dept.getIcon());
            jsonList.add(map);
        }

        for (QDContact contact : selectUserList) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "user");
            map.put("id", contact.getId());
            map.put("name", contact.getName());
            map.put("avatar", contact.getIcon());
            jsonList.add(map);
        }

        jsonData.add("data", QDGson.getGson().toJsonTree(jsonList));

        evaluateJs(jsonData.toString());
    }

    /**
     * URLs starting with qdim are handed to openLink. Others open a new web screen that gets this
     * JSON as its title-bar info. Its closing result comes back as request 133.
     */
    public final void openWebActivity(JsonObject json) {
        String targetUrl = json.get("url").getAsString();
        if (targetUrl.startsWith("qdim")) {
            FileUtils.openLink(context, json.get("url").getAsString());
            return;
        }
        Intent intent = new Intent(context, QDWebActivity.class);
        intent.putExtra("info", json.toString());
        intent.putExtra("webUrl", json.get("url").getAsString());
        startActivityForResult(intent, 133);
    }

    /**
     * The JSON goes back as "info". The opening page receives it under request 133 and passes it
     * to its own callback.
     */
    public final void closeWindow(JsonObject json) {
        Intent intent = new Intent();
        intent.putExtra("info", json.toString());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public final void playVideo(String filePath) {
        Intent intent = new Intent(context, QDPlayVideoActivity.class);
        intent.putExtra("isFromChat", false);
        intent.putExtra("filePath", filePath);
        startActivity(intent);
    }

    /**
     * 查看图片
     *
     * @param json
     */
    public final void previewImages(JsonObject json) {
        // Each entry in "files" goes through getFullUrl, and "index" picks the image shown first.
        JsonArray imgList = json.getAsJsonArray("files");
        int currentPosition = json.get("index").getAsInt();

        ArrayList<String> newImgList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            String photoUrl = imgList.get(i).getAsString();
            photoUrl = FileUtils.getFullUrl(photoUrl);
            newImgList.add(photoUrl);
        }
        Intent intent = new Intent(context, QDPreviewImgActivity.class);
        intent.putStringArrayListExtra("imgList", newImgList);
        intent.putExtra("position", currentPosition);
        startActivity(intent);
    }

    /**
     * Only URLs starting with "http" are handled; others are ignored and get no reply. An optional
     * "name" sets the local file name.
     */
    public final void downloadFile(JsonObject params) {
        String fileUrl = params.get("url").getAsString();
        String options = "";
        if (params.has("name")) {
            options = params.get("name").getAsString();
        }
        if (fileUrl.startsWith("http")) {
            // 全路径
            downloadAndOpen(fileUrl, options);
        }
    }

    public final void downloadAndOpen(String fileUrl, String fileName) {
        String localPath = FilePaths.DOWNLOAD_PATH + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        if (!TextUtils.isEmpty(fileName)) {
            localPath = FilePaths.DOWNLOAD_PATH + fileName;
        }

        File localFile = new File(localPath);
        // Names that resolve outside the download folder, such as one containing "../", stop here
        // with no download and no message.
        if (!isInDownloadFolder(localFile)) {
            return;
        }
        if (localFile.exists()) {
            FileUtils.openFile(context, localPath);
        } else {
            getWaitingDialog().showDialog();
            QDClient.getInstance().getFileManager().downloadFile(localPath, fileUrl, new QDFileDownLoadCallBack() {
                @Override
                public void onDownLoading(int progress) {

                }

                @Override
                public void onDownLoadSuccess(String path) {
                    getWaitingDialog().dismissDialog();
                    FileUtils.openFile(context, path);
                }

                @Override
                public void onDownLoadFailed(String errMsg) {
                    getWaitingDialog().dismissDialog();
                    QDUtil.showToast(context, errMsg);
                }
            });
        }
    }

    /**
     * Compares canonical paths. The folder prefix ends with a separator, so a sibling like
     * ".../Download2/x" doesn't match ".../Download". Any IOException counts as outside.
     */
    private static boolean isInDownloadFolder(File file) {
        try {
            String base = new File(FilePaths.DOWNLOAD_PATH).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public final void setTitleBar(JsonObject infoJson) {
        // hidden defaults to 1, and only an explicit 0 hides the bar. Every other call first hides
        // all right-hand menu widgets so older menus don't linger.
        int isHidden = 1;
        if (infoJson.has("hidden")) {
            isHidden = infoJson.get("hidden").getAsInt();
        }
        if (isHidden == 0) {
            titleBar.setVisibility(View.GONE);
            return;
        } else {
            titleRightIcon.setVisibility(View.GONE);
            titleRightText.setVisibility(View.GONE);
            titleFuncIcon.setVisibility(View.GONE);
            titleFuncText.setVisibility(View.GONE);
        }

        // color tints both the back text and the back arrow through an SRC_IN filter.
        // Color.parseColor needs a form like "#RRGGBB".
        if (infoJson.has("color")) {
            String color = infoJson.get("color").getAsString();
            titleBackText.setTextColor(Color.parseColor(color));
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_title_white_back);
            drawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN));
            titleBackText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        if (infoJson.has("bgcolor")) {
            String color = infoJson.get("bgcolor").getAsString();
            titleBar.setBackgroundColor(Color.parseColor(color));
        }
        if (infoJson.has("title")) {
            String title = infoJson.get("title").getAsString();
            titleBackText.setText(title);
        }
        // With two or more menus the first goes to the func slot (index 0) and the second to the
        // right slot (index 1); the rest are ignored. A single menu goes to the right slot.
        if (infoJson.has("rightMenu") && infoJson.get("rightMenu").isJsonArray()) {
            JsonArray jsonArray = infoJson.getAsJsonArray("rightMenu");
            if (jsonArray.size() >= 2) {
                // 两个标题栏
                setTitleMenuItem(jsonArray.get(0).getAsJsonObject(), 0);
                setTitleMenuItem(jsonArray.get(1).getAsJsonObject(), 1);
            } else if (jsonArray.size() == 1) {
                setTitleMenuItem(jsonArray.get(0).getAsJsonObject(), 1);
            }
        }
    }

    /**
     * A non-empty icon wins over text. "more" and "add" use built-in images, and anything else
     * loads as a URL with the add image on error. In either form, submenu wins over event. An
     * event string runs in the page as "javascript:" plus that string.
     */
    public final void setTitleMenuItem(JsonObject dataJSON, int index) {
        if (dataJSON.has("icon") && !TextUtils.isEmpty(dataJSON.get("icon").getAsString())) {
            // store icon
            String iconStr = dataJSON.get("icon").getAsString();
            if (index == 0) {
                titleFuncIcon.setVisibility(View.VISIBLE);
                if (iconStr.equalsIgnoreCase("more")) {
                    titleFuncIcon.setImageResource(R.mipmap.ic_title_more);
                } else if (iconStr.equalsIgnoreCase("add")) {
                    titleFuncIcon.setImageResource(R.mipmap.ic_add);
                } else {
                    Glide.with(context).load(FileUtils.getFullUrl(iconStr))
                            .error(R.mipmap.ic_add)
                            .into(titleFuncIcon);
                }
            } else {
                titleRightIcon.setVisibility(View.VISIBLE);
                if (iconStr.equalsIgnoreCase("more")) {
                    titleRightIcon.setImageResource(R.mipmap.ic_title_more);
                } else if (iconStr.equalsIgnoreCase("add")) {
                    titleRightIcon.setImageResource(R.mipmap.ic_add);
                } else {
                    Glide.with(context).load(FileUtils.getFullUrl(iconStr))
                            .error(R.mipmap.ic_add)
                            .into(titleRightIcon);
                }
            }
            // menu list or event
            if (dataJSON.has("submenu")) {
                // 下拉
                JsonArray subMenu = dataJSON.getAsJsonArray("submenu");
                if (index == 0) {
                    titleFuncIcon.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            showPopupMenu(titleFuncIcon, subMenu);
                        }
                    });
                } else {
                    titleRightIcon.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            showPopupMenu(titleRightIcon, subMenu);
                        }
                    });
                }
            } else if (dataJSON.has("event")) {
                // 事件、
                if (index == 0) {
                    titleFuncIcon.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            webView.loadUrl("javascript:" + dataJSON.get("event").getAsString());
                        }
                    });
                } else {
                    titleRightIcon.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            webView.loadUrl("javascript:" + dataJSON.get("event").getAsString());
                        }
                    });
                }
            }
        } else if (dataJSON.has("text")) {
            // show text
            String text = dataJSON.get("text").getAsString();

            if (!TextUtils.isEmpty(text)) {
                if (index == 0) {
                    titleFuncText.setVisibility(View.VISIBLE);
                    titleFuncText.setText(text);
                } else {
                    titleRightText.setVisibility(View.VISIBLE);
                    titleRightText.setText(text);
                }
                // menu list or event
                if (dataJSON.has("submenu")) {
                    // 下拉
                    JsonArray subMenu = dataJSON.getAsJsonArray("submenu");
                    if (index == 0) {
                        titleFuncText.setOnClickListener(new MultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                showPopupMenu(titleFuncText, subMenu);
                            }
                        });
                    } else {
                        titleRightText.setOnClickListener(new MultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                showPopupMenu(titleRightText, subMenu);
                            }
                        });
                    }
                } else if (dataJSON.has("event")) {
                    // 事件、
                    if (index == 0) {
                        titleFuncText.setOnClickListener(new MultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                webView.loadUrl("javascript:" + dataJSON.get("event").getAsString());
                            }
                        });
                    } else {
                        titleRightText.setOnClickListener(new MultiClickListener() {
                            @Override
                            public void onMultiClick(View view) {
                                webView.loadUrl("javascript:" + dataJSON.get("event").getAsString());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Hands the whole params JSON to the map screen as "info".
     */
    public final void openGaodeInfo(JsonObject params) {
        Intent intent = new Intent(context, QDGaodeInfoActivity.class);
        intent.putExtra("info", params.toString());
        startActivity(intent);
    }

    public final void startCameraRecord(int duration) {
        MediaPicker.startVideoCapture(this, duration);
    }

    /**
     * On grant it records with the requested duration. On denial it shows the settings dialog with
     * request code 153.
     */
    public final void requestVideoPermission(int duration) {
        AndPermission.with(context).runtime().permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .rationale(MediaPicker.permissionRationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        startCameraRecord(duration);
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        PermissionUtil.showPermissionDialog(QDWebFragment.this, 153, "录音和相机", Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                    }
                })
                .start();
    }

    /**
     * Keeps only one location client: an earlier one is stopped and destroyed before a new one is
     * made.
     */
    public final void startLocation() {
        getWaitingDialog().showDialog();
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }

        //设置定位的隐私合规，用于SDK内部是否弹窗提示定位使用隐私合规
        AMapLocationClient.updatePrivacyShow(context, true, true);
        //设置定位的隐私合规，用于SDK内部获取隐私信息
        AMapLocationClient.updatePrivacyAgree(context, true);

        //初始化client
        try {
            // The privacy calls above come before this constructor because the location SDK checks
            // consent when the client is created. A failure here is only printed, and the waiting
            // dialog stays up.
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();

            locationClient.setLocationListener(locationListener);
            //设置定位场景为签到
            locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
            //设置定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            //设置单次定位
            locationOption.setOnceLocationLatest(true);
            //设置返回地址信息
            locationOption.setNeedAddress(true);

            //给定位客户端对象设置定位参数
            if (null != locationClient) {
                locationClient.setLocationOption(locationOption);
                locationClient.stopLocation();
                //启动定位
                locationClient.startLocation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestLocationPermission() {
        AndPermission.with(context).runtime().permission(Permission.Group.LOCATION)
                .rationale(MediaPicker.permissionRationale)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        startLocation();
                    }
                }).onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        PermissionUtil.showPermissionDialog(QDWebFragment.this, 150, "位置", Permission.Group.LOCATION);
                    }
                })
                .start();
    }

    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        // Replies with latitude, longitude, address and POI name at the top level, with no status
        // or data wrapper. A non-zero error code shows a toast and sends no reply.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            getWaitingDialog().dismissDialog();
            if (amapLocation.getErrorCode() == 0) { // 回调成功
                JsonObject jsonObjectWrapper = new JsonObject();
                jsonObjectWrapper.addProperty("latitude", amapLocation.getLatitude());
                jsonObjectWrapper.addProperty("longitude", amapLocation.getLongitude());
                jsonObjectWrapper.addProperty("address", amapLocation.getAddress());
                jsonObjectWrapper.addProperty("title", amapLocation.getPoiName());
                evaluateJs(jsonObjectWrapper.toString());
            } else {
                //显示错误信息，ErrCode是错误码，errInfo是错误信息
                QDUtil.showToast(context, "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    };

    /**
     * 用于分享的接口，
     *
     * @param params
     */
    public final void showShareMenu(JsonObject params) {
        // params 包含：url,title,intro,image
        String shareUrl = FileUtils.formatUrl(params.get("url").getAsString());

        // A model from the arguments or an earlier share is kept, and only a missing one is built
        // from params. shareUrl is still taken from these params for the WeChat items.
        if (shareModel == null) {
            // 默认分享内容
            shareModel = new QDAccHistoryModel();
            if (params.has("title")) {
                shareModel.setTitle(params.get("title").getAsString());
            }
            shareModel.setMobileUrl(shareUrl);

            if (params.has("intro")) {
                shareModel.setIntro(params.get("intro").getAsString());
            }

            if (params.has("image")) {
                shareModel.setCover(params.get("image").getAsString());
            }
            shareModel.setPcUrl(shareUrl);
        }

        QDBottomPushPopupWindow popup = new QDBottomPushPopupWindow(context);
        View contentView = popup.inflateContent(R.layout.im_popup_menu_share_select_item);
        TextView shareContact = contentView.findViewById(R.id.tv_share_contact);
        TextView shareWechat = contentView.findViewById(R.id.tv_share_wechat);
        TextView shareWechatFriend = contentView.findViewById(R.id.tv_share_wechat_friend);
        TextView shareWork = contentView.findViewById(R.id.tv_share_work);
        TextView cancelItem = contentView.findViewById(R.id.tv_cancel_item);
        cancelItem.setTextSize(18);
        cancelItem.setText(R.string.str_cancel);
        cancelItem.setTextColor(context.getResources().getColor(R.color.colorTextRed));
        shareContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1003 picks a single contact. The result, request 126, sends shareModel as a
                // custom message.
                Intent intent1 = new Intent(context, QDSelectContactActivity.class);
                intent1.putExtra("selectMode", 1003);
                startActivityForResult(intent1, 126);
                popup.dismiss();
            }
        });
        shareWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QDWXShare.getInstance().getApi().isWXAppInstalled()) {
                    // The two WeChat items differ only in the boolean passed to shareWebpage.
                    // Without WeChat installed only a toast appears.
                    QDWXShare.getInstance().shareWebpage(shareUrl, shareModel, true);
                } else {
                    QDUtil.showToast(context, R.string.install_wechat);
                }
                popup.dismiss();
            }
        });
        shareWechatFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QDWXShare.getInstance().getApi().isWXAppInstalled()) {
                    QDWXShare.getInstance().shareWebpage(shareUrl, shareModel, false);
                } else {
                    QDUtil.showToast(context, R.string.install_wechat);
                }
                popup.dismiss();
            }
        });
        shareWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link keeps its [webserver] and [token] placeholders for openLink to handle,
                // with the share fields added as raw query values.
                String url = "[webserver]/appzone/#/friend/publish?type=link&token=[token]&title=" + shareModel.getTitle()
                        + "&desc=" + shareModel.getIntro() + "&icon=" + shareModel.getCover() + "&url=" + shareModel.getMobileUrl();
                FileUtils.openLink(context, url);
                popup.dismiss();
            }
        });
        cancelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtBottom(getActivity());
    }

    /**
     * 全屏播放相关代码、
     */

    public static final FrameLayout.LayoutParams MATCH_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * A non-null customView means fullscreen video is showing. handleBack checks it to leave
     * fullscreen before anything else.
     */
    public View customView;
    public FrameLayout fullscreenHolder;

    public WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Only one fullscreen view at a time. A new request while one is showing is declined at once
     * through its callback. Otherwise the view is wrapped in a black holder on the decor view, so
     * it covers the whole window.
     */
    public final void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenHolder = new FullscreenHolder(context);
        fullscreenHolder.addView(view, MATCH_PARAMS);
        decor.addView(fullscreenHolder, MATCH_PARAMS);
        customView = view;
        // setFullscreen's argument is inverted: false sets FLAG_FULLSCREEN.
        setFullscreen(false);
        customViewCallback = callback;
    }

    /**
     * Undoes enterFullscreen in reverse. It clears the window flag, removes the holder and clears
     * customView. Notifying the callback lets the page take its video back.
     */
    public final void exitFullscreen() {
        if (customView == null) {
            return;
        }

        setFullscreen(true);

        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenHolder);
        fullscreenHolder = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 全屏容器界面
     */
    public static class FullscreenHolder extends FrameLayout {

        /**
         * The black background fills any letterbox space around the video.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch, so taps on the video never reach the page beneath the holder.
            return true;
        }
    }

    // 切换窗口全屏状态
    public final void setFullscreen(boolean enabled) {
        // A flag of 0 with FLAG_FULLSCREEN as the mask clears the flag; the flag itself as the
        // value sets it.
        int flag = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Window myWindow = getActivity().getWindow();
        myWindow.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Blanks the page, detaches the view and stops loading before destroy, so the page
            // stops running before the WebView is released.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            if ((ViewGroup) webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;

        }

        // Stops a pending location fix so its listener doesn't fire after the fragment is gone.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        QDMessageCallBackManager.getInstance().removeCallBack(this);

        super.onDestroy();
    }

    /**
     * Calls the page function named by callbackName with the JSON as its argument. With callback
     * "onRes" and {"status":1} it loads javascript:onRes({"status":1}). A detached fragment (null
     * context) sends nothing.
     */
    public final void evaluateJs(String json) {
        if (context == null) {
            return;
        }
        webView.loadUrl("javascript:" + callbackName + "(" + json + ")");
    }

    public final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call builds the dialog and later calls reuse it, changing only the text, which
     * defaults to the loading string. The page gets an empty {} reply right away, before the
     * dialog closes.
     */
    public final void showLoading(JsonObject params) {
        if (loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.view_alert, null);
            loadingText = view.findViewById(R.id.tv_content);

            ImageView ivLoading = view.findViewById(R.id.iv_loading);
            ivLoading.setVisibility(View.VISIBLE);
            AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
            anim.start();

            builder.setView(view);
            builder.setCancelable(false);
            loadingDialog = builder.create();
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        String message = getResources().getString(R.string.str_loading);
        if (params.has("message")) {
            message = params.get("message").getAsString();
        }

        loadingText.setText(message);
        loadingDialog.show();

        evaluateJs(new JsonObject().toString());
    }

    /**
     * "message" and "duration" are required. A duration of 2 or less gives a short toast and
     * anything larger a long one. The gravity set last decides where it appears.
     */
    public final void showToast(JsonObject params) {
        View view2 = LayoutInflater.from(context).inflate(R.layout.view_alert, null);
        TextView contentView = view2.findViewById(R.id.tv_content);
        contentView.setText(params.get("message").getAsString());

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 70);
        if (params.get("duration").getAsInt() <= 2) {
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.setView(view2);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * alert|confirm|prompt
     *
     * @param json
     * @param isPrompt
     */
    public final void showPrompt(JsonObject json, boolean isPrompt) {
        // Every key is optional and defaults to "". The input box shows only for prompt and starts
        // with defaultValue. The answer goes back through sureListener or cancelListener.
        String titleText = "";
        if (json.has("title")) {
            titleText = json.get("title").getAsString();
        }

        String contentText = "";
        if (json.has("message")) {
            contentText = json.get("message").getAsString();
        }

        String confirmText = "";
        if (json.has("confirmButtonText")) {
            confirmText = json.get("confirmButtonText").getAsString();
        }

        String cancelText = "";
        if (json.has("cancelButtonText")) {
            cancelText = json.get("cancelButtonText").getAsString();
        }
        String defaultText = "";
        if (json.has("defaultValue")) {
            defaultText = json.get("defaultValue").getAsString();
        }

        getWarnDialog().setTitleText(titleText);
        getWarnDialog().setContent(contentText);
        if (TextUtils.isEmpty(cancelText)) {
            getWarnDialog().setCancelVisible(false);
        } else {
            getWarnDialog().setCancelVisible(true);
            getWarnDialog().setCancelText(cancelText);
        }
        getWarnDialog().setInputVisible(isPrompt);
        getWarnDialog().setInputText(defaultText);

        getWarnDialog().setSureText(confirmText);
        getWarnDialog().setSureListener(sureListener);
        getWarnDialog().setStateListener(cancelListener);
        getWarnDialog().showDialog();
    }

    /**
     * multiSelect 多选列表
     *
     * @param json
     */
    public final void showMultiSelect(JsonObject json) {
        // "options" is required, and without it the user sees a toast and the page gets no reply.
        // Each entry in "selectOptions" must match an option exactly to start checked.
        if (json.has("options")) {
            JsonArray jsonArray = json.getAsJsonArray("options");
            String jsonl = jsonArray.toString();
            List<String> optionList = QDGson.getGson().fromJson(jsonl, new TypeToken<List<String>>() {
            }.getType());

            List<String> selectOptionList = null;
            if (json.has("selectOptions")) {
                JsonArray selectOptionsJson = json.getAsJsonArray("selectOptions");
                String selectl = selectOptionsJson.toString();
                selectOptionList = QDGson.getGson().fromJson(selectl, new TypeToken<List<String>>() {
                }.getType());
            }

            AlertDialog.Builder multiDialog = new AlertDialog.Builder(context);

            // 设置默认选中的选项，全为false默认均未选中
            final boolean[] checks = new boolean[optionList.size()];
            for (int i = 0; i < optionList.size(); i++) {
                checks[i] = false;
            }
            if (selectOptionList != null && selectOptionList.size() != 0) {
                // 有默认项
                for (String str : selectOptionList) {
                    int position = optionList.indexOf(str);

                    checks[position] = true;
                }
            }
            multiDialog.setMultiChoiceItems(optionList.toArray(new String[optionList.size()]), checks, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // checks records every tap, so the confirm button sees the final state.
                    checks[which] = isChecked;
                }
            });

            multiDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Replies with a data array of the checked options in option order. Example:
                    // options [a,b,c], c checked at the start and a tapped gives data ["a","c"].
                    // Closing without confirm sends nothing.
                    int count = checks.length;
                    List<String> resultList = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        if (checks[i]) {
                            resultList.add(optionList.get(i));
                        }
                    }

                    JsonObject returnJSON = new JsonObject();
                    returnJSON.addProperty("status", 1);
                    JsonObject dataJSON = new JsonObject();
                    returnJSON.add("data", QDGson.getGson().toJsonTree(resultList));
                    evaluateJs(returnJSON.toString());
                }
            });


            multiDialog.show();
        } else {
            QDUtil.showToast(context, "请先填写options数据");
        }
    }

    /**
     * actionSheet使用，底部弹出菜单
     *
     * @param json
     */
    public final void showActionSheet(JsonObject json) {
        // message becomes the sheet's title and cancelButtonText goes to the builder's message
        // slot. A tapped button replies with its position as buttonindex.
        String message = "";
        if (json.has("message")) {
            message = json.get("message").getAsString();
        }
        String cancelText = "";
        if (json.has("cancelButtonText")) {
            cancelText = json.get("cancelButtonText").getAsString();
        }

        String[] buttonTexts = new String[]{};
        if (json.has("buttons")) {
            JsonArray jsonArray = json.getAsJsonArray("buttons");
            buttonTexts = new String[jsonArray.size()];
            for (int i = 0; i < jsonArray.size(); i++) {
                buttonTexts[i] = jsonArray.get(i).getAsString();
            }
        }

        BottomMenuDialog.BottomDialogBuilder menuDialogBuilder = new BottomMenuDialog.BottomDialogBuilder();
        menuDialogBuilder.setContext(context);
        menuDialogBuilder.setMessage(cancelText);
        menuDialogBuilder.setItems(buttonTexts);
        menuDialogBuilder.setTitle(message);
        menuDialogBuilder.setItemClickListener(new BottomMenuDialog.ItemClickListener() {
            @Override
            public void onItemClick(String item, int position) {
                JsonObject returnJSON = new JsonObject();
                returnJSON.addProperty("status", 1);
                JsonObject dataJSON = new JsonObject();
                dataJSON.addProperty("buttonindex", position);
                returnJSON.add("data", dataJSON);
                evaluateJs(returnJSON.toString());
            }
        });

        BottomMenuDialog menuDialog = menuDialogBuilder.create();
        menuDialog.show();
    }

    /**
     * Builds a vertical list from the submenu items with a divider between items but none after
     * the last. Only items with an event react to taps, running it in the page and closing the
     * popup.
     */
    public final void showPopupMenu(View rootView, JsonArray jsonArray) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_menu_web, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout llContainer = contentView.findViewById(R.id.ll_container);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams.setMargins(FileUtils.dp2px(context, 15), FileUtils.dp2px(context, 15), FileUtils.dp2px(context, 15), FileUtils.dp2px(context, 15));

        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FileUtils.dp2px(context, 1));
        ivParams.setMarginStart(FileUtils.dp2px(context, 50));

        int count = jsonArray.size();
        for (int i = 0; i < count; i++) {
            final JsonObject item = jsonArray.get(i).getAsJsonObject();
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_popup_menu, null);
            ImageView iconView = itemView.findViewById(R.id.iv_icon);

            TextView titleView = itemView.findViewById(R.id.tv_content);

            if (item.has("icon") && !TextUtils.isEmpty(item.get("icon").getAsString())) {
                Glide.with(context)
                        .load(FileUtils.getFullUrl(item.get("icon").getAsString())).error(R.mipmap.ic_add_public_group).into(iconView);
            } else {
                iconView.setImageResource(R.mipmap.ic_add_public_group);
            }
            if (item.has("text")) {
                titleView.setText(item.get("text").getAsString());
            }

            if (item.has("event")) {
                // event click
                itemView.setOnClickListener(new MultiClickListener() {
                    @Override
                    public void onMultiClick(View view) {
                        webView.loadUrl("javascript:" + item.get("event").getAsString());
                        popupWindow.dismiss();
                    }
                });
            }

            llContainer.addView(itemView, layoutParams);

            if (i != count - 1) {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(Color.parseColor("#CCCCCC"));
                llContainer.addView(imageView, ivParams);
            }
        }
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        // A background drawable lets the focusable popup close on an outside touch. The dismiss
        // listener then restores the window alpha that was lowered to 0.8.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] rightIconLocation = new int[2]; // 这个位置是相对于屏幕左上角，而不是父布局
        titleRightText.getLocationOnScreen(rightIconLocation);

        int[] rightTextLocation = new int[2]; // 这个位置是相对于屏幕左上角，而不是父布局
        titleFuncText.getLocationOnScreen(rightTextLocation);

        // Measuring with 0,0 (unspecified) gives the popup's natural size before it is shown.
        contentView.measure(0, 0);
        // x lines the popup's right edge up with the anchor's right edge, measured from
        // titleRightText's screen position. y places it 20 px below the anchor's bottom.
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY,
                rightIconLocation[0] + rootView.getWidth() - contentView.getMeasuredWidth(), rightIconLocation[1] + rootView.getHeight() + 20);
        setBackgroundAlpha(0.8f);
    }
}
