/*
 * Maps departments (QDDept) to and from the DEPTS table, forwarding bulk insert, lookup by id and
 * table deletion to QDDbHelper. Values are written by column name and read back by positions 0 to
 * 6 in PROJECTS order.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDDept;

import java.util.ArrayList;
import java.util.List;

public class QDDeptDao {
    public static QDDeptDao instance;
    public static final String TABLE_NAME = "DEPTS";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String SORT = "SORT";
    public static final String CREATE_DATE = "CREATE_DATE";
    public static final String CODE = "CODE";
    public static final String COUNT = "COUNT";
    public static final String FULL_NAME = "FULL_NAME";

    /**
     * Order matters for reading: COUNT is at position 5 and FULL_NAME at 6. deptToValues puts them
     * the other way round, which has no effect because ContentValues are keyed by name.
     */
    public static final String[] PROJECTS = new String[]{ID, NAME, SORT, CREATE_DATE, CODE, COUNT
            , FULL_NAME};

    /**
     * Lazily creates the shared instance.
     */
    public static QDDeptDao getInstance() {
        if (null == instance) {
            instance = new QDDeptDao();
        }
        return instance;
    }

    private ContentValues deptToValues(QDDept dept) {
        ContentValues values = new ContentValues();
        values.put(ID, dept.getId());
        values.put(NAME, dept.getName());
        // The bean's index is stored in the SORT column and restored through setIndex from
        // position 2.
        values.put(SORT, dept.getIndex());
        values.put(CREATE_DATE, dept.getCreateDate());
        values.put(CODE, dept.getCode());
        values.put(FULL_NAME, dept.getFullName());
        values.put(COUNT, dept.getCount());
        return values;
    }

    public QDDept cursorToDept(Cursor cursor) {
        QDDept dept = new QDDept();
        dept.setId(cursor.getString(0));
        dept.setName(cursor.getString(1));
        dept.setIndex(cursor.getInt(2));
        // CREATE_DATE is read back as a long at position 3.
        dept.setCreateDate(cursor.getLong(3));
        dept.setCode(cursor.getString(4));
        dept.setCount(cursor.getInt(5));
        dept.setFullName(cursor.getString(6));
        return dept;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 获取部门单条数据
     *
     * @param id String
     * @return QDDept
     */
    public QDDept getDeptById(String id) {
        return QDDbHelper.getInstance().getDeptById(id);
    }

    /**
     * 批量插入部门
     *
     * @param deptList List<QDDept>
     */
    public void insertDeptList(List<QDDept> deptList) {
        List<ContentValues> valuesList = new ArrayList<>();
        // Each department becomes one ContentValues, and all of them go to the helper in one call.
        for (QDDept dept : deptList) {
            ContentValues values = deptToValues(dept);
            valuesList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valuesList, TABLE_NAME, PROJECTS);
    }

}
