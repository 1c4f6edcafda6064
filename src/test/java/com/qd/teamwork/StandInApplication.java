package com.qd.teamwork;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.eldanix.base.service.QDIMService;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric, with the host's part done first: QDApplication.onCreate binds
 * QDIMService (QDClient.init), which Robolectric does not create by itself, so the service is
 * built and its binder registered before the app's own start runs.
 */
public class StandInApplication extends QDApplication {
    @Override
    public void onCreate() {
        // create() runs the service's onCreate before onBind is asked for its binder.
        QDIMService service = Robolectric.buildService(QDIMService.class).create().get();
        // The component must be the one the app binds to, or Robolectric hands the bind no binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, QDIMService.class),
                service.onBind(new Intent(this, QDIMService.class)));
        super.onCreate();
    }
}
