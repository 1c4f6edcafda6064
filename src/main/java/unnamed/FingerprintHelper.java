package unnamed;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Fingerprint login support: whether the device can use it, and the cipher that
 * QDFingerprintDialogFragment authenticates with.
 */
public class FingerprintHelper {
    public static final String KEY_NAME = "qd_fingerprint";

    public interface FingerprintCallback {
        void onResult(boolean enabled);
    }

    /**
     * A sensor with at least one enrolled finger.
     */
    public static boolean isAvailable(Context context) {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * AES/CBC/PKCS7 for encryption, with a key in the AndroidKeyStore that needs the user's
     * fingerprint; made once and then reused.
     */
    public static Cipher createCipher() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // A KeyStore must be loaded before any lookup; the AndroidKeyStore takes no stream or
        // password.
        keyStore.load(null);
        // The key is generated only when its alias is missing, so later calls reuse the same key.
        if (!keyStore.containsAlias(KEY_NAME)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            generator.generateKey();
        }
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // Encrypt mode lets the keystore pick a fresh random IV on each init.
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
        return cipher;
    }
}
