package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access wrapper for the Messages table. Column names and projection live here, and every
 * query or update is passed to the shared QDDbHelper instance.
 */
public class QDMessageDao {

    public static QDMessageDao instance;

    /**
     * Creates the instance lazily on first call and returns that same object afterwards. The class
     * holds no state of its own, so all callers share only these column constants.
     */
    public static QDMessageDao getInstance() {
        if (instance == null) {
            instance = new QDMessageDao();
        }
        return instance;
    }

    public static final String TABLE_NAME = "Messages";

    public static final String CID = "CID";
    public static final String CTYPE = "CTYPE";
    public static final String MSG_ID = "MSG_ID";
    public static final String MSG_NUM = "MSG_NUM";
    public static final String TYPE = "TYPE";
    public static final String SUBJECT = "SUBJECT";
    public static final String FLAG = "FLAG";

    public static final String SENDER_ACCOUNT = "SENDER_ACCOUNT";
    public static final String SENDER_NAME = "SENDER_NAME";
    public static final String SENDER_INFO = "SENDER_INFO";
    public static final String TEXT = "TEXT";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String CONTENT = "CONTENT";
    public static final String FILE_INFO = "FILE_INFO";

    public static final String FILE_PATH = "FILE_PATH";
    public static final String THUMB_PATH = "THUMB_PATH";
    public static final String STATUS = "STATUS";
    public static final String FILE_STATUS = "FILE_STATUS";
    public static final String RECEIVER_ACCOUNT = "RECEIVER_ACCOUNT";
    public static final String RECEIVER_NAME = "RECEIVER_NAME";
    public static final String CREATE_TIME = "CREATE_TIME";
    public static final String DIRECTION = "DIRECTION";
    public static final String IS_READ = "IS_READ";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String GROUP_NAME = "GROUP_NAME";
    public static final String IS_AT_SELF = "IS_AT_SELF";
    public static final String SOURCE_MSG_ID = "SOURCE_MSG_ID";
    public static final String RECEIVER_INFO = "RECEIVER_INFO";
    public static final String CANCEL_TIME = "CANCEL_TIME";

    /**
     * The order of this array is the column order that cursorToMessage reads by index. CID is
     * index 0, CREATE_TIME is index 20 and CANCEL_TIME is index 29. Adding, removing or moving a
     * name here shifts every later index, so cursorToMessage must change in the same step.
     */
    public static final String[] PROJECTS = {CID, CTYPE, MSG_ID, MSG_NUM, TYPE, SUBJECT,
            FLAG, SENDER_ACCOUNT, SENDER_NAME, SENDER_INFO, TEXT, EXT_DATA, CONTENT,
            FILE_INFO, FILE_PATH, THUMB_PATH, STATUS, FILE_STATUS, RECEIVER_ACCOUNT,
            RECEIVER_NAME, CREATE_TIME, DIRECTION, IS_READ, EXT_DATA1, GROUP_ID,
            GROUP_NAME, IS_AT_SELF, SOURCE_MSG_ID, RECEIVER_INFO, CANCEL_TIME};

    /**
     * Copies every column of the message into one ContentValues, keyed by the same names listed in
     * PROJECTS. Insert and full-row update both use this, so any column added to PROJECTS also
     * needs a put here or it will never be written.
     */
    private ContentValues messageToValues(QDMessage message) {
        ContentValues values = new ContentValues();
        values.put(CID, message.getCid());
        values.put(CTYPE, message.getCtype());
        values.put(MSG_ID, message.getMsgId());
        values.put(MSG_NUM, message.getMsgNum());
        values.put(TYPE, message.getType());
        values.put(SUBJECT, message.getSubject());
        values.put(FLAG, message.getFlag());
        values.put(SENDER_ACCOUNT, message.getSenderAccount());
        values.put(SENDER_NAME, message.getSenderName());
        values.put(SENDER_INFO, message.getSenderInfo());
        values.put(TEXT, message.getText());
        values.put(EXT_DATA, message.getExtData());
        values.put(CONTENT, message.getContent());
        values.put(FILE_INFO, message.getFileInfo());
        values.put(FILE_PATH, message.getFilePath());
        values.put(THUMB_PATH, message.getThumbPath());
        values.put(STATUS, message.getStatus());
        values.put(FILE_STATUS, message.getFileStatus());
        values.put(RECEIVER_ACCOUNT, message.getReceiverAccount());
        values.put(RECEIVER_NAME, message.getReceiverName());
        values.put(CREATE_TIME, message.getCreateTime());
        values.put(DIRECTION, message.getDirection());
        values.put(IS_READ, message.getIsRead());
        values.put(EXT_DATA1, message.getExtData1());
        values.put(GROUP_ID, message.getGroupId());
        values.put(GROUP_NAME, message.getGroupName());
        values.put(IS_AT_SELF, message.getIsAtSelf());
        values.put(SOURCE_MSG_ID, message.getSourceMsgId());
        values.put(RECEIVER_INFO, message.getReceiverInfo());
        values.put(CANCEL_TIME, message.getCancelTime());
        return values;
    }

