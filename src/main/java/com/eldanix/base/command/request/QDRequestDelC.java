/*
 * Builds a request with code 599 whose content is JSON holding the given string under recvusers,
 * passed as a single value that is not split.
 */
package com.eldanix.base.command.request;

import com.google.gson.JsonObject;

public class QDRequestDelC extends QDRequest {
    public QDRequestDelC(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        JsonObject object = new JsonObject();
        object.addProperty("recvusers", p);
        this.setCmdCode((short) 599);
        this.setContent(object.toString());
    }
}
