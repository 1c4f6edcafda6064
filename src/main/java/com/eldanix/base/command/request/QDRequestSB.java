/*
 * Builds command 904 with one integer parameter.
 */
package com.eldanix.base.command.request;

/**
 * 发送心跳
 */
public class QDRequestSB extends QDRequest {

    public QDRequestSB(int value){
        super(value);
    }

    @Override
    public void createCmd(Object value) {
        // A null argument throws NullPointerException on unboxing.
        int number = (int) value;
        setCmdCode((short) 904);
        setParam(number);
    }
}
