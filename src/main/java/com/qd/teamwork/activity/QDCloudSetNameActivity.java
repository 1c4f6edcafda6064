/*
 * Edits the name of a folder or file and returns it as "info". In file mode, the part before the
 * last dot is highlighted and the cursor sits just before the extension, so typing replaces the
 * old stem while keeping the suffix. Clicking elsewhere in the field removes the highlight so
 * normal editing works. The complete button checks that the name is not empty and that the suffix
 * is kept. If the suffix changed, it asks for confirmation through sureListener.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;

import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.view.QDWarnDialog;

import unnamed.FileUtils;
import unnamed.MultiClickListener;

public class QDCloudSetNameActivity extends QDBaseActivity {
	public EditText nameInput;
	public String originalName;
	public boolean isFileMode;

	public int suffixStart;
	public String suffix;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_set_name);

		initTitleView();

		nameInput = findViewById(R.id.et_input);
		InputFilter filter = new InputFilter.LengthFilter(200);//设置最大长度
		InputFilter[] filterArray = {filter};
		nameInput.setFilters(filterArray);

		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.cloud_create_folder);
		}
		tvTitleBack.setText(title);

		originalName = getIntent().getStringExtra("info");
		isFileMode = getIntent().getBooleanExtra("isFile", false);

		tvTitleRight.setText(R.string.str_complete);

		// With no original name the complete button shows at once. Otherwise its visibility is
		// left to the text watcher, which hides it while the text equals originalName.
		if (TextUtils.isEmpty(originalName)) {
			tvTitleRight.setVisibility(View.VISIBLE);
		} else {
			nameInput.setText(originalName);
			nameInput.setSelection(nameInput.length());
		}

		// When "isFile" is true the caller must also pass "info", because contains() is called on
		// originalName.
		if (isFileMode && originalName.contains(".")) {
			suffixStart = originalName.lastIndexOf(".");
			suffix = originalName.substring(suffixStart);

			SpannableString spannable = new SpannableString(originalName);
			// INCLUSIVE_EXCLUSIVE means text typed at suffixStart does not extend the span, so the
			// span's end stays at the cursor.
			spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#AC00FF30")), 0, suffixStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // 添加背景
			nameInput.setText(spannable);
			nameInput.setSelection(suffixStart);

			nameInput.setFocusableInTouchMode(true);
			nameInput.requestFocus();
			FileUtils.showSoftInput(nameInput, context);
		}

		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(originalName)) {
					if (TextUtils.equals(s, originalName)) {
						tvTitleRight.setVisibility(View.GONE);
					} else {
						tvTitleRight.setVisibility(View.VISIBLE);
					}
				}

				if (isFileMode) {
					// Example: with "report.pdf", suffixStart is 6. Typing "x" at 6 gives
					// "reportx.pdf" with the span still ending at 6, which equals start. The
					// span's range 0 to 6 is deleted, leaving "x.pdf".
					BackgroundColorSpan[] colorBg = nameInput.getText().getSpans(0, nameInput.length(), BackgroundColorSpan.class);
					for (BackgroundColorSpan beforeSpan : colorBg) {
						int endSpan = nameInput.getText().getSpanEnd(beforeSpan);
						if (endSpan == start) {
							int startSpan = nameInput.getText().getSpanStart(beforeSpan);
							nameInput.getText().delete(startSpan, endSpan);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		//EditText设置点击事件，切换光标坐标
		nameInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFileMode) {
					BackgroundColorSpan[] colorBg = nameInput.getText().getSpans(0, nameInput.length(), BackgroundColorSpan.class);
					int position = nameInput.getSelectionStart();
					// A click anywhere other than suffixStart while the highlight remains resets
					// the text to a plain string, dropping the span. The cursor is then put back,
					// limited to the text length.
					if (colorBg.length != 0 && (position != suffixStart)) {//点后缀名前面的位置
						nameInput.setText(nameInput.getText().toString());
						if (position > nameInput.length()) {
							nameInput.setSelection(nameInput.length());
						} else {
							nameInput.setSelection(position);
						}
					}
				}
			}
		});

		tvTitleRight.setOnClickListener(new MultiClickListener() {
			@Override public void onMultiClick(View v) {
				// Leading and trailing spaces are removed before any check and before the result
				// is returned.
				String info = nameInput.getText().toString().trim();
				if (TextUtils.isEmpty(info)) {
					QDUtil.showToast(context, R.string.cloud_file_or_folder_name_empty);
					return;
				}
				// A name that is only the suffix, such as ".pdf", is rejected like an empty name.
				if (isFileMode && suffix != null && suffix.equalsIgnoreCase(info)) {
					QDUtil.showToast(context, R.string.cloud_file_or_folder_name_empty);
					return;
				}
				// Example: "report.doc" with suffix ".pdf" opens the confirmation dialog instead
				// of returning.
				if (isFileMode && suffix != null && !info.endsWith(suffix)) {
					getWarnDialog().setShowCancel(true);
					getWarnDialog().setContentText(R.string.modify_info_modify_suffix);
					getWarnDialog().setTitleText(R.string.modify_info_modify_title);
					getWarnDialog().setSureListener(sureListener);
					getWarnDialog().showDialog();
					return;
				}

				Intent intent = new Intent();
				intent.putExtra("info", info);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls the inherited hideSoftInput each time the screen pauses, which also covers the
		// keyboard opened in file mode.
		hideSoftInput();
	}

	/**
	 * Initialized with the object, so it is already set when the complete handler passes it to the
	 * dialog. Unlike the complete handler, it returns the text without trimming.
	 */
	public QDWarnDialog.SureListener sureListener = new QDWarnDialog.SureListener() {
		@Override public void onSure() {
			String info = nameInput.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("info", info);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
