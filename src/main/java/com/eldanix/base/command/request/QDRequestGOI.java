/*
 * Builds a request with code 202 that carries the given string as its parameter and an empty
 * SyncID property.
 */
package com.eldanix.base.command.request;

public class QDRequestGOI extends QDRequest {
    public QDRequestGOI(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 202);
        this.setParam(p);
        this.setProp("SyncID", "");
    }
}
