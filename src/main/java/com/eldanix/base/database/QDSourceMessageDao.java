/*
 * Stores and fetches source messages in the SourceMessage table, each row holding a chat id,
 * message id, type, content, sender name, subject, file, text and extra data. Inserts go through
 * the values builder to the shared QDDbHelper, and lookups and deletes by message id are forwarded
 * to the same helper. cursorToSourceMessage rebuilds a bean from a row by column position.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDSourceMessage;

public class QDSourceMessageDao {

    public static QDSourceMessageDao instance;

    public static QDSourceMessageDao getInstance() {
        if (instance == null) {
            instance = new QDSourceMessageDao();
        }
        return instance;
    }

    //表名
    public final static String TABLE_NAME = "SourceMessage";

    //字段名
    public final static String CHAT_ID = "CHAT_ID";
    public final static String MSG_ID = "MSG_ID";
    public final static String MSG_TYPE = "MSG_TYPE";
    public final static String CONTENT = "CONTENT";
    public final static String SENDER_NAME = "SENDER_NAME";
    public final static String SUBJECT = "SUBJECT";
    public final static String FILE = "FILE";
    public final static String TEXT = "TEXT";
    public final static String EXT_DATA = "EXT_DATA";

    //全部字段
    public final static String[] PROJECTS = new String[]{CHAT_ID, MSG_ID, MSG_TYPE, CONTENT, SENDER_NAME, SUBJECT, FILE, TEXT, EXT_DATA};

    /**
     * Builds ContentValues, not a cursor, putting all nine PROJECTS columns under their constant
     * names.
     */
    private ContentValues sourceMessageToCursor(QDSourceMessage message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CHAT_ID, message.getChatId());
        contentValues.put(MSG_ID, message.getMsgId());
        contentValues.put(MSG_TYPE, message.getMsgType());
        contentValues.put(CONTENT, message.getContent());
        contentValues.put(SENDER_NAME, message.getSenderName());
        contentValues.put(SUBJECT, message.getSubject());
        contentValues.put(FILE, message.getFile());
        contentValues.put(TEXT, message.getText());
        contentValues.put(EXT_DATA, message.getExtData());
        return contentValues;
    }

    /**
     * Reads positions 0 to 8 in PROJECTS order, from CHAT_ID first to EXT_DATA last, all as
     * strings, so the cursor's columns must follow that order.
     */
    public QDSourceMessage cursorToSourceMessage(Cursor cursor) {
        QDSourceMessage message = new QDSourceMessage();
        message.setChatId(cursor.getString(0));
        message.setMsgId(cursor.getString(1));
        message.setMsgType(cursor.getString(2));
        message.setContent(cursor.getString(3));
        message.setSenderName(cursor.getString(4));
        message.setSubject(cursor.getString(5));
        message.setFile(cursor.getString(6));
        message.setText(cursor.getString(7));
        message.setExtData(cursor.getString(8));
        return message;
    }

    public void deleteSourceMessageById(String msgId) {
        QDDbHelper.getInstance().deleteSourceMessageById(msgId);
    }

    public QDSourceMessage getSourceMessageById(String msgId) {
        return QDDbHelper.getInstance().getSourceMessageById(msgId);
    }

    /**
     * Inserts a single row, passing the full column list with the values.
     */
    public void insertSourceMessage(QDSourceMessage message) {
        QDDbHelper.getInstance().insertValues(sourceMessageToCursor(message), TABLE_NAME, PROJECTS);
    }
}
