// Stand-in for the vivo VoIP Service Kit's log helper (CallKitLog; vendor download, served by no
// registry), which the kit's CallKitManager (src/main/java/unnamed) calls: writes to android.util.Log.
package unnamed;

import android.util.Log;

public class CallKitLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
