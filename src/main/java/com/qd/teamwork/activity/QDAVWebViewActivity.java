/*
 * Shows a web page inside an X5WebView. onCreate sets the layout, configures the view and requests
 * call permissions, and the page loads only after onPermissionGranted runs.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;

import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.sysatix.meetingApp.utils.X5WebView;

import unnamed.FileUtils;

public class QDAVWebViewActivity extends QDBaseNewCallActivity {

    public X5WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_web);
        webView = findViewById(R.id.web_view);
        setupWebView(webView);
        requestCallPermissions();
    }

    @Override
    public void showDuration(String duration) {

    }

    @Override
    public void onPermissionGranted() {
        // With no "webUrl" extra, urlStr is null and is passed to formatUrl as is.
        String urlStr = getIntent().getStringExtra("webUrl");
        QDLog.e("1111","url "+urlStr);
        webView.loadUrl(FileUtils.formatUrl(urlStr));
    }
}
