/*
 * Maps sync-id records between QDSyncId objects and rows of the SYNCID table, and hands each read
 * and write to the QDDbHelper singleton. Writes go out as ContentValues keyed by the column
 * constants here, and reads come back through cursorToSyncId, which reads columns by position.
 * Callers reach the shared object through getInstance.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDSyncId;

/**
 * description：同步id数据库操作类
 */

public class QDSyncIdDao {
    public static final String TABLE_NAME= "SYNCID";
    public static final String GROUP_ID= "GROUP_ID";
    public static final String ID= "ID";
    public static final String SYNCID= "SYNCID";
    public static final String TYPE= "TYPE";
    /**
     * Column order matters: syncIdToValues writes these three columns and cursorToSyncId reads
     * them as positions 0, 1 and 2 in this same order; ID is not part of the list.
     */
    public static final String[] PROJECTS = {GROUP_ID,SYNCID,TYPE};

    public QDSyncIdDao() {
    }

    public static QDSyncIdDao instance = null;
    /**
     * 获取实例
     * @return
     */
    public static QDSyncIdDao getInstance() {
        // Creates the shared object on the first call and returns that same object on later calls.
        if (instance == null) {
            instance = new QDSyncIdDao();
        }
        return instance;
    }

    private ContentValues syncIdToValues(QDSyncId syncId) {
        ContentValues values = new ContentValues();
        values.put(GROUP_ID, syncId.getGroupId());
        values.put(SYNCID, syncId.getSyncId());
        values.put(TYPE, syncId.getType());
        return values;
    }


    /**
     * 游标转化syncId
     * @param cursor
     * @return
     */
    public QDSyncId cursorToSyncId(Cursor cursor){
        QDSyncId syncId =  new QDSyncId();
        syncId.setGroupId(cursor.getString(0));
        syncId.setSyncId(cursor.getString(1));
        // TYPE is read as an int, while the first two columns are read as text.
        syncId.setType(cursor.getInt(2));
        return syncId;
    }

    /**
     * 根据id及type删除同步id
     * @param id
     * @param type
     */
    public void deleteSyncId(String id , int type) {
        QDDbHelper.getInstance().deleteSyncId(id,type);
    }

    /**
     * 根据id及type获取syncId
     * @param id
     * @param type
     * @return
     */
    public String getSyncIdByIdAndType(String id, int type) {
        return QDDbHelper.getInstance().getSyncIdByIdAndType(id,type);
    }

    /**
     * 插入syncId
     * @param syncId
     */
    public void insertSyncId(QDSyncId syncId) {
        QDDbHelper.getInstance().insertValues(syncIdToValues(syncId),TABLE_NAME,PROJECTS);
    }

    /**
     * 设置syncid 根据id及type
     * @param syncId
     * @param id
     * @param type
     */
    public void setSyscIdByIdAndType(String syncId, String id, int type) {
        // Only the SYNCID column is placed in the values, so only that column is handed over for
        // the update; id and type go separately to QDDbHelper to choose the rows.
        ContentValues values = new ContentValues();
        values.put(SYNCID, syncId);
        QDDbHelper.getInstance().setSyscIdByIdAndType(values,id,type);
    }

    /**
     * 设置syncid 根据type
     * @param syncId
     * @param type
     */
    public void setSyscIdByType(String syncId, int type) {
        // Same as the method above, but rows are chosen by type alone, without an id.
        ContentValues values = new ContentValues();
        values.put(SYNCID, syncId);
        QDDbHelper.getInstance().setSyscIdByType(values,type);
    }
}
