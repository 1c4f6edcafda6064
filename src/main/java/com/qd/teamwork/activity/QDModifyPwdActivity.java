/*
 * Lets the user change their password in one of two modes read from the intent. Mode 1 hides the
 * account row, shows a reason title, pre-fills the old password from "info" and turns back press
 * into a logout. "level" picks the warning text and is also passed to FileUtils.checkPwdLevel. A
 * successful change ends in logout. When no other logout callback is registered, this activity
 * registers itself, so onLoginOut sends the user to the login screen, and onDestroy removes the
 * registration.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDLoginOutCallBack;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDModifyPwdActivity extends QDBaseActivity implements QDLoginOutCallBack {

    /**
     * level 1 or 2 selects a warning, and any other value hides it. firstLogin 1 selects the
     * first-login title.
     */
    public int level, mode, firstLogin;
    public String info;

    public TextView accountView, titleView, warnView;
    public EditText oldPwdEdit, newPwdEdit, newPwdAgainEdit;
    public LinearLayout accountLayout;

    public final void initView() {
        accountView = findViewById(R.id.tv_account);
        oldPwdEdit = findViewById(R.id.et_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_new_pwd);
        newPwdAgainEdit = (EditText) findViewById(R.id.et_new_pwd_again);
        warnView = (TextView) findViewById(R.id.tv_warn);
        accountLayout = findViewById(R.id.layout_account);
        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.btn_save).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                savePassword();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In this mode, back press never returns to the previous screen.
        if (mode == 1) { // 强制修改密码
            logout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        initTitleView();
        initView();

        tvTitleBack.setText(R.string.modify_pwd);
        accountView.setText(QDLoginInfo.getInstance().getAccount());

        info = getIntent().getStringExtra("info");
        level = getIntent().getIntExtra("level", 0);
        mode = getIntent().getIntExtra("mode", 0);
        firstLogin = getIntent().getIntExtra("firstLogin", 0);

        if (mode == 1) { // 强制修改密码
            titleView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);

            if (firstLogin == 1) {
                titleView.setText(R.string.modify_pwd_for_first_login);
            } else {
                titleView.setText(R.string.modify_pwd_not_match);
            }

            // A non-empty "info" becomes the old-password text, with the cursor placed after its
            // last character.
            if (!TextUtils.isEmpty(info)) {
                oldPwdEdit.setText(info);
                oldPwdEdit.setSelection(oldPwdEdit.length());
            }
        } else {
            titleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
        }

        if (level == 1) {
            warnView.setText(R.string.new_pwd_level_middle);
        } else if (level == 2) {
            warnView.setText(R.string.new_pwd_level_high);
        } else {
            warnView.setVisibility(View.GONE);
        }

        // An existing callback is left in place, and in that case this activity is not the one
        // registered.
        if (QDLoginOutCallBackManager.getInstance().getCallBack() == null) {
            QDLoginOutCallBackManager.getInstance().setCallBack(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The callback is cleared only if it still points here, so another screen's registration
        // survives.
        if (QDLoginOutCallBackManager.getInstance().getCallBack() == this) {
            QDLoginOutCallBackManager.getInstance().setCallBack(null);
        }
    }

    @Override
    public void onKickOut(int code) {
    }

    @Override
    public void onLoginOut() {
        toLoginActivity();
    }

    /**
     * Dismissing here keeps a waiting dialog started by logout from staying up after the screen
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        getWaitingDialog().dismissDialog();
    }

    /**
     * When offline, the app goes straight to login. When online, it shows the dialog and calls
     * loginOut, and the move to login then depends on the registered callback's onLoginOut.
     */
    public final void logout() {
        if (!QDClient.getInstance().isOnline()) {
            toLoginActivity();
        } else {
            getWaitingDialog().showDialog();
            QDClient.getInstance().loginOut();
        }
    }

    /**
     * The checks run in order and the first failure shows its toast and stops. For example, new
     * "abc" with repeat "abd" reports pwd_not_equal before the same-as-old or strength checks run.
     */
    public final void savePassword() {
        String origin = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        String newPwdAgain = newPwdAgainEdit.getText().toString();

        if (TextUtils.isEmpty(origin)) {
            QDUtil.showToast(context, R.string.empty_old_pwd);
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            QDUtil.showToast(context, R.string.empty_new_pwd);
            return;
        }

        if (TextUtils.isEmpty(newPwdAgain)) {
            QDUtil.showToast(context, R.string.empty_new_pwd_again);
            return;
        }

        if (!TextUtils.equals(newPwd, newPwdAgain)) {
            QDUtil.showToast(context, R.string.pwd_not_equal);
            return;
        }

        if (TextUtils.equals(origin, newPwd)) {
            QDUtil.showToast(context, R.string.new_pwd_not_equal_old_pwd);
            return;
        }

        // Strength is judged against the level passed in the intent.
        if (!FileUtils.checkPwdLevel(level, newPwd)) {
            QDUtil.showToast(context, R.string.pwd_not_match);
            return;
        }

        // No waiting dialog is shown for this request. An error only shows a toast and leaves the
        // form as it is.
        QDClient.getInstance().getSelfManager().setUserPwd(origin, newPwd, new QDResultCallBack() {

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }

            @Override
            public void onSuccess(Object obj) {
                QDUtil.showToast(context, R.string.modify_pwd_success);
                logout();
            }

        });
    }

}
