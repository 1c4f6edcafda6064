/*
 * Reads one user: for non-empty content, the JSON handed to the callback is parsed by Gson into
 * user, and unlike QDResponseGMU nothing is written to the database.
 */
package com.eldanix.base.command.response;

import android.text.TextUtils;

import com.eldanix.base.bean.QDUser;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDCmdUtil;

public class QDResponseGUI extends ABSResponse {

    public QDUser user;

    public QDResponseGUI(QDResponse response) {
        super(response);
    }

    public QDUser getUser() {
        return user;
    }

    @Override
    public void transResponse(QDResponse response) {
        // With empty content user stays null, so getUser callers must handle null.
        if (TextUtils.isEmpty(response.getContent())) {
            return;
        }
        QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
            @Override
            public void parseJson(String json) {
                user = QDGson.getGson().fromJson(json, QDUser.class);
            }
        });
    }
}
