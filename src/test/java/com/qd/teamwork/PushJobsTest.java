/*
 * Checks that push start-up picks the vendor SDK by the device manufacturer and copies the
 * resulting token into the QDLoginInfo singleton, and that incoming audio/video and meeting
 * commands open the matching call screen. start() fixes the manufacturer, registers the two vendor
 * receivers, calls initPush and then drains the main looper, so any work posted during start-up
 * has run before the assertions. The call tests feed a QDAVCmd straight into the callback managers
 * and drain the looper. They then take the intent the application started and build that activity
 * from it, to check what the screen shows.
 */
package com.qd.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.eldanix.base.callback.QDAvCallBackManager;
import com.eldanix.base.callback.QDMeetingCallBackManager;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.activity.QDAVActivity;
import com.qd.teamwork.activity.QDCallMultiActivity;
import com.qd.teamwork.entity.QDCallMember;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * Push: QDApplication starts the vendor push SDK of the phone it runs on and keeps the token it
 * hands back (sent at login as IPushID); an incoming audio/video request opens the call screen.
 * The vendor receivers are registered here as the manifest declares them; StandInApplication binds the
 * SDK's service as the host does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class PushJobsTest {

    /**
     * The manufacturer must be set before initPush, because each test expects initPush to choose
     * its vendor from it. The receivers are registered first, so anything broadcast once the SDK
     * is started can reach them; RECEIVER_NOT_EXPORTED keeps them to broadcasts from inside the
     * app.
     */
    private QDApplication start(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        QDApplication app = (QDApplication) RuntimeEnvironment.getApplication();
        app.registerReceiver(new QDXiaomiMessageReceiver(), new IntentFilter(PushMessageReceiver.ACTION_RECEIVE_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
        app.registerReceiver(new QDVivoMessageReceiver(), new IntentFilter(OpenClientPushMessageReceiver.ACTION_RECEIVE), Context.RECEIVER_NOT_EXPORTED);
        app.initPush();
        // Without draining the main looper, callbacks posted during initPush would not have run
        // yet and the token could still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void xiaomiTokenReachesTheLoginInfo() {
        QDApplication app = start("Xiaomi");
        // A Xiaomi device is expected to report push type 2; the vivo and OPPO tests expect 5 and
        // 6.
        assertEquals(2, app.getPushType());
        assertNotNull(app.getPushToken());
        // The equality proves the token the app holds was handed on to the login info, which is
        // where login reads it from.
        assertEquals(app.getPushToken(), QDLoginInfo.getInstance().getPushToken());
    }

    @Test
    public void vivoTokenReachesTheLoginInfo() {
        QDApplication app = start("vivo");
        assertEquals(5, app.getPushType());
        assertNotNull(app.getPushToken());
        assertEquals(app.getPushToken(), QDLoginInfo.getInstance().getPushToken());
    }

    @Test
    public void oppoTokenReachesTheLoginInfo() {
        QDApplication app = start("OPPO");
        assertEquals(6, app.getPushType());
        assertNotNull(app.getPushToken());
        assertEquals(app.getPushToken(), QDLoginInfo.getInstance().getPushToken());
    }

    @Test
    public void incomingVideoRequestOpensTheCallScreen() {
        QDApplication app = (QDApplication) RuntimeEnvironment.getApplication();
        // A resumed activity is set up first, so a screen is up when the call command arrives.
        Robolectric.buildActivity(Activity.class).setup();
        QDAVCmd cmd = new QDAVCmd();
        cmd.setCmdName("VideoReq");
        cmd.setSendID("u2");
        cmd.setSendName("Bob");
        cmd.setGuid("g1");
        // The body is the command's JSON payload; these assertions do not check anything from it.
        cmd.setBody("{\"mobile_url\":\"https://media.example/room?rd=42\"}");
        QDAvCallBackManager.getInstance().onAvCall(cmd);
        // The call screen is started through the main looper, so nothing shows up in the
        // started-activity queue until it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QDAVActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("u2", started.getStringExtra("userId"));
        // The default passed here is true, so the check passes only if the intent carries isAudio
        // and sets it to false, as a VideoReq should.
        assertTrue(!started.getBooleanExtra("isAudio", true));
        // Building QDAVActivity from the started intent checks that the screen takes the caller's
        // name from the extras and not from anywhere else.
        QDAVActivity screen = Robolectric.buildActivity(QDAVActivity.class, started).setup().get();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_av_name)).getText().toString());
    }

    @Test
    public void groupCallInviteOpensTheGroupCallScreen() {
        QDApplication app = (QDApplication) RuntimeEnvironment.getApplication();
        // The local user id matches the "me" entry in the invite's users list, so the receiver
        // finds itself among the members.
        QDLoginInfo.getInstance().setUserId("me");
        Robolectric.buildActivity(Activity.class).setup();
        QDAVCmd cmd = new QDAVCmd();
        cmd.setCmdName("MeetReq");
        cmd.setSendID("u2");
        // The "id" field is expected back as the roomId extra ("r1"), and Bob, the creator u2, as
        // the "user" extra.
        cmd.setBody("{\"create_uid\":\"u2\",\"target_id\":\"g1\",\"id\":\"r1\",\"md_room_id\":\"sip1\","
                + "\"users\":[{\"id\":\"u2\",\"name\":\"Bob\",\"status\":1},{\"id\":\"me\",\"name\":\"Me\",\"status\":0}]}");
        QDMeetingCallBackManager.getInstance().onMeetingReceive(cmd);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(QDCallMultiActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("r1", started.getStringExtra("roomId"));
        // The extra is read back as a QDCallMember parcelable; the cast fails if the screen was
        // handed another type.
        assertEquals("Bob", ((QDCallMember) started.getParcelableExtra("user")).getName());
        QDCallMultiActivity screen = Robolectric.buildActivity(QDCallMultiActivity.class, started).setup().get();
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }
}
