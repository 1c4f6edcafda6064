/*
 * Builds command 11 with no parameters, properties or content.
 */
package com.eldanix.base.command.request;

/**
 * 登出
 */
public class QDRequestOUT extends QDRequest {
    public QDRequestOUT() {
        super(null);
    }

    @Override
    public void createCmd(Object value) {
        setCmdCode((short) 11);
    }
}
