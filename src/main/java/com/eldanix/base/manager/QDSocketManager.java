/*
 * Owns one QDSocketClient at a time and registers itself as that client's connect, event and
 * command listener. It forwards connect, lost-connection and send callbacks to listeners set by
 * the caller, and drops them when none is set. connectServer replaces any existing client, first
 * reporting a lost connection and detaching the old one. reset and exit detach, stop and forget
 * the client. close only stops it.
 */
package com.eldanix.base.manager;

import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.interfaces.QICmdProcess;
import com.eldanix.base.interfaces.QIConnectListener;
import com.eldanix.base.interfaces.QIEventListener;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.socket.QDSocketClient;

/**
 * Title: QDSocketManager Description:Socket连接管理类，用于正常通信的Socket连接
 */
public class QDSocketManager implements QIConnectListener, QIEventListener, QICmdProcess {
    public static final String TAG = "QDSocketManager";

    public QDSocketClient socketClient;

    //连接监听类
    public QIConnectListener connect;
    //网络请求发送监听类
    public QIEventListener event;
    //命令处理监听类
    public QICmdProcess cmdProcess;

    /**
     * 关闭
     */
    public void close() {
        // Unlike reset, this keeps the client and its listeners attached.
        if (socketClient != null)
            socketClient.stop();
    }

    /**
     * 连接服务器
     *
     * @param server
     */
    public synchronized void connectServer(QDServerInfo server) {
        // The lost connection is reported before detaching, so the outer listener learns the old
        // link has ended.
        if (socketClient != null) {
            onLostConnection();
            // Listeners are cleared before stop, so callbacks from the stopping client no longer
            // reach this manager.
            socketClient.setConnectListener(null);
            socketClient.setEventListener(null);
            socketClient.setCmdResponse(null);
            socketClient.stop();
        }
        socketClient = new QDSocketClient();
        socketClient.setConnectListener(this);
        socketClient.setEventListener(this);
        socketClient.setCmdResponse(this);
        // The method is synchronized, so replacing the client and starting the new connection
        // happen as one step for concurrent connectServer calls.
        socketClient.connectServer(server);
    }

    public void exit() {
        reset();
    }

    /**
     * 是否连接上
     *
     * @return
     */
    public boolean isConnected() {
        if (socketClient == null)
            return false;
        return socketClient.isConnected();
    }

    @Override
    public void onCmdSendFailed(QDRequest request) {
        if (event != null)
            event.onCmdSendFailed(request);
    }

    /**
     * 命令发送成功
     */
    @Override
    public void onCmdSendOK(QDRequest request) {
        if (event != null)
            event.onCmdSendOK(request);
    }

    @Override
    public void onConnect(boolean success) {
        if (connect != null)
            connect.onConnect(success);
    }

    /**
     * 连接丢失
     */
    @Override
    public void onLostConnection() {
        if (connect != null)
            connect.onLostConnection();
    }

    @Override
    public boolean process(QDBaseCommand request) {
        // null and outgoing requests are refused with false; anything else is cast to QDResponse,
        // so a command that is neither would throw ClassCastException.
        if (request == null || request instanceof QDRequest)
            return false;
        QDResponse response = (QDResponse) request;
        cmdProcess.process(response);
        return true;
    }

    public void reset() {
        if (socketClient == null)
            return;
        socketClient.setConnectListener(null);
        socketClient.setEventListener(null);
        socketClient.setCmdResponse(null);
        socketClient.stop();
        socketClient = null;
    }

    /**
     * 发送请求
     *
     * @param data
     */
    public void sendRequest(QDRequest data) {
        // Without a client the send is reported as failed at once, through the event listener.
        if (socketClient != null)
            socketClient.sendRequest(data);
        else
            onCmdSendFailed(data);
    }

    public void setCmdResponse(QICmdProcess callback) {
        cmdProcess = callback;
    }

    public void setConnectListener(QIConnectListener callback) {
        connect = callback;
    }

    public void setEventListener(QIEventListener cmdResponse) {
        this.event = cmdResponse;
    }

}
