/*
 * Relays message events to every registered message listener. Most methods post one Runnable to
 * the inherited handler, and that Runnable loops over the listener list when it runs.
 * onDeleMessage instead walks the list at call time and posts a separate Runnable per listener, so
 * its recipients are fixed when the event is raised. Arguments reach listeners in the order the
 * interface declares them, whatever the local parameter names are.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDMessage;

import java.util.List;

public class QDMessageCallBackManager extends QDCallBackManager<QDMessageCallBack> {
    public static QDMessageCallBackManager instance;

    public static QDMessageCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDMessageCallBackManager();
        }

        return instance;
    }

    /**
     * givenCmd and from are passed by position as the listener's cmdType and cmdData.
     */
    public void onCmdMessageRead(final String givenCmd, final String from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onCmdMessageRead(givenCmd, from);
                }
            }
        });
    }

    /**
     * Tells listeners that message itemId of conversation account was deleted.
     */
    public void onDeleMessage(final String account, final String itemId) {
        // Because the list is walked here, a listener registered after this call misses the
        // deletion, and an empty list posts nothing.
        for (final QDMessageCallBack callBack : callBackList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onDeleteMessage(account, itemId);
                }
            });
        }
    }

    /**
     * from is delivered as the listener's account argument.
     */
    public void onMessageCanceled(final String from, final String itemId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onMessageCanceled(from, itemId);
                }
            }
        });
    }

    public void onMessageClear() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onMessageClear();
                }
            }
        });
    }

    /**
     * Only the item id is forwarded, with no conversation account.
     */
    public void onMessageConfirmed(final String itemId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onMessageConfirmed(itemId);
                }
            }
        });
    }

    public void onMessageRead(final String itemId, final long sessionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onMessageRead(itemId, sessionId);
                }
            }
        });
    }

    public void onMessageSetTopOrUnTop(final String from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onMessageSetTopOrUnTop(from);
                }
            }
        });
    }

    /**
     * The same msgList object goes to every listener, so listeners share it. from becomes the
     * listener's account argument.
     */
    public void onReceiveMsg(final List<QDMessage> msgList, final String from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onReceiveMsg(msgList, from);
                }
            }
        });
    }

    /**
     * Mirrors onMessageRead with the same item id and session id, but reaches listeners through
     * onSecretMessageRead instead.
     */
    public void onSecretMessageRead(final String itemId, final long sessionId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack callBack : callBackList) {
                    callBack.onSecretMessageRead(itemId, sessionId);
                }
            }
        });
    }
}
