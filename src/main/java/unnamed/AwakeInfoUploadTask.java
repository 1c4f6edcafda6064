/*
 * Listens for an online config change and, when it fires, reads the AwakeInfoUploadWaySwitch
 * integer (0 when unset) and passes it to the shared AwakeInfoUploader's updateUploadWay.
 */
package unnamed;

import android.content.Context;

/**
 * 读取 AwakeInfoUploadWaySwitch 配置并更新 awake 信息的上传方式
 */
public class AwakeInfoUploadTask extends OnlineConfig.ConfigListener {
    public final Context context;

    public AwakeInfoUploadTask(int id, String stringId, Context context) {
        super(id, stringId);
        this.context = context;
    }

    @Override
    public void onConfigChanged() {
        AwakeInfoUploader awakeUploader = AwakeInfoUploader.getInstance(context);
        OnlineConfig sp = OnlineConfig.getInstance(context);
        awakeUploader.updateUploadWay(sp.getIntValue(com.xiaomi.push.is.AwakeInfoUploadWaySwitch.a(), 0));
    }
}
