/*
 * Hosts an audio or video call in a web view. onCreate reads the call settings from the launching
 * intent and the login config, builds a local asset page URL from the room number, user name, icon
 * and relay options, loads it, and registers a local receiver for "meeting.event". The receiver
 * finishes the activity on its end codes; for a call with another user it first broadcasts an AV
 * message that carries the call duration. release tears down the media session, the receiver and
 * the web view, and onDestroy calls it only while webView is still set. File chooser requests from
 * the page wait as callbacks until onActivityResult answers them, keys are forwarded to page
 * JavaScript, and picture-in-picture is entered from a button or when the user leaves.
 */
package com.qd.teamwork.activity;

import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sysatix.meetingApp.utils.X5WebView;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.FileUtils;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;

/**
 * 音视频聊天(音视频会议)
 */

public class QDAudioActivity extends AppCompatActivity {
    /**
     * Set in onCreate and nulled at the end of release; onDestroy relies on that null to skip a
     * second release.
     */
    private X5WebView webView;
    private QDUser user;
    private boolean isAudio;
    /**
     * Pending chooser callbacks from the page; each is answered once in onActivityResult and then
     * cleared so a later result cannot reach it.
     */
    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;
    /**
     * Passed as the last argument of createAVMessage when the end-of-call message is built.
     */
    private boolean isOut;
    private boolean isMulti;
    /**
     * In p2p mode this holds the raw roomId and is handed to exitMedia; otherwise it is the
     * mobile_url from the roomId JSON or the avUrl extra.
     */
    private String roomUrl;
    /**
     * True only when not in p2p mode and roomId is empty; the receiver then finishes without
     * posting a call message.
     */
    private boolean useAvUrl;
    private BroadcastReceiver receiver;
    /**
     * Set by onStop and cleared by onStart; it decides whether leaving picture-in-picture ends the
     * task.
     */
    private boolean stopped;
    /**
     * Set from client_ext.av_usep2p equal to 1; it selects the meetingphone page and the exitMedia
     * call in release.
     */
    private boolean useP2p;

    public QDAudioActivity() {
        System.currentTimeMillis();
        // The receiver is built here so the same instance can be registered in onCreate and
        // unregistered in release.
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    Bundle extras = intent.getExtras();
                    Log.d("CDVBroadcaster", extras.toString());
                    // getInt gives 0 when the key is absent, and 0 matches none of the end codes
                    // below, so such an event does nothing.
                    int recode = extras.getInt("recode");
                    String timeStr = "";
                    if (extras.containsKey("timeStr")) {
                        timeStr = extras.getString("timeStr");
                    }

                    // In avUrl mode only codes 1001 and 2002 end the call, and no message is
                    // recorded.
                    if (getUseAvUrl()) {
                        if (recode == 1001 || recode == 2002) {
                            QDAudioActivity.this.finish();
                            QDAudioActivity.this.release();
                        }

                    } else {
                        // Outside avUrl mode, code 2006 also ends the call.
                        if (recode == 1001 || recode == 2006 || recode == 2002) {
                            String content = null;
                            // Without a user extra there is no peer to address a message to, so
                            // the activity just closes.
                            if (QDAudioActivity.this.getCallUser() == null) {
                                QDAudioActivity.this.finish();
                                QDAudioActivity.this.release();
                            } else {
                                // When the peer id equals the logged-in user id (ignoring case),
                                // the activity closes and no message is posted.
                                if (QDAudioActivity.this.getCallUser().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                                    QDAudioActivity.this.finish();
                                    QDAudioActivity.this.release();
                                    return;
                                }

                                // A missing or empty timeStr is shown as a zero duration.
                                if (TextUtils.isEmpty(timeStr)) {
                                    content = "通话时长 00:00:00";
                                } else {
                                    content = "通话时长 " + timeStr;
                                }

                                QDMessage message = null;
                                // The fifth argument of createAVMessage is false for an audio call
                                // and true for a video call; all other arguments are the same in
                                // both branches.
                                if (isAudio()) {
                                    message = QDClient.getInstance().createAVMessage(QDAudioActivity.this.getCallUser().getId(), QDAudioActivity.this.getCallUser().getName(), QDAudioActivity.this.getCallUser().getAvatar(), content, false, QDAudioActivity.this.isOut());
                                } else {
                                    message = QDClient.getInstance().createAVMessage(QDAudioActivity.this.getCallUser().getId(), QDAudioActivity.this.getCallUser().getName(), QDAudioActivity.this.getCallUser().getAvatar(), content, true, QDAudioActivity.this.isOut());
                                }

                                // broadcastAvEnd also finishes and releases, so every branch that
                                // ends the call closes the activity.
                                QDAudioActivity.this.broadcastAvEnd(message);
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Any failure, for example an intent without extras, is rethrown unchecked
                    // rather than ignored.
                    throw new RuntimeException(ex);
                }
            }
        };
    }

