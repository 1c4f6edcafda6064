package com.eldanix.base.util.encrypt;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SM4 (ECB, PKCS7 padding) through BouncyCastle. SM4 keys are 128 bits, so a longer key (such as
 * the 32-byte session key of QDEncryptUtil) is cut to its first 16 bytes.
 */
public class QDSM4 {

    /**
     * @param mode 1 encrypt, 0 decrypt
     */
    public static byte[] SM4(byte[] data, byte[] key, int mode) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        // mode 1 encrypts and any other value decrypts. Keys over 16 bytes keep their first 16;
        // shorter keys are passed on and the engine rejects them.
        cipher.init(mode == 1, new KeyParameter(key.length > 16 ? Arrays.copyOf(key, 16) : key));
        // getOutputSize is an upper bound, so the result is trimmed to the real length at the end.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int len = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            len += cipher.doFinal(out, len);
        } catch (InvalidCipherTextException e) {
            // Bad padding on decrypt surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return Arrays.copyOf(out, len);
    }
}
