/*
 * Builds command 602 whose content is a JSON object holding only the message number and cid taken
 * from a received notice response.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.command.response.QDResponseNTE_MSG;

import com.google.gson.JsonObject;

/**
 * 回复消息
 */
public class QDRequestRCM extends QDRequest {

    public QDRequestRCM(QDResponseNTE_MSG responseNteMsg) {
        super(responseNteMsg);
    }

    @Override
    public void createCmd(Object message) {
        QDResponseNTE_MSG msg = (QDResponseNTE_MSG) message;
        JsonObject json = new JsonObject();
        json.addProperty("msgnum", msg.getMsgNum());
        json.addProperty("cid", msg.getCid());
        // Passing a non-QDResponseNTE_MSG argument fails at the cast above, before any code or
        // content is set.
        setCmdCode((short) 602);
        setContent(json.toString());

    }

}
