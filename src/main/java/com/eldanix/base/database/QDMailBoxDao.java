/*
 * Stores per-mailbox state in the MailBoxInfo table: an email key, a load-more flag, two
 * timestamps and two spare text fields. Whole rows are converted by infoToValues and cursorToInfo.
 * The update methods instead build ContentValues holding only the columns they change and pass
 * them to QDDbHelper.updateMailBoxInfo along with the email. Reads and deletes are forwarded to
 * the same helper.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDMailBoxInfo;

import java.util.ArrayList;
import java.util.List;

public class QDMailBoxDao {
    public static final String TABLE_NAME = "MailBoxInfo";
    public static final String EMAIL = "EMAIL";
    public static final String ENABLE_LOAD_MORE = "ENABLE_LOAD_MORE";
    public static final String LAST_TIME = "LAST_TIME";
    public static final String REFRESH_TIME = "REFRESH_TIME";
    public static final String EXT_DATA1 = "EXT_DATA1";
    public static final String EXT_DATA2 = "EXT_DATA2";

    /**
     * cursorToInfo relies on this order: index 0 is EMAIL, 1 is ENABLE_LOAD_MORE read as int, 2 is
     * LAST_TIME and 3 is REFRESH_TIME read as long, and 4 and 5 are the spare fields.
     */
    public static final String[] PROJECTS = new String[]{
            EMAIL, ENABLE_LOAD_MORE, LAST_TIME, REFRESH_TIME, EXT_DATA1, EXT_DATA2};

    public static QDMailBoxDao instance;

    public static QDMailBoxDao getInstance() {
        if (instance == null) {
            instance = new QDMailBoxDao();
        }
        return instance;
    }

    /**
     * The bean's load time is written to the LAST_TIME column, so the getter name and the column
     * name differ.
     */
    public ContentValues infoToValues(QDMailBoxInfo info) {
        ContentValues values = new ContentValues();
        values.put(EMAIL, info.getEmail());
        values.put(ENABLE_LOAD_MORE, info.getEnableLoadMore());
        values.put(LAST_TIME, info.getLoadTime());
        values.put(REFRESH_TIME, info.getRefreshTime());
        values.put(EXT_DATA1, info.getExtData1());
        values.put(EXT_DATA2, info.getExtData2());
        return values;
    }

    /**
     * Reads the current row by position. LAST_TIME is fed back into setLoadTime, which mirrors
     * infoToValues.
     */
    public QDMailBoxInfo cursorToInfo(Cursor cursor) {
        QDMailBoxInfo info = new QDMailBoxInfo();
        info.setEmail(cursor.getString(0));
        info.setEnableLoadMore(cursor.getInt(1));
        info.setLoadTime(cursor.getLong(2));
        info.setRefreshTime(cursor.getLong(3));
        info.setExtData1(cursor.getString(4));
        info.setExtData2(cursor.getString(5));
        return info;
    }

    public List<QDMailBoxInfo> getEnableLoadMoreBoxList() {
        return QDDbHelper.getInstance().getEnableLoadMoreBoxList();
    }

    public List<QDMailBoxInfo> getAllMailBoxList() {
        return QDDbHelper.getInstance().getAllMailBoxList();
    }

    public List<String> getMailBoxEmailList() {
        return QDDbHelper.getInstance().getMailBoxEmailList();
    }

    public QDMailBoxInfo getMailBoxInfoWithEmail(String email) {
        return QDDbHelper.getInstance().getMailBoxInfoWithEmail(email);
    }

    public void deleteMailBoxInfo(String email) {
        QDDbHelper.getInstance().deleteMailBoxInfoWithEmail(email);
    }

    /**
     * Forwards any list directly, including an empty one; unlike
     * QDMailDao.deleteMailWithNotInEmailList, there is no size check here.
     */
    public void deleteMailBoxInfoWithNotInEmailList(List<String> emailList) {
        QDDbHelper.getInstance().deleteMailBoxInfoWithNotInEmailList(emailList);
    }

    public void insertBox(QDMailBoxInfo info) {
        ContentValues values = infoToValues(info);
        QDDbHelper.getInstance().insertValues(values, TABLE_NAME, PROJECTS);
    }

    /**
     * All infos are converted first and then sent in one helper call. An empty list still reaches
     * the helper as an empty valueList.
     */
    public void insertBoxList(List<QDMailBoxInfo> infoList) {
        List<ContentValues> valueList = new ArrayList<>();
        for (QDMailBoxInfo info : infoList) {
            ContentValues values = infoToValues(info);
            valueList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valueList, TABLE_NAME, PROJECTS);
    }

    /**
     * Only REFRESH_TIME is put into the values handed to the helper, with the row chosen by email.
     */
    public void updateMailBoxInfoRefreshTimeWithEmail(String email, long refreshTime) {
        ContentValues values = new ContentValues();
        values.put(REFRESH_TIME, refreshTime);
        QDDbHelper.getInstance().updateMailBoxInfo(values, email);
    }

    /**
     * Writes the load time and 0 into ENABLE_LOAD_MORE in the same values, so both go through one
     * helper call. The next method writes the time without the flag.
     */
    public void updateMailBoxInfoLoadCompleteWithEmail(String email, long loadTime) {
        ContentValues values = new ContentValues();
        values.put(LAST_TIME, loadTime);
        values.put(ENABLE_LOAD_MORE, 0);
        QDDbHelper.getInstance().updateMailBoxInfo(values, email);
    }

    public void updateMailBoxInfoLoadTimeWithEmail(String email, long loadTime) {
        ContentValues values = new ContentValues();
        values.put(LAST_TIME, loadTime);
        QDDbHelper.getInstance().updateMailBoxInfo(values, email);
    }
}
