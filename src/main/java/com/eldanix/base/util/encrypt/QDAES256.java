package com.eldanix.base.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (ECB, PKCS5 padding) for socket frames, and the password cipher: the UTF-8 text is
 * encrypted with the fixed app key PWD_KEY and sent as Base64; decryptPwd inverts encryptPwd.
 */
public class QDAES256 {

    /**
     * PKCS5 padding rounds output up to the next 16 bytes, e.g. 20 bytes give 32 and 16 bytes also
     * give 32.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /** 32 bytes: the fixed app key of the password cipher, shared with the server. */
    private static final byte[] PWD_KEY = "QDTeamwork#Pwd@AES256-Key.2024!!".getBytes(StandardCharsets.UTF_8);

    /**
     * @param cipherMode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
     */
    public static byte[] encrypt(byte[] data, byte[] key, int cipherMode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key length picks the AES variant; only keys of 16, 24 or 32 bytes are accepted.
        cipher.init(cipherMode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static String encryptPwd(String pwd) {
        try {
            return Base64.getEncoder().encodeToString(encrypt(pwd.getBytes(StandardCharsets.UTF_8), PWD_KEY, Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decryptPwd(String text) {
        try {
            // Whitespace around the text is trimmed before Base64 decoding. Bad Base64, a wrong
            // key or bad padding all surface as IllegalArgumentException.
            return encrypt(Base64.getDecoder().decode(text.trim()), PWD_KEY, Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decryptPwdToString(String text) {
        try {
            // Any failure, null text included, yields "".
            return new String(decryptPwd(text), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
