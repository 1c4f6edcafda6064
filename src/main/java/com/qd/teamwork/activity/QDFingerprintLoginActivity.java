package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qd.teamwork.R;
import com.qd.teamwork.fragment.QDFingerprintDialogFragment;

import javax.crypto.Cipher;

import unnamed.FingerprintHelper;

/**
 * Unlocks a stored login with a fingerprint before the main screen; the splash screen opens it
 * with the extras it gives the main screen, and they are passed on. The password login is the
 * way out when the fingerprint does not do.
 */
public class QDFingerprintLoginActivity extends QDBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isFullScreen = true;
        isDarkStatus = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_login);

        findViewById(R.id.tv_fingerprint_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFingerprintDialog();
            }
        });
        findViewById(R.id.tv_password_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        });
        // The dialog opens at once. The fingerprint button reopens it after it is closed.
        showFingerprintDialog();
    }

    public final void showFingerprintDialog() {
        Cipher cipher;
        try {
            cipher = FingerprintHelper.createCipher();
        } catch (Exception e) {
            // No usable key (e.g. the fingerprints changed): log in with the password.
            e.printStackTrace();
            toLoginActivity();
            return;
        }
        QDFingerprintDialogFragment fragment = new QDFingerprintDialogFragment();
        fragment.setCipher(cipher);
        fragment.setCallback(new FingerprintHelper.FingerprintCallback() {
            @Override
            public void onResult(boolean enabled) {
                // A failed check does not retry here; it goes to the password login.
                if (enabled) {
                    toMainActivity();
                } else {
                    toLoginActivity();
                }
            }
        });
        fragment.show(getSupportFragmentManager(), "QDFingerprintDialogFragment");
    }

    public final void toMainActivity() {
        Intent intent = new Intent(context, QDMainActivity.class);
        // getExtras is null when the splash screen passed none. Otherwise the same extras reach
        // the main screen.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // CLEAR_TASK with NEW_TASK empties the task, so back from the main screen cannot return to
        // this screen or the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
