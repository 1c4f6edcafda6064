/*
 * Stores and loads sensitive words (QDBadWord) in the BadWords table through QDDbHelper, covering
 * bulk insert, full read and table deletion. Only type, word and level are written and read; the
 * ID column is touched by neither direction.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.eldanix.base.bean.QDBadWord;

import java.util.ArrayList;
import java.util.List;

public class QDBadWordDao {
    public static QDBadWordDao instance;
    public static final String TABLE_NAME = "BadWords";

    public static final String ID = "ID";
    public static final String TYPE = "TYPE";
    public static final String WORD = "WORD";
    public static final String LEVEL = "LEVEL";

    /**
     * Write column list; ID is left out, and no bean field is stored in it.
     */
    public static final String[] PROJECTS = new String[]{TYPE, WORD, LEVEL};

    public static QDBadWordDao getInstance() {
        if (null == instance) {
            instance = new QDBadWordDao();
        }
        return instance;
    }

    private ContentValues wordToValues(QDBadWord badWord) {
        ContentValues values = new ContentValues();
        values.put(TYPE, badWord.getType());
        values.put(WORD, badWord.getWord());
        values.put(LEVEL, badWord.getLevel());
        return values;
    }

    public QDBadWord cursorToWord(Cursor cursor) {
        QDBadWord word = new QDBadWord();
        // Columns are looked up by name, so this works with any column order, as long as TYPE,
        // WORD and LEVEL are present in the cursor.
        word.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
        word.setWord(cursor.getString(cursor.getColumnIndex(WORD)));
        word.setLevel(cursor.getInt(cursor.getColumnIndex(LEVEL)));
        return word;
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        QDDbHelper.getInstance().deleteTable(TABLE_NAME);
    }

    /**
     * 获取所有敏感词
     *
     * @return List<QDBadWord>
     */
    public List<QDBadWord> getAllWords() {
        return QDDbHelper.getInstance().getAllWords();
    }

    /**
     * 批量插入敏感词
     *
     * @param wordList List
     */
    public void insertBadWord(List<QDBadWord> wordList) {
        List<ContentValues> valuesList = new ArrayList<>();
        // Each word becomes one ContentValues, and the whole list goes to the helper in one call.
        for (QDBadWord badWord : wordList) {
            ContentValues values = wordToValues(badWord);
            valuesList.add(values);
        }
        QDDbHelper.getInstance().insertValuesList(valuesList, TABLE_NAME, PROJECTS);
    }


}
