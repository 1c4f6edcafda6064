/*
 * Builds a request with code 465 that refers to a single message in a group. Its content is JSON
 * holding groupid plus a msginfo list with one entry, which carries msgid, msgnum as a string,
 * fguid and sender.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

public class QDRequestDGM extends QDRequest {
    public QDRequestDGM(QDMessage message) {
        super(message);
    }

    @Override
    public void createCmd(Object param) {
        QDMessage message = (QDMessage) param;
        this.setCmdCode((short) 465);
        JsonObject object = new JsonObject();
        object.addProperty("groupid", message.getGroupId());
        Map<String, String> map = new HashMap<>();
        map.put("msgid", message.getMsgId());
        map.put("msgnum", String.valueOf(message.getMsgNum()));
        // fguid is the id parsed from the message's file-info JSON, or an empty string when there
        // is no file info. Malformed file-info JSON makes Gson throw during construction.
        if (TextUtils.isEmpty(message.getFileInfo())) {
            map.put("fguid", "");
        } else {
            map.put("fguid", QDGson.getGson().fromJson(message.getFileInfo(), QDFileBody.class).getId());
        }
        map.put("sender", message.getSenderAccount());
        List<Map<String, String>> msginfo = new ArrayList<>();
        msginfo.add(map);
        object.add("msginfo", QDGson.getGson().toJsonTree(msginfo));
        this.setContent(object.toString());
    }
}
