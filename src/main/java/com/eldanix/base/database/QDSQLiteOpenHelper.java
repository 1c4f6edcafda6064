/*
 * Creates and maintains one SQLite database per account, with tables for chat messages, sessions,
 * contacts, groups, the organization tree, attendance, emoticons, mail and a few settings lists.
 * Each private builder returns one CREATE TABLE or CREATE UNIQUE INDEX statement as a string.
 * onCreate runs every builder to produce the full current schema in a new file. onUpgrade instead
 * replays numbered steps that bring an older file up to the same schema by adding columns,
 * creating tables, or dropping and recreating them. SQLiteOpenHelper picks the callback by
 * comparing the version stored in the file with VERSION, so a schema change needs a higher
 * VERSION, a new upgrade step and the matching edit in the builder that onCreate runs.
 */
package com.eldanix.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldanix.base.util.QDLog;

/**
 * DESC： 数据库操作表头helper，利用android自带的sqlite数据库helper
 */

public class QDSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * 当前数据库定义版本
     */
    public static final int VERSION = 29;

    /**
     * 日志tag名称
     */
    public static final String TAG = QDSQLiteOpenHelper.class.getSimpleName();

    /**
     * 创建数据库对象helper
     */
    public QDSQLiteOpenHelper(Context context, String accountid) {
        // The account id becomes the database file name, so each account gets its own file and its
        // own copy of every table; a null name would make SQLiteOpenHelper use an in-memory
        // database instead. The null factory selects the default cursor. VERSION is the target
        // that decides whether onCreate, onUpgrade or onDowngrade runs, and that happens when
        // getWritableDatabase or getReadableDatabase first opens the file, not in this
        // constructor.
        super(context, accountid, null, VERSION);
    }

    /**
     * 创建消息表的sql
     */
    private String createMessageSql() {
        // A new file gets Messages only from this statement and never runs the upgrade steps, so
        // the list must already hold every column those steps add to Messages: IS_AT_SELF,
        // SOURCE_MSG_ID, RECEIVER_INFO and CANCEL_TIME. Dropping one here would leave new installs
        // without a column that upgraded installs have.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Messages");
        builder.append("(");
        builder.append("CID").append(" VARCHAR(50),");
        builder.append("CTYPE").append(" INTEGER,");
        // COLLATE NOCASE on the key makes message ids that differ only in ASCII letter case count
        // as equal, so "ab1" and "AB1" cannot both be stored; lookups by MSG_ID also match without
        // regard to case.
        builder.append("MSG_ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE,");
        builder.append("MSG_NUM").append(" INTEGER,");
        builder.append("TYPE").append(" VARCHAR(10),");
        // SQLite gives VARCHAR(n) columns TEXT affinity and does not enforce n, so a SUBJECT
        // longer than 500 characters is stored whole; the declared lengths throughout this class
        // document intent but are not limits.
        builder.append("SUBJECT").append(" VARCHAR(500),");
        builder.append("FLAG").append(" INTEGER,");
        builder.append("SENDER_ACCOUNT").append(" VARCHAR(50),");
        builder.append("SENDER_NAME").append(" VARCHAR(50),");
        builder.append("SENDER_INFO").append(" VARCHAR(250),");
        builder.append("TEXT").append(" VARCHAR(500),");
        builder.append("EXT_DATA").append(" VARCHAR(500),");
        builder.append("CONTENT").append(" VARCHAR(500),");
        builder.append("FILE_INFO").append(" VARCHAR(500),");
        builder.append("FILE_PATH").append(" VARCHAR(100),");
        builder.append("THUMB_PATH").append(" VARCHAR(100),");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("FILE_STATUS").append(" INTEGER,");
        builder.append("RECEIVER_ACCOUNT").append(" VARCHAR(50),");
        builder.append("RECEIVER_NAME").append(" VARCHAR(50),");
        builder.append("CREATE_TIME").append(" INTEGER,");
        builder.append("DIRECTION").append(" INTEGER,");
        builder.append("IS_READ").append(" INTEGER,");
        builder.append("EXT_DATA1").append(" VARCHAR(500),");
        builder.append("GROUP_ID").append(" VARCHAR(20), ");
        builder.append("GROUP_NAME").append(" VARCHAR(50), ");
        builder.append("IS_AT_SELF").append(" INTEGER,");
        builder.append("SOURCE_MSG_ID").append(" VARCHAR(50),");
        builder.append("RECEIVER_INFO").append(" VARCHAR(250),");
        // The last column carries no trailing comma because the closing parenthesis comes next; a
        // column added after it needs a comma appended here, or the statement fails to parse, e.g.
        // "CANCEL_TIME INTEGER NEW_COL INTEGER)".
        builder.append("CANCEL_TIME").append(" INTEGER");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建SESSION表的sql
     */
    private String createSessionSql() {
        // Sessions is keyed by ID with case-insensitive comparison, so one row per conversation
        // id. IS_MUTE, IS_AT_SELF, SENDER_ID and SENDER_NAME come from upgrade steps 3, 5 and 14
        // and are listed here so that new files have the same columns.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Sessions");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE,");
        builder.append("NAME").append(" VARCHAR(50),");
        builder.append("ICON").append(" VARCHAR(250),");
        builder.append("POINT").append(" INTEGER,");
        builder.append("TYPE").append(" INTEGER,");
        builder.append("IS_TOP").append(" INTEGER,");
        builder.append("SUBJECT").append(" VARCHAR(500),");
        builder.append("MSG_ID").append(" VARCHAR(20),");
        builder.append("MSG_TYPE").append(" VARCHAR(20),");
        builder.append("CREATE_TIME").append(" INTEGER,");
        builder.append("EXT_DATA").append(" VARCHAR(500),");
        builder.append("EXT_DATA1").append(" VARCHAR(500), ");
        builder.append("IS_MUTE").append(" INTEGER, ");
        builder.append("IS_AT_SELF").append(" INTEGER,");
        builder.append("SENDER_ID").append(" VARCHAR(50),");
        builder.append("SENDER_NAME").append(" VARCHAR(50)");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建好友表的sql
     */
    private String createFriendSql() {
        // No upgrade step touches FRIENDS, so changing this definition affects only newly created
        // files; an existing file keeps whatever FRIENDS table it already has unless a new step
        // alters it.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("FRIENDS");
        builder.append("(");
        builder.append("ACCOUNT").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE,");
        builder.append("NAME").append(" VARCHAR(50),");
        builder.append("NICK_NAME").append(" VARCHAR(50),");
        builder.append("ICON").append(" VARCHAR(250),");
        builder.append("NOTE").append(" VARCHAR(250),");
        builder.append("NAMESP").append(" VARCHAR(20),");
        builder.append("MOBILE").append(" INTEGER,");
        builder.append("EMAIL").append(" VARCHAR(100),");
        builder.append("IS_TOP").append(" INTEGER,");
        builder.append("DISTURB_STYLE").append(" INTEGER,");
        builder.append("IS_BLACK").append(" INTEGER,");
        builder.append("EXT_DATA").append(" VARCHAR(500),");
        builder.append("EXT_DATA1").append(" VARCHAR(500),");
        builder.append("LEVEL").append(" INTEGER");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建群组表的sql
     */
    private String createGroupSql() {
        // TARGET_ID, TARGET_INFO and TARGET_TYPE (step 2), FLAG (step 8), IS_ROBOT (step 18) and
        // IS_WHITE (step 26) are added by upgrade steps and listed here for new files. Because
        // ALTER TABLE appends columns at the end, an upgraded file may order its columns
        // differently from a new one, so reads should go by column name rather than position.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("GROUPS");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE,");
        builder.append("NAME").append(" VARCHAR(100),");
        builder.append("DESCRIPTION").append(" VARCHAR(500),");
        builder.append("ICON").append(" VARCHAR(250),");
        builder.append("NAMESP").append(" VARCHAR(20),");
        builder.append("USER_LIMIT").append(" INTEGER,");
        builder.append("USER_COUNT").append(" INTEGER,");
        builder.append("BLOCK_COUNT").append(" INTEGER,");
        builder.append("IS_PUBLIC").append(" INTEGER,");
        builder.append("IS_REQUEST").append(" INTEGER,");
        builder.append("INVITE_TYPE").append(" INTEGER,");
        builder.append("IS_NEED_CONFIRM").append(" INTEGER,");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("OWNER").append(" VARCHAR(50),");
        builder.append("CREATE_TIME").append(" INTEGER,");
        builder.append("USER_VER").append(" VARCHAR(50),");
        builder.append("GROUP_VER").append(" VARCHAR(50),");
        builder.append("IS_MUTE").append(" INTEGER,");
        builder.append("IS_SHOW_NAME").append(" INTEGER,");
        builder.append("TYPE").append(" INTEGER,");
        builder.append("EXT_DATA").append(" VARCHAR(250),");
        builder.append("EXT_DATA1").append(" VARCHAR(250), ");
        builder.append("TARGET_ID").append(" VARCHAR(50), ");
        builder.append("TARGET_INFO").append(" VARCHAR(250), ");
        builder.append("TARGET_TYPE").append(" INTEGER,");
        builder.append("FLAG").append(" INTEGER,");
        builder.append("IS_ROBOT").append(" INTEGER,");
        builder.append("IS_WHITE").append(" INTEGER");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建申请消息表的sql
     */
    private String createAppySql() {
        // Applies uses a surrogate key; the pair that identifies a request is enforced by the
        // unique index built next.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Applies");
        builder.append("(");
        // INTEGER PRIMARY KEY AUTOINCREMENT makes ID an alias of the rowid; SQLite hands out
        // increasing values and never reuses one, even after the row is deleted, and keeps the
        // counter in its sqlite_sequence table.
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("ACCOUNT").append(" VARCHAR(50) COLLATE NOCASE,");
        builder.append("NAME").append(" VARCHAR(100),");
        builder.append("VALIDATION").append(" VARCHAR(250),");
        builder.append("TYPE").append(" INTEGER,");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("IS_READ").append(" INTEGER,");
        builder.append("TARGET_ID").append(" VARCHAR(50) COLLATE NOCASE,");
        builder.append("CREATE_TIME").append(" INTEGER,");
        builder.append("EXT_DATA").append(" VARCHAR(250)");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建申请消息表account和target_id的唯一创建索引的sql
     */
    private String createApplyUniqueIndexSql() {
        // The index allows each (ACCOUNT, TARGET_ID) pair once. Index columns inherit the NOCASE
        // collation of their table columns, so ("u1", "G1") and ("U1", "g1") count as the same
        // pair and the second insert violates the constraint. SQLite treats NULLs in a unique
        // index as distinct, so rows with a NULL TARGET_ID never collide with each other.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_ACCOUNT_TARGET_ID ON ");
        builder.append("Applies");
        builder.append("(");
        builder.append("ACCOUNT").append(" ASC,");
        builder.append("TARGET_ID").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建群成员表的sql
     */
    private String createMemberSql() {
        // GROUP_MEMBERS also has a surrogate ID; a member's identity within a group is the
        // (ACCOUNT, GROUP_ID) pair checked by the index built next.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("GROUP_MEMBERS");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("ACCOUNT").append(" VARCHAR(50) COLLATE NOCASE, ");
        builder.append("GROUP_ID").append(" VARCHAR(50) COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(50), ");
        builder.append("NAMESP").append(" VARCHAR(50), ");
        builder.append("NICK_NAME").append(" VARCHAR(50), ");
        builder.append("ICON").append(" VARCHAR(200), ");
        builder.append("ROLE").append(" INTEGER, ");
        // SQLite identifiers are case-insensitive, so this mixed-case column is matched by ISMUTE
        // or ismute as well.
        builder.append("isMute").append(" INTEGER, ");
        builder.append("EXT_DATA").append(" VARCHAR(250)");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建申群成员表account和group_id的唯一创建索引的sql
     */
    private String createMemberUniqueIndexSql() {
        // Each account can appear once per group; with NOCASE on both columns, ("a", "g1") and
        // ("A", "G1") are the same membership and the second insert violates the constraint.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_ACCOUNT_GROUP_ID ON ");
        builder.append("GROUP_MEMBERS");
        builder.append("(");
        builder.append("ACCOUNT").append(" ASC,");
        builder.append("GROUP_ID").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建同步ID的sql
     */
    private String createSyncIdSql() {
        // SYNCID stores one sync value per group and type; neither GROUP_ID nor TYPE declares a
        // collation, so GROUP_ID compares with the default BINARY collation, unlike most id
        // columns in this class.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("SYNCID");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("GROUP_ID").append(" VARCHAR(50), ");
        builder.append("SYNCID").append(" VARCHAR(50), ");
        builder.append("TYPE").append(" INTEGER ");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建同步ID表group_id和type的唯一创建索引的sql
     */
    private String createSyncIdUniqueIndexSql() {
        // The unique pair is (GROUP_ID, TYPE) compared case-sensitively, so ("g1", 1) and ("G1",
        // 1) are two separate rows while a second ("g1", 1) violates the constraint. Step ordering
        // in onCreate puts this after the table because an index on a missing table fails.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_GROUP_ID_TYPE ON ");
        builder.append("SYNCID");
        builder.append("(");
        builder.append("GROUP_ID").append(" ASC,");
        builder.append("TYPE").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建单个聊天界面设置表的sql
     */
    private String createConversationSql() {
        // CONVERSATIONS holds one settings row per chat id, case-insensitive. BACKGROUND is added
        // to older files by step 12 and appears here so new files match.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("CONVERSATIONS");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("TYPE").append(" INTEGER, ");
        builder.append("IS_TOP").append(" INTEGER, ");
        builder.append("DISTURB_STYLE").append(" INTEGER, ");
        builder.append("BACKGROUND").append(" VARCHAR(250)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建屏蔽词表的sql
     */
    private String createWordSql() {
        // BadWords has no unique index, so the same WORD may be stored more than once; only the
        // autoincrement ID tells rows apart.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("BadWords");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("TYPE").append(" VARCHAR(200),");
        builder.append("WORD").append(" VARCHAR(200),");
        builder.append("LEVEL").append(" INTEGER");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建组织架构关系表的sql
     */
    private String createRelationSql() {
        // CHILD_DEPT_INFO, CHILD_SEC_LEVEL_INFO and CHILD_SEX (step 10), CHILD_EMAIL (step 20),
        // CHILD_MOBILE (step 24) and CHILD_TITLE (step 28) are added to older files by upgrade
        // steps and listed here for new files.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Relations");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("PARENT_ID").append(" VARCHAR(100) COLLATE NOCASE,");
        builder.append("PARENT_NAME").append(" VARCHAR(100),");
        builder.append("CHILD_ID").append(" VARCHAR(100) COLLATE NOCASE,");
        builder.append("CHILD_NAME").append(" VARCHAR(100),");
        builder.append("CHILD_ICON").append(" VARCHAR(200),");
        builder.append("CHILD_COUNT").append(" INTEGER,");
        builder.append("TYPE").append(" INTEGER,");
        builder.append("CHILD_SORT").append(" INTEGER,");
        builder.append("CHILD_SP").append(" VARCHAR(50),");
        builder.append("CHILD_DEPT_INFO").append(" VARCHAR(200),");
        builder.append("CHILD_SEC_LEVEL_INFO").append(" VARCHAR(200),");
        builder.append("CHILD_SEX").append(" INTEGER,");
        builder.append("CHILD_EMAIL").append(" VARCHAR(100),");
        builder.append("CHILD_MOBILE").append(" VARCHAR(100),");
        builder.append("CHILD_TITLE").append(" VARCHAR(100)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建组织架构关系表pid和cid的唯一创建索引的sql
     */
    private String createReltaionUniqueIndexSql() {
        // The same child may sit under the same parent once per TYPE: ("d1", "u7", 1) and ("d1",
        // "u7", 2) are both allowed, while a later ("D1", "U7", 1) collides with the first because
        // both id columns use NOCASE.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_PARENT_ID_CHILD_ID_TYPE ON ");
        builder.append("Relations");
        builder.append("(");
        builder.append("PARENT_ID").append(" ASC,");
        builder.append("CHILD_ID").append(" ASC,");
        builder.append("TYPE").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建部门表的sql
     */
    private String createDeptSql() {
        // DEPTS is keyed by a case-insensitive ID, one row per department; CREATE_DATE and COUNT
        // have integer affinity.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("DEPTS");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(50),");
        builder.append("SORT").append(" INTEGER,");
        builder.append("CREATE_DATE").append(" INTEGER,");
        builder.append("CODE").append(" VARCHAR(50),");
        builder.append("COUNT").append(" INTEGER,");
        builder.append("FULL_NAME").append(" VARCHAR(150)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建用户表的sql
     */
    private String createUserSql() {
        // EXT_DATA1 to EXT_DATA5 are added to older files by step 11 with VARCHAR(250), while here
        // they read VARCHAR(50); since SQLite ignores declared lengths, both files store the same
        // values.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("USERS");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(100), ");
        builder.append("LOGIN").append(" VARCHAR(100), ");
        builder.append("AVATAR").append(" VARCHAR(200), ");
        builder.append("PHONE").append(" VARCHAR(50), ");
        builder.append("MOBILE").append(" VARCHAR(50), ");
        builder.append("SHORT_NUM").append(" VARCHAR(50), ");
        builder.append("EMAIL").append(" VARCHAR(100), ");
        builder.append("TITLE").append(" VARCHAR(100), ");
        builder.append("ROOM_NUM").append(" VARCHAR(100), ");
        builder.append("FIRST_SPELL").append(" VARCHAR(100), ");
        builder.append("FULL_SPELL").append(" VARCHAR(100), ");
        builder.append("SEX").append(" VARCHAR(20), ");
        builder.append("BIRTHDAY").append(" VARCHAR(50), ");
        builder.append("STATUS").append(" INTEGER, ");
        builder.append("DEPT_ID").append(" VARCHAR(50), ");
        builder.append("SEC_LEVEL").append(" VARCHAR(100), ");
        builder.append("INTRO").append(" VARCHAR(150), ");
        builder.append("DEPT_NAME").append(" VARCHAR(100), ");
        builder.append("EMP_CODE").append(" VARCHAR(50), ");
        builder.append("LAST_OFF_TIME").append(" VARCHAR(50), ");
        builder.append("SORT").append(" INTEGER, ");
        builder.append("EXT_DATA1").append(" VARCHAR(50), ");
        builder.append("EXT_DATA2").append(" VARCHAR(50), ");
        builder.append("EXT_DATA3").append(" VARCHAR(50), ");
        builder.append("EXT_DATA4").append(" VARCHAR(50), ");
        builder.append("EXT_DATA5").append(" VARCHAR(50)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建原文消息表的sql
     */
    private String createSourceMessageSql() {
        // SourceMessage is keyed by CHAT_ID, so it holds at most one row per chat; inserting a
        // second row for the same chat, in any letter case, conflicts with the primary key. Older
        // files receive this table in step 6.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("SourceMessage");
        builder.append("(");
        builder.append("CHAT_ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("MSG_ID").append(" VARCHAR(50),");
        builder.append("MSG_TYPE").append(" VARCHAR(10),");
        builder.append("CONTENT").append(" VARCHAR(500),");
        builder.append("SENDER_NAME").append(" VARCHAR(100),");
        builder.append("SUBJECT").append(" VARCHAR(500),");
        builder.append("FILE").append(" VARCHAR(500),");
        builder.append("TEXT").append(" VARCHAR(500),");
        builder.append("EXT_DATA").append(" VARCHAR(500)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建云盘数据表的sql
     */
    private String createCloudFileTransSql() {
        // SQLite INTEGER columns hold signed 64-bit values, so SIZE, TOTAL, CHUNK and READ_LENGTH
        // can exceed 2147483647 without loss. Older files receive this table in step 7.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("CloudFileTrans");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(50) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(200),");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("DIRECTION").append(" INTEGER,");
        builder.append("SIZE").append(" INTEGER,");
        builder.append("CREATE_TIME").append(" INTEGER,");
        builder.append("CREATE_ID").append(" VARCHAR(100),");
        builder.append("CREATE_NAME").append(" VARCHAR(100),");
        builder.append("TOTAL").append(" INTEGER,");
        builder.append("CHUNK").append(" INTEGER,");
        builder.append("ROOT_ID").append(" VARCHAR(100),");
        builder.append("FOLDER_ID").append(" VARCHAR(100),");
        builder.append("FILE_PATH").append(" VARCHAR(200),");
        builder.append("READ_LENGTH").append(" INTEGER");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建我的收藏表的sql
     */
    private String createEmojiSql() {
        // Emoji is keyed by NAME without regard to case; rows inserted without SORT or TYPE get
        // 1000 and 0 from the declared defaults.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Emoji");
        builder.append("(");
        builder.append("NAME").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("PATH").append(" VARCHAR(250),");
        builder.append("SORT").append(" INTEGER DEFAULT 1000,");
        // The current time is read when this string is built and written into the statement as a
        // literal, so the default is fixed at the moment the table is created: if that instant is
        // T, every later row inserted without TIME gets T, not its own insert time.
        builder.append("TIME").append(" INTEGER DEFAULT ").append(System.currentTimeMillis()).append(",");
        builder.append("GROUPS").append(" VARCHAR(100),");
        builder.append("TYPE").append(" INTEGER DEFAULT 0,");
        builder.append("EXT_DATA").append(" VARCHAR(250)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建考勤组数据表的sql
     */
    private String createAttendanceGroupSql() {
        // Attendance is keyed by a case-insensitive ID; the member, GPS, Wi-Fi and shift lists
        // each live in a single TEXT column, so one row carries a whole group's configuration.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Attendance");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(200),");
        builder.append("IS_PUBLIC").append(" INTEGER,");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("MEMBERS").append(" TEXT,");
        builder.append("GPS_STATUS").append(" INTEGER,");
        builder.append("GPS_LIST").append(" TEXT,");
        builder.append("WIFI_STATUS").append(" INTEGER,");
        builder.append("WIFI_LIST").append(" TEXT,");
        builder.append("SHIFT_LIST").append(" TEXT");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建打卡服务数据表的sql
     */
    private String createPunchSql() {
        // PunchInfo is keyed by ID; GROUP_ID has no index, so many punch entries may share a
        // group.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("PunchInfo");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(200),");
        builder.append("PUNCH_RULE").append(" TEXT,");
        builder.append("GROUP_ID").append(" VARCHAR(100)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建打卡规则服务数据表的sql
     */
    private String createPunchRuleSql() {
        // PunchRule rows are identified by (RULE_INDEX, PUNCH_ID) through the unique index built
        // next; ID is only a surrogate. Step 15 creates this table together with Attendance,
        // PunchInfo and that index.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("PunchRule");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("ON_TIME").append(" VARCHAR(50),");
        builder.append("OFF_TIME").append(" VARCHAR(50),");
        builder.append("ON_LATE").append(" INTEGER,");
        builder.append("ON_LACK").append(" INTEGER,");
        builder.append("OFF_EARLY").append(" INTEGER,");
        builder.append("OFF_LACK").append(" INTEGER,");
        builder.append("RULE_INDEX").append(" INTEGER,");
        builder.append("ON_PUNCH").append(" INTEGER,");
        builder.append("OFF_PUNCH").append(" INTEGER,");
        builder.append("ON_PUNCH_INFO").append(" TEXT,");
        builder.append("OFF_PUNCH_INFO").append(" TEXT,");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("PUNCH_ID").append(" VARCHAR(100)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建打卡规则服务数据表RULE_INDEX_PUNCH_ID的唯一索引的sql
     */
    private String createPunchRuleUniqueIndexSql() {
        // Allows one rule per RULE_INDEX within a PUNCH_ID; PUNCH_ID has no NOCASE, so ids that
        // differ in letter case count as different.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_RULE_INDEX_PUNCH_ID ON ");
        builder.append("PunchRule");
        builder.append("(");
        builder.append("RULE_INDEX").append(" ASC,");
        builder.append("PUNCH_ID").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建表情数据表的sql
     */
    private String createEmotsSql() {
        // Emots is keyed by a case-insensitive ID; older files receive it in step 17 together with
        // EmotsPath and its index.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Emots");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(100),");
        builder.append("VERSION").append(" INTEGER,");
        builder.append("URL").append(" VARCHAR(150),");
        builder.append("ICON").append(" VARCHAR(150),");
        builder.append("EXT_DATA").append(" VARCHAR(150),");
        builder.append("EXT_DATA1").append(" VARCHAR(150),");
        builder.append("EXT_DATA2").append(" VARCHAR(150)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建表情详细数据表的sql
     */
    private String createEmotsPathSql() {
        // EmotsPath rows belong to an Emots row through PARENT_ID; no foreign key is declared, so
        // deleting an Emots row leaves its EmotsPath rows in place unless they are removed
        // separately.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("EmotsPath");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("PARENT_ID").append(" VARCHAR(150),");
        builder.append("ICON").append(" VARCHAR(150),");
        builder.append("CODE").append(" VARCHAR(50),");
        builder.append("TEXT").append(" VARCHAR(100),");
        builder.append("EXT_DATA").append(" VARCHAR(150)");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建表情详细数据表parent_id和icon的唯一索引的sql
     */
    private String createEmotsPathUniqueIndexSql() {
        // Each ICON may appear once per PARENT_ID; neither column declares a collation, so the
        // comparison is case-sensitive.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_PARENT_ID_ICON ON ");
        builder.append("EmotsPath");
        builder.append("(");
        builder.append("PARENT_ID").append(" ASC,");
        builder.append("ICON").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建邮箱数据表的sql
     */
    private String createEmailSql() {
        // MAILS uses a surrogate ID; a message's identity is the (MAIL_ID, EMAIL) pair checked by
        // the index built next. CONTENT, RECEIVE_TO, RECEIVE_CC, ATTACH_INFO and PIC_INFO are TEXT
        // with no declared length.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("MAILS");
        builder.append("(");
        builder.append("ID").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        builder.append("MAIL_ID").append(" VARCHAR(100),");
        builder.append("EMAIL").append(" VARCHAR(50),");
        builder.append("SENDER").append(" VARCHAR(50),");
        builder.append("SENDER_ADDRESS").append(" VARCHAR(50),");
        builder.append("RECEIVE_TO").append(" TEXT,");
        builder.append("RECEIVE_CC").append(" TEXT,");
        builder.append("SUBJECT").append(" VARCHAR(200),");
        builder.append("CONTENT").append(" TEXT,");
        builder.append("PREVIEW_CONTENT").append(" VARCHAR(100),");
        builder.append("SEND_TIME").append(" INTEGER,");
        builder.append("READ_FLAG").append(" INTEGER,");
        builder.append("ATTACH_FLAG").append(" INTEGER,");
        builder.append("DOWNLOAD_FLAG").append(" INTEGER,");
        builder.append("TYPE").append(" INTEGER,");
        builder.append("ATTACH_COUNT").append(" INTEGER,");
        builder.append("ATTACH_NAME").append(" VARCHAR(100),");
        builder.append("ATTACH_INFO").append(" TEXT,");
        builder.append("PIC_INFO").append(" TEXT,");
        builder.append("EXT_DATA1").append(" VARCHAR(250),");
        builder.append("EXT_DATA2").append(" VARCHAR(250),");
        builder.append("SIZE").append(" INTEGER");
        builder.append(")");

        return builder.toString();
    }

    /**
     * 创建邮箱数据表mail_id和email的唯一索引的sql
     */
    private String createEmailUniqueIndexSql() {
        // One row per MAIL_ID within each EMAIL; both columns compare case-sensitively here, so
        // the same id under "A@x" and "a@x" counts as two rows.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE UNIQUE INDEX IF NOT EXISTS ");
        builder.append("INDEX_MAIL_ID_EMAIL ON ");
        builder.append("MAILS");
        builder.append("(");
        builder.append("MAIL_ID").append(" ASC,");
        builder.append("EMAIL").append(" ASC)");

        return builder.toString();
    }

    /**
     * 创建MailBoxInfo表的sql
     */
    private String createMailBoxInfoSql() {
        // MailBoxInfo has one row per address; EMAIL is the key with NOCASE, so addresses that
        // differ only in ASCII case share a row.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("MailBoxInfo");
        builder.append("(");
        builder.append("EMAIL").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("ENABLE_LOAD_MORE").append(" INTEGER,");
        builder.append("LAST_TIME").append(" INTEGER,");
        builder.append("REFRESH_TIME").append(" INTEGER,");
        builder.append("EXT_DATA1").append(" VARCHAR(200),");
        builder.append("EXT_DATA2").append(" VARCHAR(200)");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建表情管理数据表的sql
     */
    private String createExpressionSql() {
        // Expression is keyed by a case-insensitive ID; older files receive it in step 23.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("Expression");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("resId").append(" INTEGER,");
        builder.append("TIME").append(" INTEGER,");
        builder.append("EXT_DATA").append(" VARCHAR(200),");
        builder.append("EXT_DATA1").append(" VARCHAR(200)");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建标签管理数据表的sql
     */
    private String createTabSql() {
        // TABS is keyed by a case-insensitive ID; CHAT_INFO is TEXT, so a tab row holds its chat
        // data in a single column. Older files receive it in step 25.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("TABS");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(20),");
        builder.append("SORT").append(" INTEGER,");
        builder.append("STATUS").append(" INTEGER,");
        builder.append("CHAT_INFO").append(" TEXT");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建文件服务器管理数据表的sql
     */
    private String createServerSql() {
        // FILE_SERVER is keyed by a case-insensitive ID; older files receive it in step 27.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("FILE_SERVER");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("NAME").append(" VARCHAR(100),");
        builder.append("SERVER").append(" VARCHAR(50),");
        builder.append("IS_MY").append(" INTEGER,");
        builder.append("TIME").append(" INTEGER");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建服务号管理数据表的sql
     */
    private String createServiceAccountsSql() {
        // ServiceAccounts is keyed by a case-insensitive ID; older files receive it in step 29,
        // the step that matches the current VERSION.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append("ServiceAccounts");
        builder.append("(");
        builder.append("ID").append(" VARCHAR(100) PRIMARY KEY COLLATE NOCASE, ");
        builder.append("USER_ID").append(" VARCHAR(100),");
        builder.append("USER_NAME").append(" VARCHAR(100),");
        builder.append("USER_AVATAR").append(" VARCHAR(200),");
        builder.append("ORG_ID").append(" VARCHAR(100),");
        builder.append("POINT").append(" INTEGER,");
        builder.append("ENABLE_STATUS").append(" INTEGER");
        builder.append(")");
        return builder.toString();
    }

    /**
     * 创建数据库回调，初始化数据<br>
     * 创建表的接口，并建立相应的索引<br>
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no stored version yet, inside a transaction that
        // SQLiteOpenHelper opens; if any statement throws, nothing is kept, the version stays
        // unset and the next open calls onCreate again. It builds the full current schema
        // directly, so none of the upgrade steps run for a new file.
        db.execSQL(createFriendSql());
        db.execSQL(createSessionSql());
        db.execSQL(createMessageSql());
        db.execSQL(createGroupSql());
        db.execSQL(createAppySql());
        // Each unique index follows its own table because CREATE INDEX on a table that does not
        // exist yet fails and would abort the whole creation.
        db.execSQL(createApplyUniqueIndexSql());
        db.execSQL(createMemberSql());
        db.execSQL(createMemberUniqueIndexSql());
        db.execSQL(createSyncIdSql());
        db.execSQL(createSyncIdUniqueIndexSql());
        db.execSQL(createConversationSql());
        db.execSQL(createWordSql());
        db.execSQL(createRelationSql());
        db.execSQL(createReltaionUniqueIndexSql());
        db.execSQL(createDeptSql());
        db.execSQL(createUserSql());
        db.execSQL(createSourceMessageSql());
        db.execSQL(createCloudFileTransSql());
        // The Emoji statement is built at this moment, so its TIME default becomes the creation
        // time of this file.
        db.execSQL(createEmojiSql());
        db.execSQL(createAttendanceGroupSql());
        db.execSQL(createPunchSql());
        db.execSQL(createPunchRuleSql());
        db.execSQL(createPunchRuleUniqueIndexSql());
        db.execSQL(createEmotsSql());
        db.execSQL(createEmotsPathSql());
        db.execSQL(createEmotsPathUniqueIndexSql());
        db.execSQL(createEmailSql());
        db.execSQL(createEmailUniqueIndexSql());
        db.execSQL(createMailBoxInfoSql());
        db.execSQL(createExpressionSql());
        db.execSQL(createTabSql());
        db.execSQL(createServerSql());
        // A new table has to be added both here and in a new upgrade step; otherwise either new
        // files or upgraded files would lack it.
        db.execSQL(createServiceAccountsSql());
    }

    /**
    * 数据库升级回调<br>
    * 在表格结构变动时，需要增加表示，不断更新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when the stored version is lower than VERSION, inside one transaction: if any
        // step throws, every earlier step is rolled back and the file keeps oldVersion, so the
        // next open retries from the same point. The steps are separate ifs, not else-ifs, so
        // every step above oldVersion runs in ascending order; e.g. oldVersion 25 runs steps 26,
        // 27, 28 and 29. newVersion is only logged.
        QDLog.e(TAG, "the database old version is:" + oldVersion + ", and new version is: " + newVersion);
        //群增加的字段
        if (oldVersion < 2) {
            // ALTER TABLE ADD appends the column at the end and leaves it NULL in existing rows;
            // it fails if the column already exists, so each ALTER step must run only for files
            // that predate it. Double quotes mark the names as identifiers.
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"TARGET_ID\" ").append("VARCHAR(50)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"TARGET_INFO\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"TARGET_TYPE\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //Session增加的字段
        if (oldVersion < 3) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Sessions\" ");
            builder.append("ADD ");
            builder.append("\"IS_MUTE\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //Message增加的字段
        if (oldVersion < 4) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Messages\" ");
            builder.append("ADD ");
            builder.append("\"IS_AT_SELF\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //Session增加的字段
        if (oldVersion < 5) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Sessions\" ");
            builder.append("ADD ");
            builder.append("\"IS_AT_SELF\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //新建数据表原文消息
        if (oldVersion < 6) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Messages\" ");
            builder.append("ADD ");
            builder.append("\"SOURCE_MSG_ID\" ").append("INTEGER");
            db.execSQL(builder.toString());
            // The table is created in the same step as the new column, so a file passing through
            // step 6 gains both or, if either fails, neither.
            db.execSQL(createSourceMessageSql());
        }
        //新建云盘数据表
        if (oldVersion < 7) {
            // CREATE TABLE IF NOT EXISTS lets table-creation steps like this one succeed even when
            // the table is already present, unlike the ALTER steps.
            db.execSQL(createCloudFileTransSql());
        }
        //群增加的字段
        if (oldVersion < 8) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"FLAG\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //Message增加的字段
        if (oldVersion < 9) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Messages\" ");
            builder.append("ADD ");
            builder.append("\"RECEIVER_INFO\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
        }
        //Relation增加的字段
        if (oldVersion < 10) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_DEPT_INFO\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_SEC_LEVEL_INFO\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_SEX\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //USER增加的字段
        if (oldVersion < 11) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"USERS\" ");
            builder.append("ADD ");
            builder.append("\"EXT_DATA1\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"USERS\" ");
            builder.append("ADD ");
            builder.append("\"EXT_DATA2\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"USERS\" ");
            builder.append("ADD ");
            builder.append("\"EXT_DATA3\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"USERS\" ");
            builder.append("ADD ");
            builder.append("\"EXT_DATA4\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"USERS\" ");
            builder.append("ADD ");
            builder.append("\"EXT_DATA5\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
        }
        //CONVERSATION增加的字段
        if (oldVersion < 12) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"CONVERSATIONS\" ");
            builder.append("ADD ");
            builder.append("\"BACKGROUND\" ").append("VARCHAR(250)");
            db.execSQL(builder.toString());
        }
        //创建我的收藏数据表
        if (oldVersion < 13) {
            // From a file below version 13 this creates Emoji only for step 16 to drop and
            // recreate it; e.g. oldVersion 10 runs create, drop, create.
            db.execSQL(createEmojiSql());
        }
        //SESSION增加的字段
        if (oldVersion < 14) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Sessions\" ");
            builder.append("ADD ");
            builder.append("\"SENDER_ID\" ").append("VARCHAR(50)");
            db.execSQL(builder.toString());
            builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Sessions\" ");
            builder.append("ADD ");
            builder.append("\"SENDER_NAME\" ").append("VARCHAR(50)");
            db.execSQL(builder.toString());
        }
        //创建打卡相关数据表
        if (oldVersion < 15) {
            db.execSQL(createAttendanceGroupSql());
            db.execSQL(createPunchSql());
            db.execSQL(createPunchRuleSql());
            db.execSQL(createPunchRuleUniqueIndexSql());
        }
        //重建我的收藏数据表
        if (oldVersion < 16) {
            // Dropping discards every stored Emoji row; a file at version 13, 14 or 15 loses its
            // existing entries and gets an empty table, with a TIME default set to this upgrade's
            // time.
            db.execSQL("DROP TABLE IF EXISTS \"Emoji\"");
            db.execSQL(createEmojiSql());
        }
        //创建表情数据表
        if (oldVersion < 17) {
            db.execSQL(createEmotsSql());
            db.execSQL(createEmotsPathSql());
            db.execSQL(createEmotsPathUniqueIndexSql());
        }
        //添加“机器人”标识
        if (oldVersion < 18) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"IS_ROBOT\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //撤回消息被撤回时间
        if (oldVersion < 19) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Messages\" ");
            builder.append("ADD ");
            builder.append("\"CANCEL_TIME\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //添加用户邮箱地址
        if (oldVersion < 20) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_EMAIL\" ").append("VARCHAR(100)");
            db.execSQL(builder.toString());
        }
        //重建邮箱相关数据表
        if (oldVersion < 22) {
            // No step checks oldVersion < 21, so files at version 20 or 21 both continue with this
            // step. EMAIL_FILE is not created by any builder here and is only removed. Dropping
            // MAILS also drops its rows and its unique index, which is why the index is rebuilt
            // right after the table.
            db.execSQL("DROP TABLE IF EXISTS \"EMAIL_FILE\"");
            db.execSQL("DROP TABLE IF EXISTS \"MAILS\"");
            db.execSQL(createEmailSql());
            db.execSQL(createEmailUniqueIndexSql());
            // MailBoxInfo uses IF NOT EXISTS and is not dropped, so an existing MailBoxInfo table
            // keeps its rows.
            db.execSQL(createMailBoxInfoSql());
        }
        //添加表情管理表
        if (oldVersion < 23) {
            db.execSQL(createExpressionSql());
        }
        //添加联系人电话字段
        if (oldVersion < 24) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_MOBILE\" ").append("VARCHAR(100)");
            db.execSQL(builder.toString());
        }
        //创建标签管理表
        if (oldVersion < 25) {
            db.execSQL(createTabSql());
        }
        //groups添加白名单
        if (oldVersion < 26) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"GROUPS\" ");
            builder.append("ADD ");
            builder.append("\"IS_WHITE\" ").append("INTEGER");
            db.execSQL(builder.toString());
        }
        //创建文件服务器管理表
        if (oldVersion < 27) {
            db.execSQL(createServerSql());
        }
        //联系人添加职位字段
        if (oldVersion < 28) {
            StringBuilder builder = new StringBuilder();
            builder.append("ALTER TABLE ");
            builder.append("\"Relations\" ");
            builder.append("ADD ");
            builder.append("\"CHILD_TITLE\" ").append("VARCHAR(100)");
            db.execSQL(builder.toString());
        }
        //创建服务号管理表
        if (oldVersion < 29) {
            // The last step matches VERSION 29; the next schema change adds a step for oldVersion
            // < 30 after it and raises VERSION to 30, so that files at 29 run only that step.
            db.execSQL(createServiceAccountsSql());
        }
    }

    /**
     * Runs when the stored version is higher than VERSION, e.g. 30 against 29. The body is empty,
     * so no statement runs and the newer tables open unchanged; overriding replaces
     * SQLiteOpenHelper's default, which throws SQLiteException and would refuse to open the file.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 数据库降级回调
    }

}
