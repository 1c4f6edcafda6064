/*
 * Builds command 768 whose content is the given string, sent as is.
 */
package com.eldanix.base.command.request;

/**
 * 服务器心跳
 */
public class QDRequestSSB extends QDRequest {

    public QDRequestSSB(String s) {
        super(s);
    }

    @Override
    public void createCmd(Object beat) {
        setCmdCode((short) 768);
        setContent((String) beat);
    }
}
