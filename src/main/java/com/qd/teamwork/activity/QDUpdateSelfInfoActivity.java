/*
 * Edits one text value from the caller and returns it as a result. The "info", "mode" and "title"
 * extras prefill the field, set the header and pick the keyboard, length limit and email check.
 * The save button hides while the text equals the original, ignoring case. Saving returns
 * RESULT_OK with the edited "info" and the unchanged "mode", then finishes.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;

import unnamed.FileUtils;

/**
 * 用户修改个人信息的界面
 */
public class QDUpdateSelfInfoActivity extends QDBaseActivity implements TextWatcher
{
    public EditText input;
    public String title;
    /**
     * Compared only through TextUtils.equals, so a missing (null) extra matches no mode and gets
     * none of the special handling.
     */
    public String mode;
    public String info;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_self_info);
        initTitleView();
        input = findViewById(R.id.et_input);
        tvTitleRight.setText(R.string.str_save);
        info = getIntent().getStringExtra("info");
        mode = getIntent().getStringExtra("mode");
        title = getIntent().getStringExtra("title");
        // The field is filled before this activity registers as its watcher, so the prefill does
        // not fire onTextChanged; save visibility only changes once the user edits.
        input.setText(info);
        input.setSelection(input.length());
        tvTitleBack.setText(title);

        // 如果是电话或者手机, 则显示电话键盘.
        if (TextUtils.equals(mode, "mobile") || TextUtils.equals(mode, "phone"))
        {
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        // 简介最多输入50个字符
        if (TextUtils.equals(mode, "intro"))
        {
            // The filter limits later edits only; text already set above is not trimmed, so a
            // longer existing intro stays as it is.
            input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        }

        // 监听输入框
        input.addTextChangedListener(this);

        // 保存
        tvTitleRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String value = input.getText().toString();
                // 如果是邮箱, 则判断输入是否合法.
                if (TextUtils.equals(mode, "email") && !FileUtils.isValidEmail(value))
                {
                    QDUtil.showToast(context, R.string.warn_enter_the_correct_email);
                    return;
                }

                // Reached for every mode except an invalid email, which shows a toast and keeps
                // the screen open.
                Intent intent = new Intent();
                intent.putExtra("info", input.getText().toString());
                intent.putExtra("mode", mode);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Case-only edits count as unchanged: with info "Bob", typing "bob" hides save. If info is
        // null, equalsIgnoreCase returns false and save stays visible.
        if (s.toString().equalsIgnoreCase(info))
        {
            tvTitleRight.setVisibility(View.GONE);
        }
        else
        {
            tvTitleRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }
}
