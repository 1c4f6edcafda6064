/*
 * Maps mails to and from rows of the MAILS table and forwards every query, delete and update to
 * the shared QDDbHelper instance. Inserts convert each mail with mailToCursor and pass the values,
 * table name and PROJECTS to the helper. Reads rebuild a mail with cursorToMail, which finds
 * columns by name rather than by position, unlike the other DAOs in this package. The update
 * methods build ContentValues holding only the columns they change, keyed either by email plus
 * mail id or by a list of mail ids. Several of these updates set READ_FLAG to 1 as a side effect.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDMail;

import java.util.ArrayList;
import java.util.List;

public class QDMailDao {
    public static final String TABLE_NAME = "MAILS";
    public static final String ID = "ID";
    public static final String MAIL_ID = "MAIL_ID";
    public static final String EMAIL = "EMAIL";
    public static final String SENDER = "SENDER";
    public static final String SENDER_ADDRESS = "SENDER_ADDRESS";
    public static final String RECEIVE_TO = "RECEIVE_TO";
    public static final String RECEIVE_CC = "RECEIVE_CC";
    public static final String SUBJECT = "SUBJECT";
    public static final String CONTENT = "CONTENT";
    public static final String PREVIEW_CONTENT = "PREVIEW_CONTENT";
    public static final String SEND_TIME = "SEND_TIME";
    public static final String READ_FLAG = "READ_FLAG";
    public static final String ATTACH_FLAG = "ATTACH_FLAG";
    public static final String DOWNLOAD_FLAG = "DOWNLOAD_FLAG";
    public static final String TYPE = "TYPE";
    public static final String ATTACH_COUNT = "ATTACH_COUNT";
    public static final String ATTACH_NAME = "ATTACH_NAME";
    public static final String ATTACH_INFO = "ATTACH_INFO";
    public static final String PIC_INFO = "PIC_INFO";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String EXT_DATA2 = "EXT_DATA2";
    public static final String SIZE = "SIZE";

    /**
     * Column list sent with every insert. ID is defined but not included. cursorToMail does not
     * depend on this order because it looks each column up by name.
     */
    public static final String[] PROJECTS = new String[]{
            MAIL_ID, EMAIL, SENDER, SENDER_ADDRESS, RECEIVE_TO, RECEIVE_CC, SUBJECT, CONTENT, PREVIEW_CONTENT,
            SEND_TIME, READ_FLAG, ATTACH_FLAG, DOWNLOAD_FLAG, TYPE, ATTACH_COUNT, ATTACH_NAME, ATTACH_INFO,
            PIC_INFO, EXT_DATA1, EXT_DATA2, SIZE};

    public static QDMailDao instance;

    /**
     * Creates the object on the first call and returns that same object afterward. The field is
     * public, so assigning it changes what later calls receive.
     */
    public static QDMailDao getInstance() {
        if (instance == null) {
            instance = new QDMailDao();
        }
        return instance;
    }

    /**
     * Returns the ContentValues used by both insert methods. The bean's id goes into MAIL_ID and
     * its title into SUBJECT, so those two columns do not share the bean's names. Because keys are
     * column names, the order of the puts does not matter.
     */
    private ContentValues mailToCursor(QDMail mail) {
        ContentValues values = new ContentValues();
        values.put(MAIL_ID, mail.getId());
        values.put(EMAIL, mail.getEmail());
        values.put(SENDER, mail.getSender());
        values.put(SENDER_ADDRESS, mail.getSenderAddress());
        values.put(RECEIVE_TO, mail.getReceiveTo());
        values.put(RECEIVE_CC, mail.getReceiveCc());
        values.put(SUBJECT, mail.getTitle());
        values.put(CONTENT, mail.getContent());
        values.put(PREVIEW_CONTENT, mail.getPreviewContent());
        values.put(SEND_TIME, mail.getSendTime());
        values.put(READ_FLAG, mail.getReadFlag());
        values.put(ATTACH_FLAG, mail.getAttachFlag());
        values.put(DOWNLOAD_FLAG, mail.getDownloadFlag());
        values.put(TYPE, mail.getType());
        values.put(ATTACH_COUNT, mail.getAttachCount());
        values.put(ATTACH_NAME, mail.getAttachName());
        values.put(ATTACH_INFO, mail.getAttachInfo());
        values.put(PIC_INFO, mail.getPicInfo());
        values.put(EXT_DATA1, mail.getExtData1());
        values.put(EXT_DATA2, mail.getExtData2());
        values.put(SIZE, mail.getSize());
        return values;
    }

    /**
     * Looks up each column by name, so the query may return columns in any order and may include
     * extra ones such as ID. Every column read here must be present, because getColumnIndex
     * returns -1 for a missing name. SEND_TIME and SIZE are read as long; the three flags, TYPE
     * and ATTACH_COUNT as int; all others as strings. The names are string literals equal to the
     * constants above, so renaming a constant also requires changing the matching literal.
     */
    public QDMail cursorToMail(Cursor cursor) {
        QDMail mail = new QDMail();
        mail.setId(cursor.getString(cursor.getColumnIndex("MAIL_ID")));
        mail.setEmail(cursor.getString(cursor.getColumnIndex("EMAIL")));
        mail.setSender(cursor.getString(cursor.getColumnIndex("SENDER")));
        mail.setSenderAddress(cursor.getString(cursor.getColumnIndex("SENDER_ADDRESS")));
        mail.setReceiveTo(cursor.getString(cursor.getColumnIndex("RECEIVE_TO")));
        mail.setReceiveCc(cursor.getString(cursor.getColumnIndex("RECEIVE_CC")));
        mail.setTitle(cursor.getString(cursor.getColumnIndex("SUBJECT")));
        mail.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
        mail.setPreviewContent(cursor.getString(cursor.getColumnIndex("PREVIEW_CONTENT")));
        mail.setSendTime(cursor.getLong(cursor.getColumnIndex("SEND_TIME")));
        mail.setReadFlag(cursor.getInt(cursor.getColumnIndex("READ_FLAG")));
        mail.setAttachFlag(cursor.getInt(cursor.getColumnIndex("ATTACH_FLAG")));
        mail.setDownloadFlag(cursor.getInt(cursor.getColumnIndex("DOWNLOAD_FLAG")));
        mail.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
        mail.setAttachCount(cursor.getInt(cursor.getColumnIndex("ATTACH_COUNT")));
        mail.setAttachName(cursor.getString(cursor.getColumnIndex("ATTACH_NAME")));
        mail.setAttachInfo(cursor.getString(cursor.getColumnIndex("ATTACH_INFO")));
        mail.setPicInfo(cursor.getString(cursor.getColumnIndex("PIC_INFO")));
        mail.setExtData1(cursor.getString(cursor.getColumnIndex("EXT_DATA1")));
        mail.setExtData2(cursor.getString(cursor.getColumnIndex("EXT_DATA2")));
        mail.setSize(cursor.getLong(cursor.getColumnIndex("SIZE")));
        return mail;
    }

    /**
     * The email and type filtering is done by the helper; this method only forwards both
     * arguments.
     */
    public List<QDMail> getMailListWithEmailAndType(String email, int type) {
        return QDDbHelper.getInstance().getMailListWithEmailAndType(email, type);
    }

    public List<QDMail> getUnreadMailListWithEmailAndType(String email, int type) {
        return QDDbHelper.getInstance().getUnreadMailListWithEmailAndType(email, type);
    }

    public List<QDMail> getAllMailList() {
        return QDDbHelper.getInstance().getAllMailList();
    }

    public void insertMail(QDMail mail) {
        ContentValues values = mailToCursor(mail);
        QDDbHelper.getInstance().insertValues(values, TABLE_NAME, PROJECTS);
    }

    /**
     * Converts every mail before making one helper call. An empty list still results in that call,
     * with an empty valueList.
     */
    public void insertMailList(List<QDMail> mailList) {
        List<ContentValues> valueList = new ArrayList<>();
        for (QDMail mail : mailList) {
            ContentValues values = mailToCursor(mail);
            valueList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valueList, TABLE_NAME, PROJECTS);
    }

    public void deleteMailWithEmail(String email) {
        QDDbHelper.getInstance().deleteMailWithEmail(email);
    }

    public void deleteMailWithEmailAndMailId(String email, String mailId) {
        QDDbHelper.getInstance().deleteMailWithEmailAndMailId(email, mailId);
    }

    public void deleteMailWithMailIdList(List<String> mailIdList) {
        QDDbHelper.getInstance().deleteMailWithMailIdList(mailIdList);
    }

    /**
     * An empty list returns early, so the helper is only reached with at least one email. A null
     * list throws NullPointerException at size().
     */
    public void deleteMailWithNotInEmailList(List<String> emailList) {
        if (emailList.size() == 0) {
            return;
        }
        QDDbHelper.getInstance().deleteMailWithNotInEmailList(emailList);
    }


    /**
     * Changing the type also sets READ_FLAG to 1, so a mail updated this way is marked read as
     * well. The first argument is email and the second is mailId.
     */
    public void updateMailTypeWithMailIdAndEmail(String email, String mailId, int type) {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(READ_FLAG, 1);
        QDDbHelper.getInstance().updateMailWithMailIdAndEmail(email, mailId, values);
    }

    /**
     * List form of the previous method: it applies the same TYPE value and READ_FLAG = 1 to the
     * ids in mailIdList. The helper receives no email, only the ids.
     */
    public void updateMailTypeWithMailList(List<String> mailIdList, int type) {
        ContentValues values = new ContentValues();
        values.put(TYPE, type);
        values.put(READ_FLAG, 1);
        QDDbHelper.getInstance().updateMailWithMailIdList(mailIdList, values);
    }

    /**
     * Unlike the two methods above, this changes only SEND_TIME and TYPE and does not put
     * READ_FLAG.
     */
    public void updateMailTimeAndType(String email, String mailId, long time, int type) {
        ContentValues values = new ContentValues();
        values.put(SEND_TIME, time);
        values.put(TYPE, type);
        QDDbHelper.getInstance().updateMailWithMailIdAndEmail(email, mailId, values);
    }

    /**
     * Puts only READ_FLAG = 1 for every id in the list. No method in this class writes 0 back,
     * apart from inserting a mail whose flag is 0.
     */
    public void setMailReadWithMailIdList(List<String> mailIdList) {
        ContentValues values = new ContentValues();
        values.put(READ_FLAG, 1);
        QDDbHelper.getInstance().updateMailWithMailIdList(mailIdList, values);
    }

    public void setMailReadWithEmailAndMailId(String email, String mailId) {
        ContentValues values = new ContentValues();
        values.put(READ_FLAG, 1);
        QDDbHelper.getInstance().updateMailWithMailIdAndEmail(email, mailId, values);
    }

    /**
     * The matching rule for key is applied by the helper; this method adds no filtering of its
     * own.
     */
    public List<QDMail> searchMail(String key) {
        return QDDbHelper.getInstance().searchMail(key);
    }
}
