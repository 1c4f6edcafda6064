/*
 * Popup window shown over a dimming layer. Both show paths first add a full-screen translucent
 * black view to the anchor's window through the WindowManager, using that window's token, and only
 * then show the popup. dismiss removes the layer before closing. inflateContent sets up
 * full-width, content-height content with a bottom-push animation, and showAtBottom places the
 * popup at the bottom centre of an activity's decor view.
 */
package com.qd.teamwork.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.qd.teamwork.R;

public class QDBottomPushPopupWindow extends PopupWindow {

    public View overlayView;
    public WindowManager windowManager;
    public Context context;

    public QDBottomPushPopupWindow(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // On API 23 and up the popup becomes a sub-panel, which the window manager layers above
        // panel windows such as the overlay.
        applyWindowType();
    }

    /**
     * 在窗口上覆盖一个半透明view用于受理事件
     *
     * @param token 锚点所在窗口的令牌
     */
    public final void addOverlay(IBinder token) {
        // A show while already showing replaces the overlay instead of stacking a second one.
        removeOverlay();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // A panel window belongs to the window whose token it carries, here the anchor's window.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = token;
        params.windowAnimations = android.R.style.Animation_Toast;
        overlayView = new View(context);
        // ARGB with alpha 0x7f: black at about half opacity.
        overlayView.setBackgroundColor(0x7f000000);
        overlayView.setFitsSystemWindows(false);
        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back pressed on the overlay dismisses the popup, and dismiss also removes the
                // overlay.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        windowManager.addView(overlayView, params);
    }

    public final void applyWindowType() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        }
    }

    public View inflateContent(int layoutId) {
        View contentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // setOutsideTouchable together with a non-null background lets a touch outside the content
        // dismiss the popup.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setAnimationStyle(R.style.Animations_BottomPush);
        return contentView;
    }

    public final void removeOverlay() {
        if (overlayView != null && windowManager != null) {

            // Removed synchronously and the field cleared, so repeated calls, including the one at
            // the start of addOverlay, do nothing.
            windowManager.removeViewImmediate(overlayView);
            overlayView = null;
        }
    }

    @Override
    public void dismiss() {
        // The overlay goes first, so it never outlives the popup.
        removeOverlay();
        super.dismiss();
    }

    public void showAtBottom(Activity activity) {
        // Goes through the overridden showAtLocation, so the overlay is added here too.
        this.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        IBinder token = anchor.getWindowToken();
        // The overlay window is added before the popup window is shown.
        addOverlay(token);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        IBinder token = parent.getWindowToken();
        addOverlay(token);
        super.showAtLocation(parent, gravity, x, y);
    }

}
