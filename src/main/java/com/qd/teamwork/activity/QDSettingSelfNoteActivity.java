/*
 * Lets the user choose a presence status and edit a personal note, then submits both. The four
 * status tiles on the page and the popup menu both write the shared status field, and
 * updateStatusIcon turns that field into the top icon. Tapping a tile also highlights it and
 * replaces the note with that status's preset text. Confirming in the title bar shows a waiting
 * dialog, sends the status through QDClient, then uploads the note as "intro". Only a successful
 * upload updates the local login info and finishes with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

/**
 * @brief 设置个人备注
 */
public class QDSettingSelfNoteActivity extends QDBaseActivity implements View.OnClickListener {

    /**
     * Holds the note text that saveNote uploads when the user confirms.
     */
    public EditText noteEdit;

    public View onlineView;
    public View busyView;
    public View leaveView;
    public View disturbView;
    /**
     * Status code seen in this class: 1 online, 2 leave, 3 busy, 5 do-not-disturb, 6 offline (set
     * only from the popup menu). It starts from the server-side value loaded in onCreate.
     */
    public int status;
    public ImageView statusIcon;

    /**
     * 初始化视图
     */
    public final void initView() {
        // Needs the layout from setContentView. The four tiles reuse one item layout, so
        // bindStatusItem gives each its own icon and label.
        onlineView = findViewById(R.id.view_online);
        busyView = findViewById(R.id.view_busy);
        disturbView = findViewById(R.id.view_disturb);
        leaveView = findViewById(R.id.view_leave);
        statusIcon = ((ImageView) findViewById(R.id.iv_icon));
        noteEdit = ((EditText) findViewById(R.id.et_content));

        bindStatusItem(onlineView, R.mipmap.ic_status_online, R.string.online_note);
        bindStatusItem(busyView, R.mipmap.ic_status_busy, R.string.busy_note);
        bindStatusItem(disturbView, R.mipmap.ic_status_no_disturb, R.string.disturb_note);
        bindStatusItem(leaveView, R.mipmap.ic_status_leave, R.string.leave_note);

        // The start row opens the popup status menu, placed below view_top.
        findViewById(R.id.layout_start).setOnClickListener(this);
        onlineView.setOnClickListener(this);
        busyView.setOnClickListener(this);
        disturbView.setOnClickListener(this);
        leaveView.setOnClickListener(this);
        // tvTitleRight comes from the base activity's title bar and acts as the confirm button.
        tvTitleRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_start) {
            showStatusMenu(findViewById(R.id.view_top));
        } else if (id == R.id.tv_title_right) {
            // The waiting dialog is dismissed only by saveNote's callbacks. The status change is
            // fired without waiting for a result before the note is uploaded.
            getWaitingDialog().show();
            QDClient.getInstance().changeSelfStatus(status);
            saveNote(noteEdit.getText().toString());
        } else {
            // Any other clicked id is treated as a status tile. Clearing all backgrounds first
            // leaves only the tapped tile highlighted.
            resetBackgrounds();
            v.setBackgroundResource(R.drawable.bg_blue_round_5dp);
            if (id == R.id.view_online) {
                status = 1;
                // Replaces whatever the user typed with the preset note for this status.
                noteEdit.setText(R.string.online_note);
            } else if (id == R.id.view_leave) {
                status = 2;
                noteEdit.setText(R.string.leave_note);
            } else if (id == R.id.view_busy) {
                status = 3;
                noteEdit.setText(R.string.busy_note);
            } else if (id == R.id.view_disturb) {
                status = 5;
                noteEdit.setText(R.string.disturb_note);
            }
            // Puts the cursor at the end of the new text so typing appends to it.
            noteEdit.setSelection(noteEdit.length());
            updateStatusIcon();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_self_note);
        initTitleView();
        initView();

        tvTitleBack.setText(R.string.self_status);
        tvTitleRight.setText(R.string.str_sure);
        tvTitleRight.setVisibility(View.VISIBLE);

