/*
 * Runs the self tab and its settings screens under Robolectric against the StandInHarness server
 * and checks each action's effect where it lands. That may be server state read through
 * getState(), the SDK singletons QDLoginInfo, QDSDKConfig and QDClient, frames taken by a Peer, or
 * the intent a screen starts. Every test begins with loginAlice, which starts the harness and logs
 * in and syncs, and tearDown stops the harness after each test. Screens are chained by capturing a
 * started intent with shadowOf and building the next activity from it, and server round trips are
 * awaited with waitFor.
 */
package com.qd.teamwork.self;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.model.QDLoginInfo;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDLoginActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDModifyPwdActivity;
import com.qd.teamwork.activity.QDPersonChatActivity;
import com.qd.teamwork.activity.QDPersonSettingActivity;
import com.qd.teamwork.activity.QDQuickReplySettingActivity;
import com.qd.teamwork.activity.QDSelectSessionActivity;
import com.qd.teamwork.activity.QDSelfDetailActivity;
import com.qd.teamwork.activity.QDSettingActivity;
import com.qd.teamwork.activity.QDSettingSelfNoteActivity;
import com.qd.teamwork.activity.QDTabAddOrModifyActivity;
import com.qd.teamwork.activity.QDTabManageActivity;
import com.qd.teamwork.activity.QDTypefaceDetailActivity;
import com.qd.teamwork.activity.QDTypefaceSettingActivity;
import com.qd.teamwork.activity.QDAboutActivity;
import com.qd.teamwork.activity.QDDeviceOnlineActivity;
import com.qd.teamwork.activity.QDFeedbackActivity;
import com.qd.teamwork.activity.QDLoginSettingActivity;
import com.qd.teamwork.activity.QDNewNoticeActivity;
import com.qd.teamwork.activity.QDPermissionActivity;
import com.qd.teamwork.fragment.QDAddQuickReplyDialogFragment;
import com.qd.teamwork.fragment.QDSelfFragment;
import com.qd.teamwork.view.QDUpgradeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Locale;

import standin.server.SelfApi;

