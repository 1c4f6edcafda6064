/*
 * Shows a shared file in an embedded web view, lets the user download it to a local folder and
 * open it, and offers to notify the chat when the file is reported changed. onCreate reads the
 * chat details and a JSON file description from the intent. It then chooses between the open and
 * download buttons by whether a local copy already exists, and registers with the WPS callback
 * manager, which onDestroy undoes. The callback sets fileUpdated, and the back button checks it to
 * decide between leaving at once and showing the warn dialog prepared by showUpdateDialog.
 */
package com.qd.teamwork.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDWpsFileCallBack;
import com.eldanix.base.callback.QDWpsFileCallBackManager;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.CirclePercentView;
import com.qd.teamwork.view.QDWarnDialog;
import com.sysatix.meetingApp.utils.X5WebView;

import java.io.File;

import unnamed.FilePaths;
import unnamed.FileUtils;
import java.util.HashMap;
import unnamed.MultiClickListener;

public class QDOnlineWebActivity extends QDBaseActivity implements QDWpsFileCallBack{

    public String fileName;
    public String fileId;
    public long fileSize;
    public String fileUrl;
    public String chatId;
    public String messageId;
    public String chatName;
    public boolean isGroup;
    /**
     * Set by onWpsFileChange and never cleared here; while it is true and a chat id is present,
     * the back button asks before leaving.
     */
    public boolean fileUpdated;
    public X5WebView webView;
    public ImageView downloadIcon;
    public TextView openButton;
    public CirclePercentView circlePercentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_web);
        initView();
        // Only configures the dialog, which is shown later from the back button; its listeners
        // read the intent fields only when pressed, so running this before those fields are filled
        // is fine.
        showUpdateDialog();
        messageId=getIntent().getStringExtra("messageId");
        chatId=getIntent().getStringExtra("chatId");
        chatName=getIntent().getStringExtra("chatName");
        isGroup=getIntent().getBooleanExtra("isGroup",false);
        String info=getIntent().getStringExtra("fileInfo");
        // The intent must carry fileInfo as a JSON QDFileBody; with no such extra Gson yields null
        // and file.getId() throws.
        QDFileBody file=QDGson.getGson().fromJson(info,QDFileBody.class);
        fileId=file.getId();
        fileName=file.getName();
        fileSize=file.getSize();
        fileUrl=file.getUrl();
        // Must run after fileName is set, because the local path it checks is derived from it.
        showOpenOrDownloadButton();
        webView.setWebViewClient(new PageWebClient());
        webView.setWebChromeClient(new WindowChromeClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
        setListener();
        // Paired with removeCallBack in onDestroy so the manager stops calling this activity once
        // it is destroyed.
        QDWpsFileCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDWpsFileCallBackManager.getInstance().removeCallBack(this);
        webView.destroy();
    }

    @Override
    public void onWpsFileChange(String fileId, String msgId, boolean isChanged) {
        // Only a reported id equal to this chat's id marks the file as updated; msgId and
        // isChanged are not consulted.
        if(fileId.equalsIgnoreCase(this.chatId)){
            fileUpdated=true;
        }
    }

    public final void setListener(){
        tvTitleBack.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // An update notice is offered only when a change was reported and the chat id is
                // non-empty; otherwise the screen just closes.
                if(fileUpdated&&!TextUtils.isEmpty(getChatId(QDOnlineWebActivity.this))){
                    getWarnDialog().showDialog();
                }else{
                    onBackPressed();
                }
            }
        });
        downloadIcon.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                startDownload(QDOnlineWebActivity.this);
            }
        });
        openButton.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Opens the same local path the download writes to, so it works once
                // showOpenOrDownloadButton or a finished download has revealed this button.
                String url=getLocalFilePath();
                FileUtils.openFile(context,url);
            }
        });
    }

    public final void initView(){
        tvTitleBack=findViewById(R.id.tv_title_back);
        webView=findViewById(R.id.web_view);
        circlePercentView=findViewById(R.id.view_circle);
        downloadIcon=findViewById(R.id.iv_download);
        openButton=findViewById(R.id.tv_open);
    }

    private String getLocalFilePath(){
        // Keeps only the last path segment, so a name like a/b/report.docx becomes report.docx
        // under FilePaths.fileDir; a null name becomes the text null through string concatenation.
        String name=fileName==null?null:new File(fileName).getName();
        return FilePaths.fileDir+name;
    }

    public final void showOpenOrDownloadButton(){
        File file=new File(getLocalFilePath());
        // Only one control is switched to visible; the other keeps whatever visibility the layout
        // gives it.
        if(file.exists()){
            openButton.setVisibility(View.VISIBLE);
        }else{
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void showUpdateDialog(){
        getWarnDialog().setTitleRes(R.string.file_update_title);
        getWarnDialog().setContentRes(R.string.file_update_content);
        getWarnDialog().setCancelTextRes(R.string.str_ignore);
        getWarnDialog().setCancelVisible(true);
        getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // Sure sends the update notice to the chat and then leaves; cancel (ignore) leaves
                // without sending.
                sendChangeTipStatic(QDOnlineWebActivity.this);
                onBackPressed();
            }
        });
        getWarnDialog().setStateListener(new QDWarnDialog.WarnDialogStateListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    public class PageWebClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title replaces the header only if it is non-empty, contains no 404, and is not
            // part of the current URL, so a title that just repeats the address is ignored.
            if (!TextUtils.isEmpty(view.getTitle())) {
                if (!view.getTitle().contains("404")) {
                    if (!view.getUrl().contains(view.getTitle())) {
                        tvTitleBack.setText(view.getTitle());
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString() ;
            } else {
                url = request.toString() ;
            }
            // Returning false lets the web view handle an empty URL itself; every other path
            // returns true because this method has handled the navigation.
            if(TextUtils.isEmpty(url)){
                return false;
            }else if(url.startsWith("http:") || url.startsWith("https:") ) {
                // http and https stay inside this web view; any other scheme, such as tel: or
                // mailto:, goes to the system through ACTION_VIEW.
                view.loadUrl(url);
            }else{
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this scheme
                }
            }
            return true;
        }
    }

    public class WindowChromeClient extends WebChromeClient{
        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A fresh WebView is returned through the WebViewTransport in resultMsg, and the
            // platform routes the new window's navigation into it.
            WebView ww = new WebView(view.getContext());
            // Links requested by the new window are loaded in the original view
            ww.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView childView, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(ww);
            // Sending the message completes the window creation; returning true tells WebView that
            // a window was supplied.
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Uses the same filter as onPageFinished, so whichever of the two fires with an
            // acceptable title updates the header.
            if (!TextUtils.isEmpty(title)) {
                if (!title.contains("404")) {
                    if (!view.getUrl().contains(title)) {
                        tvTitleBack.setText(title);
                    }
                }
            }
        }
    }

    /**
     * Downloads the server copy to getLocalFilePath(). It refuses first when mobile download is
     * banned, or when the size is 1024*1024*1024 = 1073741824 bytes (1 GiB) or more. The callbacks
     * swap the three controls: progress shows only the ring with its percent, success shows only
     * the open button, and failure restores the download icon.
     */
    public final void downloadFile5(){
        String url=getLocalFilePath();
        // The stored fileUrl is appended to the file server base address to form the download
        // address.
        String fileUrlN= FileUtils.getFileServerUrl()+fileUrl;
        if(FileUtils.isBanned(QDAceConfig.MSG_ACE_BAN_MOBILE_DOWNLOAD_FILE)){
            QDUtil.showToast(context,R.string.ban_mobile_download_file);
            return;
        }

        if(fileSize>=1024*1024*1024){
            QDUtil.showToast(context,R.string.over_file_size);
            return;
        }
        QDFileManager.getInstance().downloadFile(url, fileUrlN, new QDFileDownLoadCallBack() {
            @Override
            public void onDownLoadSuccess(String filePath) {
                getOpenButton(QDOnlineWebActivity.this).setVisibility(View.VISIBLE);
                getCirclePercentView(QDOnlineWebActivity.this).setVisibility(View.GONE);
                getDownloadIcon(QDOnlineWebActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onDownLoadFailed(String e) {
                getOpenButton(QDOnlineWebActivity.this).setVisibility(View.GONE);
                getCirclePercentView(QDOnlineWebActivity.this).setVisibility(View.GONE);
                getDownloadIcon(QDOnlineWebActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownLoading(int percent) {
                getCirclePercentView(QDOnlineWebActivity.this).setVisibility(View.VISIBLE);
                getDownloadIcon(QDOnlineWebActivity.this).setVisibility(View.GONE);
                getOpenButton(QDOnlineWebActivity.this).setVisibility(View.GONE);
                getCirclePercentView(QDOnlineWebActivity.this).setPercentage(percent);
            }
        });
    }

    /**
     * Results of sending the update notice are ignored.
     */
    public QDResultCallBack resultCallBack=new QDResultCallBack() {
        @Override
        public void onError(String e) {

        }

        @Override
        public void onSuccess(Object o) {

        }
    };
    /**
     * Builds a notify message whose content is the JSON of the map below, with optype
     * wps_changeshowtip and the original message id. Its subject is the user name, the update text
     * and the file name. Group chats send through sendGMessage with ctype 1 and chatId as the
     * group id; otherwise chatId is the receiver account and ctype is 0.
     */
    public final void sendChangeTipMessage(){
        HashMap<String, Object> jsonObject=new HashMap<>();
        jsonObject.put("fileid",fileId);
        jsonObject.put("filename",fileName);
        jsonObject.put("filesize",fileSize);
        jsonObject.put("is_showtip","1");
        jsonObject.put("optype","wps_changeshowtip");
        jsonObject.put("msgid",messageId);

        QDMessage message= QDClient.getInstance().createMessage();
        message.setType("notify");
        message.setContent(QDGson.getGson().toJson(jsonObject));
        message.setSubject(QDLoginInfo.getInstance().getUserName()+getString(R.string.file_had_update)+" "+fileName);
        message.setText("");
        if(isGroup){
            message.setGroupId(chatId);
            message.setGroupName(chatName);
            message.setCtype(1);
            QDClient.getInstance().sendGMessage(message,resultCallBack);
        }else{
            message.setCtype(0);
            message.setReceiverAccount(chatId);
            message.setReceiverName(chatName);
            QDClient.getInstance().sendMessage(message,resultCallBack);
        }
    }

    /**
     * These static accessors give the anonymous listeners and callbacks an explicit route to this
     * activity's fields and methods.
     */
    public static String getChatId(QDOnlineWebActivity activity) {
        return activity.chatId;
    }

    public static String getFileName(QDOnlineWebActivity activity){
        return activity.fileName;
    }

    public static void startDownload(QDOnlineWebActivity activity){
        activity.downloadFile5();
    }

    public static ImageView getDownloadIcon(QDOnlineWebActivity activity){
        return activity.downloadIcon;
    }

    public static TextView getOpenButton(QDOnlineWebActivity activity){
        return activity.openButton;
    }

    public static CirclePercentView getCirclePercentView(QDOnlineWebActivity activity){
        return activity.circlePercentView;
    }

    public static boolean isFileUpdated(QDOnlineWebActivity activity){
        return activity.fileUpdated;
    }

    public static void sendChangeTipStatic(QDOnlineWebActivity activity){
        activity.sendChangeTipMessage();
    }
}
