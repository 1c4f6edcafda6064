/*
 * A popup bar of labelled, optionally iconed actions shown above a view. bind stores the items,
 * icons and listeners on the instance and attaches a press handler to the anchor. showPopup then
 * builds a new bar each time: it records any text selected in a TextView anchor, adds the optional
 * indicator below, measures the content and shows it centred above the pressed view. Choosing an
 * item closes the popup and reports the anchor, row, item index and selected text.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A dark bar of icon+label items shown above a view: bind attaches it to the view's long press
 * (to each row's long press for an AdapterView), with an optional arrow (indicator) under it.
 */
public class ActionPopupMenu {
    /**
     * Null until bind runs, and showPopup, createIndicator and dpToPx all read it, so bind must
     * come first.
     */
    public Context context;
    public List<String> items;
    public List<Integer> icons;
    public MenuItemClickListener itemClickListener;
    public MenuDismissListener dismissListener;
    public View indicator;
    /**
     * This is replaced on each show; it always refers to the most recently shown popup.
     */
    public PopupWindow popupWindow;

    public interface MenuItemClickListener {
        /**
         * position is the row for an AdapterView (else -1); selectedText is the text selected in
         * a TextView anchor, else "".
         */
        void onMenuItemClick(View contextView, int position, int menuPosition, String selectedText);
    }

    public interface MenuDismissListener {
        void onDismiss();
    }

    public void bind(Context context, View anchorView, List<String> items, List<Integer> icons, MenuItemClickListener listener) {
        bind(context, anchorView, items, icons, listener, null, false);
    }

    /**
     * showOnClick: a tap instead of a long press shows the menu.
     */
    public void bind(Context context, View anchorView, List<String> items, List<Integer> icons, MenuItemClickListener listener,
                     MenuDismissListener dismissListener, boolean showOnClick) {
        this.context = context;
        // The lists are shared by every anchor bound to this instance, so a later bind changes
        // what earlier anchors show.
        this.items = items;
        this.icons = icons;
        this.itemClickListener = listener;
        this.dismissListener = dismissListener;
        // For lists, each row's long press opens the menu with that row's position; showOnClick is
        // ignored here.
        if (anchorView instanceof AdapterView) {
            ((AdapterView<?>) anchorView).setOnItemLongClickListener((parent, view, position, id) -> {
                showPopup(view, position);
                return true;
            });
        } else if (showOnClick) {
            anchorView.setOnClickListener(v -> showPopup(v, -1));
        } else {
            anchorView.setOnLongClickListener(v -> {
                showPopup(v, -1);
                return true;
            });
        }
    }

    public void showPopup(View contextView, int position) {
        String selectedText = "";
        if (contextView instanceof TextView && ((TextView) contextView).hasSelection()) {
            TextView textView = (TextView) contextView;
            // The selection start can come after the end, so min and max order the range before it
            // is cut out.
            int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
            int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
            selectedText = textView.getText().subSequence(start, end).toString();
        }
        final String selected = selectedText;
        LinearLayout bar = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(dpToPx(6));
        bar.setBackground(background);
        for (int i = 0; i < items.size(); i++) {
            final int menuPosition = i;
            TextView itemView = new TextView(context);
            itemView.setText(items.get(i));
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
            // The icon list may be null or shorter than the items; items past its end get no icon.
            if (icons != null && i < icons.size()) {
                itemView.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
            }
            itemView.setOnClickListener(v -> {
                // the dismiss listener is for a menu closed without a choice
                popupWindow.setOnDismissListener(null);
                popupWindow.dismiss();
                // The choice is reported after the popup has closed.
                if (itemClickListener != null) {
                    itemClickListener.onMenuItemClick(contextView, position, menuPosition, selected);
                }
            });
            bar.addView(itemView);
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(bar);
        if (indicator != null) {
            // A view can have only one parent, so the indicator is taken out of the previous
            // popup's content before it is reused.
            if (indicator.getParent() != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
            }
            content.addView(indicator);
        }
        // The final true makes the popup focusable, so it takes touches and key presses while
        // open.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets the popup close on an outside touch, and transparency keeps
        // only the bar and arrow visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(() -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        // Measuring before showing gives the size needed to place the popup.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        contextView.getLocationOnScreen(location);
        // The bar is centred above the view. Example: a view at x 100 that is 200 wide, with a
        // 120-wide popup, gives x = 100 + (200 - 120) / 2 = 140, and y is the view's top minus the
        // popup height.
        popupWindow.showAtLocation(contextView, Gravity.NO_GRAVITY,
                location[0] + (contextView.getWidth() - content.getMeasuredWidth()) / 2,
                location[1] - content.getMeasuredHeight());
    }

    /**
     * For the next time the menu shows.
     */
    public void updateItems(List<String> items, List<Integer> icons) {
        this.items = items;
        this.icons = icons;
    }

    public void setIndicator(View indicator) {
        this.indicator = indicator;
    }

    /**
     * A downward triangle of the given size in pixels.
     */
    public View createIndicator(int width, int height, int color) {
        Path path = new Path();
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();
        // The shape's standard size equals the drawable size, so the path is drawn at 1:1 scale.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, width, height));
        drawable.getPaint().setColor(color);
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);
        ImageView view = new ImageView(context);
        view.setImageDrawable(drawable);
        // The layout params are LinearLayout ones because showPopup adds the indicator to a
        // LinearLayout.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return view;
    }

    public int dpToPx(float dp) {
        // The cast to int truncates: 6 dp at density 2.75 is 16.5, which gives 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
