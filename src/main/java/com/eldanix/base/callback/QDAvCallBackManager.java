/*
 * Fans out audio/video call events to every registered QDAvCallBack on the main thread. Each on
 * method posts a Runnable to the inherited handler; that Runnable loops over the inherited
 * callBackList and calls the method of the same name. The list is read when the Runnable runs, not
 * when the event is posted. getInstance creates the shared instance on first use.
 */
package com.eldanix.base.callback;

import com.eldanix.base.model.QDAVCmd;

public class QDAvCallBackManager extends QDCallBackManager<QDAvCallBack> {

    public static QDAvCallBackManager instance;

    public QDAvCallBackManager() {
        super();
    }

    public static QDAvCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDAvCallBackManager();
        }
        return instance;
    }

    public void onAvCall(final QDAVCmd cmd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDAvCallBack callBack : callBackList) {
                    callBack.onAvCall(cmd);
                }
            }
        });

    }

    public void onAvOtherPlatformResponse() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDAvCallBack callBack : callBackList) {
                    callBack.onAvOtherPlatformResponse();
                }
            }
        });
    }

    public void onAvResponse(final QDAVCmd cmd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDAvCallBack callBack : callBackList) {
                    callBack.onAvResponse(cmd);
                }
            }
        });
    }

}
