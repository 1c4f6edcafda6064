/*
 * Decodes a meeting notice into a QDAVCmd: after the base class keeps the ack, params 0 to 7 give
 * command name, guid, sender ssid, id, name, platform, date and group id, and the Subject, ExtData
 * and Content-Type properties plus the content fill the rest.
 */
package com.eldanix.base.command.response;

import com.eldanix.base.model.QDAVCmd;

public class QDResponseNTE_AV_MEETING extends QDResponseBaseNte {


    public static final String Subject = "Subject";
    public static final String ExtData = "ExtData";
    public static final String ContentType = "Content-Type";
    public static final String ReceiveUsers = "Receive-Users";

    public QDAVCmd cmd;

    public QDResponseNTE_AV_MEETING(QDResponse response) {
        super(response);
    }

    public QDAVCmd getCmd() {
        return cmd;
    }

    @Override
    public void transResponse(QDResponse response) {
        // Calling super first keeps the ack property, which this override would otherwise skip.
        super.transResponse(response);
        cmd = new QDAVCmd();

        cmd.setCmdName(response.getParam(0));
        cmd.setGuid(response.getParam(1));
        cmd.setSendSSID(response.getParam(2));
        cmd.setSendID(response.getParam(3));
        cmd.setSendName(response.getParam(4));
        cmd.setPlatForm(response.getParam(5));
        // Param 6 is read as a long through getParamToLong; the other params stay strings.
        cmd.setDate(response.getParamToLong(6));
        cmd.setGroupId(response.getParam(7));

        cmd.setSubject(response.getProp(Subject));
        cmd.setExtData(response.getProp(ExtData));
        cmd.setContentType(response.getProp(ContentType));

        cmd.setBody(response.getContent());

    }
}
