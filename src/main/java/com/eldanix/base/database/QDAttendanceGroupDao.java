/*
 * Converts attendance groups (QDAttendance) to and from rows of the Attendance table, and
 * delegates table deletion, listing and bulk insert to QDDbHelper. attendanceToValues keys values
 * by column name, while cursorToAttendance reads positions 0 to 9, so the cursor must present
 * columns in PROJECTS order. Members, GPS locations, Wi-Fi entries and shifts are each stored as
 * one string column. The GPS and Wi-Fi lists also have companion integer status columns.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDAttendance;

import java.util.ArrayList;
import java.util.List;

public class QDAttendanceGroupDao {
    public static QDAttendanceGroupDao instance;
    public static final String TABLE_NAME = "Attendance";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String IS_PUBLIC = "IS_PUBLIC";
    public static final String STATUS = "STATUS";
    public static final String MEMBERS = "MEMBERS";
    public static final String GPS_STATUS = "GPS_STATUS";
    public static final String GPS_LIST = "GPS_LIST";
    public static final String WIFI_STATUS = "WIFI_STATUS";
    public static final String WIFI_LIST = "WIFI_LIST";
    public static final String SHIFT_LIST = "SHIFT_LIST";

    /**
     * ID is included, so the bean's own id is written and read back at position 0; this order is
     * the positional order cursorToAttendance relies on.
     */
    public static final String[] PROJECTS = new String[]{ID, NAME, IS_PUBLIC, STATUS, MEMBERS,
            GPS_STATUS, GPS_LIST, WIFI_STATUS, WIFI_LIST, SHIFT_LIST};

    /**
     * Lazily creates the shared instance on first call and returns it after that.
     */
    public static QDAttendanceGroupDao getInstance() {
        if (null == instance) {
            instance = new QDAttendanceGroupDao();
        }
        return instance;
    }

    private ContentValues attendanceToValues(QDAttendance attendance) {
        ContentValues values = new ContentValues();
        values.put(ID, attendance.getId());
        values.put(NAME, attendance.getName());
        values.put(IS_PUBLIC, attendance.getIsPublic());
        values.put(STATUS, attendance.getStatus());
        values.put(MEMBERS, attendance.getMembers());
        values.put(GPS_STATUS, attendance.getGpsStatus());
        values.put(GPS_LIST, attendance.getGpsList());
        values.put(WIFI_STATUS, attendance.getWifiStatus());
        values.put(WIFI_LIST, attendance.getWifiList());
        values.put(SHIFT_LIST, attendance.getShiftList());
        return values;
    }

    public QDAttendance cursorToAttendance(Cursor cursor) {
        QDAttendance attendance = new QDAttendance();
        // Position n maps to PROJECTS[n]; for example, position 5 is GPS_STATUS read as an int.
        // Reordering PROJECTS or the table's columns without changing these indices would mix up
        // fields.
        attendance.setId(cursor.getString(0));
        attendance.setName(cursor.getString(1));
        attendance.setIsPublic(cursor.getInt(2));
        attendance.setStatus(cursor.getInt(3));
        attendance.setMembers(cursor.getString(4));
        attendance.setGpsStatus(cursor.getInt(5));
        attendance.setGpsList(cursor.getString(6));
        attendance.setWifiStatus(cursor.getInt(7));
        attendance.setWifiList(cursor.getString(8));
        attendance.setShiftList(cursor.getString(9));
        return attendance;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 获取所有考勤组
     *
     * @return List<QDAttendance>
     */
    public List<QDAttendance> getAttendanceList() {
        return QDDbHelper.getInstance().getAttendanceList();
    }

    /**
     * 批量插入考勤组
     *
     * @param attendanceList List
     */
    public void insertAttendanceList(List<QDAttendance> attendanceList) {
        List<ContentValues> valuesList = new ArrayList<>();
        // One ContentValues is built per group, in list order, and all of them are handed to a
        // single insertValuesList call.
        for (QDAttendance attendance : attendanceList) {
            ContentValues values = attendanceToValues(attendance);
            valuesList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valuesList, TABLE_NAME, PROJECTS);
    }

}
