package com.eldanix.base.util.encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Message encryption state of the socket link. The login reply gives the secret and the type
 * (1 AES-256, 2 SM4, anything else plain). A frame key is SHA-256 over the secret's UTF-8 bytes
 * followed by the two key bytes of the frame head (32 bytes; QDSM4 uses the first 16). The login
 * frame (code 5) is sent before any secret exists, so its key uses the fixed LOGIN_SECRET instead.
 */
public class QDEncryptUtil {

    /** The fixed app constant of the login key, shared with the server. */
    private static final String LOGIN_SECRET = "QDTeamwork#Login@Key";

    private static QDEncryptUtil instance;

    private String secret = "";
    private int encryptMode;

    public QDEncryptUtil() {
    }

    public static synchronized QDEncryptUtil getInstance() {
        if (instance == null) {
            instance = new QDEncryptUtil();
        }
        return instance;
    }

    public synchronized void init(String secret, int type) {
        // A null secret is kept as "".
        this.secret = secret == null ? "" : secret;
        // Unknown types fall back to 0, so frames go unencrypted.
        this.encryptMode = (type == 1 || type == 2) ? type : 0;
    }

    /**
     * @return 1 AES-256, 2 SM4, 0 no encryption
     */
    public synchronized int getEncryptMode() {
        return encryptMode;
    }

    public byte[] getEncryptKey(byte key1, byte key2) {
        return getEncryptKey(key1, key2, false);
    }

    /**
     * Synchronized, so a key is never built from a secret that init or reset is changing.
     */
    public synchronized byte[] getEncryptKey(byte key1, byte key2, boolean loginKey) {
        // Example: secret s with head bytes 0x01 and 0x02 hashes the bytes of s followed by 01 02,
        // always giving 32 bytes.
        byte[] base = (loginKey ? LOGIN_SECRET : secret).getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[base.length + 2];
        System.arraycopy(base, 0, data, 0, base.length);
        data[base.length] = key1;
        data[base.length + 1] = key2;
        return QDSHA.SHA256(data);
    }

    public synchronized void reset() {
        secret = "";
        encryptMode = 0;
    }

    public void exit() {
        // Logout only clears the state; the same instance serves the next login.
        reset();
    }
}
