/*
 * Maps verification requests (QDApply) to and from rows of the Applies table and forwards every
 * query, insert, delete and update to the QDDbHelper singleton. Writes go through applyToValues,
 * which keys each value by column name. Reads go through cursorToApply, which takes values by
 * column position, so the two must agree with the table's column layout. Friend requests are
 * addressed by type 0, with the logged-in user's id from QDLoginInfo as the second key. Group
 * requests use type 1, with the group id as the second key.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDApply;
import com.eldanix.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.List;

public class QDApplyDao {
    /**
     * Filled by getInstance on first use; since it is public, assigning it elsewhere replaces the
     * object every later getInstance call returns.
     */
    public static QDApplyDao instance;
    public static final String TABLE_NAME = "Applies";

    public static final String ID = "ID";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String NAME = "NAME";
    public static final String VALIDATION = "VALIDATION";
    public static final String TYPE = "TYPE";
    public static final String STATUS = "STATUS";
    public static final String IS_READ = "IS_READ";
    public static final String TARGET_ID = "TARGET_ID";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String CREATE_TIME = "CREATE_TIME";

    /**
     * Column list handed to QDDbHelper with each insert; ID is absent because applyToValues never
     * puts it, and the order here matches the positions 1 to 9 that cursorToApply reads.
     */
    public static final String[] PROJECTS = new String[]{ACCOUNT, NAME, VALIDATION, TYPE, STATUS,
            IS_READ, TARGET_ID, CREATE_TIME, EXT_DATA};

    /**
     * Returns one shared instance, created on the first call and reused after that.
     */
    public static QDApplyDao getInstance() {
        if (null == instance) {
            instance = new QDApplyDao();
        }
        return instance;
    }

    private ContentValues applyToValues(QDApply apply) {
        ContentValues values = new ContentValues();
        // The bean's id is stored in the ACCOUNT column, not ID, and cursorToApply restores it
        // from position 1 into setId.
        values.put(ACCOUNT, apply.getId());
        values.put(NAME, apply.getName());
        values.put(VALIDATION, apply.getValidation());
        values.put(TYPE, apply.getType());
        values.put(STATUS, apply.getStatus());
        values.put(IS_READ, apply.getIsRead());
        values.put(TARGET_ID, apply.getTargetId());
        values.put(CREATE_TIME, apply.getCreateTime());
        values.put(EXT_DATA, apply.getExtData());
        return values;
    }

    public QDApply cursorToApply(Cursor cursor) {
        QDApply apply = new QDApply();
        // Position 0 is skipped and positions 1 to 9 follow the PROJECTS order; for example,
        // position 8 is CREATE_TIME read as a long. A cursor with another column order would load
        // values into the wrong fields.
        apply.setId(cursor.getString(1));
        apply.setName(cursor.getString(2));
        apply.setValidation(cursor.getString(3));
        apply.setType(cursor.getInt(4));
        apply.setStatus(cursor.getInt(5));
        apply.setIsRead(cursor.getInt(6));
        apply.setTargetId(cursor.getString(7));
        apply.setCreateTime(cursor.getLong(8));
        apply.setExtData(cursor.getString(9));
        return apply;
    }

    /**
     * 获取所有验证消息
     *
     * @return List<QDApply>
     */
    public List<QDApply> getAllApply() {
        return QDDbHelper.getInstance().getAllApply();
    }

    /**
     * 获取所有未读消息数量
     *
     * @return int
     */
    public int getUnreadApplyCount() {
        return QDDbHelper.getInstance().getUnreadApplyCount();
    }

    /**
     * 插入一个验证消息
     *
     * @param apply 验证信息
     */
    public void insertApply(QDApply apply) {
        QDDbHelper.getInstance().insertValues(applyToValues(apply), TABLE_NAME, PROJECTS);
    }

    /**
     * 批量插入验证消息
     *
     * @param applyList 验证信息
     */
    public void insertApplyList(List<QDApply> applyList) {
        List<ContentValues> valuesList = new ArrayList<>();
        for (QDApply apply : applyList) {
            ContentValues values = applyToValues(apply);
            valuesList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valuesList, TABLE_NAME, PROJECTS);
    }

    /**
     * 移除好友验证
     *
     * @param userId String
     */
    public void removeFriendApply(String userId) {
        String selfId = QDLoginInfo.getInstance().getUserId();
        // Type 0 marks a friend request, and the logged-in user's id fills the slot that
        // removeGroupApply fills with a group id.
        QDDbHelper.getInstance().removeApply(userId, selfId, 0);
    }

    /**
     * 移除群验证
     *
     * @param userId String
     * @param groupId String
     */
    public void removeGroupApply(String userId, String groupId) {
        // Type 1 marks a group request; groupId takes the place that the friend variant gives to
        // the logged-in user's id.
        QDDbHelper.getInstance().removeApply(userId, groupId, 1);
    }

    /**
     * 设置所有验证消息为已读
     */
    public void setApplyRead() {
        QDDbHelper.getInstance().setApplyRead();
    }

    /**
     * 设置好友消息申请的状态
     *
     * @param userId String
     * @param status int
     */
    public void setFriendApplyStatus(String userId, int status) {
        String selfId = QDLoginInfo.getInstance().getUserId();
        // Uses the same key triple as removeFriendApply (userId, the logged-in user's id, type 0),
        // with the new status passed through unchanged.
        QDDbHelper.getInstance().setApplyStatus(userId, selfId, 0, status);
    }

    /**
     * 设置好友消息申请的状态、并将消息设置为已读
     *
     * @param userId String
     * @param status int
     */
    public void setFriendApplyStatusAndRead(String userId, int status) {
        String selfId = QDLoginInfo.getInstance().getUserId();
        // Differs from setFriendApplyStatus only in calling setApplyStatusAndRead, so status and
        // read flag go to the helper in one call.
        QDDbHelper.getInstance().setApplyStatusAndRead(userId, selfId, 0, status);
    }

    /**
     * 设置群组消息申请的状态
     *
     * @param applyId String
     * @param groupId String
     * @param status int
     */
    public void setGroupApplyStatus(String applyId, String groupId, int status) {
        // Group status updates are keyed on application id, group id and type 1; the logged-in
        // user is not consulted.
        QDDbHelper.getInstance().setApplyStatus(applyId, groupId, 1, status);
    }

    /**
     * 设置群组消息申请的状态、并将消息设置为已读
     *
     * @param applyId String
     * @param groupId String
     * @param status int
     */
    public void setGroupApplyStatusAndRead(String applyId, String groupId, int status) {
        QDDbHelper.getInstance().setApplyStatusAndRead(applyId, groupId, 1, status);
    }
}
