/*
 * Keeps saved stickers (QDEmoji) in the Emoji table and forwards all storage work to QDDbHelper;
 * deletes and time updates address rows by file path. Stickers enter in two ways. From a local
 * path, the file name becomes the name. From a chat message, a network sticker is built from the
 * message's JSON content, or a file sticker from its file path and file info. Reads use column
 * names, so column order does not matter.
 */
package com.eldanix.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.eldanix.base.bean.QDEmoji;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;

import java.io.File;
import java.util.List;

import com.google.gson.JsonObject;

public class QDEmojiDao {
    public static QDEmojiDao instance;
    public static final String TABLE_NAME = "Emoji";

    public static final String ID = "ID";
    public static final String PATH = "PATH";
    public static final String SORT = "SORT";
    public static final String TIME = "TIME";
    /**
     * The constant is named GROUP but holds the column name GROUPS; SQL built from this class must
     * use the constant's value.
     */
    public static final String GROUP = "GROUPS";
    public static final String TYPE = "TYPE";
    public static final String EXT_DATA = "EXT_DATA";
    public static final String NAME = "NAME";

    /**
     * ID is not written; the delete and time-update methods address rows by PATH.
     */
    public static final String[] PROJECTS = new String[]{PATH, SORT, TIME, GROUP, TYPE, EXT_DATA, NAME};

    /**
     * Creates the shared instance on first call.
     */
    public static QDEmojiDao getInstance() {
        if (null == instance) {
            instance = new QDEmojiDao();
        }
        return instance;
    }

    private ContentValues emojiToValues(QDEmoji emoji) {
        ContentValues values = new ContentValues();
        values.put(PATH, emoji.getPath());
        values.put(SORT, emoji.getSort());
        values.put(TIME, emoji.getTime());
        values.put(GROUP, emoji.getGroup());
        values.put(TYPE, emoji.getType());
        values.put(EXT_DATA, emoji.getExtData());
        values.put(NAME, emoji.getName());
        return values;
    }

    public QDEmoji cursorToEmoji(Cursor cursor) {
        QDEmoji emoji = new QDEmoji();
        // Columns are found by name, so the cursor may order them freely but must include all
        // seven.
        emoji.setPath(cursor.getString(cursor.getColumnIndex(PATH)));
        emoji.setSort(cursor.getInt(cursor.getColumnIndex(SORT)));
        emoji.setTime(cursor.getLong(cursor.getColumnIndex(TIME)));
        emoji.setGroup(cursor.getString(cursor.getColumnIndex(GROUP)));
        emoji.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        emoji.setExtData(cursor.getString(cursor.getColumnIndex(EXT_DATA)));
        emoji.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        return emoji;
    }

    /**
     * 删除多条emoji
     *
     * @param pathList List
     */
    public void deleteEmoji(List<String> pathList) {
        QDDbHelper.getInstance().deleteEmoji(pathList);
    }

    /**
     * 获取所有emoji
     *
     * @return List<QDEmoji>
     */
    public List<QDEmoji> getAllEmoji() {
        return QDDbHelper.getInstance().getAllEmoji();
    }

    /**
     * 插入emoji
     *
     * @param path String
     */
    public void insertEmoji(String path) {
        // Only path and name are set; for example, "dir/a.gif" stores the name "a.gif", and the
        // other fields keep QDEmoji's defaults.
        File file = new File(path);
        QDEmoji emoji = new QDEmoji();
        emoji.setPath(path);
        emoji.setName(file.getName());
        QDDbHelper.getInstance().insertValues(emojiToValues(emoji), TABLE_NAME, PROJECTS);
    }

    /**
     * 更新多条emoji的时间
     *
     * @param pathList List
     */
    public void updateEmojiTime(List<String> pathList) {
        QDDbHelper.getInstance().updateEmojiTime(pathList);
    }

    /**
     * 删除一条emoji
     *
     * @param path String
     */
    public void deleteEmoji(String path) {
        QDDbHelper.getInstance().deleteEmoji(path);
    }

    /**
     * 更新一条emoji的时间
     *
     * @param path String
     */
    public void updateEmojiTime(String path) {
        QDDbHelper.getInstance().updateEmojiTime(path);
    }

    /**
     * 从消息中插入一条emoji
     *
     * @param msg QDMessage
     */
    public void insertEmoji(QDMessage msg) {
        QDEmoji emoji = new QDEmoji();
        // equalsIgnoreCase makes "EMOTS" and "emots" both select the network branch; a null type
        // throws here.
        if (msg.getType().equalsIgnoreCase("emots")) {
            // 创建网络表情
            String content = msg.getContent();
            // The content must be a JSON object with a string "url" field. The url becomes the
            // name, the whole content is kept as ext data, and the type is set to 2.
            String url = QDGson.getGson().fromJson(content, JsonObject.class).get("url").getAsString();
            emoji.setName(url);
            emoji.setExtData(content);
            emoji.setType(2);
        } else {
            // 创建文件表情
            if (!TextUtils.isEmpty(msg.getFilePath())) {
                emoji.setPath(msg.getFilePath());
            }
            // fileInfo is parsed as QDFileBody JSON, and its name is used only when it is
            // non-empty; the type is not set in this branch.
            QDFileBody fileBody = QDGson.getGson().fromJson(msg.getFileInfo(), QDFileBody.class);
            if (!TextUtils.isEmpty(fileBody.getName())){
                emoji.setName(fileBody.getName());
            }
            emoji.setExtData(msg.getFileInfo());
        }
        // Both branches share this single insert with the full PROJECTS column list.
        QDDbHelper.getInstance().insertValues(emojiToValues(emoji), TABLE_NAME, PROJECTS);
    }
}
