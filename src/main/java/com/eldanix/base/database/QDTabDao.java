/*
 * Stores tab entities in the TABS table and reads them back, with QDDbHelper doing the database
 * work. Each tab's chat list is kept in one text column as Gson JSON: tabToValues serializes it on
 * the way in and cursorToTab parses it on the way out. insertTabList renumbers the sort field from
 * list position before the batch insert, so stored order follows the order of the list given.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.http.QDGson;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * tab表
 */

public class QDTabDao {
    public static final String TABLE_NAME = "TABS";
    public static final String ID = "ID";
    public static final String NAME = "NAME";
    public static final String SORT = "SORT";
    public static final String STATUS = "STATUS";
    public static final String CHAT_INFO = "CHAT_INFO";

    /**
     * cursorToTab reads columns by position, so a cursor must list them in this order.
     */
    public static final String[] PROJECTS = {ID, NAME, SORT, STATUS, CHAT_INFO};

    public QDTabDao() {
    }

    public static QDTabDao instance = null;

    /**
     * 获取实例
     */
    public static QDTabDao getInstance() {
        if (instance == null) {
            instance = new QDTabDao();
        }
        return instance;
    }


    private ContentValues tabToValues(QDTabEntity tab) {
        ContentValues values = new ContentValues();
        values.put(ID, tab.getId());
        values.put(NAME, tab.getName());
        values.put(SORT, tab.getSort());
        values.put(STATUS, tab.getStatus());
        // The whole chat list is flattened into one JSON string, which cursorToTab turns back into
        // a list.
        values.put(CHAT_INFO, QDGson.getGson().toJson(tab.getChats()));
        return values;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 游标转化 tab
     */
    public QDTabEntity cursorToTab(Cursor cursor) {
        QDTabEntity tab = new QDTabEntity();
        tab.setId(cursor.getString(0));
        tab.setName(cursor.getString(1));
        tab.setSort(cursor.getInt(2));
        tab.setStatus(cursor.getInt(3));
        String chatsStr = cursor.getString(4);
        // Null or empty text gives an empty list, so callers get a list rather than null for tabs
        // saved without chats.
        if(TextUtils.isEmpty(chatsStr)){
            tab.setChats(new ArrayList<>());
        }else {
            // The anonymous TypeToken keeps the generic element type, so Gson builds ChatEntity
            // objects instead of untyped maps.
            tab.setChats(QDGson.getGson().fromJson(chatsStr, new TypeToken<List<QDTabEntity.ChatEntity>>() {
            }.getType()));
        }
        return tab;
    }

    /**
     * 插入tab
     */
    public void insertTab(QDTabEntity tab) {
        QDDbHelper.getInstance().insertValues(tabToValues(tab), TABLE_NAME, PROJECTS);
    }

    /**
     * 插入tab
     */
    public void insertTabList(List<QDTabEntity> tabList) {
        List<ContentValues> listValues = new ArrayList<>();
        for (int index = 0, size = tabList.size(); index < size; index++) {
            QDTabEntity tab = tabList.get(index);
            // Overwrites each entity's sort with its index, changing the caller's objects: tabs
            // [a, b, c] are stored with sort 0, 1 and 2.
            tab.setSort(index);
            listValues.add(tabToValues(tab));
        }
        QDDbHelper.getInstance().insertValuesList(listValues, TABLE_NAME, PROJECTS);
    }

    /**
     * 获取tab by id
     */
    public QDTabEntity getTabById(String tabId) {
        return QDDbHelper.getInstance().getTabById(tabId);
    }

    /**
     * 获取tab列表
     */
    public List<QDTabEntity> getTabList() {
        return QDDbHelper.getInstance().getTabList();
    }

    /**
     * 根据status获取tab列表
     */
    public List<QDTabEntity> getTabListByStatus(int status) {
        return QDDbHelper.getInstance().getTabListByStatus(status);
    }

}
