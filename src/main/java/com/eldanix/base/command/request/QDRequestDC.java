/*
 * Builds a request with code 612 whose content is JSON holding the given string under gid; for
 * example, "g1" gives {"gid":"g1"}.
 */
package com.eldanix.base.command.request;

import com.google.gson.JsonObject;

public class QDRequestDC extends QDRequest {
    public QDRequestDC(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 612);
        JsonObject object = new JsonObject();
        object.addProperty("gid", p);
        this.setContent(object.toString());
    }
}
