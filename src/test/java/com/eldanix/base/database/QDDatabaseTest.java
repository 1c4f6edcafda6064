package com.eldanix.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QDDatabaseTest {
    @Test
    public void schemaHasEveryTable() {
        QDSQLiteOpenHelper helper = new QDSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "im_db_t_u");
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?,?,?,?)",
                new String[]{"Messages", "Sessions", "USERS", "FRIENDS"});
        assertEquals(4, c.getCount());
        c.close();
        assertEquals(QDSQLiteOpenHelper.VERSION, db.getVersion());
    }
}
