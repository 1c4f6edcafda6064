/*
 * Keeps an ordered, duplicate-free list of listeners and a Handler on the main looper that
 * subclasses use to deliver events. addCallBack skips a listener that is already present by
 * equals. removeLast drops the most recently added listener, and both remove methods do nothing on
 * an empty list.
 */
package com.eldanix.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class QDCallBackManager<T> {

    public LinkedList<T> callBackList;
    public Handler handler;

    public QDCallBackManager() {
        callBackList = new LinkedList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public void addCallBack(T callBack) {
        if (!callBackList.contains(callBack)) {
            callBackList.add(callBack);
        }
    }

    public void removeCallBack(T callBack) {
        if (callBackList == null) {
            return;
        }
        if (callBackList.size() == 0) {
            return;
        }
        callBackList.remove(callBack);
    }

    public void removeLast() {
        if (callBackList == null) {
            return;
        }
        if (callBackList.size() == 0) {
            return;
        }
        callBackList.removeLast();
    }
}
