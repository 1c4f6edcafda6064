/*
 * Keeps a token string in a static field shared by the whole process, read through getToken.
 */
package unnamed;

public final class TokenHolder {

    public static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
    }

}
