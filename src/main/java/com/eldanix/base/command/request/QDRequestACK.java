/*
 * Builds an acknowledgement request from QDParamsACK. The code is copied from the params, ack and
 * then ackParam are added as parameters in that order, and the content is set.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.command.param.QDParamsACK;

public class QDRequestACK extends QDRequest {

    public static final String TAG = "QDRequestACK";

    public QDRequestACK(QDParamsACK param) {
        super(param);
    }

    @Override
    public void createCmd(Object param) {
        QDParamsACK p = (QDParamsACK) param;
        this.setCmdCode(p.getCmdCode());
        this.setParam(p.getAck());
        this.setParam(p.getAckParam());
        this.setContent(p.getContent());
    }
}
