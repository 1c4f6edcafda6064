/*
 * Bound Android service that sits in front of the instant-messaging client. On the first bind it
 * initializes QDIMClient with itself as listener, then turns connection-loss callbacks into a
 * reconnect loop of at most five attempts. Its login, send, status, call and organization methods
 * mostly delegate to QDIMClient's managers. Most create* methods start from createMessage
 * defaults, store the message through QDMessageDao and then update the chat-list entry with
 * replaceSession, or replaceSecretSession for secret chats, so callers get a stored message to
 * pass to a send method. The handler, reconnect, reconnectCount and the reconnecting flag are
 * shared by onLostConnection, login, onLoginOk and resetConnect.
 */
package com.eldanix.base.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDMessage;
import com.eldanix.base.bean.QDSession;
import com.eldanix.base.bean.QDUser;
import com.eldanix.base.callback.QDLoginCallBack;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.client.QDIMClient;
import com.eldanix.base.command.request.QDRequestGMC;
import com.eldanix.base.command.request.QDRequestTc;
import com.eldanix.base.command.response.QDResponse;
import com.eldanix.base.config.QDSDKConfig;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.database.QDDbHelper;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.interfaces.QIServiceListener;
import com.eldanix.base.manager.QDSocketExManager;
import com.eldanix.base.model.QDAVCmd;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDServerInfo;
import com.eldanix.base.model.QDSystemOption;
import com.eldanix.base.receiver.QDNetWorkChangeReceiver;
import com.eldanix.base.util.QDAtClickSpan;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDAES256;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Implements QIServiceListener so that QDIMClient, which onBind initializes with this instance as
 * listener, can report lost connections, successful logins and forced logouts back to the service.
 */
public class QDIMService extends Service implements QIServiceListener {

    /**
     * Keeps onBind from calling QDIMClient.init more than once for this service instance, however
     * many clients bind to it.
     */
    public boolean isStart = false;
    /**
     * Connectivity receiver. register creates it on first use and reuses the same instance for
     * every later registration.
     */
    public QDNetWorkChangeReceiver receiver;
    /**
     * True while receiver is registered with the context. It stops register from registering twice
     * and stops unregisger from unregistering a receiver that is not registered, which Android
     * rejects with an exception.
     */
    public boolean isRegister;

    /**
     * Created with the service instance, so it posts to the thread that built the service, which
     * for an Android service is the main thread. The reconnect runnable therefore runs there.
     */
    public Handler handler = new Handler();
    /**
     * Number of reconnect runs since the last resetConnect. onLostConnection uses it to scale the
     * retry delay (count × 5000 ms), and the reconnect runnable uses it to cap attempts at five.
     */
    public int reconnectCount;

