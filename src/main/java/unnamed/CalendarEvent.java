package unnamed;

import com.qd.teamwork.entity.QDScheduleCalendarEntity;

/**
 * EventBus event of a calendar change. type: 0 own calendar deleted, 1 calendar changed, 2 own
 * calendar added, 4 followed calendar removed, 5 calendar order or selection changed, else a
 * followed calendar added.
 */
public class CalendarEvent {
    /**
     * CalendarSquareAdapter posts 3 on follow, which falls under the trailing "else" case, and 4
     * on unfollow.
     */
    private int type;
    /**
     * This is the affected calendar's gid. CalendarSquareAdapter also sets calendar to the full
     * entity.
     */
    private String gid;
    private QDScheduleCalendarEntity calendar;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public QDScheduleCalendarEntity getCalendar() {
        return calendar;
    }

    public void setCalendar(QDScheduleCalendarEntity calendar) {
        this.calendar = calendar;
    }
}
