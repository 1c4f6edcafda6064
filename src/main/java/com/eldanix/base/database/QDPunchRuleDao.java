/*
 * Maps punch rule beans to and from rows of the PunchRule table, and forwards reads, table
 * deletion and punch updates to the shared QDDbHelper singleton. Writes go from a bean to
 * ContentValues through ruleToValues, then as one batch to insertValuesList together with the
 * column list. Reads come back from the helper as rule lists, and cursorToRule is the public step
 * that turns one cursor row into a bean.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDPunchRule;

import java.util.ArrayList;
import java.util.List;

public class QDPunchRuleDao {
    public static QDPunchRuleDao instance;
    /**
     * Creates the instance on the first call and returns that same object afterwards; because
     * instance is a public field, whatever is assigned to it is what later calls return.
     */
    public static QDPunchRuleDao getInstance(){
        if(instance == null){
            instance = new QDPunchRuleDao();
        }
        return instance;
    }

    //表名
    public final static String TABLE_NAME = "PunchRule";

    //字段名
    public final static String ID = "ID";
    public final static String RULE_INDEX = "RULE_INDEX";
    public final static String ON_TIME = "ON_TIME";
    public final static String OFF_TIME = "OFF_TIME";
    public final static String ON_LATE = "ON_LATE";
    public final static String ON_LACK = "ON_LACK";
    public final static String OFF_EARLY = "OFF_EARLY";
    public final static String OFF_LACK = "OFF_LACK";
    public final static String ON_PUNCH = "ON_PUNCH";
    public final static String OFF_PUNCH = "OFF_PUNCH";
    public final static String ON_PUNCH_INFO = "ON_PUNCH_INFO";
    public final static String OFF_PUNCH_INFO = "OFF_PUNCH_INFO";
    public final static String STATUS = "STATUS";
    public final static String PUNCH_ID = "PUNCH_ID";

    /**
     * Columns written on insert, in the order handed to the helper; ID is not in the list, and
     * ruleToValues never puts a value for it.
     */
    public final static String[] PROJECTS = new String[]{ON_TIME,OFF_TIME,ON_LATE,ON_LACK,OFF_EARLY,OFF_LACK,RULE_INDEX,ON_PUNCH,
            OFF_PUNCH,ON_PUNCH_INFO,OFF_PUNCH_INFO,STATUS,PUNCH_ID};

    /**
     * Puts exactly the thirteen PROJECTS columns under their constant names, so the key set
     * matches the column list passed alongside it on insert.
     */
    private ContentValues ruleToValues(QDPunchRule rule){
        ContentValues contentValues = new ContentValues();
        contentValues.put(ON_TIME,rule.getOnTime());
        contentValues.put(OFF_TIME,rule.getOffTime());
        contentValues.put(ON_LATE,rule.getOnLate());
        contentValues.put(ON_LACK,rule.getOnLack());
        contentValues.put(OFF_EARLY,rule.getOffEarly());
        contentValues.put(OFF_LACK,rule.getOffLack());
        contentValues.put(RULE_INDEX,rule.getRuleIndex());
        contentValues.put(ON_PUNCH,rule.getOnPunch());
        contentValues.put(OFF_PUNCH,rule.getOffPunch());
        contentValues.put(ON_PUNCH_INFO,rule.getOnPunchInfo());
        contentValues.put(OFF_PUNCH_INFO,rule.getOffPunchInfo());
        contentValues.put(STATUS,rule.getStatus());
        contentValues.put(PUNCH_ID,rule.getPunchId());
        return contentValues;
    }

    /**
     * Looks each column up by name, so the cursor may list its columns in any order but must
     * include all thirteen names; ON_PUNCH and OFF_PUNCH are read as long, the times, info texts
     * and PUNCH_ID as strings, and the rest as int.
     */
    public QDPunchRule cursorToRule(Cursor cursor){
        QDPunchRule rule = new QDPunchRule();
        rule.setOnTime(cursor.getString(cursor.getColumnIndex(ON_TIME)));
        rule.setOffTime(cursor.getString(cursor.getColumnIndex(OFF_TIME)));
        rule.setOnLate(cursor.getInt(cursor.getColumnIndex(ON_LATE)));
        rule.setOnLack(cursor.getInt(cursor.getColumnIndex(ON_LACK)));
        rule.setOffEarly(cursor.getInt(cursor.getColumnIndex(OFF_EARLY)));
        rule.setOffLack(cursor.getInt(cursor.getColumnIndex(OFF_LACK)));
        rule.setRuleIndex(cursor.getInt(cursor.getColumnIndex(RULE_INDEX)));
        rule.setOnPunch(cursor.getLong(cursor.getColumnIndex(ON_PUNCH)));
        rule.setOffPunch(cursor.getLong(cursor.getColumnIndex(OFF_PUNCH)));
        rule.setOnPunchInfo(cursor.getString(cursor.getColumnIndex(ON_PUNCH_INFO)));
        rule.setOffPunchInfo(cursor.getString(cursor.getColumnIndex(OFF_PUNCH_INFO)));
        rule.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
        rule.setPunchId(cursor.getString(cursor.getColumnIndex(PUNCH_ID)));
        return rule;
    }

    public void deleteTable(){
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    public List<QDPunchRule> getRuleListByPunchId(String punchId){
        return QDDbHelper.getInstance().getRuleListByPunchId(punchId);
    }

    /**
     * Converts every rule in list order before a single insertValuesList call; an empty list still
     * reaches the helper as an empty value list.
     */
    public void insertPunchRuleList(List<QDPunchRule> ruleList){
        List<ContentValues> list = new ArrayList<>();
        for(QDPunchRule rule: ruleList){
            list.add(ruleToValues(rule));
        }
        QDDbHelper.getInstance().insertValuesList(list,TABLE_NAME,PROJECTS);
    }

    /**
     * Passes the rule index, punch id, time and address to the helper unchanged; updateOnPunchInfo
     * below does the same through the helper's on-side method.
     */
    public void updateOffPunchInfo(int ruleIndex,String punchId,long time,String address){
        QDDbHelper.getInstance().updateOffPunchInfo(ruleIndex,punchId,time,address);
    }

    public void updateOnPunchInfo(int ruleIndex,String punchId,long time,String address){
        QDDbHelper.getInstance().updateOnPunchInfo(ruleIndex,punchId,time,address);
    }
}
