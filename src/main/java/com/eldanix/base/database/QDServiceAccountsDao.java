/*
 * Maps service account beans to and from rows of the ServiceAccounts table, and forwards queries,
 * inserts and updates to the shared QDDbHelper. cursorToService reads columns by position, so it
 * depends on the cursor listing them in PROJECTS order. Both update paths are keyed by the account
 * id.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDServiceAccount;

import java.util.ArrayList;
import java.util.List;

public class QDServiceAccountsDao {


    public static QDServiceAccountsDao instance;

    public static QDServiceAccountsDao getInstance() {
        if (instance == null) {
            instance = new QDServiceAccountsDao();
        }
        return instance;
    }

    /**
     * ID is included, so inserts and full updates both carry it; the bean's status is written to
     * the ENABLE_STATUS column.
     */
    private ContentValues serviceToValues(QDServiceAccount account) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, account.getId());
        contentValues.put(USER_ID, account.getUserId());
        contentValues.put(USER_NAME, account.getUserName());
        contentValues.put(USER_AVATAR, account.getUserAvatar());
        contentValues.put(ORG_ID, account.getOrgId());
        contentValues.put(POINT, account.getPoint());
        contentValues.put(ENABLE_STATUS, account.getStatus());
        return contentValues;
    }

    /**
     * Reads by position: 0 ID, 1 USER_ID, 2 USER_NAME, 3 USER_AVATAR, 4 ORG_ID, 5 POINT, 6
     * ENABLE_STATUS, which is PROJECTS order; a cursor with a different column order fills the
     * wrong fields.
     */
    public QDServiceAccount cursorToService(Cursor cursor) {
        QDServiceAccount account = new QDServiceAccount();
        account.setId(cursor.getString(0));
        account.setUserId(cursor.getString(1));
        account.setUserName(cursor.getString(2));
        account.setUserAvatar(cursor.getString(3));
        account.setOrgId(cursor.getString(4));
        account.setPoint(cursor.getInt(5));
        account.setStatus(cursor.getInt(6));
        return account;
    }

    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    public List<QDServiceAccount> getAccountsWithPoint(int point){
        return QDDbHelper.getInstance().getServiceAccountsWithPoint(point);
    }

    public List<QDServiceAccount> getAllAccounts() {
        return QDDbHelper.getInstance().getServiceAccounts();
    }

    public QDServiceAccount getServiceAccountsWithUserId(String userId) {
        return QDDbHelper.getInstance().getServiceAccountsWithUserId(userId);
    }

    public void insertAccounts(List<QDServiceAccount> accountList) {
        List<ContentValues> list = new ArrayList<>();
        for (QDServiceAccount account : accountList) {
            list.add(serviceToValues(account));
        }
        QDDbHelper.getInstance().insertValuesList(list, TABLE_NAME, PROJECTS);
    }

    /**
     * Only POINT is put, so only that one column is sent as the update; updatePoint("s1", 3) sends
     * {POINT=3} for the account with id s1.
     */
    public void updatePoint(String serviceId,int point){
        ContentValues values = new ContentValues();
        values.put(POINT,point);
        QDDbHelper.getInstance().updateServiceAccount(serviceId,values);
    }

    /**
     * Sends all seven columns, ID included, for the row keyed by the account's own id.
     */
    public void updateServiceAccount(QDServiceAccount account){
        QDDbHelper.getInstance().updateServiceAccount(account.getId(),serviceToValues(account));
    }

    //表名
    public final static String TABLE_NAME = "ServiceAccounts";

    public final static String ID = "ID";
    public final static String USER_ID = "USER_ID";
    public final static String USER_NAME = "USER_NAME";
    public final static String USER_AVATAR = "USER_AVATAR";
    public final static String ORG_ID = "ORG_ID";
    public final static String POINT = "POINT";
    public final static String ENABLE_STATUS = "ENABLE_STATUS";

    public final static String[] PROJECTS = new String[]{ID, USER_ID, USER_NAME,
            USER_AVATAR,ORG_ID,POINT,ENABLE_STATUS};
}