/**
 * The self tab and its settings, from the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class SelfJobsTest {

    @After
    public void tearDown() {
        // Every test here calls loginAlice, so the harness is always running by the end and is
        // stopped without a check.
        StandInHarness.stop();
    }

    private static void loginAlice() throws Exception {
        // The harness must be running before loginAndSync, which logs in against it.
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
    }

    /** The self tab shows my name, and its rows open my profile and the settings. */
    @Test
    public void selfTabShowsMeAndOpensProfileAndSettings() throws Exception {
        loginAlice();
        // The main activity is built first so the fragment has a host, and commitNow attaches the
        // fragment synchronously so its views exist when checked.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        QDSelfFragment self = QDSelfFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, self).commitNow();

        // The name comes from the profile synced at login; the head row opens the detail screen
        // and the settings row opens the settings screen.
        assertEquals("Alice Chen", self.nameView.getText().toString());
        self.headLayout.performClick();
        assertEquals(QDSelfDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        self.settingView.performClick();
        assertEquals(QDSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Types the old password and the same new one twice, then saves; the screen is returned so the
     * caller can check what it started.
     */
    private static QDModifyPwdActivity changePassword(String old, String pwd) {
        QDModifyPwdActivity screen = Robolectric.buildActivity(QDModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText(pwd);
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    /** A wrong old password is refused by the server; the right one changes it and logs out. */
    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        loginAlice();
        // A wrong old password leads to the server's error toast, and the stored password is left
        // unchanged.
        changePassword("wrong", "newSecret1");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("alice123", StandInHarness.server.getState().user("alice").password);

        // With the right old password the server stores the new one. The client then either starts
        // the next screen or goes offline, and either ends the wait.
        QDModifyPwdActivity screen = changePassword("alice123", "newSecret1");
        waitFor(() -> "newSecret1".equals(StandInHarness.server.getState().user("alice").password));
        waitFor(() -> shadowOf(screen).getNextStartedActivity() != null || !QDClient.getInstance().isOnline());
    }

    /** The code's own rules: the two new entries must match. */
    @Test
    public void changePasswordRefusesDifferentNewEntries() throws Exception {
        loginAlice();
        QDModifyPwdActivity screen = Robolectric.buildActivity(QDModifyPwdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText("alice123");
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText("abc");
        ((EditText) screen.findViewById(R.id.et_new_pwd_again)).setText("abd");
        // The mismatch toast is checked right after the click with no wait, so the check runs on
        // the device before any server call.
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.pwd_not_equal), ShadowToast.getTextOfLatestToast());
    }

    /** Picking "busy" and confirming stores the note on the server and in my login info, and tells others my status. */
    @Test
    public void setStatusAndNote() throws Exception {
        loginAlice();
        StandInHarness.Peer bob = new StandInHarness.Peer("bob", "bob123");
        QDSettingSelfNoteActivity screen = Robolectric.buildActivity(QDSettingSelfNoteActivity.class).setup().get();
        // Choosing busy and confirming with the title's right button stores the busy_note string
        // as the server's intro and in QDLoginInfo, and the screen finishes with RESULT_OK.
        screen.findViewById(R.id.view_busy).performClick();
        screen.tvTitleRight.performClick();
        String busy = screen.getString(R.string.busy_note);
        waitFor(() -> busy.equals(StandInHarness.server.getState().user("alice").intro));
        waitFor(screen::isFinishing);
        assertEquals(busy, QDLoginInfo.getInstance().getIntro());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // take picks the peer's frame with code 802 whose param 1 is the account, and that frame's
        // int param 0 must be 3.
        assertEquals(3, bob.take(f -> f.code == 802 && "alice".equals(f.param(1))).paramInt(0));
        bob.close();
    }

    /** The company's profile fields (sent at login) are listed; an edited row comes back from the editor and is saved on the server. */
    @Test
    public void editMyProfile() throws Exception {
        loginAlice();
        QDSelfDetailActivity screen = Robolectric.buildActivity(QDSelfDetailActivity.class).setup().get();
        assertEquals("Alice Chen", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        // The detail layout has four rows, and row 3's title must be the asserted label. Tapping
        // row 2 starts the editor with mode "email".
        assertEquals(4, screen.detailLayout.getChildCount());
        TextView position = screen.detailLayout.getChildAt(3).findViewById(R.id.tv_title);
        assertEquals("职位", position.getText().toString());
        screen.detailLayout.getChildAt(2).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals("email", editor.getStringExtra("mode"));
        Intent result = new Intent().putExtra("mode", "email").putExtra("info", "alice@new.example");
        // The editor's result is delivered by hand with the same mode and a new value, and the
        // screen saves it. The waits check the server first and then QDLoginInfo, after which the
        // screen has set RESULT_OK.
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
        // The title's right button shows the add dialog as a fragment; executePendingTransactions
        // attaches it so that findFragmentByTag can find it under its class name as the tag.
        screen.tvTitleRight.performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        QDAddQuickReplyDialogFragment dialog = (QDAddQuickReplyDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("QDAddQuickReplyDialogFragment");
        dialog.contentView.setText("On my way");
        // Saving adds the reply both to the list view and to the stored replies read back through
        // getReplies.
        dialog.saveView.performClick();
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("On my way", QDQuickReplySettingActivity.getReplies(screen).get(0));
    }

    private static Intent openRow(Activity screen, int rowId) {
        // Clicks the row and pops the next started intent. If the click started nothing, this
        // returns null and the caller fails on getComponent.
        screen.findViewById(rowId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Each settings row opens its screen (the login server screen is tested in StartJobsTest); 检查更新 finds the login's
     * packver newer than this build and offers the stand-in's package. */
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        loginAlice();
        QDSettingActivity settings = Robolectric.buildActivity(QDSettingActivity.class).setup().get();
        // Each entry pairs a row id with the activity class its click must start; rows are clicked
        // in order, and each click's intent is popped before the next.
        Object[][] rows = {{R.id.view_pwd, QDModifyPwdActivity.class}, {R.id.view_notice, QDNewNoticeActivity.class},
                {R.id.view_tab, QDTabManageActivity.class}, {R.id.view_typeface, QDTypefaceSettingActivity.class},
                {R.id.view_permission, QDPermissionActivity.class}, {R.id.view_server, QDLoginSettingActivity.class},
                {R.id.view_about, QDAboutActivity.class}, {R.id.view_device, QDDeviceOnlineActivity.class}};
        for (Object[] row : rows) {
            assertEquals(((Class<?>) row[1]).getName(), openRow(settings, (Integer) row[0]).getComponent().getClassName());
        }
        // The upgrade check shows a QDUpgradeDialog whose description must be the desc field of
        // the server's company client_package.
        settings.findViewById(R.id.view_upgrade).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof QDUpgradeDialog);
        String desc = StandInHarness.server.getState().company().client_package.get("desc").getAsString();
        assertEquals(desc, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString());
        // 立即更新 (off wifi, confirmed) starts the download; a failed download is reported once and polling stops
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // The download is found by querying all downloads and taking the first row's id, and its
        // request's shadow is set to STATUS_FAILED.
        android.app.DownloadManager downloads = settings.getSystemService(android.app.DownloadManager.class);
        android.database.Cursor queued = downloads.query(new android.app.DownloadManager.Query());
        queued.moveToFirst();
        shadowOf(shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(android.app.DownloadManager.COLUMN_ID)))).setStatus(android.app.DownloadManager.STATUS_FAILED);
        // 1.1 s of looper time lets the scheduled status check run and show the failure dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        android.app.Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("下载包失败", ((TextView) failed.findViewById(R.id.tv_content)).getText().toString());
        // Three more seconds must bring no newer dialog, so the failure is shown only once.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(failed, ShadowDialog.getLatestDialog());
    }

    /** Typeface settings: the colour and size screens store the picked values; each shipped font draws a chat's text. */
    @Test
    public void pickAMessageColourSizeAndFont() throws Exception {
        loginAlice();
        QDTypefaceSettingActivity typeface = Robolectric.buildActivity(QDTypefaceSettingActivity.class).setup().get();
        // Each typeface row opens QDTypefaceDetailActivity with its own intent. Item 2 of the
        // colour list stores colour index 2, and item 2 of the size list stores SIZE_LARGE.
        QDTypefaceDetailActivity colour = Robolectric.buildActivity(QDTypefaceDetailActivity.class, openRow(typeface, R.id.tv_typeface_color)).setup().get();
        shadowOf((ListView) colour.findViewById(R.id.list_view)).performItemClick(2);
        assertEquals(2, QDSDKConfig.getInstance().getConfigTextColor());
        QDTypefaceDetailActivity size = Robolectric.buildActivity(QDTypefaceDetailActivity.class, openRow(typeface, R.id.tv_typeface_size)).setup().get();
        shadowOf((ListView) size.findViewById(R.id.list_view)).performItemClick(2);
        assertEquals(QDSDKConfig.SIZE_LARGE, QDSDKConfig.getInstance().getMsgTextSize());
        QDTypefaceDetailActivity font = Robolectric.buildActivity(QDTypefaceDetailActivity.class, openRow(typeface, R.id.tv_typeface)).setup().get();
        // A local text message is created first so the chat has a last row to render. For fonts 1
        // and 2, the config must hold the picked index and a freshly built chat must still show
        // "hi" in that row.
        QDClient.getInstance().createTextMessage("bob", "Bob Li", "hi");
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        for (int i = 1; i <= 2; i++) {
            shadowOf((ListView) font.findViewById(R.id.list_view)).performItemClick(i);
            assertEquals(i, QDSDKConfig.getInstance().getConfigTypeface());
            QDPersonChatActivity chat = Robolectric.buildActivity(QDPersonChatActivity.class, intent).setup().get();
            View row = chat.chatAdapter.getView(chat.chatAdapter.getCount() - 1, null, chat.chatList);
            assertEquals("hi", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        }
    }

    /** Notification settings: the sound and mute switches are kept in the SDK's config, which the message notice reads. */
    @Test
    public void notificationSettingsAreKept() throws Exception {
        loginAlice();
        QDNewNoticeActivity screen = Robolectric.buildActivity(QDNewNoticeActivity.class).setup().get();
        SwitchCompat voice = screen.voiceView.findViewById(R.id.setting_switch);
        SwitchCompat mute = screen.disturbView.findViewById(R.id.setting_switch);
        // The current sound value is read first, so the toggle is tested from whichever default
        // the config starts with; each setChecked writes the config at once, since the asserts
        // follow without waiting.
        boolean sound = QDSDKConfig.getInstance().isHaveSound();
        assertEquals(sound, voice.isChecked());
        voice.setChecked(!sound);
        mute.setChecked(true);
        assertEquals(!sound, QDSDKConfig.getInstance().isHaveSound());
        assertTrue(QDSDKConfig.getInstance().isHaveMute());
        screen.notifySwitch.setChecked(false);
        assertFalse(QDSDKConfig.getInstance().isHaveNotice());
    }

    /** The permissions overview shows each permission's state; a tap opens the app's system settings. */
    @Test
    public void permissionsOverview() throws Exception {
        loginAlice();
        org.robolectric.android.controller.ActivityController<QDPermissionActivity> c = Robolectric.buildActivity(QDPermissionActivity.class).setup();
        QDPermissionActivity screen = c.get();
        // Camera starts as not allowed. After it is granted, pause and resume make the screen read
        // the permissions again, while the microphone stays not allowed; tapping the mic row opens
        // the app details settings.
        assertEquals(screen.getString(R.string.str_not_allow), screen.cameraInfo.getText().toString());
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        c.pause().resume();
        assertEquals(screen.getString(R.string.str_allow), screen.cameraInfo.getText().toString());
        assertEquals(screen.getString(R.string.str_not_allow), screen.micInfo.getText().toString());
        Intent settings = openRow(screen, R.id.layout_mic);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    /** About shows the version and the licensed unit, and its agreement and anti-fraud pages in each
     * locale it names; the hotline that the login hands out is dialled from feedback. */
    @Test
    public void aboutAndFeedbackHotline() throws Exception {
        loginAlice();
        QDAboutActivity about = Robolectric.buildActivity(QDAboutActivity.class).setup().get();
        assertEquals("v1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_authorized)).getText().toString().contains("Eldanix"));
        assertEquals(android.view.View.VISIBLE, about.findViewById(R.id.tv_title3).getVisibility());
        // Under the test's default locale the agreement row points to agreement_en.html.
        assertEquals("file:///android_asset/agreement_en.html", openRow(about, R.id.tv_title1).getStringExtra("webUrl"));
        Locale locale = Locale.getDefault();
        try {
            // For each of five locales, both rows' URLs are turned into asset paths by stripping
            // the asset prefix and then opened; a missing asset throws and fails the test.
            for (Locale l : new Locale[]{Locale.CHINA, Locale.TAIWAN, Locale.ENGLISH, new Locale("th"), new Locale("vi")}) {
                Locale.setDefault(l);
                for (int row : new int[]{R.id.tv_title1, R.id.tv_title4}) {
                    about.getAssets().open(openRow(about, row).getStringExtra("webUrl").replace("file:///android_asset/", "")).close();
                }
            }
        } finally {
            // The default locale is restored even after a failure, so later tests see the
            // original.
            Locale.setDefault(locale);
        }
        // Row 3 opens feedback, whose hotline text must be SelfApi.FEEDBACK_PHONE, and tapping it
        // starts ACTION_DIAL with a tel: URI of that number.
        QDFeedbackActivity feedback = Robolectric.buildActivity(QDFeedbackActivity.class, openRow(about, R.id.tv_title3)).setup().get();
        assertEquals(SelfApi.FEEDBACK_PHONE, feedback.hotlineView.getText().toString());
        Intent dial = openRow(feedback, R.id.tv_hotline);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SelfApi.FEEDBACK_PHONE, dial.getDataString());
    }

    /** The PC logged in beside the phone is listed and logged out from the online devices screen. */
    @Test
    public void onlineDevicesLogOutThePc() throws Exception {
        loginAlice();
        // A Peer logged into the same account acts as the second device; the wait polls the
        // client's online device info until it contains "platform":1.
        StandInHarness.Peer pc = new StandInHarness.Peer("alice", "alice123");
        waitFor(() -> String.valueOf(QDClient.getInstance().getOnlineDevice()).contains("\"platform\":1"));
        QDSettingActivity settings = Robolectric.buildActivity(QDSettingActivity.class).setup().get();
        QDDeviceOnlineActivity screen = Robolectric.buildActivity(QDDeviceOnlineActivity.class, openRow(settings, R.id.view_device)).setup().get();
        // Only the PC row is shown, not the pad row.
        assertEquals(android.view.View.VISIBLE, screen.pcView.getVisibility());
        assertEquals(android.view.View.GONE, screen.padView.getVisibility());
        screen.noticeIcon.performClick();
        // The item listener is called directly with the close-notice label at index 0, so the
        // server turns phone notices off while the PC is online.
        screen.itemClickListener.onItemClick(screen.getString(R.string.close_phone_notice), 0);
        waitFor(() -> QDLoginInfo.getInstance().getNoDisturbingMobile() == 1);
        // Logging the PC out after the warning sends the peer a frame with code 810. The screen
        // finishes, and the server keeps exactly one socket for the account, with the phone still
        // online.
        screen.pcView.findViewById(R.id.btn_out).performClick();
        screen.getWarnDialog().sureView.performClick();
        assertEquals(810, pc.take(f -> f.code == 810).code);
        waitFor(screen::isFinishing);
        assertEquals(1, StandInHarness.server.getSockets().online("alice").size());
        assertTrue(QDClient.getInstance().isOnline());
        waitFor(() -> QDLoginInfo.getInstance().getNoDisturbingMobile() == 0); // no PC: phone notices back on
    }

    /** Log out from the settings: the stand-in ends the session and the login screen opens. */
    @Test
    public void logOutFromSettings() throws Exception {
        loginAlice();
        QDSettingActivity screen = Robolectric.buildActivity(QDSettingActivity.class).setup().get();
        screen.findViewById(R.id.btn_logout).performClick();
        screen.getWarnDialog().sureView.performClick();
        // peekNextStartedActivity waits without consuming the intent, which getNextStartedActivity
        // then takes. By then login info is cleared, the client is offline and the settings screen
        // is finishing.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertFalse(QDLoginInfo.getInstance().isLogin());
        assertEquals(QDLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(QDClient.getInstance().isOnline());
        assertTrue(screen.isFinishing());
    }

    /** The single-chat settings' top and mute switches reach the stand-in and the local conversation. */
    @Test
    public void personSettingsTopAndMuteReachTheStandIn() throws Exception {
        loginAlice();
        Intent intent = new Intent().putExtra("chatId", "bob").putExtra("chatName", "Bob Li").putExtra("chatAvatar", "");
        QDPersonSettingActivity screen = Robolectric.buildActivity(QDPersonSettingActivity.class, intent).setup().get();
        SwitchCompat top = screen.topView.findViewById(R.id.setting_switch);
        SwitchCompat mute = screen.disturbView.findViewById(R.id.setting_switch);
        // Top starts off. Each switch change is sent to the server setting for this chat with type
        // 0, and the wait checks the server first and then the local conversation with the same id
        // and type.
        assertFalse(top.isChecked());
        top.setChecked(true);
        waitFor(() -> StandInHarness.server.getState().setting("alice", 0, "bob").isTop == 1);
        mute.setChecked(true);
        waitFor(() -> StandInHarness.server.getState().setting("alice", 0, "bob").noDisturbingStyle == 1);
        waitFor(() -> {
            QDConversation c = QDConversationDao.getInstance().getConversationByIdAndType("bob", 0);
            return c != null && c.getIsTop() == 1 && c.getNoDisturbingStyle() == 1;
        });
        // Turning top off again must clear only isTop, while the mute setting stays at 1.
        top.setChecked(false);
        waitFor(() -> StandInHarness.server.getState().setting("alice", 0, "bob").isTop == 0);
        assertEquals(1, StandInHarness.server.getState().setting("alice", 0, "bob").noDisturbingStyle);
    }

    private static JsonObject tag(String name) {
        // Returns the first of the server's chat tags for the account with that name, or null if
        // there is none, so waitFor on it polls until the server stores the tag.
        for (com.google.gson.JsonElement e : SelfApi.chatTags(StandInHarness.server.getState(), "alice")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** A session-group tab is added from the tab manager's button with a picked session; the stand-in hands the
     * tabs back (chat_update_tag), so it shows in the main strip and the manager; it is renamed and deleted. */
    @Test
    public void addRenameAndDeleteASessionGroupTab() throws Exception {
        loginAlice();
        QDClient.getInstance().createTextMessage("bob", "Bob Li", "hi"); // a session with bob
        // The main activity is built before the tab is added, so it is running when the server's
        // tab update arrives.
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, new Intent().putExtra("isFromLogin", true)).setup().get();
        QDTabManageActivity manager = Robolectric.buildActivity(QDTabManageActivity.class).setup().get();
        // The manager's button label is asserted. Clicking the button opens the add screen, whose
        // add button starts the session picker.
        assertEquals("新建分组", manager.btnSure.getText().toString());
        QDTabAddOrModifyActivity add = Robolectric.buildActivity(QDTabAddOrModifyActivity.class, openRow(manager, R.id.btn_sure)).setup().get();
        add.nameEdit.setText("Work");
        add.findViewById(R.id.tv_add).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(QDSelectSessionActivity.class.getName(), pick.getComponent().getClassName());
        QDSelectSessionActivity picker = Robolectric.buildActivity(QDSelectSessionActivity.class, pick).setup().get();
        // The picker's index for the peer's session is searched for; if it is missing, -1 stays
        // and the item click fails.
        int bob = -1;
        for (int i = 0; i < picker.adapter.getCount(); i++) if ("bob".equals(picker.adapter.getItem(i).getId())) bob = i;
        shadowOf(picker.listView).performItemClick(bob);
        // Confirming returns the picked sessions. That result is delivered to the add screen by
        // hand, which then lists one session, and saving sends the tab to the server.
        picker.tvTitleRight.performClick();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, add.adapter.getCount());
        add.tvTitleRight.performClick();
        waitFor(() -> tag("Work") != null);
        waitFor(add::isFinishing);
        // The stored tag's chats hold the single session, with its id and type "user".
        JsonArray chats = tag("Work").getAsJsonArray("chats");
        assertEquals("bob", chats.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("user", chats.get(0).getAsJsonObject().get("type").getAsString());

        String id = tag("Work").get("id").getAsString();
        // The main strip must show the new tag at index 1 after the first tab, and the grid
        // becomes visible; the manager lists it too.
        waitFor(() -> main.tabs.size() == 2 && id.equals(main.tabs.get(1).getId()));
        assertEquals(View.VISIBLE, main.tabGridView.getVisibility());
        boolean listed = false;
        for (QDTabEntity t : manager.tabListAdapter.getTabList()) listed |= id.equals(t.getId());
        assertTrue(listed);

        // Opening the editor with the tag id as contactId loads its name and one session, and
        // renaming and saving stores the new name on the server.
        QDTabAddOrModifyActivity modify = Robolectric.buildActivity(QDTabAddOrModifyActivity.class, new Intent().putExtra("contactId", id)).setup().get();
        assertEquals("Work", modify.nameEdit.getText().toString());
        assertEquals(1, modify.adapter.getCount());
        modify.nameEdit.setText("Work 2");
        modify.tvTitleRight.performClick();
        waitFor(() -> tag("Work 2") != null);

        // 600 ms of looper time runs tasks delayed from the rename before the delete starts.
        // Deletion is confirmed in the warning dialog, and the wait lasts until the server has no
        // tags left.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        modify.findViewById(R.id.btn_del).performClick();
        modify.getWarnDialog().sureView.performClick();
        waitFor(() -> SelfApi.chatTags(StandInHarness.server.getState(), "alice").size() == 0);
    }
}
