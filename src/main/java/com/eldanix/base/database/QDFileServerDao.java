/*
 * Caches file server records in the FILE_SERVER table through QDDbHelper. A list of servers is
 * batch-inserted after each one is mapped to ContentValues. Lookups for the own server or a server
 * by id are left to the helper. cursorToServer rebuilds a bean from a row whose columns follow
 * PROJECTS order.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDFileServer;

import java.util.ArrayList;
import java.util.List;

public class QDFileServerDao {
    public static QDFileServerDao instance;
    public static final String TABLE_NAME = "FILE_SERVER";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String SERVER = "SERVER";
    public static final String IS_MY = "IS_MY";
    public static final String TIME = "TIME";
    public static final String[] PROJECTS = new String[]{ID, NAME, SERVER, IS_MY, TIME};

    public static QDFileServerDao getInstance() {
        if (instance == null) {
            instance = new QDFileServerDao();
        }
        return instance;
    }

    /**
     * The bean's gid becomes the ID column; IS_MY and TIME are copied as the bean holds them.
     */
    private ContentValues serverToValues(QDFileServer server) {
        ContentValues cv = new ContentValues();
        cv.put(ID, server.getGid());
        cv.put(NAME, server.getName());
        cv.put(SERVER, server.getServer());
        cv.put(IS_MY, server.getIsMy());
        cv.put(TIME, server.getTime());
        return cv;
    }

    /**
     * Reads by position: index 0 is ID into gid, 3 is IS_MY as an int and 4 is TIME as a long,
     * matching PROJECTS, so the cursor must select columns in that order.
     */
    public QDFileServer cursorToServer(Cursor cursor) {
        QDFileServer server = new QDFileServer();
        server.setGid(cursor.getString(0));
        server.setName(cursor.getString(1));
        server.setServer(cursor.getString(2));
        server.setIsMy(cursor.getInt(3));
        server.setTime(cursor.getLong(4));
        return server;
    }

    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    public QDFileServer getSelfServer() {
        return QDDbHelper.getInstance().getSelfFileServer();
    }

    /**
     * Returns the server string itself, not a bean.
     */
    public String getServerById(String id) {
        return QDDbHelper.getInstance().getServerById(id);
    }

    /**
     * Inserts the whole list with one insertValuesList call; no entries are filtered.
     */
    public void insertServers(List<QDFileServer> fileServerList) {
        List<ContentValues> cvList = new ArrayList<>();
        for (QDFileServer server : fileServerList) {
            cvList.add(serverToValues(server));
        }
        QDDbHelper.getInstance().insertValuesList(cvList, TABLE_NAME, PROJECTS);
    }
}
