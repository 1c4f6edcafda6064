/*
 * Checks the encryption helpers: SHA-256 as lowercase hex, the password cipher's string round
 * trip, and AES-256 and SM4 on byte frames with a derived 32-byte key. SM4 is also checked against
 * a standard vector.
 */
package com.eldanix.base.util.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.junit.Test;

public class QDCipherTest {

    @Test
    public void sha256KnownVectors() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", QDSHA.SHA256("abc"));
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", QDSHA.SHA256(""));
    }

    @Test
    public void passwordCipherRoundTrips() {
        String enc = QDAES256.encryptPwd("p@ss 密码");
        assertNotEquals("p@ss 密码", enc);
        assertEquals("p@ss 密码", QDAES256.decryptPwdToString(enc));
        // A trailing newline on the ciphertext still decrypts to the same password.
        assertEquals("p@ss 密码", QDAES256.decryptPwdToString(enc + "\n"));
    }

    @Test
    public void frameCiphersRoundTrip() throws Exception {
        // The key is derived from two bytes and a flag. Changing only the second byte from -3 to
        // -2 must give a different key.
        byte[] key = QDEncryptUtil.getInstance().getEncryptKey((byte) 7, (byte) -3, true);
        assertEquals(32, key.length);
        assertFalse(java.util.Arrays.equals(key, QDEncryptUtil.getInstance().getEncryptKey((byte) 7, (byte) -2, true)));
        byte[] data = "VideoReq g%201\nsubject:x\n\n{}".getBytes(StandardCharsets.UTF_8);

        byte[] aes = QDAES256.encrypt(data, key, Cipher.ENCRYPT_MODE);
        // The ciphertext length is a whole number of 16-byte blocks, so the frame is padded before
        // encryption.
        assertEquals(0, aes.length % 16);
        assertArrayEquals(data, QDAES256.encrypt(aes, key, Cipher.DECRYPT_MODE));

        // Mode 1 encrypts and mode 0 decrypts, as the round trip below uses them.
        byte[] sm4 = QDSM4.SM4(data, key, 1);
        assertEquals(0, sm4.length % 16);
        // Compares only the first data.length bytes: the ciphertext must differ from the plaintext
        // there, so the output is not a copy of the input.
        assertFalse(java.util.Arrays.equals(data, java.util.Arrays.copyOf(sm4, data.length)));
        assertArrayEquals(data, QDSM4.SM4(sm4, key, 0));
    }

    @Test
    public void sm4StandardVector() {
        // GB/T 32907-2016 example 1: key = plaintext = 0123456789abcdeffedcba9876543210
        byte[] k = hex("0123456789abcdeffedcba9876543210");
        byte[] out = QDSM4.SM4(k, k, 1);
        // Only the first 16 bytes are compared, because the output may run past the single input
        // block.
        assertEquals("681edf34d206965e86b3e94f536e4246", QDSHA.toHex(java.util.Arrays.copyOf(out, 16)));
    }

    /**
     * Two hex characters make one byte; for example "fe" parses to 254 and casts to -2.
     */
    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
