/*
 * Builds a request with code 420 whose content is JSON holding the given string under groupid; for
 * example, "g1" gives {"groupid":"g1"}.
 */
package com.eldanix.base.command.request;

import com.google.gson.JsonObject;

public class QDRequestGRM extends QDRequest {
    public QDRequestGRM(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 420);
        String p = (String) param;
        JsonObject object = new JsonObject();
        object.addProperty("groupid", p);
        this.setContent(object.toString());
    }
}
