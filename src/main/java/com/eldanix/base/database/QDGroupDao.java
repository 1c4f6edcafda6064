/*
 * Persists groups in the GROUPS table through the QDDbHelper singleton, keyed by the group ID.
 * groupToValues and cursorToGroup are the two halves of the row mapping. The first builds all 28
 * columns for inserts and full updates; the second reads them back by position in PROJECTS order.
 * Inserts skip groups whose id is null or empty. Partial updates build a ContentValues holding
 * only the changed column plus ID and pass it to updateGroup, which takes no separate key.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldanix.base.bean.QDGroup;

import java.util.ArrayList;
import java.util.List;

public class QDGroupDao {
    public static QDGroupDao instance;
    public static final String TABLE_NAME = "GROUPS";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String DESCRIPTION = "DESCRIPTION";
    public static final String ICON = "ICON";
    public static final String NAMESP = "NAMESP";
    public static final String USER_LIMIT = "USER_LIMIT";
    public static final String USER_COUNT = "USER_COUNT";
    public static final String BLOCK_COUNT = "BLOCK_COUNT";
    public static final String IS_PUBLIC = "IS_PUBLIC";
    public static final String IS_REQUEST = "IS_REQUEST";
    public static final String INVITE_TYPE = "INVITE_TYPE";
    public static final String IS_NEED_CONFIRM = "IS_NEED_CONFIRM";
    public static final String STATUS = "STATUS";
    public static final String OWNER = "OWNER";
    public static final String CREATE_TIME = "CREATE_TIME";
    public static final String USER_VER = "USER_VER";
    public static final String GROUP_VER = "GROUP_VER";
    public static final String IS_MUTE = "IS_MUTE";
    public static final String IS_WHITE = "IS_WHITE";
    public static final String IS_SHOW_NAME = "IS_SHOW_NAME";
    public static final String TYPE = "TYPE";
    public static final String FLAG = "FLAG";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String TARGET_ID = "TARGET_ID";
    public static final String TARGET_INFO = "TARGET_INFO";
    public static final String TARGET_TYPE = "TARGET_TYPE";
    public static final String IS_ROBOT = "IS_ROBOT";

    /**
     * cursorToGroup indexes this order, not the order in which the constants are declared:
     * IS_SHOW_NAME is 18, and IS_WHITE, declared right after IS_MUTE, is last at 27. Moving any
     * entry shifts every later index.
     */
    public static final String[] PROJECTS = new String[]{
            ID,NAME,DESCRIPTION,ICON,NAMESP,
            USER_LIMIT,USER_COUNT,BLOCK_COUNT,IS_PUBLIC,IS_REQUEST,
            INVITE_TYPE,IS_NEED_CONFIRM,STATUS,OWNER,CREATE_TIME,
            USER_VER,GROUP_VER,IS_MUTE,IS_SHOW_NAME,TYPE,
            EXT_DATA,EXT_DATA1,TARGET_ID,TARGET_INFO,
            TARGET_TYPE,FLAG,IS_ROBOT,IS_WHITE
    };

    public static QDGroupDao getInstance() {
        if (instance == null) {
            instance = new QDGroupDao();
        }
        return instance;
    }

    /**
     * Fills all 28 columns, including ID; updateGroup(group) relies on this, because these values
     * are its only argument.
     */
    private ContentValues groupToValues(QDGroup group) {
        ContentValues cv = new ContentValues();
        cv.put(ID, group.getId());
        cv.put(NAME, group.getName());
        cv.put(DESCRIPTION, group.getDescription());
        cv.put(ICON, group.getIcon());
        cv.put(NAMESP, group.getNameSp());
        cv.put(USER_LIMIT, group.getUserLimit());
        cv.put(USER_COUNT, group.getUserCount());
        cv.put(BLOCK_COUNT, group.getBlocksCount());
        cv.put(IS_PUBLIC, group.getIsPublic());
        cv.put(IS_REQUEST, group.getIsRequest());
        cv.put(INVITE_TYPE, group.getInviteType());
        cv.put(IS_NEED_CONFIRM, group.getIsNeedConfirm());
        cv.put(STATUS, group.getStatus());
        cv.put(OWNER, group.getOwner());
        cv.put(CREATE_TIME, group.getCreateTime());
        cv.put(USER_VER, group.getUserVer());
        cv.put(GROUP_VER, group.getGroupVer());
        cv.put(IS_MUTE, group.getIsMute());
        cv.put(IS_SHOW_NAME, group.getIsShowName());
        cv.put(TYPE, group.getType());
        cv.put(EXT_DATA, group.getExtData());
        cv.put(EXT_DATA1, group.getExtData1());
        cv.put(TARGET_ID, group.getTargetId());
        cv.put(TARGET_INFO, group.getTargetInfo());
        cv.put(TARGET_TYPE, group.getTargetType());
        cv.put(FLAG, group.getFlag());
        cv.put(IS_ROBOT, group.getIsRobot());
        cv.put(IS_WHITE, group.getIsWhite());
        return cv;
    }



    /**
     * Reads by position: for example, index 13 is OWNER as a string, 14 is CREATE_TIME as a long,
     * and 15 and 16 are the versions as strings. A query that selects columns in any other order
     * sets the wrong fields without raising an error.
     */
    public QDGroup cursorToGroup(Cursor cursor) {
        QDGroup group = new QDGroup();
        group.setId(cursor.getString(0));
        group.setName(cursor.getString(1));
        group.setDescription(cursor.getString(2));
        group.setIcon(cursor.getString(3));
        group.setNameSp(cursor.getString(4));
        group.setUserLimit(cursor.getInt(5));
        group.setUserCount(cursor.getInt(6));
        group.setBlocksCount(cursor.getInt(7));
        group.setIsPublic(cursor.getInt(8));
        group.setIsRequest(cursor.getInt(9));
        group.setInviteType(cursor.getInt(10));
        group.setIsNeedConfirm(cursor.getInt(11));
        group.setStatus(cursor.getInt(12));
        group.setOwner(cursor.getString(13));
        group.setCreateTime(cursor.getLong(14));
        group.setUserVer(cursor.getString(15));
        group.setGroupVer(cursor.getString(16));
        group.setIsMute(cursor.getInt(17));
        group.setIsShowName(cursor.getInt(18));
        group.setType(cursor.getInt(19));
        group.setExtData(cursor.getString(20));
        group.setExtData1(cursor.getString(21));
        group.setTargetId(cursor.getString(22));
        group.setTargetInfo(cursor.getString(23));
        group.setTargetType(cursor.getInt(24));
        group.setFlag(cursor.getInt(25));
        group.setIsRobot(cursor.getInt(26));
        group.setIsWhite(cursor.getInt(27));
        return group;
    }

    /**
     * Single-id delete; the array overload below handles several ids.
     */
    public void deleteGroup(String gid) {
        QDDbHelper.getInstance().deleteGroup(gid);

    }

    /**
     * Passes all ids to the helper in one call.
     */
    public void deleteGroup(String[] gidList) {
        QDDbHelper.getInstance().deleteGroup(gidList);
    }

    public List<QDGroup> getAllGroup() {
        return QDDbHelper.getInstance().getAllGroup();
    }

    public QDGroup getGroupById(String gid) {
        return QDDbHelper.getInstance().getGroupById(gid);
    }

    /**
     * Matches on both the target id and the target type; the helper decides the result when no row
     * matches.
     */
    public QDGroup getGroupByTargetIdAndType(String targetId, int type) {
        return QDDbHelper.getInstance().getGroupByTargetIdAndType(targetId, type);
    }


    public List<String> getGroupIdList() {
        return QDDbHelper.getInstance().getGroupIdList();
    }

    public List<QDGroup> getJoinedGroupList() {
        return QDDbHelper.getInstance().getJoinedGroupList();
    }

    public List<QDGroup> getSelfGroupList() {
        return QDDbHelper.getInstance().getSelfGroupList();
    }


    public void insertGroup(QDGroup group) {
        // TextUtils.isEmpty covers both null and "", so such a group is not written at all.
        if (TextUtils.isEmpty(group.getId())) return;
        QDDbHelper.getInstance().insertValues(groupToValues(group), TABLE_NAME, PROJECTS);
    }

    public void insertGroupList(List<QDGroup> groups) {
        List<ContentValues> cvList = new ArrayList<>();
        for (QDGroup group : groups) {
            // Skips only the entry without an id and keeps the rest; if every entry is skipped,
            // one insertValuesList call is still made, with an empty list.
            if (TextUtils.isEmpty(group.getId())) continue;
            cvList.add(groupToValues(group));
        }
        QDDbHelper.getInstance().insertValuesList(cvList, TABLE_NAME, PROJECTS);
    }

    public List<QDGroup> searchGroup(String keyword) {
        return QDDbHelper.getInstance().searchGroup(keyword);
    }

    /**
     * Sends all 28 columns of the bean, so fields the caller never set are sent with the bean's
     * default values as well.
     */
    public void updateGroup(QDGroup group) {
        QDDbHelper.getInstance().updateGroup(groupToValues(group));
    }

    /**
     * ID is put in next to IS_WHITE because updateGroup takes only the ContentValues, so the group
     * id has to travel inside it.
     */
    public void updateGroupIsWhite(String groupId, int isWhite) {
        ContentValues cv = new ContentValues();
        cv.put(IS_WHITE, isWhite);
        cv.put(ID, groupId);
        QDDbHelper.getInstance().updateGroup(cv);
    }

    public void updateGroupName(String gid, String friendlyName) {

    }

    /**
     * Uses the same partial-update pattern as updateGroupIsWhite, with OWNER as the only changed
     * column.
     */
    public void updateGroupOwner(String groupId, String account) {
        ContentValues cv = new ContentValues();
        cv.put(OWNER, account);
        cv.put(ID, groupId);
        QDDbHelper.getInstance().updateGroup(cv);
    }

}
