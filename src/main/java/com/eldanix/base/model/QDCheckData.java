package com.eldanix.base.model;

/**
 * Base of every command: time is when a request was handed to the send queue, which the
 * timeout check in QDCmdManager compares with the current time.
 */
public class QDCheckData {
    /**
     * Stays 0 until the request is handed to the send queue.
     */
    public long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
