/*
 * Runs an audio or video room call inside a WebView that loads a page bundled in the app's assets.
 * onCreate builds the page URL from intent extras, the logged-in user and the stored client
 * config, and calls setupWebView before loading it. setupWebView sets up the WebView, exposes a
 * JavaScript object named "Plugin" and installs navigation and permission clients. isLocalPage is
 * the shared gate for both clients: pages under the www asset folder stay in the WebView and get
 * their media permission requests granted, while other links go to an external app.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import unnamed.DownloadUtils;
import unnamed.FileUtils;
import com.google.gson.JsonObject;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

public class QDAudioTestActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_test);

        webView = findViewById(R.id.web_view);
        setupWebView();

        String url = "file:///android_asset/www/index.html#/service?rd=";
        // The isAudio extra defaults to true, so a missing extra gives type 1 and only an explicit
        // false gives type 2.
        int audioType = getIntent().getBooleanExtra("isAudio", true) ? 1 : 2;
        // roomId and the user name are appended as they are, without URL encoding; a missing
        // roomId turns into the text "null".
        url = url + getIntent().getStringExtra("roomId") + "&p=1&name=" + QDLoginInfo.getInstance().getUserName();

        String config = QDLoginInfo.getInstance().getConfig();
        String extraParams = "";
        String roomPort = "";
        if (!TextUtils.isEmpty(config)) {
            // client_ext holds JSON encoded as a string, so it is parsed a second time into its
            // own object.
            JsonObject configObject = QDGson.getGson().fromJson(config, JsonObject.class);
            if (configObject.has("client_ext")) {
                JsonObject extObject = QDGson.getGson().fromJson(configObject.get("client_ext").getAsString(), JsonObject.class);
                // Each av_ key that is present adds one query parameter and each absent key adds
                // nothing; av_relayport is only held here because relayPort is appended after the
                // host is known.
                if (extObject.has("av_force")) {
                    extraParams += "&force=" + extObject.get("av_force").getAsString();
                }
                if (extObject.has("av_nginx")) {
                    extraParams += "&nginx=" + extObject.get("av_nginx").getAsString();
                }
                if (extObject.has("av_transport")) {
                    extraParams += "&transport=" + extObject.get("av_transport").getAsString();
                }
                if (extObject.has("av_ice_transport")) {
                    extraParams += "&iceTransport=" + extObject.get("av_ice_transport").getAsString();
                }
                if (extObject.has("av_relayport")) {
                    roomPort = extObject.get("av_relayport").getAsString();
                }
            }
        }
        try {
            String host = QDLoginInfo.getInstance().getMediaServer().split("//")[1];
            extraParams += "&host=" + host;
            extraParams += "&relayHost=" + host.split(":")[0];
            if (!TextUtils.isEmpty(roomPort)) {
                extraParams += "&relayPort=" + roomPort;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches append the same type, pic and v parameters; only the first also appends
        // the collected extras.
        if (!TextUtils.isEmpty(extraParams)) {
            url += extraParams + "&type=" + audioType;
            url += "&pic=" + FileUtils.encodeUrl(QDLoginInfo.getInstance().getUserIcon());
            // v is empty for audio calls and 1 for video calls.
            url += "&v=" + (getIntent().getBooleanExtra("isAudio", true) ? "" : 1);
        } else {
            url += "&type=" + audioType;
            url += "&pic=" + FileUtils.encodeUrl(QDLoginInfo.getInstance().getUserIcon());
            url += "&v=" + (getIntent().getBooleanExtra("isAudio", true) ? "" : 1);
        }

        url += "&key=123";
        webView.loadUrl(url);
        QDLog.e("111", "the url: " + url);
    }

    /**
     * Turns on JavaScript, DOM storage and file access from file URLs so the bundled page can run
     * and load its sibling assets. It must run before loadUrl so the settings and the bridge are
     * in place when the page starts.
     */
    @SuppressLint("JavascriptInterface")
    public final void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Lets call audio and video start playing without a tap on the page.
        settings.setMediaPlaybackRequiresUserGesture(false);

        // Page scripts reach the annotated methods below as Plugin.methodName(...). WebView calls
        // them on a background thread, not the UI thread.
        webView.addJavascriptInterface(new Object() {

            @JavascriptInterface
            public String downloadFile(String e) {
                // Passes the page's argument to DownloadUtils and returns its string result to the
                // script unchanged.
                return DownloadUtils.download(e);
            }

            // The audio mode, speaker, wake, screen, headset and version calls below give fixed
            // answers or do nothing, so the page always gets the same result from them.
            @JavascriptInterface
            public String getAudioMode() {
                return "";
            }

            @JavascriptInterface
            public void downloadApk(String e) {
            }

            @JavascriptInterface
            public boolean setAudioMode(String e) {
                return true;
            }

            @JavascriptInterface
            public void fireNativeEvent(String name, String params){}

            @JavascriptInterface
            public void closeSpeaker(){}

            @JavascriptInterface
            public void openSpeaker(){}

            @JavascriptInterface
            public boolean keepAwake(String e) {
                return true;
            }

            @JavascriptInterface
            public void lockScreen(String e) {
            }

            @JavascriptInterface
            public void unlockScreen() {
            }

            @JavascriptInterface
            public void requestFullScreen() {
            }

            @JavascriptInterface
            public void exitFullScreen() {
            }

            @JavascriptInterface
            public boolean isHeadsetEnabled() {
                return false;
            }

            @JavascriptInterface
            public void checkPermission(String e) {
                // A request is made only when the permission is not already granted. Storage and
                // camera are widened into groups so the call page gets all it needs in one prompt;
                // any other name is requested alone, with request code 1 in every case.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), e) != PackageManager.PERMISSION_GRANTED) {
                    if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(e)) {
                        ActivityCompat.requestPermissions(QDAudioTestActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    } else if ("android.permission.CAMERA".equals(e)) {
                        ActivityCompat.requestPermissions(QDAudioTestActivity.this, new String[]{
                                "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"}, 1);
                    } else {
                        ActivityCompat.requestPermissions(QDAudioTestActivity.this, new String[]{e}, 1);
                    }
                }
            }

            @JavascriptInterface
            public String getVersion() {
                return "";
            }

            @JavascriptInterface
            public String getVersionName() {
                return "1.0";
            }

            @JavascriptInterface
            public void setStatusBarBackgroundColor(String e) {
            }
        }, "Plugin");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load instead of proceeding with it.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri target = request.getUrl();
                if (isLocalPage(target)) {
                    view.loadUrl(target.toString());
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Camera and microphone requests from the page are granted in full only while the
                // current page is local. A null URL or any other page is denied.
                String current = webView.getUrl();
                if (current != null && isLocalPage(Uri.parse(current))) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });
    }

    private static boolean isLocalPage(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String path = uri.getPath();
        return path != null && path.startsWith("/android_asset/www/") && !path.contains("..");
    }
}
