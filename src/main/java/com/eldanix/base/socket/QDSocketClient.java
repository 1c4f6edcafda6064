/*
 * Runs a queued, multi-threaded client over one socket wrapper, with each role on its own
 * single-thread executor. Callers queue requests with sendRequest; the write thread drains
 * sendQueue onto the socket. The read thread, started only after a successful connectServer, reads
 * bytes into dataBuffer, cuts out complete commands as QDResponse objects and posts them as
 * events. Send results and connection loss are also posted to eventQueue, and the dispatch thread
 * hands them to the listeners. The threads share the isStop flag, the queues and four lock
 * objects. For a response with command code 5, the read thread waits until the dispatcher has
 * processed that response.
 */
package com.eldanix.base.socket;

import android.os.Handler;
import android.os.Message;

import com.eldanix.base.command.cmdbase.QDDataBuffer;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.interfaces.QICmdProcess;
import com.eldanix.base.interfaces.QIConnectListener;
import com.eldanix.base.interfaces.QIEventListener;
import com.eldanix.base.interfaces.QISendCmd;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.util.QDCmdCode;
import com.eldanix.base.util.QDLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class QDSocketClient implements QISendCmd {
    public static final String TAG = "QDSocketClient";

    /**
     * sendLock guards adding to and polling sendQueue. eventLock does the same for eventQueue.
     * dispatchLock is held while one event is delivered. readLock is the monitor for the
     * command-code-5 handshake between the read and dispatch threads.
     */
    public final Object sendLock = new Object();
    public final Object eventLock = new Object();
    public final Object dispatchLock = new Object();
    public final Object readLock = new Object();

    public QIConnectListener connectListener;
    public QIEventListener eventListener;
    public QICmdProcess cmdProcess;

    public QDSocketWrapper socket;
    public QDDataBuffer dataBuffer;
    public LinkedBlockingQueue<QDRequest> sendQueue;
    /**
     * Holds the events waiting to be delivered; only the dispatch thread removes them.
     */
    public LinkedBlockingQueue<BAEvent> eventQueue;

    /**
     * Each executor is created lazily by its start method and is null until then; stop() sets all
     * three back to null.
     */
    public ExecutorService threadDispatch;
    public ExecutorService threadRead;
    public ExecutorService threadWrite;

    /**
     * Set by stop() and by the dispatcher when it delivers a lost-connection event. The read and
     * write loops end once it is true, but the dispatch loop keeps going until eventQueue is
     * empty.
     */
    public boolean isStop = false;

    /**
     * Only builds the wrapper and the queues; no connection is made and no thread is started until
     * connectServer or sendRequest.
     */
    public QDSocketClient() {
        super();

        socket = new QDSocketWrapper();
        dataBuffer = new QDDataBuffer();

        sendQueue = new LinkedBlockingQueue<>();
        eventQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Sets the flag before shutdownNow, so any loop that survives the interrupt still exits on its
     * next check. Because socket ends up null, a later connectServer reports failure and
     * isConnected returns false.
     */
    public void stop() {
        isStop = true;
        if (threadRead != null) {
            threadRead.shutdownNow();
        }
        if (threadWrite != null) {
            threadWrite.shutdownNow();
        }
        if (threadDispatch != null) {
            threadDispatch.shutdownNow();
        }
        if (socket != null) {
            socket.close();
        }
        socket = null;
        threadRead = null;
        threadWrite = null;
        threadDispatch = null;
    }

    /**
     * Queues the response under eventLock, then makes sure a dispatcher exists to deliver it.
     */
    private void postCmdResponseEvent(QDResponse rsp) {
        synchronized (eventLock) {
            BAEvent event = new BAEvent();
            event.event = BAEvent.EVENT_RESPONSE;
            event.param = rsp;
            eventQueue.add(event);
        }
        startDispatchThread();
    }

    private void postCmdSendFailedEvent(QDRequest req) {
        synchronized (eventLock) {
            BAEvent event = new BAEvent();
            event.event = BAEvent.EVENT_SEND_FAIL;
            event.param = req;
            eventQueue.add(event);
        }
        startDispatchThread();
    }

    private void postCmdSendOKEvent(QDRequest req) {
        synchronized (eventLock) {
            BAEvent event = new BAEvent();
            event.event = BAEvent.EVENT_SEND_OK;
            event.param = req;
            eventQueue.add(event);
        }
        startDispatchThread();
    }

    /**
     * Queues the lost-connection event first, then one send-failed event for the in-flight request
     * and one for each request still in sendQueue. Iterating does not remove them, so they stay
     * queued. When the dispatcher delivers the loss it sets isStop, but the failure events queued
     * behind it are still delivered because that loop drains the queue first.
     */
    private void postLostConnectionEvent(QDRequest currReq) {
        synchronized (eventLock) {
            BAEvent event = new BAEvent();
            event.event = BAEvent.EVENT_LOST_CONNECTION;
            eventQueue.add(event);
        }

        if (currReq != null) {
            postCmdSendFailedEvent(currReq);
        }
        for (QDRequest req : sendQueue) {
            postCmdSendFailedEvent(req);
        }
        startDispatchThread();
    }

    /**
     * Creates a dispatcher only when none exists, so repeated posts reuse one thread. After stop()
     * sets the field to null, the next post creates a new one.
     */
    private void startDispatchThread() {
        if (threadDispatch == null) {
            threadDispatch = Executors.newSingleThreadExecutor();
            threadDispatch.execute(new DispatchRunnable());
        }
    }

    private void startReadThread() {
        if (threadRead == null) {
            threadRead = Executors.newSingleThreadExecutor();
            threadRead.execute(new ReadRunnable());
        }
    }

    private void startWriteThread() {
        if (threadWrite == null) {
            threadWrite = Executors.newSingleThreadExecutor();
            threadWrite.execute(new WriteRunnable());
        }
    }

    /**
     * Runs the blocking connect, with a 15000 ms timeout (1000 * 15), on a throwaway executor. The
     * status is passed through a Handler built with the no-argument constructor. That constructor
     * binds to the calling thread's Looper, so handleMessage runs on the caller's thread, and that
     * thread needs a Looper.
     */
    @Override
    public void connectServer(final QDServerInfo server) {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The temporary connect executor is no longer needed once its single result has
                // arrived.
                service.shutdownNow();
                if (connectListener == null) {
                    return;
                }
                // arg1 carries the wrapper's status: 1 means connected and 0 means failed. A
                // status of 2 matches neither branch, so the listener is not called.
                if (msg.arg1 == 1) {
                    // The read thread starts before the listener hears of success. The write
                    // thread starts separately, on the first sendRequest.
                    startReadThread();
                    connectListener.onConnect(true);
                } else if (msg.arg1 == 0) {
                    connectListener.onConnect(false);
                }
            }
        };
        service.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // socket is null after stop(), which is reported as a failed connection.
                if (socket == null) {
                    msg.arg1 = 0;
                } else {
                    msg.arg1 = socket.connect(server.getIp(), server.getPort(), 1000 * 15);
                }
                handler.sendMessage(msg);
            }
        });
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * The request is queued even when there is no connection. In that case the write thread's
     * connection check posts a lost-connection event, which reports every queued request as
     * failed.
     */
    @Override
    public void sendRequest(QDRequest req) {
        synchronized (sendLock) {
            sendQueue.add(req);
        }
        startWriteThread();
    }

    public void setCmdResponse(QICmdProcess cmdProcess) {
        this.cmdProcess = cmdProcess;
    }

    public void setConnectListener(QIConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setEventListener(QIEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * param is a QDRequest for send-OK and send-fail events, a QDResponse for response events, and
     * unset for lost-connection events.
     */
    public class BAEvent {
        public static final int EVENT_LOST_CONNECTION = 0x00;
        public static final int EVENT_SEND_OK = 0x01;
        public static final int EVENT_SEND_FAIL = 0x03;
        public static final int EVENT_RESPONSE = 0x04;
        public int event;
        public Object param;

        private BAEvent() {}
    }

    public class DispatchRunnable implements Runnable {
        private DispatchRunnable() {}

        @Override
        public void run() {
            QDLog.e(TAG, "startDispatch!!!!!");
            // With isStop true and 3 events queued, the loop still runs 3 more passes before it
            // exits.
            while (!isStop || eventQueue.size() > 0) {
                if (eventQueue.size() == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    continue;
                }
                BAEvent event;
                synchronized (eventLock) {
                    event = eventQueue.poll();
                }
                if (event != null) {
                    synchronized (dispatchLock) {
                        switch (event.event) {
                            case BAEvent.EVENT_SEND_OK:
                                // Send results are dropped without notice when either listener is
                                // unset, even though only eventListener is called.
                                if (connectListener == null || eventListener == null) {
                                    break;
                                }
                                eventListener.onCmdSendOK((QDRequest) event.param);
                                break;
                            case BAEvent.EVENT_SEND_FAIL:
                                if (connectListener == null || eventListener == null) {
                                    break;
                                }
                                eventListener.onCmdSendFailed((QDRequest) event.param);
                                break;
                            case BAEvent.EVENT_RESPONSE:
                                QDResponse rsp = (QDResponse) event.param;
                                if (cmdProcess != null) {
                                    cmdProcess.process(rsp);
                                }
                                // The dispatcher can only take readLock after the read thread has
                                // entered wait(), so this notify cannot arrive before the wait
                                // starts.
                                synchronized (readLock) {
                                    // release the read thread waiting on this command
                                    if (rsp.getCmdCode() == 5) {
                                        readLock.notifyAll();
                                    }
                                }
                                break;
                            case BAEvent.EVENT_LOST_CONNECTION:
                                if (connectListener == null) {
                                    break;
                                }
                                // Ends the read and write loops. Events already queued behind this
                                // one are still delivered.
                                isStop = true;
                                QDLog.e(TAG, "dispatch lost connection");
                                connectListener.onLostConnection();
                                break;
                        }
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }

                // A 1 ms pause between events. An interrupt here, for example from stop(), returns
                // at once and can leave events undelivered.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    QDLog.e(TAG, "", e);
                    Thread.interrupted();
                    return;
                }
            }
            QDLog.e(TAG, "---------------------------DispatchRunnable!!!!!");
        }
    }

    public class ReadRunnable implements Runnable {
        private ReadRunnable() {}

        @Override
        public void run() {
            QDLog.e(TAG, "ReadRunnable!!!!!");
            // 8192-byte scratch buffer that is reused for every socket read.
            byte[] readBuf = new byte[1024 * 8];
            while (!isStop) {
                if (!socket.isConnected()) {
                    postLostConnectionEvent(null);
                    break;
                }
                // Extracts any complete command already buffered before reading again. If one read
                // brings in two commands, the second is handled on the next pass without blocking
                // in read.
                if (dataBuffer.checkCommand()) {
                    QDDataBuffer cmdData = dataBuffer.readFirstCmd();
                    if (cmdData != null) {
                        QDResponse rsp = new QDResponse(cmdData);
                        QDLog.i(TAG, "+++++++++++++++++++ response +++++++++++++++++++++++++\n" + rsp.toString());
                        QDLog.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                        // The post is made while holding readLock, so the dispatcher's notify for
                        // command code 5 waits until this thread has released the lock inside
                        // wait().
                        synchronized (readLock) {
                            postCmdResponseEvent(rsp);
                            // wait until the dispatcher has processed this command
                            if (rsp.getCmdCode() == 5) {
                                try {
                                    readLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            QDLog.e(TAG, "", e);
                            break;
                        }
                        continue;
                    }
                }

                int readLen = 0;
                try {
                    // Blocks until data arrives. The wrapper returns -1 for an IOException or end
                    // of stream, and 0 when it is not open.
                    readLen = socket.read(readBuf);
                    if (readLen == -1) {
                        dataBuffer.clear();
                        QDLog.e(TAG, "read exception lost connection");
                        postLostConnectionEvent(null);
                    }
                } catch (Exception e) {
                    QDLog.e(TAG, "", e);
                    dataBuffer.clear();
                    QDLog.e(TAG, "read exception lost connection");
                    postLostConnectionEvent(null);
                    break;
                }
                // A read of 0 or less means the connection is gone. The partial buffer is
                // discarded so stale bytes cannot merge with later data.
                if (readLen <= 0) {
                    dataBuffer.clear();
                    QDLog.e(TAG, "read read <= 0 lost connection");
                    postLostConnectionEvent(null);
                    break;
                }

                // Appends only the bytes actually read; the rest of readBuf holds leftovers from
                // earlier reads.
                dataBuffer.writeByteArray(readBuf, 0, readLen);
                // An interrupt, such as from shutdownNow in stop(), is treated as a lost
                // connection.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    QDLog.e(TAG, "", e);
                    postLostConnectionEvent(null);
                    break;
                }
            }
            QDLog.e(TAG, "---------------------------ReadRunnable!!!!!");
        }
    }

    public class WriteRunnable implements Runnable {
        private WriteRunnable() {}

        @Override
        public void run() {
            QDLog.e(TAG, "WriteRunnable!!!!!");
            while (!isStop) {
                // Reporting the loss here also reports every request still queued as failed.
                if (!socket.isConnected()) {
                    postLostConnectionEvent(null);
                    break;
                }
                if (sendQueue.size() == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    continue;
                }
                QDRequest currReq;
                synchronized (sendLock) {
                    currReq = sendQueue.poll();
                }
                if (currReq != null) {
                    // Logging is wrapped so that a failure in it cannot stop the send. The elapsed
                    // time is measured from the request's getTime().
                    try{
                        QDLog.e(TAG,"test---------------------request--------------------------\n" +currReq.toString());
                        QDLog.e(TAG,QDCmdCode.getCmdName(currReq.getCmdCode()) + "  end----------------------"+(System.currentTimeMillis() - currReq.getTime())+"-------------------------------");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    int writeLen;
                    try {
                        // An exception reports this request and all queued ones as failed, and
                        // ends the write thread.
                        writeLen = socket.write(currReq.toBytes());
                    } catch (Exception e) {
                        QDLog.i(TAG, "", e);
                        QDLog.e(TAG, "write exception lost connection");
                        postLostConnectionEvent(currReq);
                        break;
                    }
                    // A zero return, which the wrapper gives when it is not open, reports the loss
                    // without breaking. The next pass's connection check or isStop then ends the
                    // loop.
                    if (writeLen <= 0) {
                        QDLog.e(TAG, "write wrote <= 0 lost connection");
                        postLostConnectionEvent(currReq);
                    } else {
                        // Send OK means only that the bytes were written and flushed; it does not
                        // mean a reply arrived.
                        postCmdSendOKEvent(currReq);
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                    continue;
                }
                // A 1 ms pause between sends. An interrupt returns at once and leaves any
                // remaining requests in sendQueue.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    QDLog.e(TAG, "", e);
                    Thread.interrupted();
                    return;
                }
            }
            QDLog.e(TAG, "---------------------------WriteRunnable!!!!!");
        }
    }
}
