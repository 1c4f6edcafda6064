/*
 * Builds command 600, adding the property offlinemsg=1 only when the boolean flag is true.
 */
package com.eldanix.base.command.request;

/**
 * 获取离线消息
 */
public class QDRequestOLF extends QDRequest {
    public QDRequestOLF(boolean type) {
        super(type);
    }

    @Override
    public void createCmd(Object type) {
        // Unboxing: a null argument throws NullPointerException.
        boolean forceFlag = (Boolean) type;
        if (forceFlag) {
            setProp("offlinemsg", 1);
        }
        setCmdCode((short) 600);
    }
}
