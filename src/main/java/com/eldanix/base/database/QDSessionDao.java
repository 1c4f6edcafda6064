/*
 * Maps chat session beans to and from rows of the Sessions table, and passes every query, update
 * and delete to the shared QDDbHelper. Beans become ContentValues through sessionToValues and are
 * inserted one at a time or as a batch, along with PROJECTS. cursorToSession reverses this by
 * column position, so the order of PROJECTS is the contract between the two directions. Most
 * update methods forward a session id plus the new field values.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDSession;

import java.util.ArrayList;
import java.util.List;

public class QDSessionDao {

    public static QDSessionDao instance;

    /**
     * Creates the instance on the first call and returns the same object afterwards, unless code
     * assigns the public instance field directly.
     */
    public static QDSessionDao getInstance() {
        if (instance == null) {
            instance = new QDSessionDao();
        }
        return instance;
    }

    //表名
    public static final String TABLE_NAME = "Sessions";

    //字段名
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String ICON = "ICON";
    public static final String POINT = "POINT";
    public static final String TYPE = "TYPE";
    public static final String IS_TOP = "IS_TOP";
    public static final String IS_MUTE = "IS_MUTE";
    public static final String SUBJECT = "SUBJECT";
    public static final String MSG_ID = "MSG_ID";
    public static final String MSG_TYPE = "MSG_TYPE";
    public static final String CREATE_TIME = "CREATE_TIME";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String IS_AT_SELF = "IS_AT_SELF";
    public static final String SENDER_ID = "SENDER_ID";
    public static final String SENDER_NAME = "SENDER_NAME";

    //全部字段
    public static final String[] PROJECTS = new String[]{ID, NAME, ICON, POINT, TYPE,
            IS_TOP, SUBJECT, MSG_ID, MSG_TYPE, CREATE_TIME, EXT_DATA, EXT_DATA1,
            IS_MUTE, IS_AT_SELF,SENDER_ID,SENDER_NAME};

    /**
     * Puts all sixteen PROJECTS columns, ID included, keyed by constant name, so the order of the
     * puts is free; only cursorToSession depends on column order.
     */
    private ContentValues sessionToValues(QDSession session) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, session.getId());
        contentValues.put(NAME, session.getName());
        contentValues.put(ICON, session.getIcon());
        contentValues.put(POINT, session.getPoint());
        contentValues.put(TYPE, session.getType());
        contentValues.put(IS_TOP, session.getIsTop());
        contentValues.put(SUBJECT, session.getSubject());
        contentValues.put(MSG_ID,session.getMsgId());
        contentValues.put(MSG_TYPE,session.getMsgType());
        contentValues.put(CREATE_TIME,session.getCreateTime());
        contentValues.put(EXT_DATA,session.getExtData());
        contentValues.put(EXT_DATA1,session.getExtData1());
        contentValues.put(IS_MUTE,session.getIsMute());
        contentValues.put(IS_AT_SELF,session.getIsAtSelf());
        contentValues.put(SENDER_ID,session.getSenderId());
        contentValues.put(SENDER_NAME,session.getSenderName());
        return contentValues;
    }

    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    public void clearSessionMsgType(String sessionId){
        QDDbHelper.getInstance().clearSessionMsgType(sessionId);
    }

    public void clearSessionPoint(){
        QDDbHelper.getInstance().clearSessionPoint();
    }

    public void clearSessionPointAndSubject(){
        QDDbHelper.getInstance().clearSessionPointAndSubject();
    }

    public void deleteSessionById(String sessionId){
        QDDbHelper.getInstance().deleteSessionById(sessionId);
    }

    public List<QDSession> getAllSession(){
        return QDDbHelper.getInstance().getAllSession();
    }

    public List<QDSession> getAppSessionList(){
        return QDDbHelper.getInstance().getAppSessionList();
    }

    /**
     * Returns only session ids as strings, not session beans.
     */
    public List<String> getPersonSessionIdList(){
        return QDDbHelper.getInstance().getPersonSessionIdList();
    }

    public List<QDSession> getSecretSession(){
        return QDDbHelper.getInstance().getSecretSession();
    }

    public QDSession getSessionById(String sessionId){
        return QDDbHelper.getInstance().getSessionById(sessionId);
    }

    public List<QDSession> getSessionByType(int type){
        return QDDbHelper.getInstance().getSessionsByType(type);
    }

    /**
     * Inserts one session with the same column list the batch path uses.
     */
    public void insertSession(QDSession session){
        QDDbHelper.getInstance().insertValues(sessionToValues(session),TABLE_NAME,PROJECTS);
    }

    /**
     * Converts each session in list order before a single helper call; an empty list still reaches
     * the helper as an empty value list.
     */
    public void insertSessionList(List<QDSession> sessionList) {
        List<ContentValues> list = new ArrayList<>();
        for (QDSession session : sessionList) {
            list.add(sessionToValues(session));
        }
        QDDbHelper.getInstance().insertValuesList(list, TABLE_NAME, PROJECTS);
    }

    public void updateSession(QDSession session){
        QDDbHelper.getInstance().updateSession(session);
    }

    public void updateSessionIcon(String sessionId,String icon){
        QDDbHelper.getInstance().updateSessionIcon(sessionId,icon);
    }

    public void updateSessionIsMute(String sessionId,int isMute){
        QDDbHelper.getInstance().updateSessionIsMute(sessionId,isMute);
    }

    public void updateSessionIsTop(String sessionId,int isTop){
        QDDbHelper.getInstance().updateSessionIsTop(sessionId,isTop);
    }

    /**
     * Sets both flags in one helper call rather than through updateSessionIsTop followed by
     * updateSessionIsMute.
     */
    public void updateSessionIsTopAndMute(String sessionId,int isTop,int isMute){
        QDDbHelper.getInstance().updateSessionIsTopAndMute(sessionId,isTop, isMute);
    }

    public void updateSessionNameById(String sessionId,String name){
        QDDbHelper.getInstance().updateSessionNameById(sessionId,name);
    }

    public void updateSessionPoint(String sessionId,int point){
        QDDbHelper.getInstance().updateSessionPoint(sessionId,point);
    }

    /**
     * Of the two overloads, this one forwards only the subject and the next one also forwards
     * extData; each goes to the helper overload with the same parameters.
     */
    public void updateSessionSubject(String sessionId,String subject){
        QDDbHelper.getInstance().updateSessionSubject(sessionId, subject);
    }

    public void updateSessionSubject(String sessionId,String subject,String extData){
        QDDbHelper.getInstance().updateSessionSubject(sessionId, subject, extData);
    }

    public void deleteSessionBeforeTime(long time){
        QDDbHelper.getInstance().deleteSessionBeforeTime(time);
    }

    /**
     * Reads by position in PROJECTS order: 0 ID through 11 EXT_DATA1, then 12 IS_MUTE, 13
     * IS_AT_SELF, 14 SENDER_ID and 15 SENDER_NAME. IS_MUTE sits at index 12 in PROJECTS even
     * though it is declared next to IS_TOP, so the cursor must follow the array and not the
     * declaration order. CREATE_TIME at index 9 is read as a long.
     */
    public QDSession cursorToSession(Cursor cursor){
        QDSession session = new QDSession();
        session.setId(cursor.getString(0));
        session.setName(cursor.getString(1));
        session.setIcon(cursor.getString(2));
        session.setPoint(cursor.getInt(3));
        session.setType(cursor.getInt(4));
        session.setIsTop(cursor.getInt(5));
        session.setSubject(cursor.getString(6));
        session.setMsgId(cursor.getString(7));
        session.setMsgType(cursor.getString(8));
        session.setCreateTime(cursor.getLong(9));
        session.setExtData(cursor.getString(10));
        session.setExtData1(cursor.getString(11));
        session.setIsMute(cursor.getInt(12));
        session.setIsAtSelf(cursor.getInt(13));
        session.setSenderId(cursor.getString(14));
        session.setSenderName(cursor.getString(15));
        return session;
    }
}