    /**
     * Reads columns purely by position, so the cursor must have been queried with PROJECTS in
     * exactly that order. A cursor built from another projection silently fills the wrong fields.
     * Columns read with getInt or getLong come back as 0 when they are NULL in the database, so an
     * unset STATUS, IS_READ or CANCEL_TIME cannot be told apart from an explicit 0.
     */
    public QDMessage cursorToMessage(Cursor cursor) {
        QDMessage message = new QDMessage();
        message.setCid(cursor.getString(0));
        message.setCtype(cursor.getInt(1));
        message.setMsgId(cursor.getString(2));
        message.setMsgNum(cursor.getLong(3));
        message.setType(cursor.getString(4));
        message.setSubject(cursor.getString(5));

        message.setFlag(cursor.getInt(6));

        message.setSenderAccount(cursor.getString(7));
        message.setSenderName(cursor.getString(8));
        message.setSenderInfo(cursor.getString(9));
        message.setText(cursor.getString(10));
        message.setExtData(cursor.getString(11));
        message.setContent(cursor.getString(12));
        message.setFileInfo(cursor.getString(13));

        message.setFilePath(cursor.getString(14));
        message.setThumbPath(cursor.getString(15));
        message.setStatus(cursor.getInt(16));
        message.setFileStatus(cursor.getInt(17));
        message.setReceiverAccount(cursor.getString(18));
        message.setReceiverName(cursor.getString(19));
        message.setCreateTime(cursor.getLong(20));
        message.setDirection(cursor.getInt(21));
        message.setIsRead(cursor.getInt(22));
        message.setExtData1(cursor.getString(23));
        message.setGroupId(cursor.getString(24));
        message.setGroupName(cursor.getString(25));
        message.setIsAtSelf(cursor.getInt(26));
        message.setSourceMsgId(cursor.getString(27));
        message.setReceiverInfo(cursor.getString(28));
        message.setCancelTime(cursor.getLong(29));
        return message;
    }

    /**
     * Stores the complete row built by messageToValues. What happens to an existing row with the
     * same key is decided by QDDbHelper.insertValues.
     */
    public void insertMessage(QDMessage message) {
        QDDbHelper.getInstance().insertValues(messageToValues(message), TABLE_NAME, PROJECTS);
    }

    /**
     * Converts every message before making a single helper call, so the whole list is handed over
     * as one batch. An empty list still reaches insertValuesList, with no values.
     */
    public void insertMessageList(List<QDMessage> messageList) {
        List<ContentValues> msgList = new ArrayList<>();
        for (QDMessage message : messageList) {
            msgList.add(messageToValues(message));
        }
        QDDbHelper.getInstance().insertValuesList(msgList, TABLE_NAME, PROJECTS);
    }

    /**
     * Changes the message type and sets FLAG back to 0 in the same update. The two columns are
     * written together, so a type change always clears whatever FLAG held before.
     */
    public void updateMessageType(String msgId, String type) {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(FLAG, 0);
        QDDbHelper.getInstance().updateMessage(msgId, values);
    }

