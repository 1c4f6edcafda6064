/*
 * Builds a command by parsing a data buffer; isCollect treats a command status of 0 as success,
 * the same test ABSResponse uses.
 */
package com.eldanix.base.command.response;

import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.cmdbase.QDDataBuffer;

public class QDResponse extends QDBaseCommand {
    public static final String TAG = "BACommandResponse";

    public QDResponse(QDDataBuffer data) {
        parseData(data);
    }

    public boolean isCollect() {
        return getHead().getCmdStatus() == 0;
    }

}
