/*
 * Stores and loads emoticon path entries in the EmotsPath table, each tied to a parent set by
 * PARENT_ID, through the shared QDDbHelper. Beans are turned into ContentValues for batch inserts,
 * and cursorToEmotsPath rebuilds a bean from a row by column name. The lookup by parent id is left
 * to the helper.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDEmotsPath;

import java.util.ArrayList;
import java.util.List;

public class QDEmotsPathDao {
    public static QDEmotsPathDao instance;
    //用于存储emots path
    public static final String TABLE_NAME = "EmotsPath";
    public static final String ID = "ID";
    public static final String PARENT_ID = "PARENT_ID";
    public static final String ICON = "ICON";
    public static final String CODE = "CODE";
    public static final String TEXT = "TEXT";
    public static final String EXT_DATA = "EXT_DATA";
    /**
     * Column list handed to insertValuesList; it has five entries and no ID.
     */
    public static final String[] PROJECTS = new String[]{PARENT_ID, ICON, CODE, TEXT, EXT_DATA};

    /**
     * Builds the ContentValues written for one path entry; it fills the same five columns as
     * PROJECTS and writes no ID.
     */
    private ContentValues emotsPathToCursor(QDEmotsPath emots) {
        ContentValues cv = new ContentValues();
        cv.put(PARENT_ID, emots.getParentId());
        cv.put(ICON, emots.getIcon());
        cv.put(CODE, emots.getCode());
        cv.put(TEXT, emots.getText());
        cv.put(EXT_DATA, emots.getExtData());
        return cv;
    }

    public static QDEmotsPathDao getInstance() {
        if (instance == null) {
            instance = new QDEmotsPathDao();
        }
        return instance;
    }

    public void clearTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * Finds each column by name with getColumnIndex, so unlike the positional readers in this
     * package it does not depend on the column order of the query.
     */
    public QDEmotsPath cursorToEmotsPath(Cursor cursor) {
        QDEmotsPath emotsPath = new QDEmotsPath();
        emotsPath.setParentId(cursor.getString(cursor.getColumnIndex(PARENT_ID)));
        emotsPath.setIcon(cursor.getString(cursor.getColumnIndex(ICON)));
        emotsPath.setCode(cursor.getString(cursor.getColumnIndex(CODE)));
        emotsPath.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
        emotsPath.setExtData(cursor.getString(cursor.getColumnIndex(EXT_DATA)));
        return emotsPath;
    }

    public List<QDEmotsPath> getPathListByParentId(String parentId) {
        return QDDbHelper.getInstance().getPathListByParentId(parentId);
    }

    /**
     * Collects one ContentValues per bean, then inserts them all with a single helper call.
     */
    public void insertEmotsPathList(List<QDEmotsPath> emots) {
        List<ContentValues> cvList = new ArrayList<>();
        for (QDEmotsPath item : emots) {
            cvList.add(emotsPathToCursor(item));
        }
        QDDbHelper.getInstance().insertValuesList(cvList,TABLE_NAME, PROJECTS);
    }
}
