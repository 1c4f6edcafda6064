/*
 * Builds send-message command 601, whose whole payload is one JSON text built from a message bean.
 * The receiver account and name become a one-element list under the to key. The sender avatar is
 * read from the login-info singleton. Optional parts are filled with defaults when empty. The
 * message id is copied onto the request during createCmd and returned by getMsgId.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * 发送消息
 */
public class QDRequestMSG extends QDRequest {

    /**
     * Null until createCmd runs and copies the id from the message bean.
     */
    public String msgId;

    public QDRequestMSG(QDMessage message) {
        super(message);
    }

    /**
     * Returns a list with one map whose keys are id and name, e.g. to a and name Ann give one
     * entry with id a and name Ann.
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
        setCmdCode((short) 601);
        JsonObject json = new JsonObject();
        msgId =msg.getMsgId();
        json.addProperty("msgid",msg.getMsgId());
        json.add("to", QDGson.getGson().toJsonTree(getRev(msg.getReceiverAccount(), msg.getReceiverName())));
        json.addProperty("type", msg.getType());
        json.addProperty("subject", msg.getSubject());
        json.addProperty("flag", msg.getFlag());
        json.addProperty("text", msg.getText());
        json.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        json.addProperty("sourcemsgid",msg.getSourceMsgId());
        // TextUtils.isEmpty treats null and empty alike, so either case sends an empty string.
        if (TextUtils.isEmpty(msg.getExtData())) {
            json.addProperty("extdata", "");
        } else {
            json.addProperty("extdata", QDUtil.encoderString((msg.getExtData())));
        }
        if (TextUtils.isEmpty(msg.getContent())) {
            json.addProperty("content", "");
        } else {
            // Non-empty content must be JSON object text, because it is parsed into a JsonObject
            // and nested as an object, not as a string.
            json.add("content", QDGson.getGson().fromJson(msg.getContent(), JsonObject.class));
        }
        if (TextUtils.isEmpty(msg.getFileInfo())) {
            // Unlike content, missing file info becomes an empty object rather than an empty
            // string.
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
