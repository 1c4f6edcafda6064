/*
 * Shows who is calling. showCallInfo matches the number to a saved contact and puts a translucent
 * text banner at the top of the screen, and hideCallInfo takes it away. The single shared instance
 * keeps the window manager and the banner between the two calls, so hiding must go through the
 * same instance that showed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.database.QDFriendDao;

/**
 * Caller-ID display for phone calls: when the number belongs to a contact, shows the contact's
 * name and department in a window over the call screen (only if the app may draw overlays), and
 * removes it when the call ends.
 */
public class CallHandler {
    public static CallHandler instance;
    public WindowManager windowManager;
    public TextView infoView;

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized CallHandler getInstance() {
        if (instance == null) {
            instance = new CallHandler();
        }
        return instance;
    }

    public void showCallInfo(Context context, String number) {
        QDFriend contact = null;
        for (QDFriend friend : QDFriendDao.getInstance().searchFriend(number)) {
            // searchFriend may return loose matches; PhoneNumberUtils.compare keeps only a contact
            // whose mobile is the same number, ignoring formatting such as spaces or dashes.
            if (!TextUtils.isEmpty(friend.getMobile()) && PhoneNumberUtils.compare(friend.getMobile(), number)) {
                contact = friend;
                break;
            }
        }
        // Without a matching contact or overlay permission nothing is shown, and any banner
        // already up is left in place.
        if (contact == null || !Settings.canDrawOverlays(context)) {
            return;
        }
        // Removes a banner still on screen, so a second call never stacks two overlays.
        hideCallInfo();
        // The application context keeps the window independent of the calling activity or service.
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        infoView = new TextView(app);
        infoView.setText(TextUtils.isEmpty(contact.getDepInfo()) ? contact.getName() : contact.getName() + "\n" + contact.getDepInfo());
        infoView.setTextColor(Color.WHITE);
        // Black at alpha 0xCC (204 of 255), about 80% opaque.
        infoView.setBackgroundColor(0xCC000000);
        infoView.setPadding(40, 30, 40, 30);
        // Not focusable and not touchable, so key and touch input reach the call screen
        // underneath; TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android 8.0
        // on.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(infoView, params);
    }

    public void hideCallInfo() {
        if (infoView != null) {
            windowManager.removeView(infoView);
            infoView = null;
        }
    }
}
