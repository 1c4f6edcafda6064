/*
 * Builds command 267 with a group id string as its only parameter.
 */
package com.eldanix.base.command.request;

/**
 * 群组成员管理（移动，转让群主）
 */
public class QDRequestSCS extends QDRequest {
    public QDRequestSCS(String value){
        super(value);
    }

    @Override
    public void createCmd(Object groupId) {
        String gid = (String) groupId;
        setCmdCode((short) 267);
        setParam(gid);
    }
}
