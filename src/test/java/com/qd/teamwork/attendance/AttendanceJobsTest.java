/*
 * Drives the attendance screens under Robolectric against the test server started by
 * StandInHarness, whose attendance data is seeded and read back through AttendanceApi. Before each
 * test, setUp calls startWithGroup, which seeds the clock group HQ and logs alice in; after each
 * test, tearDown calls stop, which resets QDSignManager and stops the harness. Helpers open
 * QDClockActivity through its qdim link and push a chosen AMapLocation fix straight into the
 * fragments. Each test then polls with waitFor, idling the main looper, until the screen reaches
 * the expected state. Finally it asserts on what the server recorded in records, signs, posts or
 * punches.
 */
package com.qd.teamwork.attendance;

import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.TextView;
import android.net.Uri;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.manager.QDSignManager;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.activity.QDClockActivity;
import com.qd.teamwork.activity.QDPunchActivity;
import com.qd.teamwork.activity.QDSignListActivity;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.fragment.QDClockFragment;
import com.qd.teamwork.fragment.QDPunchFragment;
import com.qd.teamwork.fragment.QDSignFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.MediaPicker;

import java.time.Duration;

import standin.server.AttendanceApi;

/**
 * Attendance from the real screens against the stand-in: classic clock in and out
 * within the group's place; a fix outside the radius leaves the button off. The device's location
 * fix is set by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AttendanceJobsTest {
    /**
     * The server's attendance data for the current test: groups, shifts and rules are seeded
     * through it, and the records, signs, posts and punches lists are read back after a click.
     */
    private AttendanceApi kq;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps earlier tests' records out of the size assertions, such as
        // the check that exactly one record exists.
        kq = startWithGroup();
    }

    /** Starts the stand-in with alice's attendance group HQ and logs alice in. */
    static AttendanceApi startWithGroup() throws Exception {
        // Static so that AttendanceMoreJobsTest can use the same setup; AttendanceApi wraps the
        // state of the server just started.
        AttendanceApi kq = AttendanceApi.of(StandInHarness.start().getState());
        // on time until 23:59, off time from 00:00: a clock in is normal, a clock out too
        kq.addGroup("HQ", "1 Main St", 39.9, 116.4, 50, "23:59", "00:00");
        StandInHarness.loginAndSync("alice", "alice123");
        return kq;
    }

    @After
    public void tearDown() {
        stop();
    }

    static void stop() {
        // QDSignManager is reached through getInstance, so its state would otherwise carry into
        // the next test; it is reset before the harness stops.
        QDSignManager.getInstance().reset();
        StandInHarness.stop();
    }

    /** The clock screen as the qdim://kq (classic) or qdim://kqx (new mode) link opens it. */
    static QDClockActivity clock(String mode) {
        // The mode string becomes the link's host, so "kq" opens the classic screen and "kqx"
        // opens the new mode; setClass targets the activity directly instead of resolving the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qdim://" + mode))
                .setClass(RuntimeEnvironment.getApplication(), QDClockActivity.class);
        // setup() takes the activity through create, start and resume; the idle() that follows
        // runs the work those steps posted to the main looper.
        QDClockActivity activity = Robolectric.buildActivity(QDClockActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens the classic screen and hands the fix straight to the fragment's handleLocation, so no
     * location client is involved; the address set here is what the server later stores as the
     * record's area.
     */
    private static QDClockActivity clockWithFix(double latitude, double longitude) {
        QDClockActivity activity = clock("kq");
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAddress("1 Main St");
        // The fix is handled after setup, so each test must still wait for the group info and the
        // button state that follow from it.
        activity.clockOnAndOffFragment.handleLocation(fix);
        return activity;
    }

    /** The new-mode clock screen with a fix at the seeded "Office" place, once its punch button is on. */
    static QDClockActivity kqxClockInPlace() {
        // Used by both test classes after they seed a punch group at 39.9, 116.4; the fix 0.0003°
        // north, about 33 m, lies inside that group's 100 m radius.
        QDClockActivity activity = clock("kqx");
        QDPunchFragment punch = activity.clockOnAndOffFragment.punchFragment;
        punch.onLocationReceived(39.9003, 116.4, "1 Main St");
        // Returns only once the fragment holds punch data for the current slot and has enabled its
        // button, so callers can click at once.
        waitFor(() -> { idle(); return punch.currentPunchData != null && punch.signLayout.isEnabled(); });
        return activity;
    }

    private static String text(int id) {
        // Resolves a string resource through the application, so assertions compare against the
        // app's own texts and do not hard-code them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The clock screens' date and weekday rows show today, e.g. "3月5日" and "周四". */
    private static void assertShowsToday(TextView date, TextView week) {
        // Both expected strings come from one Date, formatted as month and day with 月 and 日, and
        // as the short weekday in the CHINA locale.
        java.util.Date now = new java.util.Date();
        assertEquals(new java.text.SimpleDateFormat("M月d日").format(now), date.getText().toString());
        assertEquals(new java.text.SimpleDateFormat("EEE", java.util.Locale.CHINA).format(now), week.getText().toString());
    }

    /** Within 50 m the button turns on; a clock in reaches the server, then a clock out. */
    @Test
    public void clockInAndOutWithinRange() {
        // 39.9002 lies about 22 m from HQ, inside its 50 m radius.
        QDClockActivity activity = clockWithFix(39.9002, 116.4);
        QDClockFragment clock = activity.clockOnAndOffFragment.clockFragment;
        // All three conditions must hold: the group info has loaded, the button is enabled by the
        // in-range fix, and the clock label has been filled.
        waitFor(() -> { idle(); return clock.groupInfo != null && clock.signLayout.isEnabled()
                && clock.clockText.getText().length() > 0; });
        assertEquals("HQ", clock.groupText.getText().toString());
        assertEquals(text(R.string.clock_in), clock.clockText.getText().toString());
        assertShowsToday(clock.dateText, clock.weekText);

        clock.signLayout.performClick();
        // showingSuccess becomes true only after the server has answered the clock in.
        waitFor(() -> { idle(); return activity.showingSuccess; });
        assertEquals(1, kq.records.size());
        // The one record is the clock in (kqType 1) with status 0, the value the test treats as
        // normal under HQ's 23:59 on time.
        assertEquals(1, kq.records.get(0).kqType);
        assertEquals(0, kq.records.get(0).status);
        assertEquals("1 Main St", kq.records.get(0).area);
        // After a successful clock in, the same button is relabelled for the clock out.
        assertEquals(text(R.string.clock_out), clock.clockText.getText().toString());
    }

    /** A fix 1 km away keeps the button off and says so; nothing reaches the server. */
    @Test
    public void outOfRangeIsRefused() {
        // 39.91 is 0.01° north of HQ, about 1.1 km, far beyond the 50 m radius.
        QDClockActivity activity = clockWithFix(39.91, 116.4);
        QDClockFragment clock = activity.clockOnAndOffFragment.clockFragment;
        // The test waits for the distance message, not just a disabled button, so the fix is known
        // to be handled before the assertions run.
        waitFor(() -> { idle(); return clock.groupInfo != null
                && text(R.string.distance_too_far).equals(clock.locationText.getText().toString()); });
        assertFalse(clock.signLayout.isEnabled());
        assertEquals(0, kq.records.size());
    }

    /** A field sign-in needs a member and a photo; with a note it reaches the server and the success view shows. */
    @Test
    public void fieldSignInWithNoteAndPhoto() throws Exception {
        // This fix is far from HQ; the test still expects the sign-in button to become enabled.
        QDClockActivity activity = clockWithFix(39.95, 116.5);
        QDSignFragment sign = activity.clockOnAndOffFragment.signFragment;
        waitFor(() -> { idle(); return sign.signLayout.isEnabled(); });
        // Clicking with no member chosen only shows the member toast and sends nothing.
        sign.signLayout.performClick();
        assertEquals(text(R.string.sign_empty_member_tip), ShadowToast.getTextOfLatestToast());

        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        // Request code 100 delivers the member pick as a parcelable list under "selectedUserList";
        // the chosen name then shows in the field.
        sign.onActivityResult(100, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedUserList", users));
        assertEquals("Bob", sign.selectedUsersText.getText().toString());
        sign.signLayout.performClick();
        // With a member set but no photo, the click stops at the photo toast.
        assertEquals(text(R.string.sign_empty_photo_tip), ShadowToast.getTextOfLatestToast());

        // A real 40×30 JPEG is written into the cache dir, so the upload that follows has a file
        // to read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // MediaPicker is given the file's path, and request code 102 then reports the photo as
        // taken.
        MediaPicker.setPhotoFilePath(photo.getPath());
        sign.onActivityResult(102, Activity.RESULT_OK, new Intent());
        // attachId is filled once the upload returns an id.
        waitFor(() -> { idle(); return !TextUtils.isEmpty(sign.attachId); });
        sign.markInput.setText("At the client");
        // The id is saved before the click because a successful sign-in clears attachId to "", as
        // the next check shows.
        String attachId = sign.attachId;
        sign.signLayout.performClick();
        waitFor(() -> { idle(); return activity.showingSuccess; });
        assertEquals("", sign.attachId);

        assertEquals(1, kq.signs.size());
        AttendanceApi.Sign s = kq.signs.get(0);
        // The stored sign has type 3, the area from the fix's address, bob's id from the member
        // pick, and the uploaded attachment's id.
        assertEquals(3, s.type);
        assertEquals("At the client", s.note);
        assertEquals("1 Main St", s.area);
        assertEquals("bob", s.users.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(attachId, s.attachs.get(0).getAsJsonObject().get("id").getAsString());
    }

    /** A shift rule open now, a fix inside its place: the punch reaches the server as normal and the row shows it. */
    @Test
    public void shiftCheckIn() {
        // The shift's place is HQ's point with a 100 m radius; the rule spans 00:00 to 23:59, so
        // it is open at any time the test runs.
        AttendanceApi.Shift shift = kq.addShift(39.9, 116.4, 100);
        kq.addRule(shift, "Work", "00:00", "23:59", "23:59", 1);
        // QDPunchActivity is built with no intent; the fix is then delivered through its own
        // locationListener.
        QDPunchActivity punch = Robolectric.buildActivity(QDPunchActivity.class).setup().get();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.9002);
        fix.setLongitude(116.4);
        fix.setAddress("1 Main St");
        punch.locationListener.onLocationChanged(fix);
        // A single seeded rule gives a single row in the container.
        waitFor(() -> { idle(); return punch.container.getChildCount() == 1; });
        assertTrue(punch.inRange);

        punch.container.getChildAt(0).findViewById(R.id.tv_clock).performClick();
        // The test waits for three things: the post on the server, the row re-rendered (still one
        // child), and its status text made visible.
        waitFor(() -> { idle(); return kq.posts.size() == 1 && punch.container.getChildCount() == 1
                && punch.container.getChildAt(0).findViewById(R.id.tv_status).getVisibility() == android.view.View.VISIBLE; });
        // The post has status 0 and takes the fix's address.
        assertEquals(0, kq.posts.get(0).status);
        assertEquals("1 Main St", kq.posts.get(0).address);
        assertTrue(((TextView) punch.container.getChildAt(0).findViewById(R.id.tv_status)).getText().toString()
                .startsWith(text(R.string.had_punch)));
    }

    /**
     * The id is built from the note, so notes must differ between signs. reportTo becomes the only
     * entry in users, which decides whose report list the sign appears in.
     */
    private static AttendanceApi.Sign sign(String userId, String note, String reportTo) {
        AttendanceApi.Sign s = new AttendanceApi.Sign();
        s.id = "sign-" + note;
        s.userId = userId;
        s.userName = userId;
        s.type = 3;
        s.note = note;
        JsonObject to = new JsonObject();
        to.addProperty("id", reportTo);
        to.addProperty("name", reportTo);
        s.users = new JsonArray();
        s.users.add(to);
        s.createTime = System.currentTimeMillis();
        return s;
    }

    /** My own signs on the first tab, the signs reported to me on the second. */
    @Test
    public void signReports() {
        // There are three signs: alice's own, one bob reported to alice, and one reported to
        // carol, which must appear in neither of alice's lists.
        kq.signs.add(sign("alice", "mine", "bob"));
        kq.signs.add(sign("bob", "to alice", "alice"));
        kq.signs.add(sign("bob", "to carol", "carol"));
        // The "index" extra of 1 opens on the second tab, as checked against viewPager below.
        QDSignListActivity list = Robolectric.buildActivity(QDSignListActivity.class, new Intent().putExtra("index", 1)).setup().get();
        // Both lists are asserted once reportRecords is non-null.
        waitFor(() -> { idle(); return list.reportRecords != null; });
        assertEquals(1, list.mineRecords.size());
        assertEquals("mine", list.mineRecords.get(0).note);
        assertEquals(1, list.reportRecords.size());
        assertEquals("to alice", list.reportRecords.get(0).note);
        assertEquals("bob", list.reportRecords.get(0).userId);
        assertEquals(1, list.viewPager.getCurrentItem());
        assertEquals(2, list.pagerAdapter.getCount());
    }

    /** New mode (kqx): the GPS fix matches the group's place, the current slot is the clock in; it reaches the server as normal. */
    @Test
    public void newModePunch() {
        // The new-mode group "Office" is seeded at HQ's point with a 100 m radius.
        AttendanceApi.PunchGroup group = kq.addPunchGroup("Office", 39.9, 116.4, 100, "1 Main St");
        kq.addPunchRule(group, "23:59", 5, 30, "23:59", 0, 30);
        QDClockActivity activity = kqxClockInPlace();
        QDPunchFragment punch = activity.clockOnAndOffFragment.punchFragment;
        assertEquals("Office", punch.groupView.getText().toString());
        assertShowsToday(punch.dateView, punch.weekView);
        assertEquals(text(R.string.clock_in), punch.clockView.getText().toString());
        // The total shows "/2"; in newModeStatisticsOfTheMonth a similar rule gives two rows, an
        // on slot and an off slot.
        assertEquals("/2", punch.totalPunchCountView.getText().toString());

        punch.signLayout.performClick();
        waitFor(() -> { idle(); return activity.showingSuccess; });
        // One punch reaches the server: a clock in (kqType 1) with status 0, from "gps", with the
        // address kept in its info object.
        assertEquals(1, kq.punches.size());
        AttendanceApi.Punch p = kq.punches.get(0);
        assertEquals(1, p.kqType);
        assertEquals(0, p.status);
        assertEquals("gps", p.from);
        assertEquals("1 Main St", p.info.get("address").getAsString());
    }
}
