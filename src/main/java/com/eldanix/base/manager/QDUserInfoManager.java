/*
 * Keeps per-account presence state and routes user-related server replies and notifications into
 * the local user, session and friend stores, the login profile and the listener managers. Outgoing
 * methods wrap their arguments in request objects and pass them to sendRequest, while process
 * receives every incoming command and switches on its code. statusMap is shared between the
 * subscribe methods, which seed it with 0, and status notifications, which overwrite it; reset and
 * exit clear it. The device query stores its callback in a field that the later code-131 reply
 * reads, and bad-word updates run on a single-thread executor.
 */
package com.eldanix.base.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDContactCallBackManager;
import com.eldanix.base.callback.QDDeviceOnlineCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.callback.QDSessionCallBackManager;
import com.eldanix.base.callback.QDUserInfoCallBackManager;
import com.eldanix.base.command.QDBaseCommand;
import com.eldanix.base.command.request.QDRequest;
import com.eldanix.base.command.request.QDRequestCST;
import com.eldanix.base.command.request.QDRequestGBW;
import com.eldanix.base.command.request.QDRequestGD;
import com.eldanix.base.command.request.QDRequestGMU;
import com.eldanix.base.command.request.QDRequestGUI;
import com.eldanix.base.command.request.QDRequestSB;
import com.eldanix.base.command.request.QDRequestSSB;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.command.response.QDResponseGMU;
import com.eldanix.base.command.response.QDResponseGUI;
import com.eldanix.base.command.response.QDResponseNTE_GBW;
import com.eldanix.base.command.response.QDResponseNTE_NUSS;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDUserDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDBadWordUtil;
import com.eldanix.base.util.QDCmdUtil;
import com.eldanix.base.util.QDUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QDUserInfoManager extends QDBaseManager {
    /**
     * Maps account to its last reported status; subscribing stores 0 until a status notification
     * replaces it, so a key being present also means a subscription request was already sent.
     */
    public Map<String, Integer> statusMap = new HashMap<>();
    /**
     * Holds the callback of the most recent getAccountDevice call; a second call before the reply
     * replaces the first, and the code-131 reply needs this to be set.
     */
    public QDResultCallBack callBack;
    /**
     * Single worker thread, so queued bad-word reloads run one after another in arrival order, off
     * the thread that calls process.
     */
    public ExecutorService singleTreadPool;
    public Context context;

    public QDUserInfoManager(Context context) {
        super(null, context);
        this.context = context;
        singleTreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * 获取账号绑定的所有设备
     */
    public void getAccountDevice(QDResultCallBack callBack) {
        // Stored before sending so that the code-131 reply handled in process finds it.
        this.callBack = callBack;
        sendRequest(new QDRequestGD());
    }

    public void clearMap() {
        statusMap.clear();
    }

    public void cancelSubscribeStatus(String account) {
        // Removes the account only locally and sends nothing, so a later subscribeStatus for it
        // sends a fresh request.
        if (statusMap.containsKey(account)) {
            statusMap.remove(account);
        }

    }

    /**
     * Returns 0 both for an account never seen and for one subscribed but not yet notified.
     */
    public int getUserStatus(String account) {
        if (statusMap != null && statusMap.containsKey(account)) {
            return statusMap.get(account);
        }
        return 0;
    }

    /**
     * Returns true only for codes 807, 802, 852, 768 and 806; codes 205, 204 and 131, any other
     * code and every request yield false.
     */
    @Override
    public boolean process(QDBaseCommand command) {
        if (command instanceof QDResponse) {
            QDResponse response = (QDResponse) command;
            switch (response.getCmdCode()) {
                case 205:
                    // When isCollect is false, listeners are still called, with null; the user is
                    // cached only when the parsed user is non-null.
                    if (response.isCollect()) {
                        QDResponseGUI guiRep = new QDResponseGUI(response);
                        if (guiRep.getUser() != null) {
                            QDUserDao.getInstance().insertUser(guiRep.getUser());
                        }

                        QDUserInfoCallBackManager.getInstance().onGetUserInfo(guiRep.getUser());
                    } else {
                        QDUserInfoCallBackManager.getInstance().onGetUserInfo(null);
                    }

                    break;
                //信息更新
                case 807:
                    // The content is a JSON object; id, avatar, name, title, intro, phone and sex
                    // must be present and non-null, email and mobile may be JSON null (stored as
                    // ""), and extdata1 to extdata5 may be absent (stored as "").
                    JsonObject jsonObject1 = QDGson.getGson().fromJson(response.getContent(), JsonObject.class);
                    String account = jsonObject1.get("id").getAsString();
                    QDUser user =QDUserDao.getInstance().getUserById(account);
                    // Only a user already in the local store is updated; an unknown id creates no
                    // record here.
                    if(user!=null){
                        user.setAvatar(jsonObject1.get("avatar").getAsString());
                        user.setName(jsonObject1.get("name").getAsString());
                        user.setTitle(jsonObject1.get("title").getAsString());
                        user.setEmail(jsonObject1.get("email").isJsonNull() ? "" : jsonObject1.get("email").getAsString());
                        user.setIntro(jsonObject1.get("intro").getAsString());
                        user.setMobile(jsonObject1.get("mobile").isJsonNull() ? "" : jsonObject1.get("mobile").getAsString());
                        user.setPhone(jsonObject1.get("phone").getAsString());
                        user.setSex(jsonObject1.get("sex").getAsString());
                        user.setExtData1(jsonObject1.has("extdata1")?jsonObject1.get("extdata1").getAsString():"");
                        user.setExtData2(jsonObject1.has("extdata2")?jsonObject1.get("extdata2").getAsString():"");
                        user.setExtData3(jsonObject1.has("extdata3")?jsonObject1.get("extdata3").getAsString():"");
                        user.setExtData4(jsonObject1.has("extdata4")?jsonObject1.get("extdata4").getAsString():"");
                        user.setExtData5(jsonObject1.has("extdata5")?jsonObject1.get("extdata5").getAsString():"");
                        QDUserDao.getInstance().insertUser(user);
                    }
                    // The comparison ignores case, so an id of "Ab" matches a logged-in id of "ab"
                    // and updates the own profile instead of the session and friend entries.
                    if (account.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        QDLoginInfo.getInstance().setUserIcon(jsonObject1.get("avatar").getAsString());
                        QDLoginInfo.getInstance().setUserName(jsonObject1.get("name").getAsString());
                        QDLoginInfo.getInstance().setJob(jsonObject1.get("title").getAsString());
                        QDLoginInfo.getInstance().setEmail(jsonObject1.get("email").isJsonNull() ? "" : jsonObject1.get("email").getAsString());
                        QDLoginInfo.getInstance().setIntro(jsonObject1.get("intro").getAsString());
                        QDLoginInfo.getInstance().setMobile(jsonObject1.get("mobile").isJsonNull() ? "" : jsonObject1.get("mobile").getAsString());
                        QDLoginInfo.getInstance().setPhone(jsonObject1.get("phone").getAsString());
                        QDLoginInfo.getInstance().setSex(jsonObject1.get("sex").getAsInt());
                        QDLoginInfo.getInstance().setExtData1(jsonObject1.has("extdata1")?jsonObject1.get("extdata1").getAsString() : "");
                        QDLoginInfo.getInstance().setExtData2(jsonObject1.has("extdata2")?jsonObject1.get("extdata2").getAsString() : "");
                        QDLoginInfo.getInstance().setExtData3(jsonObject1.has("extdata3")?jsonObject1.get("extdata3").getAsString() : "");
                        QDLoginInfo.getInstance().setExtData4(jsonObject1.has("extdata4")?jsonObject1.get("extdata4").getAsString() : "");
                        QDLoginInfo.getInstance().setExtData5(jsonObject1.has("extdata5")?jsonObject1.get("extdata5").getAsString() : "");
                        // Start and end are touched only when the style key is present and
                        // non-zero; for style 0 the stored times stay as they were, and a non-zero
                        // style without times gets "0000" for each.
                        if (jsonObject1.has("no_disturbing_style")) {
                            int style = jsonObject1.get("no_disturbing_style").getAsInt();
                            QDLoginInfo.getInstance().setDisturbStyle(style);
                            if (style != 0) {
                                if (jsonObject1.has("no_disturbing_start")) {
                                    QDLoginInfo.getInstance().setDisturbStart(jsonObject1.get("no_disturbing_start").getAsString());
                                } else {
                                    QDLoginInfo.getInstance().setDisturbStart("0000");
                                }
                                if (jsonObject1.has("no_disturbing_end")) {
                                    QDLoginInfo.getInstance().setDisturbEnd(jsonObject1.get("no_disturbing_end").getAsString());
                                } else {
                                    QDLoginInfo.getInstance().setDisturbEnd("0000");
                                }
                            }
                        }
                        // Called after every setter above so the persisted profile includes all of
                        // them.
                        QDLoginInfo.getInstance().save();
                    }else {
                        // For other users the session is written and session listeners refreshed
                        // whenever it exists, even if icon and name were unchanged.
                        QDSession model = QDSessionDao.getInstance().getSessionById(account);
                        if (model != null) {
                            if (!TextUtils.equals(model.getIcon(), jsonObject1.get("avatar").getAsString())) {
                                model.setIcon(jsonObject1.get("avatar").getAsString());
                            }
                            if (!TextUtils.equals(model.getName(), jsonObject1.get("name").getAsString())) {
                                model.setName(jsonObject1.get("name").getAsString());
                            }
                            QDSessionDao.getInstance().updateSession(model);
                            QDSessionCallBackManager.getInstance().onRefresh();
                        }
                        QDFriend model1 = QDFriendDao.getInstance().getFriendByAccount(account);
                        if(model1!=null){
                            if (!TextUtils.equals(model1.getIcon(), jsonObject1.get("avatar").getAsString())) {
                                model1.setName(jsonObject1.get("avatar").getAsString());
                            }
                            // The friend's stored icon is updated through the DAO by account, then
                            // contact listeners are refreshed.
                            QDFriendDao.getInstance().updateFriendIcon(account, jsonObject1.get("avatar").getAsString());
                            QDContactCallBackManager.getInstance().onRefresh();
                        }
                    }
                    // Fired for every 807 message, whether or not any cached record matched.
                    QDUserInfoCallBackManager.getInstance().onUserInfoChange(jsonObject1.get("id").getAsString());
                    return true;
                //批量获取用户信息回复
                case 204:
                    // Returns false whether or not the reply is collected.
                    if (response.isCollect()) {
                        new QDResponseGMU(response);
                    }
                    return false;
                // These two codes are reported as handled with no further work.
                case 768:
                case 806:
                    return true;
                case 802:
                    QDResponseNTE_NUSS notifyReps = new QDResponseNTE_NUSS(response);
                    // The ack is sent before any state changes, so it goes out even if a later
                    // step throws.
                    this.replyNTEAck(notifyReps.getAck());
                    // When the notification concerns the logged-in user, its raw content also goes
                    // to the device-online listeners.
                    if(notifyReps.getUserID().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())){
                        QDDeviceOnlineCallBackManager.getInstance().onDeviceOnlineInfo(response.getContent());
                    }
                    // put also adds accounts that were never subscribed, so every notified account
                    // gets an entry.
                    statusMap.put(notifyReps.getUserID(), notifyReps.getStatus());
                    QDUserInfoCallBackManager.getInstance().onUserStatusChange(notifyReps.getUserID(), notifyReps.getStatus());
                    return true;
                //敏感词库更新
                case 852:
                    // Parsing, saving the new sync id and reloading the word list run on the
                    // executor; the case returns true at once, before that work completes.
                    singleTreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            QDResponseNTE_GBW notifyReps = new QDResponseNTE_GBW(response);
                            // The sync id is saved before init, so getBadWord afterwards asks with
                            // the newest id.
                            QDUtil.saveBadWordSyncId(context, notifyReps.getSyncId());
                            QDBadWordUtil.init();
                        }
                    });

                    return true;
                //获取账号绑定的所有设备 请求响应
                case 131:
                    if (response.isCollect()) {
                        // parseCmdContent hands the content string to the stored callback; a reply
                        // that is not collected gets onError with an empty message.
                        QDCmdUtil.parseCmdContent(response, new QDCmdUtil.JsonContent() {
                            @Override
                            public void parseJson(String content) {
                                callBack.onSuccess(content);
                            }
                        });
                    } else {
                        callBack.onError("");
                    }
                    break;
                default:
                    break;
            }
        } else if (command instanceof QDRequest) {
            QDRequest request = (QDRequest) command;
            request.getCmdCode();
        }
        return false;
    }

    /**
     * Only clears the status map, as exit does through it, so afterwards every subscribe call
     * sends its requests again.
     */
    public void reset() {
        clearMap();
    }

    public void exit() {
        reset();
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(String userList) {
        // userList is passed through unchanged as one string.
        sendRequest(new QDRequestGUI(userList));
    }

    /**
     * 改变自己的状态
     */
    public void changeSelfStatus(int status) {
        sendRequest(new QDRequestCST(status));
    }

    /**
     * 设置角标
     */
    public void setBadge(int count) {
        sendRequest(new QDRequestSB(count));
    }

    /**
     * 订阅用户状态 单个
     */
    public void subscribeStatus(String account) {
        // Putting 0 before sending makes repeated calls for the same account send only once, until
        // it is cancelled or reset.
        if (!statusMap.containsKey(account)) {
            statusMap.put(account, 0);
            sendRequest(new QDRequestSSB(account));
        }

    }

    /**
     * 订阅用户状态 多个，只发送尚未订阅的账号
     */
    public void subscribeStatus(List<String> listAccount) {
        // Only accounts not yet in the map are sent, each followed by ";": for ["a","b"] with "a"
        // already subscribed the request carries "b;", a duplicate like ["c","c"] gives "c;", and
        // when all are known or the list is empty nothing is sent.
        StringBuilder sb = new StringBuilder();
        for (String account : listAccount)
            if (!statusMap.containsKey(account)) {
                statusMap.put(account, 0);
                sb.append(account).append(";");
            }
        String accounts = sb.toString();
        if (!TextUtils.isEmpty(accounts)) {
            sendRequest(new QDRequestSSB(sb.toString()));
        }
    }

    /**
     * 批量获取用户信息
     */
    public void getUserInfo(List<String> userList) {
        // Joins every account with a trailing ";" and no filtering or deduplication: ["u1","u2"]
        // gives "u1;u2;", and an empty list still sends a request with an empty string.
        StringBuilder sb = new StringBuilder();
        for (String account : userList) {
            sb.append(account).append(";");
        }
        sendRequest(new QDRequestGMU(sb.toString()));
    }

    /**
     * 请求是否有敏感词库更新
     */
    public void getBadWord() {
        // Sends the sync id last saved by the code-852 handler.
        String syncId = QDUtil.getBadWordSyncId(context);
        sendRequest(new QDRequestGBW(syncId));
    }
}
