/*
 * Keeps the client's login state and drives the login, heartbeat, logout and kick-out flow over
 * the command channel. Requests go out through sendRequest, and results come back through process,
 * which reads the command code and updates the shared flags isLogined, isLogout and isDroped
 * before notifying the callback managers and serviceListener. onConnect sends the login and starts
 * a heartbeat task every 5 seconds, while onLostConnection stops it. A successful login response
 * clears several local tables and marks the client logged in. Logout tears state down at once when
 * the client is offline; otherwise it waits for the server's reply, with a 5-second local
 * fallback.
 */
package com.eldanix.base.manager;

import android.content.Context;
import android.os.Handler;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDDeviceOnlineCallBackManager;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDLoginOutCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.client.QDIMClient;
import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.request.QDRequestCCL;
import com.eldanix.base.command.request.QDRequestGOP;
import com.eldanix.base.command.request.QDRequestLBOUT;
import com.eldanix.base.command.request.QDRequestLGN;
import com.eldanix.base.command.request.QDRequestOUT;
import com.eldanix.base.command.request.QDRequestSCS;
import com.eldanix.base.command.request.QDRequestSLGA;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.command.response.QDResponseLGN;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDAttendanceGroupDao;
import com.eldanix.base.database.QDDeptDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDPunchDao;
import com.eldanix.base.database.QDPunchRuleDao;
import com.eldanix.base.database.QDRelationDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDFriendManager;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDHttpUtil;
import com.eldanix.base.interfaces.QIConnectListener;
import com.eldanix.base.interfaces.QIServiceListener;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDStringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QDLoginManager extends QDBaseManager implements QIConnectListener {
    public static final String TAG = "QDLoginManager";
    public QDSystemOption loginParams;
    public boolean isLogined;
    public boolean isLogout;
    public boolean isReconnecting;
    public boolean isDroped;
    public String deviceOnlineInfo;
    public QDResultCallBack callBack;
    public LastCmdTimeGetter getter;
    public ScheduledExecutorService ccl;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that built this manager; that thread must have a Looper.
     */
    public Handler handler;

    public QDLoginManager(QIServiceListener serviceListener, Context context) {
        super(serviceListener, null);
        this.context = context;
        this.handler = new Handler();
    }

    public void setReconnecting(boolean reconnecting) {
        isReconnecting = reconnecting;
    }

    public boolean isReconnecting() {
        return isReconnecting;
    }

    public boolean isLogout() {
        return isLogout;
    }

    /**
     * Online needs all three flags: a successful login, no drop since then, and no logout.
     * isLogined below ignores isDroped, so a dropped session still counts as logged in there.
     */
    public boolean isOnline() {
        return isLogined && !isDroped && !isLogout;
    }

    public boolean isLogined() {
        return isLogined && !isLogout;
    }

    public void login(QDSystemOption loginParams) {
        sendRequest(new QDRequestLGN(loginParams));
    }

    public void logoutDevice(int clientId) {
        QDRequestLBOUT request = new QDRequestLBOUT(clientId);
        sendRequest(request);
    }

    public void autoLogin(String accesstoken, QDResultCallBack callBack) {
        this.callBack = callBack;
        QDRequestSLGA request = new QDRequestSLGA(accesstoken);
        sendRequest(request);
    }

    public void scanCodeSuccess(String qrcode) {
        QDRequestSCS request = new QDRequestSCS(qrcode);
        sendRequest(request);
    }

    /**
     * When the client is offline, local teardown and the logout callback run at once, because no
     * server reply can arrive. Otherwise the 5000 ms runnable is a fallback that performs the same
     * teardown if no code-11 response comes in; onLoginOut cancels it when the reply does arrive.
     */
    public void loginOut() {
        if (!isOnline()) {
            onLoginOut();
            QDLoginOutCallBackManager.getInstance().onLoginOut();
            return;
        }
        handler.postDelayed(runnable, 5000);
        QDRequestOUT request = new QDRequestOUT();
        sendRequest(request);
    }

    @Override
    public void onConnect(boolean success) {
        // A successful connect sends the login only when not already online. It also replaces any
        // running heartbeat executor, so only one heartbeat ever runs. A failed connect is
        // reported as a login timeout and passed on as a lost connection.
        QDLog.i(TAG, "onConnect " + success);
        if (success && !isOnline()) {
            login(loginParams);
            if (ccl != null) {
                ccl.shutdownNow();
                ccl = null;
            }
            ccl = Executors.newScheduledThreadPool(1);
            ccl.scheduleAtFixedRate(heartBeat, 0, 5, TimeUnit.SECONDS);
        }

        if (!success) {
            QDLoginCallBackManager.getInstance().onLoginFailed(QDLoginInfo.LOGIN_TIME_OUT, "");
            serviceListener.onLostConnection();
        }
    }

    @Override
    public void onLostConnection() {
        QDLog.e("111111", "onLostConnection");
        // A drop that happens during reconnection is ignored, unless the client was already marked
        // dropped. Otherwise the heartbeat stops and the loss goes to serviceListener.
        if (!isReconnecting || isDroped) {
            isDroped = true;
            if (ccl != null) {
                ccl.shutdown();
                ccl = null;
            }
            serviceListener.onLostConnection();
        }
    }

    @Override
    public boolean process(QDBaseCommand base) {
        if (base instanceof QDResponse) {
            QDResponse response = (QDResponse) base;
            short cmdCode = response.getCmdCode();
            int order = response.getHead().getCmdOrder();
            // A response whose order number is listed in cmdOrders is taken as consumed without
            // any other handling. One matching entry is removed, so a duplicate entry swallows one
            // later response as well.
            if (cmdOrders.contains(order + "")) {
                cmdOrders.remove(order + "");
                return true;
            }
            switch (cmdCode) {
                case 5:
                    if (response.isCollect()) {
                        QDResponseLGN responseLGN = new QDResponseLGN(response);
                        onLoginOK();
                    } else {
                        Map<String, String> prop = response.getAllProps();
                        if (prop.isEmpty()) {
                            // A failed login passes the first parameter, read as an int, as the
                            // error code. Any properties are sent as JSON, or an empty string when
                            // there are none.
                            QDLoginCallBackManager.getInstance().onLoginFailed(QDStringUtil.strToInt(response.getParam(0)), "");
                        } else {
                            QDLoginCallBackManager.getInstance().onLoginFailed(QDStringUtil.strToInt(response.getParam(0)), QDGson.getGson().toJson(prop));
                        }
                    }
                    return true;

                case 11:
                    onLoginOut();
                    QDLoginOutCallBackManager.getInstance().onLoginOut();
                    return true;

                case 775:
                    // This case does not return, so process still returns false for it after
                    // storing and broadcasting the info.
                    deviceOnlineInfo = response.getContent();
                    QDDeviceOnlineCallBackManager.getInstance().onDeviceOnlineInfo(deviceOnlineInfo);
                    break;
                case 266:
                    // The autoLogin result goes to the last callback given to autoLogin. With no
                    // callback set, the response is still reported as handled.
                    if (callBack == null) {
                        return true;
                    }
                    if (response.isCollect()) {
                        callBack.onSuccess(true);
                    } else {
                        callBack.onError(response.getParam(0));
                    }
                    return true;

                case 810:
                    serviceListener.onLoginOut(response.getParamToInt(0));
                    String desc = response.getProp("desc");
                    // serviceListener hears about every code-810 response. Local logout and the
                    // kick-out callback are skipped only when the desc property parses to 12.
                    if (QDStringUtil.strToInt(desc) != 12) {
                        onLoginOut();
                        QDLoginOutCallBackManager.getInstance().onKickOut(QDStringUtil.strToInt(desc));
                    }
                    return true;

                case 113:
                    return true;
                case 114:
                    return true;
                default:
                    break;
            }
        } else if (base instanceof QDRequest) {
            QDRequest request = (QDRequest) base;
            short cmdCode = request.getCmdCode();
            switch (cmdCode) {
                case 5:
                    QDLoginCallBackManager.getInstance().onLoginFailed(QDLoginInfo.LOGIN_TIME_OUT, "");
                    serviceListener.onLostConnection();
                    return true;

                case 266:
                    if (callBack == null) {
                        return true;
                    }
                    callBack.onError("");
                    return true;

                case 113:
                    if (ccl != null) {
                        ccl.shutdownNow();
                    }
                    onLostConnection();
                    return true;
                case 114:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Runs before the flags change: it asks for online devices, sets message send status to 2,
     * clears the attendance, punch, dept, user and relation tables, and starts loading friends.
     * Only after that is the client marked logged in and serviceListener told.
     */
    private void onLoginOK() {
        getOnlineDevice();

        QDMessageDao.getInstance().updateMessageSendStatus(2);
        QDAttendanceGroupDao.getInstance().deleteTable();
        QDPunchDao.getInstance().deleteTable();
        QDPunchRuleDao.getInstance().deleteTable();
        QDLoginCallBackManager.getInstance().onLoginOk();
        QDLoginCallBackManager.getInstance().onProcess("onLoadingFriend");
        QDFriendManager.getInstance().loadAllFriend();
        QDClient.getInstance().getBadWord();
        QDDeptDao.getInstance().deleteTable();
        QDUserDao.getInstance().deleteTable();
        QDRelationDao.getInstance().deleteTable();
        isLogout = false;
        isLogined = true;
        isDroped = false;
        serviceListener.onLoginOk();
    }

    /**
     * Clears the login flags and the stored login state. Unlike onLoginOut, it leaves isLogout
     * unchanged and does not reset the SDK config, IM client or HTTP util.
     */
    public void reset() {
        QDLoginInfo.getInstance().setLogin(false);
        QDLoginInfo.getInstance().save();
        isLogined = false;
        isDroped = false;
    }


    public Runnable heartBeat = new Runnable() {
        @Override
        public void run() {
            // Needs setTimeGetter to have been called before the first successful login. A
            // last-command time of 0 counts as now, so no keep-alive is sent. Example: last
            // command at 10,000 ms and now at 31,000 gives 21,000 > 20,000, so a CCL request goes
            // out; at 29,000 (19,000) nothing is sent.
            if (!isLogined) {
                return;
            }
            long cmdTime = getter.getLastCmdTime();
            if (cmdTime == 0) {
                cmdTime = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            QDLog.i(TAG, "now - lastCmd = " + (now - cmdTime));
            if (now - cmdTime > 20000) {
                doCCL();
            }
        }
    };

    private void doCCL() {
        QDRequestCCL requestCCL = new QDRequestCCL();
        sendRequest(requestCCL);
    }


    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            onLoginOut();
            QDLoginOutCallBackManager.getInstance().onLoginOut();
        }
    };

    private void onLoginOut() {
        // Removing the pending fallback runnable first keeps a server-confirmed logout from
        // tearing down a second time 5 seconds later.
        handler.removeCallbacks(runnable);
        QDSDKConfig.getInstance().reset();
        QDIMClient.getInstance().reset();
        QDHttpUtil.getInstance().reset();
        QDLoginInfo.getInstance().setLogin(false);
        QDLoginInfo.getInstance().save();
        isLogout = true;
        isLogined = false;
        isDroped = false;
    }

    public void setTimeGetter(LastCmdTimeGetter getter) {
        this.getter = getter;
    }

    public interface LastCmdTimeGetter {
        long getLastCmdTime();
    }

    public String getDeviceOnlineInfo() {
        return deviceOnlineInfo;
    }

    public void getOnlineDevice() {
        QDRequestGOP requestGOP = new QDRequestGOP();
        sendRequest(requestGOP);
    }

    public List<String> cmdOrders = new ArrayList<>();

    /**
     * Clears login state through reset and stops the heartbeat at once; no logout request is sent
     * to the server.
     */
    public void exit() {
        reset();
        if (ccl != null) {
            ccl.shutdownNow();
            ccl = null;
        }
    }

    public void setLoginParams(QDSystemOption loginParams) {
        this.loginParams = loginParams;
    }

    public QDSystemOption getLoginParams() {
        return loginParams;
    }

}
