/*
 * Shows a bottom sheet and, as soon as its view is built, loads the space with getRoot and keeps
 * it in space. Settings and exit do nothing until that load has succeeded; cancel just closes the
 * sheet. Exit compares the logged-in user id with the space's creator id, ignoring case, to choose
 * between dissolveRoot and exitRoot, and reports the space id through the listener on success.
 */
package com.qd.teamwork.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDCloudSpace;

/**
 * The more sheet of a shared space: settings (the space read with root_get) or exit; the creator
 * dissolves the space instead of leaving it.
 */
public class QDCloudSpaceMoreFragment extends DialogFragment implements View.OnClickListener {

    public interface SpaceActionListener {
        void onSettingClick(QDCloudSpace space);

        void onSpaceExited(String spaceId);
    }

    /**
     * Held in a field set by newInstance and read by getRoot and by the exit calls.
     */
    public String spaceId;
    public QDCloudSpace space;
    public SpaceActionListener listener;

    public static QDCloudSpaceMoreFragment newInstance(String spaceId) {
        QDCloudSpaceMoreFragment fragment = new QDCloudSpaceMoreFragment();
        fragment.spaceId = spaceId;
        return fragment;
    }

    public void setListener(SpaceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cloud_space_more, container, false);
        view.findViewById(R.id.tv_setting).setOnClickListener(this);
        view.findViewById(R.id.tv_exit).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        QDCloudManager.getInstance().getRoot(spaceId, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Parsed from the raw JSON; until this runs, space stays null and both actions
                // return early.
                space = QDGson.getGson().fromJson(result, QDCloudSpace.class);
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(getContext(), error);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is reachable only once the dialog has started; pins the sheet to the bottom
        // at full width and content height.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_setting) {
            if (space == null) return;
            dismiss();
            if (listener != null) listener.onSettingClick(space);
        } else if (v.getId() == R.id.tv_exit) {
            if (space == null) return;
            QDResultCallBack<Object> callBack = new QDResultCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    if (listener != null) listener.onSpaceExited(spaceId);
                }

                @Override
                public void onError(String error) {
                    // Uses the application context because the sheet is dismissed right after the
                    // request is sent, before the answer arrives.
                    QDUtil.showToast(v.getContext().getApplicationContext(), error);
                }
            };
            // Ids are matched ignoring case: the creator dissolves the space, anyone else leaves
            // it.
            if (QDLoginInfo.getInstance().getUserId().equalsIgnoreCase(space.getCreatorId())) {
                QDCloudManager.getInstance().dissolveRoot(spaceId, callBack);
            } else {
                QDCloudManager.getInstance().exitRoot(spaceId, callBack);
            }
            // Dismisses without waiting; the outcome reaches the user only through the listener or
            // a toast.
            dismiss();
        } else {
            dismiss();
        }
    }
}
