/*
 * Wraps the group endpoints of QDGroupService, running each request on the RxJava io scheduler and
 * delivering its result on the Android main thread through a QDResultCallBack. In most handlers,
 * status 1 means success: the JSON payload is parsed with QDGson, often mirrored into the local
 * database through the DAO singletons or QDDbHelper, and then passed to onSuccess. Any other
 * status, or a transport error, goes to onError with a message. Callers reach the shared instance
 * through getInstance, which also lazily builds the Retrofit service, so it must run before any
 * request method and again after reset clears both static fields. loadAllGroup is the exception to
 * the callback pattern: it syncs the local group table and then hands off to QDSelfManager to load
 * conversations, whether or not the sync succeeded.
 */
package com.eldanix.base.http;

import android.text.TextUtils;

import com.eldanix.base.bean.QDGroup;
import com.eldanix.base.bean.QDGroupMember;
import com.eldanix.base.bean.QDGroupNotice;
import com.eldanix.base.bean.QDSyncId;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDApplyDao;
import com.eldanix.base.database.QDDbHelper;
import com.eldanix.base.database.QDGroupDao;
import com.eldanix.base.database.QDGroupMemberDao;
import com.eldanix.base.database.QDSyncIdDao;
import com.eldanix.base.http.service.QDGroupService;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.schedulers.Schedulers;
import com.google.gson.reflect.TypeToken;

/**
 * Singleton facade with no per-request fields: all state lives in the two static fields below and
 * in the local database tables written by the success handlers.
 */
public class QDGroupManager {

    /**
     * Shared instance, created on the first getInstance call and set back to null by reset.
     */
    public static QDGroupManager manager;
    /**
     * Retrofit proxy that every request method dereferences directly, so getInstance must have run
     * since the last reset before any request method is called.
     */
    public static QDGroupService service;

    /**
     * Creates the instance on first use, initialises QDHttpUtil when it has no Retrofit yet, and
     * builds the service proxy from that Retrofit. All three checks run on every call, so a
     * getInstance after reset rebuilds the proxy without rebuilding the HTTP layer.
     */
    public static QDGroupManager getInstance() {
        if (manager == null) {
            manager = new QDGroupManager();
        }
        // This must come before the service check below, because create is called on the Retrofit
        // this step guarantees.
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }

