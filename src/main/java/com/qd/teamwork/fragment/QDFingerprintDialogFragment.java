/*
 * Shows a centred dialog that runs one fingerprint authentication with the supplied cipher and
 * reports the outcome to a callback. Authentication starts in every onResume and is cancelled in
 * onPause, so each time the dialog comes back to the front a fresh attempt begins. Each result
 * changes the prompt text, then `dismissTask` runs 1.5 s later on `handler` to restore the idle
 * prompt. After a success or an error it also passes the stored fingerprint flag to `callback` and
 * closes the dialog. `setCipher` and `setCallback` must be called before the dialog is shown,
 * because onResume already uses the cipher.
 */
package com.qd.teamwork.fragment;

import android.graphics.Color;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;

import javax.crypto.Cipher;

import unnamed.FingerprintHelper;
import unnamed.MultiClickListener;

public class QDFingerprintDialogFragment extends DialogFragment {

    /**
     * Wrapped in a new CryptoObject on every startAuthentication call, so a cipher set through
     * setCipher must be in place before onResume.
     */
    public Cipher cipher;
    public CancellationSignal cancellationSignal;
    /**
     * Set only by cancelAuthentication. The error callback checks it so that the error which
     * follows a cancel does not show the failure state or close the dialog.
     */
    public boolean cancelled;
    public Handler handler;
    public FingerprintManager fingerprintManager;
    public TextView fingerprintText;
    public TextView cancelText;
    public FingerprintHelper.FingerprintCallback callback;
    /**
     * Decides whether dismissTask closes the dialog. It is true after a success or an error, and
     * false after a single failed attempt so the user can try again.
     */
    public boolean finished;

    public Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            fingerprintText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_fingerprint, 0, 0, 0);
            fingerprintText.setText(R.string.fingerprint_identification);
            fingerprintText.setTextColor(getResources().getColor(R.color.colorTextGray, null));
            if (finished) {
                if (callback != null) {
                    // The callback gets the flag stored in QDSDKConfig, not the attempt result.
                    // After a success it was set true just before. After an error it is whatever
                    // value was already stored.
                    callback.onResult(QDSDKConfig.getInstance().getConfigFingerprint());
                }
                dismiss();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here rather than in onCreateView, after the layout has been inflated and
        // attached.
        fingerprintText = getView().findViewById(R.id.tv_fingerprint);
        cancelText = getView().findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
        // Created in onCreate, so it posts to the looper of the thread that created the fragment.
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawableResource(R.color.colorTransparent);//这2行设置透明背景
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        window.setWindowAnimations(R.style.PauseDialogAnimation);
        params.gravity = Gravity.CENTER;
        // The dialog takes 80% of the display width; on a 1080 px wide screen that is 864 px.
        params.width = (int) (outSize.x * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause and restarting on resume keeps the sensor listening only while the
        // dialog is in the foreground.
        cancelAuthentication();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAuthentication();
    }

    @Override
    public void onDestroyView() {
        // Drops a pending dismissTask so it cannot touch the views or call dismiss after the view
        // is gone.
        handler.removeCallbacks(dismissTask);
        super.onDestroyView();
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public void setCallback(FingerprintHelper.FingerprintCallback callback) {
        this.callback = callback;
    }

    public final void startAuthentication() {
        cancelled = false;
        // A new signal each time, because a CancellationSignal stays cancelled once cancel has
        // been called.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // An error that arrives after our own cancel is ignored.
                if (cancelled) {
                    return;
                }
                QDLog.e("111", "onAuthenticationError");
                fingerprintText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_fingerprint_failed, 0, 0, 0);
                fingerprintText.setText(R.string.failed_number_too_many);
                fingerprintText.setTextColor(Color.parseColor("#F43530"));
                // An error ends the session, so the dialog closes once the delayed task runs.
                finished = true;
                handler.postDelayed(dismissTask, 1500);
            }

            @Override
            public void onAuthenticationFailed() {
                QDLog.e("111", "onAuthenticationFailed");
                fingerprintText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_fingerprint_failed, 0, 0, 0);
                fingerprintText.setText(R.string.failed_once);
                fingerprintText.setTextColor(Color.parseColor("#F43530"));
                // A single mismatch keeps the dialog open; the delayed task only resets the
                // prompt.
                finished = false;
                handler.postDelayed(dismissTask, 1500);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                QDLog.e("111", "onAuthenticationHelp: " + helpCode + ", " + helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                QDLog.e("111", "onAuthenticationSucceeded");
                // Persisted before the delayed task runs, so the callback then reads true.
                QDSDKConfig.getInstance().setConfigFingerprint(true);
                fingerprintText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_rounded_selected, 0, 0, 0);
                fingerprintText.setText(R.string.fingerprint_match);
                fingerprintText.setTextColor(Color.parseColor("#318AFD"));
                finished = true;
                handler.postDelayed(dismissTask, 1500);
            }
        }, null);
    }

    public final void cancelAuthentication() {
        // The null check makes repeated calls harmless; the second call finds no signal and does
        // nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
            cancelled = true;
        }
    }

}
