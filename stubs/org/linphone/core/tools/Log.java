// Stand-in for the Linphone SDK (org.linphone.core, a SIP VoIP engine from Linphone's own repository, served
// by no registry used here). The engine's logger; writes to android.util.Log.
package org.linphone.core.tools;

public class Log {
    public static void i(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        android.util.Log.i("Linphone", sb.toString());
    }
}
