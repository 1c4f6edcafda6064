/*
 * Builds command 617 as JSON holding the conversation cid and a msginfo object. msginfo has string
 * fields for one message: its id, its number and its sender. For messages that carry file info,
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
 * 会话消息已阅
 */
public class QDRequestRM extends QDRequest {
    public QDRequestRM(QDMessage mc) {
        super(mc);
    }

    @Override
    public void createCmd(Object value) {
        QDMessage mc = (QDMessage) value;
        setCmdCode((short) 617);
        JsonObject json = new JsonObject();
        json.addProperty("cid", mc.getCid());
        Map<String, String> map = new HashMap<>();
        map.put("msgid", mc.getMsgId());
        // Number is turned into text, e.g. 7 becomes "7".
        map.put("msgnum", mc.getMsgNum()+ "");
        // fguid is added only when file info is present; that text must parse into QDFileBody.
        if (!TextUtils.isEmpty(mc.getFileInfo())) {
            QDFileBody fileBody = QDGson.getGson().fromJson(mc.getFileInfo(), QDFileBody.class);
            map.put("fguid", fileBody.getId());
        }
        map.put("sender", mc.getSenderAccount());
        json.add("msginfo", QDGson.getGson().toJsonTree(map));
        setContent(json.toString());
    }

}
