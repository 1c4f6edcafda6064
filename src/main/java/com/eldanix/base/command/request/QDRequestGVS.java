/*
 * Builds command 620 with one account string as its only parameter; a non-String argument fails
 * the cast in createCmd.
 */
package com.eldanix.base.command.request;

/**
 * 得到用户资料
 */
public class QDRequestGVS extends QDRequest {

    public QDRequestGVS(String value){
        super(value);
    }

    @Override
    public void createCmd(Object value) {
        String account = (String) value;
        setParam(account);
        setCmdCode((short) 620);
    }

}
