/*
 * Gathers the SQLite reads and writes for the signed-in account's local store: messages, sessions,
 * groups and members, friends, mail, cloud transfers, emoji, attendance, tabs and more.
 * getInstance opens the per-account database file, or reopens it when the account changes, and
 * every method then works through the static db handle. Mapping rows to objects is handed to the
 * per-table Dao helpers, through their PROJECTS column lists and cursorTo… methods. Most readers
 * run a query, walk the cursor from moveToFirst to the last row, close it, and return an empty
 * list, null, "" or -1 when nothing matches. Most methods are synchronized on the single instance,
 * so those calls run one at a time.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDApply;
import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.bean.QDBadWord;
import com.eldanix.base.bean.QDCloudFileTrans;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDDept;
import com.eldanix.base.bean.QDEmoji;
import com.eldanix.base.bean.QDEmots;
import com.eldanix.base.bean.QDEmotsPath;
import com.eldanix.base.bean.QDExpression;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDFileServer;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDMail;
import com.eldanix.base.bean.QDMailBoxInfo;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDPunch;
import com.eldanix.base.bean.QDPunchRule;
import com.eldanix.base.bean.QDRelation;
import com.eldanix.base.bean.QDServiceAccount;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDSourceMessage;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.command.response.QDResponseGMSG;
import com.eldanix.base.command.response.QDResponseMSG;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All working state lives in the static fields, so any QDDbHelper object acts on the same open
 * database; callers go through getInstance so that handle belongs to the current account before a
 * method uses it.
 */
public class QDDbHelper {
    /**
     * The one shared object, created lazily under the class lock in getInstance and set back to
     * null by reset.
     */
    public static QDDbHelper instance;
    /**
     * Open writable handle used by every query and update in this class; it is replaced when the
     * account changes and stays null after reset until getInstance runs again.
     */
    public static SQLiteDatabase db;
    /**
     * Helper that owns db; its database name is compared with the current account's name on every
     * getInstance call to detect an account switch.
     */
    public static QDSQLiteOpenHelper dbHelper;

    /**
     * Returns the shared helper after making sure db is open on the current account's database.
     * The file name is rebuilt from QDLoginInfo on every call, so a login change is picked up the
     * next time any caller asks for the instance.
     */
    public static QDDbHelper getInstance() {
        // Locks on the class object, so opening and switching happen one caller at a time; the
        // synchronized instance methods lock on the instance instead, which is a different
        // monitor.
        synchronized (QDDbHelper.class) {
            if (instance == null) {
                instance = new QDDbHelper();
            }
            // A context is needed to build QDSQLiteOpenHelper; when there is none the call ends
            // with a NullPointerException and no database is opened.
            if (QDClient.getInstance().getContext() == null) {
                throw new NullPointerException();
            }
            // One file per server session id and user: for example ssid s1 and user u9 give
            // im_db_s1_u9, so each account keeps its own tables.
            String dbName = "im_db_" + QDLoginInfo.getInstance().getSsid()
                    + "_" + QDLoginInfo.getInstance().getUserId();
            // Runs only on first use or after reset; later calls keep the existing helper and rely
            // on the name check below to catch an account change.
            if (dbHelper == null) {
                dbHelper = new QDSQLiteOpenHelper(QDClient.getInstance().getContext(), dbName);
            }
            if (db == null) {
                // getWritableDatabase opens or creates the file and runs the helper's create or
                // upgrade hooks, as SQLiteOpenHelper does.
                db = dbHelper.getWritableDatabase();
            }
            // The logged-in account changed: reopen the database of the current account
            if (!TextUtils.equals(dbName, dbHelper.getDatabaseName())) {
                // The old handle and helper are closed before the fields point at the new file, so
                // the previous account's database is released; the instance object returned to
                // callers stays the same.
                db.close();
                dbHelper.close();
                db = null;
                dbHelper = null;
                dbHelper = new QDSQLiteOpenHelper(QDClient.getInstance().getContext(), dbName);
                db = dbHelper.getWritableDatabase();
            }
        }
        return instance;
    }

    /*****************************************插入************************************************/

    public synchronized void insertValues(ContentValues value, String tableName, String[] properties) {
        // Builds an INSERT OR REPLACE for the given columns, binds each one from value and runs it
        // once; a row that clashes with a primary or unique key is replaced instead of failing the
        // insert.
        String sql = createSqlInsert(tableName, properties);
        SQLiteStatement statement = db.compileStatement(sql);
        bindValue(statement, properties, value);
        statement.executeInsert();
        // The statement is compiled again on every call and closed here after its single use.
        statement.close();
    }

    /**
     * Writes all rows inside one transaction with one compiled statement that is rebound per row,
     * so the batch is committed together or not at all.
     */
    public synchronized void insertValuesList(List<ContentValues> valueList, String tableName, String[] properties) {
        try {
            // getInstance() runs before compileStatement so the static db it may reopen is the one
            // the statement and transaction are built on.
            String sql = getInstance().createSqlInsert(tableName, properties);
            SQLiteStatement statement = db.compileStatement(sql);
            db.beginTransaction();
            for (ContentValues value : valueList) {
                // bindValue binds every placeholder on each pass, so no value from the previous
                // row carries over into the next insert.
                getInstance().bindValue(statement, properties, value);
                statement.executeInsert();
            }
            // Success is marked only after the loop; an exception in any row skips this line and
            // endTransaction in finally rolls the whole batch back.
            db.setTransactionSuccessful();
            statement.close();
        } catch (Exception e) {
            // The exception is printed and swallowed, so the method returns normally whether the
            // batch committed or rolled back.
            e.printStackTrace();
        } finally {
            // Runs on both paths: commits when setTransactionSuccessful was reached, otherwise
            // discards every row of this batch.
            db.endTransaction();
        }
    }

    /**
     * Builds the statement text from the table and column names. Example: table Emoji with columns
     * {NAME, TIME} gives INSERT OR REPLACE INTO Emoji(NAME,TIME) VALUES (?,?). Names are pasted
     * into the text, so they must be real identifiers; only the values go through placeholders.
     */
    public String createSqlInsert(String tableName, String[] properties) {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO ");
        builder.append(tableName);
        builder.append("(");
        appendColumns(builder, properties);
        builder.append(") VALUES (");
        appendPlaceholders(builder, properties.length);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Joins the column names with commas and no spaces; the comma is skipped after the last index
     * so the list has no trailing separator.
     */
    private void appendColumns(StringBuilder sb, String[] properties) {
        int length = properties.length;
        for (int i = 0; i < length; i++) {
            sb.append(properties[i]);
            if (i != length - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * Appends count placeholders separated by commas: 3 gives ?,?,? and 0 appends nothing, which
     * would leave an empty VALUES list.
     */
    private void appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            if (i != count - 1) {
                builder.append("?,");
            } else {
                builder.append('?');
            }
        }
    }

    /**
     * Binds properties[i] to SQL parameter i + 1, because SQLite parameters are numbered from 1;
     * properties must be the same array, in the same order, that built the statement.
     */
    public void bindValue(SQLiteStatement statement, String[] properties, ContentValues value) {
        int length = properties.length;
        for (int i = 0; i < length; i++) {
            String key = properties[i];
            // Every value is bound as text through getAsString, so a number put as 5 is bound as
            // the string 5 and SQLite's column affinity decides how it is stored.
            if (value.containsKey(key)) {
                String str = value.getAsString(key);
                // Null and empty strings both become an empty string, never SQL NULL.
                if (TextUtils.isEmpty(str)) {
                    statement.bindString(i + 1, "");
                } else {
                    statement.bindString(i + 1, str);
                }
            } else {
                // A column absent from value is written as an empty string too; with INSERT OR
                // REPLACE this overwrites whatever that column held before.
                statement.bindString(i + 1, "");
            }
        }
    }


    /**********************************************查询**********************************************/

    public Cursor doQuery(String tableName, String[] project) {
        // These overloads only fill the trailing arguments with null and end in the six-argument
        // form: null selection reads every row, null sort leaves the order to SQLite, and null
        // limit returns all matches.
        return doQuery(tableName, project, null);
    }

    public Cursor doQuery(String tableName, String[] project, String selection) {
        return doQuery(tableName, project, selection, null);
    }

    public Cursor doQuery(String tableName, String[] project, String selection, String[] selectionArgs) {
        return doQuery(tableName, project, selection, selectionArgs, null);
    }

    public Cursor doQuery(String tableName, String[] project, String selection, String[] selectionArgs, String sortOrder) {
        return doQuery(tableName, project, selection, selectionArgs, sortOrder, null);
    }

    /**
     * GROUP BY and HAVING are always null; limit goes to SQLiteDatabase.query, which accepts only
     * a digit string there, so callers pass non-negative numbers.
     */
    public Cursor doQuery(String tableName, String[] project, String selection, String[] selectionArgs, String sortOrder, String limit) {
        return db.query(tableName, project, selection, selectionArgs, null, null, sortOrder, limit);
    }

    /**
     * No ORDER BY: the empty order string makes the three-argument form skip sorting entirely.
     */
    public Cursor loadAllData(String tableName) {
        return loadAllData(tableName, "", "desc");
    }

    /**
     * Sorts by order descending; for example loadAllData("FRIENDS", "NAMESP") runs SELECT * FROM
     * FRIENDS ORDER BY NAMESP desc.
     */
    public Cursor loadAllData(String tableName, String order) {
        return loadAllData(tableName, order, "desc");
    }

    /**
     * Selects every row and column as raw SQL. tableName, order and orderWay are concatenated
     * rather than bound, so they must be a table name, a column list and a sort keyword.
     */
    public Cursor loadAllData(String tableName, String order, String orderWay) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("*");
        sql.append(" FROM ");
        sql.append(tableName);
        // orderWay is ignored whenever order is null or empty, since the ORDER BY part is then
        // left out.
        if (!TextUtils.isEmpty(order)) {
            sql.append(" ORDER BY ");
            sql.append(order);
            sql.append(" ");
            sql.append(orderWay);
        }
        return db.rawQuery(sql.toString(), null);
    }

    /*********************************Emoji******************************************/
    public synchronized void updateEmojiTime(String code) {
        // Stamps the emoji named code with the current time in milliseconds; getAllEmoji sorts by
        // TIME descending inside each SORT value, so this moves it to the front of its group.
        ContentValues values = new ContentValues();
        values.put("TIME", System.currentTimeMillis());
        String[] whereArgs = new String[]{code};
        db.update("Emoji",
                values,
                "NAME=?",
                whereArgs);
    }

    /**
     * Removes every Emoji row whose NAME equals code.
     */
    public synchronized void deleteEmoji(String code) {
        String[] whereArgs = new String[]{code};
        db.delete("Emoji",
                "NAME=?",
                whereArgs);
    }

    /**
     * Stamps several emoji in one UPDATE with a CASE on NAME, giving the i-th name now + i so the
     * list order survives as distinct, increasing times.
     */
    public synchronized void updateEmojiTime(List<String> emojis) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE ");
        builder.append("Emoji");
        builder.append(" SET ");
        builder.append("TIME");
        builder.append("= CASE ");
        builder.append("NAME");
        // Example: now 1000 and names [a, b] give a the time 1000 and b 1001, so b sorts ahead of
        // a under getAllEmoji's TIME DESC order.
        long now = System.currentTimeMillis();
        int size = emojis.size();
        for (int i = 0; i < size; i++) {
            builder.append(" WHEN ");
            builder.append("?");
            builder.append(" THEN ");
            // The time is appended as a literal number; only the names are bound, in list order,
            // to the WHEN placeholders.
            builder.append(now + i);
        }
        // ELSE TIME keeps unnamed rows as they are; there is no WHERE, so every Emoji row is
        // evaluated. At least one name is needed, because SQLite's CASE requires a WHEN branch.
        builder.append(" ELSE TIME END");
        db.execSQL(builder.toString(), emojis.toArray());
    }

    /**
     * Deletes the named emoji with a clause such as (NAME= ? OR NAME= ?) for two names, bound in
     * list order; an empty list leaves () as the clause, which SQLite cannot parse.
     */
    public synchronized void deleteEmoji(List<String> emojis) {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        int size = emojis.size();
        for (int i = 0; i < size; i++) {
            builder.append("NAME");
            builder.append("= ");
            builder.append("?");
            if (i < size - 1) {
                builder.append(" OR ");
            }
        }
        builder.append(")");
        db.delete("Emoji",
                builder.toString(),
                emojis.toArray(new String[emojis.size()]));
    }

