package com.eldanix.base.command.request;

import android.text.TextUtils;

import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;

import unnamed.JsonObject;

public class QDRequestGMSG extends QDRequest {
    public String msgId;

    public QDRequestGMSG(QDMessage message) {
        super(message);
    }

    @Override
    public void createCmd(Object param) {
        QDMessage message = (QDMessage) param;
        // Kept so that a response can be matched back to this message.
        msgId = message.getMsgId();
        this.setCmdCode((short) 419);
        JsonObject object = new JsonObject();
        object.put("groupid", message.getGroupId());
        object.put("type", message.getType());
        object.put("msgid", message.getMsgId());
        object.put("subject", message.getSubject());
        object.putNumber("flag", message.getFlag());
        object.put("text", message.getText());
        object.put("avatar", QDLoginInfo.getInstance().getUserIcon());
        object.put("sourcemsgid", message.getSourceMsgId());
        // Extra data is sent encoded by QDUtil.encoderString; an empty value is sent as an empty
        // string.
        if (TextUtils.isEmpty(message.getExtData())) {
            object.put("extdata", "");
        } else {
            object.put("extdata", QDUtil.encoderString(message.getExtData()));
        }

        // Content is stored as a JSON string and embedded as a nested object; if it is empty, an
        // empty string is sent instead of an object.
        if (TextUtils.isEmpty(message.getContent())) {
            object.put("content", "");
        } else {
            object.putElement("content", (JsonObject) QDGson.getGson().fromJson(message.getContent(), JsonObject.class));
        }
        // An empty file info is sent as an empty object, not an empty string.
        if (TextUtils.isEmpty(message.getFileInfo())) {
            object.putElement("file", new JsonObject());
        } else {
            object.putElement("file", QDGson.getGson().fromJson(message.getFileInfo(), JsonObject.class));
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
