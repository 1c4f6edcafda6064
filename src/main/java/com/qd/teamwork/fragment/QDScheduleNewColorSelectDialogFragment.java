/*
 * Lays out one square ImageView per entry of COLORS in a horizontal LinearLayout inside an
 * AlertDialog. The colour passed to newInstance is matched ignoring case, so "#318afd" still marks
 * the first swatch. A tap returns that palette string and closes the dialog.
 */
package com.qd.teamwork.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import unnamed.FileUtils;

/**
 * Picks a schedule colour from a palette; the current colour is drawn larger.
 */
public class QDScheduleNewColorSelectDialogFragment extends DialogFragment {
    /**
     * Each entry goes through Color.parseColor, so it must be a valid #RRGGBB string; onSelected
     * hands back these exact strings.
     */
    public static final String[] COLORS = {"#318AFD", "#2BC48C", "#FF9F2E", "#F5515F", "#8E6CF5", "#46C6D9"};
    public OnColorSelectListener listener;

    public static QDScheduleNewColorSelectDialogFragment newInstance(String color) {
        QDScheduleNewColorSelectDialogFragment f = new QDScheduleNewColorSelectDialogFragment();
        Bundle args = new Bundle();
        args.putString("color", color);
        f.setArguments(args);
        return f;
    }

    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String current = getArguments().getString("color");
        LinearLayout layout = new LinearLayout(getContext());
        int pad = FileUtils.dp2px(getContext(), 16);
        layout.setPadding(pad, pad, pad, pad);
        for (String c : COLORS) {
            ImageView v = new ImageView(getContext());
            // Sizes are in dp before dp2px: 36 for the current colour and 28 for the rest, so a
            // current colour outside the palette leaves every swatch small.
            int size = FileUtils.dp2px(getContext(), c.equalsIgnoreCase(current) ? 36 : 28);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(FileUtils.dp2px(getContext(), 8));
            v.setLayoutParams(params);
            v.setImageDrawable(new ColorDrawable(Color.parseColor(c)));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // c is effectively final on each pass of the loop, so every listener
                        // captures its own colour.
                        listener.onSelected(c);
                    }
                    dismiss();
                }
            });
            layout.addView(v);
        }
        return new AlertDialog.Builder(getContext()).setView(layout).create();
    }

    public interface OnColorSelectListener {
        void onSelected(String color);
    }
}
