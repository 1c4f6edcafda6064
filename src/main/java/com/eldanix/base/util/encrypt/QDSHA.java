/*
 * Computes SHA-256 digests; the String form hashes UTF-8 bytes and returns 64 lowercase hex
 * characters.
 */
package com.eldanix.base.util.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lowercase hex text (request signatures, authen).
 */
public class QDSHA {

    public static String SHA256(String str) {
        return toHex(SHA256(str.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Raw 32-byte digest; QDEncryptUtil uses it directly as a frame key.
     */
    static byte[] SHA256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF drops sign extension: byte 0xAB (-85) yields 'a' then 'b'.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
