/*
 * Holds one QDSocketClientEx, created on the first connectServerEx and reused afterwards, and
 * forwards each call to it. Before that client exists, each method falls back: sendRequest returns
 * 0, both response getters return null, isConnected returns false, and the void methods do
 * nothing. Calls run synchronously and return the client's result directly.
 */
package com.eldanix.base.manager;

import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.socket.QDSocketClientEx;

/**
 * Title: QDSocketExManager <br>
 * Description:Socket连接管理类，用于特定的Socket连接来或请求 <br>
 */
public class QDSocketExManager {

    public static final String TAG = "QDSocketExManager";
    //长连接
    public QDSocketClientEx socketClientEx;

    // **********************************************************************
    // 连接特定的服务器，并获得连接是否成功的结果
    // **********************************************************************

    public boolean connectServerEx(QDServerInfo server) {
        // The client is created only once; later connects, including after closeSocketEx, reuse
        // the same object.
        if (socketClientEx == null)
            socketClientEx = new QDSocketClientEx();
        return socketClientEx.connect(server);
    }

    // **********************************************************************
    // 发送请求
    // **********************************************************************

    public int sendRequest(QDRequest data) throws Exception {
        if (socketClientEx != null)
            return socketClientEx.sendRequest(data);
        // 0 here means no client has been created yet.
        return 0;
    }

    // **********************************************************************
    // 接收数据的回调接口
    // **********************************************************************
    public interface CmdResponseListener {
        boolean onResponse(QDResponse response) throws Exception;
    }

    // **********************************************************************
    // 获取一个响应
    // **********************************************************************
    public QDResponse getResponse() throws Exception {
        if (socketClientEx != null)
            return socketClientEx.getResponse();
        return null;
    }
    // **********************************************************************
    // 根据请求，获取某些响应
    // **********************************************************************

    public void getResponse(QDRequest request, CmdResponseListener listener) throws Exception {
        if (socketClientEx != null)
            socketClientEx.getResponse(request, listener);
    }

    // **********************************************************************
    // 根据请求，获取某些响应
    // **********************************************************************
    public QDResponse getSingleResponse(QDRequest request) throws Exception {
        if (socketClientEx != null)
            return socketClientEx.getSingleResponse(request);
        return null;
    }

    /**
     * Closes the link but keeps the reference, so isConnected still asks the client and
     * connectServerEx reconnects the same object.
     */
    public void closeSocketEx() {
        if (socketClientEx != null)
            socketClientEx.close();
    }

    public boolean isConnected() {
        if (socketClientEx == null)
            return false;
        return socketClientEx.isConnected();
    }

}
