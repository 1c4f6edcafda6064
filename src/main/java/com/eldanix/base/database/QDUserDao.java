/*
 * Converts QDUser objects to and from rows of the USERS table, leaving the database work to
 * QDDbHelper. userToValues builds the 27 column values written by insertUser and insertUserList,
 * and cursorToUser rebuilds a user from a cursor by column position, so both follow the order of
 * PROJECTS. Both insert paths drop users whose id is null or empty before anything reaches the
 * helper.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldanix.base.bean.QDUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表
 */

public class QDUserDao {
    public static final String TABLE_NAME = "USERS";

    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String LOGIN = "LOGIN";
    public static final String AVATAR = "AVATAR";
    public static final String PHONE = "PHONE";
    public static final String MOBILE = "MOBILE";
    public static final String SHORT_NUM = "SHORT_NUM";
    public static final String EMAIL = "EMAIL";
    public static final String TITLE = "TITLE";
    public static final String ROOM_NUM = "ROOM_NUM";
    public static final String FIRST_SPELL = "FIRST_SPELL";
    public static final String FULL_SPELL = "FULL_SPELL";
    public static final String SEX = "SEX";
    public static final String BIRTHDAY = "BIRTHDAY";
    public static final String STATUS = "STATUS";
    public static final String DEPT_ID = "DEPT_ID";
    public static final String SEC_LEVEL = "SEC_LEVEL";
    public static final String INTRO = "INTRO";
    public static final String DEPT_NAME = "DEPT_NAME";
    public static final String EMP_CODE = "EMP_CODE";
    public static final String LAST_OFF_TIME = "LAST_OFF_TIME";//最后一次下线时间
    public static final String SORT = "SORT";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String EXT_DATA2 = "EXT_DATA2";
    public static final String EXT_DATA3 = "EXT_DATA3";
    public static final String EXT_DATA4 = "EXT_DATA4";
    public static final String EXT_DATA5 = "EXT_DATA5";
    /**
     * cursorToUser reads index 0 as ID through index 26 as EXT_DATA5, so adding or moving a column
     * here needs the same change in cursorToUser and userToValues.
     */
    public static final String[] PROJECTS = {ID, NAME, LOGIN, AVATAR, PHONE, MOBILE, SHORT_NUM, EMAIL, TITLE, ROOM_NUM, FIRST_SPELL, FULL_SPELL, SEX, BIRTHDAY, STATUS, DEPT_ID, SEC_LEVEL, INTRO, DEPT_NAME, EMP_CODE, LAST_OFF_TIME, SORT, EXT_DATA1, EXT_DATA2, EXT_DATA3, EXT_DATA4, EXT_DATA5};

    public QDUserDao() {
    }

    public static QDUserDao instance = null;

    /**
     * 获取实例
     */
    public static QDUserDao getInstance() {
        if (instance == null) {
            instance = new QDUserDao();
        }
        return instance;
    }


    private ContentValues userToValues(QDUser user) {
        ContentValues values = new ContentValues();
        values.put(ID, user.getId());
        values.put(NAME, user.getName());
        values.put(LOGIN, user.getLogin());
        values.put(AVATAR, user.getAvatar());
        values.put(PHONE, user.getPhone());
        values.put(MOBILE, user.getMobile());
        values.put(SHORT_NUM, user.getShortNum());
        values.put(EMAIL, user.getEmail());
        values.put(TITLE, user.getTitle());
        values.put(ROOM_NUM, user.getRootNum());
        values.put(FIRST_SPELL, user.getFirstSpell());
        values.put(FULL_SPELL, user.getFullSpell());
        values.put(SEX, user.getSex());
        values.put(BIRTHDAY, user.getBirthday());
        values.put(STATUS, user.getStatus());
        // TextUtils.isEmpty is true for both null and empty text, so a user with no department id
        // is stored with an empty string in DEPT_ID rather than a null value.
        if (!TextUtils.isEmpty(user.getDeptId())) {
            values.put(DEPT_ID, user.getDeptId());
        } else {
            values.put(DEPT_ID,"");
        }
        values.put(SEC_LEVEL, user.getSecLevel());
        values.put(INTRO, user.getIntro());
        // The DEPT_NAME column is filled from getDeptInfo, and cursorToUser puts it back through
        // setDeptInfo.
        values.put(DEPT_NAME, user.getDeptInfo());
        values.put(EMP_CODE, user.getEmpCode());
        values.put(LAST_OFF_TIME, user.getLastOffTime());
        // The SORT column holds the user's index value; it is read back as an int at position 21.
        values.put(SORT, user.getIndex());
        values.put(EXT_DATA1, user.getExtData1());
        values.put(EXT_DATA2, user.getExtData2());
        values.put(EXT_DATA3, user.getExtData3());
        values.put(EXT_DATA4, user.getExtData4());
        values.put(EXT_DATA5, user.getExtData5());
        return values;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 游标转化user
     */
    public QDUser cursorToUser(Cursor cursor) {
        QDUser user = new QDUser();
        // Positions must match PROJECTS: STATUS at 14 and SORT at 21 are read as ints, every other
        // column as a string.
        user.setId(cursor.getString(0));
        user.setName(cursor.getString(1));
        user.setLogin(cursor.getString(2));
        user.setAvatar(cursor.getString(3));
        user.setPhone(cursor.getString(4));
        user.setMobile(cursor.getString(5));
        user.setShortNum(cursor.getString(6));
        user.setEmail(cursor.getString(7));
        user.setTitle(cursor.getString(8));
        user.setRootNum(cursor.getString(9));
        user.setFirstSpell(cursor.getString(10));
        user.setFullSpell(cursor.getString(11));
        user.setSex(cursor.getString(12));
        user.setBirthday(cursor.getString(13));
        user.setStatus(cursor.getInt(14));
        user.setDeptId(cursor.getString(15));
        user.setSecLevel(cursor.getString(16));
        user.setIntro(cursor.getString(17));
        user.setDeptInfo(cursor.getString(18));
        user.setEmpCode(cursor.getString(19));
        user.setLastOffTime(cursor.getString(20));
        user.setIndex(cursor.getInt(21));
        user.setExtData1(cursor.getString(22));
        user.setExtData2(cursor.getString(23));
        user.setExtData3(cursor.getString(24));
        user.setExtData4(cursor.getString(25));
        user.setExtData5(cursor.getString(26));
        return user;
    }

    /**
     * 插入user
     */
    public void insertUser(QDUser user) {
        // A user without an id is skipped silently, with no row written and no error raised.
        if (TextUtils.isEmpty(user.getId())) {
            return;
        }
        QDDbHelper.getInstance().insertValues(userToValues(user), TABLE_NAME, PROJECTS);
    }

    /**
     * 插入user 集合
     */
    public void insertUserList(List<QDUser> userList) {
        List<ContentValues> listValues = new ArrayList<>();
        for (QDUser user : userList) {
            // Users with a null or empty id are left out of the batch rather than ending the loop,
            // so the rest of the list is still inserted.
            if (TextUtils.isEmpty(user.getId())) {
                continue;
            }
            listValues.add(userToValues(user));
        }
        // The batch goes out even when every user was skipped, in which case an empty list is
        // passed to insertValuesList.
        QDDbHelper.getInstance().insertValuesList(listValues, TABLE_NAME, PROJECTS);
    }

    /**
     * 获取user by id
     */
    public QDUser getUserById(String userId) {
        return QDDbHelper.getInstance().getUserById(userId);
    }
}
