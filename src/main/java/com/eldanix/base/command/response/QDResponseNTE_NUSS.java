/*
 * Reads a user status notice: after the base class has run, status comes from parameter 0, the
 * user id from parameter 1 and the platform from parameter 4; parameters 2 and 3 are not read
 * here.
 */
package com.eldanix.base.command.response;

public class QDResponseNTE_NUSS extends QDResponseBaseNte {

    public String userID;
    public int status;
    public int platform;

    public QDResponseNTE_NUSS(QDResponse response) {
        super(response);

    }

    @Override
    public void transResponse(QDResponse response) {
        super.transResponse(response);
        status = response.getParamToInt(0);
        userID = response.getParam(1);
        platform = response.getParamToInt(4);
    }

    public String getUserID() {
        return userID;
    }

    public int getStatus() {
        return status;
    }

    public int getPlatform() {
        return platform;
    }


}
