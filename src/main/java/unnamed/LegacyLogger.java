/*
 * Deprecated pass-through that forwards each message unchanged to AppInfo.log.
 */
package unnamed;

@Deprecated
public final class LegacyLogger {
    public static void log(String message) {
        AppInfo.log(message);
    }
}
