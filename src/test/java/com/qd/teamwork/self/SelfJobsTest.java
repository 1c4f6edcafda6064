package com.qd.teamwork.self;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDLoginActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDModifyPwdActivity;
import com.qd.teamwork.activity.QDQuickReplySettingActivity;
import com.qd.teamwork.activity.QDSelfDetailActivity;
import com.qd.teamwork.activity.QDSettingActivity;
import com.qd.teamwork.activity.QDSettingSelfNoteActivity;
import com.qd.teamwork.activity.QDTypefaceDetailActivity;
import com.qd.teamwork.fragment.QDAddQuickReplyDialogFragment;
import com.qd.teamwork.fragment.QDSelfFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The self tab and its settings (issue 15), from the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SelfJobsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private static void loginAlice() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
    }

    /** The self tab shows my name, and its rows open my profile and the settings. */
    @Test
    public void selfTabShowsMeAndOpensProfileAndSettings() throws Exception {
        loginAlice();
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        QDSelfFragment self = QDSelfFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, self).commitNow();

        assertEquals("Alice Chen", self.nameView.getText().toString());
        self.headLayout.performClick();
        assertEquals(QDSelfDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        self.settingView.performClick();
        assertEquals(QDSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static QDModifyPwdActivity changePassword(String old, String pwd) {
        QDModifyPwdActivity screen = Robolectric.buildActivity(QDModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText(pwd);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    /** Job 10: a wrong old password is refused by the server; the right one changes it and logs out. */
    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        loginAlice();
        changePassword("wrong", "newSecret1");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alice123", StandInHarness.server.getState().user("alice").password);

        QDModifyPwdActivity screen = changePassword("alice123", "newSecret1");
        waitFor(() -> "newSecret1".equals(StandInHarness.server.getState().user("alice").password));
        waitFor(() -> shadowOf(screen).getNextStartedActivity() != null || !QDClient.getInstance().isOnline());
    }

    /** Job 10: the code's own rules: the two new entries must match. */
    @Test
    public void changePasswordRefusesDifferentNewEntries() throws Exception {
        loginAlice();
        QDModifyPwdActivity screen = Robolectric.buildActivity(QDModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("alice123");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("abc");
        ((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("abd");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
    }

    /** Job 12: picking "busy" and confirming stores the note on the server and in my login info. */
    @Test
    public void setStatusAndNote() throws Exception {
        loginAlice();
        QDSettingSelfNoteActivity screen = Robolectric.buildActivity(QDSettingSelfNoteActivity.class).setup().get();
        screen.findViewById(R.id.view_busy).performClick();
        screen.tvTitleRight.performClick();
        String busy = screen.getString(R.string.busy_note);
        waitFor(() -> busy.equals(StandInHarness.server.getState().user("alice").intro));
        waitFor(screen::isFinishing);
        assertEquals(busy, QDLoginInfo.getInstance().getIntro());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Job 11: an edited profile row comes back from the editor and is saved on the server. */
    @Test
    public void editMyProfile() throws Exception {
        loginAlice();
        // The stand-in's company defines no extra profile fields, so the built-in mobile, phone and email rows show.
        QDLoginInfo.getInstance().setFields("");
        QDSelfDetailActivity screen = Robolectric.buildActivity(QDSelfDetailActivity.class).setup().get();
        assertEquals("Alice Chen", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(3, screen.detailLayout.getChildCount());
        screen.detailLayout.getChildAt(2).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals("email", editor.getStringExtra("mode"));
        Intent result = new Intent().putExtra("mode", "email").putExtra("info", "alice@new.example");
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, result);
        waitFor(() -> "alice@new.example".equals(StandInHarness.server.getState().user("alice").email));
        waitFor(() -> "alice@new.example".equals(QDLoginInfo.getInstance().getEmail()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Quick replies: one added through the dialog is listed and kept. */
    @Test
    public void addAQuickReply() throws Exception {
        loginAlice();
        QDQuickReplySettingActivity screen = Robolectric.buildActivity(QDQuickReplySettingActivity.class).setup().get();
        screen.tvTitleRight.performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        QDAddQuickReplyDialogFragment dialog = (QDAddQuickReplyDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("QDAddQuickReplyDialogFragment");
        dialog.contentView.setText("On my way");
        dialog.saveView.performClick();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("On my way", QDQuickReplySettingActivity.getReplies(screen).get(0));
    }

    /** Job 30: the colour screen stores the picked message colour. */
    @Test
    public void pickAMessageColour() throws Exception {
        loginAlice();
        QDTypefaceDetailActivity screen = Robolectric.buildActivity(QDTypefaceDetailActivity.class, new Intent().putExtra("mode", 1)).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(2);
        assertEquals(2, QDSDKConfig.getInstance().getConfigTextColor());
    }

    /** Log out from the settings: the stand-in ends the session and the login screen opens. */
    @Test
    public void logOutFromSettings() throws Exception {
        loginAlice();
        QDSettingActivity screen = Robolectric.buildActivity(QDSettingActivity.class).setup().get();
        screen.findViewById(R.id.btn_logout).performClick();
        screen.getWarnDialog().sureView.performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertFalse(QDLoginInfo.getInstance().isLogin());
        assertEquals(QDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(QDClient.getInstance().isOnline());
        assertTrue(screen.isFinishing());
    }
}
