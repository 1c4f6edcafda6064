/*
 * Checks the local SQLite store under Robolectric. It confirms that the open helper builds the
 * message, session, user and friend tables at the current schema version with the columns each DAO
 * projects. It confirms that QDDbHelper names its database after the logged-in ssid and user id.
 * It also confirms that messages, sessions and users written through the DAOs read back the same
 * through the DAOs and QDDbHelper. Each test starts from the account set in login(), with
 * QDDbHelper's static db and dbHelper reset to null so no handle from an earlier test carries
 * over.
 */
package com.eldanix.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.model.QDLoginInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class QDDatabaseTest {

    /** Sets up what QDClient.init gives QDDbHelper (context, login info), without binding the service. */
    @Before
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        // The client's context field is assigned directly, so QDDbHelper can reach the application
        // without a bound service.
        QDClient.getInstance().context = app;
        QDLoginInfo.getInstance().init(app);
        // These two values make up the expected database name im_db_s1_u9.
        QDLoginInfo.getInstance().setSsid("s1");
        QDLoginInfo.getInstance().setUserId("u9");
        QDDbHelper.db = null;
        QDDbHelper.dbHelper = null;
    }

    @Test
    public void schemaHasEveryTable() {
        // Opens a helper on a fixed name rather than through QDDbHelper, so the schema check does
        // not depend on the login state.
        QDSQLiteOpenHelper helper = new QDSQLiteOpenHelper(RuntimeEnvironment.getApplication(), "im_db_t_u");
        SQLiteDatabase db = helper.getWritableDatabase();
        // One placeholder per name. The count of 4 holds only if every one of the four tables
        // exists, since sqlite_master holds one row per table.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN (?,?,?,?)",
                new String[]{"Messages", "Sessions", "USERS", "FRIENDS"});
        assertEquals(4, c.getCount());
        c.close();
        // The version stored in the database file must equal the helper's VERSION constant.
        assertEquals(QDSQLiteOpenHelper.VERSION, db.getVersion());
        assertHasColumns(db, QDMessageDao.TABLE_NAME, QDMessageDao.PROJECTS);
        assertHasColumns(db, QDSessionDao.TABLE_NAME, QDSessionDao.PROJECTS);
        assertHasColumns(db, QDUserDao.TABLE_NAME, QDUserDao.PROJECTS);
        helper.close();
    }

    private static void assertHasColumns(SQLiteDatabase db, String table, String[] columns) {
        // LIMIT 0 returns no rows but still gives the table's column names, so the schema is read
        // without any data.
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        Set<String> have = new HashSet<>(Arrays.asList(c.getColumnNames()));
        c.close();
        // Only presence is checked: columns the table has beyond the list do not fail the test.
        for (String col : columns) {
            assertTrue(table + " lacks " + col, have.contains(col));
        }
    }

    @Test
    public void openHelperFollowsTheLoggedInAccount() {
        // getInstance builds dbHelper for the current login. After the user id changes from u9 to
        // u10, calling it again must give a helper on im_db_s1_u10.
        QDDbHelper.getInstance();
        assertEquals("im_db_s1_u9", QDDbHelper.dbHelper.getDatabaseName());
        QDLoginInfo.getInstance().setUserId("u10");
        QDDbHelper.getInstance();
        assertEquals("im_db_s1_u10", QDDbHelper.dbHelper.getDatabaseName());
    }

    @Test
    public void messageIsStoredAndReadBack() {
        QDMessage m = new QDMessage();
        m.setMsgId("m-1");
        m.setCid("u2");
        m.setCtype(QDMessage.CTYPE_USER);
        m.setMsgNum(42L);
        m.setType(QDMessage.MSG_TYPE_TEXT);
        m.setText("hello 你好");
        m.setSenderAccount("u9");
        m.setReceiverAccount("u2");
        m.setContent("{\"a\":1}");
        m.setStatus(QDMessage.MSG_STATUS_SEND_OK);
        m.setCreateTime(1700000000123L);
        m.setDirection(QDMessage.DIRECTION_OUT);
        m.setCancelTime(99L);
        QDMessageDao.getInstance().insertMessage(m);

        QDMessage r = QDMessageDao.getInstance().getMessageByMsgId("m-1");
        assertEquals("u2", r.getCid());
        assertEquals(42L, r.getMsgNum());
        // MSG_TYPE_TEXT is expected to read back as the string "text".
        assertEquals("text", r.getType());
        // The mixed ASCII and Chinese text checks that non-ASCII characters survive the round
        // trip.
        assertEquals("hello 你好", r.getText());
        assertEquals("u9", r.getSenderAccount());
        assertEquals("u2", r.getReceiverAccount());
        assertEquals("{\"a\":1}", r.getContent());
        assertEquals(QDMessage.MSG_STATUS_SEND_OK, r.getStatus());
        assertEquals(1700000000123L, r.getCreateTime());
        assertEquals(99L, r.getCancelTime());
        // The one stored message is found by its counterpart u2.
        assertEquals(1, QDMessageDao.getInstance().getMessagesByAccount("u2").size());
        // An id that was never stored gives null, not an empty message.
        assertNull(QDMessageDao.getInstance().getMessageByMsgId("m-2"));

        // INSERT OR REPLACE: the same id replaces the row
        m.setText("edited");
        QDMessageDao.getInstance().insertMessage(m);
        // Reads through QDDbHelper instead of the DAO, so both paths must see the replaced row
        // with the edited text.
        assertEquals("edited", QDDbHelper.getInstance().getMessagesByMsgId("m-1").getText());
        QDMessageDao.getInstance().deleteMessageByMsgId("m-1");
        assertNull(QDMessageDao.getInstance().getMessageByMsgId("m-1"));
    }

    @Test
    public void sessionIsStoredAndReadBack() {
        QDSession s = new QDSession();
        s.setId("u2");
        s.setName("Bob");
        s.setType(QDSession.TYPE_PERSON);
        s.setPoint(3);
        s.setIsTop(1);
        s.setIsMute(0);
        s.setSubject("hi");
        s.setCreateTime(1700000000456L);
        QDSessionDao.getInstance().insertSession(s);

        // The session is read back through QDDbHelper, while the later reads go through the DAO;
        // both must agree.
        QDSession r = QDDbHelper.getInstance().getSessionById("u2");
        assertEquals("Bob", r.getName());
        assertEquals(3, r.getPoint());
        assertEquals(1, r.getIsTop());
        assertEquals(0, r.getIsMute());
        assertEquals("hi", r.getSubject());
        assertEquals(1700000000456L, r.getCreateTime());

        // Only the point changes: 3 becomes 0 on the reread.
        QDSessionDao.getInstance().updateSessionPoint("u2", 0);
        assertEquals(0, QDSessionDao.getInstance().getSessionById("u2").getPoint());
        // The single person session just stored is the only match for its type.
        assertEquals(1, QDSessionDao.getInstance().getSessionByType(QDSession.TYPE_PERSON).size());
    }

    @Test
    public void userIsStoredAndReadBack() {
        QDUser u = new QDUser();
        u.setId("u2");
        u.setName("Bob");
        u.setLogin("bob");
        u.setMobile("13800000000");
        u.setDeptId("d1");
        u.setIndex(7);
        QDUserDao.getInstance().insertUser(u);

        QDUser r = QDDbHelper.getInstance().getUserById("u2");
        assertEquals("Bob", r.getName());
        assertEquals("bob", r.getLogin());
        assertEquals("13800000000", r.getMobile());
        assertEquals("d1", r.getDeptId());
        assertEquals(7, r.getIndex());
        // An unknown id gives null.
        assertNull(QDUserDao.getInstance().getUserById("nobody"));

        // a user with no id is not stored
        QDUser noId = new QDUser();
        noId.setName("ghost");
        QDUserDao.getInstance().insertUser(noId);
        // Uses the static db handle that the DAO calls above have opened.
        Cursor c = QDDbHelper.db.rawQuery("SELECT COUNT(*) FROM USERS", null);
        c.moveToFirst();
        // The count stays 1, the user stored above, so the user without an id added no row.
        assertEquals(1, c.getInt(0));
        c.close();
    }
}
