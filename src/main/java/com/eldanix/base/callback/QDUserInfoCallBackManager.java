/*
 * Singleton that relays user events. Each method posts a Runnable to the inherited handler, which
 * calls the matching method on every listener in the inherited list as read at run time.
 * addCallBack is overridden to append, so listeners are called in the order they were added.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDUser;

public class QDUserInfoCallBackManager extends QDCallBackManager<QDUserInfoCallBack> {
    public static QDUserInfoCallBackManager instance;

    public static QDUserInfoCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDUserInfoCallBackManager();
        }

        return instance;
    }

    @Override
    public void addCallBack(QDUserInfoCallBack callBack) {
        // No duplicate check is made: a listener added twice receives each event twice.
        callBackList.addLast(callBack);
    }

    public void onGetUserInfo(final QDUser user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack callBack : callBackList) {
                    callBack.onGetUserInfo(user);
                }
            }
        });
    }

    /**
     * userId is delivered as the listener's account argument.
     */
    public void onUserInfoChange(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack callBack : callBackList) {
                    callBack.onUserInfoChange(userId);
                }
            }
        });
    }

    public void onUserStatusChange(final String user, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack callBack : callBackList) {
                    callBack.onUserStatusChange(user, status);
                }
            }
        });
    }
}
