/*
 * Runnable that, when run, logs that the notification-click activity is being finished by timeout
 * and then finishes that activity.
 */
package unnamed;

import com.xiaomi.mipush.sdk.NotificationClickedActivity;

public class FinishActivityTask implements Runnable {

    public final NotificationClickedActivity activity;

    public FinishActivityTask(NotificationClickedActivity notificationClickedActivity) {
        this.activity = notificationClickedActivity;
    }

    @Override
    public void run() {
        PushLogger.log("clicked activity finish by timeout.");
        // Acts on the exact activity instance captured at construction.
        this.activity.finish();
    }
}
