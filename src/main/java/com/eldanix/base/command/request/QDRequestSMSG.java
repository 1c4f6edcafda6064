/*
 * Builds command 615 from a message bean, with the same JSON layout as the send-message request
 * but without an avatar field. The single receiver is wrapped as a one-element list under the to
 * key. Empty optional fields get default values. The message id is copied onto the request during
 * createCmd and returned by getMsgId.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * 发送系统消息
 */
public class QDRequestSMSG extends QDRequest {

    /**
     * Null until createCmd runs.
     */
    public String msgId;

    public QDRequestSMSG(QDMessage message) {
        super(message);
    }

    /**
     * Returns a list holding exactly one map with keys id and name.
     */
    private List<Map<String, String>> getRev(String to, String name) {
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> data = new HashMap<>();
        data.put("id", to);
        data.put("name", name);
        list.add(data);
        return list;
    }

    @Override
    public void createCmd(Object message) {
        QDMessage msg = (QDMessage) message;
        setCmdCode((short) 615);
        JsonObject json = new JsonObject();
        msgId= msg.getMsgId();
        json.addProperty("msgid",msg.getMsgId());
        json.add("to", QDGson.getGson().toJsonTree(getRev(msg.getReceiverAccount(), msg.getReceiverName())));
        json.addProperty("type", msg.getType());
        json.addProperty("subject", msg.getSubject());
        json.addProperty("flag", msg.getFlag());
        json.addProperty("text", msg.getText());
        if (TextUtils.isEmpty(msg.getExtData())) {
            json.addProperty("extdata", "");
        } else {
            json.addProperty("extdata", QDUtil.encoderString(msg.getExtData()));
        }
        // Non-empty content must be JSON object text; null or empty content sends an empty string
        // instead.
        if (TextUtils.isEmpty(msg.getContent())) {
            json.addProperty("content", "");
        } else {
            json.add("content", QDGson.getGson().fromJson(msg.getContent(), JsonObject.class));
        }
        // Missing file info is sent as an empty object rather than an empty string.
        if (TextUtils.isEmpty(msg.getFileInfo())){
            json.add("file", new JsonObject());
        } else {
            json.add("file", QDGson.getGson().fromJson(msg.getFileInfo(), JsonObject.class));
        }
        setContent(json.toString());
    }

    public String getMsgId(){
        return msgId;
    }
}
