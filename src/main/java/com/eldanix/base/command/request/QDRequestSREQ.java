/*
 * Builds command 607 from an audio/video command. The command name, guid, receiver SSID and
 * receiver id are sent as parameters in that order. Subject, content type and receiver name are
 * set as properties, and the command body is the content.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.model.QDAVCmd;

/**
 * 发起音视频请求
 */
public class QDRequestSREQ extends QDRequest {

    /**
     * Public property keys used by createCmd below.
     */
    public static final String subject = "Subject";
    public static final String ContentType = "Content-Type";

    public QDRequestSREQ(QDAVCmd command) {
        super(command);
    }

    @Override
    public void createCmd(Object o) {
        QDAVCmd command = (QDAVCmd) o;
        setCmdCode((short) 607);
        setParam(command.getCmdName());
        setParam(command.getGuid());
        setParam(command.getReceiverSSID());
        setParam(command.getReceiverID());
        setProp(QDRequestSREQ.subject,command.getSubject());
        setProp(QDRequestSREQ.ContentType,command.getContentType());
        setProp("receivename",command.getReceiverName());
        setContent(command.getBody());
    }
}