        // Prefills the note from the "fileInfo" extra passed by the caller.
        noteEdit.setText(getIntent().getStringExtra("fileInfo"));
        noteEdit.setSelection(noteEdit.length());
        // Loads the logged-in user's current status so the icon is right before any choice. No
        // tile is highlighted at this point.
        status = QDClient.getInstance().getUserStatus(QDLoginInfo.getInstance().getUserId());
        updateStatusIcon();
    }

    public final void resetBackgrounds() {
        onlineView.setBackgroundResource(R.drawable.bg_round_5dp_white);
        busyView.setBackgroundResource(R.drawable.bg_round_5dp_white);
        leaveView.setBackgroundResource(R.drawable.bg_round_5dp_white);
        disturbView.setBackgroundResource(R.drawable.bg_round_5dp_white);
    }

    /**
     * Fills a tile's tv_name and iv_img children. Icon and text are resource ids.
     */
    public final void bindStatusItem(View v, int icon, int text) {
        TextView nameTextView = v.findViewById(R.id.tv_name);
        ImageView iconView = v.findViewById(R.id.iv_img);
        iconView.setImageResource(icon);
        nameTextView.setText(text);
    }

    public final void updateStatusIcon() {
        // Codes without a mapping, such as 4, leave resId at 0.
        int resId = 0;
        if (status == 1) {
            resId = R.mipmap.ic_status_online;
        } else if (status == 2) {
            resId = R.mipmap.ic_status_leave;
        } else if (status == 3) {
            resId = R.mipmap.ic_status_busy;
        } else if (status == 5) {
            resId = R.mipmap.ic_status_no_disturb;
        } else if (status == 0 || status == 6) {
            resId = R.mipmap.ic_status_offline;
        }
        statusIcon.setImageResource(resId);
    }

    /**
     * 显示状态菜单
     */
    public final void showStatusMenu(View v) {
        // Inflated without a parent. The popup is 110dp wide (converted to pixels) and focusable,
        // so touches outside it can dismiss it.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_status_menu, null);
        final PopupWindow popupWindow = new PopupWindow(view, FileUtils.dip2px(context, 110), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());    // 要为popWindow设置一个背景才有效

        // Measures the anchor to get its height, because the popup is drawn just below it. For
        // example, an anchor at screen (0, 200) that is 48px tall puts the popup's top-left at (0,
        // 258).
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popHeight = v.getMeasuredHeight();

        // 设置popupWindow显示的位置，参数依次是参照View，gravity，x坐标，y坐标
        final int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + popHeight + 10);

        // Each menu row sets status, refreshes the icon and closes the popup. Unlike the tiles,
        // these rows change neither the note text nor the tile highlights.
        LinearLayout onlineView = view.findViewById(R.id.layout_online);
        LinearLayout busyView = view.findViewById(R.id.layout_busy);
        LinearLayout disturbView = view.findViewById(R.id.layout_disturb);
        LinearLayout leaveView = view.findViewById(R.id.layout_leave);
        LinearLayout offlineView = view.findViewById(R.id.layout_offline);

        onlineView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                status = 1;
                updateStatusIcon();
                popupWindow.dismiss();
            }
        });

        busyView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                status = 3;
                updateStatusIcon();
                popupWindow.dismiss();
            }
        });

        disturbView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                status = 5;
                updateStatusIcon();
                popupWindow.dismiss();
            }
        });

        leaveView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                status = 2;
                updateStatusIcon();
                popupWindow.dismiss();
            }
        });

        offlineView.setOnClickListener(new MultiClickListener() {

            @Override
            public void onMultiClick(View v) {
                status = 6;
                updateStatusIcon();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 修改个人信息
     */
    public final void saveNote(final String name) {
        // The note is sent under the key "intro". On error, the dialog closes and the message is
        // shown, and the activity stays open so the user can confirm again.
        final Map<String, String> params = new HashMap<>();
        params.put("intro", name);
        QDClient.getInstance().getSelfManager().setUserInfo(params, new QDResultCallBack() {

            @Override
            public void onError(String message) {
                getWaitingDialog().dismiss();
                QDUtil.showToast(QDSettingSelfNoteActivity.this.context, message);
            }

            @Override
            public void onSuccess(Object data) {
                getWaitingDialog().dismiss();
                // Copies the accepted note into the local login info and persists it before
                // returning RESULT_OK to the caller.
                QDLoginInfo.getInstance().setIntro((String) params.get("intro"));
                QDLoginInfo.getInstance().save();

                QDSettingSelfNoteActivity.this.setResult(RESULT_OK);
                QDSettingSelfNoteActivity.this.finish();
            }
        });
    }
}
