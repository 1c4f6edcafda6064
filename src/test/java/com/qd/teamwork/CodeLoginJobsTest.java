/*
 * Drives the mobile login screen and the desktop QR confirmation screen under Robolectric against
 * the server started by StandInHarness. Each test then inspects the server's state through
 * CodeLoginCommands: the SMS code issued per mobile, and per QR guid the account, the confirmed
 * flag and the desktop token. Each test starts the server itself and tearDown stops it, so no
 * connection or login carries over. The screens answer asynchronously, so every check after a
 * click first uses waitFor on a visible effect. The QR tests log in with loginAndSync before
 * opening the screen.
 */
package com.qd.teamwork;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.activity.QDCodeLoginActivity;
import com.qd.teamwork.activity.QDLoginByMobileActivity;
import com.qd.teamwork.activity.QDMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.CodeLoginCommands;
import standin.server.ImSocketServer;
import standin.server.StandInServer;

/**
 * The program's start, from the real screens: the login with mobile number
 * and SMS code, and the confirmation of a desktop QR login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class CodeLoginJobsTest {

    /**
     * The mobile known to the server: logging in with it and its code yields the account asserted
     * below.
     */
    private static final String MOBILE = "13800000001";

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /** "send code" gets a code for the mobile (command 32); mobile and code log in as its user and reach the main screen. */
    @Test
    public void mobileAndSmsCodeReachTheMainScreen() throws Exception {
        StandInServer server = StandInHarness.start();
        QDLoginByMobileActivity screen = Robolectric.buildActivity(QDLoginByMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText(MOBILE);
        screen.findViewById(R.id.tv_send_code).performClick();
        // The send link turns disabled once its countdown starts. In the wrong-code test, an
        // unknown mobile leaves it enabled.
        waitFor(() -> !screen.sendCodeView.isEnabled());
        // The label's first value is 59, formatted into get_code_again.
        assertEquals(String.format(screen.getString(R.string.get_code_again), 59), screen.sendCodeView.getText().toString());
        // Reads the issued code straight from the server's state, in place of the SMS.
        String code = CodeLoginCommands.of(server.getState()).codeOf(MOBILE);
        assertNotNull(code);

        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        screen.findViewById(R.id.btn_login).performClick();
        // A successful login shows up as a started activity, so the test waits for one.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(QDMainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is started with isFromLogin set.
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        // Both sides must agree the account is online: the client flag and the server's connection
        // list.
        assertTrue(QDClient.getInstance().isOnline() && server.isOnline("alice"));
        assertEquals("alice", QDLoginInfo.getInstance().getAccount());
        // the code is spent
        assertNull(CodeLoginCommands.of(server.getState()).codeOf(MOBILE));

        // a dropped link logs in again with the login token under the mobile number the client keeps
        for (ImSocketServer.Connection c : server.getSockets().online("alice")) c.close();
        // The first wait sees the drop and the second sees the automatic reconnect. Without the
        // first, the second could pass before the close has taken effect.
        waitFor(() -> !QDClient.getInstance().isOnline());
        waitFor(() -> QDClient.getInstance().isOnline() && server.isOnline("alice"));
    }

    /** A wrong code shows the server's refusal and the screen stays; an unknown mobile gets no code. */
    @Test
    public void wrongSmsCodeShowsTheErrorAndStays() throws Exception {
        StandInServer server = StandInHarness.start();
        QDLoginByMobileActivity screen = Robolectric.buildActivity(QDLoginByMobileActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mobile)).setText("13900000000");
        screen.findViewById(R.id.tv_send_code).performClick();
        // For an unknown mobile the server refuses, and the toast names the number.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("13900000000"));
        // No countdown starts after a refusal.
        assertTrue(screen.sendCodeView.isEnabled());

        ((EditText) screen.findViewById(R.id.et_mobile)).setText(MOBILE);
        screen.findViewById(R.id.tv_send_code).performClick();
        // Waits on the server's state for the code, because the button state alone does not show
        // it.
        waitFor(() -> CodeLoginCommands.of(server.getState()).codeOf(MOBILE) != null);
        String code = CodeLoginCommands.of(server.getState()).codeOf(MOBILE);
        ((EditText) screen.findViewById(R.id.et_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The code just entered differs from the issued one by construction: an issued 000000
        // gives 111111, and any other code gives 000000.
        screen.findViewById(R.id.btn_login).performClick();
        TextView error = screen.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.error_sms_code_invalid), error.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // After a refused code the screen stays open and the account is not online on the server.
        assertFalse(screen.isFinishing() || server.isOnline("alice"));
    }

    /**
     * Builds the QR confirmation screen with the guid extra, as a scan would hand it over.
     */
    private static QDCodeLoginActivity codeLogin(String guid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDCodeLoginActivity.class).putExtra("guid", guid);
        return Robolectric.buildActivity(QDCodeLoginActivity.class, intent).setup().get();
    }

    /** Opening the screen reports the scan (267); confirming (266) logs the desktop in and closes the screen. */
    @Test
    public void confirmingADesktopQrLogin() throws Exception {
        StandInServer server = StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        CodeLoginCommands codes = CodeLoginCommands.of(server.getState());

        QDCodeLoginActivity screen = codeLogin("desk-guid-1");
        // Opening the screen alone creates the server's record for the guid, tied to the logged-in
        // account and not yet confirmed.
        waitFor(() -> codes.qr("desk-guid-1") != null);
        assertEquals("alice", codes.qr("desk-guid-1").account);
        assertFalse(codes.qr("desk-guid-1").confirmed);

        screen.findViewById(R.id.btn_login).performClick();
        waitFor(screen::isFinishing);
        assertTrue(codes.qr("desk-guid-1").confirmed);
        // The token issued to the desktop maps back to the same account.
        assertEquals("alice", server.getState().accountOfToken(codes.qr("desk-guid-1").desktopToken));
    }

    /** A QR code already used is refused as timed out (error 34): the toast says so and the screen closes. */
    @Test
    public void aUsedQrCodeIsRefusedAsTimedOut() throws Exception {
        StandInServer server = StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        QDCodeLoginActivity first = codeLogin("desk-guid-2");
        waitFor(() -> CodeLoginCommands.of(server.getState()).qr("desk-guid-2") != null);
        first.findViewById(R.id.btn_login).performClick();
        waitFor(first::isFinishing);

        // A second screen for the same guid. The scan record already exists, so the test goes
        // straight to confirming.
        QDCodeLoginActivity again = codeLogin("desk-guid-2");
        again.findViewById(R.id.btn_login).performClick();
        waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.qr_code_timeout), ShadowToast.getTextOfLatestToast());
        // The server's command log records the refusal for this guid.
        assertTrue(server.getState().commandLog().contains("266 refused desk-guid-2"));
    }
}
