/*
 * Builds a bottom-sheet menu laid over the current Activity's content view. The builder collects
 * settings, and create() hands them to the dialog, whose constructor at once builds a dimmed
 * full-screen RelativeLayout holding an inflated sheet pinned to the bottom. populateItems fills
 * the sheet's container with an optional title row and one clickable row per item, separated by
 * 1-pixel dividers. show() attaches the overlay and slides the sheet in; dismissAnimated slides it
 * out and detaches the overlay when the animation ends. The showing flag coordinates the two, so
 * the overlay is never added twice.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qd.teamwork.R;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class BottomMenuDialog {
    public Context context; //上下文
    public String title; //标题
    public List<String> items; //子项
    public LinearLayout itemContainer; //子项容器
    public boolean cancelable; //是否可以点击外部取消
    public ItemClickListener itemClickListener; //子项点击事件
    public boolean dismissOnClick; //子项是否点击后即取消
    public String message; //信息
    /**
     * messageColor and itemColor hold colour resource ids that are resolved through
     * context.getColor; 0 means keep the default colour.
     */
    public int messageColor; //信息颜色
    public int itemColor; //子选项颜色
    public DismissListener dismissListener; //取消调用监听
    public ViewGroup contentParent; //内容下
    public ViewGroup overlay; //内容
    public RelativeLayout.LayoutParams overlayParams; //布局参数
    /**
     * show sets this to true at its end and dismissAnimated clears it at its start, so a repeated
     * show or dismiss is ignored; the exit animation's end callback also reads it.
     */
    public boolean showing; //是否正在显示

    /**
     * context must be an Activity, because initOverlay casts it; all views are built here, so
     * builder changes made after create() do not reach this instance.
     */
    public BottomMenuDialog(BottomDialogBuilder builder) {
        context = builder.context;
        title = builder.title;
        items = builder.items;
        cancelable = builder.cancelable;
        itemClickListener = builder.itemClickListener;
        dismissOnClick = builder.dismissOnClick;
        message = builder.message;
        messageColor = builder.messageColor;
        itemColor = builder.itemColor;
        dismissListener = builder.dismissListener;
        initOverlay();
    }


    /**
     * Runs the exit animation, then notifies dismissListener even if the dialog was not showing;
     * rows that close the sheet call dismissAnimated directly and so never reach the listener.
     */
    public void dismiss() {
        dismissAnimated(false);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void dismissAnimated(boolean invokedByItemClick) {
        if (showing) {
            // Clearing the flag before the animation makes a second call during the exit a no-op.
            showing = false;
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_out);

            // Child 0 is the sheet that initOverlay adds as the overlay's only child.
            View shooterView = overlay.getChildAt(0);
            shooterView.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }


                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If show() ran again before the exit finished, showing is true again and the
                    // overlay stays attached.
                    if (!showing) {
                        contentParent.removeView(overlay);
                    }
                }
            });
        }
    }

    public final View createMessageView() {
        // Inflated with contentParent only to get matching layout params; it is not attached here,
        // so initOverlay can add it to the overlay.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_alert_bottom, contentParent, false);
        TextView tvTitle = layout.findViewById(R.id.tv_alert_shooter);
        // itemContainer must be assigned before populateItems runs below, since populateItems
        // clears and fills it.
        itemContainer = layout.findViewById(R.id.ll_alert_layout);

        // With an empty or null message, the text set in the layout stays.
        if (!TextUtils.isEmpty(message)) {
            tvTitle.setText(message);
        }

        if (messageColor != 0) {
            tvTitle.setTextColor(context.getColor(messageColor));
        }

        populateItems();

        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }

    public final void initOverlay() {
        contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        overlay = new RelativeLayout(context);
        overlayParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ARGB with alpha 0x60: a translucent black that dims the content behind the sheet.
        overlay.setBackgroundColor(Color.parseColor("#60000000"));

        RelativeLayout.LayoutParams shooterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View shooterLayout = createMessageView();
        shooterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        // 10dp converted for the screen density, e.g. 30 pixels at density 3.0, used as left and
        // right margins.
        int margin10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        shooterParams.setMargins(margin10dp, 0, margin10dp, 0);

        overlay.addView(shooterLayout, shooterParams);

        // Taps on the dimmed area land here; rows with their own click listeners consume their
        // taps first.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
    }

    public void setItems(String... items) {
        // Arrays.asList returns a fixed-size list backed by the array; the rows are rebuilt at
        // once.
        this.items = Arrays.asList(items);
        populateItems();
    }

    public void setTitle(String title) {
        // Only stores the value; the title row changes the next time populateItems runs, e.g.
        // through setItems.
        this.title = title;
    }

    public void show() {
        if (showing) {
            return;
        }
        // After a show during an unfinished exit animation the overlay is still attached, so it is
        // only added when it has no parent.
        if (overlay.getParent() == null) {
            contentParent.addView(overlay, overlayParams);
        }
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_in);
        View shooterView = overlay.getChildAt(0);
        shooterView.startAnimation(animation);
        showing = true;
    }

    /**
     * Collects settings through chained setters; context must be set to an Activity before
     * create(), which builds the views at once.
     */
    public static class BottomDialogBuilder {
        public Context context;
        public String title;
        public List<String> items;
        public boolean cancelable;
        public ItemClickListener itemClickListener;
        public boolean dismissOnClick; //dismiss on item's click
        public String message; //底部提示
        public int messageColor; //底部提示颜色
        public int itemColor; //子项颜色
        public DismissListener dismissListener; //关闭时的回调

        public BottomDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public BottomDialogBuilder setItems(String... items) {
            this.items = Arrays.asList(items);
            return this;
        }

        public BottomDialogBuilder setItemColor(int color) {
            this.itemColor = color;
            return this;
        }


        public BottomDialogBuilder setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public BottomDialogBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public BottomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BottomDialogBuilder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public BottomDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public BottomDialogBuilder setDismissListener(DismissListener listener) {
            this.dismissListener = listener;
            return this;
        }


        public BottomMenuDialog create() {
            return new BottomMenuDialog(this);
        }

        public BottomDialogBuilder() {
            // The builder has no setter for dismissOnClick, so rows close the sheet unless the
            // field is assigned directly.
            dismissOnClick = true;
        }

    }

    public final void populateItems() {
        // Clearing first makes repeated calls replace the rows rather than append to them.
        itemContainer.removeAllViews();
        // The title and every row share this one params object, each 50dp tall; its margins are
        // later set to 5 raw pixels, which are not converted from dp.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, FileUtils.dpToPx(context, 50));

        // Dividers are 1 pixel high at any density.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setTextColor(Color.parseColor("#909090"));
            tvTitle.setTextSize(14);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setPadding(10, 10, 10, 10);
            itemParams.setMargins(5, 5, 5, 5);
            tvTitle.setText(title);
            tvTitle.setBackgroundColor(Color.WHITE);
            itemContainer.addView(tvTitle, itemParams);
            ImageView divider = new ImageView(context);
            divider.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
            itemContainer.addView(divider, dividerParams);

            // An empty listener makes the title clickable, so taps on it are consumed here instead
            // of passing up to parent views such as the overlay.
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        // With no items only the title row, if any, is shown.
        if (items == null) {
            return;
        }

        int margin5dp = 5;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            TextView item = new TextView(context);
            // An itemColor of 0 falls back to colorBlue.
            if (itemColor != 0) {
                item.setTextColor(context.getColor(itemColor));
            } else {
                item.setTextColor(context.getColor(R.color.colorBlue));
            }
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(10, 10, 10, 10);
            itemParams.setMargins(margin5dp, margin5dp, margin5dp, margin5dp);

            item.setText(items.get(i));
            item.setBackgroundResource(R.drawable.bg_item_white_click);
            itemContainer.addView(item, itemParams);
            // Dividers go only between rows: with three items, after rows 0 and 1 but not after
            // row 2.
            if (i != size - 1) {
                ImageView divider = new ImageView(context);
                divider.setBackgroundColor(context.getResources().getColor(R.color.colorLine));
                itemContainer.addView(divider, dividerParams);
            }

            // Each row captures its own index; the text passed to the listener is read from items
            // at click time.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(items.get(position), position);
                    }
                    if (dismissOnClick) {
                        dismissAnimated(true);
                    }
                }
            });
        }

    }

    public interface ItemClickListener {
        void onItemClick(String text, int position);
    }

    public interface DismissListener {
        void onDismiss();
    }

}
