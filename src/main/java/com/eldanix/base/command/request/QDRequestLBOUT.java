/*
 * Builds command 12 with an integer group id as its only parameter.
 */
package com.eldanix.base.command.request;

/**
 * 聊天室成员退出
 */
public class QDRequestLBOUT extends QDRequest {

    public QDRequestLBOUT(int groupId) {
        super(groupId);
    }

    @Override
    public void createCmd(Object sid) {
        // Unboxing cast: a null argument throws NullPointerException and a non-Integer throws
        // ClassCastException.
        int groupId = (int) sid;
        setCmdCode((short) 12);
        setParam(groupId);
    }

}
