/*
 * Persists cloud file transfer records (QDCloudFileTrans) in the CloudFileTrans table, where the
 * ID column holds the bean's md5 value. Whole records are written through transToValues and read
 * back by position through cursorToTrans. Listing, lookup and delete calls forward to QDDbHelper.
 * Progress is recorded by the update methods. Each builds a ContentValues holding only the columns
 * it changes and passes it, with the id, to QDDbHelper.updateTrans.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDCloudFileTrans;

import java.util.List;

public class QDCloudFileTransDao {
    public static QDCloudFileTransDao instance;
    public static final String TABLE_NAME = "CloudFileTrans";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String STATUS = "STATUS";
    public static final String DIRECTION = "DIRECTION";
    public static final String SIZE = "SIZE";
    public static final String CREATE_TIME = "CREATE_TIME";
    public static final String CREATE_ID = "CREATE_ID";
    public static final String CREATE_NAME = "CREATE_NAME";
    public static final String TOTAL = "TOTAL";
    public static final String CHUNK = "CHUNK";
    public static final String ROOT_ID = "ROOT_ID";
    public static final String FOLDER_ID = "FOLDER_ID";
    public static final String FILE_PATH = "FILE_PATH";
    public static final String READ_LENGTH = "READ_LENGTH";

    /**
     * The fourteen columns are listed in the order cursorToTrans reads them, from ID at position 0
     * to READ_LENGTH at 13.
     */
    public static final String[] PROJECTS = new String[]{ID, NAME, STATUS, DIRECTION, SIZE,
            CREATE_TIME, CREATE_ID, CREATE_NAME, TOTAL, CHUNK, ROOT_ID, FOLDER_ID, FILE_PATH, READ_LENGTH};

    /**
     * Lazily creates one shared instance and reuses it.
     */
    public static QDCloudFileTransDao getInstance() {
        if (null == instance) {
            instance = new QDCloudFileTransDao();
        }
        return instance;
    }

    private ContentValues transToValues(QDCloudFileTrans trans) {
        ContentValues values = new ContentValues();
        // The md5 fills the ID column, and cursorToTrans puts that column back into setMd5, so the
        // id of a loaded record is its md5.
        values.put(ID, trans.getMd5());
        values.put(NAME, trans.getName());
        values.put(STATUS, trans.getStatus());
        values.put(DIRECTION, trans.getDirection());
        values.put(SIZE, trans.getSize());
        values.put(CREATE_TIME, trans.getCreateTime());
        values.put(CREATE_ID, trans.getCreateId());
        values.put(CREATE_NAME, trans.getCreateName());
        values.put(TOTAL, trans.getTotal());
        values.put(CHUNK, trans.getChunk());
        values.put(ROOT_ID, trans.getRootId());
        values.put(FOLDER_ID, trans.getFolderId());
        values.put(FILE_PATH, trans.getFilePath());
        values.put(READ_LENGTH, trans.getReadLength());
        return values;
    }

    public QDCloudFileTrans cursorToTrans(Cursor cursor) {
        QDCloudFileTrans trans = new QDCloudFileTrans();
        // Positions follow PROJECTS; size, create time and read length are read as longs (for
        // example, position 13 is READ_LENGTH), while total and chunk at positions 8 and 9 are
        // ints.
        trans.setMd5(cursor.getString(0));
        trans.setName(cursor.getString(1));
        trans.setStatus(cursor.getInt(2));
        trans.setDirection(cursor.getInt(3));
        trans.setSize(cursor.getLong(4));
        trans.setCreateTime(cursor.getLong(5));
        trans.setCreateId(cursor.getString(6));
        trans.setCreateName(cursor.getString(7));
        trans.setTotal(cursor.getInt(8));
        trans.setChunk(cursor.getInt(9));
        trans.setRootId(cursor.getString(10));
        trans.setFolderId(cursor.getString(11));
        trans.setFilePath(cursor.getString(12));
        trans.setReadLength(cursor.getLong(13));
        return trans;
    }

    /**
     * 按传输方向获取传输信息
     *
     * @param direction int
     * @return List<QDCloudFileTrans>
     */
    public List<QDCloudFileTrans> getTransByDirection(int direction) {
        return QDDbHelper.getInstance().getTransByDirection(direction);
    }

    /**
     * 获取已下载传输信息
     *
     * @return List<QDCloudFileTrans>
     */
    public List<QDCloudFileTrans> getDownloadedTrans() {
        return QDDbHelper.getInstance().getDownloadedTrans();
    }

    /**
     * 获取下载中传输信息
     *
     * @return List<QDCloudFileTrans>
     */
    public List<QDCloudFileTrans> getDownloadingTrans() {
        return QDDbHelper.getInstance().getDownloadingTrans();
    }

    /**
     * 获取已上传传输信息
     *
     * @return List<QDCloudFileTrans>
     */
    public List<QDCloudFileTrans> getUploadedTrans() {
        return QDDbHelper.getInstance().getUploadedTrans();
    }

    /**
     * 获取上传中传输信息
     *
     * @return List<QDCloudFileTrans>
     */
    public List<QDCloudFileTrans> getUploadingTrans() {
        return QDDbHelper.getInstance().getUploadingTrans();
    }

    /**
     * 获取传输信息
     *
     * @param id String
     * @return QDCloudFileTrans
     */
    public QDCloudFileTrans getTransById(String id) {
        return QDDbHelper.getInstance().getTransById(id);
    }

    /**
     * 插入一个传输信息
     *
     * @param trans QDCloudFileTrans
     */
    public void insertTrans(QDCloudFileTrans trans) {
        QDDbHelper.getInstance().insertValues(transToValues(trans), TABLE_NAME, PROJECTS);
    }

    /**
     * 更新一个传输的分片
     *
     * @param id String
     * @param chunk int
     */
    public void updateTransChunk(String id, int chunk) {
        // Only CHUNK is put, so no other column of the row is included in this update.
        ContentValues values = new ContentValues();
        values.put(CHUNK, chunk);
        QDDbHelper.getInstance().updateTrans(id, values);
    }

    /**
     * 更新传输的状态和路径
     *
     * @param id String
     * @param path String
     * @param status int
     */
    public void updateTransPathAndStatus(String id, String path, int status) {
        // Status and file path travel in one ContentValues, so both reach QDDbHelper in a single
        // updateTrans call.
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        values.put(FILE_PATH, path);
        QDDbHelper.getInstance().updateTrans(id, values);
    }

    /**
     * 更新一个传输的进度
     *
     * @param id String
     * @param readLength long
     */
    public void updateTransReadLength(String id, long readLength) {
        ContentValues values = new ContentValues();
        // readLength is a long, matching the long read at position 13 in cursorToTrans.
        values.put(READ_LENGTH, readLength);
        QDDbHelper.getInstance().updateTrans(id, values);
    }

    /**
     * 更新一个传输的状态
     *
     * @param id String
     * @param status int
     */
    public void updateTransStatus(String id, int status) {
        ContentValues values = new ContentValues();
        // Same single-column pattern as updateTransChunk, with STATUS as the only key.
        values.put(STATUS, status);
        QDDbHelper.getInstance().updateTrans(id, values);
    }

    /**
     * 删除一条传输
     *
     * @param id String
     */
    public void deleteTransByMd5(String id) {
        QDDbHelper.getInstance().deleteTransByMd5(id);
    }

    /**
     * 删除所有下载中传输
     */
    public void deleteAllDownTrans() {
        QDDbHelper.getInstance().deleteAllDownTrans();
    }

    /**
     * 删除所有上传中传输
     */
    public void deleteAllUploadTrans() {
        QDDbHelper.getInstance().deleteAllUploadTrans();
    }

}