    /**
     * One reconnect attempt per run. The runnable never reposts itself: the next run is only
     * scheduled when onLostConnection fires again, or by login's offline branch.
     */
    public Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // If the login manager already reports online, for example because a reconnect
            // succeeded before this post fired, the run does nothing and the count is not raised.
            if (!QDIMClient.getInstance().getLoginManager().isOnline()) {
                // The run returns early without a network, without a stored logged-in state, or
                // when QDClient's reference count is zero. None of these early returns changes
                // reconnectCount.
                if (!QDUtil.isNetworkAvailable(getApplicationContext())) {
                    return;
                }
                if (!QDLoginInfo.getInstance().isLogin()) {
                    return;
                }
                if (QDClient.getInstance().getRefCount() == 0) {
                    return;
                }
                // Sets the reconnecting flag before the attempt. resetConnect clears it again on a
                // successful login or a manual login.
                QDIMClient.getInstance().getLoginManager().setReconnecting(true);
                reconnectCount++;
                // Worked example: runs that raise the count to 1, 2, 3, 4 and 5 each call
                // resetNetwork and then reconnect. The sixth run reaches 6, which is above 5, so
                // it only removes pending posts. No further attempt happens until resetConnect
                // sets the count back to 0.
                if (reconnectCount <= 5) {
                    QDIMClient.getInstance().resetNetwork();
                    QDIMClient.getInstance().reconnect();
                } else {
                    handler.removeCallbacks(reconnect);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // QDIMClient.init is given the application context and this service as its
        // QIServiceListener, so the callbacks below start arriving only after the first bind.
        if (!isStart) {
            QDIMClient.getInstance().init(getApplicationContext(), this);
            isStart = true;
        }
        // Each bind gets a new binder object, but every binder hands back this same service
        // instance.
        return new MyBind();
    }

    /**
     * Binder for local binding only: clients in the same process cast the IBinder and call
     * getService to reach the public methods directly.
     */
    public class MyBind extends Binder {
        public QDIMService getService() {
            return QDIMService.this;
        }
    }

    /**
     * 登录链接断开
     */
    @Override
    public void onLostConnection() {
        // Login callbacks hear about the loss first, then the retry is scheduled.
        QDLoginCallBackManager.getInstance().onLostConnect();
        // Removing before posting leaves at most one pending reconnect, so several loss reports in
        // a row do not stack attempts.
        handler.removeCallbacks(reconnect);
        // Worked example: the first loss after resetConnect waits 0 × 5000 = 0 ms, and that run
        // raises the count to 1. Later losses wait 5000, 10000, 15000 and 20000 ms. After the
        // count passes 5 the run stops trying.
        handler.postDelayed(reconnect, reconnectCount * 5000);
    }

    /**
     * 再次登录成功重新注册网络监听
     */
    @Override
    public void onLoginOk() {
        // Network monitoring starts here, after a successful login, not at bind time. register
        // returns at once if the receiver is already registered, so repeated logins do not
        // register it again.
        register();
        // Clears the reconnecting flag, any pending post and the count. A later loss then starts
        // again with a 0 ms delay and a fresh budget of five attempts.
        resetConnect();
    }

    /**
     * 被踢出或者异地登录时的回调
     */
    @Override
    public void onLoginOut(int reason) {
        // The reason code is broadcast under the action com.qtc.loginOut with the extra key
        // extra_platform. Receivers of that action read it from there.
        Intent intent = new Intent();
        intent.setAction("com.qtc.loginOut");
        intent.putExtra("extra_platform", reason);
        sendBroadcast(intent);
    }

    /**
     * 对方状态改变
     * @param userId 用户id
     * @param userStatus  用户状态
     */
    @Override
    public void onUserStatusChanged(String userId, int userStatus) {
    }

    /**
     * Called only from onLoginOk. The receiver listens for the single action
     * android.net.conn.CONNECTIVITY_CHANGE.
     */
    private void register() {
        if (isRegister) {
            return;
        }
        if (receiver == null) {
            receiver = new QDNetWorkChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(receiver, intentFilter);
        // Set only after registerReceiver returns, so if that call throws, the next call to
        // register tries again.
        isRegister = true;
    }

    /**
     * Calls after the first do nothing until register runs again, because isRegister is cleared
     * here.
     */
    public void unregisger() {
        if (isRegister) {
            unregisterReceiver(receiver);
            isRegister = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver when the service is destroyed. The registration belongs to this
        // service's context.
        unregisger();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks Android to recreate the service after the system kills it. The intent and start id
        // are ignored here.
        return START_STICKY;
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     */
    public void login(final String username, final String password, final QDLoginCallBack callBack) {
        // Cancels any pending reconnect, zeroes the count and clears the reconnecting flag first,
        // so an explicit login never competes with a scheduled retry.
        resetConnect();
        // An option already held by QDClient takes priority. Only when none is held is a new one
        // built from the domain, server, port and push token that QDLoginInfo saved, with entry
        // mode on and login flag 2.
        QDSystemOption option = QDClient.getInstance().getOption();
        if (option == null) {
            option = new QDSystemOption();
            option.setDomain(QDLoginInfo.getInstance().getDomain());
            option.setServer(QDLoginInfo.getInstance().getLoginServer());
            option.setPort(QDLoginInfo.getInstance().getLoginPort());
            option.setEntry(true);
            option.setLoginFlag(2);
            option.setPushType(QDUtil.getPushType());
            option.setPushId(QDLoginInfo.getInstance().getPushToken());
        }
        // A null callBack leaves whatever login callback QDLoginCallBackManager already holds.
        if (callBack != null) {
            QDLoginCallBackManager.getInstance().setLoginCallBack(callBack);
        }
        option.setAccount(username);
        // The second argument of setPassword is a mode chosen from the option: -2 when isWebToken
        // is set, otherwise 2 when isEntry is set, otherwise 0. The fallback option built above
        // has entry set, so it takes mode 2 unless web-token mode is set on it.
        if (option.isWebToken()) {
            option.setPassword(password, -2);
        } else {
            if (option.isEntry()) {
                option.setPassword(password, 2);
            } else {
                option.setPassword(password, 0);
            }
        }
        option.setPlatform(5);
        option.setSelfIp(QDUtil.getIPAddress(getApplicationContext()));
        String imei = QDUtil.getDeviceId(getApplicationContext());
        // Comma-separated device id, maker plus model, and OS. With device id abc, maker M, model
        // X1 and release 13 the string is abc,M X1,android13. There is a space between maker and
        // model, but none between android and the release.
        String deviceInfo = new StringBuffer().append(imei).append(",").append(Build.MANUFACTURER)
                .append(" ").append(Build.MODEL).append(",").append("android")
                .append(Build.VERSION.RELEASE).toString();
        option.setDeviceInfo(deviceInfo);
        // Stays empty if the package lookup throws, so setClientVer always gets a non-null string.
        String versionName = "";
        try {
            PackageInfo info = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        option.setClientVer(versionName);
        // The saved account is the lowercased login account, except when the login flag is 3. The
        // fallback option uses flag 2, so it is always lowercased; for example, User01 is saved as
        // user01.
        if (option.getLoginFlag() != 3) {
            QDLoginInfo.getInstance().setAccount(option.getAccount().toLowerCase());
        }
        // Server, domain and port are saved before any connect attempt, even one that fails. The
        // next login's fallback branch and the side-socket helpers getMobileCode and
        // sendDataToServer read these saved values.
        QDLoginInfo.getInstance().setLoginServer(option.getServer());
        QDLoginInfo.getInstance().setDomain(option.getDomain());
        QDLoginInfo.getInstance().setLoginPort(option.getPort());
        QDLoginInfo.getInstance().save();

        // With a network, the option goes to the login manager and the socket connect starts. The
        // result arrives later, through onLoginOk or through the login callback manager.
        if (QDUtil.isNetworkAvailable(getApplicationContext())) {
            QDIMClient.getInstance().getLoginManager().setLoginParams(option);
            QDIMClient.getInstance().connectServer(new QDServerInfo(option.getServer(), option.getPort()));
        } else {
            // Without a network, the registered callback fails at once with code 10087 and an
            // empty message.
            QDLoginCallBackManager.getInstance().onLoginFailed(10087, "");
            if (QDLoginInfo.getInstance().isLogin()) {
                // Starting at 3 instead of 0 leaves two of the five attempts. The post after 1500
                // ms raises the count to 4 and tries; a following loss waits 4 × 5000 = 20000 ms
                // for the fifth; the next run reaches 6 and stops. If the network is still down
                // when the post fires, the run returns without counting.
                reconnectCount = 3;
                handler.postDelayed(reconnect, 1500);
            }
        }

    }

    /**
     * 查看是否在线
     *
     * @return true：在线
     */
    public boolean isOnline() {
        // Only the login manager's online flag is checked here. sendMessage, sendGMessage and
        // sendSecretMessage pair it with a network check before sending.
        return QDIMClient.getInstance().getLoginManager().isOnline();
    }

    /**
     * 自动登录
     *
     * @param userId 用户ID
     */
    public void autoLogin(String userId, QDResultCallBack resultCallBack) {
        QDIMClient.getInstance().getLoginManager().autoLogin(userId, resultCallBack);
    }

    /**
     * 注销
     */
    public void signOut() {
        QDIMClient.getInstance().getLoginManager().loginOut();
    }

    /**
     * 重置连接状态
     */
    private void resetConnect() {
        // Together these three steps put the reconnect machinery back in its starting state: flag
        // off, no pending post, count 0.
        QDIMClient.getInstance().getLoginManager().setReconnecting(false);
        handler.removeCallbacks(reconnect);
        reconnectCount = 0;
    }

    /**
     * 重新发送消息
     *
     * @param message 消息体
     */
    public void resendMessage(final QDMessage message, QDResultCallBack resultCallBack) {
        // Restamps the message with the current offset-adjusted time, in the same units as
        // createMessage, and writes that back to the database before sending, so the resent copy
        // carries the new time.
        message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
        QDMessageDao.getInstance().updateMessage(message);
        // Messages without a group id take the one-to-one path, and all others take the group
        // path. The routing uses only groupId, not ctype.
        if (TextUtils.isEmpty(message.getGroupId())) {
            sendMessage(message, resultCallBack);
        } else {
            sendGMessage(message, resultCallBack);
        }
    }

    /**
     * 发送消息
     *
     * @param message 消息体
     */
    public void sendMessage(QDMessage message, final QDResultCallBack resultCallBack) {
        // The send needs both a network and an online login. Otherwise the stored message's status
        // becomes 2 and onError receives Network error, with no send attempt. resultCallBack is
        // called directly here, so a null callback fails on this path.
        if (!QDUtil.isNetworkAvailable(getApplicationContext()) || !isOnline()) {
            QDDbHelper.getInstance().updateMessageStatus(message.getMsgId(), 2);
            resultCallBack.onError("Network error");
            return;
        }
        // Further success or failure is reported by the message manager through the same
        // resultCallBack.
        QDIMClient.getInstance().getMsgManager().sendMessage(message, resultCallBack);

    }

    /**
     * 发送群消息
     *
     * @param message 消息体
     */
    public void sendGMessage(QDMessage message, final QDResultCallBack resultCallBack) {
        // Same offline handling as sendMessage: the stored status is set to 2 and onError fires
        // before the group message manager is reached.
        if (!QDUtil.isNetworkAvailable(getApplicationContext()) || !isOnline()) {
            QDDbHelper.getInstance().updateMessageStatus(message.getMsgId(), 2);
            resultCallBack.onError("Network error");
            return;
        }
        QDIMClient.getInstance().getMsgManager().sendGMessage(message, resultCallBack);
    }

    /**
     * 发送文本输入框命令
     *
     * @param accountId 用户Id
     * @param action    命令
     */
    public void sendWritingCmd(String accountId, String action) {
        QDIMClient.getInstance().getMsgManager().sendWritingCmd(accountId, action);
    }

    /**
     * 创建文本消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param content         消息内容
     * @return QDMessage
     */
    public QDMessage createTextMessage(String receiverAccount, String receiverName, String content) {
        // ctype 0 marks a one-to-one message. The group builders use 1 and the secret builders use
        // 4, and replaceSession picks the session type from this value.
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setText(content);
        // The subject is a list preview capped at 80 characters. A 100-character text keeps
        // characters 0 to 79, and a text of 80 characters or fewer is kept whole.
        if (content.length() > 80) {
            message.setSubject(content.substring(0, 80));
        } else {
            message.setSubject(content);
        }
        message.setType("text");
        // The message is stored with status 0 from createMessage. The receiver's session is then
        // pointed at this message's id, subject and type.
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建发主题消息
     *
     * @param content 消息内容
     * @return QDMessage
     */
    public QDMessage createTextMessage(String content) {
        // Unlike the other builders, this one sets no ctype, receiver or group, writes nothing to
        // the database and leaves the session list untouched. Those steps are left to the caller.
        final QDMessage message = createMessage();
        message.setText(content);
        if (content.length() > 80) {
            message.setSubject(content.substring(0, 80));
        } else {
            message.setSubject(content);
        }
        message.setType("text");
        return message;
    }

    /**
     * 创建自定义消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param content         命令ID
     * @return QDMessage
     */
    public QDMessage createCmdMessage(String receiverAccount, String receiverName, String content, final int direction) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(400);
        // This builder runs after a 400 ms vibration. The content is a JSON object whose only key,
        // optype, holds the content argument, for example {"optype":"x"} for content x.
        final QDMessage message = createMessage();
        message.setType("notify");
        JsonObject object = new JsonObject();
        object.addProperty("optype", content);
        message.setContent(QDGson.getGson().toJson(object));
        message.setDirection(direction);
        // Direction 1 treats the peer as the sender, so its account and name overwrite the
        // current-user values that createMessage put in the sender fields. Any other direction
        // puts the peer in the receiver fields instead.
        if (direction == 1) {
            message.setSenderAccount(receiverAccount);
            message.setSenderName(receiverName);
        } else {
            message.setReceiverAccount(receiverAccount);
            message.setReceiverName(receiverName);
        }
        QDMessageDao.getInstance().insertMessage(message);
        // The content argument is also passed as replaceSession's atId, so a non-empty value ends
        // up in the session's extData1. ctype is not set here, so replaceSession branches on
        // QDMessage's default value.
        replaceSession(message, receiverAccount, receiverName, "", content);
        return message;
    }

    /**
     * 创建音视频通话消息
     *
     * @param account  对方ID
     * @param name     对方姓名
     * @param icon     对方头像
     * @param content  消息内容
     * @param isVideo  true：视频通话，false：语音通话
     * @param isSender true：本人发起
     * @return QDMessage
     */
    public QDMessage createAvMessage(String account, String name, String icon, String content, boolean isVideo, boolean isSender) {
        // Built directly rather than through createMessage, so every field is set here: a new
        // GUID, status 3, read flag 1, and sender and receiver chosen by isSender, with direction
        // 0 for own calls and 1 for incoming ones.
        QDMessage message = new QDMessage();
        String msgId = QDUtil.newGuid();
        message.setCtype(0);
        message.setMsgId(msgId);
        message.setContent(content);
        if (isVideo) {
            message.setSubject("[视频通话]");
            message.setType("netvideo");
        } else {
            message.setSubject("[语音通话]");
            message.setType("netaudio");
        }
        if (isSender) {
            message.setReceiverAccount(account);
            message.setReceiverName(name);
            message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
            message.setSenderName(QDLoginInfo.getInstance().getUserName());
            message.setDirection(0);
        } else {
            message.setReceiverAccount(QDLoginInfo.getInstance().getUserId());
            message.setReceiverName(QDLoginInfo.getInstance().getUserName());
            message.setSenderAccount(account);
            message.setSenderName(name);
            message.setDirection(1);
        }
        // Status 3 and the read flag are set before insertion, so the stored call record needs no
        // later status update from this method.
        message.setStatus(3);
        message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
        message.setIsRead(1);
        QDMessageDao.getInstance().insertMessage(message);
        // icon reaches the session only when replaceSession has to create it. An existing session
        // keeps its own icon.
        replaceSession(message, account, name, icon);
        return message;
    }

    /**
     * 创建位置消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param lat             纬度
     * @param lng             经度
     * @param title           地址标题
     * @param addr            地址详细
     * @param addrUrl         消息主题
     * @return QDMessage
     */
    public QDMessage createLocationMessage(String receiverAccount, String receiverName, double lat, double lng, String title, String addr, String addrUrl) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        // For location messages, the addrUrl argument becomes the subject.
        message.setSubject(addrUrl);
        message.setType("location");
        JsonObject object = new JsonObject();
        object.addProperty("title", title);
        object.addProperty("addr", addr);
        // Coordinates are stored as strings through String.valueOf, so 31.2 becomes "31.2" rather
        // than a JSON number. Readers of this content parse them back from strings.
        object.addProperty("longitude", String.valueOf(lng));
        object.addProperty("latitude", String.valueOf(lat));
        // toString on a Gson JsonObject gives compact JSON, the same form as the QDGson toJson
        // calls used by the other builders.
        message.setContent(object.toString());
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建群位置消息
     *
     * @param groupId   群ID
     * @param groupName 群姓名
     * @param lat       纬度
     * @param lng       经度
     * @param title     地址标题
     * @param addr      地址详细
     * @param addrUrl   消息主题
     * @return QDMessage
     */
    public QDMessage createGLocationMessage(String groupId, String groupName, double lat, double lng, String title, String addr, String addrUrl) {
        final QDMessage message = createMessage();
        // ctype 1 makes replaceSession file this message under the group session keyed by groupId,
        // with session type 2.
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject(addrUrl);
        message.setType("location");
        JsonObject object = new JsonObject();
        object.addProperty("title", title);
        object.addProperty("addr", addr);
        object.addProperty("longitude", String.valueOf(lng));
        object.addProperty("latitude", String.valueOf(lat));
        message.setContent(object.toString());
        QDMessageDao.getInstance().insertMessage(message);
        // Group messages key their session by the group id, not by a member account.
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param receiverAccount   接收者ID
     * @param receiverName      接收者姓名
     * @param type              消息类型
     * @param subject           消息主题
     * @param qdFileBody        文件对象
     * @return QDMessage
     */
    public QDMessage createFileMessage(String receiverAccount, String receiverName, String type, String subject, QDFileBody qdFileBody) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(subject);
        message.setType(type);
        // The caller's QDFileBody is serialized as given, and fileStatus is set to 1. The
        // path-based overloads below keep the 0 from createMessage.
        message.setFileInfo(QDGson.getGson().toJson(qdFileBody));
        message.setFileStatus(1);
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param groupId           群ID
     * @param groupName         群名称
     * @param type              消息类型
     * @param subject           消息主题
     * @param qdFileBody        文件对象
     * @return QDMessage
     */
    public QDMessage createGFileMessage(String groupId, String groupName, String type, String subject, QDFileBody qdFileBody) {
        final QDMessage message = createMessage();
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject(subject);
        message.setType(type);
        message.setFileStatus(1);
        message.setFileInfo(QDGson.getGson().toJson(qdFileBody));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param receiverAccount   接收者ID
     * @param receiverName      接收者姓名
     * @param type              消息类型
     * @param subject           消息主题
     * @param filePath          文件路径
     * @return QDMessage
     */
    public QDMessage createFileMessage(String receiverAccount, String receiverName, String type, String subject, String filePath) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(subject);
        message.setType(type);
        message.setFilePath(filePath);
        QDFileBody body = new QDFileBody();
        // File.length returns 0 for a missing or unreadable path, so the message is still built,
        // with size 0. Only the last path segment is kept as the name; for example,
        // /sdcard/a/b.pdf gives b.pdf.
        File file = new File(filePath);
        body.setName(file.getName());
        body.setSize(file.length());
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建文件消息
     *
     * @param groupId           群ID
     * @param groupName         群名称
     * @param type              消息类型
     * @param subject           消息主题
     * @param filePath          文件路径
     * @return QDMessage
     */
    public QDMessage createGFileMessage(String groupId, String groupName, String type, String subject, String filePath) {
        final QDMessage message = createMessage();
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject(subject);
        message.setType(type);
        message.setFilePath(filePath);
        QDFileBody body = new QDFileBody();
        // Same name and size derivation as the one-to-one path overload: the last path segment,
        // and 0 bytes if the file is absent.
        File file = new File(filePath);
        body.setName(file.getName());
        body.setSize(file.length());
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 把文本消息放入数据库
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @param content   消息内容
     * @return QDMessage
     */
    public QDMessage createGTextMessage(String groupId, String groupName, String content) {
        final QDMessage message = createMessage();
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setCtype(1);
        message.setText(content);
        // Same 80-character preview rule as the one-to-one text builder.
        if (content.length() > 80) {
            message.setSubject(content.substring(0, 80));
        } else {
            message.setSubject(content);
        }
        message.setType("text");
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 把带@的文本消息放入数据库
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @param content   消息内容
     * @return QDMessage
     */
    public QDMessage createGAtMessage(String groupId, String groupName, String content, QDAtClickSpan[] atClickSpans) {
        final QDMessage message = createMessage();
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setCtype(1);
        message.setText(content);
        if (content.length() > 80) {
            message.setSubject(content.substring(0, 80));
        } else {
            message.setSubject(content);
        }
        message.setType("text");
        // Each span becomes a map with the keys userid, username, start_position and length. Gson
        // turns the list into a JSON array under the key at, so the content looks like
        // {"at":[{...},{...}]}, and the order of keys inside each entry is not fixed.
        List<Map<String, Object>> list = new ArrayList<>();
        // A null atClickSpans array throws here. An empty array gives "at":[] and leaves isAtSelf
        // at its default.
        for (QDAtClickSpan atClickSpan : atClickSpans) {
            Map<String, Object> map = new HashMap<>();
            map.put("userid", atClickSpan.getUserId());
            map.put("username", atClickSpan.getUserName());
            map.put("start_position", atClickSpan.getStartIndex());
            map.put("length", atClickSpan.getLength());
            list.add(map);
            // isAtSelf becomes 1 when any span names the current user, compared ignoring case.
            // Nothing here resets it to 0.
            if (atClickSpan.getUserId().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                message.setIsAtSelf(1);
            }
        }
        JsonObject object = new JsonObject();
        object.add("at", QDGson.getGson().toJsonTree(list));
        message.setContent(object.toString());
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建自定义消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param extra           扩展数据
     * @param content         消息主题
     * @return QDMessage
     */
    public QDMessage createCustomMessage(String receiverAccount, String receiverName, String extra, String content) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(content);
        message.setType("custom");
        // extra is stored as extData unchanged. content becomes only the subject shown in the chat
        // list; it is not placed in the message text or content.
        message.setExtData(extra);
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建群自定义消息
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @param extra     扩展数据
     * @param content   消息主题
     * @return QDMessage
     */
    public QDMessage createGCustomMessage(String groupId, String groupName, String extra, String content) {
        final QDMessage message = createMessage();
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setCtype(1);
        message.setSubject(content);
        message.setType("custom");
        message.setExtData(extra);
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建表情消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param url             表情地址
     * @param code            表情文字
     * @return QDMessage
     */
    public QDMessage createEmotsMessage(String receiverAccount, String receiverName, String url, String code) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        // The subject wraps the code in brackets, so smile becomes [smile]. In the JSON content,
        // the code key is always an empty string and the code itself goes under text.
        message.setSubject("[" + code + "]");
        message.setType("emots");
        JsonObject object = new JsonObject();
        object.addProperty("url", url);
        object.addProperty("code", "");
        object.addProperty("text", code);
        message.setContent(QDGson.getGson().toJson(object));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建群表情消息
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @param url       表情地址
     * @param code      表情文字
     * @return QDMessage
     */
    public QDMessage createGEmotsMessage(String groupId, String groupName, String url, String code) {
        final QDMessage message = createMessage();
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject("[" + code + "]");
        message.setType("emots");
        JsonObject object = new JsonObject();
        object.addProperty("url", url);
        object.addProperty("code", "");
        object.addProperty("text", code);
        message.setContent(QDGson.getGson().toJson(object));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建视频消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param fileName        消息主题
     * @param converPath      视频路径
     * @param thumbPath       缩略图路径
     * @param duration        视频时长
     * @return QDMessage
     */
    public QDMessage createVideoMessage(String receiverAccount, String receiverName, String fileName, String converPath, String thumbPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(fileName);
        message.setType("video");
        // The video file path and thumbnail path are both kept on the message. The size in
        // fileInfo is read from the video file only, with 0 if it is absent.
        message.setFilePath(converPath);
        message.setThumbPath(thumbPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        body.setSize(file.length());
        // duration is copied into fileInfo as given. No unit is applied or converted here.
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建群视频消息
     *
     * @param groupId    群ID
     * @param groupName  群名称
     * @param fileName   消息主题
     * @param converPath 视频路径
     * @param thumbPath  缩略图路径
     * @param duration   视频时长
     * @return QDMessage
     */
    public QDMessage createGVideoMessage(String groupId, String groupName, String fileName, String converPath, String thumbPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject(fileName);
        message.setType("video");
        message.setFilePath(converPath);
        message.setThumbPath(thumbPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        body.setSize(file.length());
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * 创建音频消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param fileName        音频文件名
     * @param converPath      音频路径
     * @param duration        音频时长
     * @return QDMessage
     */
    public QDMessage createAudioMessage(String receiverAccount, String receiverName, String fileName, String converPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(fileName);
        message.setType("audio");
        message.setFilePath(converPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        // Size comes from the audio file at converPath, and is 0 if the file does not exist yet.
        body.setSize(file.length());
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建群音频消息
     *
     * @param groupId   群ID
     * @param groupName 群名称
     * @param fileName  音频文件名
     * @param converPath   音频路径
     * @param duration  音频时长
     * @return QDMessage
     */
    public QDMessage createGAudioMessage(String groupId, String groupName, String fileName, String converPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(1);
        message.setGroupId(groupId);
        message.setGroupName(groupName);
        message.setSubject(fileName);
        message.setType("audio");
        message.setFilePath(converPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        body.setSize(file.length());
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, groupId, groupName);
        return message;
    }

    /**
     * Receipt-type message that carries the confirmed message's id in extData. It is returned
     * without being stored and without updating any session.
     */
    public QDMessage createConfirmedMessage(String receiverAccount, String receiverName, String confirmMsgId) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setExtData(confirmMsgId);
        message.setType("confirmed");
        return message;
    }

    /**
     * 用于合并转发消息
     * @param qdMessageList  消息列表
     * @param g 是否群
     * @return 返回封装类
     */
    public QDMessage createMergeMessage(List<QDMessage> qdMessageList, boolean g) {
        // Builds one mergeforward message from a list. extData gets a JSON array with one entry
        // per source message, and text gets a title line plus up to three preview lines. No id,
        // ctype or target is set and nothing is stored here.
        StringBuilder mContent = new StringBuilder();
        QDMessage message = new QDMessage();
        message.setType("mergeforward");
        message.setFlag(0);
        List<JsonObject> objectList = new ArrayList<>();
        String senderId = "";
        String title = "";
        for (int i = 0, size = qdMessageList.size(); i < size; i++) {
            QDMessage qdMessage = qdMessageList.get(i);
            // Each entry starts from the source message's own subject. For the file and location
            // types it appends the file name or the location title; for example, a subject [File]
            // with name a.pdf gives [File]a.pdf.
            StringBuilder mSubject = new StringBuilder(qdMessage.getSubject());
            if (qdMessage.getType().equalsIgnoreCase("file")) {
                String fileInfo = qdMessage.getFileInfo();
                // A file message with empty fileInfo keeps its bare subject.
                if (!TextUtils.isEmpty(fileInfo)) {
                    QDFileBody qdFileBody = QDGson.getGson().fromJson(fileInfo, QDFileBody.class);
                    mSubject.append(qdFileBody.getName());
                }
            } else if (qdMessage.getType().equalsIgnoreCase("location")) {
                // Location content is parsed as a JSON object and its title value is appended as a
                // string.
                JsonObject object = QDGson.getGson().fromJson(qdMessage.getContent(), JsonObject.class);
                JsonElement elementTitle = object.get("title");
                mSubject.append(elementTitle.getAsString());
            }
            JsonObject object = new JsonObject();
            object.addProperty("extdata", qdMessage.getExtData());
            object.addProperty("text", qdMessage.getText());
            object.addProperty("type", qdMessage.getType());
            // content and fileInfo are parsed back into JSON trees, so they nest as objects inside
            // the entry instead of as escaped strings.
            object.add("content", QDGson.getGson().fromJson(qdMessage.getContent(), JsonElement.class));
            object.add("file", QDGson.getGson().fromJson(qdMessage.getFileInfo(), JsonElement.class));
            object.addProperty("sendername", qdMessage.getSenderName());
            object.addProperty("subject", mSubject.toString());
            // senddate carries the source message's createTime unchanged, in the same units that
            // createMessage stores.
            object.addProperty("senddate", qdMessage.getCreateTime());
            object.addProperty("msgid", qdMessage.getMsgId());
            // The current user's own messages take the avatar from login info. Other messages read
            // the avatar key from the sender-info JSON, and use an empty string when sender info
            // is empty or has no avatar key.
            if (qdMessage.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                object.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
            } else {
                String senderInfo = qdMessage.getSenderInfo();
                if (TextUtils.isEmpty(senderInfo)) {
                    object.addProperty("avatar", "");
                } else {
                    JsonObject jsonObject = QDGson.getGson().fromJson(senderInfo, JsonObject.class);
                    if (jsonObject.has("avatar")) {
                        JsonElement elementAvatar = jsonObject.get("avatar");
                        object.addProperty("avatar", elementAvatar.getAsString());
                    } else {
                        object.addProperty("avatar", "");
                    }
                }
            }
            object.addProperty("senderid", qdMessage.getSenderAccount());
            objectList.add(object);
            // Only indexes 0 to 2 add a sender:subject line, and only 0 and 1 add a newline after
            // it. With five messages the preview therefore has three lines and no trailing
            // newline; with one message it is a single line.
            if (i < 3) {
                mContent.append(qdMessage.getSenderName()).append(":").append(mSubject);
                if (i < 2) {
                    mContent.append("\n");
                }
            }
            // The first message fixes senderId and a title naming only its sender.
            if (TextUtils.isEmpty(senderId)) {
                senderId = qdMessage.getSenderAccount();
                if (QDClient.getInstance().getLanguage().equalsIgnoreCase("zh-cn")) {
                    title = qdMessage.getSenderName() + "的聊天记录" + "\n";
                } else {
                    title = "Chat history of " + qdMessage.getSenderName() + "\n";
                }
            } else {
                // Each later message from an account other than that first sender rewrites the
                // title for two people. senderId is never updated, so the last such message
                // decides the final title.
                if (!TextUtils.equals(senderId, qdMessage.getSenderAccount())) {
                    // If that message was sent by the current user, its sender name comes first
                    // and its receiver name second; otherwise its receiver name comes first.
                    // Language zh-cn, compared ignoring case, picks the Chinese wording, and
                    // anything else gets English.
                    if (qdMessage.getSenderAccount().equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                        if (QDClient.getInstance().getLanguage().equalsIgnoreCase("zh-cn")) {
                            title = qdMessage.getSenderName() + "和" + qdMessage.getReceiverName() + "的聊天记录" + "\n";
                        } else {
                            title = "Chat history of " + qdMessage.getSenderName() + " and " + qdMessage.getReceiverName() + "\n";
                        }
                    } else {
                        if (QDClient.getInstance().getLanguage().equalsIgnoreCase("zh-cn")) {
                            title = qdMessage.getReceiverName() + "和" + qdMessage.getSenderName() + "的聊天记录" + "\n";
                        } else {
                            title = "Chat history of " + qdMessage.getReceiverName() + " and " + qdMessage.getSenderName()
                                    + "\n";
                        }
                    }
                }
            }
        }
        // For a group merge, a fixed group header is prepended and the title computed above is not
        // used.
        if (g) {
            if (QDClient.getInstance().getLanguage().equalsIgnoreCase("zh-cn")) {
                mContent.insert(0, "`群聊的聊天记录`\n");
            } else {
                mContent.insert(0, "Chat history of group\n");
            }
        } else {
            mContent.insert(0, title);
        }
        message.setText(mContent.toString());
        // The whole entry list is serialized into extData, while text holds only the
        // human-readable preview.
        message.setExtData(QDGson.getGson().toJson(objectList));
        return message;
    }

    /**
     * Shared defaults for outgoing messages: a new GUID, the adjusted creation time, status 0, the
     * current user as sender, read flag 1, fileStatus 0, direction 0 and flag 0. ctype, target,
     * type and content are left to each builder.
     */
    public QDMessage createMessage() {
        QDMessage message = new QDMessage();
        message.setMsgId(QDUtil.newGuid());
        // Time formula: (currentTimeMillis + offset) × 1000. With 1000 ms on the device clock and
        // an offset of 250 the stored value is 1,250,000.
        message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
        message.setStatus(0);
        message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
        message.setSenderName(QDLoginInfo.getInstance().getUserName());
        message.setIsRead(1);
        message.setFileStatus(0);
        message.setDirection(0);
        message.setFlag(0);
        return message;
    }

    /**
     * 创建会话并存入数据库
     *
     * @param userId   用户ID
     * @param userName 用户姓名
     * @param type     类型：0、单聊，1、群聊
     * @return QDSession
     */
    public QDSession createSession(String userId, String userName, int type) {
        // Creates and stores a session without any message. Type 0 gives session type 1 when
        // userId is the current user (ignoring case) and 0 otherwise. Any other type gives session
        // type 2 and looks up the group conversation.
        QDSession session = new QDSession();
        QDConversation conversation = null;
        if (type == 0) {
            conversation = QDConversationDao.getInstance().getConversationByIdAndType(userId, 0);
            if (userId.equalsIgnoreCase(QDLoginInfo.getInstance().getUserId())) {
                session.setType(1);
            } else {
                session.setType(0);
            }
        } else {
            conversation = QDConversationDao.getInstance().getConversationByIdAndType(userId, 1);
            session.setType(2);
        }
        session.setId(userId);
        // Top and mute settings are copied only when a matching conversation exists. Otherwise
        // they keep QDSession's defaults.
        if (conversation != null) {
            session.setIsTop(conversation.getIsTop());
            session.setIsMute(conversation.getNoDisturbingStyle());
        }
        // This creation time keeps the login offset. replaceSession and replaceSecretSession strip
        // the offset from the message time instead.
        long createTime = (System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L;
        session.setName(userName);
        session.setCreateTime(createTime);
        QDSessionDao.getInstance().insertSession(session);
        return session;
    }

    /**
     * 逻辑关系是在这里，把会话存在数据库，供更新会话列表用。
     * 判断会话_id是根据消息某一方的ID判断是否有存在数据库，有就从数据库拿出来，没有就new一个对象添加到数据库
     *
     * @param message 消息对象
     * @param _id     接收者ID
     * @param name    接收者姓名
     * @param icon    接受者头像
     */
    public void replaceSession(QDMessage message, String _id, String name, String icon) {
        // Convenience overload that passes an empty atId, so extData1 of an existing session is
        // kept.
        replaceSession(message, _id, name, icon, "");
    }

    /**
     * Convenience overload that passes an empty icon, which only matters when the session is new.
     */
    public void replaceSession(QDMessage message, String _id, String name) {
        replaceSession(message, _id, name, "");
    }

    /**
     * 添加或者更新会话列表
     *
     * @param message 消息对象
     * @param _id     接收者ID
     * @param name    接收者姓名
     * @param icon    接受者头像
     */
    public void replaceSession(QDMessage message, String _id, String name, String icon, String atId) {
        // Updates the session if it exists and creates it if not. An existing session found by id
        // is reused and overwritten field by field; a missing one is created with the given icon.
        // The icon of an existing session is never changed here.
        int ctype = message.getCtype();
        QDSession session = QDSessionDao.getInstance().getSessionById(_id);
        if (session == null) {
            session = new QDSession();
            session.setIcon(icon);
        }
        QDConversation conversation = null;
        if (ctype == 0) {
            conversation = QDConversationDao.getInstance().getConversationByIdAndType(_id, 0);
            // For ctype 0, session type 1 marks a chat with oneself (sender and receiver accounts
            // equal, ignoring case) and 0 any other peer. Every non-zero ctype falls to type 2 and
            // uses the group conversation.
            if (message.getSenderAccount().equalsIgnoreCase(message.getReceiverAccount())) {
                session.setType(1);
            } else {
                session.setType(0);
            }
        } else {
            conversation = QDConversationDao.getInstance().getConversationByIdAndType(_id, 1);
            session.setType(2);
        }
        session.setId(_id);
        // Top and mute are refreshed from the conversation on every call when one exists.
        // Otherwise the existing session keeps its values.
        if (conversation != null) {
            session.setIsTop(conversation.getIsTop());
            session.setIsMute(conversation.getNoDisturbingStyle());
        }
        // Turns the message time back into the unadjusted form: (createTime / 1000 − offset) ×
        // 1000. With createTime 1,250,000 and offset 250 the session gets (1250 − 250) × 1000 =
        // 1,000,000. Integer division drops the last three digits before the subtraction.
        long createTime = (message.getCreateTime() / 1000L - QDLoginInfo.getInstance().getOffsetTime()) * 1000L;
        session.setName(name);
        session.setSubject(message.getSubject());
        session.setMsgId(message.getMsgId());
        session.setMsgType(message.getType());
        session.setCreateTime(createTime);
        // An empty atId leaves whatever extData1 an existing session already had.
        if (!TextUtils.isEmpty(atId)) {
            session.setExtData1(atId);
        }
        // The sender fields always name the current user, even when the message is incoming, such
        // as a direction-1 command message.
        session.setSenderId(QDLoginInfo.getInstance().getUserId());
        session.setSenderName(QDLoginInfo.getInstance().getUserName());
        QDSessionDao.getInstance().insertSession(session);
    }

    /**
     * Always starts from a new QDSession, so no earlier icon, top or mute value is carried over.
     * The id gets the prefix secret_, which keeps it apart from the normal session with the same
     * peer, and the type is 4.
     */
    private void replaceSecretSession(QDMessage message, String _id, String name) {
        QDSession session = new QDSession();
        session.setType(4);
        session.setId("secret_" + _id);
        long createTime = (message.getCreateTime() / 1000L - QDLoginInfo.getInstance().getOffsetTime()) * 1000L;
        session.setName(name);
        session.setSubject(message.getSubject());
        session.setMsgId(message.getMsgId());
        session.setMsgType(message.getType());
        session.setCreateTime(createTime);
        session.setSenderId(QDLoginInfo.getInstance().getUserId());
        session.setSenderName(QDLoginInfo.getInstance().getUserName());
        QDSessionDao.getInstance().insertSession(session);
    }

    /**
     * 创建密聊文本消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param content         消息内容
     * @return QDMessage
     */
    public QDMessage createSecretTextMessage(String receiverAccount, String receiverName, String content) {
        final QDMessage message = createMessage();
        // ctype 4 marks a secret-chat message. These builders update the secret_ session instead
        // of calling replaceSession.
        message.setCtype(4);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setText(content);
        if (content.length() > 80) {
            message.setSubject(content.substring(0, 80));
        } else {
            message.setSubject(content);
        }
        message.setType("text");
        QDMessageDao.getInstance().insertMessage(message);
        replaceSecretSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建签收消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param content         签收内容
     * @return QDMessage
     */
    public QDMessage createSignMessage(String receiverAccount, String receiverName, String content) {
        final QDMessage message = createMessage();
        message.setCtype(0);
        // flag 4 and a fixed bracketed subject set this apart from a plain text message. Otherwise
        // it is a normal one-to-one text stored and listed like one.
        message.setFlag(4);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setText(content);
        message.setSubject("[签收消息]");
        message.setType("text");
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建密聊文件消息
     *
     * @param receiverAccount   接收者ID
     * @param receiverName      接收者姓名
     * @param type              消息类型
     * @param subject           消息主题
     * @param filePath          文件路径
     * @return QDMessage
     */
    public QDMessage createSecretFileMessage(String receiverAccount, String receiverName, String type, String subject, String filePath) {
        final QDMessage message = createMessage();
        message.setCtype(4);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(subject);
        message.setType(type);
        message.setFilePath(filePath);
        QDFileBody body = new QDFileBody();
        File file = new File(filePath);
        body.setName(file.getName());
        body.setSize(file.length());
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSecretSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建密聊音频消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param fileName        音频文件名
     * @param converPath      音频路径
     * @param duration        音频时长
     * @return QDMessage
     */
    public QDMessage createSecretAudioMessage(String receiverAccount, String receiverName, String fileName, String converPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(4);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(fileName);
        message.setType("audio");
        message.setFilePath(converPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        body.setSize(file.length());
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSecretSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 创建密聊视频消息
     *
     * @param receiverAccount 接收者ID
     * @param receiverName    接收者姓名
     * @param fileName        消息主题
     * @param converPath      视频路径
     * @param thumbPath       缩略图路径
     * @param duration        视频时长
     * @return QDMessage
     */
    public QDMessage createSecretVideoMessage(String receiverAccount, String receiverName, String fileName, String converPath, String thumbPath, long duration) {
        final QDMessage message = createMessage();
        message.setCtype(4);
        message.setReceiverAccount(receiverAccount);
        message.setReceiverName(receiverName);
        message.setSubject(fileName);
        message.setType("video");
        message.setFilePath(converPath);
        message.setThumbPath(thumbPath);
        QDFileBody body = new QDFileBody();
        File file = new File(converPath);
        body.setName(file.getName());
        body.setSize(file.length());
        body.setDuration(duration);
        message.setFileInfo(QDGson.getGson().toJson(body));
        QDMessageDao.getInstance().insertMessage(message);
        replaceSecretSession(message, receiverAccount, receiverName);
        return message;
    }

    /**
     * 发送密聊消息
     *
     * @param message 消息体
     */
    public void sendSecretMessage(QDMessage message, final QDResultCallBack resultCallBack) {
        // Unlike sendMessage, an offline refusal here leaves the stored message status unchanged
        // and only calls onError.
        if (!QDUtil.isNetworkAvailable(getApplicationContext()) || !isOnline()) {
            resultCallBack.onError("Network error");
            return;
        }
        QDIMClient.getInstance().getMsgManager().sendSecretMessage(message, resultCallBack);
    }

    /**
     * 获取用户信息列表
     *
     * @param userId 用户ID
     */
    public void getUserInfo(List<String> userId) {
        QDIMClient.getInstance().getStatusManager().getUserInfo(userId);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户ID
     */
    public void getUserInfo(String userId) {
        QDIMClient.getInstance().getStatusManager().getUserInfo(userId);
    }

    /**
     * 获取离线消息
     */
    public void fetchOfflineMessage() {
        // The first-login flag is read once and the same value goes to both the one-to-one and the
        // group offline fetch. It is then cleared, so only the first call after the flag is set
        // passes true.
        boolean configIsFirstLogin = QDSDKConfig.getInstance().getConfigIsFirstLogin();
        QDIMClient.getInstance().getMsgManager().fetchOfflineMsg(configIsFirstLogin);
        QDIMClient.getInstance().getMsgManager().fetchOfflineGMsg(configIsFirstLogin);
        if (configIsFirstLogin) {
            QDSDKConfig.getInstance().setConfigIsFirstLogin(false);
        }
    }

    /**
     * 订阅用户状态
     *
     * @param userId 用户ID
     */
    public void subscribeUserStatus(String userId) {
        QDIMClient.getInstance().getStatusManager().subscribeStatus(userId);
    }

    /**
     * 取消订阅用户状态
     *
     * @param userId 用户ID
     */
    public void cancelSubscribeStatus(String userId) {
    }

    /**
     * 批量订阅用户状态
     *
     * @param userId 用户ID
     */
    public void subscribeUserStatus(List<String> userId) {
        QDIMClient.getInstance().getStatusManager().subscribeStatus(userId);
    }

    /**
     * 查看用户状态
     *
     * @param userId 用户ID
     * @return 用户状态
     */
    public int getUserStatus(String userId) {
        return QDIMClient.getInstance().getStatusManager().getUserStatus(userId);
    }

    /**
     * 改变当前状态
     *
     * @param status 用户状态
     */
    public void changeSelfStatus(int status) {
        QDIMClient.getInstance().getStatusManager().changeSelfStatus(status);
    }

    /**
     * 获取公司信息
     *
     * @param id       公司id
     * @param callBack 回调
     */
    public void getCompanyInfo(String id, QDResultCallBack callBack) {
        QDIMClient.getInstance().getOrgManager().getCompanyInfo(id, callBack);
    }

    /**
     * 获取部门信息
     *
     * @param id       部门id
     * @param callBack 回调
     */
    public void getDeptInfo(String id, QDResultCallBack callBack) {
        QDIMClient.getInstance().getOrgManager().getDeptInfo(id, callBack);
    }

    /**
     * 获取手机验证码
     *
     * @param phoneNum 手机号
     */
    public void getMobileCode(final String phoneNum, final QDResultCallBack callBack) {
        // Each call creates a one-thread pool. shutdown right after execute still lets the queued
        // task run, and then lets the thread end. Callbacks fire on that worker thread, not on the
        // main thread.
        ExecutorService threadpool = Executors.newFixedThreadPool(1);
        threadpool.execute(new Runnable() {
            @Override
            public void run() {
                // Uses a new QDSocketExManager per call, pointed at the login server and port
                // saved in QDLoginInfo, rather than QDIMClient's own connection.
                QDSocketExManager exManager = new QDSocketExManager();
                QDServerInfo serverInfo = new QDServerInfo();
                serverInfo.setIp(QDLoginInfo.getInstance().getLoginServer());
                serverInfo.setPort(QDLoginInfo.getInstance().getLoginPort());
                if (exManager.connectServerEx(serverInfo)) {
                    QDRequestGMC requestGMC = new QDRequestGMC(phoneNum);
                    try {
                        QDResponse response = exManager.getSingleResponse(requestGMC);
                        // Only a response with command code 32 reaches the callback. On success,
                        // parameter 2 is decrypted with QDAES256 and decoded as UTF-8 for
                        // onSuccess; on failure, parameter 0 goes to onError.
                        if (response.getCmdCode() == 32) {
                            if (response.isCollect()) {
                                String enResult = new String(QDAES256.decryptPwd(response.getParam(2)),
                                        "UTF-8");
                                callBack.onSuccess(enResult);
                            } else {
                                callBack.onError(response.getParam(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception from the request, the decryption or the UTF-8 decoding is
                        // reported through onError with its toString text.
                        callBack.onError(e.toString());
                    }
                } else {
                    callBack.onError("Connect failed");
                }
                // Reached after a failed connect, a handled response or a caught exception, so the
                // side socket is closed in each of those cases.
                exManager.closeSocketEx();
            }
        });
        threadpool.shutdown();
    }

    /**
     * 发送数据到服务器
     *
     * @param c JSON
     */
    public void sendDataToServer(final JsonObject c, final QDResultCallBack callBack) {
        // Same one-shot worker and side-socket pattern as getMobileCode, carrying the given JSON
        // in a QDRequestTc.
        ExecutorService threadpool = Executors.newFixedThreadPool(1);
        threadpool.execute(new Runnable() {
            @Override
            public void run() {
                QDSocketExManager exManager = new QDSocketExManager();
                QDServerInfo serverInfo = new QDServerInfo();
                serverInfo.setIp(QDLoginInfo.getInstance().getLoginServer());
                serverInfo.setPort(QDLoginInfo.getInstance().getLoginPort());
                if (exManager.connectServerEx(serverInfo)) {
                    QDRequestTc requestTc = new QDRequestTc(c);
                    try {
                        QDResponse response = exManager.getSingleResponse(requestTc);
                        // Here the expected command code is 3. On success, the response content
                        // goes to onSuccess as is, with no decryption; on failure, parameter 0
                        // goes to onError.
                        if (response.getCmdCode() == 3) {
                            if (response.isCollect()) {
                                callBack.onSuccess(response.getContent());
                            } else {
                                callBack.onError(response.getParam(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e.toString());
                    }
                } else {
                    callBack.onError("Connect failed");
                }
                // The side socket is closed after every handled outcome, matching getMobileCode.
                exManager.closeSocketEx();
            }
        });
        threadpool.shutdown();
    }

    /**
     * 发送命令消息
     */
    public void sendCmdMessage(String target, String action, String content) {
        QDIMClient.getInstance().getMsgManager().sendCmdMessage(target, action, content);
    }

    /**
     * 转发消息
     *
     * @param receiverId   接收者ID
     * @param receiverName 接收者名称
     * @param g            是否群
     * @param message      封装消息
     */
    public QDMessage forwardMessage(String receiverId, String receiverName, boolean g, QDMessage message) {
        // Changes the caller's message object in place rather than copying it. It gets a new GUID
        // and time, status 0, the current user as sender, fileStatus 1 and direction 0, while
        // type, content and file info stay as they were. For a person the group fields are
        // emptied; for a group the receiver fields are emptied.
        if (!g) {
            message.setMsgId(QDUtil.newGuid());
            message.setCtype(0);
            message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
            message.setStatus(0);
            message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
            message.setSenderName(QDLoginInfo.getInstance().getUserName());
            message.setIsRead(1);
            message.setFileStatus(1);
            message.setDirection(0);
            message.setGroupId("");
            message.setGroupName("");
            message.setReceiverAccount(receiverId);
            message.setReceiverName(receiverName);
        } else {
            message.setMsgId(QDUtil.newGuid());
            message.setCtype(1);
            message.setCreateTime((System.currentTimeMillis() + QDLoginInfo.getInstance().getOffsetTime()) * 1000L);
            message.setStatus(0);
            message.setSenderAccount(QDLoginInfo.getInstance().getUserId());
            message.setSenderName(QDLoginInfo.getInstance().getUserName());
            message.setIsRead(1);
            message.setFileStatus(1);
            message.setDirection(0);
            message.setGroupId(receiverId);
            message.setGroupName(receiverName);
            message.setReceiverAccount("");
            message.setReceiverName("");
        }
        // Stored as a new row under the new id, and the target's session is updated. The message
        // is not sent here.
        QDMessageDao.getInstance().insertMessage(message);
        replaceSession(message, receiverId, receiverName);
        return message;
    }

    /**
     * 音视频请求
     *
     * @param account  被叫用户
     * @return QDAVCmd
     */
    public QDAVCmd doAVCall(String guid, QDUser account, boolean type, String subject, String body) {
        // Builds a VideoReq or AudioReq command. An empty guid gets a fresh GUID, and an empty
        // body defaults to that guid. The returned command carries the guid that doAVHangUp and
        // replyAVCall need to refer to the same call.
        QDAVCmd avCmd = new QDAVCmd();
        if (type) {
            avCmd.setCmdName("VideoReq");
        } else {
            avCmd.setCmdName("AudioReq");
        }
        if (TextUtils.isEmpty(guid)) {
            avCmd.setGuid(QDUtil.newGuid());
        } else {
            avCmd.setGuid(guid);
        }
        // The SSID field is filled from the current login's ssid, while the receiver id comes from
        // account.
        avCmd.setReceiverSSID(QDLoginInfo.getInstance().getSsid());
        avCmd.setReceiverID(account.getId());
        avCmd.setSubject(subject);
        avCmd.setContentType("Text/Text");
        if (TextUtils.isEmpty(body)) {
            avCmd.setBody(avCmd.getGuid());
        } else {
            avCmd.setBody(body);
        }
        QDIMClient.getInstance().getMsgManager().sendAVRequest(avCmd);
        return avCmd;
    }

    /**
     * 本机挂断
     *
     * @param guid 请求发起ID
     * @param dest 对方
     * @param type true：视频通话
     *             false：语音通话
     */
    public void doAVHangUp(String guid, QDUser dest, boolean type, String subject) {
        // Ends a call with VideoEnd or AudioEnd, the given guid and an empty body. Unlike doAVCall
        // it also sets the receiver name.
        QDAVCmd avCmd = new QDAVCmd();
        if (type) {
            avCmd.setCmdName("VideoEnd");
        } else {
            avCmd.setCmdName("AudioEnd");
        }
        avCmd.setGuid(guid);
        avCmd.setReceiverSSID(QDLoginInfo.getInstance().getSsid());
        avCmd.setReceiverID(dest.getId());
        avCmd.setReceiverName(dest.getName());
        avCmd.setSubject(subject);
        avCmd.setContentType("Text/Text");
        avCmd.setBody("");
        QDIMClient.getInstance().getMsgManager().sendAVRequest(avCmd);
    }

    /**
     * 音视频请求回复（响应）
     *
     * @param destId 接收者ID
     * @param type   音视频类型
     * @param code   响应码
     */
    public void replyAVCall(QDAVCmd oldCmd, String destId, boolean type, String reason, int code) {
        // Replies reuse the request names VideoReq or AudioReq, and the answer is carried in
        // nReturn. guid, platform and body are copied from the incoming command. reason fills both
        // the subject and the reason, and the command goes out through sendAVResponse rather than
        // sendAVRequest.
        QDAVCmd avCmd = new QDAVCmd();
        if (type) {
            avCmd.setCmdName("VideoReq");
        } else {
            avCmd.setCmdName("AudioReq");
        }
        avCmd.setGuid(oldCmd.getGuid());
        avCmd.setReceiverSSID(QDLoginInfo.getInstance().getSsid());
        avCmd.setReceiverID(destId);
        avCmd.setSubject(reason);
        avCmd.setReason(reason);
        avCmd.setContentType("Text/Text");
        avCmd.setnReturn(code);
        avCmd.setPlatForm(oldCmd.getPlatForm());
        avCmd.setBody(oldCmd.getBody());
        QDIMClient.getInstance().getMsgManager().sendAVResponse(avCmd);
    }

    /**
     * 获取音视频状态
     *
     * @param guid     请求ID
     * @param callBack 回调
     */
    public void getAVStatus(String guid, QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().getAVStatus(guid, callBack);
    }

    /**
     * 获取收藏消息列表
     *
     * @param callBack 回调
     */
    public void getCollections(QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().getCollections(callBack);
    }

    /**
     * 撤销消息
     *
     * @param message  消息实体类
     * @param callBack 回调
     */
    public void revokeMessage(QDMessage message, QDResultCallBack callBack) {
        // Routing depends only on whether a group id is present, the same rule resendMessage uses.
        if (TextUtils.isEmpty(message.getGroupId())) {
            QDIMClient.getInstance().getMsgManager().revokeMessage(message, callBack);
        } else {
            QDIMClient.getInstance().getMsgManager().revokeGMessage(message, callBack);
        }
    }

    /**
     * 删除群聊天消息
     *
     * @param message  消息实体类
     * @param callBack 回调
     */
    public void dropGroupMessage(QDMessage message, QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().dropGroupMessage(message, callBack);
    }

    /**
     * 删除会话
     *
     * @param id 会话ID
     */
    public void deleteConversation(String id) {
        QDIMClient.getInstance().getMsgManager().deleteConversation(id);
    }

    /**
     * 收藏消息
     *
     * @param msgId    消息ID
     * @param callBack 回调
     */
    public void collectMessage(String msgId, QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().collectMessage(msgId, callBack);
    }

    /**
     * 删除收藏消息列表
     *
     * @param msgId    消息ID
     * @param callBack 回调
     */
    public void deleteCollection(String msgId, QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().deleteCollection(msgId, callBack);
    }

    /**
     * 获取敏感词
     */
    public void getBadWord() {
        QDIMClient.getInstance().getStatusManager().getBadWord();
    }

    /**
     * 查看用户在线设备
     *
     * @return 在线设备信息
     */
    public String getOnlineDevice() {
        return QDIMClient.getInstance().getLoginManager().getDeviceOnlineInfo();
    }

    /**
     * 踢用户
     *
     * @param type 设备类型
     */
    public void logoutDevice(int type) {
        QDIMClient.getInstance().getLoginManager().logoutDevice(type);
    }

    /**
     * 扫码登录
     *
     * @param uuidData 二维码数据
     */
    public void scanCodeSuccess(String uuidData) {
        QDIMClient.getInstance().getLoginManager().scanCodeSuccess(uuidData);
    }

    /**
     * 发送多人状态
     *
     * @param action 命令动作
     */
    public void sendMuserMsg(String action) {
        QDIMClient.getInstance().getMsgManager().sendMuserMsg(action);
    }

    /**
     * 查看帐号登录设备
     *
     * @param callBack 回调
     */
    public void getAccountDevice(QDResultCallBack callBack) {
        QDIMClient.getInstance().getStatusManager().getAccountDevice(callBack);
    }

    /**
     * 查看用户已读信息
     *
     * @param message  消息体
     * @param callBack 回调
     */
    public void getMsgReadStatus(QDMessage message, QDResultCallBack callBack) {
        QDIMClient.getInstance().getMsgManager().getMsgReadStatus(message, callBack);
    }

    /**
     * 设置个人消息为已读状态
     *
     * @param message 消息体
     */
    public void setMsgRead(QDMessage message) {
        QDIMClient.getInstance().getMsgManager().setMsgRead(message);
    }

    /**
     * 设置群组消息为已读状态
     *
     * @param message 消息体
     */
    public void setGMsgRead(QDMessage message) {
        QDIMClient.getInstance().getMsgManager().setGMsgRead(message);
    }

    /**
     * 设置角标
     *
     * @param badge 角标数量
     */
    public void setBadge(int badge) {
        QDIMClient.getInstance().getStatusManager().setBadge(badge);
    }

    /**
     * 关闭socket
     */
    public void closeSocket() {
        // Delegates to QDIMClient.reset. The service's own reconnect count, pending post and
        // network receiver are left as they are.
        QDIMClient.getInstance().reset();
    }
}
