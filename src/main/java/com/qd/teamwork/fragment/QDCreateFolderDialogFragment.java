/*
 * Bottom-anchored dialog that asks for a folder name and creates the folder in a group through
 * QDClient's group manager, using groupId and folderId from the arguments. The arguments are read
 * in onAttach, so the fragment must be built with newInstance; a dialog created otherwise finds no
 * arguments. While the request runs a waiting dialog is shown. Success hides it, reports the new
 * folder to the optional FolderCreatedCallback and dismisses; failure hides it and toasts the
 * message, leaving the dialog open for another try.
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

import androidx.fragment.app.DialogFragment;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWaitingDialog;

import unnamed.MultiClickListener;

public class QDCreateFolderDialogFragment extends DialogFragment {


    private String folderId;
    private String groupId;
    private EditText nameEditText;

    private QDCreateFolderDialogFragment.FolderCreatedCallback callback;

    public static QDCreateFolderDialogFragment newInstance(String folderId,String groupId) {
        Bundle bundle=new Bundle();
        bundle.putString("folderId", folderId);
        bundle.putString("groupId", groupId);
        QDCreateFolderDialogFragment fragment = new QDCreateFolderDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    //-------------------------------------------------- 系统方法 --------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        folderId = getArguments().getString("folderId");
        groupId = getArguments().getString("groupId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_folder, container, false);
        // getDialog() is available here because DialogFragment creates its dialog before it asks
        // for the view.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams attributes = window.getAttributes();
        Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);

        window.setWindowAnimations(R.style.Animations_BottomPush);
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Height is 80% of the display height in pixels, truncated: a 2000-pixel display gives a
        // 1600-pixel sheet, full width, sliding in from the bottom.
        attributes.height = (int) (size.y * 0.8);
        window.setAttributes(attributes);

        return view;
    }

    private QDWaitingDialog waitingDialog;

    /**
     * Created lazily and reused, so the success and error paths hide the same dialog that was
     * shown.
     */
    private QDWaitingDialog getWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new QDWaitingDialog(getContext());
        }
        return waitingDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nameEditText = getView().findViewById(R.id.et_content);

        getView().findViewById(R.id.iv_close).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });

        getView().findViewById(R.id.tv_sure).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                createFolder3();
            }
        });
    }

    /**
     * An empty name shows a toast and sends no request; a name of only spaces is not empty and is
     * sent as is.
     */
    private void createFolder3() {
        String name = nameEditText.getText().toString();

        if (TextUtils.isEmpty(name)) {
            QDUtil.showToast(getContext(), "请先输入名称");
            return;
        }

        getWaitingDialog().showWaiting();

        QDClient.getInstance().getGroupManager().createFolder(groupId, folderId, name, new QDResultCallBack<QDFileModel>() {
                    @Override
                    public void onSuccess(QDFileModel folder) {
                        getWaitingDialog().hideWaiting();
                        // Without a callback the folder is still created but no one is told;
                        // setCallback must be called before the request finishes.
                        if (callback != null) callback.onFolderCreated(folder);
                        dismiss();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        getWaitingDialog().hideWaiting();
                        QDUtil.showToast(getContext(),errorMsg);
                    }
                });
    }

    public interface FolderCreatedCallback {
        void onFolderCreated(QDFileModel folder);
    }

    /**
     * Replaces any earlier callback; passing null stops notification.
     */
    public void setCallback(QDCreateFolderDialogFragment.FolderCreatedCallback callback) {
        this.callback = callback;
    }

}