        // The proxy is built only when it is null, so the first Retrofit instance keeps serving
        // until reset clears this field.
        if (service==null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDGroupService.class);
        }

        return manager;
    }

    /**
     * Adds account to the group on behalf of the current user. On success, the server returns the
     * resulting members as an array; they are stored locally and the same list goes to the
     * callback.
     */
    public void addMember(String groupId,String account, QDResultCallBack callBack) {
        service.addMember(groupId, QDLoginInfo.getInstance().getUserId(), account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    // Runs on the main thread because of observeOn, so the database insert below
                    // also runs there.
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        // Status 1 is the success value checked by every handler in this class
                        // that looks at status; any other value is reported through onError with
                        // the server message.
                        if (qdBaseEntity.getStatus() == 1) {
                            // On success the payload is cast to an array, so the server must send
                            // a JSON array of members here.
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            List<QDGroupMember> list = QDGson.getGson().fromJson(data.toString(), new TypeToken<List<QDGroupMember>>() {
                            }.getType());
                            // Each parsed member is stamped with the requested group id, so the
                            // inserted rows are tied to this group whatever the payload carried.
                            for (QDGroupMember qdGroupMember : list) {
                                qdGroupMember.setGroupId(groupId);
                            }
                            // The database insert happens before the callback, so a listener that
                            // reloads from the table inside onSuccess already sees the new
                            // members.
                            QDGroupMemberDao.getInstance().insertMemberList(list);
                            callBack.onSuccess(list);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    // Network or parsing failures caught by QDBaseObserver arrive here and are
                    // forwarded unchanged.
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Posts a notice as the current user. The trailing argument is always 1, so callers cannot
     * change it. The parsed QDGroupNotice is returned to the caller but not stored locally.
     */
    public void addNotice(String groupId, String content, QDResultCallBack callBack) {
        service.addNotice(groupId,QDLoginInfo.getInstance().getUserId(),content,1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    // The payload must be a JSON object on success, because it is cast before
                    // parsing.
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroupNotice qdGroupNotice = QDGson.getGson().fromJson(data.toString(), QDGroupNotice.class);
                            callBack.onSuccess(qdGroupNotice);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends a join request with the current user id and a free-text reason. Success only yields
     * true; the local database is not touched, since membership is not known until the request is
     * handled.
     */
    public void applyJoinGroup(String groupId,String reason, QDResultCallBack callBack) {
        service.applyJoinGroup(groupId,QDLoginInfo.getInstance().getUserId(),reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Delegates to topOrUnTopMessage with sortNum 0 and an empty topNums string; msgTime is passed
     * in the msgId position.
     */
    public void cancelTopMessage(String groupId,String msgTime, QDResultCallBack callBack) {
        topOrUnTopMessage(groupId,msgTime ,0 ,"" ,callBack);
    }

    /**
     * Sets the given role for the accounts listed in manager, which is sent to the server as is
     * and then reused locally. For example, manager ["a","b"] with role 1 leads to
     * updateMembersRole(groupId, [a, b], 1) after success.
     */
    public void changeManager(String groupId, int role, String manager, QDResultCallBack callBack) {
        service.changeManager(groupId, role, manager)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // The request string is parsed here, not the response, so manager must
                            // be a JSON array of strings; anything else makes Gson throw while the
                            // handler runs.
                            List<String> list = QDGson.getGson().fromJson(manager, new TypeToken<List<String>>() {
                            }.getType());
                            // Local roles change only after the server confirms, keeping the table
                            // in step with the server.
                            QDDbHelper.getInstance().updateMembersRole(groupId, list, role);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Creates a folder under parentId in the group's file space and returns the new folder as a
     * QDFileModel; nothing is cached locally.
     */
    public void createFolder(String groupId,String parentId, String folderName, QDResultCallBack callBack) {
        service.createFolder(groupId,parentId,folderName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        int status = qdBaseEntity.getStatus();
                        JsonObject data = (JsonObject) qdBaseEntity.getData();
                        if (status==1){
                            QDFileModel model = QDGson.getGson().fromJson(data.toString(), QDFileModel.class);
                            callBack.onSuccess(model);
                        }else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends the caller's parameter map unchanged. The created group comes back as an object, is
     * inserted into the group table, and is returned.
     */
    public void createGroup(Map<String, String> param, QDResultCallBack callBack) {
        service.createGroup(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            // The row is inserted before the callback, so UI code that reloads the
                            // group list in onSuccess includes the new group.
                            QDGroupDao.getInstance().insertGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Answers an invite or application identified by msgId, with the current user id as the
     * handler. The status argument is forwarded to the server and also recorded locally on the
     * apply record.
     */
    public void dealInvite(String account,String groupId,int status,String msgId, QDResultCallBack callBack) {
        service.dealInvite(account, groupId, status, msgId, QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    // For status 1 the payload is a single member object that is inserted into
                    // this group; for other status values no member row is written.
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            if (status == 1){
                                JsonObject data = (JsonObject) qdBaseEntity.getData();
                                QDGroupMember qdGroupMember = QDGson.getGson().fromJson(data.toString(), QDGroupMember.class);
                                qdGroupMember.setGroupId(groupId);
                                QDGroupMemberDao.getInstance().insertMember(qdGroupMember);
                            }
                            // The apply record is updated for every status value, so the pending
                            // entry shows its outcome whether or not a member was added.
                            QDApplyDao.getInstance().setGroupApplyStatus(account,groupId,status);


                            callBack.onSuccess(true);
                        } else if (qdBaseEntity.getCode().equalsIgnoreCase("1016114")) {
                            QDApplyDao.getInstance().setGroupApplyStatus(account,groupId,status);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Deletes the group on the server and then removes its local row. Local data is left in place
     * if the server refuses.
     */
    public void deleteGroup(String groupId, QDResultCallBack callBack) {
        service.deleteGroup(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            QDGroupDao.getInstance().deleteGroup(groupId);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Deletes one file from the group's file space; success only yields true, since no file list
     * is cached locally.
     */
    public void deleteGroupFile(String groupId,String fileId, QDResultCallBack callBack) {
        service.deleteGroupFile(groupId,fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Deletes a notice; the content argument is sent in the second position as given.
     */
    public void deleteNotice(String groupId, String content, QDResultCallBack callBack) {
        service.deleteNotice(groupId,content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Leaves the group as the current user. On success the local group row is removed, the same
     * local step that deleteGroup takes.
     */
    public void exitGroup(String groupId, QDResultCallBack callBack) {
        service.exitGroup(groupId,QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            QDGroupDao.getInstance().deleteGroup(groupId);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Fetches the block list for account within the current login domain and builds members by
     * hand from the raw fields rather than through Gson.
     */
    public void getBlock(String account, QDResultCallBack callBack) {
        service.getBlock(QDLoginInfo.getInstance().getDomain(),account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray array = (JsonArray) qdBaseEntity.getData();
                            List<QDGroupMember> members = new ArrayList<>();
                            // Each element must have user_account, user_name, user_avatar and gid
                            // with non-null values: get returns null for a missing key, and
                            // getAsString then fails. An element
                            // {"user_account":"u1","user_name":"A","user_avatar":"x","gid":"g1"}
                            // becomes a member u1 of g1.
                            for (int i = 0 ;i < array.size() ;i++) {
                                JsonObject o = array.get(i).getAsJsonObject();
                                QDGroupMember groupMember = new QDGroupMember();
                                groupMember.setAccount(o.get("user_account").getAsString());
                                groupMember.setName(o.get("user_name").getAsString());
                                groupMember.setIcon(o.get("user_avatar").getAsString());
                                // The group id comes from each element, not from a parameter, so
                                // one result list can hold members of different groups.
                                groupMember.setGroupId(o.get("gid").getAsString());
                                members.add(groupMember);
                            }
                            // The list goes only to the callback and is not written to the member
                            // table.
                            callBack.onSuccess(members);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the view-list payload re-serialised as a JSON string, leaving its structure for the
     * caller to parse.
     */
    public void getFileViewList(String groupId,String  fileId, QDResultCallBack callBack) {
        service.getFileViewList(groupId,fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        int status = qdBaseEntity.getStatus();
                        JsonObject data = (JsonObject) qdBaseEntity.getData();
                        if (status==1){
                            callBack.onSuccess(QDGson.getGson().toJson(data));
                        }else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Lists files under parentId and path. The payload is an object whose "list" array is parsed
     * into QDFileModel items.
     */
    public void getGroupFile(String groupId,String parentId,String path,QDResultCallBack callBack){
        service.getGroupFiles(groupId,parentId,path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            List<QDFileModel> models = QDGson.getGson().fromJson(
                                    data.getAsJsonArray("list").toString(),
                                    new TypeToken<List<QDFileModel>>(){}.getType());
                            callBack.onSuccess(models);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Syncs one group's info incrementally, keyed on the version stored under sync type 0 for this
     * group. It returns the group's robot data as a JSON string, and the members reach callers
     * only through the member table.
     */
    public void getGroupInfo(String groupId,QDResultCallBack callBack) {
        // The stored version is sent with the request; the response may or may not contain a
        // members array, and both cases are handled below.
        String syncId = QDSyncIdDao.getInstance().getSyncIdByIdAndType(groupId, 0);
        service.getGroupInfo(groupId,syncId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            // The user_ver field must be present on success; it is saved as the
                            // new type 0 sync id before the members are handled, so the next call
                            // sends this version.
                            String ver = data.get("user_ver").getAsString();
                            QDSyncId qdSyncId = new QDSyncId();
                            qdSyncId.setGroupId(groupId);
                            qdSyncId.setSyncId(ver);
                            qdSyncId.setType(0);
                            QDSyncIdDao.getInstance().insertSyncId(qdSyncId);
                            if (data.has("members")) {
                                // A members array replaces the group's local members wholesale:
                                // existing rows are deleted before the new list is inserted, so
                                // members missing from the response disappear locally.
                                QDGroupMemberDao.getInstance().deleteMembersByGroupId(groupId);
                                List<QDGroupMember> members = QDGson.getGson().fromJson(
                                        data.get("members").getAsJsonArray().toString(),
                                        new TypeToken<List<QDGroupMember>>() {
                                        }.getType());
                                for (QDGroupMember member : members) {
                                    member.setGroupId(groupId);
                                }

                                QDGroupMemberDao.getInstance().insertMemberList(members);
                            } else {
                                QDGroupMemberDao.getInstance().getMembersByGroupId(groupId);
                            }
                            // The callback receives the imrobots value serialised as JSON, or an
                            // empty string when the field is absent.
                            int isRobot = data.has("imrobots") ? 1 : 0;
                            String robot = isRobot == 1? QDGson.getGson().toJson(data.get("imrobots")) : "";
                            callBack.onSuccess(robot);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Returns the robot payload re-serialised as a JSON string, without parsing or storing it.
     */
    public void getGroupRobotInfo(String groupId, QDResultCallBack callBack) {
        service.getGroupRobotInfo(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        int status = qdBaseEntity.getStatus();
                        JsonObject data = (JsonObject) qdBaseEntity.getData();
                        if (status==1){
                            callBack.onSuccess(QDGson.getGson().toJson(data));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the payload object's JSON text as is for the given account.
     */
    public void getLastTime(String account, QDResultCallBack callBack) {
        service.getLastTime(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(data.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Parses the muted-member array into QDGroupMember objects for the callback; the member table
     * is not updated.
     */
    public void getMute(String groupId, QDResultCallBack callBack) {
        service.getMute(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            List<QDGroupMember> mutes = QDGson.getGson().fromJson(data.toString(), new TypeToken<List<QDGroupMember>>() {
                            }.getType());
                            callBack.onSuccess(mutes);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Returns the mute-info array as raw JSON text.
     */
    public void getMuteInfo(String groupId, QDResultCallBack callBack) {
        service.getMuteInfo(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(data.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Parses the notice array into QDGroupNotice objects; notices are not cached locally.
     */
    public void getNoticeList(String groupId, QDResultCallBack callBack) {
        service.getNoticeList(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            List<QDGroupNotice> notices = QDGson.getGson().fromJson(data.toString(), new TypeToken<List<QDGroupNotice>>() {
                            }.getType());
                            callBack.onSuccess(notices);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Looks up a group with a caller-built JSON request body. The returned group is inserted
     * locally and passed to the callback, in the same way as createGroup.
     */
    public void getTargetGroup(String param, QDResultCallBack callBack) {
        // param must already be JSON text; it is sent with an application/json content type and is
        // not validated here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), param);
        service.getTargetGroup(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().insertGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Reconciles the local group table with the server during login. Local ids and versions are
     * sent; the reply's list holds full groups or version-only entries, and its remove array names
     * groups to delete. Every path, error included, ends by starting the conversation load.
     */
    public void loadAllGroup() {
        List<QDGroup> allGroup = QDGroupDao.getInstance().getAllGroup();
        // param stays empty when there are no local groups, and then the request goes through the
        // overload that sends only the user id; otherwise it also carries the id/version list.
        String param = "";
        if (allGroup.size() != 0) {
            List<Map<String,String>> params = new ArrayList<>();
            for (QDGroup qdGroup : allGroup) {
                Map<String,String> map = new HashMap<>();
                // For local groups g1 at version 3 and g2 at version 7, param becomes a JSON array
                // of two objects with group_id and group_ver; key order inside each object may
                // vary because HashMap is used.
                map.put("group_id", qdGroup.getId());
                map.put("group_ver", qdGroup.getGroupVer());
                params.add(map);
            }
            param = QDGson.getGson().toJson(params);
        }

        (TextUtils.isEmpty(param)
                ? service.loadAllGroup(QDLoginInfo.getInstance().getUserId())
                : service.loadAllGroup(QDLoginInfo.getInstance().getUserId(), param))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    // A failed sync is not reported to a caller; login still moves on to loading
                    // conversations, with the local table left as it was.
                    @Override
                    public void onHandleError(String errMsg) {
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingConversation");
                        QDSelfManager.getInstance().getConversation();
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            JsonArray jsonArray = data.getAsJsonArray("list");
                            int size = jsonArray.size();
                            Map<String,String> upMap = new HashMap<>();
                            List<QDGroup> groupList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                JsonObject o = jsonArray.get(i).getAsJsonObject();
                                // Entries are told apart by field count: fewer than five fields is
                                // treated as a version update, five or more as a full group. For
                                // example, {"gid":"g1","user_ver":"9"} has two fields and maps g1
                                // to 9 in upMap.
                                if (o.size() < 5 ) {
                                    // Short entries without a non-null gid are skipped; when gid
                                    // is present, user_ver must be too, because its getAsString is
                                    // called without a check.
                                    if (o.has("gid") && !o.get("gid").isJsonNull()) {
                                        upMap.put(o.get("gid").getAsString() ,o.get("user_ver").getAsString());
                                    }
                                } else {
                                    QDGroup group = QDGson.getGson().fromJson(o.toString(), QDGroup.class);
                                    groupList.add(group);
                                }
                            }
                            // Full groups are written in one batch, and only when there is at
                            // least one.
                            if (groupList.size() != 0) {
                                QDGroupDao.getInstance().insertGroupList(groupList);
                            }
                            // Version updates go to QDDbHelper as a gid-to-version map and are
                            // skipped when the map is empty.
                            if (!upMap.isEmpty()) {
                                QDDbHelper.getInstance().updateGroupUserVer(upMap);
                            }
                            // A success payload must contain a remove array, because it is read
                            // without a has check; its string ids are copied into an array for the
                            // batch delete.
                            JsonArray array = data.get("remove").getAsJsonArray();
                            int size2 = array.size();
                            String[] ids = new String[size2];
                            for (int i = 0; i < array.size(); i++) {
                                ids[i] = array.get(i).getAsString();
                            }
                            // With an empty remove array, no delete call is made.
                            if (size2 !=0) {
                                QDGroupDao.getInstance().deleteGroup(ids);
                            }
                        }
                        // Runs after both success and non-success statuses: first the progress
                        // notice to the login callbacks, then the conversation fetch, in the same
                        // order as in onHandleError.
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingConversation");
                        QDSelfManager.getInstance().getConversation();
                    }
                });
    }

    /**
     * Moves a file or folder into targetId; type and id are forwarded unchanged, and success only
     * yields true.
     */
    public void moveFileOrFolder(String targetId, String type, String id, QDResultCallBack callBack) {
        service.moveFileOrFolder(targetId, type, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Removes blackAccount from account's block list within the current login domain; nothing
     * local changes.
     */
    public void removeBlock(String account, String blackAccount, QDResultCallBack callBack) {
        service.removeBlock(QDLoginInfo.getInstance().getDomain(),account,blackAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Removes the accounts given in members, sent as a single string. The server returns the
     * accounts actually removed, and only those are deleted locally.
     */
    public void removeMember(String groupId, String members, QDResultCallBack callBack) {
        service.removeMember(groupId, members)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            // The argument array holds the group id at index 0, followed by each
                            // returned account. For example, data ["u1","u2"] gives {groupId,
                            // "u1", "u2"}; an empty result gives just {groupId}.
                            String[] param = new String[data.size() + 1];
                            param[0] = groupId;
                            for (int i = 0; i < data.size(); i++) {
                                param[i + 1] = data.get(i).getAsString();
                            }
                            QDDbHelper.getInstance().deleteGroupMembers(param);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Renames the file or folder with targetId; success only yields true.
     */
    public void renameFileOrFolder(String targetId, String name, QDResultCallBack callBack) {
        service.renameFileOrFolder(targetId, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Clears both static fields so the next getInstance builds a fresh manager and service proxy.
     * Calls made on a previously obtained reference before that getInstance find service null.
     */
    public void reset() {
        service = null;
        manager = null;
    }

    /**
     * Reports a file-view operation without a callback; both handlers are empty, so neither
     * success nor failure reaches the caller.
     */
    public void saveFileViewId(String id,String operation, String key) {
        service.saveFileViewId(id, operation, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {

                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {

                    }
                });
    }

    /**
     * Searches groups by nick with the given sort. The "list" array inside the payload object is
     * parsed into QDGroup objects and not stored locally.
     */
    public void searchGroup(String nick, int sort, QDResultCallBack callBack) {
        service.searchGroup(nick,sort)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            List<QDGroup> groups = QDGson.getGson().fromJson(
                                    data.get("list").getAsJsonArray().toString(),
                                    new TypeToken<List<QDGroup>>() {
                                    }.getType());
                            callBack.onSuccess(groups);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Searches with keyword and sort, and returns the payload array as JSON text, without parsing
     * it or storing it.
     */
    public void searchGroupInner(String keyword,int sort, QDResultCallBack callBack) {
        service.searchGroupInner(keyword, sort)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray data = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(data));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Adds blackAccount to account's block list within the current login domain; success only
     * yields true.
     */
    public void setBlock(String account, String blackAccount, QDResultCallBack callBack) {
        service.setBlock(QDLoginInfo.getInstance().getDomain(),account,blackAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets the invite type as the current user. Like the other group-setting calls below, the
     * server returns the full group object, which overwrites the local row through updateGroup and
     * is passed to the callback.
     */
    public void setGroupInviteType(String groupId,int invite, QDResultCallBack callBack) {
        service.setGroupInviteType(groupId, QDLoginInfo.getInstance().getUserId(),invite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets the group mute flag; the returned group replaces the local row before the callback
     * runs.
     */
    public void setGroupIsMute(String groupId,int mute, QDResultCallBack callBack) {
        service.setGroupIsMute(groupId, QDLoginInfo.getInstance().getUserId(), mute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets whether the group is public, then stores the returned group locally and returns it.
     */
    public void setGroupIsPublic(String groupId,int isPublic, QDResultCallBack callBack) {
        service.setGroupIsPublic(groupId, QDLoginInfo.getInstance().getUserId(), isPublic)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets the join-request value given in mandatory; the returned group overwrites the local row.
     */
    public void setGroupIsRequest(String groupId,int mandatory, QDResultCallBack callBack) {
        service.setGroupIsRequest(groupId, QDLoginInfo.getInstance().getUserId(), mandatory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets the robot value isRobot for the group; the returned group updates the local row and
     * goes to the callback.
     */
    public void setGroupIsRobot(String groupId,int isRobot, QDResultCallBack callBack) {
        service.setGroupIsRobot(groupId, QDLoginInfo.getInstance().getUserId(), isRobot)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Transfers ownership to ownerAccount. After success, three local writes run: the new owner's
     * role becomes 2, the current user's role becomes 0, and the group row records the new owner.
     */
    public void setOwner(String groupId, String ownerAccount, QDResultCallBack callBack) {
        service.setOwner(groupId,ownerAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // The new owner is written before the current user is demoted; both
                            // updates use QDDbHelper's numeric role values.
                            QDDbHelper.getInstance().updateMemberRole(groupId,ownerAccount,2);
                            QDDbHelper.getInstance().updateMemberRole(groupId, QDLoginInfo.getInstance().getUserId(), 0);
                            QDGroupDao.getInstance().updateGroupOwner(groupId, ownerAccount);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Enables or disables one robot in the group with the given value; the robot data is not
     * cached, so only true is returned.
     */
    public void setRobotEnable(String groupId,String robotId,int robotEnable, QDResultCallBack callBack) {
        service.setRobotEnable(groupId,robotId,robotEnable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends a new order for the topped messages, with msgIsList forwarded as the caller built it.
     */
    public void sortTopMessage(String groupId, String msgIsList, QDResultCallBack callBack) {
        service.sortTopMessage(groupId,msgIsList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Tops or untops a message, with sortNum and topNums forwarded unchanged; cancelTopMessage
     * reaches this method with sortNum 0 and an empty topNums.
     */
    public void topOrUnTopMessage(String groupId,String msgId,int sortNum ,String topNums,QDResultCallBack callBack) {
        service.topOrUnTopMessage(groupId,msgId,sortNum,topNums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Updates the group description as the current user; the returned group replaces the local
     * row.
     */
    public void updateGroupDesc(String groupId, String desc, QDResultCallBack callBack) {
        service.updateGroupDesc(groupId, QDLoginInfo.getInstance().getUserId(), desc)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends a single no_disturbing_style entry through updateMemberInfo for the current user. That
     * map has neither nickname nor mute_expire, so no local row changes and the callback receives
     * true.
     */
    public void updateGroupDisturbStyle(String group,int type,QDResultCallBack back) {
        Map<String,String> map = new HashMap<>();
        map.put("no_disturbing_style", String.valueOf(type));
        updateMemberInfo(group, QDLoginInfo.getInstance().getUserId(),map ,back);
    }

    /**
     * Calls the service's setGroupFlag with the current user id, then stores and returns the
     * updated group.
     */
    public void updateGroupFlag(String groupId,int flag, QDResultCallBack callBack) {
        service.setGroupFlag(groupId, QDLoginInfo.getInstance().getUserId(), flag)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Updates the group icon; the returned group overwrites the local row before the callback
     * runs.
     */
    public void updateGroupIcon(String groupId,String icon, QDResultCallBack callBack) {
        service.updateGroupIcon(groupId, QDLoginInfo.getInstance().getUserId(), icon)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends an arbitrary map of group fields with the current user id; the returned group is
     * stored with updateGroup and returned.
     */
    public void updateGroupInfo(String groupId, Map<String,String> map, QDResultCallBack callBack) {
        service.updateGroupInfo(groupId,
                QDLoginInfo.getInstance().getUserId(),
                map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sends a single is_top entry through updateMemberInfo for the current user. As with the
     * disturb style, the local database is untouched and the callback receives true.
     */
    public void updateGroupIsTop(String groupId,int isTop, QDResultCallBack back) {
        Map<String,String> map = new HashMap<>();
        map.put("is_top", String.valueOf(isTop));
        updateMemberInfo(groupId, QDLoginInfo.getInstance().getUserId(),map ,back);
    }

    /**
     * Renames a group; the account argument fills the first service parameter, the slot the other
     * group calls use for the group id. The returned group overwrites the local row.
     */
    public void updateGroupName(String account, String groupName, QDResultCallBack callBack) {
        service.updateGroupName(account,QDLoginInfo.getInstance().getUserId(),groupName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroup group = QDGson.getGson().fromJson(data.toString(), QDGroup.class);
                            QDGroupDao.getInstance().updateGroup(group);
                            callBack.onSuccess(group);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * Sets the current user's nickname in the group. The response must carry py_first, which is
     * stored alongside the nickname and copied into the returned member.
     */
    public void updateGroupNickName(String groupId, String nickName, QDResultCallBack callBack) {
        service.updateMemberNickname(groupId,QDLoginInfo.getInstance().getUserId(),nickName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroupMemberDao.getInstance().updateMemberNickname(groupId,
                                    QDLoginInfo.getInstance().getUserId(),
                                    nickName,
                                    data.get("py_first").getAsString());
                            // The callback gets a new member carrying only account, nickname,
                            // nameSp and groupId, not a row read back from the table.
                            QDGroupMember member = new QDGroupMember();
                            member.setAccount(QDLoginInfo.getInstance().getUserId());
                            member.setNickName(nickName);
                            member.setNameSp(data.get("py_first").getAsString());
                            member.setGroupId(groupId);
                            callBack.onSuccess(member);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Sends a map of member fields for account in this group within the current login domain. Only
     * the nickname and mute_expire keys are mirrored locally, and their values come from the
     * response rather than from the map.
     */
    public void updateMemberInfo(String groupId,String account, Map<String,String> map, QDResultCallBack callBack) {
        service.updateMemberInfo(QDLoginInfo.getInstance().getDomain(),groupId,account,map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            // When nickname was sent, the response's nickname field must exist; it
                            // is written to the current user's row in this group.
                            if (map.containsKey("nickname")){
                                QDDbHelper.getInstance().updateMemberNickName(
                                        groupId,
                                        QDLoginInfo.getInstance().getUserId(),
                                        data.get("nickname").getAsString());
                            }
                            // When mute_expire was sent, the response's value is read as an int
                            // and stored for account. For example, a response with mute_expire
                            // 3600 leads to updateMemberMute(groupId, account, 3600).
                            if (map.containsKey("mute_expire")) {
                                QDDbHelper.getInstance().updateMemberMute(groupId,account,data.get("mute_expire").getAsInt());
                            }
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Sets the mute value for one member. On success, the value the caller passed, not a value
     * from the response, is written to the member table.
     */
    public void updateMemberMute(String groupId,String userId,int isMute, QDResultCallBack callBack) {
        service.updateMemberMute(groupId,userId,isMute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            QDGroupMemberDao.getInstance().updateMemberMute(groupId,userId,isMute);
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }
                });
    }

    /**
     * Edits a notice, with the third argument always 1. The updated notice is parsed from the
     * payload object and returned without being stored locally.
     */
    public void updateNotice(String groupId, String content, QDResultCallBack callBack) {
        service.updateNotice(groupId,content,1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errMsg) {
                        callBack.onError(errMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject data = (JsonObject) qdBaseEntity.getData();
                            QDGroupNotice notice = QDGson.getGson().fromJson(data.toString(), QDGroupNotice.class);
                            callBack.onSuccess(notice);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }
                });
    }
}
