/*
 * Builds a request with code 32 that carries the given string as its only parameter.
 */
package com.eldanix.base.command.request;

public class QDRequestGMC extends QDRequest {
    public QDRequestGMC(String p) {
        super(p);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 32);
        this.setParam(p);
    }
}
