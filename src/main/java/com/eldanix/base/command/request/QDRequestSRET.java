/*
 * Builds command 608 replying to an audio/video command. Six parameters go in order: name, guid,
 * receiver SSID, receiver id, platform and return value. Content type, subject, reason and
 * receiver name are set as properties, and the body is the content.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.model.QDAVCmd;

/**
 * 发起音视频响应回复
 */
public class QDRequestSRET extends QDRequest {

    /**
     * Property key constants used by createCmd; Reason appears only in this reply, not in the
     * request.
     */
    public static final String subject = "Subject";
    public static final String contentType = "Content-Type";
    public static final String reason = "Reason";

    public QDRequestSRET(QDAVCmd command) {
        super(command);
    }

    @Override
    public void createCmd(Object o) {
        QDAVCmd command = (QDAVCmd) o;
        setCmdCode((short) 608);
        setParam(command.getCmdName());
        setParam(command.getGuid());
        setParam(command.getReceiverSSID());
        setParam(command.getReceiverID());
        setParam(command.getPlatForm());
        setParam(command.getnReturn());
        setProp(QDRequestSRET.contentType,command.getContentType());
        setProp(QDRequestSRET.subject,command.getSubject());
        setProp(QDRequestSRET.reason,command.getReason());
        setProp("receivename", command.getReceiverName());
        setContent(command.getBody());
    }

}
