/*
 * Edits a label's name and saves it to the server. The label and the list of existing titles
 * arrive in the intent. The save button is shown only while the text is non-empty and differs,
 * ignoring case, from the current title. On save the name is checked against the existing titles
 * and sent through the friend manager, and on success the renamed label is returned with
 * RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLabel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.List;

import unnamed.MultiClickListener;

public class QDLabelSetNameActivity extends QDBaseActivity {
    public QDLabel label;
    public EditText         nameEdit;
    public List<String> labelTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_label_set_name);
        initTitleView();

        label = getIntent().getParcelableExtra("label");
        labelTitles = getIntent().getStringArrayListExtra("labelTitleList");

        tvTitleBack.setText(R.string.modify_label_name);
        nameEdit = findViewById(R.id.et_name);
        nameEdit.setText(label.getTitle());
        // Places the cursor after the prefilled title.
        nameEdit.setSelection(nameEdit.length());
        tvTitleRight.setText(R.string.str_save);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Save is hidden for an empty field or a name equal to the current title in any
                // case; for example, changing "Work" to "work" keeps save hidden.
                if (s.length() == 0 || s.toString().equalsIgnoreCase(label.getTitle())) {
                    tvTitleRight.setVisibility(View.GONE);
                } else {
                    tvTitleRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                final String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    QDUtil.showToast(context, R.string.label_name_empty);
                } else {
                    // The match is exact and case-sensitive against every title, so a name that
                    // differs from another label only in case passes this check.
                    if (labelTitles.contains(name)) {
                        QDUtil.showToast(context, R.string.label_name_exist);
                    } else {
                        getWaitingDialog().showLoading();
                        QDClient.getInstance().getFriendManager().setLabelName(label.getGid(), name, new QDResultCallBack() {
                            @Override
                            public void onSuccess(Object o) {
                                getWaitingDialog().hideLoading();
                                // The local label is renamed only after the server accepts the new
                                // name, and it is then returned so the detail screen can refresh
                                // its title and the titles list.
                                label.setTitle(name);
                                Intent intent = new Intent();
                                intent.putExtra("label", label);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(String error) {
                                getWaitingDialog().hideLoading();
                                QDUtil.showToast(context, error);
                            }
                        });
                    }
                }
            }
        });
    }
}
