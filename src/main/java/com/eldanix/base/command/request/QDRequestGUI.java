/*
 * Builds command 205 from an account string, which is sent as its only positional parameter.
 */
package com.eldanix.base.command.request;

/**
 * 修改自身资料
 */
public class QDRequestGUI extends QDRequest {

    public QDRequestGUI(String account){
        super(account);
    }

    @Override
    public void createCmd(Object account) {
        String acc = (String) account;
        setCmdCode((short) 205);
        setParam(acc);
    }

}
