package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDPunch;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access wrapper for the PunchInfo table. It keeps the column layout and hands all storage
 * work to QDDbHelper.
 */
public class QDPunchDao {

    public static QDPunchDao instance;

    public static QDPunchDao getInstance() {
        if (instance == null) {
            instance = new QDPunchDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "PunchInfo";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String PUNCH_RULE = "PUNCH_RULE";
    public static final String GROUP_ID = "GROUP_ID";

    /**
     * cursorToPunch reads by index in this order: ID is 0, NAME 1, PUNCH_RULE 2 and GROUP_ID 3.
     * Any reordering here must be mirrored there.
     */
    public static final String[] PROJECTS = {ID, NAME, PUNCH_RULE, GROUP_ID};

    private ContentValues punchToValues(QDPunch punch) {
        ContentValues values = new ContentValues();
        values.put(ID, punch.getId());
        values.put(NAME, punch.getName());
        values.put(PUNCH_RULE, punch.getPunchRule());
        values.put(GROUP_ID, punch.getGroupId());
        return values;
    }

    /**
     * The cursor must have been queried with PROJECTS in exactly this order, because fields are
     * read by position only.
     */
    public QDPunch cursorToPunch(Cursor cursor) {
        QDPunch punch = new QDPunch();
        punch.setId(cursor.getString(0));
        punch.setName(cursor.getString(1));
        punch.setPunchRule(cursor.getString(2));
        punch.setGroupId(cursor.getString(3));
        return punch;
    }

    public void insertPunch(QDPunch punch) {
        QDDbHelper.getInstance().insertValues(punchToValues(punch), TABLE_NAME, PROJECTS);
    }

    /**
     * Converts every punch before making one batch call to the helper.
     */
    public void insertPunchList(List<QDPunch> punchList) {
        List<ContentValues> list = new ArrayList<>();
        for (QDPunch punch : punchList) {
            list.add(punchToValues(punch));
        }
        QDDbHelper.getInstance().insertValuesList(list, TABLE_NAME, PROJECTS);
    }

    /**
     * Returns a single punch for the group, which the helper looks up by GROUP_ID.
     */
    public QDPunch getPunchByGroupId(String groupId) {
        return QDDbHelper.getInstance().getPunchByGroupId(groupId);
    }

    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }
}
