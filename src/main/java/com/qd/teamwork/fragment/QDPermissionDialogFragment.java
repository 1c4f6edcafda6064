/*
 * Shows a top-aligned dialog that explains why a permission is needed. The caller gives a reason
 * text and an icon resource. The icon id selects which permission name goes into the shared
 * permission_tip string, and the same icon is shown beside it. Arguments are read in onAttach,
 * views are found in onViewCreated, and the text is set in onActivityCreated, which runs after
 * both, so all three are ready by then.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;

public class QDPermissionDialogFragment extends DialogFragment {

    public String content;
    public int resId;
    public TextView contentText;
    public ImageView iconView;

    /**
     * Both values travel in the arguments and are copied into fields in onAttach.
     */
    public static QDPermissionDialogFragment newInstance(String content, int resId) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("resId", resId);
        QDPermissionDialogFragment fragment = new QDPermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The lint check is suppressed for the two format arguments passed to permission_tip.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The icon id chooses the permission name; for example, ic_permission_camera formats
        // permission_tip with the content and permission_camera. If no branch matches, the text
        // keeps its layout default.
        if (resId == R.mipmap.ic_permission_storage) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_storage)));
        } else if (resId == R.mipmap.ic_permission_location) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_location)));
        } else if (resId == R.mipmap.ic_permission_camera) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_camera)));
        } else if (resId == R.mipmap.ic_permission_audio) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_voice)));
        } else if (resId == R.mipmap.ic_main_tab_contact_unselected) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_contact)));
        } else if (resId == R.drawable.ic_calendar) {
            contentText.setText(getContext().getString(R.string.permission_tip, content,
                    getContext().getString(R.string.permission_schedule)));
        }
        // The icon is set even when no branch above matched.
        iconView.setImageResource(resId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        content = getArguments().getString("content");
        resId = getArguments().getInt("resId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog cannot be closed by tapping outside it.
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);//这2行设置透明背景
        // The 40 px top padding on the decor view keeps the top-aligned dialog off the screen
        // edge.
        window.getDecorView().setPadding(0, 40, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        window.setWindowAnimations(R.style.PauseDialogAnimation);
        params.gravity = Gravity.TOP;
        // The dialog takes 90% of the display width; on a 1080 px wide screen that is 972 px.
        params.width = (int) (outSize.x * 0.9);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = view.findViewById(R.id.tv_content);
        iconView = view.findViewById(R.id.iv_icon);
    }

    /**
     * These overrides only call super; this dialog does no work on pause or resume.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
