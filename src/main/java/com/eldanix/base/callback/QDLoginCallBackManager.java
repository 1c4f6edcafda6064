/*
 * Relays login events to the registered login listeners; each event is posted to the inherited
 * handler and delivered to the whole list when it runs. Registration goes through
 * setLoginCallBack, which skips listeners already present, and getLoginCallBack exposes the most
 * recently added one. onLoginOk is the entry point that reaches each listener's onLoginSuccess.
 */
package com.eldanix.base.callback;

public class QDLoginCallBackManager extends QDCallBackManager<QDLoginCallBack> {
    public static QDLoginCallBackManager instance;

    public static QDLoginCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDLoginCallBackManager();
        }
        return instance;
    }


    /**
     * Returns the last element of the list, which is the latest listener added, or null when the
     * list is null or empty, so callers must null-check the result.
     */
    public QDLoginCallBack getLoginCallBack() {
        if (callBackList == null || callBackList.size() == 0) return null;

        return callBackList.getLast();
    }


    public void onComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack callBack : callBackList) {
                    callBack.onComplete();
                }
            }
        });
    }

    public void onLoginFailed(final int errorId, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack callBack : callBackList) {
                    callBack.onLoginFailed(errorId, errorMsg);
                }
            }
        });
    }

    public void onLoginOk() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack callBack : callBackList) {
                    callBack.onLoginSuccess();
                }
            }
        });
    }

    public void onLostConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack callBack : callBackList) {
                    callBack.onLostConnect();
                }
            }
        });
    }

    public void onProcess(final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack callBack : callBackList) {
                    callBack.onProcess(info);
                }
            }
        });
    }


    public void setLoginCallBack(QDLoginCallBack callBack) {
        // contains uses equals, so a listener already in the list is not added again and receives
        // each event only once.
        if (callBackList.contains(callBack)) return;

        callBackList.add(callBack);
    }

    @Override
    public void removeCallBack(QDLoginCallBack callBack) {
        // Removes only the first matching element; a listener that is not in the list leaves the
        // list unchanged.
        callBackList.remove(callBack);
    }
}
