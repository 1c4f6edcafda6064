/*
 * Checks whether a newer app build is available and walks the user through upgrading. checkUpgrade
 * compares the packver value in the login config with the installed versionName. If the remote one
 * is higher, requestUpgradeInfo loads the download details into the shared fields and
 * showUpgradeDialog shows them. A failed request, a cancel, or no newer version falls through to
 * showLowVersionWarn. Both dialogs are created on first use and reused.
 */
package com.qd.teamwork.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.utils.DownloadUtils;
import com.qd.teamwork.view.QDUpgradeDialog;
import com.qd.teamwork.view.QDWarnDialog;

import unnamed.FileUtils;
import com.google.gson.JsonObject;

/**
 * @Description 检查更新
 */
public class QDUpgrade {
    public Context context;
    public QDWarnDialog warnDialog;
    public QDUpgradeDialog upgradeDialog;
    /**
     * Name handed to the download. It is filled from the server reply only while still empty;
     * isUpgradeRequired uses its own local variable, not this field.
     */
    public String version;
    /**
     * A value of 1 hides the dialog's cancel button. It keeps its earlier value when a reply lacks
     * update_type.
     */
    public int updateType = 0;
    public String filePath;
    public long fileSize;

    public QDUpgrade(Context context) {
        this.context = context;
    }

    public void checkUpgrade() {
        if (isUpgradeRequired()) {
            requestUpgradeInfo();
        } else {
            showLowVersionWarn();
        }
    }

    public void requestUpgradeInfo() {
        QDClient.getInstance().getSelfManager().getUpgradeInfo(new QDResultCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                // file_path, desc and, while version is empty, version are read without a has()
                // check, so the reply must carry them.
                filePath = data.get("file_path").getAsString();
                if (TextUtils.isEmpty(version)) {
                    version = data.get("version").getAsString();
                }
                if (data.has("update_type")) {
                    updateType = data.get("update_type").getAsInt();
                }
                if (data.has("file_size")) {
                    fileSize = data.get("file_size").getAsLong();
                }
                showUpgradeDialog(data.get("desc").getAsString(), updateType);
            }

            @Override
            public void onError(String error) {
                showLowVersionWarn();
            }
        });
    }

    /**
     * The single dialog is reset before it is refilled. The cancel button is hidden only for
     * updateType 1.
     */
    public final void showUpgradeDialog(String desc, int updateType) {
        if (upgradeDialog == null) {
            upgradeDialog = new QDUpgradeDialog(context, dialogListener);
        } else {
            upgradeDialog.reset();
        }
        if (updateType == 1) {
            upgradeDialog.setCancelVisibility(View.GONE);
        } else {
            upgradeDialog.setCancelVisibility(View.VISIBLE);
        }

        upgradeDialog.setDesc(desc);
        upgradeDialog.showDialog();
    }

    public QDUpgradeDialog.UpgradeListener dialogListener = new QDUpgradeDialog.UpgradeListener() {
        @Override
        public void onCancel() {
            showLowVersionWarn();
        }

        @Override
        public void onSure() {
            // On Wi-Fi the download starts at once. Otherwise a cancellable warning asks first,
            // and its sure action starts the same download.
            if (FileUtils.isWifiConnected(context)) {
                QDUtil.showToast(context, R.string.start_download_apk);
                new DownloadUtils(context).startDownload(FileUtils.toDownloadUrl(filePath), version, updateType, fileSize);
            } else {
                getWarnDialog().setCancelVisible(true);
                getWarnDialog().setContentRes(R.string.upgrade_warn);
                getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
                    @Override
                    public void onSure() {
                        QDUtil.showToast(context, R.string.start_download_apk);
                        new DownloadUtils(context).startDownload(FileUtils.toDownloadUrl(filePath), version, updateType, fileSize);
                    }
                });
                getWarnDialog().showDialog();
            }
        }
    };

    /**
     * Both the mobile-data prompt and the low-version warning share this one dialog, so each
     * caller sets content, cancel visibility and listener again before showing it.
     */
    public QDWarnDialog getWarnDialog() {
        if (warnDialog == null) {
            warnDialog = new QDWarnDialog(context);
        }

        return warnDialog;
    }

    /**
     * @return true 表示需要升级，否则不需要升级
     */
    public final boolean isUpgradeRequired() {
        // Dots are stripped and both versions are compared as integers. Example: packver "2.3.1"
        // becomes 231 and installed "2.3.0" becomes 230, so 231 > 230 returns true.
        String confStr = QDLoginInfo.getInstance().getConfig();
        JsonObject configObject = QDGson.getGson().fromJson(confStr, JsonObject.class);
        if (!configObject.has("packver")) {
            return false;
        }
        String version = configObject.get("packver").getAsString();
        if (TextUtils.isEmpty(version)) {
            return false;
        } else {
            version = version.replace(".", "");
        }
        if (!TextUtils.isDigitsOnly(version)) {
            return false;
        }

        int remoteVersion = Integer.parseInt(version);

        // If the package lookup throws, the name stays empty and an upgrade is reported as
        // required.
        String localVersion = "";
        try {
            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(localVersion)) {
            return true;
        }

        int localCode = Integer.parseInt(localVersion.replace(".", ""));
        return remoteVersion > localCode;
    }


    /**
     * Shows nothing unless FileUtils reports the client as too old. In that case cancel is hidden
     * and confirming logs the user out.
     */
    public final void showLowVersionWarn() {
        if (FileUtils.isClientVersionTooLow()) {
            getWarnDialog().setCancelVisible(false);
            getWarnDialog().setContent("当前客户端版本过低，请联系管理员升级客户端");
            getWarnDialog().setSureListener(new QDWarnDialog.SureListener() {
                @Override
                public void onSure() {
                    QDClient.getInstance().loginOut();
                }
            });
            getWarnDialog().showDialog();
        }
    }
}
