/*
 * Base for notice responses that keeps the "ack" property; overriding subclasses call
 * super.transResponse first so ack is still filled.
 */
package com.eldanix.base.command.response;

public class QDResponseBaseNte extends ABSResponse {

    public static final String ACK = "ack";
    public String ack;

    public QDResponseBaseNte(QDResponse response) {
        super(response);
    }

    public String getAck() {
        return ack;
    }

    @Override
    public void transResponse(QDResponse response) {
        ack = response.getProp(ACK);
    }
}
