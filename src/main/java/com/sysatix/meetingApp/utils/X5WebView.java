/*
 * Hosts the app's web pages in an Android WebView and gives their JavaScript a native bridge named
 * "Plugin" for permissions, audio, app info, downloads, screen orientation, full screen, status
 * bar color, keep-awake and events. The constructor that takes attributes installs a WebViewClient
 * that loads only URLs passing isTrustedOrigin inside the view and sends any other URL to an
 * outside app; it also applies configureSettings. The host must call setupJsBridge with an
 * Activity to register the bridge and a WebChromeClient that answers camera and microphone
 * requests by the same origin check. Bridge methods reach the instance helpers through static
 * wrappers, and the helpers that change the window post their work with runOnUiThread, because
 * JavaScript interface calls do not arrive on the UI thread.
 */
package com.sysatix.meetingApp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AudioUtils;
import unnamed.FileUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class X5WebView extends WebView {

    /**
     * Requested as one batch whenever a page asks for WRITE_EXTERNAL_STORAGE, so read and write
     * access come in a single system prompt.
     */
    public String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Requested as one batch whenever a page asks for CAMERA, so camera, microphone, storage and
     * phone state are all covered by one prompt.
     */
    public String[] mediaPermissions = {
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages here can reach the Plugin bridge, so only trusted pages load in this view;
                // any other link opens in the browser.
                if (isTrustedOrigin(Uri.parse(url))) {
                    view.loadUrl(url);
                } else {
                    try {
                        // With no app able to open the URL, for example an unknown scheme, the
                        // exception is only printed and the view stays on its current page.
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true tells the WebView the URL was handled, so pages that pass the
                // check load only through the explicit loadUrl call above.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // Only this constructor applies the settings and the URL client; the one-argument
        // constructor does neither.
        this.configureSettings();
        this.getRootView().setClickable(true);
    }

    /** The bundled pages (file:) and the app's own server are trusted; any other origin is not. */
    public static boolean isTrustedOrigin(Uri uri) {
        // Only the host is compared, so any scheme or port on the server's host passes, and the
        // server URL is parsed again on every call.
        return "file".equals(uri.getScheme())
                || TextUtils.equals(uri.getHost(), Uri.parse(FileUtils.getServerUrl()).getHost());
    }

    /**
     * Sets only a background color; no WebViewClient or settings are applied here.
     */
    public X5WebView(Context context) {
        super(context);
        this.setBackgroundColor(85621);
    }

    /**
     * Each static wrapper only forwards to the matching instance method of the given view, which
     * is how the bridge object reaches them.
     */
    public static void requestFullScreen2(X5WebView x5WebView, final Activity activity) {
        x5WebView.applyFullScreen(activity);
    }

    public static void exitFullScreen3(X5WebView x5WebView, Activity activity) {
        x5WebView.clearFullScreen(activity);
    }

    public static void setStatusBarBackgroundColor2(X5WebView x5WebView, String s, Activity activity) {
        x5WebView.applyStatusBarColor(s, activity);
    }

    public static boolean keepAwake2(X5WebView x5WebView, String s, Activity activity) {
        return x5WebView.applyKeepAwake(s, activity);
    }

    public static Context getViewContext(X5WebView x5WebView) {
        return x5WebView.getContext();
    }

    /**
     * Example: a page asks for CAMERA while it is not granted, so all five mediaPermissions are
     * requested; only the named permission is checked first, and every branch uses request code 1,
     * so the Activity's result callback cannot tell the branches apart.
     */
    public void checkPermission2(String s, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity.getApplication(), s) == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(s)) {
            ActivityCompat.requestPermissions(activity, this.storagePermissions, 1);
        } else if ("android.permission.CAMERA".equals(s)) {
            ActivityCompat.requestPermissions(activity, this.mediaPermissions, 1);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{s}, 1);
        }
    }

    /**
     * The event name becomes the broadcast action, so receivers registered with
     * LocalBroadcastManager for that action get the JSON fields as extras; a null message is
     * logged and nothing is sent.
     */
    public void sendNativeEvent(String eventName, JSONObject msg, Context context) {
        if (eventName == null) {
            throw new IllegalArgumentException("eventName parameter is null!");
        }

        Log.i("jiangshui", String.format("Native event [%s] received with data [%s]", eventName, String.valueOf(msg)));

        if (msg != null) {
            Log.i("jiangshui", eventName + msg.toString());

            Intent intent = new Intent(eventName);
            Bundle bundle = new Bundle();
            AudioUtils.jsonToBundle(bundle, msg);
            intent.putExtras(bundle);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * The object is exposed to page JavaScript as window.Plugin on the given webView, and its
     * methods close over the activity and context passed here.
     */
    public void setupJsBridge(WebView webView, final Activity activity, final Context context) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void checkPermission(String permission) {
                X5WebView.this.checkPermission2(permission, activity);
            }

            @JavascriptInterface
            public void closeSpeaker() {
                AudioUtils.closeSpeaker(context);
            }

            @JavascriptInterface
            public void downloadApk(String url) {
                AppUtils.downloadApk(url, context);
            }

            @JavascriptInterface
            public String downloadFile(String url) {
                return AppUtils.downloadFile(url);
            }

            @JavascriptInterface
            public void exitFullScreen() {
                X5WebView.exitFullScreen3(X5WebView.this, activity);
            }

            @JavascriptInterface
            public void fireNativeEvent(String eventName, String msg) {
                try {
                    // Malformed JSON, or a null event name rejected by sendNativeEvent, ends up in
                    // this catch block, so no broadcast is sent and the page gets no error.
                    JSONObject jsonObject = new JSONObject(msg);
                    // Unlike the other bridge methods, this one broadcasts through this view's own
                    // context rather than the context argument.
                    X5WebView.this.sendNativeEvent(eventName, jsonObject, X5WebView.getViewContext(X5WebView.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @JavascriptInterface
            public String getAudioMode() {
                return AudioUtils.getAudioMode(context);
            }

            @JavascriptInterface
            public String getVersion() {
                // Concatenating with an empty string turns the version into a String for
                // JavaScript.
                return "" + AppUtils.getVersion(context);
            }

            @JavascriptInterface
            public String getVersionName() {
                return AppUtils.getVersionName(context);
            }

            @JavascriptInterface
            public boolean isHeadsetEnabled() {
                return AudioUtils.isHeadsetEnabled(context);
            }

            @JavascriptInterface
            public boolean keepAwake(String action) {
                return X5WebView.keepAwake2(X5WebView.this, action, activity);
            }

            @JavascriptInterface
            public void lockScreen(String mode) {
                // Any mode other than "portrait" or "landscape" is ignored and the orientation
                // stays as it was.
                if ("portrait".equals(mode)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if ("landscape".equals(mode)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

            }

            @JavascriptInterface
            public void openSpeaker() {
                AudioUtils.openSpeaker(context);
            }

            @JavascriptInterface
            public void requestFullScreen() {
                X5WebView.requestFullScreen2(X5WebView.this, activity);
            }

            @JavascriptInterface
            public boolean setAudioMode(String mode) {
                return AudioUtils.setAudioMode(mode, context);
            }

            @JavascriptInterface
            public void setStatusBarBackgroundColor(String color) {
                X5WebView.setStatusBarBackgroundColor2(X5WebView.this, color, activity);
            }

            @JavascriptInterface
            public void unlockScreen() {
                // UNSPECIFIED hands the orientation choice back to the system.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, "Plugin");
        // Replaces any chrome client already set on the webView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // PermissionRequest only exists from API 21, and all requested resources are
                // granted together or the whole request is denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Camera and microphone go only to trusted pages.
                    if (isTrustedOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }
            }
        });
    }

    public final void configureSettings() {
        WebSettings webSettings = this.getSettings();
        // JavaScript must be on for the Plugin bridge to be callable at all.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets audio and video start without a user tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * The action is only posted to the UI thread, so true is returned before the flag actually
     * changes; an unknown action prints a message and returns false.
     */
    public final boolean applyKeepAwake(String s, final Activity activity) {
        if ("keepAwake".equals(s)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            return true;
        }

        if ("allowSleepAgain".equals(s)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
            return true;
        }

        System.out.println("insomnia." + s + " is not a supported function. Did you mean 'keepAwake'?");
        return false;
    }

    /**
     * A null or empty color, or an API level below 21, leaves the status bar untouched.
     */
    public final void applyStatusBarColor(final String color, final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && color != null && !color.isEmpty()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window window = activity.getWindow();
                    // Clearing translucency and allowing the window to draw system bar backgrounds
                    // is required before a status bar color can show.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    try {
                        // setStatusBarColor is called by reflection, and any failure, including a
                        // color string Color.parseColor rejects, is swallowed, leaving the flags
                        // above already changed.
                        window.getClass().getDeclaredMethod("setStatusBarColor", Integer.TYPE).invoke(window, Color.parseColor(color));
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Posted to the UI thread, it sets the window full-screen flag and replaces the decor view's
     * system UI visibility flags.
     */
    public final void applyFullScreen(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = activity.getWindow().getDecorView();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(7942);
            }
        });
    }

    /**
     * Resets the decor view to LAYOUT_STABLE alone, dropping every other visibility flag that
     * applyFullScreen set.
     */
    public final void clearFullScreen(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decorView = activity.getWindow().getDecorView();
                activity.getWindow().clearFlags(201327616);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        });
    }
}
