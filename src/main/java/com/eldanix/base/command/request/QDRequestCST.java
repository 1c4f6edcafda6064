/*
 * Builds a request with code 0x301 whose single parameter is the given int, boxed as an Object and
 * unboxed in createCmd.
 */
package com.eldanix.base.command.request;

public class QDRequestCST extends QDRequest {
    public QDRequestCST(int param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        int p = (int) param;
        this.setCmdCode((short) 0x301);
        this.setParam(p);
    }
}
