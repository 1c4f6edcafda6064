/*
 * Singleton client that builds the login, organisation, message and user-info managers, gives each
 * this client as its command sender, and connects them to a command manager and a socket manager.
 * init() must run before anything else: it registers the four managers with the command manager
 * through addResponse, and it routes socket events and responses to the command manager and
 * connection events to the login manager. Outgoing requests go first to the command manager and
 * then to the socket. connectServer keeps the server info so that reconnect can reuse it.
 */
package com.eldanix.base.client;

import android.content.Context;

import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.interfaces.QISendCmd;
import com.eldanix.base.interfaces.QIServiceListener;
import com.eldanix.base.manager.QDCmdManager;
import com.eldanix.base.manager.QDLoginManager;
import com.eldanix.base.manager.QDMsgManager;
import com.eldanix.base.manager.QDOrgManager;
import com.eldanix.base.manager.QDSocketManager;
import com.eldanix.base.manager.QDUserInfoManager;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.util.encrypt.QDEncryptUtil;

public class QDIMClient  implements QISendCmd {
    public static final String TAG = "QDIMClient";
    public static QDIMClient instance;

    /**
     * Lazy creation: the unsynchronised null check keeps later calls cheap, and syncInit checks
     * again under the class lock so two threads racing on the first call cannot both construct an
     * instance.
     */
    public static QDIMClient getInstance(){
        if(instance == null) syncInit();
        return instance;
    }

    public static synchronized void syncInit() {
        if (instance == null) {
            instance = new QDIMClient();
        }
    }

    public QDServerInfo serverInfo;
    public QDSocketManager network;
    public QDCmdManager cmdManager;
    public QDLoginManager loginManager;
    public QDOrgManager orgManager;
    public QDMsgManager msgManager;
    public QDUserInfoManager statusManager;

    public Context context;

    public QDLoginManager getLoginManager() {
        return loginManager;
    }

    public QDOrgManager getOrgManager() {
        return orgManager;
    }

    public QDMsgManager getMsgManager() {
        return msgManager;
    }

    public QDUserInfoManager getStatusManager() {
        return statusManager;
    }

    /**
     * 方案重置启动服务
     */
    public void reset() {
        // Calling this before init() throws NullPointerException, because the manager fields are
        // still null.
        cmdManager.reset();
        network.reset();
        loginManager.exit();
        statusManager.reset();
        QDEncryptUtil.getInstance().reset();
    }

    public boolean isInit;

    /**
     * isInit makes repeat calls no-ops, and synchronized stops two concurrent first calls from
     * building two sets of managers.
     */
    public synchronized void init(Context context, QIServiceListener onEventListener) {
        if (isInit) return;
        this.context = context;
        loginManager = new QDLoginManager(onEventListener, context);
        loginManager.setProcessCmd(this);
        orgManager = new QDOrgManager(context);
        orgManager.setProcessCmd(this);
        msgManager = new QDMsgManager(context);
        msgManager.setProcessCmd(this);
        statusManager = new QDUserInfoManager(context);
        statusManager.setProcessCmd(this);

        cmdManager = new QDCmdManager(onEventListener);
        cmdManager.addResponse(loginManager);
        cmdManager.addResponse(orgManager);
        cmdManager.addResponse(msgManager);
        cmdManager.addResponse(statusManager);
        // The login manager takes its time source from the command manager, so this step has to
        // come after cmdManager is built.
        loginManager.setTimeGetter(cmdManager);

        network = new QDSocketManager();
        network.setEventListener(cmdManager);

        network.setConnectListener(loginManager);

        network.setCmdResponse(cmdManager);

        // The flag is set last, so an exception part way through leaves isInit false and a later
        // call rebuilds everything.
        isInit = true;
    }

    public boolean isSocketConnect() {
        return network.isConnected();
    }

    public void connectServer(QDServerInfo serverInfo) {
        if (network == null) return;
        // The server info is stored before connecting, so reconnect() has it even if this first
        // attempt fails.
        this.serverInfo = serverInfo;
        network.connectServer(serverInfo);
    }

    public void reconnect() {
        // Does nothing until connectServer has been called at least once.
        if (serverInfo == null) return;
        connectServer(serverInfo);
    }

    public void sendRequest(QDRequest request) {
        if (network == null || request == null) return;
        // The request is registered with the command manager before the socket sends it.
        cmdManager.addRequest(request);
        network.sendRequest(request);
    }

    /**
     * Unlike connectServer and sendRequest, this has no null guard, so it also requires init() to
     * have run.
     */
    public void exit() {
        cmdManager.exit();
        network.exit();
        QDEncryptUtil.getInstance().exit();
    }

    public void resetNetwork() {
        network.reset();
    }
}
