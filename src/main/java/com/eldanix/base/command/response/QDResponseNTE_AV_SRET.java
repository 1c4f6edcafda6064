/*
 * Decodes a reply notice into a QDAVCmd with the same params 0 to 6 as QDResponseNTE_AV_SREQ, plus
 * param 7 as nReturn and the Reason property, and sets isRequest to 1.
 */
package com.eldanix.base.command.response;

import com.eldanix.base.model.QDAVCmd;

public class QDResponseNTE_AV_SRET extends QDResponseBaseNte {

    public static final String subject = "Subject";
    public static final String contentType = "Content-Type";
    public static final String Reason = "Reason";

    public QDAVCmd cmd;

    public QDResponseNTE_AV_SRET(QDResponse response) {
        super(response);
    }

    public QDAVCmd getCmd() {
        return cmd;
    }

    @Override
    public void transResponse(QDResponse response) {
        super.transResponse(response);
        cmd = new QDAVCmd();

        cmd.setCmdName(response.getParam(0));
        cmd.setGuid(response.getParam(1));
        cmd.setSendSSID(response.getParam(2));
        cmd.setSendID(response.getParam(3));
        cmd.setSendName(response.getParam(4));
        cmd.setPlatForm(response.getParam(5));
        cmd.setDate(response.getParamToLong(6));
        // Param 7 must be an integer string: Integer.valueOf throws on null or non-numeric text,
        // and the exception escapes the constructor chain.
        cmd.setnReturn(Integer.valueOf(response.getParam(7)));

        cmd.setSubject(response.getProp(subject));
        cmd.setReason(response.getProp(Reason));
        cmd.setContentType(response.getProp(contentType));
        cmd.setBody(response.getContent());
        cmd.setIsRequest(1);
    }
}
