package com.qd.teamwork;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Peer;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.service.QDIMService;
import com.qd.teamwork.activity.QDLoginActivity;
import com.qd.teamwork.activity.QDLoginSettingActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDSplashActivity;
import com.qd.teamwork.fragment.QDAgreementDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.Socket;
import java.security.Permission;
import java.time.Duration;

import standin.server.ImCommands;
import standin.server.ImFrame;
import standin.server.ImSocketServer;
import standin.server.StandInServer;
import unnamed.FileUtils;

/**
 * The program's start, from the real screens: the agreement on first launch,
 * the login settings, and the account login that reaches the main screen's conversation list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class StartJobsTest {

    /**
     * Stopping the harness after every test keeps server connections and client state from
     * carrying into the next test.
     */
    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /**
     * The same main/launcher intent the home screen uses to start the app.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Returns null when the splash did not show the agreement.
     */
    private static QDAgreementDialogFragment agreement(QDSplashActivity splash) {
        return (QDAgreementDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("QDAgreementDialogFragment");
    }

    /** The first launch shows the agreement; agreeing, and the splash animation, lead to the login screen. */
    @Test
    public void firstLaunchShowsAgreementAndAgreeingLeadsToLogin() throws Exception {
        StandInHarness.start();
        assertTrue(QDLoginInfo.getInstance().isFirst());
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class, launcher()).setup().get();

        QDAgreementDialogFragment dialog = agreement(splash);
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // The dialog's web view is expected to have loaded the bundled English policy page.
        assertEquals("file:///android_asset/policy_en.html", shadowOf(dialog.webView).getLastLoadedUrl());

        dialog.agreeView.performClick();
        // Two seconds of main-looper time let the splash's delayed steps run before the started
        // activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(QDLoginInfo.getInstance().isFirst());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Declining the agreement ends the app (System.exit(0)). */
    @Test
    public void decliningTheAgreementEndsTheApp() throws Exception {
        StandInHarness.start();
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class, launcher()).setup().get();
        QDAgreementDialogFragment dialog = agreement(splash);

        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkExit records the code and throws, so System.exit unwinds back into the test instead
        // of ending the JVM. The empty checkPermission allows everything else the click path
        // needs.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            dialog.disagreeView.performClick();
        } catch (SecurityException expected) {
            // System.exit was called.
        } finally {
            // The previous manager is put back in finally, so later tests run without the exit
            // trap.
            System.setSecurityManager(before);
        }
        assertEquals(0, status[0]);
        // Declining leaves the first-launch flag set, so the agreement would show again.
        assertTrue(QDLoginInfo.getInstance().isFirst());
    }

    /** A later launch shows no agreement and goes on to the login screen when logged out. */
    @Test
    public void laterLaunchSkipsTheAgreement() throws Exception {
        StandInHarness.start();
        // Saving the cleared flag matters because the splash reads the stored login info when it
        // is built.
        QDLoginInfo.getInstance().setFirst(false);
        QDLoginInfo.getInstance().save();
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class, launcher()).setup().get();
        assertEquals(null, agreement(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(QDLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The login settings refuse an empty address, cap the port, and save address and port. */
    @Test
    public void loginSettingsSaveServerAndPort() throws Exception {
        StandInHarness.start();
        QDLoginSettingActivity settings = Robolectric.buildActivity(QDLoginSettingActivity.class).setup().get();
        EditText server = settings.findViewById(R.id.et_server);
        EditText port = settings.findViewById(R.id.et_port);
        TextView error = settings.findViewById(R.id.tv_error);

        // With an empty address the save is refused with an error, and the screen stays open.
        server.setText("");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(settings.getString(R.string.error_server_empty), error.getText().toString());
        assertFalse(settings.isFinishing());

        server.setText("10.0.2.2");
        port.setText("");
        settings.findViewById(R.id.btn_save).performClick();
        assertEquals(settings.getString(R.string.error_port_empty), error.getText().toString());
        assertFalse(settings.isFinishing());

        // The field itself rewrites 70000 to 65535 as it is entered, before any save click.
        port.setText("70000");
        assertEquals("65535", port.getText().toString());
        port.setText("6001");
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        // A successful save finishes the screen and stores the port as an int.
        assertEquals("10.0.2.2", QDLoginInfo.getInstance().getLoginServer());
        assertEquals(6001, QDLoginInfo.getInstance().getLoginPort());
    }

    /** The login screen opens the settings while no server is set. */
    @Test
    public void loginWithoutServerOpensTheSettings() throws Exception {
        StandInHarness.start();
        // With no server address, a login click opens the settings instead of trying to connect.
        QDLoginInfo.getInstance().setLoginServer("");
        QDLoginInfo.getInstance().save();
        QDLoginActivity login = Robolectric.buildActivity(QDLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(QDLoginSettingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Account and password log in against the stand-in and reach the main screen, whose message tab lists the conversations. */
    @Test
    public void accountLoginReachesMainScreenWithConversations() throws Exception {
        StandInServer server = StandInHarness.start();
        // Bob's message reaches the server before alice logs in, so it can only show up in her
        // list through the login sync.
        new Peer("bob", "bob123").sendText("alice", "hello alice");

        QDLoginActivity login = Robolectric.buildActivity(QDLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("alice123");
        login.findViewById(R.id.btn_login).performClick();
        // The login runs over the socket, so the next screen appears asynchronously and is polled
        // for.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(QDMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        assertTrue(QDClient.getInstance().isOnline() && server.isOnline("alice"));
        assertTrue(QDLoginInfo.getInstance().isLogin());

        ActivityController<QDMainActivity> controller = Robolectric.buildActivity(QDMainActivity.class, next).setup();
        QDMainActivity main = controller.get();
        ListView list = main.findViewById(R.id.lv_session);
        // The session list fills asynchronously after the screen is set up.
        waitFor(() -> list.getAdapter().getCount() > 0);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            QDSession session = (QDSession) list.getAdapter().getItem(i);
            // The |= keeps any match found over all the rows.
            found |= "bob".equals(session.getId()) && "hello alice".equals(session.getSubject());
        }
        assertTrue(found);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_message).getVisibility());
    }

    /** A wrong password shows the error text and the login screen stays. */
    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        StandInServer server = StandInHarness.start();
        QDLoginActivity login = Robolectric.buildActivity(QDLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("alice");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        TextView error = login.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The shown text must equal the error text for the server's ERR_LOGIN code, turned into an
        // int for that overload.
        assertEquals(FileUtils.getErrorText(login, Integer.parseInt(ImCommands.ERR_LOGIN)), error.getText().toString());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // After a failed login nothing is started, no login is stored, and the server does not
        // count alice online.
        assertFalse(login.isFinishing() || QDLoginInfo.getInstance().isLogin() || server.isOnline("alice"));
    }

    /**
     * Logs in through the harness instead of the UI, then builds the main screen with isFromLogin
     * set, as the login screen does.
     */
    private static QDMainActivity mainAfterLogin() {
        StandInHarness.loginAndSync("alice", "alice123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        return Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();
    }

    /** Logging out leads back to the login screen. */
    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        StandInServer server = StandInHarness.start();
        QDMainActivity main = mainAfterLogin();
        QDClient.getInstance().loginOut();
        // Logging out goes back to the login screen asynchronously, so the started activity is
        // polled for.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(QDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(QDLoginInfo.getInstance().isLogin());
        // The server drops alice only after the client's logout reaches it.
        waitFor(() -> !server.isOnline("alice"));
    }

    /** A login of the same account on another phone kicks this one out, back to the login screen. */
    @Test
    public void kickOutReturnsToTheLoginScreen() throws Exception {
        StandInServer server = StandInHarness.start();
        QDMainActivity main = mainAfterLogin();
        // A second raw connection logs in to the same account. The wait stays inside the try, so
        // that connection is still open when the first is kicked out.
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), server.getSocketPort())) {
            ImFrame lgn = new ImFrame(5).addParam("alice").addParam("").addParam("alice123").addParam(0).addParam(0).addParam(5);
            lgn.order = 1;
            other.getOutputStream().write(lgn.toBytes());
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        }
        assertEquals(QDLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(QDLoginInfo.getInstance().isLogin());
    }

    /** Launched again while logged in, the app goes straight to the main screen, which logs in again with the stored token. */
    @Test
    public void launchWhileLoggedInGoesToMainAndReconnects() throws Exception {
        StandInServer server = StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // The first-launch flag is cleared and saved so the splash skips the agreement.
        QDLoginInfo.getInstance().setFirst(false);
        QDLoginInfo.getInstance().save();
        // The link drops (the app was away); the login stays stored. The service's retry, posted on the
        // drop, runs while no screen is up, so it does not reconnect before the launch.
        QDIMService service = QDClient.getInstance().getService();
        // Closing alice's connections on the server side makes the client see the link drop.
        for (ImSocketServer.Connection c : server.getSockets().online("alice")) {
            c.close();
        }
        // Waits, up to TIMEOUT_MS in 10 ms steps, until the service's handler has the reconnect
        // callback queued, so the drop has been handled before going on.
        for (long end = System.currentTimeMillis() + StandInHarness.TIMEOUT_MS; !service.handler.hasCallbacks(service.reconnect); ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Draining the looper runs the queued retry now, while no screen is up. The client stays
        // offline, but the stored login remains.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(QDClient.getInstance().isOnline());
        assertTrue(QDLoginInfo.getInstance().isLogin());

        // With a stored login, the splash goes to the main screen instead of the login screen.
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class, launcher()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QDMainActivity.class.getName(), next.getComponent().getClassName());
        // isFromLogin is false here, unlike the main screen opened from the login screen.
        assertFalse(next.getBooleanExtra("isFromLogin", false));

        Robolectric.buildActivity(QDMainActivity.class, next).setup();
        // Reconnecting happens only once the main screen is set up, and it is polled for over the
        // socket.
        waitFor(() -> QDClient.getInstance().isOnline() && server.isOnline("alice"));
    }
}
