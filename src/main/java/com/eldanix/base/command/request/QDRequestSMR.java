/*
 * Builds command 603 whose content is JSON with the cid, subject, message number, sender and ctype
 * of one message.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.bean.QDMessage;

import com.google.gson.JsonObject;

/**
 * 系统消息已阅
 */
public class QDRequestSMR extends QDRequest {

    /**
     * Accepts any object, but createCmd casts it to QDMessage and throws ClassCastException for
     * anything else.
     */
    public QDRequestSMR(Object object) {
        super(object);
    }

    @Override
    public void createCmd(Object value) {
        QDMessage msg = (QDMessage) value;
        setCmdCode((short) 603);
        JsonObject json = new JsonObject();
        json.addProperty("cid",msg.getCid());
        json.addProperty("subject", msg.getSubject());
        json.addProperty("msgnum", msg.getMsgNum());
        json.addProperty("sender", msg.getSenderAccount());
        json.addProperty("ctype", msg.getCtype());
        setContent(json.toString());
    }
}
