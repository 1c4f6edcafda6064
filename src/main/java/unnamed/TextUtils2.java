/*
 * Null-safe emptiness check: null and zero-length sequences both count as empty.
 */
package unnamed;

public final class TextUtils2 {
  public static boolean isEmpty(CharSequence str) {
    return str == null || str.length() == 0;
  }
}
