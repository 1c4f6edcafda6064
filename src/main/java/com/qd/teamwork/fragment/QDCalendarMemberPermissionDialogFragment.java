/*
 * Shows a bottom sheet for choosing one calendar member's access level (preview, edit or manage)
 * and optionally removing the member. The contact and the delete flag travel in the arguments
 * bundle built by newInstance and are read in onAttach. onViewCreated fills in the header and the
 * check marks. Each tap on a level writes that level onto the contact and notifies the listener
 * through updatePermissionView.
 */
package com.qd.teamwork.fragment;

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

import androidx.fragment.app.DialogFragment;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDContact;

import unnamed.ImageLoader;

public class QDCalendarMemberPermissionDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onAttach; the level rows change its permission field in place.
     */
    public QDContact contact;
    public boolean showDelete;

    public ImageView manageCheck;
    public ImageView editCheck;
    public ImageView previewCheck;

    public ImageView iconView;
    public TextView nameText;
    public TextView deleteText;

    /**
     * Optional; if it is set before the view is created, it also receives the initial permission
     * call made from onViewCreated.
     */
    public MemberPermissionListener listener;

    /**
     * Create the dialog through this factory so that onAttach finds the contact and the delete
     * flag.
     */
    public static QDCalendarMemberPermissionDialogFragment newInstance(QDContact contact, boolean isShowDel) {
        Bundle args = new Bundle();
        args.putParcelable("contact", contact);
        args.putBoolean("isShowDel", isShowDel);
        QDCalendarMemberPermissionDialogFragment fragment = new QDCalendarMemberPermissionDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            contact = getArguments().getParcelable("contact");
            showDelete = getArguments().getBoolean("isShowDel", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获取dialog容器
        View dialogView = inflater.inflate(R.layout.fragment_calendar_permission, container, false);
        // 去掉内边距
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wlp = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // 设置进出动画
        window.setWindowAnimations(R.style.Animations_BottomPush);
        // The window is anchored to the bottom edge, spans the full display width and wraps its
        // content height.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = point.x;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manageCheck = view.findViewById(R.id.iv_manage_check);
        editCheck = view.findViewById(R.id.iv_edit_check);
        previewCheck = view.findViewById(R.id.iv_preview_check);

        iconView = view.findViewById(R.id.iv_icon);
        nameText = view.findViewById(R.id.tv_name);
        deleteText = view.findViewById(R.id.tv_del);
        ImageView closeView = view.findViewById(R.id.iv_close);

        // INVISIBLE rather than GONE keeps the space of the delete label in the layout.
        if (!showDelete) {
            deleteText.setVisibility(View.INVISIBLE);
        }

        ImageLoader.getInstance().displayAvatar(getContext(), contact.getId(), contact.getName(), contact.getIcon(), iconView);
        nameText.setText(contact.getName());

        updatePermissionView();

        view.findViewById(R.id.layout_manage).setOnClickListener(this);
        view.findViewById(R.id.layout_edit).setOnClickListener(this);
        view.findViewById(R.id.layout_preview).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_del).setOnClickListener(this);
    }

    /**
     * Shows exactly one check mark: permission 0 marks preview, 1 marks edit, and any other value,
     * such as 2, marks manage. The listener hears the current value on every call, including the
     * first one from onViewCreated, even when the value has not changed.
     */
    public final void updatePermissionView() {
        manageCheck.setVisibility(View.GONE);
        editCheck.setVisibility(View.GONE);
        previewCheck.setVisibility(View.GONE);

        if (contact.getPermission() == 0) {
            previewCheck.setVisibility(View.VISIBLE);
        } else if (contact.getPermission() == 1) {
            editCheck.setVisibility(View.VISIBLE);
        } else {
            manageCheck.setVisibility(View.VISIBLE);
        }

        if (listener != null) {
            listener.onPermissionChanged(contact.getPermission());
        }
    }

    public void setListener(MemberPermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each level row sets its value and refreshes the marks. Delete reports the contact to the
        // listener before closing, and close dismisses without any callback.
        int id = view.getId();
        if (id == R.id.layout_manage) {
            contact.setPermission(2);
            updatePermissionView();
        } else if (id == R.id.layout_edit) {
            contact.setPermission(1);
            updatePermissionView();
        } else if (id == R.id.layout_preview) {
            contact.setPermission(0);
            updatePermissionView();
        } else if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.tv_del) {
            if (listener != null) {
                listener.onDelete(contact);
            }
            dismiss();
        }
    }

    public interface MemberPermissionListener {
        void onPermissionChanged(int permission);

        void onDelete(QDContact contact);
    }
}
