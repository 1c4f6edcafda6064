/*
 * Receives tracking events as two strings plus either a Bundle or an arbitrary object payload.
 */
package unnamed;

import android.os.Bundle;

public interface EventTracker {
    void onEvent(String str, String str2, Bundle bundle);

    void onEventData(String str, String str2, Object obj);
}
