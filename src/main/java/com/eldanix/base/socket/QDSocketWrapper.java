/*
 * Wraps a java.net.Socket and its two streams, tracking state in connectStatus instead of asking
 * the socket. connect, read and write report common failures as int codes rather than throwing.
 * Both client classes rely on isConnected and on these codes to decide when a connection is lost.
 */
package com.eldanix.base.socket;

import com.eldanix.base.util.QDLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class QDSocketWrapper {
    public static final String TAG = "QDSocketWrapper";

    public Socket socket;
    public OutputStream outputStream;
    public InputStream inputStream;

    public int connectStatus;        //0 close 1 opened 2 connecting

    public QDSocketWrapper() {
        super();

        socket = null;
        outputStream = null;
        inputStream = null;

        connectStatus = 0;
    }

    /**
     * Each resource is closed in its own try block, so a failure closing one does not stop the
     * others from closing. All three fields are cleared and the status ends at 0.
     */
    public void close() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception e) {
            QDLog.e(TAG, "", e);
        } finally {
            outputStream = null;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            QDLog.e(TAG, "", e);
        } finally {
            inputStream = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            QDLog.e(TAG, "", e);
        } finally {
            socket = null;
        }

        connectStatus = 0;
    }

    /**
     * Returns the resulting status: 1 for connected, 0 for failed, or 2 when the status is already
     * 2 on entry.
     */
    public synchronized int connect(String ip, int port, int timeoutMs) {
        if (connectStatus == 2) {
            return connectStatus;
        }
        try {
            // Any earlier socket is closed before a new one is opened, so the wrapper holds one
            // socket at a time.
            if(socket != null && socket.isConnected()) {
                socket.close();
                socket = null;
            }
            if (connectStatus == 1 && socket != null) {
                socket.close();
                socket = null;
            }

            connectStatus = 2;
            socket = new Socket();

            QDLog.e(TAG, "address : " + ip + ":" + port);
            socket.connect(new InetSocketAddress(ip, port), timeoutMs);
            inputStream = this.socket.getInputStream();
            outputStream = socket.getOutputStream();

            // The status becomes 1 only if the socket reports itself connected after both streams
            // were obtained.
            connectStatus = socket.isConnected() ? 1 : 0;

        } catch (Exception e) {
            QDLog.e(TAG, "", e);
            // Failures are returned as status 0 instead of being thrown.
            connectStatus = 0;
        }

        return connectStatus;
    }

    /**
     * Reflects only connectStatus, which is changed by connect and close. A read returning -1
     * leaves it at 1.
     */
    public synchronized boolean isConnected() {
        return connectStatus == 1;
    }

    /**
     * Blocks in InputStream.read. Returns 0 when the wrapper is not open, -1 on an IOException or
     * end of stream, and otherwise the number of bytes read.
     */
    public int read(byte[] buf) throws Exception {
        int readLen = 0;
        if(connectStatus == 1 && inputStream != null && !socket.isClosed()) {
            try {
                readLen = inputStream.read(buf);
            } catch (IOException e) {
                e.printStackTrace();
                QDLog.e(TAG,e.toString() + " " + e.getMessage());
                return -1;
            }
        }
        return readLen;
    }

    /**
     * Returns buf.length after writing and flushing all of it, or 0 when not open. IOExceptions
     * propagate to the caller.
     */
    public int write(byte[] buf) throws  Exception {
        if (connectStatus == 1 && outputStream != null) {
            outputStream.write(buf);
            outputStream.flush();
            return buf.length;
        }
        return 0;
    }
}
