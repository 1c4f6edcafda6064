/*
 * Builds a request that carries only command code 0x71; its constructor passes null, which
 * createCmd ignores.
 */
package com.eldanix.base.command.request;

public class QDRequestCCL extends QDRequest {
    public static final String TAG = "QDRequestCCL";

    public QDRequestCCL() {
        super(null);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 0x71);
    }
}
