/*
 * Builds a parameterless request that sets only command code 775.
 */
package com.eldanix.base.command.request;

public class QDRequestGOP extends QDRequest {
    public QDRequestGOP() {
        super(null);
    }

    @Override
    public void createCmd(Object param) {
        this.setCmdCode((short) 775);
    }
}
