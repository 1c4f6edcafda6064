/*
 * Opens the launcher activity of package com.qd.teamwork whenever this receiver gets a broadcast.
 */
package com.qd.teamwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QDSelfReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intent to start the main Activity
        Intent startIntent = context.getPackageManager().getLaunchIntentForPackage("com.qd.teamwork");
        // The launch intent is null when that package has no launcher activity, and then nothing
        // starts.
        if (null != startIntent) {
            context.startActivity(startIntent);
        }
    }

}
