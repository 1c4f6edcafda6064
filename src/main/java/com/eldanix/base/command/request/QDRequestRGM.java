/*
 * Builds command 450 as JSON holding the group id and a msginfo object. msginfo has string fields
 * describing one message: its id, its number and its sender. For messages that carry file info,
 * msginfo also holds the file id.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * 群组消息已阅
 */
public class QDRequestRGM extends QDRequest {

    public QDRequestRGM(QDMessage mc) {
        super(mc);
    }

    @Override
    public void createCmd(Object value) {
        QDMessage mc = (QDMessage) value;
        setCmdCode((short) 450);
        JsonObject json = new JsonObject();
        json.addProperty("groupid", mc.getGroupId());
        Map<String, String> map = new HashMap<>();
        map.put("msgid", mc.getMsgId());
        // Stored as a string, e.g. message number 42 becomes "42".
        map.put("msgnum", mc.getMsgNum()+ "");
        // fguid is added only when file info is present, and that text must parse into QDFileBody.
        if (!TextUtils.isEmpty(mc.getFileInfo())) {
            QDFileBody fileBody = QDGson.getGson().fromJson(mc.getFileInfo(), QDFileBody.class);
            map.put("fguid", fileBody.getId());
        }
        map.put("sender", mc.getSenderAccount());
        // Built from a HashMap, so the key order in the serialized msginfo is not fixed.
        json.add("msginfo", QDGson.getGson().toJsonTree(map));
        setContent(json.toString());
    }

}
