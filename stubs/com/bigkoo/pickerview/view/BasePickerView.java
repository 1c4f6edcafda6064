// Stand-in for com.bigkoo.pickerview.view.BasePickerView (Android-PickerView, not served by any registry):
// a bottom sheet over a dimmed screen with a cancel and a confirm button above a row of wheels. A tap on the
// dimmed part or on cancel closes it; confirm reports the wheels and closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final LinearLayout wheelsLayout;
    private final Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        FrameLayout root = new FrameLayout(options.context);
        root.setBackgroundColor(options.outSideColor);
        root.setOnClickListener(v -> dismiss());
        LinearLayout sheet = new LinearLayout(options.context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        sheet.setClickable(true);
        LinearLayout bar = new LinearLayout(options.context);
        bar.addView(button(options.textContentCancel, v -> dismiss()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView submit = button(options.textContentConfirm, v -> {
            returnData();
            dismiss();
        });
        submit.setGravity(Gravity.END);
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sheet.addView(bar);
        wheelsLayout = new LinearLayout(options.context);
        sheet.addView(wheelsLayout);
        root.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // This stub always puts the picker in its own Dialog and shows and hides it without
        // animation, while the library by default adds the picker to the activity's decor view,
        // slides it in and out, and uses a Dialog only in dialog mode.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setDimAmount(0);
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(mPickerOptions.context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF057DFF);
        button.setPadding(40, 30, 40, 30);
        button.setOnClickListener(listener);
        return button;
    }

    /** Adds a wheel styled by the options to the row. */
    protected WheelView addWheel(String label, boolean cyclic) {
        WheelView wheel = new WheelView(mPickerOptions.context);
        wheel.setTextSize(mPickerOptions.textSizeContent);
        wheel.setTextColorCenter(mPickerOptions.textColorCenter);
        wheel.setTextColorOut(mPickerOptions.textColorOut);
        wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
        wheel.setLabel(label);
        wheel.setCyclic(cyclic);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Reports the wheels' values to the select listener. */
    protected abstract void returnData();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
