/*
 * Validates a label name locally, then asks the friend manager to create the label with whatever
 * member ids are held at that moment. Members come from the friend picker: each accepted pick
 * replaces memberIds as a whole, and the count is shown in memberText. A failed create leaves the
 * screen open with the error toasted, so saving can be retried.
 */
package com.qd.teamwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.model.QDLabel;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.MultiClickListener;

/**
 * Creates a friend label: a name that is not empty and not in "labelTitleList", and optional
 * members picked from the friends; finishes with RESULT_OK and the new "label".
 */
public class QDLabelAddActivity extends QDBaseActivity {

    public EditText nameEdit;
    public TextView memberText;
    public List<String> labelTitles;
    /**
     * Starts empty, so saving without opening the picker creates a label with no members.
     */
    public ArrayList<String> memberIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_add);
        initTitleView();

        labelTitles = getIntent().getStringArrayListExtra("labelTitleList");
        // An absent extra becomes an empty list, so every non-empty name passes the duplicate
        // check.
        if (labelTitles == null) labelTitles = new ArrayList<>();
        tvTitleBack.setText(R.string.add_label);
        nameEdit = findViewById(R.id.et_name);
        memberText = findViewById(R.id.tv_member);
        memberText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(context, QDSelectFriendActivity.class);
                intent.putExtra("selectMode", 1001);
                // The current ids go out under selectedIdList, the same key the result is read
                // from in onActivityResult.
                intent.putStringArrayListExtra("selectedIdList", memberIds);
                startActivityForResult(intent, 100);
            }
        });
        tvTitleRight.setText(R.string.str_save);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Trimmed before both checks, so "  Team " is saved as "Team" and a name of only
                // spaces counts as empty; the duplicate check is an exact, case-sensitive match.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    QDUtil.showToast(context, R.string.label_name_empty);
                } else if (labelTitles.contains(name)) {
                    QDUtil.showToast(context, R.string.label_name_exist);
                } else {
                    addLabel(name);
                }
            }
        });
    }

    public final void addLabel(String name) {
        // Shown before the asynchronous call; each callback hides it again before doing anything
        // else.
        getWaitingDialog().showLoading();
        QDClient.getInstance().getFriendManager().addLabel(name, memberIds, new QDResultCallBack() {
            @Override
            public void onSuccess(Object o) {
                getWaitingDialog().hideLoading();
                Intent intent = new Intent();
                intent.putExtra("label", (QDLabel) o);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code 100 with RESULT_OK and data counts; a cancelled pick
        // keeps the previous selection and text.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            memberIds = data.getStringArrayListExtra("selectedIdList");
            memberText.setText(String.format(getString(R.string.had_selected_user), memberIds.size()));
        }
    }
}
