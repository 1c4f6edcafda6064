/*
 * Shows the result of a clock or sign action: the time, the location and either an input for an
 * optional mark or the mark already saved. A host sets the record through bindData, which may run
 * before or after the views exist, so the same display logic is applied in bindData and again in
 * onActivityCreated. Submit, skip and close all return to the clock screen of QDClockActivity. A
 * non-empty mark is first sent through the sign manager, and only a successful reply switches
 * screens.
 */
package com.qd.teamwork.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDClockActivity;

import unnamed.DateUtils;

public class QDClockSuccessFragment extends QDBaseFragment implements View.OnClickListener, TextWatcher {
    public View rootView;
    public ImageView closeIcon;
    public ImageView successIcon;
    public TextView timeText;
    public TextView locationText;
    public EditText markInput;
    public TextView countText;
    public TextView submitText;
    public TextView skipText;
    public TextView markText;
    public LinearLayout markLayout;

    /**
     * Record values kept in fields so that onActivityCreated can apply them when bindData ran
     * before the views were bound.
     */
    public String signId;
    public long time;
    public String location;
    public boolean isNew;
    public boolean isSign;
    public String mark;

    /**
     * The isNew flag travels in the arguments bundle and is read back in onAttach, then passed
     * unchanged to recordSet.
     */
    public static QDClockSuccessFragment newInstance(boolean isNew) {
        QDClockSuccessFragment fragment = new QDClockSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNew", isNew);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, so view state such as typed
        // text outlives a view re-creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sign_success, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        closeIcon = view.findViewById(R.id.iv_close);
        successIcon = view.findViewById(R.id.iv_success);
        timeText = view.findViewById(R.id.tv_time);
        locationText = view.findViewById(R.id.tv_location);
        markInput = view.findViewById(R.id.et_mark);
        countText = view.findViewById(R.id.tv_count);
        submitText = view.findViewById(R.id.tv_submit);
        skipText = view.findViewById(R.id.tv_skip);
        markText = view.findViewById(R.id.tv_mark);
        markLayout = view.findViewById(R.id.layout_mark);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        timeText.setText(DateUtils.formatDate(time, "HH:mm:ss"));
        locationText.setText(location);
        // A true isSign shows the saved mark as read-only text and hides the input, submit and
        // skip controls; false shows the input with submit and skip.
        if (isSign) {
            successIcon.setImageResource(R.mipmap.ic_sign_success);
            markLayout.setVisibility(View.GONE);
            markText.setText(mark);
            markText.setVisibility(View.VISIBLE);
            submitText.setVisibility(View.GONE);
            skipText.setVisibility(View.GONE);
        } else {
            successIcon.setImageResource(R.mipmap.ic_clock_success);
            markLayout.setVisibility(View.VISIBLE);
            markText.setVisibility(View.GONE);
            submitText.setVisibility(View.VISIBLE);
            skipText.setVisibility(View.VISIBLE);
        }
        // Listeners are attached after the visibility setup, so the counter only reacts to edits
        // made from here on.
        markInput.addTextChangedListener(this);
        submitText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A missing key falls back to false.
        isNew = getArguments().getBoolean("isNew", false);
    }

    /**
     * Stores the values, then updates any views that are already bound; before onViewCreated the
     * fields are only applied later by onActivityCreated.
     */
    public void bindData(String signId, long time, String location, String mark, boolean isSign) {
        this.signId = signId;
        this.time = time;
        this.location = location;
        this.isSign = isSign;
        this.mark = mark;
        if (timeText != null) {
            timeText.setText(DateUtils.formatDate(time, "HH:mm:ss"));
        }
        if (locationText != null) {
            locationText.setText(location);
        }
        if (successIcon != null) {
            if (isSign) {
                successIcon.setImageResource(R.mipmap.ic_sign_success);
                markLayout.setVisibility(View.GONE);
                markText.setText(mark);
                markText.setVisibility(View.VISIBLE);
                submitText.setVisibility(View.GONE);
                skipText.setVisibility(View.GONE);
            } else {
                successIcon.setImageResource(R.mipmap.ic_clock_success);
                markLayout.setVisibility(View.VISIBLE);
                markText.setVisibility(View.GONE);
                submitText.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Close and skip share one branch, so both discard the typed mark without sending it.
        switch (v.getId()) {
            case R.id.tv_submit:
                submitRecord();
                break;
            case R.id.iv_close:
            case R.id.tv_skip:
                // Clearing matters because the cached root view keeps the EditText, which would
                // otherwise show the old mark on the next display.
                markInput.setText("");
                ((QDClockActivity) getActivity()).showClockFragment();
                break;
        }
    }

    /**
     * With an empty mark nothing is sent and the screen behaves like skip; otherwise the loading
     * dialog covers the request until either callback hides it.
     */
    public final void submitRecord() {
        if (TextUtils.isEmpty(markInput.getText().toString())) {
            markInput.setText("");
            ((QDClockActivity) getActivity()).showClockFragment();
            return;
        }
        getWaitingDialog().showLoading();
        // The request carries the record id, the current input text and the isNew flag from the
        // arguments.
        QDClient.getInstance().getSignManager().recordSet(signId, markInput.getText().toString(), isNew, new QDResultCallBack() {
            @Override
            public void onError(String errMsg) {
                getWaitingDialog().hideLoading();
                // On error the screen stays open with the text intact, so the user can retry.
                QDUtil.showToast(context, errMsg);
            }

            @Override
            public void onSuccess(Object result) {
                getWaitingDialog().hideLoading();
                ((QDClockActivity) getActivity()).showClockFragment();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The mark is limited to 50 characters
        if (s.length() > 50) {
            // Pasting to reach 53 characters keeps the first 50. The setText call fires this
            // method again with length 50, which does not pass the check, and the cursor is moved
            // to the end.
            markInput.setText(s.toString().substring(0, 50));
            markInput.setSelection(markInput.length());
        }
        // The counter reads the field rather than s, so after truncation it shows 50/50.
        countText.setText(markInput.getText().length() + "/50");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
