/*
 * Builds a request with code 0x01d2 (466) whose content is the given string, unchanged.
 */
package com.eldanix.base.command.request;

public class QDRequestGMS extends QDRequest {

    public QDRequestGMS(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 0x01d2);
        this.setContent(p);
    }
}
