/*
 * Decodes a request notice into a QDAVCmd the way QDResponseNTE_AV_MEETING does, but reads only
 * params 0 to 6, with no group id or extra data, and sets isRequest to 0.
 */
package com.eldanix.base.command.response;

import com.eldanix.base.model.QDAVCmd;

public class QDResponseNTE_AV_SREQ extends QDResponseBaseNte {

    public static final String subject = "Subject";
    public static final String contentType = "Content-Type";

    public QDAVCmd cmd;

    public QDResponseNTE_AV_SREQ(QDResponse response) {
        super(response);
    }

    public QDAVCmd getCmd() {
        return cmd;
    }

    @Override
    public void transResponse(QDResponse response) {
        // Keeps the ack from the base class before the command fields are filled.
        super.transResponse(response);
        cmd = new QDAVCmd();

        cmd.setCmdName(response.getParam(0));
        cmd.setGuid(response.getParam(1));
        cmd.setSendSSID(response.getParam(2));
        cmd.setSendID(response.getParam(3));
        cmd.setSendName(response.getParam(4));
        cmd.setPlatForm(response.getParam(5));
        cmd.setDate(response.getParamToLong(6));

        cmd.setSubject(response.getProp(subject));
        cmd.setContentType(response.getProp(contentType));
        cmd.setBody(response.getContent());
        // 0 here and 1 in QDResponseNTE_AV_SRET are the values that tell the two notice kinds
        // apart in QDAVCmd.
        cmd.setIsRequest(0);
    }
}