    private boolean getUseAvUrl() {
        return this.useAvUrl;
    }

    private QDUser getCallUser() {
        return this.user;
    }

    private boolean isAudio() {
        return this.isAudio;
    }

    private boolean isOut() {
        return this.isOut;
    }

    /**
     * The order matters: the p2p media session is exited and the receiver unregistered first, then
     * the page is blanked so its media stops before the clients are detached and the view is
     * destroyed.
     */
    private void release() {
        if (this.useP2p) {
            QDClient.getInstance().getSelfManager().exitMedia(this.roomUrl);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        if (this.webView != null) {
            this.webView.loadUrl("about:blank");
            this.webView.stopLoading();
            this.webView.setWebViewClient((WebViewClient) null);
            this.webView.setWebChromeClient((WebChromeClient) null);
            this.webView.getSettings().setJavaScriptEnabled(false);

            this.webView.clearHistory();
            this.webView.clearFormData();
            this.webView.clearCache(true);

            getCacheDir().delete();

            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }

    }

    /**
     * Sent through the context's sendBroadcast, not the LocalBroadcastManager used for
     * "meeting.event", then the activity finishes and releases.
     */
    private void broadcastAvEnd(QDMessage message) {
        Intent localIntent = new Intent("com.qd.eldanix.avend");
        localIntent.putExtra("message", message);
        this.sendBroadcast(localIntent);
        this.finish();
        this.release();
    }

    /**
     * Request code 0 is the one onActivityResult checks before it delivers a picked file.
     */
    private void openFileChooser() {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("*/*");
        this.startActivityForResult(Intent.createChooser(i, "test"), 0);
    }

    /**
     * The json text is placed verbatim inside a single-quoted JavaScript string passed to the
     * page's onJavaMessage.
     */
    public void sendMessageToJs(String json) {
        this.webView.loadUrl("javascript:onJavaMessage('" + json + "')");
    }

    /**
     * Appends an entry to QDLog.txt in the external storage root. Each entry repeats the device
     * details and the web view user agent, so webView must still be set when it is called. Every
     * exception is swallowed, so logging cannot interrupt the call.
     */
    private void appendLogFile(String tag, String msg) {
        try {
            String logFile = Environment.getExternalStorageDirectory() + "/QDLog.txt";
            File file = new File(logFile);
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            Date date = new Date();
            String time = sd.format(date);
            long mb = 1048576L;
            // start a new log file once it has reached 1 MB
            if (file.exists() && file.length() >= mb) {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            String model = Build.MODEL;
            String device = Build.DEVICE;
            String version = Build.VERSION.RELEASE;
            String fingerPrint = Build.FINGERPRINT;
            String content = "time: " + time + "\n";
            content = content + "model:" + model + "\n";
            content = content + "device:" + device + "\n";
            content = content + "version:" + version + "\n";
            content = content + "userAgent: " + this.webView.getSettings().getUserAgentString() + "\n";
            content = content + "fingerprint:" + fingerPrint + "\n\n";
            content = content + time + ":\n";
            content = content + tag + ":" + msg + "\n";
            // Opened in append mode, so entries pile up until the size check above deletes the
            // file.
            FileOutputStream output = new FileOutputStream(file, true);
            OutputStreamWriter osw = new OutputStreamWriter(output);
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(content);
            bw.newLine();
            bw.close();
            output.flush();
            osw.close();
            output.close();
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked file goes to whichever callback is pending. Other result codes leave the
        // callbacks pending.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("file::" + resultCode + " requestCode" + requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (this.fileCallback != null) {
                    // For example, a pick that returns content URI u gives u to the single-URI
                    // callback.
                    Uri result = data == null ? null : data.getData();
                    if (resultCode != RESULT_OK) {
                        result = null;
                    }

                    this.fileCallback.onReceiveValue(result);
                    this.fileCallback = null;
                }

                if (this.filesCallback != null) {
                    Uri result = data == null ? null : data.getData();
                    if (resultCode != RESULT_OK) {
                        result = null;
                    }

                    // The multi-file callback gets a one-element array holding the picked URI.
                    this.filesCallback.onReceiveValue(new Uri[]{result});
                    this.filesCallback = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            // On cancel the callbacks get null or an array holding null, which releases the page's
            // pending chooser.
            if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(null);
                this.fileCallback = null;
            }

            if (this.filesCallback != null) {
                this.filesCallback.onReceiveValue(new Uri[]{null});
                this.filesCallback = null;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature and full-screen flags are set before setContentView, because a window
        // feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audio);
        this.findViewById(R.id.iv_float).setOnClickListener(new MultiClickListener() {
            public void onMultiClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    QDAudioActivity.this.enterPictureInPictureMode((new PictureInPictureParams.Builder()).build());
                }

            }
        });
        this.webView = (X5WebView) this.findViewById(R.id.system_webview);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.user = (QDUser) this.getIntent().getParcelableExtra("user");
        this.isOut = this.getIntent().getBooleanExtra("isOut", false);
        // When the intent does not say otherwise, the call is treated as audio.
        this.isAudio = this.getIntent().getBooleanExtra("isAudio", true);
        this.isMulti = this.getIntent().getBooleanExtra("isMulti", false);
        // The config is JSON whose client_ext value is itself a JSON string, so it is parsed a
        // second time below.
        String config = QDLoginInfo.getInstance().getConfig();
        String port = "";
        String param = "";
        this.useP2p = false;
        if (!TextUtils.isEmpty(config)) {
            JsonObject configJson = QDGson.getGson().fromJson(config, JsonObject.class);
            if (configJson.has("client_ext")) {
                JsonObject clientExt = QDGson.getGson().fromJson(configJson.get("client_ext").getAsString(), JsonObject.class);
                if (clientExt.has("av_force")) {
                    // Each key that is present appends "&name=value", so param always starts with
                    // "&". For example, av_force "1" and av_nginx "0" give "&force=1&nginx=0".
                    param = param + "&force=" + clientExt.get("av_force").getAsString();
                }

                if (clientExt.has("av_nginx")) {
                    param = param + "&nginx=" + clientExt.get("av_nginx").getAsString();
                }

                if (clientExt.has("av_transport")) {
                    param = param + "&transport=" + clientExt.get("av_transport").getAsString();
                }

                if (clientExt.has("av_ice_transport")) {
                    param = param + "&iceTransport=" + clientExt.get("av_ice_transport").getAsString();
                }

                if (clientExt.has("av_usep2p")) {
                    // av_usep2p must be numeric; getAsInt on other text throws here, and that
                    // throw is not caught.
                    this.useP2p = clientExt.get("av_usep2p").getAsInt() == 1;
                }

                if (clientExt.has("av_relayport")) {
                    port = clientExt.get("av_relayport").getAsString();
                }
            }
        }

        try {
            String mediaServer = QDLoginInfo.getInstance().getMediaServer();
            mediaServer = mediaServer.split("//")[1];
            param = param + "&host=" + mediaServer + "&relayHost=" + mediaServer.split(":")[0];
            if (!TextUtils.isEmpty(port)) {
                param = param + "&relayPort=" + port;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String roomId = this.getIntent().getStringExtra("roomId");
        // In p2p mode the roomId extra is used directly as both the room URL and the room number.
        if (this.useP2p) {
            this.useAvUrl = false;
            this.roomUrl = roomId;
        } else {
            // Outside p2p mode roomId is JSON, and its mobile_url becomes the room URL.
            JsonObject roomJson = QDGson.getGson().fromJson(roomId, JsonObject.class);
            if (!TextUtils.isEmpty(roomId)) {
                this.useAvUrl = false;
                this.roomUrl = roomJson.get("mobile_url").getAsString();
            } else {
                this.useAvUrl = true;
                this.roomUrl = this.getIntent().getStringExtra("avUrl");
            }
        }

        String roomNo;
        if (this.useP2p) {
            roomNo = this.roomUrl;
        } else if (TextUtils.isEmpty(this.roomUrl)) {
            // With no room URL, the number comes from the id query parameter of the intent's data
            // URI.
            roomNo = this.getIntent().getData().getQueryParameter("id");
        } else {
            String[] parts;
            if (this.roomUrl.contains("rd=")) {
                parts = this.roomUrl.split("rd=");
            } else if (this.roomUrl.contains("id=")) {
                parts = this.roomUrl.split("id=");
            } else {
                parts = this.roomUrl.split("=");
            }

            roomNo = parts[1].split("&")[0];
        }

        // There are three page variants. With an empty roomId, index.html is used without p. In
        // p2p mode, meetingphone is used with p=0 for a multi-party call and 1 otherwise, and
        // param goes at the end. Otherwise index.html is used with p=1. In every variant type is 1
        // for audio and 2 for video.
        String pageUrl = "";
        String icon = FileUtils.formatIcon(QDLoginInfo.getInstance().getUserIcon());
        if (TextUtils.isEmpty(roomId)) {
            if (TextUtils.isEmpty(param)) {
                // v is empty for audio and 1 for video, and param, when present, follows name.
                pageUrl = "file:///android_asset/www/index.html#/service?rd=" + roomNo + "&name=" + QDLoginInfo.getInstance().getUserName() + "&type=" + (this.isAudio ? 1 : 2) + "&pic=" + icon + "&v=" + (this.isAudio ? "" : 1);
            } else {
                pageUrl = "file:///android_asset/www/index.html#/service?rd=" + roomNo + "&name=" + QDLoginInfo.getInstance().getUserName() + param + "&type=" + (this.isAudio ? 1 : 2) + "&pic=" + icon + "&v=" + (this.isAudio ? "" : 1);
            }
        } else if (this.useP2p) {
            if (TextUtils.isEmpty(param)) {
                pageUrl = "file:///android_asset/www/meetingphone/index.html#/service?rd=" + roomNo + "&type=" + (this.isAudio ? 1 : 2) + "&p=" + (this.isMulti ? 0 : 1) + "&name=" + QDLoginInfo.getInstance().getUserName() + "&pic=" + icon;
            } else {
                pageUrl = "file:///android_asset/www/meetingphone/index.html#/service?rd=" + roomNo + "&type=" + (this.isAudio ? 1 : 2) + "&p=" + (this.isMulti ? 0 : 1) + "&name=" + QDLoginInfo.getInstance().getUserName() + "&pic=" + icon + param;
            }
        } else if (TextUtils.isEmpty(param)) {
            pageUrl = "file:///android_asset/www/index.html#/service?rd=" + roomNo + "&p=1&name=" + QDLoginInfo.getInstance().getUserName() + "&type=" + (this.isAudio ? 1 : 2) + "&pic=" + icon + "&v=" + (this.isAudio ? "" : 1);
        } else {
            pageUrl = "file:///android_asset/www/index.html#/service?rd=" + roomNo + "&p=1&name=" + QDLoginInfo.getInstance().getUserName() + param + "&type=" + (this.isAudio ? 1 : 2) + "&pic=" + icon + "&v=" + (this.isAudio ? "" : 1);
        }

        this.webView.loadUrl(pageUrl);
        QDLog.e("111", "the url: " + pageUrl);
        // The JS bridge is attached with this activity, after loading has been started.
        this.webView.setupJsBridge(this.webView, this, this);
        this.webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Camera and microphone go only to the bundled pages and the app's server.
                    if (X5WebView.isTrustedOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }

            }

            // Page console output is written to the log file under the tag "1111".
            public boolean onConsoleMessage(ConsoleMessage message) {
                QDAudioActivity.this.appendLogFile("1111", message.message());
                return super.onConsoleMessage(message);
            }

            // The callback is stored and true is returned, telling the web view the app will
            // answer later in onActivityResult.
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Log.i("test", "openFileChooser 4:" + filePathCallback.toString());
                System.out.println("file::onShowFileChooser" + filePathCallback);
                QDAudioActivity.this.filesCallback = filePathCallback;
                QDAudioActivity.this.openFileChooser();
                return true;
            }
        });
        // Registered last, once the web view is set up; release is the only place that unregisters
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("meeting.event"));
    }

    @Override
    public void onDestroy() {
        // If the receiver path already released, webView is null and release is skipped.
        if (this.webView != null) {
            this.release();
        }
        super.onDestroy();
        QDLog.e("111", "audio destroy");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("KeyEvent", "KeyUp has been triggered on the view" + keyCode);
        // Back is handed to the page's backbutton() and consumed, so the key never finishes the
        // activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("KeyEvent", "KeyUp has been triggered on the view KEYCODE_BACK" + keyCode);
            this.webView.loadUrl("javascript:backbutton()");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu and search fire document events on the page; any other key is left to default
            // handling by returning false.
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('menubutton');");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            this.webView.loadUrl("javascript:cordova.fireDocumentEvent('searchbutton');");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the page to exit the room by sending it an exitRoom meeting event through
     * sendMessageToJs.
     */
    public void startService(View view) {
        this.sendMessageToJs("{event:\'meeting\',data:\'exitRoom\'}");
    }

    @Override
    public void onPause() {
        super.onPause();
        QDLog.e("1111", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
        QDLog.e("1111", "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        QDLog.e("11111", "onPictureInPictureModeChanged : " + isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            this.findViewById(R.id.iv_float).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.iv_float).setVisibility(View.VISIBLE);
            if (this.stopped) {
                this.finishAndRemoveTask();
            }
        }

    }

    @Override
    public void onUserLeaveHint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.enterPictureInPictureMode();
        }

    }
}
