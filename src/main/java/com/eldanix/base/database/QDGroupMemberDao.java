/*
 * Maps group members to and from rows of the GROUP_MEMBERS table and hands every read, delete,
 * update and insert to the shared QDDbHelper instance. Writes pass through memberToValues, which
 * fills one ContentValues per member keyed by the column constants. The values, the table name and
 * PROJECTS then go to the helper. cursorToMember reads columns by position, so it depends on the
 * cursor's columns following the PROJECTS order. The class keeps no state apart from its cached
 * single instance.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDGroupMember;

import java.util.ArrayList;
import java.util.List;

public class QDGroupMemberDao {
    public static final String TABLE_NAME = "GROUP_MEMBERS";
    public static final String ID = "ID";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String NAME = "NAME";
    public static final String NAMESP = "NAMESP";
    public static final String NICK_NAME = "NICK_NAME";
    public static final String ICON = "ICON";
    public static final String ROLE = "ROLE";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String IS_MUTE = "isMute";

    /**
     * Column list sent with every insert. cursorToMember assumes this same order: index 0 is
     * ACCOUNT, 6 is ROLE, 7 is IS_MUTE and 8 is EXT_DATA, so the array and the reader must change
     * together. ID is defined but not listed, so a member never supplies it.
     */
    public static final String[] PROJECTS = new String[]{
            ACCOUNT, GROUP_ID, NAME, NAMESP, NICK_NAME, ICON, ROLE, IS_MUTE, EXT_DATA};

    public static QDGroupMemberDao instance;

    /**
     * Creates the object on the first call and returns that same object afterward. The field is
     * public, so any code that assigns it changes what later calls receive.
     */
    public static QDGroupMemberDao getInstance() {
        if (instance == null) {
            instance = new QDGroupMemberDao();
        }
        return instance;
    }

    /**
     * Builds one row keyed by column name, so the order of the puts does not affect the result. ID
     * is not set here.
     */
    private ContentValues memberToValues(QDGroupMember member) {
        ContentValues values = new ContentValues();
        values.put(ACCOUNT, member.getAccount());
        values.put(GROUP_ID, member.getGroupId());
        values.put(NAME, member.getName());
        values.put(NAMESP, member.getNameSp());
        values.put(NICK_NAME, member.getNickName());
        values.put(ICON, member.getIcon());
        values.put(ROLE, member.getRole());
        values.put(IS_MUTE, member.getIsMute());
        values.put(EXT_DATA, member.getExtData());
        return values;
    }

    /**
     * Expects a cursor already moved to a row. Columns are read by index, not by name, so a query
     * that selects different or reordered columns fills the wrong fields without any error; for
     * example, index 6 is taken as the role and index 7 as the mute flag.
     */
    public QDGroupMember cursorToMember(Cursor cursor) {
        QDGroupMember member = new QDGroupMember();
        member.setAccount(cursor.getString(0));
        member.setGroupId(cursor.getString(1));
        member.setName(cursor.getString(2));
        member.setNameSp(cursor.getString(3));
        member.setNickName(cursor.getString(4));
        member.setIcon(cursor.getString(5));
        //role
        member.setRole(cursor.getInt(6));
        member.setIsMute(cursor.getInt(7));
        member.setExtData(cursor.getString(8));
        return member;
    }

    /**
     * The role filtering is done by the helper; this method only forwards groupId and role.
     */
    public List<QDGroupMember> getMembersByGroupIdWithoutRole(String groupId, int role) {
        return QDDbHelper.getInstance().getMembersByGroupIdWithoutRole(groupId, role);
    }

    public List<QDGroupMember> getManagerMembersByGroupId(String groupId) {
        return QDDbHelper.getInstance().getManagerMembersByGroupId(groupId);
    }

    public List<String> getManagerMemberIdsByGroupId(String groupId) {
        return QDDbHelper.getInstance().getManagerMemberIdsByGroupId(groupId);
    }

    public List<QDGroupMember> getMembersByGroupId(String groupId) {
        return QDDbHelper.getInstance().getMembersByGroupId(groupId);
    }

    public QDGroupMember getMemberByGroupIdAndAccount(String groupId, String account) {
        return QDDbHelper.getInstance().getMemberByGroupIdAndAccount(groupId, account);
    }

    public int getMembersCountByGroupId(String groupId) {
        return QDDbHelper.getInstance().getMembersCountByGroupId(groupId);
    }

    public void deleteMembersByGroupId(String groupId) {
        QDDbHelper.getInstance().deleteMembersByGroupId(groupId);
    }

    public void deleteGroupMember(String groupID, String account) {
        QDDbHelper.getInstance().deleteGroupMember(groupID, account);
    }

    public void updateMemberNickname(String groupID, String account, String nickname, String nameSp) {
        QDDbHelper.getInstance().updateMemberNickname(groupID, account, nickname, nameSp);
    }

    public void updateMemberMute(String groupID, String account, int isMute) {
        QDDbHelper.getInstance().updateMemberMute(groupID, account, isMute);
    }

    /**
     * Single-row write: the member is converted first, then handed to the helper with the table
     * name and PROJECTS.
     */
    public void insertMember(QDGroupMember member) {
        ContentValues values = memberToValues(member);
        QDDbHelper.getInstance().insertValues(values, TABLE_NAME, PROJECTS);
    }

    /**
     * Converts the whole list before making one helper call. An empty list still produces that
     * call, with an empty valueList. A null list throws NullPointerException in the loop.
     */
    public void insertMemberList(List<QDGroupMember> memberList) {
        List<ContentValues> valueList = new ArrayList<>();
        for (QDGroupMember member : memberList) {
            ContentValues values = memberToValues(member);
            valueList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valueList, TABLE_NAME, PROJECTS);
    }

    public List<QDGroupMember> searchMemberWithGroupId(String groupId, String key) {
        return QDDbHelper.getInstance().searchMemberWithGroupId(groupId, key);
    }
}
