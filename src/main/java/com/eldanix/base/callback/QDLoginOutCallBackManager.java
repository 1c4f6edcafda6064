/*
 * Holds one logout listener in its own callBack field rather than in the inherited list, and
 * relays kick-out and logout events to it through the inherited handler. setCallBack replaces any
 * earlier listener.
 */
package com.eldanix.base.callback;

public class QDLoginOutCallBackManager extends QDCallBackManager {
    public static QDLoginOutCallBackManager instance;
    public QDLoginOutCallBack callBack;

    public static QDLoginOutCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDLoginOutCallBackManager();
        }

        return instance;
    }

    public QDLoginOutCallBack getCallBack() {
        return callBack;
    }

    public void onKickOut(final int code) {
        // No Runnable is posted when no listener is set at call time; the posted Runnable reads
        // the field again when it runs.
        if (callBack == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onKickOut(code);
            }
        });
    }

    public void onLoginOut() {
        if (callBack == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoginOut();
            }
        });

    }

    public void setCallBack(QDLoginOutCallBack callBack) {
        this.callBack = callBack;
    }
}
