/*
 * Gives the app's friend, blacklist and label features one entry point over the QDFriendService
 * Retrofit interface. Each public method sends one request on the RxJava io scheduler and delivers
 * on the Android main thread. A QDBaseEntity with status 1 counts as success and passes a
 * per-method value (true, a parsed list, a QDLabel or raw JSON text) to onSuccess; anything else
 * goes to onError. getInstance builds manager and service lazily, initialising QDHttpUtil first
 * when needed, and reset clears both. Some success paths also rewrite local tables: friends,
 * sessions, messages and apply records.
 */
package com.eldanix.base.http;

import android.annotation.SuppressLint;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFriend;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDFriendDao;
import com.eldanix.base.database.QDMessageDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.http.service.QDFriendService;
import com.eldanix.base.model.QDLabel;
import com.eldanix.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class QDFriendManager {
    /**
     * Shared instance handed out by getInstance; it is static so reset can drop it and force a new
     * one on the next call.
     */
    public static QDFriendManager manager;
    /**
     * Service proxy created once from QDHttpUtil's Retrofit and reused by every request method, so
     * it keeps that Retrofit's base URL and client until reset sets it back to null.
     */
    public static QDFriendService service;

    /**
     * The Retrofit check runs before the service is created because create needs a built Retrofit.
     * It runs on every call, so after QDHttpUtil is reset the first getInstance call rebuilds it
     * from the current login info.
     */
    public static QDFriendManager getInstance() {
        if (manager == null) {
            manager = new QDFriendManager();
        }
        if (QDHttpUtil.getInstance().getRetrofit()==null){
            QDHttpUtil.getInstance().init();
        }
        // Once set, the service is not recreated even if QDHttpUtil.init later builds a new
        // Retrofit; only reset clears it so the next getInstance binds to the current one.
        if (service == null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDFriendService.class);
        }
        return manager;
    }

    /**
     * Turns one friend object from a response into a QDFriend. Every key read here must be
     * present: user_id, name, nickname, avatar and py_first must also be non-null, while intro,
     * mobile and email may hold JSON null and are stored as empty strings. For example
     * {"intro":null,"mobile":"123",...} gives an empty note and mobile 123.
     */
    private QDFriend createFriend(JsonObject f){
        QDFriend friend = new QDFriend();
        friend.setAccount(f.get("user_id").getAsString());// 用户id
        friend.setName(f.get("name").getAsString());
        friend.setNickName(f.get("nickname").getAsString());// 用户名称
        friend.setIcon(f.get("avatar").getAsString());// 好友头像
        if (f.get("intro").isJsonNull()){
            friend.setNote("");// 好友签名
        } else {
            friend.setNote(f.get("intro").getAsString());// 好友签名
        }
        friend.setNameSp(f.get("py_first").getAsString());// 用户名拼音首字母
        friend.setMobile(f.get("mobile").isJsonNull() ? "" : f.get("mobile").getAsString());// 手机号码
        friend.setEmail(f.get("email").isJsonNull() ? "" : f.get("email").getAsString());
        // Blacklist flag and both extra fields are fixed defaults, not read from the response, so
        // a freshly accepted friend starts out not blacklisted.
        friend.setIsBlack(0);
        friend.setExtData("");
        friend.setExtData1("");
        return friend;
    }

    /**
     * 根据昵称搜索范围内用户
     * @param callback
     */
    public void searchUser(String nickName, String offset, int size,
                           final QDResultCallBack callback) {
        // Pages through matching users: nickName, offset and size go to the service as given, and
        // the success value is a List<QDFriend> parsed from data.list.
        service.searchUser(nickName, offset, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        // Status 1 marks success; any other status sends the server message to
                        // onError. On success data must be a JSON object holding a list array,
                        // otherwise the cast or the array lookup fails.
                        if(result.getStatus()==1){
                            JsonObject data = (JsonObject) result.getData();
                            JsonElement jsonElement = data.getAsJsonArray("list");
                            // Parsing through QDGson applies its numeric adapters, so an empty or
                            // non-numeric int or long field in one user entry becomes 0 instead of
                            // aborting the whole list.
                            List<QDFriend> listUser = QDGson.getGson().fromJson(jsonElement.toString(),
                                    new TypeToken<List<QDFriend>>(){}.getType());
                            callback.onSuccess(listUser);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 根据昵称搜索企业内部用户
     * @param callback
     */
    public void searchInnerUser(String nickName, int workNum,
                                final QDResultCallBack callback) {
        // Same flow as searchUser with workNum in place of offset and size; the success value is
        // again a List<QDFriend> from data.list.
        service.searchInnerUser(nickName, workNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonObject data = (JsonObject) result.getData();
                            JsonElement jsonElement = data.getAsJsonArray("list");
                            List<QDFriend> listUser = QDGson.getGson().fromJson(jsonElement.toString(),
                                    new TypeToken<List<QDFriend>>(){}.getType());
                            callback.onSuccess(listUser);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 加载好友，从服务器获取
     */
    @SuppressLint("CheckResult")
    public void loadAllFriend() {

        // Takes no callback: whatever the outcome, it reports the onLoadingGroup step to
        // QDLoginCallBackManager and then starts QDGroupManager.loadAllGroup, so friend loading is
        // always followed by group loading.
        service.loadAllFriend(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        // A transport error still moves on to group loading, so a failed friend
                        // fetch leaves the old local table in place without stalling the chain.
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingGroup");
                        //获取群列表
                        QDGroupManager.getInstance().loadAllGroup();
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        // Only a status 1 response touches the local table; with any other status
                        // the cached friends stay as they were and loading still continues below.
                        if(result.getStatus()==1){
                            //先清空
                            QDFriendDao.getInstance().deleteTable();
                            //添加friend
                            JsonArray listObj = (JsonArray)result.getData();
                            List<QDFriend> friends = QDGson.getGson().fromJson(listObj.toString(),
                                    new TypeToken<List<QDFriend>>(){}.getType());
                            // Insert runs after deleteTable; in the reverse order the fresh rows
                            // would be wiped and the table would end up empty.
                            QDFriendDao.getInstance().insertFriends(friends);
                        }
                        // Reached for every status, so group loading follows a rejected response
                        // as well as a successful one.
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingGroup");
                        //获取群列表
                        QDGroupManager.getInstance().loadAllGroup();
                    }
                });
    }

    /**
     * 删除好友
     */
    public void deleteFriend(final String account,
                             final QDResultCallBack callback) {
        // Removes the friend on the server first and mirrors the removal locally only after the
        // server accepts it.
        service.deleteFriend(QDLoginInfo.getInstance().getUserId(), account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        // Local cleanup removes the friend row, the session keyed by the same
                        // account and that conversation's messages; on a non-1 status or a
                        // transport error none of them is touched and the caller gets onError.
                        if(result.getStatus()==1){
                            // 删除好友
                            QDFriendDao.getInstance().deleteFriendByAccount(account);
                            // 删除该好友对应的会话
                            QDSessionDao.getInstance().deleteSessionById(account);
                            // 清空该好友会话内容
                            QDMessageDao.getInstance().deleteMessageByAccount(account);
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 通过account 好友申请
     * status 是否通过 1 同意
     */
    @SuppressLint("CheckResult")
    public void dealInvite(final String account, final int status, String linkman_nickname,
                           final QDResultCallBack callback) {
        // Answers a friend request from account; status is sent to the server and reused locally,
        // where 1 means accept.
        service.dealInvite(account, QDLoginInfo.getInstance().getUserId(),
                status, linkman_nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        // Server status 1 and the status argument are separate checks: the first
                        // says the request went through, the second decides whether a friend row
                        // is added.
                        if(result.getStatus()==1){
                            //成功
                            if(status==1){
                                // On acceptance data must be the new friend's object in the shape
                                // createFriend reads; the friend is stored first and then status
                                // updates for that account are subscribed.
                                JsonObject jsonObj = (JsonObject) result.getData();
                                //通过，加入数据库
                                QDFriendDao.getInstance().insertFriend(createFriend(jsonObj));
                                // 订阅状态
                                QDClient.getInstance().subscribeStatus(account);
                            }
                            // The apply record gets the chosen status whether the request was
                            // accepted or declined.
                            QDApplyDao.getInstance().setFriendApplyStatus(account, status);
                            callback.onSuccess(true);
                        } else if (result.getCode().equalsIgnoreCase("1014110")){
                            QDApplyDao.getInstance().setFriendApplyStatus(account, status);
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }
                });
    }

    /**
     * 邀请好友，result true OK
     */
    public void inviteFriend(final String account, String linkman_nickname,
                             String invite_txt, final QDResultCallBack callback) {
        // Sends a request from the current user to account with the given nickname and message;
        // nothing is stored locally, and onSuccess receives true on status 1.
        service.inviteFriend(QDLoginInfo.getInstance().getUserId(), account,
                linkman_nickname, invite_txt)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取黑名单列表
     */
    public void getBlack(final QDResultCallBack callback) {
        // Success value is the raw blacklist as JSON array text, left for the caller to parse;
        // data must be an array or the cast fails.
        service.getBlack(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonArray jsonArray = (JsonArray) result.getData();
                            callback.onSuccess(jsonArray.toString());
                        } else{
                            callback.onError(result.getMsg());
                        }

                    }
                });
    }
    /**
     * 设置黑名单
     */
    public void setBlack(final String account,
                         int black,
                         final QDResultCallBack callback) {
        // Passes black to the server unchanged; the local friend row's blacklist flag is not
        // changed by this method.
        service.setBlack(QDLoginInfo.getInstance().getUserId(), account, black)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }
    /**
     * 解除黑名单
     */
    public void removeBlack(final String account,
                            final QDResultCallBack callback) {
        // Clears the entry through the service's removeBlock call; as with setBlack, only the
        // server changes and onSuccess receives true.
        service.removeBlock(QDLoginInfo.getInstance().getUserId(), account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }

                    }
                });
    }

    /**
     * 修改好友信息
     */
    public void updateFriendInfo(final String account,
                                 String linkman_nickname,
                                 final QDResultCallBack callback) {
        // Convenience form that wraps the single nickname into a params map under linkman_nickname
        // and delegates to the map overload.
        Map<String, String> params = new HashMap<>();
        params.put("linkman_nickname",linkman_nickname);
        updateFriendInfo(account, params, callback);
    }
    public void updateFriendInfo(final String account,
                                 Map<String, String> params,
                                 final QDResultCallBack callback) {
        // The params map is forwarded as is. On success data must be an object with non-null
        // nickname and py_first; these two values replace the nickname and initial of the local
        // row for account, and other keys in params are not mirrored locally.
        service.updateFriendInfo(QDLoginInfo.getInstance().getUserId(), account, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonObject jsonObj = (JsonObject) result.getData();
                            String nickName = jsonObj.get("nickname").getAsString();
                            String nameSp = jsonObj.get("py_first").getAsString();
                            QDFriendDao.getInstance().updateFriendInfo(account, nickName, nameSp);
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }


                    }

                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }
                });
    }

    /******* 自定义标签 start *******/
    /**
     * 标签列表
     */
    public void getLabelList(final QDResultCallBack callback) {
        // Success value is a List<QDLabel> parsed from the data array with the shared Gson.
        service.getLabelList(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonArray jsonArray = (JsonArray) result.getData();
                            List<QDLabel> labels = QDGson.getGson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<QDLabel>>(){}.getType());
                            callback.onSuccess(labels);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 标签详情-好友列表
     */
    public void getLabelDetail(String labelId, final QDResultCallBack callback) {
        // Data is an object; only its members array is read and returned as a List<QDFriend>, so
        // any other fields in it are ignored.
        service.getLabelDetail(labelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonObject jsonObj = (JsonObject) result.getData();
                            JsonElement friend = jsonObj.getAsJsonArray("members");
                            //标签详情-好友列表
                            List<QDFriend> listFriend = QDGson.getGson().fromJson(friend.toString(),
                                    new TypeToken<List<QDFriend>>(){}.getType());
                            callback.onSuccess(listFriend);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 标签-添加标签 result true OK
     */
    public void addLabel(String label_name, List<String> members,
                            final QDResultCallBack callback) {
        // A null list would serialise as the text null, so it is replaced with an empty list and
        // the request carries [] instead.
        if(members==null) {
            members = new ArrayList<>();
        }
        // Members travel as one JSON array string, for example ["u1","u2"] for two ids.
        service.addLabel(QDLoginInfo.getInstance().getUserId(), label_name,
                QDGson.getGson().toJson(members))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonObject obj = (JsonObject) result.getData();
                            // Success value is the created label parsed from the data object.
                            QDLabel label = QDGson.getGson().fromJson(obj.toString(), QDLabel.class);
                            callback.onSuccess(label);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 删除标签
     */
    public void delLabel(String label_id,
                            final QDResultCallBack callback) {

        // Removal by label id alone; unlike addLabel no user id is sent, and success gives true.
        service.delLabel(label_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 编辑标签名称
     */
    public void setLabelName(String label_id, String label_name,
                                final QDResultCallBack callback) {

        // Renames by label id; success gives true and nothing local changes.
        service.setLabelName(label_id, label_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 设置好友标签
     */
    public void setFriendLabels(String linkman_user_id, List<String> members,
                           final QDResultCallBack callback) {

        // Members are sent as a JSON array string for linkman_user_id; unlike addLabel a null list
        // is not replaced, so Gson sends the text null.
        service.setFriendLabels(linkman_user_id, QDGson.getGson().toJson(members))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the labels attached to linkman_user_id as a List<QDLabel> parsed from a data array.
     */
    public void getFriendLabels(String linkman_user_id,
                               final QDResultCallBack callback) {
        service.getFriendLabels(linkman_user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            JsonArray jsonArray = (JsonArray) result.getData();
                            List<QDLabel> labels = QDGson.getGson().fromJson(jsonArray.toString(),
                                    new TypeToken<List<QDLabel>>(){}.getType());
                            callback.onSuccess(labels);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 标签中添加好友
     */
    public void addLabelMembers(String label_id, List<String> members,
                                final QDResultCallBack callback) {

        // Members are sent as a JSON array string through the service's addLabelMember call;
        // success gives true and nothing local changes.
        service.addLabelMember(label_id, QDGson.getGson().toJson(members))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /**
     * 标签中移除好友
     */
    public void removeLabelMembers(String label_id, List<String> members,
                                final QDResultCallBack callback) {

        // Mirror of addLabelMembers through removeLabelMember; a null list reaches the server as
        // the text null.
        service.removeLabelMember(label_id, QDGson.getGson().toJson(members))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity result) {
                        if(result.getStatus()==1){
                            callback.onSuccess(true);
                        } else{
                            callback.onError(result.getMsg());
                        }
                    }
                });
    }

    /******* 自定义标签 end *******/
    /**
     * 重置变量
     */
    public void reset() {
        // Clearing both statics makes the next getInstance create a new manager and service from
        // whatever Retrofit QDHttpUtil holds then; QDHttpUtil.reset calls this.
        service = null;
        manager = null;
    }
}
