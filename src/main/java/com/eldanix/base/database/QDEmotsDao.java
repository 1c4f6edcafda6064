/*
 * Maps emoticon-set beans to and from rows of the Emots table, leaving storage work to the shared
 * QDDbHelper singleton. Writes turn each bean into a ContentValues and pass the batch to
 * insertValuesList. Reads either come back from the helper already as beans, or are built here
 * from a cursor whose columns follow PROJECTS order.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDEmots;

import java.util.ArrayList;
import java.util.List;

public class QDEmotsDao {
    /**
     * Created on the first getInstance call and reused on every later call.
     */
    public static QDEmotsDao instance;
    public static final String TABLE_NAME = "Emots";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String VERSION = "VERSION";
    public static final String URL = "URL";
    public static final String ICON = "ICON";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String EXT_DATA2 = "EXT_DATA2";
    //表里字段包含多少哥 数据库可操作数据列表
    public static final String[] PROJECTS = new String[]{ID, NAME, VERSION, URL, ICON, EXT_DATA, EXT_DATA1, EXT_DATA2};

    /**
     * Puts all eight columns, including ID, so each bean yields one complete row.
     */
    private ContentValues emotsToValues(QDEmots emots) {
        ContentValues cv = new ContentValues();
        cv.put(ID, emots.getId());
        cv.put(NAME, emots.getName());
        cv.put(VERSION, emots.getVersion());
        cv.put(URL, emots.getUrl());
        cv.put(ICON, emots.getIcon());
        cv.put(EXT_DATA, emots.getExtData());
        cv.put(EXT_DATA1, emots.getExtData1());
        cv.put(EXT_DATA2, emots.getExtData2());
        return cv;
    }

    public static QDEmotsDao getInstance() {
        if (instance == null) {
            instance = new QDEmotsDao();
        }
        return instance;
    }

    public void clearTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * Reads by position, not by name, so the cursor must select its columns in PROJECTS order;
     * VERSION at index 2 is read as a long and the rest as strings.
     */
    public QDEmots cursorToEmots(Cursor cursor) {
        QDEmots emots = new QDEmots();
        emots.setId(cursor.getString(0));
        emots.setName(cursor.getString(1));
        emots.setVersion(cursor.getLong(2));
        emots.setUrl(cursor.getString(3));
        emots.setIcon(cursor.getString(4));
        emots.setExtData(cursor.getString(5));
        emots.setExtData1(cursor.getString(6));
        emots.setExtData2(cursor.getString(7));
        return emots;
    }

    public List<QDEmots> getAllEmots() {
        return QDDbHelper.getInstance().getEmotsList();
    }

    /**
     * Converts every bean first, then inserts the whole batch with one insertValuesList call; an
     * empty input list still reaches the helper, with no rows.
     */
    public void insertEmotsList(List<QDEmots> emots) {
        List<ContentValues> cvList = new ArrayList<>();
        for (QDEmots item : emots) {
            cvList.add(emotsToValues(item));
        }
        QDDbHelper.getInstance().insertValuesList(cvList,TABLE_NAME, PROJECTS);
    }
}
