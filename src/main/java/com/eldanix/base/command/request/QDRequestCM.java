/*
 * Builds a request with command code 610 that sends the given string as its content.
 */
package com.eldanix.base.command.request;

public class QDRequestCM extends QDRequest {
    public QDRequestCM(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 610);
        this.setContent(p);
    }
}