    /**
     * Writes the status into whichever rows QDDbHelper.updateMessageStatus selects. No message id
     * is passed, so the scope of the change is set entirely by the helper.
     */
    public void updateMessageSendStatus(int status) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        QDDbHelper.getInstance().updateMessageStatus(values);
    }

    /**
     * Overwrites every column, MSG_ID included, of the row matched by the message's own id. Fields
     * left unset on the object are written too, as nulls or zeros, rather than kept from the
     * stored row.
     */
    public void updateMessage(QDMessage message) {
        QDDbHelper.getInstance().updateMessage(message.getMsgId(),
                messageToValues(message));
    }

    /**
     * Touches only EXT_DATA and leaves all other columns of the row as stored.
     */
    public void updateMessageExtData(String msgId, String extData) {
        ContentValues values = new ContentValues();
        values.put(EXT_DATA, extData);
        QDDbHelper.getInstance().updateMessage(msgId, values);
    }

    public void updateCiteRevokeMessage(String msgId) {
        QDDbHelper.getInstance().updateCiteRevokeMessage(msgId);
    }

    public void changeMessageRevoke(String msgId) {
        QDDbHelper.getInstance().changeMessageRevoke(msgId);
    }

    /**
     * Overloads without a pageSize argument use a page size of 20. This holds for every loadMore
     * overload in this class.
     */
    public List<QDMessage> loadMoreMessageWithAccountBeforeTime(String account,
                                                                long beforeTime) {
        return loadMoreMessageWithAccountBeforeTime(account, beforeTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithAccountBeforeTime(String account,
                                                                long beforeTime,
                                                                int pageSize) {
        return QDDbHelper.getInstance().loadMoreMsgWithAccountBeforeTime(account,
                beforeTime, pageSize);
    }

    public List<QDMessage> loadMoreMessageWithAppCodeBeforeTime(String appCode,
                                                                long beforeTime) {
        return loadMoreMessageWithAppCodeBeforeTime(appCode, beforeTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithAppCodeBeforeTime(String appCode,
                                                                long beforeTime,
                                                                int pageSize) {
        return QDDbHelper.getInstance().loadMoreMessageWithAppCodeBeforeTime(appCode,
                beforeTime, pageSize);
    }

    public List<QDMessage> loadMoreMessageWithAccountAfterTime(String account,
                                                               long afterTime) {
        return loadMoreMessageWithAccountAfterTime(account, afterTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithAccountAfterTime(String account,
                                                               long afterTime,
                                                               int pageSize) {
        return QDDbHelper.getInstance().loadMoreMsgWithAccountAfterTime(account,
                afterTime, pageSize);
    }

    /**
     * 根据时间加载单聊消息
     *
     * @param account
     * @param begintime 开始时间
     * @param endtime   结束时间
     * @return
     */
    public List<QDMessage> loadPersonMessageWithBtAndEt(String account,
                                                        long begintime, long endtime) {
        return QDDbHelper.getInstance().loadPersonMessageWithBtAndEt(account,
                begintime, endtime);
    }

    /**
     * 根据时间加载群消息
     *
     * @param groupId
     * @param begintime 开始时间
     * @param endtime   结束时间
     * @return
     */
    public List<QDMessage> loadGroupMessageWithBtAndEt(String groupId,
                                                       long begintime, long endtime) {
        return QDDbHelper.getInstance().loadGroupMessageWithBtAndEt(groupId,
                begintime, endtime);
    }

    /**
     * Returns the secret messages for one account, as listed by
     * QDDbHelper.getSecretMessagesByAccount.
     */
    public List<QDMessage> getSecretMessagesByAccount(String account) {
        return QDDbHelper.getInstance().getSecretMessagesByAccount(account);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdBeforeTime(String groupId,
                                                                long beforeTime) {
        return loadMoreMessageWithGroupIdBeforeTime(groupId, beforeTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdBeforeTime(String groupId,
                                                                long beforeTime,
                                                                int pageSize) {
        return QDDbHelper.getInstance().loadMoreMsgWithGroupIdBeforeTime(groupId,
                beforeTime, pageSize);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdAfterTime(String groupId,
                                                               long afterTime) {
        return loadMoreMessageWithGroupIdAfterTime(groupId, afterTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithGroupIdAfterTime(String groupId,
                                                               long afterTime,
                                                               int pageSize) {
        return QDDbHelper.getInstance().loadMoreMsgWithGroupIdAfterTime(groupId,
                afterTime, pageSize);
    }

    public List<QDMessage> loadMoreMessageWithSelfBeforeTime(long beforeTime) {
        return loadMoreMessageWithSelfBeforeTime(beforeTime, 20);
    }

    public List<QDMessage> loadMoreMessageWithSelfBeforeTime(long beforeTime,
                                                             int pageSize) {
        return QDDbHelper.getInstance().loadMoreMsgWithSelfBeforeTime(beforeTime,
                pageSize);
    }

    public List<QDMessage> loadMoreSecretMessageWithAccountBeforeTime(
            String account, long beforeTime) {
        return loadMoreSecretMessageWithAccountBeforeTime(account, beforeTime, 20);
    }

    public List<QDMessage> loadMoreSecretMessageWithAccountBeforeTime(
            String account, long beforeTime, int pageSize) {
        return QDDbHelper.getInstance().loadMoreSecretMsgWithAccountBeforeTime(
                account, beforeTime, pageSize);
    }

    public void setCircleRead() {
        QDDbHelper.getInstance().setCircleRead();
    }

    /**
     * A conversation with one's own account is stored apart from other chats. When the account
     * equals the logged-in user id, ignoring case, the self variant of the helper is used instead
     * of the per-account one. The account must not be null, because equalsIgnoreCase is called on
     * it. The same comparison, with the same null rule, routes setMessageReadLessNum,
     * setMessageSendAckLessNum, getUnreadCountByAccount, getLastUnreadMsgNumByAccount and
     * getLastSendOkMsgNumByAccount.
     */
    public void setMessageReadByAccount(String account) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            QDDbHelper.getInstance().setMessageReadBySelf();
        } else {
            QDDbHelper.getInstance().setMessageReadByAccount(account);
        }
    }

    public void setMessageReadByAppCode(String appCode) {
        QDDbHelper.getInstance().setMessageReadByAppCode(appCode);
    }

    public void setMessageReadByGroupId(String groupId) {
        QDDbHelper.getInstance().setMessageReadByGroupId(groupId);
    }

    public void setNoticeMessageReadByGroupId(String groupId) {
        QDDbHelper.getInstance().setNoticeMessageReadByGroupId(groupId);
    }

    /**
     * Passes a group id and a message number to the helper, which uses the number as the read
     * threshold for that group.
     */
    public void setGMessageReadLessNum(String groupId, long num) {
        QDDbHelper.getInstance().setGMessageReadLessNum(groupId, num);
    }

    /**
     * A self conversation takes the helper overload that has no account argument; any other
     * account uses the account-specific overload.
     */
    public void setMessageReadLessNum(String account, long num) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            QDDbHelper.getInstance().setMessageReadLessNum(num);
        } else {
            QDDbHelper.getInstance().setMessageReadLessNum(account, num);
        }
    }

    public void setSecretMessageReadByAccount(String account) {
        QDDbHelper.getInstance().setSecretMessageReadByAccount(account);
    }

    public void setSecretMessageReadByAccount(String account, long num) {
        QDDbHelper.getInstance().setSecretMessageReadByAccount(account, num);
    }

    /**
     * Same self-versus-other routing as the read threshold above, here applied to the send
     * acknowledgement threshold.
     */
    public void setMessageSendAckLessNum(String account, long num) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            QDDbHelper.getInstance().setMessageSendAckLessNum(num);
        } else {
            QDDbHelper.getInstance().setMessageSendAckLessNum(account, num);
        }
    }

    public void setSecretMessageSendAckLessNum(String account, long num) {
        QDDbHelper.getInstance().setSecretMessageSendAckLessNum(account, num);
    }

    public void deleteMessageByMsgId(String msgId) {
        QDDbHelper.getInstance().deleteMessageByMsgId(msgId);
    }

    public void deleteMessageByAccount(String account) {
        QDDbHelper.getInstance().deleteMessageByAccount(account);
    }

    public void deleteMessageByGroupId(String groupId) {
        QDDbHelper.getInstance().deleteMessageByGroupId(groupId);
    }

    /**
     * The type argument is passed through, so only notice messages of that type in the group are
     * targeted.
     */
    public void deleteNoticeMessageByGroupId(String groupId, String type) {
        QDDbHelper.getInstance().deleteNoticeMesageByGroupId(groupId, type);
    }

    public void deleteMessageByGroupIdAndSourceId(String groupId, String sid) {
        QDDbHelper.getInstance().deleteMessageByGroupIdAndSourceId(groupId, sid);
    }

    public void deleteMessageByAppCode(String appCode) {
        QDDbHelper.getInstance().deleteMessageByAppCode(appCode);
    }

    /**
     * The time is compared by the helper against stored values, so it must use the same units as
     * CREATE_TIME.
     */
    public void deleteMessageBeforeTime(long time) {
        QDDbHelper.getInstance().deleteMessageBeforeTime(time);
    }

    public void deleteMessageByMsgIdList(List<String> msgIdList) {
        QDDbHelper.getInstance().deleteMessageByMsgIdList(msgIdList);
    }

    public void deleteMessageTimeOut() {
        QDDbHelper.getInstance().deleteMessageTimeOut();
    }

    /**
     * Drops or clears the whole Messages table through the helper, whatever the conversation.
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    public QDMessage getLastMessageByAccount(String account) {
        return QDDbHelper.getInstance().getLastMessageByAccount(account);
    }

    public QDMessage getLastMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getLastMessageByGroupId(groupId);
    }

    public QDMessage getLastNoticeMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getLastNoticeMessageByGroupId(groupId);
    }

    /**
     * Uses the helper's last-unread lookup for the self conversation.
     */
    public QDMessage getLastMessageBySelf() {
        return QDDbHelper.getInstance().getLastUnreadMsgBySelf();
    }

    public QDMessage getUnreadNoticeMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getUnreadNoticeMessageByGroupId(groupId);
    }

    public QDMessage getLastUnreadMessageByAppCode(String appCode) {
        return QDDbHelper.getInstance().getLastUnreadMessageByAppCode(appCode);
    }

    public QDMessage getLastUnreadCircleMessage() {
        return QDDbHelper.getInstance().getLastUnreadCircleMessage();
    }

    public int getUnreadCountByAccount(String account) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            return QDDbHelper.getInstance().getUnreadBySelf();
        } else {
            return QDDbHelper.getInstance().getUnreadByAccount(account);
        }
    }

    public int getUnreadCountByAppCode(String appCode) {
        return QDDbHelper.getInstance().getUnreadByAppCode(appCode);
    }

    public int getUnreadCountByGroupId(String groupId) {
        return QDDbHelper.getInstance().getUnreadByGroupId(groupId);
    }

    public int getUnreadSecretCountByAccount(String account) {
        return QDDbHelper.getInstance().getUnreadSecretByAccount(account);
    }

    public long getLastUnreadMsgNumByAccount(String account) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            return QDDbHelper.getInstance().getLastUnreadMsgNumBySelf();
        } else {
            return QDDbHelper.getInstance().getLastUnreadMsgNumByAccount(account);
        }
    }

    public long getLastUnreadMsgNumByGroupId(String groupId) {
        return QDDbHelper.getInstance().getLastUnreadMsgNumByGroupId(groupId);
    }

    public long getLastSendOkMsgNumByAccount(String account) {
        if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
            return QDDbHelper.getInstance().getLastSendOkMsgNumBySelf();
        } else {
            return QDDbHelper.getInstance().getLastSendOkMsgNumByAccount(account);
        }
    }

    public int getCirclePoint() {
        return QDDbHelper.getInstance().getCirclePoint();
    }

    /**
     * The type strings "image" and "file" must match the values stored in the TYPE column. The Asc
     * and Desc helpers differ only in sort order.
     */
    public List<QDMessage> getImageMessageByAccount(String account) {
        return QDDbHelper.getInstance().getMessageListByAccountAndTypeAsc(account,
                "image");
    }

    public List<QDMessage> getImageAndVideoMessageByAccount(String account) {
        return QDDbHelper.getInstance().getImageAndVideoMessageByAccount(account);
    }

    public List<QDMessage> getImageMessageByAccountDesc(String account) {
        return QDDbHelper.getInstance().getMessageListByAccountAndTypeDesc(account,
                "image");
    }

    public List<QDMessage> getFileMessageByAccountDesc(String account) {
        return QDDbHelper.getInstance().getMessageListByAccountAndTypeDesc(account,
                "file");
    }

    public List<QDMessage> getFileMessageListWithUserId(String userId) {
        return QDDbHelper.getInstance().getFileMessageListWithUserId(userId);
    }

    public List<QDMessage> getFileMessageList() {
        return QDDbHelper.getInstance().getFileMessageList();
    }

    public List<QDMessage> getFileMessageListIn() {
        return QDDbHelper.getInstance().getFileMessageListIn();
    }

    public List<QDMessage> getImageMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getMessageListByGroupIdAndTypeAsc(groupId,
                "image");
    }

    public List<QDMessage> getImageAndVideoMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getImageAndVideoMessageByGroupId(groupId);
    }

    public List<QDMessage> getImageMessageByGroupIdDesc(String groupId) {
        return QDDbHelper.getInstance().getMessageListByGroupIdAndTypeDesc(groupId,
                "image");
    }

    public List<QDMessage> getFileMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getMessageListByGroupIdAndTypeDesc(groupId,
                "file");
    }

    /**
     * Passes msgType and status to the helper, which applies them to the group's messages as its
     * query defines.
     */
    public List<QDMessage> getGroupMessageListWithoutMsgTypeByGroupId(
            String groupId, String msgType, int status) {
        return QDDbHelper.getInstance()
                .getGroupMessageListWithoutMsgTypeByGroupId(groupId, msgType,
                        status);
    }

    public List<QDMessage> getMessagesByAccount(String account) {
        return QDDbHelper.getInstance().getMessagesByAccount(account);
    }

    public List<QDMessage> getAtSelfMessagesBeforeTime(long beforeTime) {
        return QDDbHelper.getInstance().getAtSelfMessageListBeforeTime(beforeTime);
    }

    public int getAtSelfMessageUnreadCountBeforeTime(long beforeTime) {
        return QDDbHelper.getInstance().getAtSelfMessageUnreadCountBeforeTime(
                beforeTime);
    }

    public QDMessage getMessageByMsgId(String msgId) {
        return QDDbHelper.getInstance().getMessagesByMsgId(msgId);
    }

    public List<QDMessage> getMessagesByGroupId(String groupId) {
        return QDDbHelper.getInstance().getMessagesByGroupId(groupId);
    }

    public List<QDMessage> getMessageByAppCode(String appCode) {
        return QDDbHelper.getInstance().getMessagesByAppCode(appCode);
    }

    /**
     * postfix and authToken are handed unchanged to the helper's search.
     */
    public List<QDMessage> searchMessageWithAccount(String postfix,
                                                    String authToken) {
        return QDDbHelper.getInstance().searchMessageWithAccount(postfix,
                authToken);
    }

    public List<QDMessage> searchMessageWithGroupId(String postfix,
                                                    String authToken) {
        return QDDbHelper.getInstance().searchMessageWithGroupId(postfix,
                authToken);
    }

    public List<QDMessage> searchMessageBySelfAccount(String postfix) {
        return QDDbHelper.getInstance().searchMessageBySelfAccount(postfix);
    }

    public List<QDMessage> searchGroupMessage(String postfix) {
        return QDDbHelper.getInstance().searchGroupMessage(postfix);
    }

    public List<QDMessage> getAtSelfMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getAtSelfMessageByGroupId(groupId);
    }

    public QDMessage getLastUnreadAtSelfMessageByGroupId(String groupId) {
        return QDDbHelper.getInstance().getLastUnreadAtSelfMessageByGroupId(
                groupId);
    }

    public List<QDMessage> getMessageBySelfPc() {
        return QDDbHelper.getInstance().getMessageBySelfPc();
    }

    /**
     * Runs a caller-supplied selection against messages. whereArgs bind the placeholders in sql,
     * and orderBy and limit are passed on as given, so all SQL text comes from the caller.
     */
    public List<QDMessage> getMessageListWithSql(String sql,
                                                 String[] whereArgs,
                                                 String orderBy, int limit) {
        return QDDbHelper.getInstance().getMessageListWithSql(sql, whereArgs,
                orderBy, limit);
    }

}
