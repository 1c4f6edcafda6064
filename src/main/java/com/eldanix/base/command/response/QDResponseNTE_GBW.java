/*
 * Handles the sensitive-word sync reply: it stores the sync id from the first parameter and, only
 * when the ischange property equals 1, rebuilds the local bad-word table from the JSON list in the
 * content.
 */
package com.eldanix.base.command.response;

import android.text.TextUtils;

import com.eldanix.base.bean.QDBadWord;
import com.eldanix.base.database.QDBadWordDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDCmdUtil;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 获取敏感词
 */

public class QDResponseNTE_GBW extends ABSResponse{

    public String syncId;

    public String getSyncId() {
        return syncId;
    }

    public QDResponseNTE_GBW(QDResponse response) {
        super(response);
    }

    @Override
    public void transResponse(QDResponse response) {

        syncId = response.getParam(0);
        // The int property is turned into a string so it can be compared with "1"; any other
        // value, including 0, leaves the stored words untouched.
        String ischange = response.getPropToInt("ischange") + "";

        if (ischange.equals("1")) {

            // The table is emptied before the content check, so a changed reply with empty content
            // leaves no bad words stored.
            QDBadWordDao.getInstance().deleteTable();

            if (!TextUtils.isEmpty(response.getContent()))
                QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
                    @Override
                    public void parseJson(String json) {

                        List<QDBadWord> badWords = QDGson.getGson().fromJson(json, new TypeToken<List<QDBadWord>>() {
                        }.getType());
                        QDBadWordDao.getInstance().insertBadWord(badWords);
                    }
                });
        }
    }
}
