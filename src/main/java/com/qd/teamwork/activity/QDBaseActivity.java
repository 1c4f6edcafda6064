/*
 * Gives the app's screens a shared base. onCreate sets up the status bar, portrait orientation,
 * screenshot blocking and notice popups, and the class adds helpers for title views, dialogs,
 * profile detail rows, task toggling, QR results, file uploads and message forwarding. Each dialog
 * is created lazily and then reused, so each new setup replaces the last one's content and
 * listener. Forwarding a message list is a chain: forwardMessageList sends one message, its
 * callback posts to handler, and handler sends the next one. The index, contactIndex and dataList
 * fields serve as the cursor for that chain. Uploads and sends finish the activity with RESULT_OK
 * once the server answers.
 */
package com.qd.teamwork.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDNoticeCallBack;
import com.eldanix.base.callback.QDNoticeCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.command.response.QDResponseGMSG;
import com.eldanix.base.command.response.QDResponseMSG;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.model.QDTask;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.QDApplication;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloud;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.utils.UriUtils;
import com.qd.teamwork.view.QDNoticeDialog;
import com.qd.teamwork.view.QDWaitingDialog;
import com.qd.teamwork.view.QDWarnDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import unnamed.AppLaunchState;
import unnamed.DownloadCallback;
import unnamed.EmojiTextFormatter;
import unnamed.FilePaths;
import unnamed.FileUtils;
import unnamed.MediaPicker;
import unnamed.MultiClickListener;
import unnamed.PermissionUtil;
import unnamed.SettingRowHolder;
import unnamed.TaskUpdatedEvent;
import unnamed.WpsFileApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDBaseActivity extends AppCompatActivity implements QDNoticeCallBack, View.OnLayoutChangeListener {
    /**
     * Set to this in onCreate. Helpers and anonymous callbacks use it as their Context.
     */
    public Context context;
    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate to get the
     * transparent status bar path.
     */
    public boolean isFullScreen;
    /**
     * Overwritten in onCreate from R.color.colorStatus. A value of -1 selects the drawable
     * background path in setStatusColor.
     */
    public int statusColor = 0;
    public View viewTitle;
    public View viewSearch;
    public TextView tvTitleBack;
    public TextView tvTitleClose;
    public TextView tvTitleName;
    public TextView tvTitleStatus;
    public TextView tvTitleRight;
    public ImageView ivTitleRight;
    public TextView tvTitleFunc;
    public ImageView ivTitleFunc;
    public ImageView ivTitlePoint;
    public ImageView ivTitleSearch;

    /**
     * True from onCreate until the first onResume that takes the early return. This makes the
     * reconnect check skip the resume that directly follows creation.
     */
    public boolean isFromCreate;

    public QDWarnDialog warnDialog;
    public QDWaitingDialog waitingDialog;

    /**
     * Only read on the full-screen path, where it adds the light-status-bar flag.
     */
    public boolean isDarkStatus;

    // 消息、系统 通知弹框
    public QDNoticeDialog noticeDialog;

    /**
     * Filled by initEmptyView from the view_stub part of the layout.
     */
    public View viewEmpty;
    public TextView tvEmpty;
    public ImageView ivEmpty;

    /**
     * 1-based position of the next message to send in forwardMessageList. The send callbacks
     * advance it, and handler compares it with the list size.
     */
    public int index = 1;
    /**
     * 0-based position of the current target in dataList during a multi-contact list forward.
     */
    public int contactIndex = 0;
    /**
     * Targets of a multi-contact list forward. While it is null, handler finishes the activity
     * once the first target's messages are done.
     */
    public List<QDContact> dataList;

    /**
     * Lays content out behind a transparent status bar. Clearing the translucent flag lets
     * setStatusBarColor take effect, FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the
     * bars, and the navigation bar is set to black.
     */
    private void initStatusBarWithNative() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View decorView = getWindow().getDecorView();
        // With isDarkStatus, the light-status-bar flag is added, which asks the system for dark
        // status bar icons.
        if (isDarkStatus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. statusColor must be read from resources before setStatusColor uses
        // it, and isFullScreen must already be set by the subclass.
        isFromCreate = true;
        statusColor = getColor(R.color.colorStatus);
        context = this;

        if (isFullScreen) {
            initStatusBarWithNative();
        } else {
            setStatusColor();
        }
        // Applies or clears FLAG_SECURE for this window before any content is shown.
        isDisableScreenshot();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registers this activity for onNotice. onDestroy removes the same instance.
        QDNoticeCallBackManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QDNoticeCallBackManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login screens are left out of the reconnect check entirely.
        if ((!(this instanceof QDLoginActivity)) && !(this instanceof QDLoginSettingActivity) && !(this instanceof QDLoginByMobileActivity)) {
            // Reconnect runs only when all of these hold: the service exists, the user is logged
            // in but offline, this is not the main screen, and this resume does not directly
            // follow onCreate. Trace: right after onCreate, isFromCreate is true, so the condition
            // fails, the flag is cleared and the method returns. A later resume while offline
            // reaches reload.
            if (!(QDClient.getInstance().getService() != null && QDLoginInfo.getInstance().isLogin() && !QDClient.getInstance().isOnline()
                    && !(this instanceof QDMainActivity) && !isFromCreate)) {
                isFromCreate = false;
                return;
            }

            // A reload result of -1 closes this screen.
            if (QDClient.getInstance().reload() == -1) {
                finish();
            }
        }
    }

    private void checkAppStatus() {
        String action = getIntent().getAction();
        if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase(Intent.ACTION_SEND)
                && this instanceof QDSelectContactActivity) {
            AppLaunchState.getInstance().setState(1);
            return;
        }
        if (this instanceof QDCallMultiMemberActivity) {
            AppLaunchState.getInstance().setState(1);
            return;
        }
        if (AppLaunchState.getInstance().getState() == 0 || QDClient.getInstance().getService() == null) {
            Intent intent = new Intent(this, QDSplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the client connection options from the stored login domain, server and port, plus the
     * application's push type and token. Entry is set to true and loginFlag to 2.
     */
    public void setOption() {
        QDSystemOption systemOption = new QDSystemOption();
        systemOption.setDomain(QDLoginInfo.getInstance().getDomain());
        systemOption.setServer(QDLoginInfo.getInstance().getLoginServer());
        systemOption.setPort(QDLoginInfo.getInstance().getLoginPort());
        systemOption.setEntry(true);
        systemOption.setLoginFlag(2);
        systemOption.setPushType(getPushType());
        systemOption.setPushId(getPushToken());
        QDClient.getInstance().setOption(systemOption);
    }

    public int getPushType() {
        return ((QDApplication) getApplication()).getPushType();
    }

    public String getPushToken() {
        return ((QDApplication) getApplication()).getPushToken();
    }

    /**
     * Must be called after setContentView with a layout that contains R.id.view_title and all of
     * these child ids; otherwise the listener setup below dereferences null. Back goes through
     * onBackPressed, so a subclass's override applies. Close finishes directly.
     */
    public void initTitleView() {
        viewTitle = findViewById(R.id.view_title);
        tvTitleBack = viewTitle.findViewById(R.id.tv_title_back);
        tvTitleClose = viewTitle.findViewById(R.id.tv_title_close);
        tvTitleName = viewTitle.findViewById(R.id.tv_title_name);
        tvTitleStatus = viewTitle.findViewById(R.id.tv_title_status);
        tvTitleRight = viewTitle.findViewById(R.id.tv_title_right);
        ivTitleRight = viewTitle.findViewById(R.id.iv_title_right);
        tvTitleFunc = viewTitle.findViewById(R.id.tv_title_func);
        ivTitleFunc = viewTitle.findViewById(R.id.iv_title_func);
        ivTitlePoint = viewTitle.findViewById(R.id.iv_title_point);
        ivTitleSearch = viewTitle.findViewById(R.id.iv_title_search);

        tvTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requires R.id.view_stub in the current layout. It sets the placeholder's text and image from
     * the given resource ids.
     */
    public void initEmptyView(int imgId, int strId) {
        viewEmpty = findViewById(R.id.view_stub);
        tvEmpty = viewEmpty.findViewById(R.id.tv_empty);
        ivEmpty = viewEmpty.findViewById(R.id.iv_empty);
        tvEmpty.setText(strId);
        ivEmpty.setImageResource(imgId);
    }

    /**
     * One warn dialog per activity, created on first use. Callers reconfigure it on every use, so
     * content and sure listener from an earlier call are replaced.
     */
    public QDWarnDialog getWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new QDWarnDialog(this);
        }
        return warnDialog;
    }

    /**
     * Same lazy pattern for the waiting dialog. It is shared by every upload, send and file
     * request in this class, so one request's dismiss closes it for all of them.
     */
    public QDWaitingDialog getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new QDWaitingDialog(this);
        }
        return waitingDialog;
    }

    /**
     * When statusColor is not -1, the bar is tinted with it and the light-status-bar flag is set.
     * When it is -1, decor layout changes are hooked so that initStatusBar paints
     * R.drawable.bg_title. getColor returns packed ARGB, so opaque white (0xFFFFFFFF) is also -1
     * as an int and takes the drawable path.
     */
    private void setStatusColor() {
        // 设置状态栏颜色
        if (statusColor != -1) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(statusColor);
        } else {
            // The listener stays on the decor view until onPause sees the activity finishing.
            getWindow().getDecorView().addOnLayoutChangeListener(this);
        }
    }

    /**
     * Lets subclasses use the drawable status bar background whatever statusColor holds.
     */
    public void addLayoutChangeListener() {
        getWindow().getDecorView().addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on every decor layout pass, so the drawable background is applied again each time.
        initStatusBar();
    }

    /**
     * Finds the platform's status bar background view by its android id name. getIdentifier gives
     * 0 when the name is unknown, and the null check covers the view not being found.
     */
    public void setStatusAlpha(float alpha) {
        int identifier = getResources().getIdentifier("statusBarBackground", "id", "android");
        View statusBarView = getWindow().findViewById(identifier);
        if (statusBarView != null) {
            statusBarView.setAlpha(alpha);
        }
    }

    private void initStatusBar() {
        int identifier = getResources().getIdentifier("statusBarBackground", "id", "android");
        View statusBarView = getWindow().findViewById(identifier);
        if (statusBarView != null) {
            statusBarView.setBackground(null);
            statusBarView.setBackgroundResource(R.drawable.bg_title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Checks the field rather than calling the getter, so a dialog is not created just to be
        // dismissed.
        if (noticeDialog != null) {
            getNoticeDialog().dismissDialog();
        }
        // The layout listener is removed only when the activity is finishing, not on a plain
        // pause.
        if (isFinishing()) {
            // 移除全局监听器
            getWindow().getDecorView().removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Created on first use. onNotice fills and shows this one instance.
     */
    public QDNoticeDialog getNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new QDNoticeDialog(this);
        }
        return noticeDialog;
    }

    /**
     * Marks the session as logged out and saves that before launching login. NEW_TASK together
     * with CLEAR_TASK removes every other activity in the task, so Back cannot return here.
     */
    public void toLoginActivity() {
        QDLoginInfo.getInstance().setLogin(false);
        QDLoginInfo.getInstance().save();
        Intent intent = new Intent(context, QDLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Dims what lies behind this window. Exactly 1 clears FLAG_DIM_BEHIND; any other value, such
     * as 0.5f, sets the window alpha and dims behind it.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Called through QDNoticeCallBackManager for each registered activity. The single notice
     * dialog is refilled with the newest message and shown.
     */
    @Override
    public void onNotice(QDMessage message) {
        getNoticeDialog().setMessage(message);
        getNoticeDialog().showDialog();
    }

    private void addNoticeMessage(String content, String id, String name, boolean isGroup) {
        String text = TextUtils.isEmpty(content) ? "您发送的内容中存在敏感信息，已被禁止发送" : content;
        QDMessage message = QDClient.getInstance().createTextMessage(text);
        message.setStatus(1);
        message.setType("notify");
        message.setExtData("");
        if (isGroup) {
            message.setCtype(1);
            message.setGroupId(id);
            message.setGroupName(name);
        } else {
            message.setCtype(0);
            message.setReceiverAccount(id);
            message.setReceiverName(name);
        }
        QDMessageDao.getInstance().insertMessage(message);
        EventBus.getDefault().post(message);
    }

    /**
     * Rebuilds the profile rows from the field list stored in login info; removeAllViews runs
     * first, so repeated calls do not stack rows. Any exception on the first pass, such as
     * unparsable JSON, leads to one retry with getFields(true). A failure on the retry propagates.
     */
    public void setUserDetailLayout(Map<String, Object> map, LinearLayout layoutDetail) {
        layoutDetail.removeAllViews();
        String fields = QDLoginInfo.getInstance().getFields();
        try {
            addDetailView(QDGson.getGson().fromJson(fields, JsonArray.class), layoutDetail, map);
        } catch (Exception e) {
            e.printStackTrace();
            fields = QDLoginInfo.getInstance().getFields(true);
            addDetailView(QDGson.getGson().fromJson(fields, JsonArray.class), layoutDetail, map);
        }
    }

    private void addDetailView(JsonArray fields, LinearLayout layoutDetail, Map<String, Object> map) {
        // The map must hold an id, which decides whether the rows belong to the user's own
        // profile. A friend record is looked up only for other users and is used by the contact
        // visibility checks.
        boolean isSelf = TextUtils.equals(QDLoginInfo.getInstance().getUserId(), map.get("id").toString());
        QDFriend friend = isSelf ? null : QDFriendDao.getInstance().getFriendByAccount(map.get("id").toString());
        final int size = fields.size();
        for (int i = 0; i < size; i++) {
            JsonObject field = fields.get(i).getAsJsonObject();
            // Only the last row is flagged, so only its divider is hidden.
            View view = getDetailView(field, map, i == size - 1, friend, isSelf);
            layoutDetail.addView(view);
        }
    }

    private View getDetailView(final JsonObject field, Map<String, Object> map, boolean isLast, QDFriend friend, boolean isSelf) {
        // Inflated without a parent; addDetailView adds it to layoutDetail.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_detail, null);
        final SettingRowHolder holder = new SettingRowHolder(view);
        holder.tvTitle.setText(field.get("title").getAsString());
        final String key = field.get("field").getAsString();
        // Server field names are mapped to map keys: job_number reads empcode, and position reads
        // title, so position follows the title rules below. Any other key is used unchanged.
        final String temp = TextUtils.equals(key, "job_number") ? "empcode" : key;
        final String realKey = TextUtils.equals(temp, "position") ? "title" : temp;
        // The cast assumes each mapped value is a String or absent. A missing or empty value
        // becomes an empty string.
        String value = (String) map.get(realKey);
        String result = TextUtils.isEmpty(value) ? "" : value;
        if (isSelf) {
            // On the user's own profile, an edit flag of 1 shows the action icon. The click
            // handler checks the same flag, so rows that cannot be edited answer with a toast
            // naming the field.
            if (field.get("edit").getAsInt() == 1) {
                holder.ivAction.setVisibility(View.VISIBLE);
            } else {
                holder.ivAction.setVisibility(View.GONE);
            }
            holder.tvEditValue.setText(result);
            final String info = result;
            view.setOnClickListener(new MultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    if (field.get("edit").getAsInt() == 1) {
                        onDetailViewClick(realKey, info, field.get("title").getAsString());
                    } else {
                        QDUtil.showToast(context, getString(R.string.server_ban_info, field.get("title").getAsString()));
                    }
                }
            });
        } else {
            holder.ivAction.setVisibility(View.GONE);
            // For other users, a view flag of 0 skips setContentText, so nothing is written to
            // tvValue for this row.
            if (field.get("view").getAsInt() == 0) {// 根据view标签控制查看字段
                result = "******";
            } else {
                setContentText(realKey, result, map, holder, friend);

                // Copy and call controls apply only to a mobile row whose displayed text is
                // present and is not the mask, that is, after setContentText allowed the value.
                if (TextUtils.equals(realKey, "mobile")
                        && !TextUtils.isEmpty(holder.tvValue.getText().toString())
                        && !TextUtils.equals(holder.tvValue.getText().toString(), "******")) {
                    // canView is computed once here and captured by all three click handlers. When
                    // it is false, the handlers are still attached but return at once.
                    final boolean canView = FileUtils.canViewContact(map.get("seclevel_info").toString(),
                            map.get("dept_info").toString(), friend);
                    if (canView) {
                        holder.viewCopy.setVisibility(View.VISIBLE);
                        holder.ivAction.setVisibility(View.VISIBLE);
                        holder.ivAction.setImageResource(R.drawable.ic_call_phone);
                    }
                    // The handlers use the raw map value, not the displayed text.
                    final String tempVal = result;
                    holder.tvValue.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (!canView) {
                                return;
                            }
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData cd = ClipData.newPlainText("Label", tempVal);
                            cm.setPrimaryClip(cd);
                            QDUtil.showToast(context, "已复制到剪切板");
                        }
                    });
                    holder.viewCopy.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (!canView) {
                                return;
                            }
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData cd = ClipData.newPlainText("Label", tempVal);
                            cm.setPrimaryClip(cd);
                            QDUtil.showToast(context, "已复制到剪切板");
                        }
                    });
                    holder.ivAction.setOnClickListener(new MultiClickListener() {
                        @Override
                        public void onMultiClick(View v) {
                            if (!canView) {
                                return;
                            }
                            // Passed to the onDetailViewClick hook with isMobile true. That hook
                            // is empty in this class, so the tap has an effect only if a subclass
                            // overrides it.
                            onDetailViewClick(tempVal, true);
                        }
                    });
                }
            }

            // For an office phone row with a visible value, the whole row becomes clickable and
            // passes isMobile false to the same hook.
            if (TextUtils.equals(realKey, "phone")
                    && !TextUtils.equals(holder.tvValue.getText().toString(), "******")
                    && !TextUtils.isEmpty(holder.tvValue.getText().toString())) {
                final String tempVal = result;
                view.setOnClickListener(new MultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        onDetailViewClick(tempVal, false);
                    }
                });
            }
        }

        if (isLast) {
            holder.viewDivider.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * email, phone, mobile and title are each shown only when their own profile view ban is off
     * and canViewContact allows this person; otherwise the text becomes six asterisks, which
     * getDetailView later tests for. All other keys are shown unchanged. The map must hold
     * seclevel_info and dept_info whenever one of these four keys appears.
     */
    private void setContentText(final String key, String value, Map<String, Object> map, final SettingRowHolder holder, QDFriend friend) {
        if (TextUtils.equals(key, "email")
                || TextUtils.equals(key, "phone")
                || TextUtils.equals(key, "mobile")
                || TextUtils.equals(key, "title")) {
            boolean canView = FileUtils.canViewContact(map.get("seclevel_info").toString(),
                    map.get("dept_info").toString(), friend);
            if (TextUtils.equals(key, "email")) {
                if (FileUtils.isViewBanned(QDAceConfig.PROFILE_VIEW_EMAIL) || !canView) {
                    holder.tvValue.setText("******");
                } else {
                    holder.tvValue.setText(value);
                }
            }
            if (TextUtils.equals(key, "phone")) {
                if (FileUtils.isViewBanned(QDAceConfig.PROFILE_VIEW_OPHONE) || !canView) {
                    holder.tvValue.setText("******");
                } else {
                    holder.tvValue.setText(value);
                }
            }
            if (TextUtils.equals(key, "mobile")) {
                if (FileUtils.isViewBanned(QDAceConfig.PROFILE_VIEW_MOBILE) || !canView) {
                    holder.tvValue.setText("******");
                } else {
                    holder.tvValue.setText(value);
                }
            }
            if (TextUtils.equals(key, "title")) {
                if (FileUtils.isViewBanned(QDAceConfig.PROFILE_VIEW_JOB) || !canView) {
                    holder.tvValue.setText("******");
                } else {
                    holder.tvValue.setText(value);
                }
            }
        } else {
            holder.tvValue.setText(value);
        }
    }

    /**
     * Checks the server-side edit ban for the four restricted keys and shows the matching toast.
     * Any other case, including keys without a ban, opens the edit screen, with value passed first
     * to toUpdateInfoActivity.
     */
    private void onDetailViewClick(String key, String value, String title) {
        if (TextUtils.equals(key, "email") && FileUtils.isServerBanned(QDAceConfig.PROFILE_EDIT_BAN_EMAIL)) {
            QDUtil.showToast(context, R.string.server_ban_email);
        } else if (TextUtils.equals(key, "phone") && FileUtils.isServerBanned(QDAceConfig.PROFILE_EDIT_BAN_OPHONE)) {
            QDUtil.showToast(context, R.string.server_ban_ophone);
        } else if (TextUtils.equals(key, "mobile") && FileUtils.isServerBanned(QDAceConfig.PROFILE_EDIT_BAN_MOBILE)) {
            QDUtil.showToast(context, R.string.server_ban_mobile);
        } else if (TextUtils.equals(key, "title") && FileUtils.isServerBanned(QDAceConfig.PROFILE_EDIT_BAN_JOB)) {
            QDUtil.showToast(context, R.string.server_ban_job);
        } else {
            toUpdateInfoActivity(value, key, title);
        }
    }

    /**
     * Hook for a tap on a phone number. It is empty here, so subclasses override it to act.
     */
    public void onDetailViewClick(String number, boolean isMobile) {
    }

    /**
     * Request code 127 marks this screen's result when it comes back to onActivityResult.
     */
    public void toUpdateInfoActivity(String value, String key, String title) {
        Intent intent = new Intent(context, QDUpdateSelfInfoActivity.class);
        intent.putExtra("info", value);
        intent.putExtra("mode", key);
        intent.putExtra("title", title);
        startActivityForResult(intent, 127);
    }

    /**
     * Toggles completion in one of two ways. The task's creator flips the whole task status: 0
     * becomes 1, and any other value becomes 0. Any other user may flip only their own assignee
     * entry, and only when isDeal is true and the task status is not 1. In both cases local state
     * changes only after the server accepts, and then a TaskUpdatedEvent carries the task.
     */
    public void updateTask(final QDTask task, boolean isDeal) {
        int taskStatus = task.getStatus();
        if (task.getCreator().getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            final int status = taskStatus == 0 ? 1 : 0;
            // The waiting dialog covers the request and is dismissed in both callbacks.
            getWaitingDialog().showDialog();
            QDClient.getInstance().getWorkManager().setTaskStatus(task.getId(), status, new QDResultCallBack() {
                @Override
                public void onError(String msg) {
                    getWaitingDialog().dismissDialog();
                    QDUtil.showToast(context, msg);
                }

                @Override
                public void onSuccess(Object response) {
                    getWaitingDialog().dismissDialog();
                    if (status == 1) {
                        // Reaching status 1 also raises the new-deal-message flag in QDSDKConfig.
                        QDSDKConfig.getInstance().setConfigNewDealMsg(true);
                    }
                    task.setStatus(status);
                    EventBus.getDefault().post(new TaskUpdatedEvent(task));
                }
            });
        } else {
            if (taskStatus == 1) {
                return;
            }
            if (!isDeal) {
                return;
            }
            int status = 0;
            int index = 0;
            final List<QDTask.Bean> assign = task.getAssign();
            // The first assignee whose id matches the current user supplies the status to toggle
            // and its position.
            for (int i = 0; i < assign.size(); i++) {
                QDTask.Bean o = assign.get(i);
                if (o.getId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                    status = o.getStatus();
                    index = i;
                    break;
                }
            }

            // The user's own entry flips from 0 to 1, and any other value flips to 0.
            final int statusFinal = status == 0 ? 1 : 0;
            final int indexFinal = index;
            getWaitingDialog().showDialog();
            QDClient.getInstance().getWorkManager().setTaskDealStatus(task.getId(), statusFinal, new QDResultCallBack() {
                @Override
                public void onError(String msg) {
                    getWaitingDialog().dismissDialog();
                    QDUtil.showToast(context, msg);
                }

                @Override
                public void onSuccess(Object response) {
                    getWaitingDialog().dismissDialog();
                    if (statusFinal == 1) {
                        QDSDKConfig.getInstance().setConfigNewDealMsg(true);
                    }
                    // The entry is updated and put back at the same index, which keeps the list
                    // order, before the list is set on the task.
                    QDTask.Bean bean = assign.get(indexFinal);
                    bean.setStatus(statusFinal);
                    assign.remove(indexFinal);
                    assign.add(indexFinal, bean);
                    task.setAssign(assign);
                    EventBus.getDefault().post(new TaskUpdatedEvent(task));
                }
            });
        }
    }

    /**
     * Hides the keyboard for whichever view holds focus. With no focused view there is nothing to
     * hide.
     */
    public void hideSoftInput() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mInputMethodManager != null) {
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Makes the field focusable and focused before asking for the keyboard, because showSoftInput
     * acts on the focused view. The cursor is then moved to the end: for the text abc the
     * selection becomes 3.
     */
    public void showSoftInput(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.showSoftInput(et, 0);
        }
        et.setSelection(et.length());
    }

    /**
     * After confirmation, forwards one message to each contact in order, all within a single UI
     * pass. Sends are only started here: each gets a ForwardResultCallBack with finishOnSuccess
     * false, and the activity finishes with RESULT_OK right after the loop without waiting for
     * replies.
     */
    public void showForwardDialog(final QDMessage message, final List<QDContact> dataList) {
        // 转发消息给某个用户
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // Progress starts at 1 of the list size. Later updates happen in the same pass as
                // the sends.
                getWaitingDialog().setMessage(getString(R.string.sending_message_list, "1", String.valueOf(dataList.size())));
                getWaitingDialog().showDialog();
                final int size = dataList.size();
                for (int i = 0; i < size; i++) {
                    if (i != 0) {// 进度提示
                        getWaitingDialog().setMessage(getString(R.string.sending_message_list,
                                String.valueOf(i + 1), String.valueOf(dataList.size())));
                    }
                    QDContact contact = dataList.get(i);
                    // 发消息前判断是否有权限
                    QDUser user = QDUserDao.getInstance().getUserById(contact.getId());
                    // A contact with no local user record skips the check. The first contact that
                    // lacks chat permission ends the loop with a toast, and the contacts before it
                    // have already been sent to.
                    if (user != null && (!FileUtils.hasChatPermission(user.getId(), user.getSecLevel(), user.getDeptInfo()))) {
                        QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                        return;
                    }
                    // Contact type 14 is sent as a group message.
                    forwardMessage(contact.getId(), contact.getName(), contact.getIcon(), contact.getType() == 14, message, false, false);
                }
                getWaitingDialog().dismissDialog();
                setResult(RESULT_OK);
                finish();
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * On confirmation, wraps fileUrl as an image file message for the user or group. uploadFile
     * then uploads it, sends it and finishes the activity.
     */
    public void showShareDialog(final String fileUrl, final String id, final String name, final String icon, final boolean isGroup) {
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_share);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // 发消息前判断是否有权限
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null && (!FileUtils.hasChatPermission(id, user.getSecLevel(), user.getDeptInfo()))) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }
                QDMessage message;
                if (isGroup) {
                    message = QDClient.getInstance().createGFileMessage(id, name, "image", "[图片]", fileUrl);
                } else {
                    message = QDClient.getInstance().createFileMessage(id, name, "image", "[图片]", fileUrl);
                }
                uploadFile(message, isGroup);
                // A non-empty icon is stored on the session for this id.
                if (!TextUtils.isEmpty(icon)) {
                    QDSessionDao.getInstance().updateSessionIcon(id, icon);
                }
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Screenshots are blocked when the config bans them or the screen is a secret chat. Otherwise
     * FLAG_SECURE is cleared, so calling this again follows a config change.
     */
    public void isDisableScreenshot() {
        if (FileUtils.isScreenshotBanned(QDAceConfig.C_FLAG_DISABLE_SCREENSHOT) || (this instanceof QDSecretChatActivity)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * An empty scan result stops with a toast. Any other text goes to operationData.
     */
    public void handleQrCode(String result) {
        if (TextUtils.isEmpty(result)) {
            QDLog.d("QDBaseActivity", "scanner result is null");
            QDUtil.showToast(context, R.string.zxing_qr_can_not_recognized);
            return;
        }
        operationData(result);
    }

    /**
     * Text starting with http, in any letter case, goes straight to the result screen. Otherwise
     * the text must be a JSON object with an int app field. App 2 with a guid opens code login.
     * Every other case needs id, name and avatar: app 1 or 3 with a non-empty id opens
     * add-contact, with app 3 adding mode 1. Anything else, and any parse or missing-field
     * exception, falls back to the result screen. This screen finishes in every path.
     */
    private void operationData(String result) {
        if (result.toLowerCase().startsWith("http")) {
            toResultActivity(result);
            finish();
        } else {
            try {
                JsonObject jsonObject = QDGson.getGson().fromJson(result, JsonObject.class);
                int app = jsonObject.get("app").getAsInt();
                if (app == 2 && jsonObject.has("guid")) {
                    String guid = jsonObject.get("guid").getAsString();
                    Intent intent = new Intent(context, QDCodeLoginActivity.class);
                    intent.putExtra("guid", guid);
                    startActivity(intent);
                } else {
                    String userId = jsonObject.get("id").getAsString();
                    String userName = jsonObject.get("name").getAsString();
                    String userIcon = jsonObject.get("avatar").getAsString();
                    String userMobile = "";
                    if (jsonObject.has("desc")) {
                        userMobile = jsonObject.get("desc").getAsString();
                    }
                    if (!TextUtils.isEmpty(userId)) {
                        if (app == 1) {
                            Intent addIntent = new Intent(context, QDAddContactActivity.class);
                            addIntent.putExtra("userId", userId);
                            addIntent.putExtra("userName", userName);
                            addIntent.putExtra("userAvatar", userIcon);
                            startActivity(addIntent);
                        } else if (app == 3) {
                            Intent addIntent = new Intent(context, QDAddContactActivity.class);
                            addIntent.putExtra("userId", userId);
                            addIntent.putExtra("userName", userName);
                            addIntent.putExtra("userAvatar", userIcon);
                            addIntent.putExtra("mode", 1);
                            startActivity(addIntent);
                        } else {
                            toResultActivity(result);
                        }
                    } else {
                        toResultActivity(result);
                    }
                }
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                toResultActivity(result);

                finish();
            }
        }
    }

    /**
     * When this screen was started from a web page with isFromWeb, the text goes back to the
     * caller as the info extra and this screen finishes. Otherwise QDScanResultActivity shows the
     * text.
     */
    private void toResultActivity(String result) {
        // webview页面跳转二维码扫描页面，再返回结果给webview页面
        if (getIntent().getBooleanExtra("isFromWeb", false)) {
            Intent intent = new Intent();
            intent.putExtra("info", result);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent = new Intent(context, QDScanResultActivity.class);
        intent.putExtra("info", result);
        startActivity(intent);
    }

    /**
     * Confirms, checks chat permission for a single target, then forwards with isFinish true, so
     * the activity closes once the send succeeds.
     */
    public void showForwardDialog(final QDMessage message, final String id, final String name, final String icon, final boolean isGroup, final boolean isMulti) {
        // 转发消息给某个用户
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // 发消息前判断是否有权限
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null && (!FileUtils.hasChatPermission(id, user.getSecLevel(), user.getDeptInfo()))) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }
                forwardMessage(id, name, icon, isGroup, message, true, isMulti);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Starts a list forward to one target: index goes back to 1, and forwardMessageList sends
     * messageData one message at a time through handler. While dataList is null, handler finishes
     * the activity after the last message.
     */
    public void showForwardDialog(final List<QDMessage> messageData, final String id, final String name, final String icon, final boolean isGroup) {
        // 转发消息给某个用户
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message_list);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // 发消息前判断是否有权限
                QDUser user = QDUserDao.getInstance().getUserById(id);
                if (user != null && (!FileUtils.hasChatPermission(id, user.getSecLevel(), user.getDeptInfo()))) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }
                index = 1;
                forwardMessageList(id, name, icon, isGroup, messageData);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * Delegates to the private overload, which takes no isMulti.
     */
    public void forwardMessage(final String id, final String name, final String icon,
                               final boolean isGroup, final QDMessage message, final boolean isFinish, final boolean isMulti) {
        forwardMessage(id, name, icon, isGroup, message, isFinish);
    }

    /**
     * QDClient.forwardMessage builds the outgoing copy addressed to id, and the callback fills it
     * in from the server reply. Group and one-to-one messages go through different client send
     * calls.
     */
    private void forwardMessage(String id, String name, String icon, boolean isGroup, QDMessage message, boolean isFinish) {
        QDMessage newMessage = QDClient.getInstance().forwardMessage(id, name, isGroup, message);
        ForwardResultCallBack callBack = new ForwardResultCallBack(this, newMessage, isFinish);
        if (isGroup) {
            QDClient.getInstance().sendGMessage(newMessage, callBack);
        } else {
            QDClient.getInstance().sendMessage(newMessage, callBack);
        }
        if (!TextUtils.isEmpty(icon)) {
            QDSessionDao.getInstance().updateSessionIcon(id, icon);
        }
    }

    private void duplicateFile(final String id, final String name, final String icon, final boolean isGroup,
                               final QDMessage message, final boolean isFinish) {
        getWarnDialog().showDialog();
        String fileInfo = message.getFileInfo();
        QDFileBody body = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
        QDClient.getInstance().getSelfManager().duplicateFile(body.getId(), isGroup ? 1 : 0, id, new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, msg);
            }

            @Override
            public void onSuccess(Object response) {
                getWaitingDialog().dismissDialog();
                forwardMessage(id, name, icon, isGroup, message, isFinish);
            }
        });
    }

    /**
     * Turns a shared Uri into a message and sends it. On API level R and later without all-files
     * access, it only opens the permission request and returns, so the caller must call again once
     * access is granted. After the storage check, the Uri must resolve to a file path. The mime
     * type then picks video, image or plain file handling, and each ends in an upload that sends
     * and finishes the activity.
     */
    public void sendUriMessage(final Uri uri, final String mimeType, final String id, final String name,
                               final String icon, final boolean isGroup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            PermissionUtil.requestManageStorage(context);
            return;
        }
        PermissionUtil.checkStoragePermission(context, new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                QDUtil.showToast(context, "请先申请文件存储权限");
            }

            @Override
            public void onSuccess(Object response) {
                String path = UriUtils.getFileAbsolutePath(context, uri);
                if (TextUtils.isEmpty(path)) {
                    QDUtil.showToast(context, R.string.not_support);
                    return;
                }
                File file = new File(path);
                // The subject array is indexed as this code uses it: 0 for images, 2 for files, 3
                // for videos.
                String[] subjects = getResources().getStringArray(R.array.chat_msg_subject);
                if (mimeType.contains("video")) {
                    // Video shows the waiting dialog here because uploadVideo does not show it
                    // itself.
                    getWaitingDialog().showDialog();
                    String thumbPath = FileUtils.getVideoThumbPath(file.getName(), path);
                    // The value from getVideoDuration is multiplied by 1000, so 12 becomes 12000.
                    // That figure goes into both the message and the upload params.
                    long duration = FileUtils.getVideoDuration(path) * 1000;
                    QDMessage message = isGroup
                            ? QDClient.getInstance().createGVideoMessage(id, name, subjects[3], path, thumbPath, duration)
                            : QDClient.getInstance().createVideoMessage(id, name, subjects[3], path, thumbPath, duration);
                    uploadVideo(message, duration, isGroup);
                } else if (mimeType.contains("image")) {
                    QDMessage message = isGroup
                            ? QDClient.getInstance().createGFileMessage(id, name, "image", subjects[0], path)
                            : QDClient.getInstance().createFileMessage(id, name, "image", subjects[0], path);
                    compressImage(message, path, isGroup);
                } else {
                    QDMessage message = isGroup
                            ? QDClient.getInstance().createGFileMessage(id, name, "file", subjects[2], path)
                            : QDClient.getInstance().createFileMessage(id, name, "file", subjects[2], path);
                    uploadFile(message, isGroup);
                }
                if (!TextUtils.isEmpty(icon)) {
                    QDSessionDao.getInstance().updateSessionIcon(id, icon);
                }
            }
        });
    }

    /**
     * Runs the image through MediaPicker into FilePaths.compressDir. On success the message points
     * at the compressed file. On error the original path is uploaded. On cancel nothing is
     * uploaded.
     */
    private void compressImage(final QDMessage message, String path, final boolean isGroup) {
        getWaitingDialog().showDialog();
        MediaPicker.openImagePicker(context, path, FilePaths.compressDir, new DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                message.setFilePath(file.getPath());
                uploadFile(message, isGroup);
            }

            @Override
            public void onError(Throwable e) {
                uploadFile(message, isGroup);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Sends in two steps: the file is uploaded first, and then the message carrying the returned
     * file info is sent. The waiting dialog is shown only if a caller has not already shown it.
     * After a successful upload, both send outcomes show a toast and finish with RESULT_OK. A
     * failed upload marks the message and shows a toast but keeps the activity open.
     */
    public void uploadFile(final QDMessage message, final boolean isGroup) {
        if (!getWaitingDialog().isDialogShowing()) {
            getWaitingDialog().showDialog();
        }

        File file = new File(message.getFilePath());
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("type", "file");
        params.put("is_thumb", "1");

        String msgId = message.getMsgId();
        QDFileCallBack callBack = new QDFileCallBack<QDFileBody>() {
            @Override
            public void onUploadSuccess(QDFileBody response) {
                // File status 1 is stored after a successful upload and 2 after a failed one. Each
                // change is written to the message table.
                message.setFileStatus(1);
                response.setOrgId(QDUtil.getOwnOrgId());
                // The server's file body, stamped with this user's org id, becomes the message's
                // file info string.
                message.setFileInfo(response.toString());
                QDMessageDao.getInstance().updateMessage(message);

                QDResultCallBack callBack = new QDResultCallBack() {
                    @Override
                    public void onError(String msg) {
                        getWaitingDialog().dismissDialog();
                        // Toast and finish are posted to the UI thread, because the thread that
                        // runs the send callback is not assumed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QDUtil.showToast(context, R.string.send_failed);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object response) {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QDUtil.showToast(context, R.string.send_success);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                };
                if (isGroup) {
                    QDClient.getInstance().sendGMessage(message, callBack);
                } else {
                    QDClient.getInstance().sendMessage(message, callBack);
                }
            }

            @Override
            public void onUploadFailed(String msg) {
                getWaitingDialog().dismissDialog();
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                QDUtil.showToast(context, R.string.file_upload_failed);
            }

            @Override
            public void onUploading(String msgId, int state) {
            }
        };
        // The message id is passed so the upload is tied to this message.
        QDClient.getInstance().getFileManager().uploadMsgFile(msgId, file, params, callBack);
    }

    /**
     * Follows the same upload-then-send flow as uploadFile. The difference is that the thumbnail
     * at getThumbPath travels with the video and the duration is added to params. The caller is
     * expected to have shown the waiting dialog already.
     */
    public void uploadVideo(final QDMessage message, long duration, final boolean isGroup) {
        File file = new File(message.getFilePath());
        Map<String, String> params = new HashMap<>();
        params.put("name", file.getName());
        params.put("type", "file");
        params.put("is_thumb", "1");
        params.put("duration", String.valueOf(duration));

        String msgId = message.getMsgId();
        QDFileCallBack callBack = new QDFileCallBack<QDFileBody>() {
            @Override
            public void onUploadSuccess(QDFileBody response) {
                message.setFileStatus(1);
                response.setOrgId(QDUtil.getOwnOrgId());
                message.setFileInfo(response.toString());
                QDMessageDao.getInstance().updateMessage(message);

                QDResultCallBack callBack = new QDResultCallBack() {
                    @Override
                    public void onError(String msg) {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QDUtil.showToast(context, R.string.send_failed);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Object response) {
                        getWaitingDialog().dismissDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QDUtil.showToast(context, R.string.send_success);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                };
                if (isGroup) {
                    QDClient.getInstance().sendGMessage(message, callBack);
                } else {
                    QDClient.getInstance().sendMessage(message, callBack);
                }
            }

            @Override
            public void onUploadFailed(String msg) {
                getWaitingDialog().dismissDialog();
                message.setFileStatus(2);
                QDMessageDao.getInstance().updateMessage(message);
                QDUtil.showToast(context, R.string.file_upload_failed);
            }

            @Override
            public void onUploading(String msgId, int state) {
            }
        };
        QDClient.getInstance().getFileManager().uploadVideoFile(msgId, new File(message.getThumbPath()), file, params, callBack);
    }

    /**
     * Sends a read reminder for a group message to the given users as a custom multi-user message.
     * The extdata part is a grouppoptip object holding the group, message id, type, preview text
     * and creation time. It goes through QDUtil.encoderString before it is added, and file is sent
     * as an empty object.
     */
    public void sendMuserMsg(List<Map<String, String>> userList, QDMessage message) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("to", QDGson.getGson().toJsonTree(userList));
        jsonObject.addProperty("type", "custom");
        jsonObject.addProperty("subject", getString(R.string.message_reading_reminder));
        jsonObject.addProperty("format", "");
        jsonObject.addProperty("text", message.getText());
        jsonObject.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        JsonObject jsonExtData = new JsonObject();
        jsonExtData.addProperty("type", "grouppoptip");
        jsonExtData.addProperty("style", "");

        JsonObject data = new JsonObject();
        data.addProperty("groupid", message.getGroupId());
        data.addProperty("groupname", message.getGroupName());
        data.addProperty("msgid", message.getMsgId());
        data.addProperty("msgtype", message.getType());

        // Preview text: a text message uses its emoji-parsed text. A file message with file info
        // uses the subject followed directly by the file name, so subject S and name a.pdf give
        // Sa.pdf. Any other type keeps the subject alone.
        String content = message.getSubject();
        if (message.getType().equalsIgnoreCase("text")) {
            content = EmojiTextFormatter.getInstance().parseEmoji(message.getText()).toString();
        } else if (message.getType().equalsIgnoreCase("file")
                && !TextUtils.isEmpty(message.getFileInfo())) {
            content += QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class).getName();
        }
        data.addProperty("content", content);

        data.addProperty("date", message.getCreateTime());
        jsonExtData.add("data", data);
        String strExtData = jsonExtData.toString();
        jsonObject.addProperty("extdata", QDUtil.encoderString(strExtData));
        jsonObject.add("file", new JsonObject());
        QDClient.getInstance().sendMuserMsg(jsonObject.toString());
    }

    /**
     * Shortcut that uses actionCode 1 and isEdit 0.
     */
    public void remotePreviewFile(final String fileId) {
        remotePreviewFile(fileId, 1, 0);
    }

    /**
     * Requests a viewer URL for a file in the background and opens it. A blank file service URL
     * stops before any request. The reply is parsed as JSON: code 200 opens data.wpsUrl, any other
     * code shows msg as a toast, and an empty reply shows a generic error.
     */
    public void remotePreviewFile(final String fileId, final int actionCode, final int isEdit) {
        if (TextUtils.isEmpty(FileUtils.getFileServiceUrl())) {
            QDUtil.showToast(context, R.string.cannot_request_file_service_empty);
            return;
        }
        getWaitingDialog().showDialog();
        // doInBackground runs off the main thread, and onPostExecute runs back on it. That is
        // where the dialog and toasts are handled.
        new AsyncTask<Void, Void, String>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public String doInBackground(Void... strings) {
                return WpsFileApi.requestFileRead(fileId, actionCode, isEdit);
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                getWaitingDialog().dismissDialog();
                if (!TextUtils.isEmpty(s)) {
                    JsonObject jsonObject = QDGson.getGson().fromJson(s, JsonObject.class);
                    if (jsonObject.get("code").getAsInt() == 200) {
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        String url = data.get("wpsUrl").getAsString();
                        FileUtils.openUrl(context, url);
                    } else {
                        String msg = jsonObject.get("msg").getAsString();
                        QDUtil.showToast(context, msg);
                    }
                } else {
                    QDUtil.showToast(context, "文件数据错误");
                }
            }
        }.execute();
    }

    /**
     * Same request pattern, but for a file inside a chat message. A 200 reply opens
     * QDOnlineWebActivity with the URL and the chat, message and file details as extras, instead
     * of opening the URL directly.
     */
    public void remotePreviewFile(final String msgId, final String fileId, final String id, final String name,
                                  final int actionCode, final int isEdit, final String body, final boolean isGroup) {
        if (TextUtils.isEmpty(FileUtils.getFileServiceUrl())) {
            QDUtil.showToast(context, R.string.cannot_request_file_service_empty);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public String doInBackground(Void... strings) {
                return WpsFileApi.requestMessageFile(msgId, fileId, id, name, actionCode, isEdit);
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                getWaitingDialog().dismissDialog();
                if (!TextUtils.isEmpty(s)) {
                    JsonObject jsonObject = QDGson.getGson().fromJson(s, JsonObject.class);
                    if (jsonObject.get("code").getAsInt() == 200) {
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        String url = data.get("wpsUrl").getAsString();
                        Intent webIntent = new Intent(context, QDOnlineWebActivity.class);
                        webIntent.putExtra("webUrl", url);
                        webIntent.putExtra("chatId", id);
                        webIntent.putExtra("chatName", name);
                        webIntent.putExtra("messageId", msgId);
                        webIntent.putExtra("fileInfo", body);
                        webIntent.putExtra("isGroup", isGroup);
                        startActivity(webIntent);
                    } else {
                        String msg = jsonObject.get("msg").getAsString();
                        QDUtil.showToast(context, msg);
                    }
                } else {
                    QDUtil.showToast(context, "文件数据错误");
                }
            }
        }.execute();
    }

    /**
     * Asks the file service to create an online document for the message and chat, then opens the
     * returned wpsUrl the same way remotePreviewFile does.
     */
    public void createOnlineFile(final String msgId, final String id, final int actionCode, final String name) {
        if (TextUtils.isEmpty(FileUtils.getFileServiceUrl())) {
            QDUtil.showToast(context, R.string.cannot_request_file_service_empty);
            return;
        }
        getWaitingDialog().showDialog();
        new AsyncTask<Void, Void, String>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public String doInBackground(Void... strings) {
                return WpsFileApi.createWpsWebInfo(msgId, id, actionCode, name);
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                QDLog.e("111", "the result is: " + s);
                getWaitingDialog().dismissDialog();
                if (!TextUtils.isEmpty(s)) {
                    JsonObject jsonObject = QDGson.getGson().fromJson(s, JsonObject.class);
                    if (jsonObject.get("code").getAsInt() == 200) {
                        JsonObject data = jsonObject.get("data").getAsJsonObject();
                        String url = data.get("wpsUrl").getAsString();
                        FileUtils.openUrl(context, url);
                    } else {
                        String msg = jsonObject.get("msg").getAsString();
                        QDUtil.showToast(context, msg);
                    }
                } else {
                    QDUtil.showToast(context, "文件数据错误");
                }
            }
        }.execute();
    }

    /**
     * Drives list forwarding one step at a time. Each send callback in forwardMessageList posts a
     * message here, with the target in the bundle and the list in obj. The no-argument Handler
     * uses the looper of the thread that builds the activity, and each step is posted as a
     * Runnable so it runs after the callback returns. Trace with 2 contacts and 3 messages: index
     * runs 1, 2, 3 for contact 0. At 4, contactIndex becomes 1 and index 1. When contact 1 reaches
     * 4, contactIndex 2 is not below 2, so the activity finishes.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message message) {
            Bundle bundle = message.getData();
            final String id = bundle.getString("chatId");
            final String name = bundle.getString("chatName");
            final String icon = bundle.getString("chatAvatar");
            final boolean isGroup = bundle.getBoolean("isGroup");
            final List<QDMessage> data = (List<QDMessage>) message.obj;
            final int code = message.what;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Messages remain for the current target while the 1-based index has not
                    // passed the list size.
                    if (index <= data.size()) {
                        forwardMessageList(id, name, icon, isGroup, data);
                    } else {
                        if (!TextUtils.isEmpty(icon)) {
                            QDSessionDao.getInstance().updateSessionIcon(id, icon);
                        }
                        contactIndex++;
                        // The next contact restarts from the first message. A contact without
                        // permission stops the chain with a toast, and the activity stays open.
                        if (dataList != null && contactIndex < dataList.size()) {
                            index = 1;
                            QDContact contact = dataList.get(contactIndex);
                            // 发消息前判断是否有权限
                            QDUser user = QDUserDao.getInstance().getUserById(contact.getId());
                            if (user != null && (!FileUtils.hasChatPermission(user.getId(), user.getSecLevel(), user.getDeptInfo()))) {
                                getWaitingDialog().dismissDialog();
                                QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                                return;
                            }
                            forwardMessageList(contact.getId(), contact.getName(), contact.getIcon(), contact.getType() == 14, data);
                        } else {
                            getWaitingDialog().dismissDialog();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }
    };

    /**
     * Sends the message at 1-based position index to one target, so index must lie between 1 and
     * data.size() and data must not be empty. The progress text shows target number contactIndex+1
     * and message index of data.size(). Both callbacks advance index and hand control back to
     * handler, so a failed message does not stop the chain. Only successes update the copy and
     * post it on EventBus.
     */
    private void forwardMessageList(final String id, final String name, final String icon, final boolean isGroup, final List<QDMessage> data) {
        getWaitingDialog().setMessage(String.format(getResources().getString(R.string.sending_message_list_with_users),
                String.valueOf(contactIndex + 1), String.valueOf(index), String.valueOf(data.size())));
        getWaitingDialog().showDialog();
        final QDMessage newMessage = QDClient.getInstance().forwardMessage(id, name, isGroup, data.get(index - 1));
        QDResultCallBack callBack = new QDResultCallBack() {
            @Override
            public void onError(String msg) {
                // A failed message is skipped so the list moves on.
                index++;
                // The bundle carries the target, so handler can continue with the same one.
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("chatId", id);
                bundle.putString("chatName", name);
                bundle.putString("chatAvatar", icon);
                bundle.putBoolean("isGroup", isGroup);
                message.obj = data;
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object response) {
                // index advances after every result, success or error.
                index++;
                // Server reply fields fill in the copy the same way as in ForwardResultCallBack.
                if (response instanceof QDResponseGMSG) {
                    QDResponseGMSG msg = (QDResponseGMSG) response;
                    newMessage.setCreateTime(msg.getCreateDate());
                    newMessage.setMsgNum(msg.getMsgNum());
                    newMessage.setStatus(1);
                } else if (response instanceof QDResponseMSG) {
                    QDResponseMSG msg = (QDResponseMSG) response;
                    newMessage.setCid(msg.getCid());
                    newMessage.setCreateTime(msg.getSendDate());
                    newMessage.setMsgNum(msg.getMsgNum());
                    newMessage.setStatus(1);
                } else {
                    newMessage.setStatus(1);
                }
                EventBus.getDefault().post(newMessage);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("chatId", id);
                bundle.putString("chatName", name);
                bundle.putString("chatAvatar", icon);
                bundle.putBoolean("isGroup", isGroup);
                message.setData(bundle);
                message.obj = data;
                handler.sendMessage(message);
            }
        };
        if (isGroup) {
            QDClient.getInstance().sendGMessage(newMessage, callBack);
        } else {
            QDClient.getInstance().sendMessage(newMessage, callBack);
        }
    }

    /**
     * The first contact's chat permission is checked here and each later one's when the loop
     * reaches it; the loop stops at the first contact without it.
     */
    public void showForwardDialog(final List<QDMessage> messageData, final List<QDContact> dataList) {
        // 转发消息给某个用户
        getWarnDialog().setShowCancel(true);
        getWarnDialog().setContent(R.string.is_forward_message_list);
        getWarnDialog().setOnSureListener(new QDWarnDialog.SureListener() {
            @Override
            public void onSure() {
                // Kept in a field because handler reads it to pick the next target after each
                // target's messages are done.
                QDBaseActivity.this.dataList = dataList;
                // Both cursors are reset, so each confirmation starts from the first message for
                // the first contact.
                index = 1;
                contactIndex = 0;
                QDContact contact = dataList.get(contactIndex);
                // 发消息前判断是否有权限
                QDUser user = QDUserDao.getInstance().getUserById(contact.getId());
                if (user != null && (!FileUtils.hasChatPermission(user.getId(), user.getSecLevel(), user.getDeptInfo()))) {
                    QDUtil.showToast(context, R.string.user_detail_no_permission_chat);
                    return;
                }
                // Contact type 14 is sent as a group.
                boolean isGroup = contact.getType() == 14;
                forwardMessageList(contact.getId(), contact.getName(), contact.getIcon(), isGroup, messageData);
            }
        });
        getWarnDialog().showDialog();
    }

    /**
     * 转发云盘文件
     */
    public final void forwardCloudFile(QDCloud cloud) {
        // Builds an unsent file message from the cloud entry. Its id, name, size and URL become
        // the JSON file info, and the subject is index 2 of chat_msg_subject, the one this class
        // uses for files. The message then goes to QDSelectContactActivity as an extra with
        // selectMode 1003; nothing is sent here.
        QDMessage msg = new QDMessage();

        QDFileBody fileBody = new QDFileBody();
        fileBody.setId(cloud.getId());
        fileBody.setName(cloud.getName());
        fileBody.setSize(cloud.getSize());
        fileBody.setUrl(cloud.getUrl());
        String fileInfo = QDGson.getGson().toJson(fileBody);

        msg.setFileInfo(fileInfo);
        msg.setType("file");
        String[] subject = context.getResources().getStringArray(R.array.chat_msg_subject);
        msg.setSubject(subject[2]);

        Intent intent = new Intent(context, QDSelectContactActivity.class);

        intent.putExtra("selectMode", 1003);
        intent.putExtra("message", msg);

        startActivity(intent);
    }
}
