/*
 * Builds a request with code 201 that carries the given string as its parameter and an empty
 * SyncID property.
 */
package com.eldanix.base.command.request;

public class QDRequestGOM extends QDRequest {

    public QDRequestGOM(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 201);
        this.setParam(p);
        this.setProp("SyncID", "");
    }
}
