/*
 * Builds command 266 with two parameters in order: the account, then the login token passed
 * through encryptPwd.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.encrypt.QDAES256;

/**
 * 初始化后更新登录数据
 */
public class QDRequestSLGA extends QDRequest {

    public QDRequestSLGA(String account){
        super(account);
    }

    @Override
    public void createCmd(Object account) {
        String acc = (String) account;
        setCmdCode((short) 266);
        setParam(acc);
        // The token is read from the login-info singleton when the command is built, so it must
        // already be stored.
        setParam(QDAES256.encryptPwd(QDLoginInfo.getInstance().getLoginToken()));
    }

}
