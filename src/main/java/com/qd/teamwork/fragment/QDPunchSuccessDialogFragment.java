/*
 * Shows a confirmation dialog with the clock-in time formatted as HH:mm. The time is put in the
 * arguments bundle by newInstance and read back in onAttach, so it stays available if the fragment
 * is recreated. onCreateView sets up the dialog window: centered, full width, transparent
 * background and a custom animation. Both buttons only dismiss it.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;

import unnamed.MultiClickListener;
import unnamed.DateUtils;

public class QDPunchSuccessDialogFragment extends DialogFragment {

    public long time;

    /**
     * Use this factory rather than the constructor so the time reaches onAttach through the
     * arguments.
     */
    public static QDPunchSuccessDialogFragment newInstance(long time) {
        Bundle bundle = new Bundle();
        bundle.putLong("time", time);
        QDPunchSuccessDialogFragment fragment = new QDPunchSuccessDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        // getArguments is only set by newInstance; a fragment built another way has no bundle
        // here.
        time = bundle.getLong("time");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Touching outside does not close the dialog; only the two buttons do.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_punch_success, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        // The decor view gets 40 px of bottom padding under the content.
        window.getDecorView().setPadding(0, 0, 0, 40);
        WindowManager.LayoutParams params = window.getAttributes();
        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        window.setWindowAnimations(R.style.PauseDialogAnimation);
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView timeView = view.findViewById(R.id.tv_time);
        // Formats the stored time to the minute, e.g. 签到时间 09:05.
        timeView.setText("签到时间 " + DateUtils.formatTime(time, "HH:mm"));

        view.findViewById(R.id.btn_sure).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.iv_del).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }
}
