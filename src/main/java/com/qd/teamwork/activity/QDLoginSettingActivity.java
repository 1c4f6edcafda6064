/*
 * Edits the login server and port kept in QDLoginInfo, which the mobile login screen opens when
 * either is missing. The form is filled from the stored values, showing port "1" when the stored
 * port is 0. A watcher clamps the port to 65535 as the user types. Saving checks that both fields
 * are non-empty, stores the server and the converted port, saves QDLoginInfo and closes the
 * screen.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDStringUtil;
import com.qd.teamwork.R;

import unnamed.MultiClickListener;

/**
 * 设置登录参数界面
 */
public class QDLoginSettingActivity extends QDBaseActivity {

    public Button saveButton;
    public EditText serverEdit;
    public EditText portEdit;
    public TextView errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        isFullScreen = true;
        isDarkStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting);

        initView();
        // tvTitleBack must be assigned before setListener runs, because setListener attaches the
        // back handler to it.
        tvTitleBack = (TextView) findViewById(R.id.tv_title_back);

        String loginServer = QDLoginInfo.getInstance().getLoginServer();
        int loginPort = QDLoginInfo.getInstance().getLoginPort();

        // 初始化数据
        if (!TextUtils.isEmpty(loginServer)) {
            serverEdit.setText(loginServer);
            serverEdit.setSelection(serverEdit.length());
        }

        // A stored port of 0 counts as unset, so the field gets "1" instead of "0".
        if (loginPort != 0) {
            portEdit.setText(String.valueOf(loginPort));
            portEdit.setSelection(portEdit.length());
        } else {
            portEdit.setText("1");
            portEdit.setSelection(portEdit.length());
        }

        setListener();
    }

    /**
     * 初始化视图
     */
    public final void initView() {

        saveButton = findViewById(R.id.btn_save);
        serverEdit = findViewById(R.id.et_server);
        portEdit = findViewById(R.id.et_port);
        errorView = findViewById(R.id.tv_error);
    }

    /**
     * 设置监听
     */
    public final void setListener() {

        tvTitleBack.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                onBackPressed();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears any earlier error before the fields are checked again.
                errorView.setVisibility(View.INVISIBLE);

                // 保存数据
                String server = serverEdit.getText().toString();
                String port = portEdit.getText().toString();

                if (TextUtils.isEmpty(server)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.error_server_empty);
                    return;
                }
                if (TextUtils.isEmpty(port)) {
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(R.string.error_port_empty);
                    return;
                }

                // Only non-empty values reach this point; the port text is converted with
                // QDStringUtil.strToInt before it is stored.
                QDLoginInfo.getInstance().setLoginServer(server);
                QDLoginInfo.getInstance().setLoginPort(QDStringUtil.strToInt(port));
                QDLoginInfo.getInstance().save();

                finish();
            }
        });

        // 监听端口号输入的大小
        portEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing "70000" gives 70000, which is above 65535, so the text becomes "65535"
                // and the cursor moves to the end. That setText fires this watcher again, but
                // 65535 is not above the limit, so it stops there.
                int port = QDStringUtil.strToInt(portEdit.getText().toString());
                if (port > 65535) {
                    portEdit.setText(String.valueOf(65535));
                    portEdit.setSelection(portEdit.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
