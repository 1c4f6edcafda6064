/*
 * Synchronous counterpart of the queued client. Each call blocks the calling thread on its own
 * socket wrapper, and there are no threads, queues or events. Requests are written directly, and
 * responses are read until a complete command is buffered.
 */
package com.eldanix.base.socket;

import com.eldanix.base.command.cmdbase.QDDataBuffer;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.manager.QDSocketExManager;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.util.QDLog;

public class QDSocketClientEx {
    public static final String TAG = "QDSocketClientEx";

    public QDSocketWrapper socket;

    public QDSocketClientEx() {
        super();

        socket = new QDSocketWrapper();
    }

    public void close() {
        socket.close();
    }

    /**
     * Returns isConnected() rather than the status code. A status of 2 therefore reads as false,
     * the same as a failure.
     */
    public synchronized boolean connect(QDServerInfo server) {
        //connect允许内部自行关闭原有的链接
        socket.connect(server.getIp(), server.getPort(), 3 * 1000);
        return socket.isConnected();
    }

    /**
     * Uses a fresh buffer on each call, so any bytes after the first complete command are dropped
     * on return. Returns null on -1, or on 0 while disconnected.
     */
    public QDResponse getResponse() throws Exception {
        if(!socket.isConnected()) {
            return null;
        }
        byte[] readBuf = new byte[1024 * 8];
        QDDataBuffer buffer = new QDDataBuffer();
        do {
            int bytesReaded = socket.read(readBuf);
            if (bytesReaded < 0 || (bytesReaded == 0 && !socket.isConnected())) {
                return null;
            }
            buffer.writeByteArray(readBuf, 0, bytesReaded);
        } while (!buffer.checkCommand());

        QDResponse rsp = new QDResponse(buffer.readFirstCmd());
        QDLog.e(TAG, "" + rsp.toString());
        return rsp;
    }

    /**
     * Reads only if the write returned a positive byte count. A 0 from an unopened wrapper gives
     * null.
     */
    public QDResponse getSingleResponse(QDRequest req) throws Exception {
        int ret = sendRequest(req);
        return ret > 0 ? getResponse() : null;
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public int sendRequest(QDRequest req) throws Exception {
        if(!socket.isConnected()) {
            return 0;
        }
        QDLog.e(TAG, "" + req.toString());
        return socket.write(req.toBytes());
    }

    /**
     * Reads and hands each complete command to the listener until the listener returns true or the
     * connection ends. The result of the send is not checked.
     */
    public void getResponse(QDRequest req, QDSocketExManager.CmdResponseListener listener) throws Exception {
        if(!socket.isConnected()) {
            return;
        }

        byte[] readBuf = new byte[1024 * 8];
        QDDataBuffer buffer = new QDDataBuffer();
        sendRequest(req);
        while (true) {
            int readLen = socket.read(readBuf);
            if (readLen < 0 || (readLen == 0 && !socket.isConnected())) {
                return;
            }
            buffer.writeByteArray(readBuf, 0, readLen);

            while (buffer.checkCommand()) {

                QDResponse rsp = new QDResponse(buffer.readFirstCmd());
                QDLog.e(TAG, "" + rsp.toString());
                if(listener.onResponse(rsp)){
                    return;
                }
            }
        }
    }
}
