/*
 * Carries the values that QDRequestACK copies into an acknowledgement request: a command code, two
 * parameter strings and a content string. It is a plain mutable holder with no checks on any
 * value.
 */
package com.eldanix.base.command.param;

public class QDParamsACK {
    public static final String TAG = "BAParamsACK";

    /**
     * Used unchanged as the request's command code.
     */
    public short cmdCode;
    public String ack;
    public String ackParam;
    public String content;

    public String getAck() {
        return ack;
    }

    public String getAckParam() {
        return ackParam;
    }

    public short getCmdCode() {
        return cmdCode;
    }

    public String getContent() {
        return content;
    }

    public void setAck(String ack) {
        this.ack = ack;
    }

    public void setAckParam(String ackParam) {
        this.ackParam = ackParam;
    }

    public void setCmdCode(short cmdCode) {
        this.cmdCode = cmdCode;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
