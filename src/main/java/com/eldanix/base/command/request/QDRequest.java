/*
 * Base class for outgoing requests. Each constructor stamps the next order number from a static
 * counter, and the one-argument constructor then calls the subclass's createCmd to set the code,
 * parameters and content. status records send progress using the CMD_ constants, which callers
 * set.
 */
package com.eldanix.base.command.request;

import com.eldanix.base.command.QDBaseCommand;

public abstract class QDRequest extends QDBaseCommand {

    public static final String TAG = "BACommandRequest";

    public static final int CMD_DEFAULT = 0;
    public static final int CMD_SENDING = 1;
    public static final int CMD_SENDOK= 2;
    public static final int CMD_SENDFAILED = 3;
    public static final int CMD_RESPOSED = 4;

    public int status = CMD_DEFAULT;
    /**
     * Shared by every request. It wraps to 0 after reaching Integer.MAX_VALUE, so the largest
     * order handed out is MAX_VALUE - 1.
     */
    public static int cmdOrder = 0;

    public abstract void createCmd(Object param);

    public QDRequest() {
        this.setCmdOrder(createCmdOrder());
    }

    /**
     * createCmd runs inside this constructor, before a subclass's own field initializers. A
     * subclass field with an explicit initializer would therefore overwrite what createCmd
     * assigned to it.
     */
    public QDRequest(Object param) {
        setCmdOrder(createCmdOrder());
        createCmd(param);
    }

    public static int createCmdOrder() {
        if (cmdOrder >= Integer.MAX_VALUE) {
            cmdOrder = 0;
        }
        return cmdOrder++;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public byte[] toBytes() {
        return super.toBytes();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
