/*
 * Covers more attendance scenarios, reusing AttendanceJobsTest's startWithGroup and stop, so each
 * test starts with alice logged in and group HQ seeded. The tests cover the SignService that the
 * main screen starts, the sign detail screens reached from the statistics summary, and the month's
 * counts in both the classic and new-mode statistics tabs. Robolectric only queues the activities
 * that clicks start, so nextStarted takes each intent from the queue and the test builds the next
 * screen from it. Seeded data goes in through AttendanceApi, and results are read from its lists
 * or from the rendered rows.
 */
package com.qd.teamwork.attendance;

import static com.qd.teamwork.ScreenProbe.idle;
import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.manager.QDSignManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDClockActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDSelfRecordActivity;
import com.qd.teamwork.activity.QDSignDetailActivity;
import com.qd.teamwork.activity.QDSignSingleDetailActivity;
import com.qd.teamwork.fragment.QDPunchFragment;
import com.qd.teamwork.fragment.QDSelfRecordDetailFragment;
import com.qd.teamwork.fragment.QDSelfRecordNewFragment;
import com.qd.teamwork.fragment.QDSummaryFragment;
import com.qd.teamwork.service.SignService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import standin.server.AttendanceApi;

/**
 * Attendance, the background punch, sign record details and the month's statistics,
 * from where the program opens them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class AttendanceMoreJobsTest {
    /**
     * A fresh handle for each test, set by setUp and used for seeding and checking.
     */
    private AttendanceApi kq;

    @Before
    public void setUp() throws Exception {
        kq = AttendanceJobsTest.startWithGroup();
    }

    @After
    public void tearDown() {
        AttendanceJobsTest.stop();
    }

    private static QDClockActivity statistics() {
        // Opens the classic clock screen and switches to its statistics tab; the idle() lets the
        // tab's fragments start loading.
        QDClockActivity activity = AttendanceJobsTest.clock("kq");
        activity.statisticsTab.performClick();
        idle();
        return activity;
    }

    private static Intent nextStarted(Class<?> type) {
        // Each call takes one intent off the application's started-activity queue, so calls must
        // follow the order in which the screens were opened.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AttendanceApi.Sign sign(String userId, String note, String reportTo, long time) {
        AttendanceApi.Sign s = new AttendanceApi.Sign();
        // The id is "sign-" plus the note's hashCode, which signRecordDetails recomputes to check
        // the signId extra.
        s.id = "sign-" + note.hashCode();
        s.userId = userId;
        s.userName = userId;
        s.type = 3;
        s.note = note;
        s.latitude = "39.95";
        s.longitude = "116.5";
        s.area = "ACME Tower";
        // Every sign gets one attachment, "att1", whose url the single-sign screen exposes as
        // imageUrl; tests clear attachs to get a sign without a photo.
        JsonObject attach = new JsonObject();
        attach.addProperty("id", "att1");
        attach.addProperty("url", "/files/att1.jpg");
        s.attachs.add(attach);
        JsonObject to = new JsonObject();
        to.addProperty("id", reportTo);
        to.addProperty("name", reportTo);
        s.users = new JsonArray();
        s.users.add(to);
        s.createTime = time;
        return s;
    }

    /** The main screen starts SignService; its location fix inside a group's place punches the rule due within 30 min. */
    @Test
    public void backgroundPunchFromTheMainScreen() {
        AttendanceApi.PunchGroup group = kq.addPunchGroup("Office", 39.9, 116.4, 100, "1 Main St");
        // The rule's on time is set 5 minutes from now, which falls within the 30 minutes the
        // service looks ahead.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        // If adding 5 minutes crosses midnight, the day of year changes and "23:59" is used
        // instead. For example, at 23:57 "soon" becomes 00:02 the next day, so the days differ.
        boolean today = soon.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        kq.addPunchRule(group, today ? new SimpleDateFormat("HH:mm").format(soon.getTime()) : "23:59", 5, 30, "23:59", 0, 30);

        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and the location provider is enabled before the main
        // screen is built; the test later expects the service to have started location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // The main screen is opened as if just after login, which is where the test expects
        // SignService to be started.
        Intent main = new Intent(app, QDMainActivity.class).putExtra("isFromLogin", true);
        Robolectric.buildActivity(QDMainActivity.class, main).setup();
        Intent started = null;
        // Drains every started service and keeps the last intent for SignService; intents for
        // other services are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (SignService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull(started);

        // The service is built from the captured intent, then created and given one start command
        // (flags 0, startId 1).
        ServiceController<SignService> service = Robolectric.buildService(SignService.class, started).create().startCommand(0, 1);
        try {
            SignService sign = service.get();
            // SignService.getInstance() must return this very service.
            assertSame(sign, SignService.getInstance());
            assertTrue(sign.locationStarted);
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(39.9003);
            fix.setLongitude(116.4);
            fix.setAddress("1 Main St");
            sign.locationListener.onLocationChanged(fix);
            // The fix at 39.9003 lies about 33 m inside Office's 100 m radius; the wait ends when
            // one punch has reached the server.
            waitFor(() -> kq.punches.size() == 1);
            AttendanceApi.Punch p = kq.punches.get(0);
            assertEquals(1, p.kqType);
            assertEquals(0, p.status);
            assertEquals("gps", p.from);
            // The punch is tied to the seeded group and carries the fix's address.
            assertEquals(group.id, p.groupId);
            assertEquals("1 Main St", p.info.get("address").getAsString());
        } finally {
            // The service is destroyed in finally, so it is torn down even when an assertion
            // fails.
            service.destroy();
        }
    }

    /** The statistics summary lists the signs reported to me today; a row opens the sender's signs, a sign its details, also of a sign without a photo. */
    @Test
    public void signRecordDetails() {
        // Bob sends two signs to alice, the second without attachments, and one to carol that
        // alice's summary must leave out.
        kq.signs.add(sign("bob", "Visit ACME", "alice", System.currentTimeMillis()));
        AttendanceApi.Sign noPhoto = sign("bob", "Quick visit", "alice", System.currentTimeMillis());
        noPhoto.attachs = new JsonArray();
        kq.signs.add(noPhoto);
        kq.signs.add(sign("bob", "To carol", "carol", System.currentTimeMillis()));
        QDClockActivity activity = statistics();
        QDSummaryFragment summary = activity.statisticsFragment.summaryFragment;
        // The summary shows one row, because both of alice's signs come from bob.
        waitFor(() -> summary.adapter != null && summary.adapter.getCount() == 1);
        summary.listView.performItemClick(null, 0, 0);
        Intent detailIntent = nextStarted(QDSignDetailActivity.class);

        QDSignDetailActivity detail = Robolectric.buildActivity(QDSignDetailActivity.class, detailIntent).setup().get();
        // The detail screen lists bob's two signs to alice in the order they were added.
        assertEquals(2, detail.adapter.getCount());
        assertEquals("Visit ACME", detail.adapter.getItem(0).get("note").getAsString());
        assertEquals("Quick visit", detail.adapter.getItem(1).get("note").getAsString());
        assertEquals(StandInHarness.server.getState().user("bob").name, detail.userHeader.nameText.getText().toString());
        detail.listView.performItemClick(null, 0, 0);
        Intent singleIntent = nextStarted(QDSignSingleDetailActivity.class);
        // The signId extra matches the helper's id for "Visit ACME".
        assertEquals("sign-" + "Visit ACME".hashCode(), singleIntent.getStringExtra("signId"));

        QDSignSingleDetailActivity single = Robolectric.buildActivity(QDSignSingleDetailActivity.class, singleIntent).setup().get();
        waitFor(() -> "ACME Tower".equals(single.addressView.getText().toString()));
        assertEquals("Visit ACME", single.tipView.getText().toString());
        assertEquals(View.VISIBLE, single.tipView.getVisibility());
        assertTrue(single.timeView.getText().length() > 0);
        // imageUrl holds the attachment's url.
        assertEquals("/files/att1.jpg", single.imageUrl);

        idle(600);
        // The row for the sign without a photo is rendered directly, to check that its image view
        // is hidden.
        View noPhotoRow = detail.adapter.getView(1, null, detail.listView);
        assertEquals(View.GONE, noPhotoRow.findViewById(R.id.iv_image).getVisibility());
        detail.listView.performItemClick(null, 1, 0);
        QDSignSingleDetailActivity plain = Robolectric.buildActivity(QDSignSingleDetailActivity.class, nextStarted(QDSignSingleDetailActivity.class)).setup().get();
        waitFor(() -> "Quick visit".equals(plain.tipView.getText().toString()));
        assertEquals("ACME Tower", plain.addressView.getText().toString());
        // With no attachments, imageUrl stays null, while the note and address still show.
        assertNull(plain.imageUrl);
    }

    /**
     * Returns the given day and time in the current month, with seconds set to 0. For example,
     * at(2, 9, 30) is 09:30 on the 2nd. Milliseconds keep the current value.
     */
    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /** The statistics tab counts the month's normal, late and early days per group; a group opens its days in three tabs. */
    @Test
    public void statisticsOfTheMonth() throws Exception {
        // Branch runs from 09:00 to 18:00 with a 50 m radius.
        AttendanceApi.ClockGroup branch = kq.addGroup("Branch", "2 Side St", 39.8, 116.3, 50, "09:00", "18:00");
        // Day 1 has a clock in at 08:50 and a clock out at 18:10, so it counts as normal. Day 2
        // has a clock in at 09:30 (late) and a clock out at 18:05 (not early). This gives normal
        // 1, late 1 and early 0.
        kq.clock(branch, "alice", "Alice", 39.8, 116.3, "2 Side St", "", at(1, 8, 50));
        kq.clock(branch, "alice", "Alice", 39.8, 116.3, "2 Side St", "", at(1, 18, 10));
        kq.clock(branch, "alice", "Alice", 39.8, 116.3, "2 Side St", "", at(2, 9, 30));
        kq.clock(branch, "alice", "Alice", 39.8, 116.3, "2 Side St", "", at(2, 18, 5));
        // Alice's one sign today gives the sign count of 1.
        kq.signs.add(sign("alice", "At the client", "bob", System.currentTimeMillis()));

        QDClockActivity activity = statistics();
        View records = activity.statisticsFragment.selfRecordFragment.getView();
        ViewGroup total = records.findViewById(R.id.layout_total_container);
        // Two group rows appear: HQ, seeded by setUp, and Branch, which is the second row.
        waitFor(() -> total.getChildCount() == 2);
        View row = total.getChildAt(1);
        assertEquals("Branch", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_normal)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_late)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_leave_early)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());

        row.performClick();
        Intent intent = nextStarted(QDSelfRecordActivity.class);
        QDSelfRecordActivity days = Robolectric.buildActivity(QDSelfRecordActivity.class, intent).setup().get();
        idle();
        int seen = 0;
        // Among the detail fragments, the tabs with recordType 0 and 1 must each list one day;
        // seen proves that both were found.
        for (Fragment f : days.getSupportFragmentManager().getFragments()) {
            if (f instanceof QDSelfRecordDetailFragment) {
                QDSelfRecordDetailFragment d = (QDSelfRecordDetailFragment) f;
                if (d.recordType == 0 || d.recordType == 1) {
                    assertEquals(1, d.adapter.getCount());
                    seen++;
                }
            }
        }
        assertEquals(2, seen);
    }

    /** New mode: a punch made on the kqx clock screen shows in the statistics tab's group counts and the day's records. */
    @Test
    public void newModeStatisticsOfTheMonth() {
        AttendanceApi.PunchGroup group = kq.addPunchGroup("Office", 39.9, 116.4, 100, "1 Main St");
        // on at 00:00 with no minutes allowed: today's clock in is late; the off slot is not due yet
        kq.addPunchRule(group, "00:00", 0, 1440, "23:59", 0, 30);
        QDClockActivity activity = AttendanceJobsTest.kqxClockInPlace();
        QDPunchFragment punch = activity.clockOnAndOffFragment.punchFragment;
        punch.signLayout.performClick();
        waitFor(() -> { idle(); return activity.showingSuccess; });
        assertEquals(1, kq.punches.size());
        // The punch is stored with status 1, late.
        assertEquals(1, kq.punches.get(0).status);

        activity.statisticsTab.performClick();
        idle();
        QDSelfRecordNewFragment records = activity.statisticsFragment.selfRecordNewFragment;
        // The new-mode tab lists only the punch group Office, so one row is expected.
        waitFor(() -> { idle(); return records.totalContainer.getChildCount() == 1; });
        View row = records.totalContainer.getChildAt(0);
        assertEquals("Office", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_normal)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_late)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_leave_early)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_sign)).getText().toString());

        // today's on punch (late, at the place) and the off slot not yet punched
        assertEquals(2, records.workContainer.getChildCount());
        // The first work row is today's on punch, showing the fix's address and the late text.
        View on = records.workContainer.getChildAt(0);
        assertEquals("1 Main St", ((TextView) on.findViewById(R.id.tv_location)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.late_punch),
                ((TextView) on.findViewById(R.id.tv_punch_status)).getText().toString());
    }
}
