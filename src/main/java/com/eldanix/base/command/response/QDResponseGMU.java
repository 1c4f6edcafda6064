/*
 * Stores a user list from a response: for non-empty content, QDCmdUtil.parseCmdContent passes a
 * JSON string to the callback, which Gson reads as a List of QDUser and inserts through QDUserDao.
 */
package com.eldanix.base.command.response;

import android.text.TextUtils;

import com.eldanix.base.bean.QDUser;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDCmdUtil;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public class QDResponseGMU extends ABSResponse {

    public QDResponseGMU(QDResponse response) {
        super(response);
    }


    @Override
    public void transResponse(QDResponse response) {
        // Empty content returns at once, so nothing is written to the database.
        if (TextUtils.isEmpty(response.getContent())) {
            return;
        }
        QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
            @Override
            public void parseJson(String json) {
                List<QDUser> userList = QDGson.getGson().fromJson(json, new TypeToken<List<QDUser>>() {
                }.getType());
                QDUserDao.getInstance().insertUserList(userList);
            }
        });
    }


}
