/*
 * Keeps expression usage records in the Expression table through QDDbHelper. insertExpression
 * writes one record per call, and getLastExpressionList leaves a limited read to the helper.
 * cursorToExpression turns a row back into a bean by column name.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDExpression;

import java.util.List;

public class QDExpressionDao {
    public static QDExpressionDao instance;
    public static final String TABLE_NAME = "Expression";
    public static final String ID = "ID";
    public static final String TIME = "TIME";
    public static final String RES_ID = "resId";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String[] PROJECTS = new String[]{ID, RES_ID, TIME, EXT_DATA, EXT_DATA1};

    /**
     * The expression's text from getTxt goes into the ID column, and cursorToExpression reads ID
     * back into setTxt, so the two mappings stay symmetric.
     */
    private ContentValues expressionToCursor(QDExpression expression) {
        ContentValues cv = new ContentValues();
        cv.put(ID, expression.getTxt());
        cv.put(RES_ID, expression.getResId());
        cv.put(TIME, expression.getTime());
        cv.put(EXT_DATA, expression.getExtData());
        cv.put(EXT_DATA1, expression.getExtData1());
        return cv;
    }

    public static QDExpressionDao getInstance() {
        if (instance == null) {
            instance = new QDExpressionDao();
        }
        return instance;
    }

    /**
     * Columns are found by name, so any query order works; RES_ID is read as an int and TIME as a
     * long.
     */
    public QDExpression cursorToExpression(Cursor cursor) {
        QDExpression expression = new QDExpression();
        expression.setTxt(cursor.getString(cursor.getColumnIndex(ID)));
        expression.setResId(cursor.getInt(cursor.getColumnIndex(RES_ID)));
        expression.setTime(cursor.getLong(cursor.getColumnIndex(TIME)));
        expression.setExtData(cursor.getString(cursor.getColumnIndex(EXT_DATA)));
        expression.setExtData1(cursor.getString(cursor.getColumnIndex(EXT_DATA1)));
        return expression;
    }

    /**
     * Which rows count as last, and how limit is applied, is decided inside QDDbHelper.
     */
    public List<QDExpression> getLastExpressionList(int limit) {
        return QDDbHelper.getInstance().getLastExpressionList(limit);
    }

    /**
     * Writes a single row per call; this class has no batch variant.
     */
    public void insertExpression(QDExpression expression) {
        QDDbHelper.getInstance().insertValues(expressionToCursor(expression), TABLE_NAME, PROJECTS);
    }

}
