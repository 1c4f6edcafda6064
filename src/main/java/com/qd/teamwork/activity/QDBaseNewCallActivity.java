/*
 * Base for a full-screen call screen that shows the call as a web page. It registers with the AV
 * callback manager on create and unregisters on destroy. onStart and onStop track whether the
 * screen is stopped, so a picture-in-picture change after stopping closes the task, and leaving
 * the app enters picture-in-picture. buildCallUrl builds the page address from login info and an
 * optional call_server host. setupWebView attaches a JavaScript bridge that shows the call
 * duration or finishes on meeting events, and it grants camera and microphone access only to pages
 * from the call host.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDAvCallBack;
import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.sysatix.meetingApp.utils.X5WebView;

import unnamed.FileUtils;
import com.google.gson.JsonObject;
import unnamed.PermissionUtil;

public abstract class QDBaseNewCallActivity extends QDBaseActivity implements QDAvCallBack {

    /**
     * Set true in onStop and false in onStart, and read by onPictureInPictureModeChanged.
     */
    public boolean stopped;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already set while the base onCreate runs.
        isFullScreen = true;
        super.onCreate(savedInstanceState);
        // Paired with removeCallBack in onDestroy, so this activity receives AV callbacks only
        // while it exists.
        QDAvCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        // Clears the in-call flag whichever way the screen closes.
        FileUtils.setInCall(context, false);
        QDAvCallBackManager.getInstance().removeCallBack(this);
        super.onDestroy();
    }

    @Override
    public void onPictureInPictureModeChanged(final boolean isInPictureInPictureMode, final Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // once the activity has been stopped, a picture-in-picture change closes the task
        if (stopped) {
            finishAndRemoveTask();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * The empty body swallows the back key, so back does not close the call.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onUserLeaveHint() {
        // The no-argument enterPictureInPictureMode exists only from API 24, so older devices do
        // nothing here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            enterPictureInPictureMode();
        }
    }

    /**
     * Broadcasts the end of the call and closes the activity.
     *
     * @param msg message sent with the broadcast
     */
    public void sendCallEnd(final QDMessage msg) {
        // Receivers registered for this action get the QDMessage under the "message" extra before
        // the activity finishes.
        Intent intent = new Intent("com.qd.eldanix.avend");
        intent.putExtra("message", msg);
        sendBroadcast(intent);
        finish();
    }

    public void requestCallPermissions() {
        // On failure it shows a toast asking for camera and microphone permission, then finishes.
        // On success it hands control to the subclass through onPermissionGranted.
        PermissionUtil.requestAvPermissions(context, new QDResultCallBack() {
            @Override
            public void onError(final String s) {
                QDUtil.showToast(context, "请先申请相机和麦克风权限");
                finish();
            }

            @Override
            public void onSuccess(final Object o) {
                QDBaseNewCallActivity.this.onPermissionGranted();
            }
        });
    }

    public abstract void onPermissionGranted();

    @Override
    public void onAvResponse(final QDAVCmd cmd) {

    }

    @Override
    public void onAvCall(final QDAVCmd cmd) {

    }

    @Override
    public void onAvOtherPlatformResponse() {
    }

    public String buildCallUrl(String roomId, String userId, String userName, int type, boolean isAudioMode, int mic, int speaker) {
        String extServer = QDLoginInfo.getInstance().getExtServer();
        // If the ext server JSON parses to null or has no call_server key, the default host is
        // kept.
        JsonObject extServerObj = QDGson.getGson().fromJson(extServer, JsonObject.class);
        String host = "https://p2p.example:8009";
        if (extServerObj != null && extServerObj.has("call_server")) {
            host = extServerObj.get("call_server").getAsString();
        }
        String urlPath = host + "/p2papp/media?";
        urlPath += "roomId=" + roomId;
        // With isAudioMode true, roomId "r1" and type 2, the query becomes
        // roomId=r1&type=1&...&id=r1&...&role=2. Any other mode gives type=2.
        urlPath += "&type=" + (isAudioMode ? "1" : "2");
        urlPath += "&userId=" + QDLoginInfo.getInstance().getUserId();
        // displayName and avatar both come from the logged-in user's name, while the userName
        // argument becomes toUserName.
        urlPath += "&displayName=" + QDLoginInfo.getInstance().getUserName();
        urlPath += "&id=" + roomId;
        urlPath += "&avatar=" + QDLoginInfo.getInstance().getUserName();
        urlPath += "&toUserId=" + userId;
        urlPath += "&toUserName=" + userName;
        urlPath += "&role=" + type;
        urlPath += "&mic=" + mic;
        urlPath += "&speaker=" + speaker;

        // The logout address is encoded because it is itself a URL nested inside this query
        // string.
        urlPath += "&url=" + Uri.encode(FileUtils.getServerUrl() + "/addon_meeting/api/logout?type=call");
        return urlPath;
    }

    public void setupWebView(X5WebView webView) {

        // Page scripts reach MeetingEventBridge through the global name VisionMeetingNative.
        webView.addJavascriptInterface(new MeetingEventBridge(), "VisionMeetingNative");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
                QDLog.e("QDAVWebViewActivity", consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Camera and microphone go only to the call server's pages, the host buildCallUrl
                // names.
                String callHost = Uri.parse(buildCallUrl("", "", "", 0, false, 0, 0)).getHost();
                // A null call host matches nothing, so the request is denied.
                if (callHost != null && callHost.equals(request.getOrigin().getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling on every SSL error stops the page load instead of proceeding over the
                // failed connection.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                QDLog.e("QDAVWebViewActivity", "load url " + request.getUrl());
                // Defers to the default handling, so the URL is only logged and loads as usual.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

    /**
     * Shows the call duration text.
     *
     * @param text call duration text
     */
    public abstract void showDuration(String text);


    public class MeetingEventBridge {

        @JavascriptInterface
        public void onMeetingEvent(String json) {

            QDLog.e("QDAVWebViewActivity", "============= web params onMeetingEvent ===========\n" + json);

            JsonObject jsonObject = QDGson.getGson().fromJson(json, JsonObject.class);

            // Events without a code are ignored.
            if (!jsonObject.has("code")) {
                return;
            }

            String code = jsonObject.get("code").getAsString();

            // For example, {"code":"CUSTOM_CALL_HANGUP","data":{"durationFormatted":"00:12"}}
            // produces showDuration("通话时长: 00:12"), a call-duration label, without finishing.
            if (code.equals("CUSTOM_CALL_HANGUP")) {

                JsonObject data = jsonObject.get("data").getAsJsonObject();
                String durationFormatted = data.get("durationFormatted").getAsString();
                showDuration("通话时长: " + durationFormatted);

            } else if (code.equals("MEETING_LEFT") || code.equals("MEETING_ENDED_BY_HOST") || code.equals("MEETING_ENDED_BY_SELF")) {
                // These three codes end the screen, and any other code falls through with no
                // effect.
                finish();
            }
        }
    }
}
