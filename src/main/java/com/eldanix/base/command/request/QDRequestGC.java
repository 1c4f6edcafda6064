/*
 * Builds a parameterless request that sets only command code 611.
 */
package com.eldanix.base.command.request;

public class QDRequestGC extends QDRequest {
    public QDRequestGC() {
        super(null);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 611);
    }
}
