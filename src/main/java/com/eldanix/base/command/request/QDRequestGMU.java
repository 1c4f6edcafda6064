/*
 * Builds a request with code 0xcc (204) whose parameter is always 0 and whose content is the given
 * string.
 */
package com.eldanix.base.command.request;

public class QDRequestGMU extends QDRequest {

    public QDRequestGMU(String param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        String p = (String) param;
        this.setCmdCode((short) 0xcc);
        this.setParam(0);
        this.setContent(p);
    }
}
