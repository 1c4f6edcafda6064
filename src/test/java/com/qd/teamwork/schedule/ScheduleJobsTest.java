package com.qd.teamwork.schedule;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Result;
import com.eldanix.base.config.QDSDKConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDScheduleCreateActivity;
import com.qd.teamwork.activity.QDScheduleDetailActivity;
import com.qd.teamwork.activity.QDScheduleNewCalendarDetailActivity;
import com.qd.teamwork.activity.QDScheduleNewSettingActivity;
import com.qd.teamwork.activity.QDScheduleNewSquareActivity;
import com.qd.teamwork.activity.QDScheduleRecipientActivity;
import com.qd.teamwork.activity.QDSearchActivity;
import com.qd.teamwork.activity.QDScheduleNewActivity;
import com.qd.teamwork.activity.QDScheduleNewCreateActivity;
import com.qd.teamwork.activity.QDScheduleNewCreateCalendarActivity;
import com.qd.teamwork.activity.QDScheduleNewDetailActivity;
import com.qd.teamwork.activity.QDScheduleNewEditActivity;
import com.qd.teamwork.fragment.QDScheduleTimeSelectDialogFragment;
import com.qd.teamwork.service.SignService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.ScheduleApi;
import standin.server.SelfApi;
import standin.server.StandInState;

