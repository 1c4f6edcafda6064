/*
 * Builds command 614 whose content is the given user list string, sent unchanged, with no
 * positional parameters.
 */
package com.eldanix.base.command.request;

/**
 * 得到用户多个用户在线
 */
public class QDRequestMuser extends QDRequest {

    public QDRequestMuser(String userList){
        super(userList);
    }

    @Override
    public void createCmd(Object userList) {
        String users = (String) userList;
        setCmdCode((short) 614);
        setContent(users);
    }
}
