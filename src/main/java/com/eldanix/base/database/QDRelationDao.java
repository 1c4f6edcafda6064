/*
 * Maps relation beans, each linking a parent id and name to a child with its name, icon, count,
 * sort, department, contact and title fields, to and from rows of the Relations table. Batch
 * inserts go through relationToValues into insertValuesList with the column list, while lookups by
 * company, by department, or by child id and type are forwarded to the shared QDDbHelper.
 * cursorToRelation turns a cursor row back into a bean. The column constants sit at the end of the
 * class, and because they are compile-time constants the methods above can use them.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDRelation;

import java.util.ArrayList;
import java.util.List;

public class QDRelationDao {


    public static QDRelationDao instance;

    /**
     * Creates the instance on the first call and returns the same object on every later call,
     * unless code assigns the public instance field directly.
     */
    public static QDRelationDao getInstance() {
        if (instance == null) {
            instance = new QDRelationDao();
        }
        return instance;
    }

    /**
     * Fills the fifteen PROJECTS columns, ID excluded, under their constant names, so the key set
     * matches the column list passed on insert.
     */
    private ContentValues relationToValues(QDRelation relation) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PARENT_ID, relation.getParentId());
        contentValues.put(PARENT_NAME, relation.getParentName());
        contentValues.put(CHILD_ID, relation.getChildId());
        contentValues.put(CHILD_NAME, relation.getChildName());
        contentValues.put(CHILD_ICON, relation.getChildIcon());
        contentValues.put(CHILD_COUNT, relation.getChildCount());
        contentValues.put(TYPE, relation.getType());
        contentValues.put(CHILD_SORT, relation.getChildSort());
        contentValues.put(CHILD_SP, relation.getChildSp());
        contentValues.put(CHILD_DEPT_INFO, relation.getChildDeptInfo());
        contentValues.put(CHILD_SEC_LEVEL_INFO, relation.getChildSecLevelInfo());
        contentValues.put(CHILD_SEX, relation.getChildSex());
        contentValues.put(CHILD_EMAIL, relation.getChildEmail());
        contentValues.put(CHILD_MOBILE, relation.getChildMobile());
        contentValues.put(CHILD_TITLE, relation.getChildTitle());
        return contentValues;
    }

    /**
     * Reads by column name, so column order in the cursor does not matter, but every one of the
     * fifteen names must be in its projection; CHILD_COUNT, TYPE, CHILD_SORT and CHILD_SEX come
     * back as int and the rest as strings.
     */
    public QDRelation cursorToRelation(Cursor cursor) {
        QDRelation relation = new QDRelation();
        relation.setParentId(cursor.getString(cursor.getColumnIndex(PARENT_ID)));
        relation.setParentName(cursor.getString(cursor.getColumnIndex(PARENT_NAME)));
        relation.setChildId(cursor.getString(cursor.getColumnIndex(CHILD_ID)));
        relation.setChildName(cursor.getString(cursor.getColumnIndex(CHILD_NAME)));
        relation.setChildIcon(cursor.getString(cursor.getColumnIndex(CHILD_ICON)));
        relation.setChildCount(cursor.getInt(cursor.getColumnIndex(CHILD_COUNT)));
        relation.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        relation.setChildSort(cursor.getInt(cursor.getColumnIndex(CHILD_SORT)));
        relation.setChildSp(cursor.getString(cursor.getColumnIndex(CHILD_SP)));
        relation.setChildDeptInfo(cursor.getString(cursor.getColumnIndex(CHILD_DEPT_INFO)));
        relation.setChildSecLevelInfo(cursor.getString(cursor.getColumnIndex(CHILD_SEC_LEVEL_INFO)));
        relation.setChildSex(cursor.getInt(cursor.getColumnIndex(CHILD_SEX)));
        relation.setChildEmail(cursor.getString(cursor.getColumnIndex(CHILD_EMAIL)));
        relation.setChildMobile(cursor.getString(cursor.getColumnIndex(CHILD_MOBILE)));
        relation.setChildTitle(cursor.getString(cursor.getColumnIndex(CHILD_TITLE)));
        return relation;
    }

    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * Returns whatever parent id the helper finds for this child id and type pair; this class adds
     * no lookup logic of its own.
     */
    public String getParentIdByChildIdAndType(String childId, int type){
        return QDDbHelper.getInstance().getParenIdByChildIdAndType(childId,type);
    }

    public List<QDRelation> getRelationByCompanyId(String companyId) {
        return QDDbHelper.getInstance().getRelationByCompanyId(companyId);
    }

    public List<QDRelation> getRelationByDeptId(String deptId) {
        return QDDbHelper.getInstance().getRelationByDeptId(deptId);
    }

    /**
     * Converts each relation in list order and hands all of them to the helper in a single call;
     * an empty list is passed on as an empty value list.
     */
    public void insertRelationList(List<QDRelation> relationList) {
        List<ContentValues> list = new ArrayList<>();
        for (QDRelation relation : relationList) {
            list.add(relationToValues(relation));
        }
        QDDbHelper.getInstance().insertValuesList(list, TABLE_NAME, PROJECTS);
    }

    //表名
    public final static String TABLE_NAME = "Relations";

    public final static String ID = "ID";
    public final static String PARENT_ID = "PARENT_ID";
    public final static String PARENT_NAME = "PARENT_NAME";
    public final static String CHILD_ID = "CHILD_ID";
    public final static String CHILD_NAME = "CHILD_NAME";
    public final static String CHILD_ICON = "CHILD_ICON";
    public final static String CHILD_COUNT = "CHILD_COUNT";
    public final static String TYPE = "TYPE";
    public final static String CHILD_SORT = "CHILD_SORT";
    public final static String CHILD_SP = "CHILD_SP";
    public final static String CHILD_DEPT_INFO = "CHILD_DEPT_INFO";
    public final static String CHILD_SEC_LEVEL_INFO = "CHILD_SEC_LEVEL_INFO";
    public final static String CHILD_SEX = "CHILD_SEX";
    public final static String CHILD_EMAIL = "CHILD_EMAIL";
    public final static String CHILD_MOBILE = "CHILD_MOBILE";
    public final static String CHILD_TITLE = "CHILD_TITLE";

    /**
     * Insert column list; it matches the keys relationToValues puts, so a column added to one must
     * also be added to the other.
     */
    public final static String[] PROJECTS = new String[]{PARENT_ID, PARENT_NAME, CHILD_ID, CHILD_NAME, CHILD_ICON,
            CHILD_COUNT, TYPE, CHILD_SORT, CHILD_SP, CHILD_DEPT_INFO, CHILD_SEC_LEVEL_INFO, CHILD_SEX, CHILD_EMAIL,
            CHILD_MOBILE, CHILD_TITLE};


}
