/*
 * Turns a message into a send request with code 419, whose content is a JSON object of the
 * message's fields plus the logged-in user's icon as avatar. The message id is also kept in msgId,
 * where getMsgId can read it once the request has been constructed. Missing optional parts are
 * replaced with empty values so that every key is always present.
 */
package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;

import com.google.gson.JsonObject;

public class QDRequestGMSG extends QDRequest {
    public String msgId;

    public QDRequestGMSG(QDMessage message) {
        super(message);
    }

    @Override
    public void createCmd(Object param) {
        QDMessage message = (QDMessage) param;
        msgId = message.getMsgId();
        this.setCmdCode((short) 419);
        JsonObject object = new JsonObject();
        object.addProperty("groupid", message.getGroupId());
        object.addProperty("type", message.getType());
        object.addProperty("msgid", message.getMsgId());
        object.addProperty("subject", message.getSubject());
        object.addProperty("flag", message.getFlag());
        object.addProperty("text", message.getText());
        object.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        object.addProperty("sourcemsgid", message.getSourceMsgId());
        // When present, extdata goes through QDUtil.encoderString before it is stored; when null
        // or empty it becomes an empty string.
        if (TextUtils.isEmpty(message.getExtData())) {
            object.addProperty("extdata", "");
        } else {
            object.addProperty("extdata", QDUtil.encoderString(message.getExtData()));
        }

        // content and file are embedded as parsed JSON objects, not as strings. When absent,
        // content becomes "" but file becomes {}, so the two keys use different empty forms.
        // Malformed JSON in either field makes Gson throw.
        if (TextUtils.isEmpty(message.getContent())) {
            object.addProperty("content", "");
        } else {
            object.add("content", (JsonObject) QDGson.getGson().fromJson(message.getContent(), JsonObject.class));
        }
        if (TextUtils.isEmpty(message.getFileInfo())) {
            object.add("file", new JsonObject());
        } else {
            object.add("file", QDGson.getGson().fromJson(message.getFileInfo(), JsonObject.class));
        }
        this.setContent(object.toString());
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
