/*
 * Fans group events out to every registered group listener. Each public method captures its
 * arguments and posts one Runnable to the handler inherited from the base manager. That Runnable
 * loops over the inherited callback list and calls the matching QDGroupCallBack method. The list
 * is read when the Runnable runs, not when the event is raised, so listeners added or removed in
 * between change who hears it. Arguments pass through unchanged, including the int codes and the
 * lists.
 */
package com.eldanix.base.callback;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;

import java.util.List;

public class QDGroupCallBackManager extends QDCallBackManager<QDGroupCallBack> {
    public static QDGroupCallBackManager instance;

    /**
     * Creates the manager only when the field is null, so every caller after the first gets the
     * same instance and the same listener list.
     */
    public static QDGroupCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDGroupCallBackManager();
        }

        return instance;
    }

    /**
     * Delivers isWhite unchanged to each listener's updateIsWhite; the value is not checked or
     * mapped here.
     */
    public void isWhite(final String groupId, final int isWhite) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With no listeners registered the loop does nothing and the event is dropped.
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.updateIsWhite(groupId, isWhite);
                }
            }
        });
    }

    public void managerChange(final String groupId, final String account, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.managerChange(groupId, account, type);
                }
            }
        });
    }

    /**
     * The same members list object is handed to every listener in turn, so a change one listener
     * makes to it is seen by the listeners after it.
     */
    public void memberJoined(final String groupId, final List<QDGroupMember> members) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.memberJoined(groupId, members);
                }
            }
        });
    }

    public void memberMuteChange(final String groupId, final List<String> accountList, final int muteType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.memberMuteChange(groupId, accountList, muteType);
                }
            }
        });
    }

    public void memberRemoved(final String groupId, final List<String> accountList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.memberRemoved(groupId, accountList);
                }
            }
        });
    }

    public void muteChange(final String groupId, final int muteType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.muteChange(groupId, muteType);
                }
            }
        });
    }

    public void ownerChange(final String groupId, final String newOwner) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.ownerChange(groupId, newOwner);
                }
            }
        });
    }

    public void robotChange(final String groupId, final String robot) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.robotChange(groupId, robot);
                }
            }
        });
    }

    public void updateGroupInfo(final String groupId, final QDGroup group) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.updateGroupInfo(groupId, group);
                }
            }
        });
    }

    /**
     * Follows the same post-then-loop pattern as the other events: listeners are called one after
     * another in list order, within a single Runnable.
     */
    public void updateNickName(final String groupId, final String account, final String nickName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDGroupCallBack callBack : callBackList) {
                    callBack.updateNickName(groupId, account, nickName);
                }
            }
        });
    }
}
