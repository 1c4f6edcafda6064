/*
 * Builds a request with code 448 from a message. Its JSON content carries only the message's group
 * id and message number, as groupid and msgnum, and every other message field is ignored.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.bean.QDMessage;

import com.google.gson.JsonObject;

public class QDRequestGSR extends QDRequest {
    public QDRequestGSR(QDMessage message) {
        super(message);
    }

    @Override
    public void createCmd(Object param) {
        QDMessage message = (QDMessage) param;
        this.setCmdCode((short) 448);
        JsonObject object = new JsonObject();
        object.addProperty("groupid", message.getGroupId());
        object.addProperty("msgnum", message.getMsgNum());
        this.setContent(object.toString());
    }
}
