/*
 * Shows a centered dialog where the user types a quick reply and then saves or cancels it.
 * onCreateView inflates the layout and sizes the window. onActivityCreated then finds the buttons
 * and text field in that inflated view and wires their clicks. Saving passes the trimmed text to
 * the listener given through setListener and then closes the dialog.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;

import unnamed.MultiClickListener;

public class QDAddQuickReplyDialogFragment extends DialogFragment {
    public TextView cancelView;
    public TextView saveView;
    public EditText contentView;
    /**
     * May be null; saving then still dismisses the dialog, but the text is passed to no one.
     */
    public OnQuickReplyAddListener listener;

    public interface OnQuickReplyAddListener {
        void onReplySaved(String newContent);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the cancel and save buttons close the dialog; a tap outside it is ignored.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_add_quick_reply, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        window.setWindowAnimations(R.style.PauseDialogAnimation);
        lp.gravity = Gravity.CENTER;
        // The width is 80% of the display width, truncated, so a 1080 px wide screen gives 864 px;
        // the height follows the content.
        lp.width = (int) (point.x * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups use getView(), so they must run after onCreateView has returned the
        // inflated layout.
        cancelView=getView().findViewById(R.id.tv_cancel);
        saveView=getView().findViewById(R.id.tv_save);
        contentView=getView().findViewById(R.id.et_content);

        cancelView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
        saveView.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                String content=contentView.getText().toString().trim();
                // Blank or whitespace-only input leaves the dialog open and calls nothing.
                if(TextUtils.isEmpty(content))
                {
                    return;
                }
                if(listener!=null)
                {
                    listener.onReplySaved(content);
                }
                dismiss();
            }
        });
    }

    public void setListener(OnQuickReplyAddListener listener) {
        this.listener = listener;
    }
}
