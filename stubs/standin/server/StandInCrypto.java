// Stand-in for the IM server's socket protocol (local runs and tests): the server's side of the
// client's cipher rules, taken from the SDK's own com.eldanix.base.util.encrypt classes so both
// ends always agree (login-frame key, password cipher).
package standin.server;

import com.eldanix.base.util.encrypt.QDAES256;
import com.eldanix.base.util.encrypt.QDEncryptUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;

final class StandInCrypto {

    private StandInCrypto() {
    }

    /** Body of a frame of encrypt type 3: AES with the login key made from the head's key bytes. */
    static byte[] decryptLoginBody(ImFrame head, byte[] body) throws Exception {
        if (head.encryptType != 3) throw new IllegalStateException("encrypt type " + head.encryptType + " not used by this server");
        byte[] key = QDEncryptUtil.getInstance().getEncryptKey(head.key1, head.key2, true);
        return QDAES256.encrypt(body, key, Cipher.DECRYPT_MODE);
    }

    /**
     * True when the secret sent in LGN param 2 matches the expected clear text under the client's
     * entype rule (QDSystemOption.setPassword): 0 and -2 clear, 1 MD5 hex, 2 QDAES256.encryptPwd.
     */
    static boolean matches(String sent, int entype, String expected) {
        if (sent == null || expected == null || expected.isEmpty()) return false;
        switch (entype) {
            case 1:
                return sent.equalsIgnoreCase(md5(expected));
            case 2:
                try {
                    return expected.equals(new String(QDAES256.decryptPwd(sent), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    return false;
                }
            case -1:
                return false;
            default:
                return expected.equals(sent);
        }
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
