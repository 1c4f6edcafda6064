/*
 * Lets the user type a message of at most 200 characters and sends the trimmed text back to the
 * caller under "info" with RESULT_OK. A counter below the field shows the current length out of
 * 200, and an empty or all-space message is ignored.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qd.teamwork.R;

import unnamed.MultiClickListener;

public class QDCreateSignActivity extends QDBaseActivity {

    public EditText messageInput;
    public TextView countLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sign_message);
        initTitleView();
        tvTitleBack.setText(R.string.create_sign_message);
        messageInput = findViewById(R.id.et_input);
        countLabel = findViewById(R.id.tv_count);
        tvTitleRight.setText(R.string.str_send);
        tvTitleRight.setVisibility(View.VISIBLE);
        // The length filter caps input at 200 characters, so the counter never goes past the
        // limit.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        countLabel.setText(getString(R.string.index_of_size, "0", "200"));
        tvTitleRight.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Trimming means an all-space message returns here with no feedback and the screen
                // stays open.
                String content = messageInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("info", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts the untrimmed text, so leading and trailing spaces are
                // included.
                countLabel.setText(getString(R.string.index_of_size, "" + s.length(), "200"));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideSoftInput();
    }
}
