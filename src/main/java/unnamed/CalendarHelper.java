/*
 * Mirrors app schedule entries into the device calendar through the CalendarContract provider.
 * Each insert path turns a schedule, given either as a ScheduleDetailEntity or as a map of
 * snake_case keys, into an Events row with second-based times scaled to milliseconds, and attaches
 * an RRULE when the repeat type is nonzero. When reminders are enabled it then adds a Reminders
 * row tied to the new event id. That id, returned by the insert methods, is what updateEvent and
 * deleteEvent take to find the event and its reminders later.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.eldanix.base.util.QDLog;
import com.qd.teamwork.entity.ScheduleDetailEntity;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarHelper {

    /**
     * Shared instance created lazily by getInstance; the field is public and non-final, so callers
     * may also read or replace it directly.
     */
    public static CalendarHelper instance;

    public static CalendarHelper getInstance() {
        if (instance == null) {
            instance = new CalendarHelper();
        }
        return instance;
    }

    /**
     * 插入日程到本地
     *
     * @param mContext
     * @param calandar
     */
    public long insertEvent(Context mContext, ScheduleDetailEntity calandar) {
        String title = calandar.getSubject();
        String desc = calandar.getIntro();
        // Entity times are epoch seconds; multiplying by 1000L gives the milliseconds that DTSTART
        // and DTEND expect, e.g. 1700000000 becomes 1700000000000.
        long start = calandar.getStartTime() * 1000L;
        long end = calandar.getEndTime() * 1000L;
        int allDay = calandar.getAllDay(); //是否持续全天，1为全天
        int alarmFlag = calandar.getIsRemind(); //是否提醒，1启动提醒，0不启动提醒
        int repeatType = calandar.getRepeatType();


        ContentValues event = new ContentValues();

        // All-day entries shift both ends forward by 86400000 ms, the same shift used in
        // insertEventFromMap and updateEvent.
        if (allDay == 1) { //全天日程的起止时间加24小时（86400000毫秒）
            event.put(CalendarContract.Events.DTSTART, start + 24L * 60 * 60 * 1000);
            event.put(CalendarContract.Events.DTEND, end + 24L * 60 * 60 * 1000);
        } else {
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
        }

        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, desc);
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The time zone is fixed rather than taken from the device or the entity.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.ALL_DAY, allDay);
        // Non-repeating schedules (type 0) get no RRULE column at all, so the provider stores a
        // single occurrence.
        if (repeatType != 0)
            event.put(CalendarContract.Events.RRULE, buildRrule(calandar));
        Uri newEvent = null;
        newEvent = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);


        if (newEvent == null) {
            QDLog.e("4444", "插入日程失败");
            return -1;
        } else {
            // The reminder needs the id parsed from the returned row Uri, so it can only be
            // written after the event insert succeeds.
            if (alarmFlag == 1) {
                insertReminder(mContext, ContentUris.parseId(newEvent), calandar);
            }
            QDLog.e("4444", "插入日程成功");
            return ContentUris.parseId(newEvent);
        }
    }

    /**
     * 插入日程到本地
     *
     * @param mContext
     * @param calandarMap
     */
    public long insertEventFromMap(Context mContext, Map<String, Object> calandarMap) {
        String title = calandarMap.get("subject").toString();
        String desc = calandarMap.get("intro").toString();
        // The cast to long unboxes a Long in seconds before scaling; an Integer value here throws
        // ClassCastException rather than widening.
        long start = (long) calandarMap.get("start_time") * 1000;
        long end = (long) calandarMap.get("end_time") * 1000;
        int allDay = (int) calandarMap.get("all_day"); //是否持续全天，1为全天
        int alarmFlag = (int) calandarMap.get("is_remind"); //是否提醒，1启动提醒，0不启动提醒
        int repeatType = (int) calandarMap.get("repeat_type");  //重复方式，0不重复，1每天，2每周，3每月，4每年，5自定义重复


        ContentValues event = new ContentValues();

        if (allDay == 1) { //全天日程的起止时间加24小时（86400000毫秒）
            event.put(CalendarContract.Events.DTSTART, start + 24L * 60 * 60 * 1000);
            event.put(CalendarContract.Events.DTEND, end + 24L * 60 * 60 * 1000);
        } else {
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
        }

        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, desc);
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.ALL_DAY, allDay);
        // The RRULE is built from the same map, so the repeat_* keys must be present whenever
        // repeat_type is nonzero.
        if (repeatType != 0)
            event.put(CalendarContract.Events.RRULE, buildRruleFromMap(calandarMap));

        Uri newEvent = null;
        newEvent = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);


        if (newEvent == null) {
            QDLog.e("4444", "插入日程失败");
            return -1;
        } else {
            if (alarmFlag == 1) {
                insertReminderFromMap(mContext, ContentUris.parseId(newEvent), calandarMap);
            }
            QDLog.e("4444", "插入日程成功");
            return ContentUris.parseId(newEvent);
        }
    }


    /**
     * 插入提醒
     *
     * @param mContext
     * @param eventId
     */

    public final void insertReminder(Context mContext, long eventId, ScheduleDetailEntity calandar) {
        int allDay = calandar.getAllDay(); //是否持续全天，1为全天
        int tempTime = 0;
        // For all-day entries only remind_time_unit is used, read as a number of days: a unit of 2
        // gives 2 * 24 * 60 = 2880 minutes, and remind_time is ignored.
        if (allDay == 1) {
            tempTime = calandar.getRemindTimeUnit() * 24 * 60;
        } else {
            int remindTime = calandar.getRemindTime();  // 提醒时间，例如：10为提前10分钟、2天等
            int remindTimeUnit = calandar.getRemindTimeUnit();  //提醒单位 0分钟，1小时，2天
            // A zero remind time, or a unit other than 0, 1 or 2, leaves tempTime at 0, which
            // stores a reminder at the event start. Example: time 2 with unit 1 gives 120 minutes.
            if (remindTime != 0) {
                switch (remindTimeUnit) {
                    case 0:
                        tempTime = remindTime;
                        break;
                    case 1:
                        tempTime = remindTime * 60;
                        break;
                    case 2:
                        tempTime = remindTime * 24 * 60;
                        break;
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, tempTime);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        ContentResolver cr = mContext.getContentResolver();
        Uri resultUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        if (resultUri == null) {
            QDLog.e("4444", "插入日程提醒失败");
        } else {
            QDLog.e("4444", "插入日程提醒成功");
        }
    }

    /**
     * 插入提醒
     *
     * @param mContext
     * @param eventId
     */

    public final void insertReminderFromMap(Context mContext, long eventId, Map<String, Object> calandarMap) {
        int allDay = (int) calandarMap.get("all_day"); //是否持续全天，1为全天
        int tempTime = 0;
        if (allDay == 1) {
            tempTime = (int) calandarMap.get("remind_time_unit") * 24 * 60;
        } else {
            int remindTime = (int) calandarMap.get("remind_time");  // 提醒时间，例如：10为提前10分钟、2天等
            int remindTimeUnit = (int) calandarMap.get("remind_time_unit");  //提醒单位 0分钟，1小时，2天
            if (remindTime != 0) {
                switch (remindTimeUnit) {
                    case 0:
                        tempTime = remindTime;
                        break;
                    case 1:
                        tempTime = remindTime * 60;
                        break;
                    case 2:
                        tempTime = remindTime * 24 * 60;
                        break;
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, tempTime);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        ContentResolver cr = mContext.getContentResolver();
        Uri resultUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
        if (resultUri == null) {
            QDLog.e("4444", "插入日程提醒失败");
        } else {
            QDLog.e("4444", "插入日程提醒成功");
        }
    }


    /**
     * 删除本地日历
     */
    public void deleteEvent(Context mContext, long eventId) {
        // Removes the event row by its _id and then every reminder row whose event_id matches;
        // neither delete's row count is checked.
        mContext.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "_id=?", new String[]{String.valueOf(eventId)});
        mContext.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", new String[]{String.valueOf(eventId)});
    }


    /**
     * Builds an RFC 5545 RRULE string. Types 1 to 4 repeat daily, weekly, monthly or yearly,
     * anchored on the start time. Any other type reads the custom rate, interval and data fields.
     * An end part is appended when the repeat end value is nonzero.
     */
    public final String buildRrule(ScheduleDetailEntity calandar) {
        long startTime = (long) calandar.getStartTime() * 1000;
        String VEventRecurrence = "";
        int repeatType = calandar.getRepeatType();
        if (repeatType == 1) {
            VEventRecurrence = "FREQ=DAILY;WKST=SU";
        } else if (repeatType == 2) {
            String byDay = "";
            // Calendar.getInstance uses the device's default zone, so the weekday and month day
            // are computed locally, not in the event's fixed zone.
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            int startWeek = startDate.get(Calendar.DAY_OF_WEEK);// 指示一个星期中的某天。
            if (startWeek == Calendar.SUNDAY) {
                byDay = "SU";
            } else if (startWeek == Calendar.MONDAY) {
                byDay = "MO";
            } else if (startWeek == Calendar.TUESDAY) {
                byDay = "TU";
            } else if (startWeek == Calendar.WEDNESDAY) {
                byDay = "WE";
            } else if (startWeek == Calendar.THURSDAY) {
                byDay = "TH";
            } else if (startWeek == Calendar.FRIDAY) {
                byDay = "FR";
            } else if (startWeek == Calendar.SATURDAY) {
                byDay = "SA";
            }
            // A Wednesday start, for example, yields "FREQ=WEEKLY;WKST=SU;BYDAY=WE".
            VEventRecurrence = "FREQ=WEEKLY" + ";" + "WKST=SU;" + "BYDAY=" + byDay;
        } else if (repeatType == 3) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            // Calendar.DATE is the day of the month, so a start on the 15th gives "BYMONTHDAY=15".
            int startMonthDay = startDate.get(Calendar.DATE);
            VEventRecurrence = "FREQ=MONTHLY" + ";" + "WKST=SU;" + "BYMONTHDAY=" + startMonthDay;
        } else if (repeatType == 4) {
            VEventRecurrence = "FREQ=YEARLY;WKST=SU";

        } else {

            // Custom repetition: repeatRate picks the unit and repeatInterval the step. repeatData
            // holds weekday codes for weekly rules or month days for monthly ones; a rate outside
            // 1 to 4 leaves the rule empty before any end part is added.
            int repeatRate = calandar.getRepeatRate();
            int repeatInterval = calandar.getRepeatInterval();
            List<Integer> repeatData = calandar.getRepeatData();

            if (repeatRate == 1) //每x天
            {
                VEventRecurrence = "FREQ=DAILY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval;
            } else if (repeatRate == 2) //每x周
            {
                VEventRecurrence = "FREQ=WEEKLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval + ";BYDAY=" + buildByDayList(repeatData);
            } else if (repeatRate == 3) //每x月
            {
                String byMonthDay = "";
                // Joins the days with commas and then drops the trailing comma, e.g. [1, 15]
                // becomes "1,15". repeatData must be non-empty, since an empty list makes
                // substring(0, -1) throw.
                for (int day : repeatData) {
                    byMonthDay = byMonthDay + day + ",";
                }
                byMonthDay = byMonthDay.substring(0, byMonthDay.length() - 1);
                VEventRecurrence = "FREQ=MONTHLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval + ";BYMONTHDAY=" + byMonthDay;
            } else if (repeatRate == 4) //每x年
            {
                VEventRecurrence = "FREQ=YEARLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval;
            }
        }

        // Zero means no end part. A value below 1000 is an occurrence count, e.g. 10 gives
        // ";COUNT=10". Anything larger is epoch seconds, turned into UNTIL with the last second of
        // that day.
        long endrepeat = calandar.getRepeatEndTime();

        if (endrepeat != 0) {
            if (endrepeat < 1000) {  //小于1000时表示重复次数
                VEventRecurrence = VEventRecurrence + ";" + "COUNT=" + calandar.getRepeatEndTime();
            } else {    //否则表示重复结束时间（秒）
                String until = DateUtils.format(calandar.getRepeatEndTime() * 1000L, "yyyyMMdd") + "T235959Z";
                VEventRecurrence = VEventRecurrence + ";" + "UNTIL=" + until;
            }
        }
        QDLog.e("11111", "rrule  " + VEventRecurrence);
        return VEventRecurrence;
    }

    /**
     * 构建RRule
     *
     * @param calendar
     * @return
     */
    public final String buildRruleFromMap(Map<String, Object> calendar) {
        long startTime = (long) calendar.get("start_time") * 1000;
        String VEventRecurrence = "";
        int repeatType = (int) calendar.get("repeat_type");
        if (repeatType == 1) {
            VEventRecurrence = "FREQ=DAILY;WKST=SU";
        } else if (repeatType == 2) {
            String byDay = "";
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            int startWeek = startDate.get(Calendar.DAY_OF_WEEK);// 指示一个星期中的某天。
            if (startWeek == Calendar.SUNDAY) {
                byDay = "SU";
            } else if (startWeek == Calendar.MONDAY) {
                byDay = "MO";
            } else if (startWeek == Calendar.TUESDAY) {
                byDay = "TU";
            } else if (startWeek == Calendar.WEDNESDAY) {
                byDay = "WE";
            } else if (startWeek == Calendar.THURSDAY) {
                byDay = "TH";
            } else if (startWeek == Calendar.FRIDAY) {
                byDay = "FR";
            } else if (startWeek == Calendar.SATURDAY) {
                byDay = "SA";
            }
            VEventRecurrence = "FREQ=WEEKLY" + ";" + "WKST=SU;" + "BYDAY=" + byDay;
        } else if (repeatType == 3) {
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(startTime);
            int startMonthDay = startDate.get(Calendar.DATE);
            VEventRecurrence = "FREQ=MONTHLY" + ";" + "WKST=SU;" + "BYMONTHDAY=" + startMonthDay;
        } else if (repeatType == 4) {
            VEventRecurrence = "FREQ=YEARLY;WKST=SU";

        } else {

            int repeatRate = (int) calendar.get("repeat_rate");
            int repeatInterval = (int) calendar.get("repeat_interval");
            List<Integer> repeatData = (List<Integer>) calendar.get("repeat_data");

            if (repeatRate == 1) //每x天
            {
                VEventRecurrence = "FREQ=DAILY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval;
            } else if (repeatRate == 2) //每x周
            {
                VEventRecurrence = "FREQ=WEEKLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval + ";BYDAY=" + buildByDayList(repeatData);
            } else if (repeatRate == 3) //每x月
            {
                String byMonthDay = "";
                for (int day : repeatData) {
                    byMonthDay = byMonthDay + day + ",";
                }
                byMonthDay = byMonthDay.substring(0, byMonthDay.length() - 1);
                VEventRecurrence = "FREQ=MONTHLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval + ";BYMONTHDAY=" + byMonthDay;
            } else if (repeatRate == 4) //每x年
            {
                VEventRecurrence = "FREQ=YEARLY" + ";" + "WKST=SU;" + "INTERVAL=" + repeatInterval;
            }
        }

        // The key is optional here, but when present its value must be a non-null Long. A value of
        // 0 means no end; as in the entity variant, values under 1000 are an occurrence count and
        // larger ones epoch seconds.
        if (calendar.containsKey("repeat_end_time")) {
            long endrepeat = (long) calendar.get("repeat_end_time");
            if (endrepeat != 0 && endrepeat < 1000) {
                VEventRecurrence = VEventRecurrence + ";" + "COUNT=" + endrepeat;
            } else if (endrepeat != 0) {
                String until = DateUtils.format(endrepeat * 1000, "yyyyMMdd") + "T235959Z";
                VEventRecurrence = VEventRecurrence + ";" + "UNTIL=" + until;
            }
        }

        QDLog.e("11111", "rrule  " + VEventRecurrence);
        return VEventRecurrence;
    }

    public final String buildByDayList(List<Integer> repeatData) {
        String tmp = "";
        for (int day : repeatData) {
            if (day == 1) {
                tmp = tmp + "MO" + ",";
            } else if (day == 2) {
                tmp = tmp + "TU" + ",";
            } else if (day == 3) {
                tmp = tmp + "WE" + ",";
            } else if (day == 4) {
                tmp = tmp + "TH" + ",";
            } else if (day == 5) {
                tmp = tmp + "FR" + ",";
            } else if (day == 6) {
                tmp = tmp + "SA" + ",";
            } else {
                tmp = tmp + "SU" + ",";
            }
        }
        // Strips the trailing comma, so repeatData must hold at least one entry or substring(0,
        // -1) throws.
        tmp = tmp.substring(0, tmp.length() - 1);
        return tmp;
    }


    /**
     * 更新本地日历
     */
    public void updateEvent(Context mContext, long eventId, Map<String, Object> calandarMap) {
        String title = calandarMap.get("subject").toString();
        String desc = calandarMap.get("intro").toString();
        long start = (long) calandarMap.get("start_time") * 1000;
        long end = (long) calandarMap.get("end_time") * 1000;
        int allDay = (int) calandarMap.get("all_day"); //是否持续全天，1为全天
        int alarmFlag = (int) calandarMap.get("is_remind"); //是否提醒，1启动提醒，0不启动提醒
        int repeatType = (int) calandarMap.get("repeat_type");  //重复方式，0不重复，1每天，2每周，3每月，4每年，5自定义重复


        ContentValues event = new ContentValues();

        if (allDay == 1) { //全天日程的起止时间加24小时（86400000毫秒）
            event.put(CalendarContract.Events.DTSTART, start + 24L * 60 * 60 * 1000);
            event.put(CalendarContract.Events.DTEND, end + 24L * 60 * 60 * 1000);
        } else {
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
        }

        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, desc);
        // 插入账户的id
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        event.put(CalendarContract.Events.ALL_DAY, allDay);
        if (repeatType != 0)
            event.put(CalendarContract.Events.RRULE, buildRruleFromMap(calandarMap));
        else
            event.putNull(CalendarContract.Events.RRULE);

        // All event fields are overwritten by id. RRULE is cleared when repeatType becomes 0,
        // so an earlier rule does not stay in place.
        mContext.getContentResolver().update(CalendarContract.Events.CONTENT_URI, event, "_id=?", new String[]{String.valueOf(eventId)});

        // The reminder rows for this event are counted first to decide between insert, update and
        // delete.
        Cursor cursor = mContext.getContentResolver().query(
                CalendarContract.Reminders.CONTENT_URI, null, "event_id=?", new String[]{String.valueOf(eventId)}, null);

        // A null cursor skips reminder syncing entirely, leaving existing reminders untouched.
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                // With no reminder rows and the flag off, nothing is written.
                if (alarmFlag == 1) {
                    insertReminderFromMap(mContext, eventId, calandarMap);
                }
            } else {
                if (alarmFlag == 1) {
                    updateReminder(mContext, eventId, calandarMap);
                } else {
                    mContext.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, "event_id=?", new String[]{String.valueOf(eventId)});
                }
            }
            // Closed only on the non-null path, after all reminder writes finish.
            cursor.close();
        }
    }

    /**
     * 更新本地日历提醒
     */
    public final void updateReminder(Context mContext, long eventId, Map<String, Object> calandarMap) {
        int allDay = (int) calandarMap.get("all_day"); //是否持续全天，1为全天
        int tempTime = 0;
        if (allDay == 1) {
            tempTime = (int) calandarMap.get("remind_time_unit") * 24 * 60;
        } else {
            int remindTime = (int) calandarMap.get("remind_time");  // 提醒时间，例如：10为提前10分钟、2天等
            int remindTimeUnit = (int) calandarMap.get("remind_time_unit");  //提醒单位 0分钟，1小时，2天
            if (remindTime != 0) {
                switch (remindTimeUnit) {
                    case 0:
                        tempTime = remindTime;
                        break;
                    case 1:
                        tempTime = remindTime * 60;
                        break;
                    case 2:
                        tempTime = remindTime * 24 * 60;
                        break;
                }
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, tempTime);
        mContext.getContentResolver().update(CalendarContract.Reminders.CONTENT_URI, values, "event_id=?", new String[]{String.valueOf(eventId)});
    }


}