/** Schedules through the SDK's QDWorkManager and the schedule screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScheduleJobsTest {
    private ScheduleApi schedules;
    private StandInState state;
    /**
     * Gid of alice's first own calendar, read in setUp; add files every schedule under it and
     * several tests compare stored calendar ids against it.
     */
    private String calendarId;

    /**
     * Order matters: the harness must run before login, and the calendar list is fetched only
     * after login and reset, so calendarId comes from the logged-in user.
     */
    @Before
    public void setUp() throws Exception {
        state = StandInHarness.start().getState();
        schedules = ScheduleApi.of(state);
        StandInHarness.loginAndSync("alice", "alice123");
        QDClient.getInstance().getWorkManager().reset();
        Result<String> cals = new Result<>();
        QDClient.getInstance().getWorkManager().getCalendarList(cals);
        waitFor(cals::done);
        // The response is a JSON object whose "ownCalendar" array must hold at least one entry,
        // otherwise get(0) throws and every test fails in setup.
        calendarId = JsonParser.parseString(cals.value).getAsJsonObject()
                .getAsJsonArray("ownCalendar").get(0).getAsJsonObject().get("gid").getAsString();
    }

    /**
     * Runs after every test, including failing ones, so the harness started in setUp is always
     * stopped.
     */
    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    /**
     * Builds the parameter map with fixed defaults (not all-day, no repeat end, times in epoch
     * seconds), then lays extra over it as key/value pairs and blocks until the work manager
     * answers. The returned Result has a null error on success.
     */
    private Result<Object> add(String subject, long start, long end, int repeatType, Object... extra) {
        Map<String, Object> p = new HashMap<>();
        p.put("subject", subject);
        p.put("calendar_id", calendarId);
        p.put("all_day", 0);
        p.put("color", "#318AFD");
        p.put("start_time", start);
        p.put("end_time", end);
        p.put("repeat_type", repeatType);
        p.put("repeat_end_time", 0);
        // Pairs are read two at a time, so an odd-length extra throws
        // ArrayIndexOutOfBoundsException. A later put replaces a default: passing "all_day", 1
        // overrides all_day 0.
        for (int i = 0; i < extra.length; i += 2) p.put((String) extra[i], extra[i + 1]);
        Result<Object> r = new Result<>();
        QDClient.getInstance().getWorkManager().addSchedule(p, r);
        waitFor(r::done);
        return r;
    }

    /**
     * A schedule at 9:00 on 2 March 2026 with repeat type 1 is stored once. Listing from that
     * day's midnight for three days expects one "Stand-up" entry on every returned day, the first
     * dated 2026-03-02.
     */
    @Test
    public void createdDailyScheduleIsListedOnEachDay() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
        // Calendar.set leaves the current milliseconds in place; dividing by 1000 drops them, so
        // start is exactly 09:00:00 in seconds.
        long start = day.getTimeInMillis() / 1000;
        assertNull(add("Stand-up", start, start + 1800, 1).error);
        // Only one stored record exists; the per-day entries checked below come from the list
        // call, not from copies in the store.
        assertEquals(1, schedules.schedules.size());

        Result<String> list = new Result<>();
        // start - 9 * 3600 is 00:00 of 2 March local time, and start + 3 * 86400 is 09:00 on 5
        // March.
        QDClient.getInstance().getWorkManager().getScheduleDataList(Arrays.asList(calendarId),
                start - 9 * 3600, start + 3 * 86400, list);
        waitFor(list::done);
        JsonArray days = JsonParser.parseString(list.value).getAsJsonArray();
        assertEquals("2026-03-02", days.get(0).getAsJsonObject().get("date").getAsString());
        for (JsonElement d : days) {
            JsonArray value = d.getAsJsonObject().getAsJsonArray("value");
            assertEquals(1, value.size());
            assertEquals("Stand-up", value.get(0).getAsJsonObject().get("subject").getAsString());
        }
    }

    /**
     * A subject of only a space and an end 60 s before the start must each produce an error, and
     * neither may reach the store.
     */
    @Test
    public void emptySubjectAndEndBeforeStartAreRefused() {
        long now = System.currentTimeMillis() / 1000;
        assertNotNull(add(" ", now, now + 60, 0).error);
        assertNotNull(add("Review", now, now - 60, 0).error);
        assertEquals(0, schedules.schedules.size());
    }
    /**
     * Today's date at hour:00:00 local time, returned as a JSON object whose "start_time" holds
     * epoch seconds; the milliseconds are again dropped by the division. For example, hour 10
     * gives today 10:00:00.
     */
    private JsonObject today(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return JsonParser.parseString("{\"start_time\":" + c.getTimeInMillis() / 1000 + "}").getAsJsonObject();
    }

    private String seed(String subject, int hour) {
        long start = today(hour).get("start_time").getAsLong();
        assertNull(add(subject, start, start + 3600, 0).error);
        return schedules.schedules.get(schedules.schedules.size() - 1).get("gid").getAsString();
    }

    /** Past MultiClickListener's interval, so a second tap on the same button counts. */
    private static void pause() {
        // Advances the main looper's clock by one second and runs whatever falls due, instead of
        // sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the list screen through its full lifecycle and returns only after its own calendars
     * have loaded, which openDetail and openSettings depend on.
     */
    private QDScheduleNewActivity openList() {
        QDScheduleNewActivity list = Robolectric.buildActivity(QDScheduleNewActivity.class).setup().get();
        waitFor(() -> list.ownCalendars != null);
        return list;
    }

    /** The day view shows the stand-in's schedules of the selected day on its timeline. */
    @Test
    public void dayViewShowsTheDaysSchedules() {
        seed("Design review", 10);
        QDScheduleNewActivity list = openList();
        // The timeline data is filled after the calendars arrive, so it needs its own wait.
        waitFor(() -> list.dayFragment.scheduleView.dataList != null);
        assertEquals(1, list.dayFragment.scheduleView.dataList.size());
        assertEquals("Design review", list.dayFragment.scheduleView.dataList.get(0).getTitle());
    }

    /** "+" opens the create screen; an empty subject is refused; a saved one reaches the stand-in. */
    @Test
    public void createThroughTheCreateScreen() {
        // The list's "+" icon must start the create screen. The first save, with no subject, shows
        // the refusal toast. After pause, a second save with a subject finishes the screen and
        // stores one schedule in the default calendar, lasting 3600 seconds.
        QDScheduleNewActivity list = openList();
        list.ivTitleRight.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(QDScheduleNewCreateActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent carries over any extras the list put on it.
        QDScheduleNewCreateActivity create = Robolectric.buildActivity(QDScheduleNewCreateActivity.class, intent).setup().get();
        create.saveButton.performClick();
        assertEquals("请先填写日程、活动主题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_input)).setText("Sprint planning");
        // Without this pause the second tap on the same save button would fall inside the click
        // interval and be ignored.
        pause();
        create.saveButton.performClick();
        waitFor(create::isFinishing);
        assertEquals(1, schedules.schedules.size());
        JsonObject s = schedules.schedules.get(0);
        assertEquals("Sprint planning", s.get("subject").getAsString());
        assertEquals(calendarId, s.get("calendar_id").getAsString());
        assertEquals(3600, s.get("end_time").getAsLong() - s.get("start_time").getAsLong());
    }

    /**
     * Gives the detail screen the schedule id and the list's own-calendar JSON, then waits until
     * the schedule itself has loaded.
     */
    private QDScheduleNewDetailActivity openDetail(QDScheduleNewActivity list, String gid) {
        Intent intent = new Intent(list, QDScheduleNewDetailActivity.class)
                .putExtra("scheduleId", gid).putExtra("ownerCalendarList", list.toOwnCalendarJson());
        QDScheduleNewDetailActivity detail = Robolectric.buildActivity(QDScheduleNewDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.scheduleInfo != null);
        return detail;
    }

    /** The detail shows the schedule; edit changes its subject and, through the picker, its start time on the stand-in. */
    @Test
    public void viewAndEdit() {
        // Starts at 15:37 rather than on the hour, so the final check also compares minutes and
        // not just the hour.
        long start = today(15).get("start_time").getAsLong() + 37 * 60;
        assertNull(add("Retro", start, start + 3600, 0).error);
        String gid = schedules.schedules.get(0).get("gid").getAsString();
        QDScheduleNewDetailActivity detail = openDetail(openList(), gid);
        assertEquals("Retro", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The edit item lives in a PopupWindow, so it is reached through the application shadow's
        // latest popup rather than through the activity's views.
        detail.showMoreMenu(detail.ivTitleFunc);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_edit).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDScheduleNewEditActivity.class.getName(), intent.getComponent().getClassName());
        QDScheduleNewEditActivity edit = Robolectric.buildActivity(QDScheduleNewEditActivity.class, intent).setup().get();
        assertEquals("Retro", edit.inputTitle.getText().toString());
        edit.inputTitle.setText("Retro moved");
        edit.startTimeText.performClick();
        // Tapping the start time shows the picker as a dialog fragment, found here by its tag.
        QDScheduleTimeSelectDialogFragment picker = (QDScheduleTimeSelectDialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("QDScheduleTimeSelectDialogFragment");
        // The picker's shown time is captured before confirming. Both the edit field and the saved
        // start must then equal it; for example, "15:37" must come back as 15:37 local time from
        // the stored seconds.
        String shown = picker.timeTab.getText().toString();
        picker.confirmButton.performClick();
        assertEquals(shown, edit.startTimeText.getText().toString());
        edit.saveButton.performClick();
        waitFor(edit::isFinishing);
        assertEquals("Retro moved", schedules.schedules.get(0).get("subject").getAsString());
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(schedules.schedules.get(0).get("start_time").getAsLong() * 1000);
        assertEquals(shown, String.format("%02d:%02d", saved.get(Calendar.HOUR_OF_DAY), saved.get(Calendar.MINUTE)));
    }

    /** Delete from the detail's menu, confirmed, removes it from the stand-in. */
    @Test
    public void deleteFromDetail() {
        String gid = seed("Old meeting", 11);
        QDScheduleNewDetailActivity detail = openDetail(openList(), gid);
        detail.showMoreMenu(detail.ivTitleFunc);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        detail.getWarnDialog().sureView.performClick();
        waitFor(detail::isFinishing);
        assertEquals(0, schedules.schedules.size());
    }

    /** A new calendar with a name is stored on the stand-in as the user's. */
    @Test
    public void createCalendar() {
        // The first save with no name shows the name toast. After pause, the second save stores
        // "Team" as the second calendar, after alice's default one, owned by alice and not marked
        // default. Index 1 assumes the new calendar is appended.
        QDScheduleNewCreateCalendarActivity screen = Robolectric.buildActivity(QDScheduleNewCreateCalendarActivity.class).setup().get();
        screen.saveButton.performClick();
        assertEquals("请输入日历名称", ShadowToast.getTextOfLatestToast());
        screen.nameEdit.setText("Team");
        pause();
        screen.saveButton.performClick();
        waitFor(screen::isFinishing);
        assertEquals(2, schedules.calendars.size());
        JsonObject c = schedules.calendars.get(1);
        assertEquals("Team", c.get("name").getAsString());
        assertEquals("alice", c.get("create_uid").getAsString());
        assertTrue(c.get("is_default").getAsInt() == 0);
    }
    /** An older schedule made from a chat message's text, then edited, on the stand-in. */
    @Test
    public void olderScheduleCreateAndEdit() {
        // The "title" extra prefills the name of an older-style schedule. Saving stores it in
        // oldSchedules and returns it as the serializable "schedule" extra of the result intent.
        Intent intent = new Intent().putExtra("title", "Call supplier");
        // An intent built without a context has no component, so the class name is set by hand.
        intent.setClassName("com.qd.teamwork", QDScheduleCreateActivity.class.getName());
        QDScheduleCreateActivity create = Robolectric.buildActivity(QDScheduleCreateActivity.class, intent).setup().get();
        assertEquals("Call supplier", create.nameEdit.getText().toString());
        create.tvTitleRight.performClick();
        waitFor(create::isFinishing);
        assertEquals(1, schedules.oldSchedules.size());
        assertEquals("Call supplier", schedules.oldSchedules.get(0).get("name").getAsString());
        com.eldanix.base.model.QDSchedule made = (com.eldanix.base.model.QDSchedule) shadowOf(create).getResultIntent().getSerializableExtra("schedule");

        // Reopening with the returned schedule and its start converted to milliseconds (×1000, in
        // long arithmetic) edits in place: the count stays 1 and the name changes.
        Intent edit = new Intent().putExtra("schedule", made).putExtra("startTime", made.getBeginTime() * 1000L);
        edit.setClassName("com.qd.teamwork", QDScheduleCreateActivity.class.getName());
        QDScheduleCreateActivity screen = Robolectric.buildActivity(QDScheduleCreateActivity.class, edit).setup().get();
        screen.nameEdit.setText("Call supplier again");
        screen.tvTitleRight.performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, schedules.oldSchedules.size());
        assertEquals("Call supplier again", schedules.oldSchedules.get(0).get("name").getAsString());
    }

    /** A calendar another user made, as the stand-in stores it; members given as "id:type". */
    private String calendarOf(String owner, String name, int isPublic, String... members) {
        JsonObject c = new JsonObject();
        c.addProperty("gid", "cal-" + name);
        c.addProperty("name", name);
        c.addProperty("color", "#FF8800");
        c.addProperty("intro", "");
        c.addProperty("create_uid", owner);
        c.addProperty("create_time", System.currentTimeMillis() / 1000);
        c.addProperty("is_public", isPublic);
        c.addProperty("is_default", 0);
        JsonArray users = new JsonArray();
        for (String m : members) {
            JsonObject u = new JsonObject();
            u.addProperty("id", m.split(":")[0]);
            u.addProperty("name", m.split(":")[0]);
            u.addProperty("avatar", "");
            u.addProperty("type", Integer.parseInt(m.split(":")[1]));
            users.add(u);
        }
        c.add("users", users);
        schedules.calendars.add(c);
        return "cal-" + name;
    }

    /**
     * The settings icon starts the settings screen for a result; its intent is taken from the
     * for-result queue and built into a running screen. The controller is returned so a test can
     * drive the rest of the lifecycle, such as destroy.
     */
    private ActivityController<QDScheduleNewSettingActivity> openSettings(QDScheduleNewActivity list) {
        list.ivTitleFunc.performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).getNextStartedActivity();
        assertEquals(QDScheduleNewSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(QDScheduleNewSettingActivity.class, intent).setup();
    }

    /** A calendar hidden and the mode changed are saved; only its creator or a manager opens a calendar. */
    @Test
    public void calendarSettings() {
        calendarOf("bob", "Sales", 0, "alice:0");
        QDScheduleNewActivity list = openList();
        ActivityController<QDScheduleNewSettingActivity> screen = openSettings(list);
        QDScheduleNewSettingActivity settings = screen.get();
        assertEquals(1, settings.joinAdapter.getCount());
        settings.joinList.performItemClick(null, 0, 0);
        assertEquals("没有权限修改日历", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        // Lets the next list tap fall outside the click interval.
        pause();
        settings.selfList.performItemClick(null, 0, 0);
        Intent detail = shadowOf(settings).getNextStartedActivity();
        assertEquals(QDScheduleNewCalendarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(calendarId, detail.getStringExtra("calendarId"));

        ((CheckBox) settings.ownerAdapter.getView(0, null, settings.selfList).findViewById(R.id.cb_focus)).setChecked(false);
        // Picks the mode other than the current one: if scheduleMode is 1 the test taps layout_day
        // and expects 0, otherwise it taps layout_week and expects 1.
        int mode = settings.scheduleMode == 1 ? 0 : 1;
        settings.findViewById(mode == 1 ? R.id.layout_week : R.id.layout_day).performClick();
        // A mode tap ends the screen at once with RESULT_OK and type 2 in the result.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(2, shadowOf(settings).getResultIntent().getIntExtra("type", 0));
        // The stored configuration is checked only after destroy, so the mode and the unfocused
        // calendar id are read as saved by then. The unfocused list is a single id, so it equals
        // calendarId.
        screen.destroy();
        assertEquals(mode, QDSDKConfig.getInstance().getConfigScheduleMode());
        assertEquals(calendarId, QDSDKConfig.getInstance().getConfigScheduleCalendarUnfocusList());
    }

    /** A calendar's name is changed, then the calendar deleted; the default calendar offers no delete. */
    @Test
    public void editAndDeleteACalendar() {
        // A second calendar "Team" is made through the work manager, and a schedule is seeded into
        // it. Alice's default calendar must hide delete. On "Team", save stays disabled until the
        // name changes, and the rename is stored. Deleting "Team" leaves one calendar and also
        // removes its schedule.
        Map<String, Object> form = new HashMap<>();
        form.put("name", "Team");
        form.put("intro", "");
        form.put("color", "#318AFD");
        form.put("is_public", 0);
        form.put("users", new ArrayList<>());
        Result<Object> made = new Result<>();
        QDClient.getInstance().getWorkManager().addCalendar(form, made);
        waitFor(made::done);
        String gid = schedules.calendars.get(1).get("gid").getAsString();
        seed("Team lunch", 12);
        // seed files the schedule under calendarId, so its calendar is switched in the store; the
        // final count then shows schedules go with their calendar.
        schedules.schedules.get(0).addProperty("calendar_id", gid);

        QDScheduleNewCalendarDetailActivity defaultCal = openCalendar(calendarId);
        assertEquals(View.GONE, defaultCal.deleteText.getVisibility());

        QDScheduleNewCalendarDetailActivity edit = openCalendar(gid);
        assertTrue(!edit.tvTitleRight.isEnabled());
        edit.nameEdit.setText("Team B");
        assertTrue(edit.tvTitleRight.isEnabled());
        edit.tvTitleRight.performClick();
        waitFor(edit::isFinishing);
        assertEquals("Team B", schedules.calendars.get(1).get("name").getAsString());

        QDScheduleNewCalendarDetailActivity del = openCalendar(gid);
        assertEquals(View.VISIBLE, del.deleteText.getVisibility());
        del.deleteText.performClick();
        del.getWarnDialog().sureView.performClick();
        waitFor(del::isFinishing);
        assertEquals(1, schedules.calendars.size());
        assertEquals(0, schedules.schedules.size());
    }

    /**
     * Opens a calendar's detail by id and waits until its entity has loaded, since the name field
     * and delete visibility depend on it.
     */
    private QDScheduleNewCalendarDetailActivity openCalendar(String gid) {
        Intent intent = new Intent().putExtra("calendarId", gid);
        intent.setClassName("com.qd.teamwork", QDScheduleNewCalendarDetailActivity.class.getName());
        QDScheduleNewCalendarDetailActivity screen = Robolectric.buildActivity(QDScheduleNewCalendarDetailActivity.class, intent).setup().get();
        waitFor(() -> screen.calendarEntity != null);
        return screen;
    }

    /** Settings -> square; following a public calendar stores it and lists it under followed. */
    @Test
    public void followAPublicCalendar() {
        String gid = calendarOf("bob", "Holidays", 1);
        QDScheduleNewSettingActivity settings = openSettings(openList()).get();
        settings.findViewById(R.id.tv_next).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(QDScheduleNewSquareActivity.class.getName(), intent.getComponent().getClassName());
        QDScheduleNewSquareActivity square = Robolectric.buildActivity(QDScheduleNewSquareActivity.class, intent).setup().get();
        waitFor(() -> square.squareAdapter.getCount() == 1);
        TextView follow = square.squareAdapter.getView(0, null, square.listView).findViewById(R.id.tv_follow);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        // getOrDefault covers the time before alice has any follow entry at all.
        waitFor(() -> schedules.follows.getOrDefault("alice", new ArrayList<>()).contains(gid));
        waitFor(() -> settings.followAdapter.getCount() == 1);
        assertEquals("取消关注", ((TextView) square.squareAdapter.getView(0, null, square.listView).findViewById(R.id.tv_follow)).getText().toString());
    }

    /** SignService puts the schedules marked for sync into the device calendar and reports their ids. */
    @Test
    public void syncIntoTheDeviceCalendar() {
        long start = today(14).get("start_time").getAsLong();
        assertNull(add("Board meeting", start, start + 3600, 0, "is_sync", 1, "intro", "Q3", "is_remind", 0).error);
        assertNull(add("Not synced", start, start + 3600, 0, "is_sync", 0, "intro", "", "is_remind", 0).error);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        ServiceController<SignService> service = Robolectric.buildService(SignService.class).create().startCommand(0, 1);
        try {
            // the service's first sync runs 10 s after it starts
            long end = System.currentTimeMillis() + 20_000;
            // Polls for up to 20 s, twice the service's first delay, idling the main looper
            // between 50 ms sleeps. The loop never fails on its own; a timeout shows up in the
            // assertions below.
            while (!schedules.schedules.get(0).has("system_id") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            List<ContentValues> events = calendar.rows.get("events");
            assertEquals(1, events.size());
            assertEquals("Board meeting", events.get(0).getAsString(CalendarContract.Events.TITLE));
            // DTSTART is in milliseconds while the store keeps seconds, hence start * 1000.
            assertEquals(start * 1000, (long) events.get(0).getAsLong(CalendarContract.Events.DTSTART));
            assertTrue(schedules.schedules.get(0).get("system_id").getAsLong() > 0);
            assertTrue(!schedules.schedules.get(1).has("system_id"));
        } finally {
            // Destroying in finally stops the service even when an assertion fails.
            service.destroy();
        }
    }

    /** Search (mode 10) finds the stand-in's schedules by subject. */
    @Test
    public void searchSchedules() {
        // Of the two seeded subjects, only "Quarterly planning" contains "planning"; the search is
        // triggered directly and must yield exactly that one result.
        seed("Quarterly planning", 9);
        seed("Lunch", 12);
        Intent intent = new Intent().putExtra("mode", 10);
        intent.setClassName("com.qd.teamwork", QDSearchActivity.class.getName());
        QDSearchActivity search = Robolectric.buildActivity(QDSearchActivity.class, intent).setup().get();
        search.searchInput.setText("planning");
        search.performSearch();
        waitFor(() -> search.resultAdapter.getCount() == 1);
        assertEquals("Quarterly planning", search.resultAdapter.getItem(0).getName());
    }

    /**
     * A person entry whose id doubles as its name; confirm sets is_confirm, with 0 meaning not yet
     * confirmed in these tests.
     */
    private JsonObject person(String id, int confirm) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", id);
        p.addProperty("avatar", "");
        p.addProperty("is_confirm", confirm);
        return p;
    }

    /** An older schedule that needs confirming, as the stand-in stores it. */
    private String oldSchedule(String creator, JsonObject... recv) {
        // The id is "old-" plus the creator, so one creator can have only one distinct entry here.
        // The schedule needs confirming (is_confirm 1), starts now, lasts an hour, and is appended
        // straight to oldSchedules.
        long now = System.currentTimeMillis() / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("id", "old-" + creator);
        o.addProperty("create_uid", creator);
        o.add("creator", person(creator, 0));
        JsonArray r = new JsonArray();
        for (JsonObject p : recv) r.add(p);
        o.add("recv", r);
        o.addProperty("is_confirm", 1);
        o.addProperty("name", "Budget review");
        o.addProperty("intro", "");
        o.addProperty("begin_time", now);
        o.addProperty("end_time", now + 3600);
        schedules.oldSchedules.add(o);
        return "old-" + creator;
    }

    /**
     * Waits both for the schedule and for the waiting dialog to close, so later taps do not race
     * the load.
     */
    private QDScheduleDetailActivity openOld(String id) {
        Intent intent = new Intent().putExtra("scheduleId", id);
        intent.setClassName("com.qd.teamwork", QDScheduleDetailActivity.class.getName());
        QDScheduleDetailActivity detail = Robolectric.buildActivity(QDScheduleDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.schedule != null && !detail.getWaitingDialog().isShowing());
        return detail;
    }

    /** A recipient sees the schedule and its comments, confirms, and deletes only a comment of their own. */
    @Test
    public void olderScheduleDetailConfirmAndComments() {
        // Bob's schedule has alice unconfirmed and carol confirmed. Alice gets no menu, sees both
        // comments and the confirm button, and confirming hides it and sets her recv entry to 1.
        // She can delete only her own comment, c2, which leaves c1.
        String id = oldSchedule("bob", person("alice", 0), person("carol", 1));
        JsonObject bobs = new JsonObject();
        bobs.addProperty("id", "c1");
        bobs.addProperty("m_type", "1");
        bobs.addProperty("m_id", id);
        bobs.addProperty("intro", "Figures attached");
        bobs.add("creator", person("bob", 0));
        bobs.add("attachs", new JsonArray());
        SelfApi.comments(state).add(bobs);
        // deepCopy keeps m_type, m_id and attachs but leaves bobs, already stored, untouched by
        // the changes below.
        JsonObject alices = bobs.deepCopy();
        alices.addProperty("id", "c2");
        alices.addProperty("intro", "I will join");
        alices.add("creator", person("alice", 0));
        SelfApi.comments(state).add(alices);

        QDScheduleDetailActivity detail = openOld(id);
        assertEquals("Budget review", detail.nameText.getText().toString());
        assertEquals(View.GONE, detail.ivTitleRight.getVisibility());
        assertEquals(2, detail.commentAdapter.getCount());
        assertEquals(View.VISIBLE, detail.confirmButton.getVisibility());
        detail.confirmButton.performClick();
        waitFor(() -> detail.confirmButton.getVisibility() == View.GONE);
        assertEquals(1, schedules.oldSchedules.get(0).getAsJsonArray("recv").get(0).getAsJsonObject().get("is_confirm").getAsInt());

        // Rows are expected in stored order: row 0 is bob's comment with no delete, row 1 is
        // alice's with delete shown.
        assertEquals(View.GONE, detail.commentAdapter.getView(0, null, detail.commentList).findViewById(R.id.tv_del).getVisibility());
        View own = detail.commentAdapter.getView(1, null, detail.commentList).findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, own.getVisibility());
        own.performClick();
        detail.getWarnDialog().sureView.performClick();
        waitFor(() -> detail.commentAdapter.getCount() == 1);
        assertEquals(1, SelfApi.comments(state).size());
        assertEquals("c1", SelfApi.comments(state).get(0).get("id").getAsString());
    }

    /** The creator deletes an older schedule from the menu. */
    @Test
    public void olderScheduleDeletedByItsCreator() {
        // Alice, as creator, sees the menu icon; deleting through popup and confirm finishes with
        // result code -1000 and empties oldSchedules.
        QDScheduleDetailActivity detail = openOld(oldSchedule("alice", person("bob", 0)));
        assertEquals(View.VISIBLE, detail.ivTitleRight.getVisibility());
        detail.ivTitleRight.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_del).performClick();
        detail.getWarnDialog().sureView.performClick();
        waitFor(detail::isFinishing);
        assertEquals(-1000, shadowOf(detail).getResultCode());
        assertEquals(0, schedules.oldSchedules.size());
    }

    /** The creator reminds the recipients who have not confirmed. */
    @Test
    public void remindUnconfirmedRecipients() {
        // Only bob, who has not confirmed, is listed among the recipients, and the remind bar is
        // shown to the creator. Reminding after confirming stores one tip whose users array is
        // exactly ["bob"].
        QDScheduleDetailActivity detail = openOld(oldSchedule("alice", person("bob", 0), person("carol", 1)));
        detail.recipientView.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(QDScheduleRecipientActivity.class.getName(), intent.getComponent().getClassName());
        QDScheduleRecipientActivity recipients = Robolectric.buildActivity(QDScheduleRecipientActivity.class, intent).setup().get();
        assertEquals(1, recipients.adapter.getCount());
        assertEquals(View.VISIBLE, recipients.bottomLayout.getVisibility());
        recipients.findViewById(R.id.btn_remind).performClick();
        recipients.getWarnDialog().sureView.performClick();
        waitFor(recipients::isFinishing);
        assertEquals(1, schedules.tips.size());
        assertEquals("[\"bob\"]", schedules.tips.get(0).getAsJsonArray("users").toString());
    }

    /** The host's device calendar: rows kept per table ("events", "reminders", "calendars"). */
    public static class DeviceCalendar extends ContentProvider {
        final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each query returns an empty cursor with the requested columns, or just "_id" when
            // none are given.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> table = rows.computeIfAbsent(uri.getPathSegments().get(0), t -> new ArrayList<>());
            table.add(values);
            // Ids count from 1 within each table, so the first event gets id 1; this keeps ids
            // positive, as the sync test's system_id check needs.
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one row affected without removing anything from rows.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row affected while leaving the stored values unchanged.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
