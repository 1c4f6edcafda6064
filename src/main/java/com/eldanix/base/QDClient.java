/*
 * A process-wide singleton facade that binds to QDIMService in init and then hands nearly every
 * messaging, login, call, presence and collection request to the bound service object. The service
 * field is filled in asynchronously by the ServiceConnection callback, so init must run first, and
 * the binding must complete before most methods work. Methods that dereference service without a
 * check throw NullPointerException before that point. The guarded ones instead do nothing or
 * return a default (false, 0, an empty string). The manager getters return their own singletons
 * and do not touch the service, so they work even before binding.
 */
package com.eldanix.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.TextUtils;

import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDFileManager;
import com.eldanix.base.http.QDFriendManager;
import com.eldanix.base.http.QDGroupManager;
import com.eldanix.base.http.QDSelfManager;
import com.eldanix.base.http.QDWorkManager;
import com.eldanix.base.manager.QDAccManager;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.service.QDIMService;
import com.eldanix.base.util.QDAtClickSpan;

import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;

public class QDClient {
    public static final String EXTRA_PLATFORM = "extra_platform";
    public static final String RECEIVER_LOGIN_OUT = "com.qtc.loginOut";//退出的广播
    public boolean isLogOut;
    public QDSystemOption option;
    public int encryptType;
    public String doNotRemindId;//消息免打扰的id
    /**
     * Set once by init and never cleared in this class, so later init calls are ignored even if
     * they pass a different Context.
     */
    public boolean isInit;
    /**
     * Only stored and returned through its getter and setter; nothing in this class changes it on
     * its own.
     */
    public int refCount;

    /**
     * The Context from the first init call; getLanguage falls back to a fixed value while this is
     * still null.
     */
    public Context context;

    /**
     * The shared client, created lazily by getInstance on its first call.
     */
    public static QDClient instance;

    /**
     * The first call creates the instance, and every later call returns that same object, along
     * with its bound service and stored context.
     */
    public static QDClient getInstance() {
        if (instance == null) {
            instance = new QDClient();
        }
        return instance;
    }

    /**
     * Stays null from construction until onServiceConnected runs, which Android delivers on the
     * main thread some time after bindService returns.
     */
    public QDIMService service;

