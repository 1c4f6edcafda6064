/*
 * Saves per-conversation settings (QDConversation: pinned flag, disturb style, background) in the
 * CONVERSATIONS table and reads them back, delegating storage to QDDbHelper. conversationToValues
 * writes by column name, and cursorToConversation reads positions 0 to 4 in PROJECTS order. A
 * single conversation is looked up by its id together with its type.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDConversation;

import java.util.ArrayList;
import java.util.List;

public class QDConversationDao {
    public static QDConversationDao instance;
    public static final String TABLE_NAME = "CONVERSATIONS";

    public static final String ID = "ID";
    public static final String TYPE = "TYPE";
    public static final String IS_TOP = "IS_TOP";
    public static final String DISTURB_STYLE = "DISTURB_STYLE";
    public static final String BACKGROUND = "BACKGROUND";

    /**
     * This column order is the position order cursorToConversation reads, from ID at 0 through
     * BACKGROUND at 4.
     */
    public static final String[] PROJECTS = new String[]{ID, TYPE, IS_TOP, DISTURB_STYLE, BACKGROUND};

    /**
     * Creates the shared instance on first call.
     */
    public static QDConversationDao getInstance() {
        if (null == instance) {
            instance = new QDConversationDao();
        }
        return instance;
    }

    private ContentValues conversationToValues(QDConversation conversation) {
        ContentValues values = new ContentValues();
        // The bean's conversion id and conversion type fill ID and TYPE, the same two values
        // getConversationByIdAndType takes.
        values.put(ID, conversation.getConversionId());
        values.put(TYPE, conversation.getConversionType());
        values.put(IS_TOP, conversation.getIsTop());
        values.put(DISTURB_STYLE, conversation.getNoDisturbingStyle());
        values.put(BACKGROUND, conversation.getBackground());
        return values;
    }


    public QDConversation cursorToConversation(Cursor cursor) {
        QDConversation conversation = new QDConversation();
        // Positions follow PROJECTS; for example, position 2 is IS_TOP and position 3 is
        // DISTURB_STYLE, both read as ints.
        conversation.setConversionId(cursor.getString(0));
        conversation.setConversionType(cursor.getInt(1));
        conversation.setIsTop(cursor.getInt(2));
        conversation.setNoDisturbingStyle(cursor.getInt(3));
        conversation.setBackground(cursor.getString(4));
        return conversation;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 批量插入会话
     *
     * @param sessionList List
     */
    public void insertConversationList(List<QDConversation> sessionList) {
        List<ContentValues> valuesList = new ArrayList<>();
        // One ContentValues per conversation, in list order, all handed to a single
        // insertValuesList call.
        for (QDConversation conversation : sessionList) {
            ContentValues values = conversationToValues(conversation);
            valuesList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valuesList, TABLE_NAME, PROJECTS);
    }



    public void insertConversation(QDConversation conversation) {
        QDDbHelper.getInstance().insertValues(conversationToValues(conversation), TABLE_NAME, PROJECTS);
    }

    public QDConversation getConversationByIdAndType(String id, int type) {
        // The lookup is given both id and type rather than id alone.
        return QDDbHelper.getInstance().getConversationByIdAndType(id, type);
    }

}
