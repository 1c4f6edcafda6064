/*
 * Builds a request with code 280 that carries the given string as its syncid property and has no
 * content.
 */
package com.eldanix.base.command.request;

public class QDRequestGBW extends QDRequest {
    public QDRequestGBW(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 280);
        this.setProp("syncid", p);
    }
}
