/*
 * Persists contacts in the FRIENDS table through the QDDbHelper singleton, keyed by ACCOUNT.
 * Inserts map beans to ContentValues and drop any friend whose account is null or empty. Updates
 * send either a partial ContentValues or a name/value pair for one account. cursorToFriend reads
 * columns by position, so it relies on queries selecting them in PROJECTS order. Reads, searches
 * and deletes are forwarded unchanged to the helper.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldanix.base.bean.QDFriend;

import java.util.ArrayList;
import java.util.List;

public class QDFriendDao {
    public static QDFriendDao instance;
    public static final String TABLE_NAME = "FRIENDS";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String NAME = "NAME";
    public static final String NICK_NAME = "NICK_NAME";
    public static final String ICON = "ICON";
    public static final String NOTE = "NOTE";
    public static final String NAMESP = "NAMESP";
    public static final String MOBILE = "MOBILE";
    public static final String EMAIL = "EMAIL";
    public static final String IS_TOP = "IS_TOP";
    public static final String DISTURB_STYLE = "DISTURB_STYLE";
    public static final String IS_BLACK = "IS_BLACK";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String LEVEL = "LEVEL";
    /**
     * Order matters: cursorToFriend maps index 0 to ACCOUNT through index 13 to LEVEL in exactly
     * this sequence.
     */
    public static final String[] PROJECTS = new String[]{ACCOUNT, NAME, NICK_NAME, ICON, NOTE, NAMESP,
            MOBILE, EMAIL, IS_TOP, DISTURB_STYLE, IS_BLACK, EXT_DATA, EXT_DATA1, LEVEL};


    public static QDFriendDao getInstance() {
        if (instance == null) {
            instance = new QDFriendDao();
        }
        return instance;
    }

    /**
     * Copies all fourteen columns; IS_TOP, DISTURB_STYLE, IS_BLACK and LEVEL are stored as the
     * bean's integer values.
     */
    private ContentValues friendToValues(QDFriend friend) {
        ContentValues cv = new ContentValues();
        cv.put(ACCOUNT, friend.getAccount());
        cv.put(NAME, friend.getName());
        cv.put(NICK_NAME, friend.getNickName());
        cv.put(ICON, friend.getIcon());
        cv.put(NOTE, friend.getNote());
        cv.put(NAMESP, friend.getNameSp());
        cv.put(MOBILE, friend.getMobile());
        cv.put(EMAIL, friend.getEmail());
        cv.put(IS_TOP, friend.getIsTop());
        cv.put(DISTURB_STYLE, friend.getDisturbStyle());
        cv.put(IS_BLACK, friend.getIsBlack());
        cv.put(EXT_DATA, friend.getExtData());
        cv.put(EXT_DATA1, friend.getExtData1());
        cv.put(LEVEL, friend.getLevel());
        return cv;
    }

    /**
     * Reads by position, so a cursor with another column order sets the wrong fields; indexes 8,
     * 9, 10 and 13 are read as ints and the rest as strings.
     */
    public QDFriend cursorToFriend(Cursor cursor) {
        QDFriend friend = new QDFriend();
        friend.setAccount(cursor.getString(0));
        friend.setName(cursor.getString(1));
        friend.setNickName(cursor.getString(2));
        friend.setIcon(cursor.getString(3));
        friend.setNote(cursor.getString(4));
        friend.setNameSp(cursor.getString(5));
        friend.setMobile(cursor.getString(6));
        friend.setEmail(cursor.getString(7));
        friend.setIsTop(cursor.getInt(8));
        friend.setDisturbStyle(cursor.getInt(9));
        friend.setIsBlack(cursor.getInt(10));
        friend.setExtData(cursor.getString(11));
        friend.setExtData1(cursor.getString(12));
        friend.setLevel(cursor.getInt(13));
        return friend;
    }

    public void deleteFriendByAccount(String account) {
        QDDbHelper.getInstance().deleteFriendByAccount(account);
    }

    /**
     * Clears the table through the helper's own deleteFriendTable, not the generic
     * deleteTable(TABLE_NAME) used by the other DAOs.
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteFriendTable();
    }

    public List<String> getAllFriendIds() {
        return QDDbHelper.getInstance().getAllFriendIds();
    }

    public List<QDFriend> getAllFriends() {
        return QDDbHelper.getInstance().getAllFriends();
    }

    public QDFriend getFriendByAccount(String account) {
        return QDDbHelper.getInstance().getFriendByAccount(account);
    }

    public void insertFriend(QDFriend friend) {
        // TextUtils.isEmpty is true for both null and "", so a friend without an account is not
        // written, and no error is raised.
        if (TextUtils.isEmpty(friend.getAccount())) return;
        QDDbHelper.getInstance().insertValues(friendToValues(friend), TABLE_NAME, PROJECTS);
    }

    public void insertFriends(List<QDFriend> friendList) {
        List<ContentValues> cvList = new ArrayList<>();
        for (QDFriend friend : friendList) {
            // Applies the same account rule as insertFriend, but a bad entry skips only itself;
            // for example, three friends with the second one blank insert two rows.
            if (TextUtils.isEmpty(friend.getAccount())) continue;
            cvList.add(friendToValues(friend));
        }
        QDDbHelper.getInstance().insertValuesList(cvList, TABLE_NAME, PROJECTS);
    }

    public List<QDFriend> searchFriend(String str) {
        return QDDbHelper.getInstance().searchFriend(str);
    }

    /**
     * Sends a ContentValues that holds only ICON, so only that column is passed to the helper for
     * this account.
     */
    public void updateFriendIcon(String acount, String thumbnail) {
        ContentValues cv = new ContentValues();
        cv.put(ICON, thumbnail);
        QDDbHelper.getInstance().updateFriendInfo(acount, cv);
    }

    /**
     * Passes the account with a name/value pair; which column this touches is decided in
     * QDDbHelper.
     */
    public void updateFriendInfo(String account, String user_name, String user_value) {
        QDDbHelper.getInstance().updateFriendInfo(account, user_name, user_value);
    }

}