    /**
     * Passed to bindService in init; its only job is to capture the service object from the
     * binder.
     */
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Expects QDIMService to return its own MyBind from onBind; any other binder type here
            // would throw ClassCastException.
            QDIMService.MyBind bind = (QDIMService.MyBind) service;
            QDClient.this.service = bind.getService();
        }

        // The service field keeps its last value here.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Idempotent: a second call returns at once because of isInit. BIND_AUTO_CREATE starts
     * QDIMService if it is not running, but the binding is delivered later through connection, so
     * service is still null when this method returns.
     */
    public void init(Context context) {
        if (isInit) return;
        // Login info is initialized before the flag is set and before binding begins.
        QDLoginInfo.getInstance().init(context);
        this.context = context;
        this.isInit = true;
        context.bindService(new Intent(context, QDIMService.class), connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * All the create methods forward straight to the service and do not check for null, so they
     * fail if called before the binding has completed.
     */
    public QDMessage createMessage() {
        return service.createMessage();
    }

    public QDMessage createTextMessage(String text) {
        return service.createTextMessage(text);
    }

    public QDMessage createTextMessage(String from, String to, String text) {
        return service.createTextMessage(from, to, text);
    }

    public QDMessage createGTextMessage(String from, String to, String text) {
        return service.createGTextMessage(from, to, text);
    }

    public QDMessage createGAtMessage(String from, String to, String text, QDAtClickSpan[] spans) {
        return service.createGAtMessage(from, to, text, spans);
    }

    public QDMessage createConfirmedMessage(String from, String to, String text) {
        return service.createConfirmedMessage(from, to, text);
    }

    /**
     * This overload and the one taking a String extend both have four String parameters first. A
     * bare null as the last argument matches both, so it fails to compile unless it is cast to
     * QDFileBody or String.
     */
    public QDMessage createFileMessage(String from, String to, String path, String mimetype, QDFileBody fileBody) {
        return service.createFileMessage(from, to, path, mimetype, fileBody);
    }

    public QDMessage createGFileMessage(String from, String to, String path, String mimetype, QDFileBody fileBody) {
        return service.createGFileMessage(from, to, path, mimetype, fileBody);
    }

    public QDMessage createAudioMessage(String from, String to, String audioPath, String mimetype, long time) {
        return service.createAudioMessage(from, to, audioPath, mimetype, time);
    }

    public QDMessage createGAudioMessage(String from, String to, String audioPath, String mimetype, long time) {
        return service.createGAudioMessage(from, to, audioPath, mimetype, time);
    }

    public QDMessage createVideoMessage(String from, String to, String videoPath, String videoCoverPath, String mimetype, long time) {
        return service.createVideoMessage(from, to, videoPath, videoCoverPath, mimetype, time);
    }

    public QDMessage createGVideoMessage(String from, String to, String videoPath, String videoCoverPath, String mimetype, long time) {
        return service.createGVideoMessage(from, to, videoPath, videoCoverPath, mimetype, time);
    }

    public QDMessage createCustomMessage(String from, String to, String data, String extend) {
        return service.createCustomMessage(from, to, data, extend);
    }

    public QDMessage createGCustomMessage(String from, String to, String data, String extend) {
        return service.createGCustomMessage(from, to, data, extend);
    }

    public QDMessage createEmotsMessage(String from, String to, String data, String extend) {
        return service.createEmotsMessage(from, to, data, extend);
    }

    public QDMessage createGEmotsMessage(String from, String to, String data, String extend) {
        return service.createGEmotsMessage(from, to, data, extend);
    }

    public QDMessage createLocationMessage(String from, String to, double latitude, double longitude, String address, String name, String extend) {
        return service.createLocationMessage(from, to, latitude, longitude, address, name, extend);
    }

    public QDMessage createGLocationMessage(String from, String to, double latitude, double longitude, String address, String name, String extend) {
        return service.createGLocationMessage(from, to, latitude, longitude, address, name, extend);
    }

    public QDMessage createSignMessage(String from, String to, String note) {
        return service.createSignMessage(from, to, note);
    }

    public QDSession createSession(String from, String to, int type) {
        return service.createSession(from, to, type);
    }

    /**
     * The outcome is reported through callBack by the service rather than returned.
     */
    public void sendMessage(QDMessage msg, QDResultCallBack callBack) {
        service.sendMessage(msg, callBack);
    }

    public void dropGroupMessage(QDMessage msg, QDResultCallBack callBack) {
        service.dropGroupMessage(msg, callBack);
    }

    public void sendSecretMessage(QDMessage msg, QDResultCallBack callBack) {
        service.sendSecretMessage(msg, callBack);
    }

    public void sendGMessage(QDMessage msg, QDResultCallBack callBack) {
        service.sendGMessage(msg, callBack);
    }

    /**
     * The isGroup flag is passed through unchanged, along with the list of messages to merge.
     */
    public QDMessage createMergeMessage(List<QDMessage> messages, boolean isGroup) {
        return service.createMergeMessage(messages, isGroup);
    }

    public QDMessage forwardMessage(String from, String to, boolean isGroup, QDMessage message) {
        return service.forwardMessage(from, to, isGroup, message);
    }

    public void deleteConversation(String id) {
        service.deleteConversation(id);
    }

    public void replaceSession(QDMessage msg, String groupId, String sessionId) {
        service.replaceSession(msg, groupId, sessionId);
    }

    /**
     * Forwards to the service's getMobileCode method, with the given string as its argument.
     */
    public void getMessageCode(String message, QDResultCallBack callBack) {
        service.getMobileCode(message, callBack);
    }

    /**
     * reload also goes through this same service method, but passes the stored login token where
     * the password would go.
     */
    public void login(String username, String password, QDLoginCallBack callBack) {
        service.login(username, password, callBack);
    }

    public void autoLogin(String devToken, QDResultCallBack callBack) {
        service.autoLogin(devToken, callBack);
    }

    public void loginOut() {
        service.signOut();
    }

    /**
     * When the service is not yet bound, both getUserInfo overloads silently do nothing, as do
     * setGMsgRead and setMsgRead.
     */
    public void getUserInfo(String userId) {
        if (service != null) {
            service.getUserInfo(userId);
        }
    }

    public void getUserInfo(List<String> userIds) {
        if (service != null) {
            service.getUserInfo(userIds);
        }
    }

    public void setGMsgRead(QDMessage msg) {
        if (service != null) {
            service.setGMsgRead(msg);
        }
    }

    public void setMsgRead(QDMessage msg) {
        if (service != null) {
            service.setMsgRead(msg);
        }
    }

    public void closeSocket() {
        service.closeSocket();
    }

    /**
     * 重连IM
     *
     * @return 成功 0 ,失败 -1
     */
    public int reload() {
        // All three conditions must hold: bound, offline and logged in. For example, when the
        // service is bound but offline and the user is logged in, a login with the stored account
        // and token is started and 0 is returned. Already online, not logged in, or not yet bound
        // gives -1 with no action. A result of 0 means only that an attempt started, not that it
        // succeeded.
        if (service != null && !isOnline() && QDLoginInfo.getInstance().isLogin()) {
            // The result is delivered to whichever callback QDLoginCallBackManager currently
            // holds, not to the caller of reload.
            service.login(QDLoginInfo.getInstance().getAccount(), QDLoginInfo.getInstance().getLoginToken(),
                    QDLoginCallBackManager.getInstance().getLoginCallBack());
            return 0;
        }

        return -1;
    }

    /**
     * Returns false rather than throwing while the service is unbound.
     */
    public boolean isOnline() {
        if (service == null) {
            return false;
        }
        return service.isOnline();
    }

    /**
     * Builds a lowercase language-country tag from the configuration locale. For example, en_GB
     * gives "en-us" because every English locale collapses to that; zh_CN gives "zh-cn"; a locale
     * with no country such as "fr" gives "fr-", ending in the separator.
     */
    public String getLanguage() {
        if (context == null) {
            // Used only before init has stored a Context.
            return "zh-cn"; // 默认返回
        }

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        // Checked before the general format, so English never carries its real country code.
        if (locale.getLanguage().toLowerCase().equalsIgnoreCase("en")) {
            return "en-us";
        }
        return locale.getLanguage().toLowerCase() + "-" + locale.getCountry().toLowerCase();
    }

    public void setBadge(int size) {
        service.setBadge(size);
    }

    public void fetchOfflineMessage() {
        if (service != null) {
            service.fetchOfflineMessage();
        }
    }

    /**
     * 发送透传消息给服务器
     */
    public void sendDataToServer(JsonObject text, QDResultCallBack callBack) {
        service.sendDataToServer(text, callBack);
    }

    public void changeSelfStatus(int status) {
        service.changeSelfStatus(status);
    }

    public QDAVCmd doAVCall(String nickName, QDUser userInfo, boolean isVoice, String tag, String tp) {
        return service.doAVCall(nickName, userInfo, isVoice, tag, tp);
    }

    /**
     * Convenience overload that passes an empty nickname to the full version.
     */
    public QDAVCmd doAVCall(QDUser userInfo, boolean isVoice, String tag, String tp) {
        return doAVCall("", userInfo, isVoice, tag, tp);
    }

    public void doAVHangUp(String tag, QDUser userInfo, boolean isVoice, String tp) {
        service.doAVHangUp(tag, userInfo, isVoice, tp);
    }

    public void replyAVCall(QDAVCmd cmd, String destId, boolean isVideo, String reason, int code) {

        service.replyAVCall(cmd, destId, isVideo, reason, code);
    }

    public QDMessage createAVMessage(String from, String to, String content, String extend, boolean isVoice, boolean isSelf) {
        return service.createAvMessage(from, to, content, extend, isVoice, isSelf);
    }

    /**
     * Each manager getter returns that manager's own singleton; none of them depend on the bound
     * service.
     */
    public QDSignManager getSignManager() {
        return QDSignManager.getInstance();
    }

    public void getAccountDevice(QDResultCallBack callBack) {
        service.getAccountDevice(callBack);
    }

    public void logoutDevice(int devid) {
        service.logoutDevice(devid);
    }

    public QDAccManager getAccManager() {
        return QDAccManager.getInstance();
    }

    public QDFileManager getFileManager() {
        return QDFileManager.getInstance();
    }

    public QDGroupManager getGroupManager() {
        return QDGroupManager.getInstance();
    }

    public QDFriendManager getFriendManager() {
        return QDFriendManager.getInstance();
    }

    public QDWorkManager getWorkManager() {
        return QDWorkManager.getInstance();
    }

    public QDCloudManager getCloudManager() {
        return QDCloudManager.getInstance();
    }

    public QDSelfManager getSelfManager() {
        return QDSelfManager.getInstance();
    }

    public void getCompanyInfo(String id, QDResultCallBack callBack) {
        service.getCompanyInfo(id, callBack);
    }

    public void getCollections(QDResultCallBack callBack) {
        service.getCollections(callBack);
    }

    public void collectMessage(String url, QDResultCallBack callBack) {
        service.collectMessage(url, callBack);

    }

    public void deleteCollection(String url, QDResultCallBack callBack) {
        service.deleteCollection(url, callBack);
    }

    public void getDeptInfo(String id, QDResultCallBack callBack) {
        service.getDeptInfo(id, callBack);
    }

    public void getAVStatus(String receive, QDResultCallBack callBack) {
        service.getAVStatus(receive, callBack);
    }

    /**
     * Ignored when the service is unbound or the id is null or empty; the list overload only skips
     * a null list, so an empty list is still forwarded.
     */
    public void subscribeStatus(String friend_id) {
        if (service != null && !TextUtils.isEmpty(friend_id)) {
            service.subscribeUserStatus(friend_id);
        }
    }

    public void subscribeStatus(List<String> friends) {
        if (service != null && friends != null) {
            service.subscribeUserStatus(friends);
        }
    }

    public void cancelSubscribeStatus(String friend_id) {
        service.cancelSubscribeStatus(friend_id);
    }

    public void getBadWord() {
        service.getBadWord();
    }

    public void sendMuserMsg(String msg) {
        service.sendMuserMsg(msg);
    }

    /**
     * Returns an empty string while the service is unbound, rather than throwing.
     */
    public String getOnlineDevice() {
        if (service == null) {
            return "";
        }
        return service.getOnlineDevice();
    }

    public void getMsgReadStatus(QDMessage message, QDResultCallBack callBack) {
        service.getMsgReadStatus(message, callBack);
    }

    public void resendMessage(QDMessage message, QDResultCallBack callBack) {
        service.resendMessage(message, callBack);
    }

    public void scanCodeSuccess(String code) {
        service.scanCodeSuccess(code);
    }

    /**
     * Returns 0 when the service is unbound or the id is empty, so callers cannot tell that case
     * apart from a status the service itself reports as 0.
     */
    public int getUserStatus(String friendId) {
        if (service != null && !TextUtils.isEmpty(friendId)) {
            return service.getUserStatus(friendId);
        }
        return 0;
    }

    /**
     * Despite its name, this method sends: it forwards to sendCmdMessage, and it is skipped
     * silently while the service is unbound.
     */
    public void setCmdMessage(String userId, String cmdId, String cmdType) {
        if (service == null) {
            return;
        }
        service.sendCmdMessage(userId, cmdId, cmdType);
    }

    /**
     * Shorthand for the four-argument overload with a view value of 0.
     */
    public QDMessage createCmdMessage(String userId, String cmdId, String cmdType) {
        return service.createCmdMessage(userId, cmdId, cmdType, 0);
    }

    public QDMessage createCmdMessage(String userId, String cmdId, String cmdType, int view) {
        return service.createCmdMessage(userId, cmdId, cmdType, view);
    }

    //发送正在输入状态
    public void sendWritingCmd(String userId, String cmdId) {
        // The typing indicator is dropped silently when the service is not bound.
        if (service == null) {
            return;
        }
        service.sendWritingCmd(userId, cmdId);
    }

    /**
     * 创建端对端加密语音消息
     *
     * @param from     发送方
     * @param to       接收方
     * @param path     本地文件路径
     * @param duration 时长
     * @return 消息实体
     */
    public QDMessage createSecretAudioMessage(String from, String to, String path, String md5, long duration) {
        return service.createSecretAudioMessage(from, to, path, md5, duration);
    }

    /**
     * 创建端对端加密视频消息
     *
     * @param from       发送方
     * @param to         接收方
     * @param videoPath  视频文件本地路径
     * @param coverPath  视频封面本地路径
     * @param duration   时长
     * @return 消息实体
     */
    public QDMessage createSecretVideoMessage(String from, String to, String videoPath, String coverPath, String videoExtra, long duration) {
        return service.createSecretVideoMessage(from, to, videoPath, coverPath, videoExtra, duration);
    }

    /**
     * 创建端对端文本消息
     *
     * @param from       发送方
     * @param to         接收方
     * @param string     文本内容
     * @return 消息实体
     */
    public QDMessage createSecretTextMessage(String from, String to, String string) {
        return service.createSecretTextMessage(from, to, string);
    }

    /**
     * 创建端对端文件消息
     *
     * @param from      发送方
     * @param to        接收方
     * @param path      本地文件路径
     * @param name      文件名
     * @param extend    附加
     * @return 消息实体
     */
    public QDMessage createSecretFileMessage(String from, String to, String path, String name, String extend) {
        return service.createSecretFileMessage(from, to, path, name, extend);
    }

    /**
     * Same-arity overload of the QDFileBody version; see the note there about a null last
     * argument.
     */
    public QDMessage createFileMessage(String from, String to, String path, String name, String extend) {
        return service.createFileMessage(from, to, path, name, extend);
    }

    /**
     * 创建群文件消息
     *
     * @param from      发送方
     * @param to        接收方
     * @param path      文件本地路径
     * @param name      文件名
     * @param extend    附加
     * @return 消息实体
     */
    public QDMessage createGFileMessage(String from, String to, String path, String name, String extend) {
        return service.createGFileMessage(from, to, path, name, extend);
    }

    /**
     * 撤回接口
     *
     */
    public void revokeMessage(QDMessage message, QDResultCallBack callBack) {
        service.revokeMessage(message, callBack);
    }

    /**
     * option is set only through setOption here; until then it is null.
     */
    public QDSystemOption getOption() {
        return option;
    }

    public void setOption(QDSystemOption option) {
        this.option = option;
    }

    public Context getContext() {
        return context;
    }


    public String getDoNotRemindId() {
        return doNotRemindId;
    }

    public void setDoNotRemindId(String doNotRemindId) {
        this.doNotRemindId = doNotRemindId;
    }

    public int getRefCount() {
        return refCount;
    }

    public void setRefCount(int refCount) {
        this.refCount = refCount;
    }

    /**
     * May return null until onServiceConnected has run.
     */
    public QDIMService getService() {
        return service;
    }
}
