/*
 * Base for command handlers. Subclasses implement process for incoming commands and use the shared
 * helpers to send requests through an injected QISendCmd. Acknowledgements wrap the given text in
 * a QDParamsACK with a command code, 604 by default, and send it as a QDRequestACK. setProcessCmd
 * must be called first; until then, requests are silently dropped.
 */
package com.eldanix.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.param.QDParamsACK;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.request.QDRequestACK;
import com.eldanix.base.interfaces.QICmdProcess;
import com.eldanix.base.interfaces.QISendCmd;
import com.eldanix.base.interfaces.QIServiceListener;

/**
 * 各种Cmd数据发送的基本实现
 */
public abstract class QDBaseManager implements QICmdProcess {

    public static final String TAG = "QDBaseManager";

    /**
     * Kept for subclasses to report service events.
     */
    public QIServiceListener serviceListener;
    public QISendCmd processCmd;
    public Context context;

    public QDBaseManager(QIServiceListener serviceListener, Context context) {
        this.serviceListener = serviceListener;
        this.context = context;
    }

    /**
     * Puts params in the ack field rather than in content as replyMsgAck does; null or empty
     * params send nothing.
     */
    public void replyNTEAck(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        QDParamsACK paramsACK = new QDParamsACK();
        paramsACK.setCmdCode((short) 604);
        paramsACK.setAck(params);
        QDRequestACK replyACK = new QDRequestACK(paramsACK);
        sendRequest(replyACK);
    }

    public void replyMsgAck(String params) {
        replyMsgAck(params, (short) 604);
    }

    /**
     * Puts params in the content field under the caller's code; null or empty params are ignored.
     */
    public void replyMsgAck(String params, short cmdCode) {
        if (TextUtils.isEmpty(params)) {
            return;
        }

        QDParamsACK paramsACK = new QDParamsACK();
        paramsACK.setContent(params);
        paramsACK.setCmdCode(cmdCode);
        QDRequestACK replyACK = new QDRequestACK(paramsACK);
        sendRequest(replyACK);
    }

    /**
     * Returns without sending while no sender is attached.
     */
    public void sendRequest(QDRequest request) {
        if (processCmd == null) {
            return;
        }
        processCmd.sendRequest(request);
    }

    public void setProcessCmd(QISendCmd processCmd) {
        this.processCmd = processCmd;
    }

    @Override
    public abstract boolean process(QDBaseCommand cmd);
}
