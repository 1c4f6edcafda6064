package com.qd.teamwork.schedule;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.eldanix.base.QDClient;
import com.eldanix.base.StandInHarness;
import com.eldanix.base.StandInHarness.Result;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qd.teamwork.StandInApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import standin.server.ScheduleApi;

/** J8/J9 through the SDK's QDWorkManager against the stand-in (the screens wait on other areas). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class ScheduleJobsTest {
    private ScheduleApi schedules;
    private String calendarId;

    @Before
    public void setUp() throws Exception {
        schedules = ScheduleApi.of(StandInHarness.start().getState());
        StandInHarness.loginAndSync("alice", "alice123");
        QDClient.getInstance().getWorkManager().reset();
        Result<String> cals = new Result<>();
        QDClient.getInstance().getWorkManager().getCalendarList(cals);
        waitFor(cals::done);
        calendarId = JsonParser.parseString(cals.value).getAsJsonObject()
                .getAsJsonArray("ownCalendar").get(0).getAsJsonObject().get("gid").getAsString();
    }

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    private Result<Object> add(String subject, long start, long end, int repeatType) {
        Map<String, Object> p = new HashMap<>();
        p.put("subject", subject);
        p.put("calendar_id", calendarId);
        p.put("all_day", 0);
        p.put("color", "#318AFD");
        p.put("start_time", start);
        p.put("end_time", end);
        p.put("repeat_type", repeatType);
        p.put("repeat_end_time", 0);
        Result<Object> r = new Result<>();
        QDClient.getInstance().getWorkManager().addSchedule(p, r);
        waitFor(r::done);
        return r;
    }

    @Test
    public void createdDailyScheduleIsListedOnEachDay() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 2, 9, 0, 0);
        long start = day.getTimeInMillis() / 1000;
        assertNull(add("Stand-up", start, start + 1800, 1).error);
        assertEquals(1, schedules.schedules.size());

        Result<String> list = new Result<>();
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

    @Test
    public void emptySubjectAndEndBeforeStartAreRefused() {
        long now = System.currentTimeMillis() / 1000;
        assertNotNull(add(" ", now, now + 60, 0).error);
        assertNotNull(add("Review", now, now - 60, 0).error);
        assertEquals(0, schedules.schedules.size());
    }
}