    /**
     * Loads all emoji ordered by SORT ascending and then most recent TIME first, mapping each row
     * through QDEmojiDao; an empty table gives an empty list.
     */
    public synchronized List<QDEmoji> getAllEmoji() {
        List<QDEmoji> list = new ArrayList<>();
        Cursor cursor = doQuery("Emoji", QDEmojiDao.PROJECTS, null,
                null,
                "SORT ASC,TIME DESC");
        // A null or empty cursor is closed when present and the empty result returned without
        // calling moveToFirst; the readers below use the same guard.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        // moveToFirst is true only when a row exists, and moveToNext returns false after the last
        // row, which ends the loop.
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDEmoji emoji = QDEmojiDao.getInstance().cursorToEmoji(cursor);
            list.add(emoji);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /*******************************表情收藏夹*****************************************/
    public synchronized List<QDExpression> getLastExpressionList(int pageSize) {
        // Newest pageSize entries of Expression by TIME descending; pageSize becomes the LIMIT
        // text, so it must be zero or more.
        Cursor cursor = doQuery("Expression", QDExpressionDao.PROJECTS, null, null,
                "TIME DESC",
                String.valueOf(pageSize));

        List<QDExpression> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDExpression emoji = QDExpressionDao.getInstance().cursorToExpression(cursor);
            list.add(emoji);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /********************************举报词汇表*****************************************/
    public synchronized List<QDBadWord> getAllWords() {
        // Reads the whole BadWords table in no set order and maps each row through QDBadWordDao.
        List<QDBadWord> list = new ArrayList<>();
        Cursor cursor = loadAllData("BadWords");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDBadWord word = QDBadWordDao.getInstance().cursorToWord(cursor);
            list.add(word);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /***************************************Emots表情包****************************************/
    public synchronized List<QDEmots> getEmotsList() {
        // Every Emots row, unsorted, mapped by QDEmotsDao.
        List<QDEmots> list = new ArrayList<>();
        Cursor cursor = loadAllData("Emots");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDEmots emots = QDEmotsDao.getInstance().cursorToEmots(cursor);
            list.add(emots);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * EmotsPath rows whose PARENT_ID equals parentId, in table order; an unknown parent gives an
     * empty list.
     */
    public synchronized List<QDEmotsPath> getPathListByParentId(String parentId) {
        List<QDEmotsPath> list = new ArrayList<>();
        String[] whereArgs = {parentId};
        Cursor cursor = doQuery("EmotsPath", QDEmotsPathDao.PROJECTS,
                "PARENT_ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDEmotsPath emotsPath = QDEmotsPathDao.getInstance().cursorToEmotsPath(cursor);
            list.add(emotsPath);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /***********************************************Conversation***********************************/

    public synchronized QDConversation getConversationByIdAndType(String id, int type) {
        // Finds a conversation by ID and TYPE, the type bound as its decimal text; only the first
        // matching row is mapped, and null comes back when none matches.
        String[] whereArgs = {id, String.valueOf(type)};
        Cursor cursor = db.query("CONVERSATIONS",
                QDConversationDao.PROJECTS,
                "ID=? AND TYPE=?",
                whereArgs,
                null,
                null,
                null,
                null);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        // The count check above guarantees a first row, so the result of moveToFirst is not needed
        // here.
        cursor.moveToFirst();
        QDConversation conversation = QDConversationDao.getInstance().cursorToConversation(cursor);
        cursor.close();
        return conversation;
    }

    /***********************************************User********************************************/

    public synchronized QDUser getUserById(String userId) {
        // Looks a user up by ID in USERS and returns null when absent; if IDs repeated, only the
        // first row would be mapped.
        String[] whereArgs = {userId};
        Cursor cursor = doQuery("USERS",
                QDUserDao.PROJECTS,
                "ID=?",
                whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDUser user = QDUserDao.getInstance().cursorToUser(cursor);
        cursor.close();
        return user;
    }

    public synchronized QDDept getDeptById(String deptId) {
        // Same single-row lookup on DEPTS by ID, mapped by QDDeptDao; null when absent.
        String[] whereArgs = {deptId};
        Cursor cursor = doQuery("DEPTS", QDDeptDao.PROJECTS, "ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDDept dept = QDDeptDao.getInstance().cursorToDept(cursor);
        cursor.close();
        return dept;
    }

    /*************************************************Friend******************************************/

    public synchronized QDFriend getFriendByAccount(String account) {
        // One friend by ACCOUNT, or null when that account has no FRIENDS row.
        String[] whereArgs = {account};
        Cursor cursor = db.query("FRIENDS",
                QDFriendDao.PROJECTS,
                "ACCOUNT=?",
                whereArgs,
                null,
                null,
                null,
                null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToFirst();
        QDFriend friend = QDFriendDao.getInstance().cursorToFriend(cursor);
        cursor.close();
        return friend;
    }

    /**
     * All friends sorted by NAMESP descending, because the two-argument loadAllData adds desc.
     */
    public synchronized List<QDFriend> getAllFriends() {
        List<QDFriend> list = new ArrayList<>();
        Cursor cursor = loadAllData("FRIENDS", "NAMESP");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDFriend friend = QDFriendDao.getInstance().cursorToFriend(cursor);
            list.add(friend);
            isNext = cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Projects only ACCOUNT, so the cursor stays small; the column index is looked up by name
     * instead of being assumed to be 0.
     */
    public synchronized List<String> getAllFriendIds() {
        List<String> list = new ArrayList<>();
        Cursor cursor = doQuery("FRIENDS", new String[]{"ACCOUNT"});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String account = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
            list.add(account);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * True when at least one FRIENDS row has this ACCOUNT; the full projection is fetched but only
     * the row count is used.
     */
    public synchronized boolean isFriend(String account) {
        String[] whereArgs = {account};
        Cursor cursor = doQuery("FRIENDS", QDFriendDao.PROJECTS,
                "ACCOUNT=?", whereArgs);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Empties FRIENDS through deleteTable; the table itself remains.
     */
    public synchronized void deleteFriendTable() {
        deleteTable("FRIENDS");
    }

    /**
     * Substring search over MOBILE, NAME and NAMESP: keyword ab becomes %ab% for each column.
     * SQLite LIKE ignores case for ASCII letters, and a % or _ inside keyword still acts as a
     * wildcard.
     */
    public synchronized List<QDFriend> searchFriend(String keyword) {
        String sql = "MOBILE LIKE ? OR NAME LIKE ? OR NAMESP LIKE ?";
        String[] whereArgs = {"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
        Cursor cursor = doQuery("FRIENDS", QDFriendDao.PROJECTS, sql, whereArgs);

        List<QDFriend> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDFriend friend = QDFriendDao.getInstance().cursorToFriend(cursor);
            list.add(friend);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Writes value's columns onto the FRIENDS row with this ACCOUNT; when no row matches nothing
     * is written and no row is added.
     */
    public synchronized void updateFriendInfo(String account, ContentValues value) {
        String[] whereArgs = {account};
        db.update("FRIENDS", value,
                "ACCOUNT=?",
                whereArgs);
    }

    /**
     * Updates NICK_NAME always and NAMESP only when nameSp is non-empty, so an empty nameSp leaves
     * the stored NAMESP untouched.
     */
    public synchronized void updateFriendInfo(String account, String nickName, String nameSp) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append("FRIENDS");
        sql.append(" SET ");
        if (!TextUtils.isEmpty(nameSp)) {
            sql.append("NAMESP");
            sql.append("=?, ");
        }
        sql.append("NICK_NAME");
        sql.append("=?");
        sql.append(" WHERE ");
        sql.append("ACCOUNT");
        sql.append("=?");
        String[] args;
        // The arguments follow the placeholder order built above: with nameSp they are {nameSp,
        // nickName, account} for NAMESP=?, NICK_NAME=?, ACCOUNT=?; without it {nickName, account}.
        if (!TextUtils.isEmpty(nameSp)) {
            args = new String[]{nameSp, nickName, account};
        } else {
            args = new String[]{nickName, account};
        }
        db.execSQL(sql.toString(), args);
    }

    /**********************************************Apply************************************************/
    public synchronized void setApplyRead() {
        // Flips every unread apply (IS_READ 0) to read; rows already at 1 match no condition and
        // are not rewritten.
        String sql = "UPDATE Applies SET IS_READ=? WHERE IS_READ=?";
        String[] whereArgs = {"1", "0"};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Sets STATUS and marks read for the apply matching account, type and target; the array order
     * follows the placeholders: status, 1, account, type, targetId.
     */
    public synchronized void setApplyStatusAndRead(String account, String targetId, int type, int status) {
        String sql = "UPDATE Applies SET STATUS=?, IS_READ=? WHERE ACCOUNT=? AND TYPE=? AND TARGET_ID=?";
        String[] whereArgs = {String.valueOf(status), "1", account, String.valueOf(type), targetId};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Same match as setApplyStatusAndRead, but IS_READ keeps its current value.
     */
    public synchronized void setApplyStatus(String account, String targetId, int type, int status) {
        String sql = "UPDATE Applies SET STATUS=? WHERE ACCOUNT=? AND TYPE=? AND TARGET_ID=?";
        String[] whereArgs = {String.valueOf(status), account, String.valueOf(type), targetId};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Counts unread applies by fetching only the ID column and reading the cursor's row count; 0
     * when none.
     */
    public synchronized int getUnreadApplyCount() {
        String[] whereArgs = {"0"};
        Cursor cursor = doQuery("Applies", new String[]{"ID"},
                "IS_READ=?",
                whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * All applies, newest CREATE_TIME first through loadAllData's default desc.
     */
    public synchronized List<QDApply> getAllApply() {
        List<QDApply> list = new ArrayList<>();
        Cursor cursor = loadAllData("Applies", "CREATE_TIME");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDApply apply = QDApplyDao.getInstance().cursorToApply(cursor);
            list.add(apply);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes the apply matching all three keys; type is bound as its decimal text.
     */
    public synchronized void removeApply(String account, String targetId, int type) {
        String sql = "ACCOUNT=? AND TARGET_ID=? AND TYPE=?";
        String[] whereArgs = {account, targetId, String.valueOf(type)};
        db.delete("Applies", sql, whereArgs);
    }

    /********************************************SYNCID**************************************************/

    public synchronized String getSyncIdByIdAndType(String id, int type) {
        // Returns the stored sync id for a GROUP_ID and TYPE, or an empty string when there is no
        // such row.
        String sql = "GROUP_ID=? AND TYPE=?";
        String[] whereArgs = {id, String.valueOf(type)};
        Cursor cursor = doQuery("SYNCID", QDSyncIdDao.PROJECTS, sql, whereArgs);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }

        cursor.moveToFirst();
        // Reads by position: the value returned is the column at index 1 of QDSyncIdDao.PROJECTS,
        // so reordering that array changes what comes back.
        String syncId = cursor.getString(1);
        cursor.close();
        return syncId;
    }

    /**
     * Updates existing SYNCID rows only; with no row for this GROUP_ID and TYPE, nothing is
     * written and no row is created.
     */
    public synchronized void setSyscIdByIdAndType(ContentValues value, String id, int type) {
        String sql = "GROUP_ID=? AND TYPE=?";
        String[] whereArgs = {id, String.valueOf(type)};
        db.update("SYNCID", value, sql, whereArgs);
    }

    /**
     * Applies value to every SYNCID row of the given TYPE, whatever its GROUP_ID.
     */
    public synchronized void setSyscIdByType(ContentValues value, int type) {
        String sql = "TYPE=?";
        String[] whereArgs = {String.valueOf(type)};
        db.update("SYNCID", value, sql, whereArgs);
    }

    /**
     * Removes the sync id rows for one GROUP_ID and TYPE pair.
     */
    public synchronized void deleteSyncId(String id, int type) {
        String sql = "GROUP_ID=? AND TYPE=?";
        String[] whereArgs = {id, String.valueOf(type)};
        db.delete("SYNCID", sql, whereArgs);
    }

    /****************************************************Relation**********************************/

    public synchronized String getParenIdByChildIdAndType(String childId, int type) {
        // PARENT_ID of the first Relations row with this child and type, or an empty string when
        // there is none.
        String sql = "CHILD_ID=? AND TYPE=?";
        String[] whereArgs = {childId, String.valueOf(type)};
        Cursor cursor = doQuery("Relations",
                new String[]{"PARENT_ID"}, sql,
                whereArgs);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }

        cursor.moveToFirst();
        String parentId = cursor.getString(cursor.getColumnIndex("PARENT_ID"));
        cursor.close();
        return parentId;
    }

    /**
     * Children of a department: rows with PARENT_ID deptId and TYPE 1 or 3, ordered by TYPE, then
     * CHILD_SORT, then CHILD_SP, so every type-1 row precedes every type-3 row.
     */
    public synchronized List<QDRelation> getRelationByDeptId(String deptId) {
        List<QDRelation> list = new ArrayList<>();
        String sql = "PARENT_ID=? AND (TYPE=? OR TYPE=?)";
        String[] whereArgs = {deptId, "1", "3"};
        Cursor cursor = doQuery("Relations", QDRelationDao.PROJECTS, sql,
                whereArgs,
                "TYPE ASC, CHILD_SORT ASC, CHILD_SP ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDRelation relation = QDRelationDao.getInstance().cursorToRelation(cursor);
            list.add(relation);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Same as getRelationByDeptId but for TYPE 0 or 2 under companyId, with the same three-key
     * ordering.
     */
    public synchronized List<QDRelation> getRelationByCompanyId(String companyId) {
        List<QDRelation> list = new ArrayList<>();
        String sql = "PARENT_ID=? AND (TYPE=? OR TYPE=?)";
        String[] whereArgs = {companyId, "0", "2"};
        Cursor cursor = doQuery("Relations", QDRelationDao.PROJECTS, sql,
                whereArgs,
                "TYPE ASC, CHILD_SORT ASC, CHILD_SP ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDRelation relation = QDRelationDao.getInstance().cursorToRelation(cursor);
            list.add(relation);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /***************************************************CloudFileTrans*******************************************/

    public synchronized List<QDCloudFileTrans> getTransByDirection(int direction) {
        // Every transfer of one DIRECTION, STATUS ascending and then newest CREATE_TIME first, so
        // lower status values lead the list.
        List<QDCloudFileTrans> list = new ArrayList<>();
        String[] whereArgs = {String.valueOf(direction)};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS,
                "DIRECTION=?", whereArgs,
                "STATUS ASC,CREATE_TIME DESC");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
            list.add(trans);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Rows with DIRECTION 0 and STATUS 4 or 5, newest first; the OR is parenthesized so DIRECTION
     * applies to both statuses.
     */
    public synchronized List<QDCloudFileTrans> getDownloadingTrans() {
        List<QDCloudFileTrans> list = new ArrayList<>();
        String sql = "DIRECTION=? AND (STATUS=? OR STATUS=?)";
        String[] whereArgs = {"0", "4", "5"};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS, sql, whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
            list.add(trans);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Rows with DIRECTION 0 and STATUS 6, newest first.
     */
    public synchronized List<QDCloudFileTrans> getDownloadedTrans() {
        List<QDCloudFileTrans> list = new ArrayList<>();
        String sql = "DIRECTION=? AND STATUS=?";
        String[] whereArgs = {"0", "6"};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS, sql,
                whereArgs, "CREATE_TIME DESC");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
            list.add(trans);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Rows with DIRECTION 1 whose STATUS is anything but 2, newest first; the STATUS 2 rows of
     * that direction are the ones getUploadedTrans returns.
     */
    public synchronized List<QDCloudFileTrans> getUploadingTrans() {
        List<QDCloudFileTrans> list = new ArrayList<>();
        String[] whereArgs = {"1", "2"};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS,
                "DIRECTION=? AND STATUS!=?", whereArgs,
                "CREATE_TIME DESC");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
            list.add(trans);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Rows with DIRECTION 1 and STATUS 2, newest first.
     */
    public synchronized List<QDCloudFileTrans> getUploadedTrans() {
        List<QDCloudFileTrans> list = new ArrayList<>();
        String sql = "DIRECTION=? AND STATUS=?";
        String[] whereArgs = {"1", "2"};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS, sql, whereArgs,
                "CREATE_TIME DESC");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
            list.add(trans);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Writes values onto the transfer whose ID is transId; no row is added when none matches.
     */
    public synchronized void updateTrans(String transId, ContentValues values) {
        String sql = "ID=?";
        String[] whereArgs = {transId};
        db.update("CloudFileTrans", values, sql, whereArgs);
    }

    /**
     * One transfer by ID, or null.
     */
    public synchronized QDCloudFileTrans getTransById(String transId) {
        String[] whereArgs = {transId};
        Cursor cursor = doQuery("CloudFileTrans", QDCloudFileTransDao.PROJECTS,
                "ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDCloudFileTrans trans = QDCloudFileTransDao.getInstance().cursorToTrans(cursor);
        cursor.close();
        return trans;
    }

    /**
     * Deletes every DIRECTION 1 transfer whatever its status.
     */
    public synchronized void deleteAllUploadTrans() {
        String sql = "DIRECTION=?";
        String[] whereArgs = {"1"};
        db.delete("CloudFileTrans", sql, whereArgs);
    }

    /**
     * The md5 string is matched against the ID column, so this removes the transfer stored under
     * that id.
     */
    public synchronized void deleteTransByMd5(String md5) {
        String[] whereArgs = {md5};
        db.delete("CloudFileTrans", "ID=?",
                whereArgs);
    }

    /**
     * Deletes every DIRECTION 0 transfer whatever its status.
     */
    public synchronized void deleteAllDownTrans() {
        String sql = "DIRECTION=?";
        String[] whereArgs = {"0"};
        db.delete("CloudFileTrans", sql, whereArgs);
    }

    /*******************************************MailBox*****************************************************/

    public synchronized void deleteMailBoxInfoWithNotInEmailList(List<String> emailList) {
        // Keeps only the listed mail boxes: every MailBoxInfo row whose EMAIL is not in emailList
        // is deleted, with the addresses bound in list order.
        StringBuilder builder = new StringBuilder();
        builder.append("EMAIL");
        builder.append(" NOT IN ");
        builder.append("(");
        for (String email : emailList) {
            builder.append("?,");
        }
        // Removes the trailing comma the loop leaves, so two emails give EMAIL NOT IN (?,?). The
        // list must be non-empty: with none, lastIndexOf returns -1 and deleteCharAt throws.
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        String[] whereArgs = emailList.toArray(new String[emailList.size()]);
        db.delete("MailBoxInfo", builder.toString(), whereArgs);
    }

    /**
     * Deletes the mail box rows with this EMAIL.
     */
    public synchronized void deleteMailBoxInfoWithEmail(String email) {
        String[] whereArgs = {email};
        db.delete("MailBoxInfo",
                "EMAIL=?",
                whereArgs);
    }

    /**
     * Writes value onto the mail box with this EMAIL; nothing is written when it is missing.
     */
    public synchronized void updateMailBoxInfo(ContentValues value, String email) {
        String sql = "EMAIL=?";
        String[] whereArgs = {email};
        db.update("MailBoxInfo", value, sql, whereArgs);
    }

    /**
     * All mail box rows in table order.
     */
    public synchronized List<QDMailBoxInfo> getAllMailBoxList() {
        List<QDMailBoxInfo> list = new ArrayList<>();
        Cursor cursor = loadAllData("MailBoxInfo");

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMailBoxInfo info = QDMailBoxDao.getInstance().cursorToInfo(cursor);
            list.add(info);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * One mail box by EMAIL, or null.
     */
    public synchronized QDMailBoxInfo getMailBoxInfoWithEmail(String email) {
        String[] whereArgs = {email};
        Cursor cursor = doQuery("MailBoxInfo", QDMailBoxDao.PROJECTS,
                "EMAIL=?",
                whereArgs);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMailBoxInfo info = QDMailBoxDao.getInstance().cursorToInfo(cursor);
        cursor.close();
        return info;
    }

    /**
     * Mail boxes whose ENABLE_LOAD_MORE is 1; the value is part of the clause text, so no
     * arguments are bound.
     */
    public synchronized List<QDMailBoxInfo> getEnableLoadMoreBoxList() {
        List<QDMailBoxInfo> list = new ArrayList<>();
        Cursor cursor = doQuery("MailBoxInfo", QDMailBoxDao.PROJECTS,
                "ENABLE_LOAD_MORE=1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMailBoxInfo info = QDMailBoxDao.getInstance().cursorToInfo(cursor);
            list.add(info);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Only the EMAIL column of every mail box, in table order.
     */
    public synchronized List<String> getMailBoxEmailList() {
        List<String> emailList = new ArrayList<>();
        Cursor cursor = doQuery("MailBoxInfo", new String[]{"EMAIL"});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return emailList;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
            emailList.add(email);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return emailList;
    }

    /****************************************************MAIL************************************************/

    public synchronized void deleteMailWithNotInEmailList(List<String> emailList) {
        // Deletes MAILS rows for any address not in emailList, removing the mail of boxes no
        // longer present; as with the MailBoxInfo version, the list must not be empty.
        StringBuilder builder = new StringBuilder();
        builder.append("EMAIL");
        builder.append(" NOT IN ");
        builder.append("(");
        for (String email : emailList) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        String[] whereArgs = emailList.toArray(new String[emailList.size()]);
        db.delete("MAILS", builder.toString(), whereArgs);
    }

    /**
     * whereArgs puts email first to match EMAIL=? AND MAIL_ID=?, although mailId is the first
     * method parameter.
     */
    public synchronized void deleteMailWithEmailAndMailId(String mailId, String email) {
        String sql = "EMAIL=? AND MAIL_ID=?";
        String[] whereArgs = {email, mailId};
        db.delete("MAILS", sql, whereArgs);
    }

    /**
     * Drops every mail of one address.
     */
    public synchronized void deleteMailWithEmail(String email) {
        String sql = "EMAIL=?";
        String[] whereArgs = {email};
        db.delete("MAILS", sql, whereArgs);
    }

    /**
     * Deletes the mails whose MAIL_ID is listed; three ids give MAIL_ID IN (?,?,?). An empty list
     * throws when the trailing comma is removed.
     */
    public synchronized void deleteMailWithMailIdList(List<String> mailIdList) {
        StringBuilder builder = new StringBuilder();
        builder.append("MAIL_ID");
        builder.append(" IN ");
        builder.append("(");
        for (String mailId : mailIdList) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        String[] whereArgs = mailIdList.toArray(new String[mailIdList.size()]);
        db.delete("MAILS", builder.toString(), whereArgs);
    }

    /**
     * Updates the one mail that matches both MAIL_ID and EMAIL.
     */
    public synchronized void updateMailWithMailIdAndEmail(String mailId, String email, ContentValues value) {
        String sql = "MAIL_ID=? AND EMAIL=?";
        String[] whereArgs = {mailId, email};
        db.update("MAILS", value, sql, whereArgs);
    }

    /**
     * Applies the same values to every listed MAIL_ID through the IN clause built as in
     * deleteMailWithMailIdList; the list must not be empty.
     */
    public synchronized void updateMailWithMailIdList(List<String> mailIdList, ContentValues value) {
        StringBuilder builder = new StringBuilder();
        builder.append("MAIL_ID");
        builder.append(" IN ");
        builder.append("(");
        for (String mailId : mailIdList) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        String[] whereArgs = mailIdList.toArray(new String[mailIdList.size()]);
        db.update("MAILS", value, builder.toString(), whereArgs);
    }

    /**
     * Unread mails (READ_FLAG 0) of one TYPE, newest SEND_TIME first; a null or empty email widens
     * the search to every address.
     */
    public synchronized List<QDMail> getUnreadMailListWithEmailAndType(String email, int type) {
        String sql;
        String[] whereArgs;
        // READ_FLAG=0 is fixed text, so each branch binds exactly the one or two arguments its
        // placeholders need.
        if (TextUtils.isEmpty(email)) {
            sql = "READ_FLAG=0 AND TYPE=?";
            whereArgs = new String[]{String.valueOf(type)};
        } else {
            sql = "READ_FLAG=0 AND EMAIL=? AND TYPE=?";
            whereArgs = new String[]{email, String.valueOf(type)};
        }
        List<QDMail> list = new ArrayList<>();
        Cursor cursor = doQuery("MAILS", QDMailDao.PROJECTS, sql, whereArgs,
                "SEND_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMail mail = QDMailDao.getInstance().cursorToMail(cursor);
            list.add(mail);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * All mails of one TYPE, newest first, for one address or for every address when email is
     * empty.
     */
    public synchronized List<QDMail> getMailListWithEmailAndType(String email, int type) {
        String sql;
        String[] whereArgs;
        if (TextUtils.isEmpty(email)) {
            sql = "TYPE=?";
            whereArgs = new String[]{String.valueOf(type)};
        } else {
            sql = "EMAIL=? AND TYPE=?";
            whereArgs = new String[]{email, String.valueOf(type)};
        }
        List<QDMail> list = new ArrayList<>();
        Cursor cursor = doQuery("MAILS", QDMailDao.PROJECTS, sql, whereArgs,
                "SEND_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMail mail = QDMailDao.getInstance().cursorToMail(cursor);
            list.add(mail);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Every mail, newest SEND_TIME first.
     */
    public synchronized List<QDMail> getAllMailList() {
        List<QDMail> list = new ArrayList<>();
        Cursor cursor = loadAllData("MAILS", "SEND_TIME");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMail mail = QDMailDao.getInstance().cursorToMail(cursor);
            list.add(mail);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Substring search over SENDER, SUBJECT and PREVIEW_CONTENT with %keyword% in each, newest
     * first; % and _ inside keyword act as wildcards.
     */
    public synchronized List<QDMail> searchMail(String keyword) {
        String sql = "SENDER LIKE ? OR SUBJECT LIKE ? OR PREVIEW_CONTENT LIKE ?";
        String[] whereArgs = {"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
        List<QDMail> list = new ArrayList<>();
        Cursor cursor = doQuery("MAILS", QDMailDao.PROJECTS, sql, whereArgs,
                "SEND_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMail mail = QDMailDao.getInstance().cursorToMail(cursor);
            list.add(mail);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**************************************************Group*****************************************/

    public synchronized void updateGroup(ContentValues values) {
        // The key comes from the ID inside values, so values must carry ID; the update writes that
        // same ID back into the row.
        String sql = "ID=?";
        String[] whereArgs = {values.getAsString("ID")};
        db.update("GROUPS", values, sql, whereArgs);
    }

    /**
     * Sets USER_VER for many groups in one statement: each map entry adds WHEN ID = ? THEN ?,
     * binding the group id and then its version. Example: {g1=5, g2=7} binds [g1, 5, g2, 7] in the
     * map's iteration order.
     */
    public synchronized void updateGroupUserVer(Map<String, String> map /*groupId为key  userVer为value*/) {
        StringBuilder builder = new StringBuilder();
        List<String> args = new ArrayList<>();
        builder.append("UPDATE ");
        builder.append("GROUPS");
        builder.append(" SET ");
        builder.append("USER_VER");
        builder.append("= CASE");
        for (Map.Entry<String, String> e : map.entrySet()) {
            String groupId = e.getKey();
            String userVer = e.getValue();
            builder.append(" WHEN ");
            builder.append("ID");
            builder.append(" = ? THEN ?");
            args.add(groupId);
            args.add(userVer);
        }
        // ELSE USER_VER keeps groups missing from the map unchanged; every row is evaluated since
        // there is no WHERE, and an empty map gives a CASE with no WHEN, which SQLite rejects.
        builder.append(" ELSE USER_VER END");
        db.execSQL(builder.toString(), args.toArray());
    }

    /**
     * Removes one group row by ID; member and message rows are not touched here.
     */
    public synchronized void deleteGroup(String groupId) {
        String sql = "ID=?";
        String[] whereArgs = {groupId};
        db.delete("GROUPS", sql, whereArgs);
    }

    /**
     * Deletes several groups with ID=? OR ID=? …, one placeholder per array entry. An empty array
     * gives an empty clause, and delete with an empty clause removes every group row.
     */
    public synchronized void deleteGroup(String[] groupIds) {
        int size = groupIds.length;
        StringBuilder whereClause = new StringBuilder();
        for (int i = 0; i < size; i++) {
            whereClause.append("ID=?");
            if (i < size - 1) {
                whereClause.append(" OR ");
            }
        }
        db.delete("GROUPS", whereClause.toString(), groupIds);
    }

    /**
     * One group by ID, or null.
     */
    public synchronized QDGroup getGroupById(String groupId) {
        String sql = "ID=?";
        String[] whereArgs = {groupId};
        Cursor cursor = doQuery("GROUPS", QDGroupDao.PROJECTS, sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
        cursor.close();
        return group;
    }

    /**
     * Finds the group tied to a target id and target type, searching only rows whose TYPE is 4.
     */
    public synchronized QDGroup getGroupByTargetIdAndType(String targetId, int targetType) {
        String sql = "TARGET_ID=? AND TARGET_TYPE=? AND TYPE=?";

        String[] whereArgs = {targetId, String.valueOf(targetType), "4"};
        Cursor cursor = doQuery("GROUPS", QDGroupDao.PROJECTS, sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        cursor.moveToFirst();
        QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
        cursor.close();
        return group;
    }

    /**
     * The projection holds only ID, so column 0 is that id.
     */
    public synchronized List<String> getGroupIdList() {
        List<String> list = new ArrayList<>();
        Cursor cursor = doQuery("GROUPS", new String[]{"ID"});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String groupId = cursor.getString(0);
            list.add(groupId);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * All groups in table order.
     */
    public synchronized List<QDGroup> getAllGroup() {
        List<QDGroup> list = new ArrayList<>();
        Cursor cursor = loadAllData("GROUPS");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
            list.add(group);
            isNext = cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Groups whose OWNER is not the logged-in user, ordered by TYPE; the user id is read from
     * QDLoginInfo at call time.
     */
    public synchronized List<QDGroup> getJoinedGroupList() {
        List<QDGroup> list = new ArrayList<>();
        String[] whereArgs = {QDLoginInfo.getInstance().getUserId()};
        Cursor cursor = doQuery("GROUPS", QDGroupDao.PROJECTS,
                "OWNER!=?", whereArgs,
                "TYPE ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
            list.add(group);
            isNext = cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Groups owned by the logged-in user, ordered by TYPE.
     */
    public synchronized List<QDGroup> getSelfGroupList() {
        List<QDGroup> list = new ArrayList<>();
        String[] whereArgs = {QDLoginInfo.getInstance().getUserId()};
        Cursor cursor = doQuery("GROUPS", QDGroupDao.PROJECTS,
                "OWNER=?", whereArgs,
                "TYPE ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
            list.add(group);
            isNext = cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Sets IS_MUTE on one group.
     */
    public synchronized void updateGroupMute(String groupId, int isMute) {
        ContentValues values = new ContentValues();
        values.put("IS_MUTE", isMute);
        String whereClause = "ID=?";
        String[] whereArgs = {groupId};
        db.update("GROUPS", values, whereClause, whereArgs);
    }

    /**
     * Substring search over NAME and NAMESP with %keyword% in each, in table order.
     */
    public synchronized List<QDGroup> searchGroup(String keyword) {
        String sql = "NAME LIKE ? OR NAMESP LIKE ?";
        String[] whereArgs = {"%" + keyword + "%", "%" + keyword + "%"};
        List<QDGroup> list = new ArrayList<>();
        Cursor cursor = doQuery("GROUPS", QDGroupDao.PROJECTS,
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroup group = QDGroupDao.getInstance().cursorToGroup(cursor);
            list.add(group);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * IDs of Sessions rows with TYPE 0, read by column name.
     */
    public synchronized List<String> getPersonSessionIdList() {
        List<String> list = new ArrayList<>();
        String[] whereArgs = {"0"};
        Cursor cursor = doQuery("Sessions",
                new String[]{"ID"},
                "TYPE=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String id = cursor.getString(cursor.getColumnIndex("ID"));
            list.add(id);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**************************************************Group Member**************************************************/

    public synchronized void deleteGroupMembers(String[] userIds) {
        // For two ids the clause reads GROUP_ID=? AND (ACCOUNT=? OR ACCOUNT=?); the userIds array
        // is bound to these placeholders by position, its first entry going to GROUP_ID.
        StringBuilder whereClause = new StringBuilder();
        int size = userIds.length;
        whereClause.append("GROUP_ID=?").append(" AND ");
        whereClause.append("(");
        for (int i = 0; i < size; i++) {
            whereClause.append("ACCOUNT=?");
            if (i < size - 1) {
                whereClause.append(" OR ");
            }
        }
        whereClause.append(")");
        db.delete("GROUP_MEMBERS", whereClause.toString(), userIds);
    }

    /**
     * Removes every member row of one group.
     */
    public synchronized void deleteMembersByGroupId(String groupId) {
        String sql = "GROUP_ID=?";
        String[] whereArgs = {groupId};
        db.delete("GROUP_MEMBERS", sql, whereArgs);
    }

    /**
     * Sets ROLE for the listed members of one group. groupId is inserted at index 0 of the
     * caller's users list, so that list grows by one during the call and must accept additions.
     */
    public synchronized void updateMembersRole(String groupId, List<String> users, int role) {
        ContentValues value = new ContentValues();
        value.put("ROLE", role);
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("GROUP_ID=?").append(" AND ");
        whereClause.append("(");
        String separator = " OR ";
        int len = users.size();
        for (int i = 0; i < len; i++) {
            whereClause.append("ACCOUNT");
            whereClause.append("=?");
            // The closing parenthesis is added on the last pass, giving GROUP_ID=? AND (ACCOUNT=?
            // OR ACCOUNT=?) for two users; with an empty list it is never appended.
            if (i != len - 1)
                whereClause.append(separator);
            else
                whereClause.append(")");
        }
        // Putting groupId first lines the arguments up with GROUP_ID=?, followed by the accounts
        // in list order.
        users.add(0, groupId);
        String[] whereArgs = users.toArray(new String[users.size()]);
        db.update("GROUP_MEMBERS", value, whereClause.toString(), whereArgs);
    }

    /**
     * Sets ROLE for one member of one group.
     */
    public synchronized void updateMemberRole(String groupId, String userId, int role) {
        ContentValues value = new ContentValues();
        value.put("ROLE", role);
        String sql = "GROUP_ID=? AND ACCOUNT=?";
        String[] whereArgs = {groupId, userId};
        db.update("GROUP_MEMBERS", value, sql, whereArgs);

    }

    /**
     * Sets only NICK_NAME; NAMESP keeps its stored value, unlike the four-argument variant.
     */
    public synchronized void updateMemberNickName(String groupId, String userId, String nickName) {
        ContentValues value = new ContentValues();
        value.put("NICK_NAME", nickName);
        String sql = "GROUP_ID=? AND ACCOUNT=?";
        String[] whereArgs = {groupId, userId};
        db.update("GROUP_MEMBERS", value, sql, whereArgs);
    }

    /**
     * Writes NICK_NAME and NAMESP together; searchMemberWithGroupId matches on both, so a new name
     * is found by either column.
     */
    public synchronized void updateMemberNickname(String groupId, String userId, String nickName, String nickNameSp) {
        ContentValues value = new ContentValues();
        value.put("NICK_NAME", nickName);
        value.put("NAMESP", nickNameSp);
        String sql = "GROUP_ID=? AND ACCOUNT=?";
        String[] whereArgs = {groupId, userId};
        db.update("GROUP_MEMBERS", value, sql, whereArgs);
    }

    /**
     * Demotes every member with ROLE 2 in the group to ROLE 0.
     */
    public synchronized void changeOwnerToMember(String groupId) {
        ContentValues value = new ContentValues();
        value.put("ROLE", 0);
        String sql = "GROUP_ID=? AND ROLE=?";
        String[] whereArgs = {groupId, "2"};
        db.update("GROUP_MEMBERS", value, sql, whereArgs);
    }

    /**
     * Sets the isMute column for one member of one group.
     */
    public synchronized void updateMemberMute(String groupId, String userId, int isMute) {
        ContentValues value = new ContentValues();
        value.put("isMute", isMute);
        String sql = "GROUP_ID=? AND ACCOUNT=?";
        String[] whereArgs = {groupId, userId};
        db.update("GROUP_MEMBERS", value, sql, whereArgs);
    }

    /**
     * Example: [a, b, g1] gives count 2 and (ACCOUNT=? OR ACCOUNT=?) AND GROUP_ID=?, binding a, b,
     * g1 in that order. With only the group id the clause contains (), which SQLite cannot parse.
     */
    public synchronized void updateMemberMute(String[] accounts, int isMute) {
        ContentValues values = new ContentValues();
        values.put("isMute", isMute);
        // The last entry is the group id, bound to GROUP_ID=?.
        int count = accounts.length - 1;
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (int i = 0; i < count; i++) {
            builder.append("ACCOUNT=?");
            if (i < count - 1) {
                builder.append(" OR ");
            }
        }
        builder.append(")");
        builder.append(" AND ").append("GROUP_ID=?");
        db.update("GROUP_MEMBERS", values, builder.toString(), accounts);
    }

    /**
     * Accounts of members with ROLE 1 in the group, in table order.
     */
    public synchronized List<String> getManagerMemberIdsByGroupId(String groupId) {
        String sql = "GROUP_ID=? AND ROLE=?";
        String[] whereArgs = {groupId, "1"};
        List<String> list = new ArrayList<>();
        Cursor cursor = doQuery("GROUP_MEMBERS",
                new String[]{"ACCOUNT"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String userId = cursor.getString(cursor.getColumnIndex("ACCOUNT"));
            list.add(userId);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Full member objects for the ROLE 1 members of the group.
     */
    public synchronized List<QDGroupMember> getManagerMembersByGroupId(String groupId) {
        String sql = "GROUP_ID=? AND ROLE=?";
        String[] whereArgs = {groupId, "1"};
        List<QDGroupMember> list = new ArrayList<>();
        Cursor cursor = doQuery("GROUP_MEMBERS",
                QDGroupMemberDao.PROJECTS,
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroupMember member = QDGroupMemberDao.getInstance().cursorToMember(cursor);
            list.add(member);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * All members whose ROLE differs from role, highest ROLE first.
     */
    public synchronized List<QDGroupMember> getMembersByGroupIdWithoutRole(String groupId, int role) {
        List<QDGroupMember> list = new ArrayList<>();
        String sql = "GROUP_ID=? AND ROLE!=?";
        String[] whereArgs = {groupId, String.valueOf(role)};
        Cursor cursor = doQuery("GROUP_MEMBERS", QDGroupMemberDao.PROJECTS,
                sql, whereArgs,
                "ROLE DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroupMember groupMember = QDGroupMemberDao.getInstance().cursorToMember(cursor);
            list.add(groupMember);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * All members of the group, highest ROLE first.
     */
    public synchronized List<QDGroupMember> getMembersByGroupId(String groupId) {
        List<QDGroupMember> list = new ArrayList<>();
        String sql = "GROUP_ID=?";
        String[] whereArgs = {groupId};
        Cursor cursor = doQuery("GROUP_MEMBERS", QDGroupMemberDao.PROJECTS,
                sql, whereArgs,
                "ROLE DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDGroupMember groupMember = QDGroupMemberDao.getInstance().cursorToMember(cursor);
            list.add(groupMember);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * One member by account and group, or null.
     */
    public synchronized QDGroupMember getMemberByGroupIdAndAccount(String groupId, String account) {
        String sql = "ACCOUNT=? AND GROUP_ID=?";
        String[] whereArgs = {account, groupId};
        Cursor cursor = doQuery("GROUP_MEMBERS", QDGroupMemberDao.PROJECTS, sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDGroupMember groupMember = QDGroupMemberDao.getInstance().cursorToMember(cursor);
        cursor.close();
        return groupMember;
    }

    /**
     * Counts members by fetching only ACCOUNT and reading the cursor's row count; an unknown group
     * gives 0, and the moveToFirst call does not change the count.
     */
    public synchronized int getMembersCountByGroupId(String groupId) {
        String sql = "GROUP_ID=?";
        String[] whereArgs = {groupId};
        Cursor cursor = doQuery("GROUP_MEMBERS",
                new String[]{"ACCOUNT"},
                sql,
                whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        cursor.moveToFirst();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Searches NAME, NAMESP and NICK_NAME inside one group; the OR terms are parenthesized so
     * GROUP_ID applies to all three.
     */
    public synchronized List<QDGroupMember> searchMemberWithGroupId(String groupId, String keyword) {
        String sql = "GROUP_ID=? AND (NAME LIKE ? OR NAMESP LIKE ? OR NICK_NAME LIKE ?)";
        String[] whereArgs = {groupId, "%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
        List<QDGroupMember> list = new ArrayList<>();
        Cursor cursor = doQuery("GROUP_MEMBERS",
                new String[]{"ACCOUNT", "NAME", "ICON"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            // Only ACCOUNT, NAME and ICON are set on each result; the other fields of
            // QDGroupMember are left as the constructor leaves them.
            QDGroupMember member = new QDGroupMember();
            member.setAccount(cursor.getString(cursor.getColumnIndex("ACCOUNT")));
            member.setName(cursor.getString(cursor.getColumnIndex("NAME")));
            member.setIcon(cursor.getString(cursor.getColumnIndex("ICON")));
            list.add(member);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /********************************Message************************************/

    public synchronized void updateMessageStatus(ContentValues value) {
        // Applies value to every message whose STATUS is 0, across all chats.
        String sql = "STATUS=?";
        String[] whereArgs = {"0"};
        db.update("Messages", value, sql, whereArgs);
    }

    /**
     * Sets STATUS on the message with this MSG_ID; the status is bound as its decimal text.
     */
    public void updateMessageStatus(String msgId, int status) {
        String sql = "UPDATE Messages SET STATUS=? WHERE MSG_ID=?";
        String[] whereArgs = {String.valueOf(status), msgId};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Turns a message into a revoke marker: TYPE becomes cancel, it counts as read, and
     * CANCEL_TIME records now in milliseconds.
     */
    public synchronized void changeMessageRevoke(String msgId) {
        ContentValues values = new ContentValues();
        values.put("TYPE", "cancel");
        values.put("IS_READ", 1);
        values.put("CANCEL_TIME", System.currentTimeMillis());
        String[] whereArgs = {msgId};
        db.update("Messages", values, "MSG_ID=?", whereArgs);
    }

    /**
     * One message by MSG_ID, or null.
     */
    public synchronized QDMessage getMessagesByMsgId(String msgId) {
        String sql = "MSG_ID=?";
        String[] whereArgs = {msgId};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS, sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * USER_ID of every ServiceAccounts row, read by column name.
     */
    public synchronized List<String> getServiceAccountsUserIdList() {
        List<String> list = new ArrayList<>();
        Cursor cursor = doQuery("ServiceAccounts", new String[]{"USER_ID"});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            String userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
            list.add(userId);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Deletes one message by MSG_ID.
     */
    public synchronized void deleteMessageByMsgId(String msgId) {
        String[] whereArgs = {msgId};
        db.delete("Messages", "MSG_ID=?", whereArgs);
    }

    /**
     * Deletes every listed MSG_ID through an IN (?,?,…) clause; the list must not be empty, or
     * removing the trailing comma throws.
     */
    public synchronized void deleteMessageByMsgIdList(List<String> msgIdList) {
        StringBuilder builder = new StringBuilder();
        builder.append("MSG_ID");
        builder.append(" IN ");
        builder.append("(");
        for (String msgId : msgIdList) {
            builder.append("?,");
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        builder.append(")");
        String[] whereArgs = msgIdList.toArray(new String[msgIdList.size()]);
        db.delete("Messages", builder.toString(), whereArgs);
    }

    /**
     * Removes every CTYPE 0 message where account is the sender or the receiver, which clears that
     * whole one-to-one history.
     */
    public synchronized void deleteMessageByAccount(String account) {
        String[] whereArgs = {"0", account, account};
        db.delete("Messages", "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)", whereArgs);
    }

    /**
     * Same shape with CTYPE 3, matching appCode against either side.
     */
    public synchronized void deleteMessageByAppCode(String appCode) {
        String[] whereArgs = {"3", appCode, appCode};
        db.delete("Messages", "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)", whereArgs);
    }

    /**
     * Removes every CTYPE 1 message of one group.
     */
    public synchronized void deleteMessageByGroupId(String groupId) {
        String[] whereArgs = {"1", groupId};
        db.delete("Messages", "CTYPE=? AND GROUP_ID=?", whereArgs);
    }

    /**
     * Deletes the group's notify messages whose EXT_DATA is group_createnotice and whose
     * SOURCE_MSG_ID matches.
     */
    public synchronized void deleteMessageByGroupIdAndSourceId(String groupId, String sourceMsgId) {
        String[] whereArgs = {"1", "notify", groupId, "group_createnotice", sourceMsgId};
        db.delete("Messages", "CTYPE=? AND TYPE=? AND GROUP_ID=? AND EXT_DATA=? AND SOURCE_MSG_ID=?", whereArgs);
    }

    /**
     * Same clause and arguments as deleteMessageByGroupIdAndSourceId.
     */
    public synchronized void deleteNoticeMesageByGroupId(String groupId, String sourceMsgId) {
        String[] whereArgs = {"1", "notify", groupId, "group_createnotice", sourceMsgId};
        db.delete("Messages", "CTYPE=? AND TYPE=? AND GROUP_ID=? AND EXT_DATA=? AND SOURCE_MSG_ID=?", whereArgs);
    }

    /**
     * Deletes every message with CREATE_TIME at or before time, in all chats.
     */
    public synchronized void deleteMessageBeforeTime(long time) {
        String[] whereArgs = {String.valueOf(time)};
        db.delete("Messages", "CREATE_TIME<=?", whereArgs);
    }

    /**
     * The EXT_DATA1 stamps compared here are written in microseconds by
     * setSecretMessageReadByAccount and setSecretMessageSendAckLessNum.
     */
    public synchronized void deleteMessageTimeOut() {
        // Secret messages acknowledged or read more than 30 s ago (times in microseconds)
        long time = (System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L - 30000000L;
        // Removes CTYPE 4 messages stamped at or before the cutoff: outgoing ones (DIRECTION 0)
        // with STATUS 3 and incoming ones (DIRECTION 1) already read. Example: now 1,000,000 ms
        // with offset 0 gives 1,000,000,000 − 30,000,000 = 970,000,000.
        db.delete("Messages",
                "CTYPE=4 AND ((DIRECTION=0 AND STATUS=3 AND EXT_DATA1<=" + time
                        + ") OR (DIRECTION=1 AND IS_READ=1 AND EXT_DATA1<=" + time + "))", null);
    }

    /**
     * Marks every unread CTYPE 3 message to or from appCode as read.
     */
    public synchronized void setMessageReadByAppCode(String appCode) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND IS_READ=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"1", "3", "0", appCode, appCode};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Marks every unread CTYPE 100 message as read.
     */
    public synchronized void setCircleRead() {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND IS_READ=?";
        String[] whereArgs = {"1", "100", "0"};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Marks every unread CTYPE 0 message with account on either side as read.
     */
    public synchronized void setMessageReadByAccount(String account) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND IS_READ=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"1", "0", "0", account, account};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Marks unread CTYPE 0 messages read only when both sender and receiver are the logged-in
     * user, that is, messages to oneself.
     */
    public synchronized void setMessageReadBySelf() {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND IS_READ=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"1", "0", "0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Marks unread CTYPE 4 messages with account as read and stamps EXT_DATA1 with now in
     * microseconds; deleteMessageTimeOut removes them once that stamp is 30 s old.
     */
    public synchronized void setSecretMessageReadByAccount(String account) {
        long now = System.currentTimeMillis() * 1000;
        String sql = "UPDATE Messages SET EXT_DATA1=?, IS_READ=? WHERE CTYPE=? AND IS_READ=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {String.valueOf(now), "1", "4", "0", account, account};
        db.execSQL(sql, whereArgs);
    }

    /**
     * EXT_DATA1 serves as the read flag of group_createnotice messages here: rows still at 0 are
     * set to 1.
     */
    public synchronized void setNoticeMessageReadByGroupId(String groupId) {
        String sql = "CTYPE=? AND TYPE=? AND GROUP_ID=? AND EXT_DATA=? AND EXT_DATA1=?";
        String[] whereArgs = {"1", "notify", groupId, "group_createnotice", "0"};
        ContentValues values = new ContentValues();
        values.put("EXT_DATA1", 1);
        db.update("Messages",
                values,
                sql,
                whereArgs);
    }

    /**
     * Newest group_createnotice message of the group whose EXT_DATA1 is still 0, or null.
     */
    public synchronized QDMessage getUnreadNoticeMessageByGroupId(String groupId) {
        String sql = "CTYPE=? AND TYPE=? AND GROUP_ID=? AND EXT_DATA=? AND EXT_DATA1=?";
        String[] whereArgs = {"1", "notify", groupId, "group_createnotice", "0"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Newest group_createnotice message of the group whatever its EXT_DATA1, or null.
     */
    public synchronized QDMessage getLastNoticeMessageByGroupId(String groupId) {
        String sql = "CTYPE=? AND TYPE=? AND GROUP_ID=? AND EXT_DATA=?";
        String[] whereArgs = {"1", "notify", groupId, "group_createnotice"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Like the one-argument version but limited to MSG_NUM at or below maxMsgNum, so later secret
     * messages stay unread and unstamped.
     */
    public synchronized void setSecretMessageReadByAccount(String account, long maxMsgNum) {
        long now = System.currentTimeMillis() * 1000;
        String sql = "UPDATE Messages SET EXT_DATA1=?, IS_READ=? WHERE MSG_NUM<=? AND CTYPE=? AND IS_READ=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {String.valueOf(now), "1", String.valueOf(maxMsgNum), "4", "0", account, account};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Self-chat: incoming (DIRECTION 1) unread CTYPE 0 messages with MSG_NUM at or below msgNum
     * become read.
     */
    public void setMessageReadLessNum(long msgNum) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND DIRECTION=? AND IS_READ=? AND MSG_NUM<=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"1", "0", "1", "0", String.valueOf(msgNum), QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Chat with account: incoming unread CTYPE 0 messages up to msgNum become read.
     */
    public void setMessageReadLessNum(String account, long msgNum) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND DIRECTION=? AND IS_READ=? AND MSG_NUM<=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"1", "0", "1", "0", String.valueOf(msgNum), account, account};
        db.execSQL(sql, whereArgs);
    }


    /**
     * Group version: incoming unread CTYPE 1 messages of the group up to msgNum become read.
     */
    public void setGMessageReadLessNum(String groupId, long msgNum) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND DIRECTION=? AND IS_READ=? AND MSG_NUM<=? AND GROUP_ID=?";
        String[] whereArgs = {"1", "1", "1", "0", String.valueOf(msgNum), groupId};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Moves outgoing (DIRECTION 0) CTYPE 0 messages from STATUS 1 to STATUS 3 up to msgNum;
     * messages in any other status are left alone.
     */
    public synchronized void setMessageSendAckLessNum(String account, long msgNum) {
        String sql = "UPDATE Messages SET STATUS=? WHERE CTYPE=? AND DIRECTION=? AND STATUS=? AND MSG_NUM<=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"3", "0", "0", "1", String.valueOf(msgNum), account, account};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Same status move for the self-chat, where both sides are the logged-in user.
     */
    public synchronized void setMessageSendAckLessNum(long msgNum) {
        String sql = "UPDATE Messages SET STATUS=? WHERE CTYPE=? AND DIRECTION=? AND STATUS=? AND MSG_NUM<=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"3", "0", "0", "1", String.valueOf(msgNum), QDLoginInfo.getInstance().getUserId(),
                QDLoginInfo.getInstance().getUserId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Secret variant: besides the STATUS move it stamps EXT_DATA1 with now in microseconds, the
     * value deleteMessageTimeOut later compares.
     */
    public synchronized void setSecretMessageSendAckLessNum(String account, long msgNum) {
        long now = System.currentTimeMillis() * 1000;
        String sql = "UPDATE Messages SET EXT_DATA1=?, STATUS=? WHERE CTYPE=? AND DIRECTION=? AND STATUS=? AND MSG_NUM<=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {String.valueOf(now), "3", "4", "0", "1", String.valueOf(msgNum), account, account};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Clears EXT_DATA on text messages whose SOURCE_MSG_ID is sourceMsgId.
     */
    public synchronized void updateCiteRevokeMessage(String sourceMsgId) {
        String sql = "UPDATE Messages SET EXT_DATA=? WHERE SOURCE_MSG_ID=? AND TYPE=?";
        String[] whereArgs = {"", sourceMsgId, "text"};
        db.execSQL(sql, whereArgs);
    }

    /****************************************************************************************************/

    public synchronized void updateMessage(String msgId, ContentValues values) {
        // Writes values onto the message with this MSG_ID; no row is added when it is missing.
        String sql = "MSG_ID=?";
        String[] whereArgs = {msgId};
        db.update("Messages", values, sql, whereArgs);
    }

    /**
     * Video and image messages of the one-to-one chat with account, newest first.
     */
    public synchronized List<QDMessage> getImageAndVideoMessageByAccount(String account) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "(TYPE=? OR TYPE=?) AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CTYPE=?";
        String[] whereArgs = {"video", "image", account, account, "0"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Video and image messages of one group, newest first.
     */
    public synchronized List<QDMessage> getImageAndVideoMessageByGroupId(String groupId) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "(TYPE=? OR TYPE=?) AND GROUP_ID=? AND CTYPE=?";
        String[] whereArgs = {"video", "image", groupId, "1"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * File, image and video messages from every chat, newest first.
     */
    public synchronized List<QDMessage> getFileMessageList() {
        List<QDMessage> list = new ArrayList<>();
        String sql = "TYPE=? OR TYPE=? OR TYPE=?";
        String[] whereArgs = {"file", "image", "video"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Incoming file messages with a non-empty FILE_INFO, newest first; NOT NULL here is SQLite's
     * postfix null test.
     */
    public synchronized List<QDMessage> getFileMessageListIn() {
        List<QDMessage> list = new ArrayList<>();
        String sql = "TYPE=? AND DIRECTION=? AND FILE_INFO!=? AND FILE_INFO NOT NULL";
        String[] whereArgs = {"file", "1", ""};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Records the server's reply for a sent one-to-one message: CID, the send date as CREATE_TIME,
     * MSG_NUM and STATUS 1, keyed by MSG_ID.
     */
    public synchronized void updateMessage(QDResponseMSG responseMSG) {
        String sql = "UPDATE Messages SET CID=?, CREATE_TIME=?, MSG_NUM=?, STATUS=? WHERE MSG_ID=?";
        String[] whereArgs = new String[]{responseMSG.getCid(),
                String.valueOf(responseMSG.getSendDate()),
                String.valueOf(responseMSG.getMsgNum()),
                "1",
                responseMSG.getMsgId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Group counterpart: CREATE_TIME comes from the create date and no CID is written.
     */
    public synchronized void updateMessage(QDResponseGMSG responseGMSG) {
        String sql = "UPDATE Messages SET CREATE_TIME=?, MSG_NUM=?, STATUS=? WHERE MSG_ID=?";
        String[] whereArgs = new String[]{String.valueOf(responseGMSG.getCreateDate()),
                String.valueOf(responseGMSG.getMsgNum()),
                "1",
                responseGMSG.getMsgId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Newest group message by CREATE_TIME; LIMIT 1 keeps only that row.
     */
    public synchronized QDMessage getLastMessageByGroupId(String groupId) {
        String sql = "CTYPE=? AND GROUP_ID=?";
        String[] whereArgs = {"1", groupId};
        Cursor cursor = db.query(
                "Messages",
                QDMessageDao.PROJECTS,
                sql,
                whereArgs,
                null,
                null,
                "CREATE_TIME DESC",
                "1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * MSG_NUM of the newest unread incoming group message, or -1 when there is none; up to 20 rows
     * are fetched but only the first is read.
     */
    public synchronized long getLastUnreadMsgNumByGroupId(String groupId) {
        String[] whereArgs = {"1", groupId, "0", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND GROUP_ID=? AND IS_READ=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        long msgNum = cursor.getLong(cursor.getColumnIndex("MSG_NUM"));
        cursor.close();
        return msgNum;
    }

    /**
     * Same as getLastUnreadMsgNumByGroupId for the self-chat, where sender and receiver are both
     * the logged-in user.
     */
    public synchronized long getLastUnreadMsgNumBySelf() {
        String[] whereArgs = {"0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId(), "0", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?) AND IS_READ=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        long msgNum = cursor.getLong(cursor.getColumnIndex("MSG_NUM"));
        cursor.close();
        return msgNum;
    }

    /**
     * Returns the whole newest unread incoming self-chat message instead of its number, or null.
     */
    public synchronized QDMessage getLastUnreadMsgBySelf() {
        String[] whereArgs = {"0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId(), "0", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?) AND IS_READ=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage msg = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return msg;
    }

    /**
     * MSG_NUM of the newest outgoing self-chat message with STATUS 1, or -1.
     */
    public synchronized long getLastSendOkMsgNumBySelf() {
        String[] whereArgs = {"0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId(), "1", "0"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?) AND STATUS=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        long msgNum = cursor.getLong(cursor.getColumnIndex("MSG_NUM"));
        cursor.close();
        return msgNum;
    }

    /**
     * MSG_NUM of the newest outgoing STATUS 1 message in the chat with account, or -1.
     */
    public synchronized long getLastSendOkMsgNumByAccount(String account) {
        String[] whereArgs = {"0", account, account, "1", "0"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND STATUS=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        long msgNum = cursor.getLong(cursor.getColumnIndex("MSG_NUM"));
        cursor.close();
        return msgNum;
    }

    /**
     * MSG_NUM of the newest unread incoming message in the chat with account, or -1.
     */
    public synchronized long getLastUnreadMsgNumByAccount(String account) {
        String[] whereArgs = {"0", account, account, "0", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND IS_READ=? AND DIRECTION=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        cursor.moveToFirst();
        long msgNum = cursor.getLong(cursor.getColumnIndex("MSG_NUM"));
        cursor.close();
        return msgNum;
    }

    /**
     * Latest 20 self-chat messages, returned in ascending time.
     */
    public synchronized List<QDMessage> getMessageBySelfPc() {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {"0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId()};
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?)";
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                sql,
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        // The query reads newest first, so reversing gives oldest first: times 5, 3, 1 come back
        // as 1, 3, 5.
        Collections.reverse(list);
        return list;
    }

    /**
     * Latest 20 messages of the group, returned oldest first after the reverse.
     */
    public synchronized List<QDMessage> getMessagesByGroupId(String groupId) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {"1", groupId};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND GROUP_ID=?",
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(list);
        return list;
    }

    /**
     * All messages of the group that mention the user (IS_AT_SELF 1), newest first.
     */
    public synchronized List<QDMessage> getAtSelfMessageByGroupId(String groupId) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {groupId, "1", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "GROUP_ID=? AND CTYPE=? AND IS_AT_SELF=?",
                whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Counts unread mentions across groups created at or after minTime; the sort order has no
     * effect on the count.
     */
    public synchronized int getAtSelfMessageUnreadCountBeforeTime(long minTime) {
        String sql = "CTYPE=? AND IS_AT_SELF=? AND CREATE_TIME>=? AND IS_READ=?";
        String[] whereArgs = {"1", "1", String.valueOf(minTime), "0"};
        Cursor cursor = doQuery(
                "Messages",
                new String[]{"MSG_ID"},
                sql,
                whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Mentions across groups at or after minTime, read or not, newest first.
     */
    public synchronized List<QDMessage> getAtSelfMessageListBeforeTime(long minTime) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND IS_AT_SELF=? AND CREATE_TIME>=?";
        String[] whereArgs = {"1", "1", String.valueOf(minTime)};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Newest unread mention in one group, or null.
     */
    public synchronized QDMessage getLastUnreadAtSelfMessageByGroupId(String groupId) {
        String[] whereArgs = {"1", groupId, "0", "1"};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND GROUP_ID=? AND IS_READ=? AND IS_AT_SELF=?",
                whereArgs,
                "CREATE_TIME DESC",
                "1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Newest message of the one-to-one chat with account, or null.
     */
    public synchronized QDMessage getLastMessageByAccount(String account) {
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) ";
        String[] whereArgs = {"0", account, account};
        Cursor cursor = db.query("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, null, null,
                "CREATE_TIME DESC",
                "1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Latest 20 CTYPE 3 messages for appCode, returned oldest first.
     */
    public synchronized List<QDMessage> getMessagesByAppCode(String appCode) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"3", appCode, appCode};
        Cursor cursor = doQuery(
                "Messages",
                QDMessageDao.PROJECTS,
                sql,
                whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(list);
        return list;
    }

    /**
     * Newest unread CTYPE 3 message for appCode; there is no LIMIT, so every match enters the
     * cursor but only the first is mapped.
     */
    public synchronized QDMessage getLastUnreadMessageByAppCode(String appCode) {
        String sql = "IS_READ=? AND CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "3", appCode, appCode};
        Cursor cursor = db.query("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, null, null,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Newest unread CTYPE 100 message, or null.
     */
    public synchronized QDMessage getLastUnreadCircleMessage() {
        String[] whereArgs = {"0", "100"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS, "IS_READ=? AND CTYPE=?", whereArgs,
                "CREATE_TIME DESC", "1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Latest 20 CTYPE 4 messages with account, returned oldest first.
     */
    public synchronized List<QDMessage> getSecretMessagesByAccount(String account) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"4", account, account};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(list);

        return list;
    }

    /**
     * Latest 20 CTYPE 0 messages with account, returned oldest first.
     */
    public synchronized List<QDMessage> getMessagesByAccount(String account) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", account, account};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                "CREATE_TIME DESC",
                "20");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        Collections.reverse(list);

        return list;
    }

    /**
     * Counts unread CTYPE 4 messages with account through the cursor's row count.
     */
    public synchronized int getUnreadSecretByAccount(String account) {
        String sql = "IS_READ=? AND CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "4", account, account};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts unread CTYPE 0 messages with account on either side.
     */
    public synchronized int getUnreadByAccount(String account) {
        String sql = "IS_READ=? AND CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "0", account, account};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts unread CTYPE 3 messages for appCode.
     */
    public synchronized int getUnreadByAppCode(String appCode) {
        String sql = "IS_READ=? AND CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "3", appCode, appCode};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts unread CTYPE 1 messages in one group.
     */
    public synchronized int getUnreadByGroupId(String groupId) {
        String sql = "IS_READ=? AND CTYPE=? AND GROUP_ID=?";
        String[] whereArgs = {"0", "1", groupId};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts unread CTYPE 0 messages with the logged-in user on either side (OR), unlike the
     * self-chat queries that require it on both.
     */
    public synchronized int getUnreadBySelf() {
        String sql = "IS_READ=? AND CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "0", QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId()};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Count of unread CTYPE 100 messages.
     */
    public synchronized int getCirclePoint() {
        String[] whereArgs = {"0", "100"};
        Cursor cursor = doQuery("Messages", new String[]{"MSG_ID"},
                "IS_READ=? AND CTYPE=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Marks every unread CTYPE 1 message of one group as read.
     */
    public synchronized void setMessageReadByGroupId(String groupId) {
        String sql = "UPDATE Messages SET IS_READ=? WHERE CTYPE=? AND IS_READ=? AND GROUP_ID=?";
        String[] whereArgs = {"1", "1", "0", groupId};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Text search across groups: one row per GROUP_ID among CTYPE 1 text messages containing
     * keyword, with the number of matches in that group aliased as EXT_DATA1.
     */
    public List<QDMessage> searchGroupMessage(String keyword) {
        String sql = "SELECT *, count(*) AS EXT_DATA1 FROM Messages WHERE CTYPE=? AND TYPE=? AND TEXT LIKE ? GROUP BY GROUP_ID";
        String[] whereArgs = {"1", "text", "%" + keyword + "%"};
        Cursor cursor = db.rawQuery(sql, whereArgs);
        List<QDMessage> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            // The alias is copied into extData1, so each result carries its group's match count;
            // its other columns come from one of that group's matching rows.
            message.setExtData1(cursor.getString(cursor.getColumnIndex("EXT_DATA1")));
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public synchronized List<QDMessage> searchMessageBySelfAccount(String keyword) {
        List<QDMessage> list = new ArrayList<>();
        // Matching text messages grouped per chat partner, with the match count in EXT_DATA1
        String sql = "SELECT *, count(*) AS EXT_DATA1 FROM (SELECT *, SENDER_ACCOUNT AS chatId FROM Messages"
                + " WHERE SENDER_ACCOUNT!=? UNION SELECT *, RECEIVER_ACCOUNT AS chatId FROM Messages"
                + " WHERE RECEIVER_ACCOUNT!=?) AS ChatTable WHERE ChatTable.CTYPE=? AND TYPE=? AND TEXT LIKE ?"
                + " GROUP BY ChatTable.chatId";
        // The logged-in id fills both inner filters: the first branch tags incoming messages with
        // their sender and the second tags outgoing ones with their receiver, so each match counts
        // under the other party's id.
        String[] whereArgs = {QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId(), "0", "text",
                "%" + keyword + "%"};
        Cursor cursor = db.rawQuery(sql, whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            // As in searchGroupMessage, extData1 receives the match count, here per chat partner.
            message.setExtData1(cursor.getString(cursor.getColumnIndex("EXT_DATA1")));
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Text messages in the chat with account whose TEXT contains keyword, in no set order;
     * extData1 is set from the stored EXT_DATA1 column, as no count is computed here.
     */
    public synchronized List<QDMessage> searchMessageWithAccount(String account, String keyword) {
        String[] whereArgs = {"0", account, account, "%" + keyword + "%", "text"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND TEXT LIKE ? AND TYPE=?", whereArgs);
        List<QDMessage> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            message.setExtData1(cursor.getString(cursor.getColumnIndex("EXT_DATA1")));
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Group version: text messages of one group containing keyword; extData1 again comes from the
     * stored column.
     */
    public synchronized List<QDMessage> searchMessageWithGroupId(String groupId, String keyword) {
        String[] whereArgs = {"1", groupId, "%" + keyword + "%", "text"};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                "CTYPE=? AND GROUP_ID=? AND TEXT LIKE ? AND TYPE=?", whereArgs);
        List<QDMessage> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            message.setExtData1(cursor.getString(cursor.getColumnIndex("EXT_DATA1")));
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Resets POINT to 0 and SUBJECT to empty on every session; the null where clause selects all
     * rows.
     */
    public synchronized void clearSessionPointAndSubject() {
        ContentValues value = new ContentValues();
        value.put("POINT", 0);
        value.put("SUBJECT", "");
        db.update("Sessions", value, null, null);
    }

    /**
     * Zeroes POINT only on sessions where it is not already 0, so fewer rows are rewritten.
     */
    public synchronized void clearSessionPoint() {
        ContentValues value = new ContentValues();
        value.put("POINT", 0);
        db.update("Sessions", value,
                "POINT != 0",
                null);
    }

    /**
     * Sets MSG_TYPE of one session to an empty string.
     */
    public synchronized void clearSessionMsgType(String sessionId) {
        String sql = "ID=?";
        String[] args = {sessionId};
        ContentValues value = new ContentValues();
        value.put("MSG_TYPE", "");
        db.update("Sessions", value, sql, args);
    }

    /**
     * Older page of an app chat: up to pageSize CTYPE 3 messages strictly before time, newest
     * first and not reversed.
     */
    public synchronized List<QDMessage> loadMoreMessageWithAppCodeBeforeTime(String account, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CREATE_TIME<?";
        String[] whereArgs = {"3", account, account, String.valueOf(time)};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                "CREATE_TIME DESC",
                String.valueOf(pageSize));
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Newer page of the one-to-one chat: messages at or after time, oldest first.
     */
    public synchronized List<QDMessage> loadMoreMsgWithAccountAfterTime(String account, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CREATE_TIME>= ?";
        String[] whereArgs = {"0", account, account, String.valueOf(time)};
        Cursor cursor;
        // pageSize -1 means no limit; SQLiteDatabase.query accepts only digits as LIMIT, so that
        // case calls the overload without one.
        if (pageSize == -1) {
            cursor = db.query("Messages", QDMessageDao.PROJECTS, sql, whereArgs, null, null,
                    "CREATE_TIME ASC");
        } else {
            cursor = db.query("Messages", QDMessageDao.PROJECTS, sql, whereArgs, null, null,
                    "CREATE_TIME ASC", String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Older page of the one-to-one chat: messages strictly before time, newest first, up to
     * pageSize or all when -1.
     */
    public synchronized List<QDMessage> loadMoreMsgWithAccountBeforeTime(String account, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CREATE_TIME< ?";
        String[] whereArgs = {"0", account, account, String.valueOf(time)};
        Cursor cursor;
        if (pageSize == -1) {
            cursor = db.query("Messages", QDMessageDao.PROJECTS, sql, whereArgs, null, null,
                    "CREATE_TIME DESC");
        } else {
            cursor = db.query("Messages", QDMessageDao.PROJECTS, sql, whereArgs, null, null,
                    "CREATE_TIME DESC", String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Group older page: CTYPE 1 messages strictly before time, newest first; -1 drops the limit.
     */
    public synchronized List<QDMessage> loadMoreMsgWithGroupIdBeforeTime(String groupId, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND GROUP_ID=? AND CREATE_TIME<?";
        String[] whereArgs = {"1", groupId, String.valueOf(time)};
        Cursor cursor;
        if (pageSize == -1) {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC");
        } else {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC", String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Group newer page: messages at or after time, oldest first; -1 drops the limit.
     */
    public synchronized List<QDMessage> loadMoreMsgWithGroupIdAfterTime(String groupId, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND GROUP_ID=? AND CREATE_TIME>=?";
        String[] whereArgs = {"1", groupId, String.valueOf(time)};
        Cursor cursor;
        if (pageSize == -1) {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME ASC");
        } else {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME ASC", String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Self-chat older page before time, newest first; -1 drops the limit.
     */
    public synchronized List<QDMessage> loadMoreMsgWithSelfBeforeTime(long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? AND RECEIVER_ACCOUNT=?) AND CREATE_TIME< ?";
        String[] whereArgs = {"0", QDLoginInfo.getInstance().getUserId(),
                QDLoginInfo.getInstance().getUserId(),
                String.valueOf(time)};
        Cursor cursor;
        if (pageSize == -1) {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC");
        } else {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC", String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * One-to-one messages in the half-open range beginTime ≤ CREATE_TIME < endTime, newest first
     * and unlimited; a message exactly at endTime is left out.
     */
    public synchronized List<QDMessage> loadPersonMessageWithBtAndEt(String account, long beginTime, long endTime) {
        List<QDMessage> list = new ArrayList<>();

        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CREATE_TIME>=? AND CREATE_TIME<?";
        String[] whereArgs = {"0", account, account,
                String.valueOf(beginTime),
                String.valueOf(endTime)};
        Cursor cursor = db.query("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                null,
                null,
                "CREATE_TIME DESC",
                null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Group messages in the same half-open time range, newest first.
     */
    public synchronized List<QDMessage> loadGroupMessageWithBtAndEt(String groupId, long beginTime, long endTime) {
        List<QDMessage> list = new ArrayList<>();

        String sql = "CTYPE=? AND GROUP_ID=? AND CREATE_TIME>=? AND CREATE_TIME<?";
        String[] whereArgs = {"1", groupId,
                String.valueOf(beginTime),
                String.valueOf(endTime)};
        Cursor cursor = db.query("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                null,
                null,
                "CREATE_TIME DESC",
                null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Older page of CTYPE 4 messages with account before time, newest first; -1 drops the limit.
     */
    public synchronized List<QDMessage> loadMoreSecretMsgWithAccountBeforeTime(String account, long time, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CREATE_TIME< ?";
        String[] whereArgs = {"4", account, account, String.valueOf(time)};
        Cursor cursor;
        if (pageSize == -1) {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC");
        } else {
            cursor = doQuery("Messages",
                    QDMessageDao.PROJECTS,
                    sql, whereArgs,
                    "CREATE_TIME DESC",
                    String.valueOf(pageSize));
        }
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * Runs a caller-built where clause on Messages; sql and whereArgs must agree in placeholder
     * count, and pageSize always becomes the LIMIT, so it must be zero or more.
     */
    public synchronized List<QDMessage> getMessageListWithSql(String sql, String[] whereArgs,
                                                              String sortBy, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                sql, whereArgs,
                sortBy,
                String.valueOf(pageSize));

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Newest pageSize group messages whose TYPE differs from type.
     */
    public synchronized List<QDMessage> getGroupMessageListWithoutMsgTypeByGroupId(String groupId, String type, int pageSize) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {"1", groupId, type};
        Cursor cursor = db.query("Messages",
                QDMessageDao.PROJECTS,
                "CTYPE=? AND GROUP_ID=? AND TYPE!=?",
                whereArgs, null, null,
                "CREATE_TIME DESC",
                String.valueOf(pageSize));
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Messages of one TYPE in a group, newest first.
     */
    public synchronized List<QDMessage> getMessageListByGroupIdAndTypeDesc(String groupId, String type) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {type, groupId, "1"};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                "TYPE=? AND GROUP_ID=? AND CTYPE=?",
                whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Messages of one TYPE in a group, oldest first, keeping only rows whose FILE_INFO parses into
     * a QDFileBody.
     */
    public synchronized List<QDMessage> getMessageListByGroupIdAndTypeAsc(String groupId, String type) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {type, groupId, "1"};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                "TYPE=? AND GROUP_ID=? AND CTYPE=?",
                whereArgs,
                "CREATE_TIME ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            // A null or empty FILE_INFO parses to null, so such messages are dropped from the
            // result.
            QDFileBody fileBody = (QDFileBody) QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            if (fileBody != null) {
                list.add(message);
            }
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Messages of one TYPE in the chat with account, newest first.
     */
    public synchronized List<QDMessage> getMessageListByAccountAndTypeDesc(String account, String type) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {type, account, account, "0"};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                "TYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CTYPE=?",
                whereArgs,
                "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Messages of one TYPE in the chat with account, oldest first, dropping rows whose FILE_INFO
     * does not parse to a file body.
     */
    public synchronized List<QDMessage> getMessageListByAccountAndTypeAsc(String account, String type) {
        List<QDMessage> list = new ArrayList<>();
        String[] whereArgs = {type, account, account, "0"};
        Cursor cursor = doQuery("Messages",
                QDMessageDao.PROJECTS,
                "TYPE=? AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?) AND CTYPE=?",
                whereArgs,
                "CREATE_TIME ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }

        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            QDFileBody fileBody = (QDFileBody) QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class);
            if (fileBody != null) {
                list.add(message);
            }
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * File, image and video messages of the one-to-one chat with userId, newest first.
     */
    public synchronized List<QDMessage> getFileMessageListWithUserId(String userId) {
        List<QDMessage> list = new ArrayList<>();
        String sql = "CTYPE=? AND (TYPE=? OR TYPE=? OR TYPE=?) AND (SENDER_ACCOUNT=? OR RECEIVER_ACCOUNT=?)";
        String[] whereArgs = {"0", "file", "image", "video", userId, userId};
        Cursor cursor = doQuery("Messages", QDMessageDao.PROJECTS,
                sql, whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDMessage message = QDMessageDao.getInstance().cursorToMessage(cursor);
            list.add(message);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /******************************************SourceMessage*************************************************/

    public synchronized QDSourceMessage getSourceMessageById(String chatId) {
        // Source message by CHAT_ID, or null.
        String[] whereArgs = {chatId};
        Cursor cursor = doQuery("SourceMessage", QDSourceMessageDao.PROJECTS, "CHAT_ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDSourceMessage message = QDSourceMessageDao.getInstance().cursorToSourceMessage(cursor);
        cursor.close();
        return message;
    }

    /**
     * Removes the source message rows for a CHAT_ID.
     */
    public synchronized void deleteSourceMessageById(String chatId) {
        String[] whereArgs = {chatId};
        db.delete("SourceMessage", "CHAT_ID=?", whereArgs);
    }

    /**
     * Closes the database and helper and clears all three statics, so the next getInstance builds
     * a new instance and reopens the current account's file; a call that uses db before then finds
     * it null.
     */
    public void reset() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
        instance = null;
    }

    /******************************************Session修改*************************************************/

    public synchronized List<QDSession> getAllSession() {
        // All sessions except TYPE 4, pinned (IS_TOP) first and then newest CREATE_TIME.
        List<QDSession> list = new ArrayList<>();
        String[] whereArgs = {"4"};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "TYPE!= ?", whereArgs,
                "IS_TOP DESC, CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
            list.add(session);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Sessions of TYPE 3 or 5, pinned first, then newest.
     */
    public synchronized List<QDSession> getAppSessionList() {
        List<QDSession> list = new ArrayList<>();
        String[] whereArgs = {"3", "5"};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "TYPE=? OR TYPE=?", whereArgs,
                "IS_TOP DESC, CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
            list.add(session);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * TYPE 4 sessions, newest first; IS_TOP is not part of this order.
     */
    public synchronized List<QDSession> getSecretSession() {
        List<QDSession> list = new ArrayList<>();
        String[] whereArgs = {"4"};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "TYPE= ?", whereArgs, "CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
            list.add(session);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Sessions other than TYPE 4 and TYPE 3, pinned first; TYPE 5 rows are still included.
     */
    public synchronized List<QDSession> getSessionWithoutApp() {
        List<QDSession> list = new ArrayList<>();
        String[] whereArgs = {"4", "3"};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "TYPE!= ? AND TYPE!= ?", whereArgs,
                "IS_TOP DESC, CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
            list.add(session);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Sessions of one TYPE, pinned first, then newest.
     */
    public synchronized List<QDSession> getSessionsByType(int type) {
        List<QDSession> list = new ArrayList<>();
        String[] whereArgs = {String.valueOf(type)};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "TYPE=?", whereArgs,
                "IS_TOP DESC, CREATE_TIME DESC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
            list.add(session);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * One session by ID, or null.
     */
    public synchronized QDSession getSessionById(String id) {
        String[] whereArgs = {id};
        Cursor cursor = doQuery("Sessions", QDSessionDao.PROJECTS, "ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDSession session = QDSessionDao.getInstance().cursorToSession(cursor);
        cursor.close();
        return session;
    }

    /**
     * Deletes one session row by ID; its messages are not touched.
     */
    public synchronized void deleteSessionById(String id) {
        String[] whereArgs = {id};
        db.delete("Sessions", "ID=?", whereArgs);
    }

    /**
     * Deletes sessions with CREATE_TIME at or before time.
     */
    public synchronized void deleteSessionBeforeTime(long time) {
        String[] whereArgs = {String.valueOf(time)};
        db.delete("Sessions", "CREATE_TIME<=?", whereArgs);
    }

    /**
     * Renames one session; the array order matches NAME=? and then ID=?.
     */
    public synchronized void updateSessionNameById(String id, String name) {
        String sql = "UPDATE Sessions SET NAME=? WHERE ID=?";
        String[] whereArgs = new String[]{name, id};

        db.execSQL(sql, whereArgs);
    }

    /**
     * Sets the POINT counter; setting it to 0 also clears IS_AT_SELF, so a cleared session no
     * longer carries a mention flag.
     */
    public synchronized void updateSessionPoint(String id, int point) {
        String sql = "ID=?";
        String[] whereArgs = {id};
        ContentValues value = new ContentValues();
        value.put("POINT", point);
        if (point == 0) {
            value.put("IS_AT_SELF", 0);
        }
        db.update("Sessions", value, sql, whereArgs);
    }

    /**
     * Sets MSG_ID and SUBJECT together for one session.
     */
    public synchronized void updateSessionSubject(String id, String subject, String msgId) {
        String sql = "UPDATE Sessions SET MSG_ID=?, SUBJECT=? WHERE ID=?";
        String[] whereArgs = new String[]{msgId, subject, id};

        db.execSQL(sql, whereArgs);
    }

    /**
     * Sets only SUBJECT, leaving MSG_ID as it was.
     */
    public synchronized void updateSessionSubject(String id, String subject) {
        String sql = "UPDATE Sessions SET SUBJECT=? WHERE ID=?";
        String[] whereArgs = new String[]{subject, id};

        db.execSQL(sql, whereArgs);
    }

    /**
     * Sets IS_MUTE on one session.
     */
    public synchronized void updateSessionIsMute(String id, int isMute) {
        ContentValues value = new ContentValues();
        value.put("IS_MUTE", isMute);
        String[] whereArgs = new String[]{id};
        db.update("Sessions", value, "ID=?", whereArgs);
    }

    /**
     * Sets IS_TOP and IS_MUTE in one update.
     */
    public synchronized void updateSessionIsTopAndMute(String id, int isTop, int isMute) {
        ContentValues value = new ContentValues();
        value.put("IS_TOP", isTop);
        value.put("IS_MUTE", isMute);
        String[] whereArgs = new String[]{id};
        db.update("Sessions", value, "ID=?", whereArgs);
    }

    /**
     * Sets IS_TOP, the first sort key of most session lists above.
     */
    public synchronized void updateSessionIsTop(String id, int isTop) {
        ContentValues value = new ContentValues();
        value.put("IS_TOP", isTop);
        String[] whereArgs = new String[]{id};
        db.update("Sessions", value, "ID=?", whereArgs);
    }

    /**
     * Sets ICON on one session.
     */
    public synchronized void updateSessionIcon(String id, String icon) {
        ContentValues value = new ContentValues();
        value.put("ICON", icon);
        String[] whereArgs = new String[]{id};
        db.update("Sessions", value, "ID=?", whereArgs);
    }

    /**
     * Overwrites six columns of the session row from the object, keyed by its ID; CREATE_TIME and
     * POINT are bound as decimal text, and no row is inserted when the ID is missing.
     */
    public synchronized void updateSession(QDSession session) {
        String sql = "UPDATE Sessions SET MSG_ID=?, MSG_TYPE=?, NAME=?, SUBJECT=?, CREATE_TIME=?, POINT=? WHERE ID=?";
        String[] whereArgs = new String[]{session.getMsgId(), session.getMsgType(),
                session.getName(), session.getSubject(),
                String.valueOf(session.getCreateTime()),
                String.valueOf(session.getPoint()), session.getId()};
        db.execSQL(sql, whereArgs);
    }

    /**
     * Deletes one member from one group.
     */
    public synchronized void deleteGroupMember(String groupId, String account) {
        String sql = "GROUP_ID=? AND ACCOUNT=?";
        String[] whereArgs = {groupId, account};
        db.delete("GROUP_MEMBERS", sql, whereArgs);
    }

    /**
     * Deletes the friend row with this ACCOUNT.
     */
    public synchronized void deleteFriendByAccount(String account) {
        String[] whereArgs = {account};
        db.delete("FRIENDS",
                "ACCOUNT=?",
                whereArgs);
    }

    /**
     * Removes every row but keeps the table and its schema; tableName is concatenated into the
     * SQL, so only a real table name may be passed.
     */
    public void deleteTable(String tableName) {
        db.execSQL("DELETE FROM " + tableName);
    }

    /******************************************Attendance*************************************************/

    public synchronized List<QDAttendance> getAttendanceList() {
        // All Attendance rows in table order, mapped by QDAttendanceGroupDao.
        List<QDAttendance> list = new ArrayList<>();
        Cursor cursor = loadAllData("Attendance");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDAttendance attendance = QDAttendanceGroupDao.getInstance().cursorToAttendance(cursor);
            list.add(attendance);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Punch info for one group, or null.
     */
    public synchronized QDPunch getPunchByGroupId(String groupId) {
        String[] whereArgs = {groupId};
        Cursor cursor = doQuery("PunchInfo", QDPunchDao.PROJECTS, "GROUP_ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDPunch punch = QDPunchDao.getInstance().cursorToPunch(cursor);
        cursor.close();
        return punch;
    }

    /**
     * All punch rules of one punch id, in table order.
     */
    public synchronized List<QDPunchRule> getRuleListByPunchId(String punchId) {
        List<QDPunchRule> list = new ArrayList<>();
        String[] whereArgs = {punchId};
        Cursor cursor = doQuery("PunchRule", QDPunchRuleDao.PROJECTS, "PUNCH_ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDPunchRule rule = QDPunchRuleDao.getInstance().cursorToRule(cursor);
            list.add(rule);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Records the off punch time and info for one rule, matched by RULE_INDEX and PUNCH_ID.
     */
    public synchronized void updateOffPunchInfo(int ruleIndex, String punchId, long punchTime, String punchInfo) {
        ContentValues values = new ContentValues();
        values.put("OFF_PUNCH", punchTime);
        values.put("OFF_PUNCH_INFO", punchInfo);
        String[] whereArgs = {String.valueOf(ruleIndex), punchId};
        db.update("PunchRule", values, "RULE_INDEX=? AND PUNCH_ID=?", whereArgs);
    }

    /**
     * Records the on punch time and info for the same rule key.
     */
    public synchronized void updateOnPunchInfo(int ruleIndex, String punchId, long punchTime, String punchInfo) {
        ContentValues values = new ContentValues();
        values.put("ON_PUNCH", punchTime);
        values.put("ON_PUNCH_INFO", punchInfo);
        String[] whereArgs = {String.valueOf(ruleIndex), punchId};
        db.update("PunchRule", values, "RULE_INDEX=? AND PUNCH_ID=?", whereArgs);
    }

    /******************************************File Server*************************************************/

    public synchronized QDFileServer getSelfFileServer() {
        // The FILE_SERVER row with IS_MY=1, or null; if several are flagged only the first is
        // mapped.
        Cursor cursor = doQuery("FILE_SERVER", QDFileServerDao.PROJECTS, "IS_MY=1");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDFileServer server = QDFileServerDao.getInstance().cursorToServer(cursor);
        cursor.close();
        return server;
    }

    /**
     * SERVER column of the file server with this ID, or an empty string.
     */
    public synchronized String getServerById(String id) {
        String[] whereArgs = {id};
        Cursor cursor = doQuery("FILE_SERVER", new String[]{"SERVER"}, "ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return "";
        }
        cursor.moveToFirst();
        String server = cursor.getString(cursor.getColumnIndex("SERVER"));
        cursor.close();
        return server;
    }

    /******************************************Service Accounts*************************************************/

    public synchronized List<QDServiceAccount> getServiceAccounts() {
        // All service accounts sorted by POINT ascending.
        List<QDServiceAccount> list = new ArrayList<>();
        Cursor cursor = loadAllData("ServiceAccounts", "POINT", "ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDServiceAccount account = QDServiceAccountsDao.getInstance().cursorToService(cursor);
            list.add(account);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Service accounts whose POINT equals point, bound as decimal text.
     */
    public synchronized List<QDServiceAccount> getServiceAccountsWithPoint(int point) {
        List<QDServiceAccount> list = new ArrayList<>();
        String[] whereArgs = {String.valueOf(point)};
        Cursor cursor = doQuery("ServiceAccounts", QDServiceAccountsDao.PROJECTS, "POINT=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDServiceAccount account = QDServiceAccountsDao.getInstance().cursorToService(cursor);
            list.add(account);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Service account by USER_ID, or null.
     */
    public synchronized QDServiceAccount getServiceAccountsWithUserId(String userId) {
        String[] whereArgs = {userId};
        Cursor cursor = doQuery("ServiceAccounts", QDServiceAccountsDao.PROJECTS, "USER_ID=?", whereArgs);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDServiceAccount account = QDServiceAccountsDao.getInstance().cursorToService(cursor);
        cursor.close();
        return account;
    }

    /**
     * Writes values onto the service account whose ID is id.
     */
    public synchronized void updateServiceAccount(String id, ContentValues values) {
        String[] whereArgs = {id};
        db.update("ServiceAccounts", values, "ID=?", whereArgs);
    }

    /******************************************Tabs*************************************************/

    public synchronized QDTabEntity getTabById(String id) {
        // Tab by ID; the SORT order only decides which row wins if IDs repeat, since the first row
        // is returned.
        String[] whereArgs = {id};
        Cursor cursor = doQuery("TABS", QDTabDao.PROJECTS, "ID=?", whereArgs, "SORT ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        cursor.moveToFirst();
        QDTabEntity entity = QDTabDao.getInstance().cursorToTab(cursor);
        cursor.close();
        return entity;
    }

    /**
     * Every tab except the one whose ID is unread, STATUS descending and then SORT ascending.
     */
    public synchronized List<QDTabEntity> getTabList() {
        List<QDTabEntity> list = new ArrayList<>();
        String[] whereArgs = {"unread"};
        Cursor cursor = doQuery("TABS", QDTabDao.PROJECTS, "ID!=?", whereArgs, "STATUS DESC, SORT ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDTabEntity entity = QDTabDao.getInstance().cursorToTab(cursor);
            list.add(entity);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Tabs of one STATUS, excluding the unread tab, ordered by SORT.
     */
    public synchronized List<QDTabEntity> getTabListByStatus(int status) {
        List<QDTabEntity> list = new ArrayList<>();
        String[] whereArgs = {String.valueOf(status), "unread"};
        Cursor cursor = doQuery("TABS", QDTabDao.PROJECTS, "STATUS=? AND ID!=?", whereArgs, "SORT ASC");
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        boolean isNext = cursor.moveToFirst();
        while (isNext) {
            QDTabEntity entity = QDTabDao.getInstance().cursorToTab(cursor);
            list.add(entity);
            isNext = cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
