/*
 * Tracks outstanding QDRequests by cmd order and answers for them either through a response or
 * through a timeout. A single scheduled thread scans requestMap every second. It drops entries
 * whose status is 0, 3 or 4, and it passes any entry waited on for 20 seconds to outTime, which
 * offers it to the registered handlers. Incoming responses arrive through process(), which marks
 * the matching request answered, records lastCmdTime and dispatches to the same handlers.
 * onCmdSendOK and onCmdSendFailed set statuses 2 and 3 on the tracked request.
 */
package com.eldanix.base.manager;

import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.interfaces.QICmdProcess;
import com.eldanix.base.interfaces.QIEventListener;
import com.eldanix.base.interfaces.QIServiceListener;
import com.eldanix.base.model.QDCheckData;
import com.eldanix.base.util.QDLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 包管理
 */
public class QDCmdManager extends QDBaseManager implements QIEventListener, QICmdProcess,
        QDLoginManager.LastCmdTimeGetter {

    public static final String TAG = "QDCmdManager";

    /**
     * Requests awaiting an answer, keyed by cmd order; a new request with the same order replaces
     * the old one. This is a ConcurrentHashMap, since it is touched both by the check thread and
     * by callers.
     */
    public Map<Integer, QDCheckData> requestMap = new ConcurrentHashMap<>();

    /**
     * Handlers in registration order; addResponse skips duplicates by equals. Dispatch stops at
     * the first handler that returns true, and an exception is logged before moving to the next
     * handler.
     */
    public LinkedList<QICmdProcess> processes = new LinkedList<>();

    public ScheduledExecutorService checkThread;

    /**
     * A timed-out request goes to the same handlers as responses, so a handler's process() can
     * receive a QDRequest and tell a timeout from an answer by its type.
     */
    public DataOutTimeListener outTime = new DataOutTimeListener() {
        @Override
        public void onOutTime(QDCheckData data) {
            if (data instanceof QDRequest) {
                QDRequest request = (QDRequest) data;
                for (QICmdProcess listener : processes) {
                    try {
                        if (listener.process(request)) {
                            break;
                        }
                    } catch (Exception e) {
                        QDLog.e(TAG, "" + request.toString(), e);
                    }
                }
            }
        }
    };

    public long lastCmdTime;

    public Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            if (requestMap.size() == 0) {
                return;
            }
            // Iterates a HashMap copy so that entries can be removed from requestMap inside the
            // loop.
            Map<Integer, QDCheckData> map = new HashMap<>();
            map.putAll(requestMap);
            for (QDCheckData data : map.values()) {

                long now = System.currentTimeMillis();
                // A non-QDRequest entry ends the whole scan for this tick, not just that one
                // entry.
                if (!(data instanceof QDRequest)) {
                    return;
                }
                QDRequest request = (QDRequest) data;

                // answered (4), failed (3) or status 0: no longer waited for
                if (request.getStatus() == 4 ||
                        request.getStatus() == 3 ||
                        request.getStatus() == 0) {
                    requestMap.remove(request.getCmdOrder());
                    continue;
                }

                // 20 seconds without an answer
                if (now - data.getTime() >= 20000L) {
                    outTime.onOutTime(data);
                    requestMap.remove(request.getCmdOrder());
                }
            }
        }
    };

    public QDCmdManager(QIServiceListener listener) {
        super(listener, null);

        checkThread = Executors.newScheduledThreadPool(1);

        // Scanning starts at once and repeats every second on one dedicated thread.
        checkThread.scheduleAtFixedRate(checkRunnable, 0, 1, TimeUnit.SECONDS);
    }

    public void addRequest(QDRequest request) {
        // The 20-second window counts from this timestamp.
        request.setTime(System.currentTimeMillis());
        requestMap.put(request.getCmdOrder(), request);
    }

    public void removeRequest(int order) {
        requestMap.remove(order);
    }

    public void reset() {
        requestMap.clear();
    }

    public void addResponse(QICmdProcess listener) {
        if (processes.contains(listener)) {
            return;
        }
        processes.addLast(listener);
    }

    public void exit() {
        reset();

        // checkThread is null afterwards, so this manager can't scan again, and exit() must not
        // run twice.
        checkThread.shutdownNow();
        checkThread = null;
    }

    @Override
    public void onCmdSendFailed(QDRequest rd) {
        if (rd == null) {
            return;
        }
        QDRequest request = (QDRequest) requestMap.get(rd.getCmdOrder());
        if (request != null) {
            // Status 3 makes the next scan drop the request without calling outTime.
            request.setStatus(3);
        }
    }

    @Override
    public void onCmdSendOK(QDRequest rd) {
        if (rd == null) {
            return;
        }
        QDRequest request = (QDRequest) requestMap.get(rd.getCmdOrder());
        if (request != null) {
            // Status 2 keeps the request waited on until an answer or the timeout.
            request.setStatus(2);
        }
    }

    @Override
    public boolean process(QDBaseCommand cd) {
        // Requests are declined, and any other command is cast to QDResponse.
        if (cd == null || cd instanceof QDRequest) {
            return false;
        }

        lastCmdTime = System.currentTimeMillis();

        QDResponse response = (QDResponse) cd;

        QDRequest request = (QDRequest) requestMap.get(response.getCmdOrder());
        if (request != null) {
            // Status 4 only marks the entry; the next scan removes it.
            request.setStatus(4);
        }

        for (QICmdProcess listener : processes) {
            try {
                if (listener.process(response)) {
                    break;
                }
            } catch (Exception e) {
                QDLog.e(TAG, "" + response.toString(), e);
            }
        }
        // Returns true even when no handler took the response.
        return true;
    }

    @Override
    public long getLastCmdTime() {
        return lastCmdTime;
    }

    public interface DataOutTimeListener {
        /**
         * 超时时处理
         *
         * @param cd
         */
        public void onOutTime(QDCheckData cd);
    }

}
