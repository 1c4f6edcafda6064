/*
 * Smaller schedule item bound by Gson from the all_day, calendar_id, color, start_time, end_time,
 * gid and subject keys, plus a RectF field that callers set.
 */
package com.qd.teamwork.entity;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;

public class ScheduleEntity {

    @SerializedName("all_day")
    public int allDay;
    @SerializedName("calendar_id")
    public String calendarId;
    public String color;
    @SerializedName("end_time")
    public long endTime;
    /**
     * The JSON key gid lands in id and subject lands in title. Renaming these fields keeps the
     * binding, but the JSON itself still uses gid and subject.
     */
    @SerializedName("gid")
    public String id;
    @SerializedName("start_time")
    public long startTime;
    @SerializedName("subject")
    public String title;
    /**
     * rectF has no annotation, so Gson binds it only from a key named rectF. Otherwise it stays
     * null until setRectF is called.
     */
    public RectF rectF;

    public int getAllDay() {
        return allDay;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public String getColor() {
        return color;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public RectF getRectF() {
        return rectF;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
