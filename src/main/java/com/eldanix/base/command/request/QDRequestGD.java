/*
 * Builds a parameterless request that sets only command code 131.
 */
package com.eldanix.base.command.request;

public class QDRequestGD extends QDRequest {
    public QDRequestGD() {
        super(null);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 131);
    }
}
