/*
 * Wraps a Retrofit service interface in RxJava calls for the logged-in user's resources,
 * conversations, meetings, portals, tags, files and audio/video rooms. Each public method sends
 * one request on the io scheduler and handles the reply on the Android main thread. A QDBaseEntity
 * with status 1 becomes a callback success, often carrying the data as a JSON string, while any
 * other status or a transport error becomes onError. getInstance lazily builds the singleton and a
 * shared static service, and reset clears both. Some calls also write local state: getResources
 * and getConversation refresh database tables and hand control on to QDLoginCallBackManager or
 * QDWorkManager, and others store settings or the token in QDLoginInfo.
 */
package com.eldanix.base.http;

import android.text.TextUtils;

import com.eldanix.base.bean.QDConversation;
import com.eldanix.base.bean.QDEmots;
import com.eldanix.base.bean.QDEmotsPath;
import com.eldanix.base.bean.QDFileServer;
import com.eldanix.base.bean.QDSyncId;
import com.eldanix.base.bean.QDTabEntity;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDConversationDao;
import com.eldanix.base.database.QDEmotsDao;
import com.eldanix.base.database.QDEmotsPathDao;
import com.eldanix.base.database.QDFileServerDao;
import com.eldanix.base.database.QDSessionDao;
import com.eldanix.base.database.QDSyncIdDao;
import com.eldanix.base.database.QDTabDao;
import com.eldanix.base.http.service.QDSelfService;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDPortal;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.encrypt.QDAES256;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.schedulers.Schedulers;
import com.google.gson.reflect.TypeToken;

public class QDSelfManager {

    /**
     * Public static singleton, created by getInstance and set back to null by reset.
     */
    public static QDSelfManager manager;
    /**
     * Created once from whatever Retrofit QDHttpUtil holds at that moment. It stays in use until
     * reset nulls it, so a Retrofit rebuilt later is not seen by the request methods. Every
     * request method reads this static field, not a per-instance one.
     */
    public static QDSelfService service;

    /**
     * The three null checks run independently on every call, so a missing Retrofit or service is
     * rebuilt even when the singleton already exists. Retrofit must exist before create() is
     * called on it, which fixes the order of the checks.
     */
    public static QDSelfManager getInstance() {
        if (manager == null) {
            manager = new QDSelfManager();
        }
        // create() on the next check dereferences getRetrofit(), so init has to run first when it
        // is still null.
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }
        if (service == null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDSelfService.class);
        }
        return manager;
    }

    /**
     * Clears the shared static service as well as the singleton. Any request method called
     * afterwards, even through an old reference, needs getInstance to run first so the service
     * exists again.
     */
    public void reset() {
        QDSelfManager.service = null;
        manager = null;
    }

    /**
     * Part of the login sequence: fetches four resource groups and refreshes the emoticon, tab and
     * file-server tables from the reply. Every outcome, including a status other than 1 or a
     * transport error, ends in QDLoginCallBackManager.onComplete, so the login flow always gets
     * its completion signal.
     */
    public void getResources() {
        List<String> list = new ArrayList<>(3);
        list.add("configs");
        list.add("emots");
        list.add("chat_tag");
        list.add("file_server");
        // The stored emoticon version for group "ID_FOR_EMOTS", type 1. It is read once before the
        // request and compared with the returned version further down to decide whether a new sync
        // row is written.
        String emotSyncId = QDSyncIdDao.getInstance().getSyncIdByIdAndType("ID_FOR_EMOTS", 1);
        // The group list is sent as a JSON array string, here
        // ["configs","emots","chat_tag","file_server"], together with the stored emoticon version.
        service.getResource(QDGson.getGson().toJson(list), emotSyncId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        // When the status is not 1, all table updates are skipped and the stored
                        // user fields keep their old value, but control still reaches onComplete
                        // below.
                        if (entity.getStatus() == 1) {
                            // The data is cast to a JSON object, and each section is then checked
                            // by key before it is read.
                            JsonObject dataJson = (JsonObject) entity.getData();
                            // user_fields is kept as the serialized array text. When the key is
                            // absent, the stored value is reset to an empty string, so fields from
                            // an earlier response do not survive.
                            if (dataJson.has("user_fields")) {
                                QDLoginInfo.getInstance().setFields(dataJson.get("user_fields").getAsJsonArray().toString());
                            } else {
                                QDLoginInfo.getInstance().setFields("");
                            }
                            // Only an object-valued emots section is processed, and inside it both
                            // a "list" member and a "version" member are read.
                            if (dataJson.has("emots") && dataJson.get("emots").isJsonObject()) {
                                JsonObject emots = dataJson.get("emots").getAsJsonObject();
                                List<QDEmots> emotList = QDGson.getGson().fromJson(emots.get("list").toString(), new TypeToken<List<QDEmots>>() {
                                }.getType());
                                // Both emoticon tables are cleared only when the new list has
                                // entries. An empty list keeps the previous emoticons on the
                                // device, while the version below is still updated.
                                if (emotList.size() > 0) {
                                    // Groups and paths are cleared together so that no path row
                                    // outlives its parent group.
                                    QDEmotsDao.getInstance().clearTable();
                                    QDEmotsPathDao.getInstance().clearTable();
                                    for (QDEmots em : emotList) {
                                        List<QDEmotsPath> emotsPaths = em.getEmots();
                                        if (emotsPaths != null) {
                                            for (QDEmotsPath path : emotsPaths) {
                                                // In the JSON the paths are nested inside their
                                                // group, so each path gets its group's id as
                                                // parentId before the flat insert. This keeps the
                                                // link between the two tables.
                                                path.setParentId(em.getId());
                                            }
                                            QDEmotsPathDao.getInstance().insertEmotsPathList(emotsPaths);
                                        }
                                    }
                                    QDEmotsDao.getInstance().insertEmotsList(emotList);
                                }
                                // TextUtils.equals treats two nulls as equal and a null and a
                                // string as different. For example, a stored version "3" and a
                                // returned "4" insert a row for "ID_FOR_EMOTS" with "4", while
                                // equal versions write nothing.
                                if (!TextUtils.equals(emotSyncId, emots.get("version").getAsString())) {
                                    QDSyncId syncId = new QDSyncId();
                                    syncId.setGroupId("ID_FOR_EMOTS");
                                    syncId.setType(1);
                                    syncId.setSyncId(emots.get("version").getAsString());
                                    QDSyncIdDao.getInstance().insertSyncId(syncId);
                                }
                            }
                            // The tab table is emptied on every status-1 reply, even one without
                            // chat_tag, so a missing or non-array chat_tag leaves no tabs stored.
                            QDTabDao.getInstance().deleteTable();
                            if (dataJson.has("chat_tag") && dataJson.get("chat_tag").isJsonArray()) {
                                JsonElement tag = dataJson.get("chat_tag");
                                // The tag array is deserialized through its JSON text into
                                // QDTabEntity objects and inserted as one list.
                                List<QDTabEntity> tabList = QDGson.getGson().fromJson(tag.toString(), new TypeToken<List<QDTabEntity>>() {
                                }.getType());
                                QDTabDao.getInstance().insertTabList(tabList);
                            }
                            // Like the tabs, file servers are deleted first and refilled only when
                            // file_server is an array in the reply.
                            QDFileServerDao.getInstance().deleteTable();
                            if (dataJson.has("file_server") && dataJson.get("file_server").isJsonArray()) {
                                JsonElement fileServers = dataJson.get("file_server");
                                List<QDFileServer> serverList = QDGson.getGson().fromJson(fileServers.toString(), new TypeToken<List<QDFileServer>>() {
                                }.getType());
                                QDFileServerDao.getInstance().insertServers(serverList);
                            }
                        }
                        // Reached for every successful transport reply, whatever the status value.
                        QDLoginCallBackManager.getInstance().onComplete();
                    }

                    @Override
                    public void onHandleError(String msg) {
                        // A failed request clears the user fields, just like a reply with no
                        // user_fields key, and still completes the login callback.
                        QDLoginInfo.getInstance().setFields("");
                        QDLoginCallBackManager.getInstance().onComplete();
                    }
                });
    }

    /**
     * Replaces the local conversation table with the server's list for the current user.
     */
    public void getConversation() {
        service.getConversation(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            // The table is wiped only after status 1 is confirmed and right before
                            // the insert, so a failed request keeps the existing conversation
                            // rows.
                            QDConversationDao.getInstance().deleteTable();
                            // The data is expected to be a JSON array of conversations.
                            JsonElement jsonArray = (JsonArray) entity.getData();
                            List<QDConversation> list = QDGson.getGson().fromJson(jsonArray.toString(), new TypeToken<List<QDConversation>>() {
                            }.getType());
                            QDConversationDao.getInstance().insertConversationList(list);
                        }
                        // On both the success path and the error path the service accounts come
                        // next; that step then reports "onLoadingResources" and loads resources.
                        QDWorkManager.getInstance().getCustomerList();
                    }

                    @Override
                    public void onHandleError(String msg) {
                        QDWorkManager.getInstance().getCustomerList();
                    }
                });
    }

    /**
     * Binds a SIP id for the current user and passes the returned data object to the callback as a
     * JSON string. A status other than 1 forwards the server's message.
     */
    public void bindSipId(QDResultCallBack callBack) {
        service.bindSipId(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() != 1) {
                            callBack.onError(entity.getMsg());
                        } else {
                            JsonObject object = (JsonObject) entity.getData();
                            callBack.onSuccess(object.toString());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Fire-and-forget: both handlers are empty, so the caller learns nothing about the outcome of
     * the unbind.
     */
    public void unbindSipId() {
        service.unbindSipId(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {
                    }
                });
    }

    /**
     * Unlike most methods here, the callback gets a typed List of QDPortal rather than a JSON
     * string.
     */
    public void getPortalList(QDResultCallBack callBack) {
        service.getPortalList(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            // The data is expected to be a JSON array, and it is deserialized
                            // through its text form.
                            JsonElement json = (JsonArray) entity.getData();
                            List<QDPortal> portalList = QDGson.getGson().fromJson(json.toString(), new TypeToken<List<QDPortal>>() {
                            }.getType());
                            callBack.onSuccess(portalList);
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * The callback receives only the "list" member of the returned object, as JSON text, not the
     * whole object.
     */
    public void getRecordReport(QDResultCallBack callBack) {
        service.getReportRecord(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    JsonObject jsonObject = (JsonObject) entity.getData();
                    // The data object is expected to contain "list". The member is sent on as raw
                    // JSON, so it may be an array or any other JSON value.
                    JsonElement jsonArray = jsonObject.get("list");
                    callBack.onSuccess(jsonArray.toString());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Same handling as getRecordReport on a different endpoint: the "list" member goes out as JSON
     * text.
     */
    public void getMineRecord(QDResultCallBack callBack) {
        service.getMineRecord(QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    JsonObject jsonObject = (JsonObject) entity.getData();
                    JsonElement jsonArray = jsonObject.get("list");
                    callBack.onSuccess(jsonArray.toString());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * The caller's map is passed through unchanged as the request parameters.
     */
    public void createMeeting(Map<String, String> params, QDResultCallBack callBack) {
        service.createMeeting(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    // String.valueOf is used rather than a cast, so data of any type is accepted,
                    // and null data becomes the text "null".
                    callBack.onSuccess(String.valueOf(entity.getData()));
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends the current user id, a fixed 1 and the caller's type. The callback gets the "list"
     * member as JSON text.
     */
    public void getMeetingList(int type, QDResultCallBack callBack) {
        service.getMeetingList(QDLoginInfo.getInstance().getUserId(), 1, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    JsonObject jsonObject = (JsonObject) entity.getData();
                    JsonElement jsonArray = jsonObject.get("list");
                    callBack.onSuccess(jsonArray.toString());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Looks up a department path by id. The data is expected to be a JSON array and is delivered
     * as its text.
     */
    public void getDeptPath(String id, QDResultCallBack callBack) {
        service.getDeptPath(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonElement jsonArray = (JsonArray) entity.getData();
                    callBack.onSuccess(jsonArray.toString());
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * One observer serves two endpoints: isEdit true calls editFile, false calls previewFile, and
     * both replies are handled the same way.
     */
    public void previewOrEditFile(String id, boolean isEdit, QDResultCallBack callback) {
        (isEdit ? service.editFile(id) : service.previewFile(id))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>(){
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                int status = entity.getStatus();
                // The data is read as a String before the status is checked, so this cast also
                // runs for failure replies. On status 1 the string is passed through unchanged.
                String data = (String) entity.getData();
                if (status == 1) {
                    callback.onSuccess(data);
                } else {
                    callback.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callback.onError(msg);
            }
        });
    }

    /**
     * Delivers the meeting detail object as JSON text.
     */
    public void getMeetingDetail(String id, QDResultCallBack callBack) {
        service.getMeetingDetail(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    JsonObject jsonObject = (JsonObject) entity.getData();
                    callBack.onSuccess(jsonObject.toString());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends the app id, the url and the current user id, and delivers the returned object as JSON
     * text.
     */
    public void getPortalDetail(String appId, String url, QDResultCallBack callBack) {
        service.getPortalDetail(appId, url, QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            JsonObject jsonObject = (JsonObject) entity.getData();
                            callBack.onSuccess(jsonObject.toString());
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * The new style is stored locally only after the server confirms it with status 1. A failure
     * leaves QDLoginInfo untouched, and on success the callback gets Boolean true.
     */
    public void setDisturb(int style, QDResultCallBack callBack) {
        service.setDisturb(QDLoginInfo.getInstance().getUserId(), style)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            // save() comes after the setter so that the new style is persisted,
                            // not only held in memory.
                            QDLoginInfo.getInstance().setDisturbStyle(style);
                            QDLoginInfo.getInstance().save();
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Sends the changed conversation settings and stores the conversation the server returns. The
     * callback gets the QDConversation object itself.
     */
    public void setConversation(Map<String, Object> headMap, QDResultCallBack callBack) {
        service.setConversation(QDLoginInfo.getInstance().getUserId(), headMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            JsonObject jsonArray = (JsonObject) entity.getData();
                            QDConversation conversation = QDGson.getGson().fromJson(jsonArray.toString(), QDConversation.class);
                            // The returned conversation is written as one row, rather than the
                            // whole table being replaced as in getConversation.
                            QDConversationDao.getInstance().insertConversation(conversation);
                            // Session rows are touched only for the settings that were actually
                            // sent. For example, a map holding only is_top updates the pin state
                            // and leaves the mute state alone.
                            if (headMap.containsKey("is_top")) {
                                QDSessionDao.getInstance().updateSessionIsTop(conversation.getConversionId(), conversation.getIsTop());
                            }
                            if (headMap.containsKey("no_disturbing_style")) {
                                QDSessionDao.getInstance().updateSessionIsMute(conversation.getConversionId(), conversation.getNoDisturbingStyle());
                            }
                            callBack.onSuccess(conversation);
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Builds a one-entry map, so isMute 1 is sent as no_disturbing_mobile "1", and then defers to
     * setUserInfo with the same callback.
     */
    public void openOrCloseNotice(int isMute, QDResultCallBack callBack) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("no_disturbing_mobile", "" + isMute);
        setUserInfo(headMap, callBack);
    }

    /**
     * Works in two modes. With a callback it only reports the outcome. With a null callback and
     * status 1, it copies no_disturbing_mobile from the reply into QDLoginInfo and saves it.
     */
    public void setUserInfo(Map<String, String> headMap, QDResultCallBack callBack) {
        service.setUserInfo(headMap, QDLoginInfo.getInstance().getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        int status = entity.getStatus();
                        // When a callback is given, the local no_disturbing_mobile value is never
                        // updated here; the caller gets only true or the server message.
                        if (callBack != null) {
                            if (status == 1) {
                                callBack.onSuccess(true);
                            } else {
                                callBack.onError(entity.getMsg());
                            }
                        } else if (status == 1) {
                            JsonObject jsonObject = (JsonObject) entity.getData();
                            if (jsonObject.has("no_disturbing_mobile")) {
                                // The reply holds a boolean, which is stored as an int: true
                                // becomes 1 and false becomes 0.
                                QDLoginInfo.getInstance().setNoDisturbingMobile(jsonObject.get("no_disturbing_mobile").getAsBoolean() ? 1 : 0);
                                QDLoginInfo.getInstance().save();
                            }
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        // With a null callback, transport errors are dropped.
                        if (callBack != null) {
                            callBack.onError(msg);
                        }
                    }
                });
    }

    /**
     * Both the old and the new password pass through QDAES256.encryptPwd before sending, along
     * with the current user id and a fixed 2. Success reports true.
     */
    public void setUserPwd(String oldPwd, String newPwd, QDResultCallBack callBack) {
        service.setUserPwd(QDLoginInfo.getInstance().getUserId(), QDAES256.encryptPwd(oldPwd),
                QDAES256.encryptPwd(newPwd), 2).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * The caller's map is sent unchanged. Success reports true and a failure status forwards the
     * server message.
     */
    public void addSign(Map<String, String> headMap, QDResultCallBack callBack) {
        service.addSign(headMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() != 1) {
                            callBack.onError(entity.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Sends the logged-in user's id and name along with the given gateway id, the target userId,
     * the index and a fixed "1". The returned object is delivered as JSON text.
     */
    public void createSipId(String gatewayId, String userId, int index, QDResultCallBack callBack) {
        service.createSipId(QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(),
                gatewayId, userId, index, "1").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity data) {
                        if (data.getStatus() != 1) {
                            callBack.onError(data.getMsg());
                        } else {
                            JsonObject object = (JsonObject) data.getData();
                            callBack.onSuccess(object.toString());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Wraps the ordered array in a JSON body such as {"tags":[...]}. Gson writes a JsonArray as it
     * stands, so the order of the elements is what is sent.
     */
    public void sortTags(JsonArray tagList, QDResultCallBack callBack) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("tags", tagList);
        // Every JSON body in this class is built the same way: the map is serialized with QDGson
        // and given the UTF-8 JSON media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.sortTag(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(entity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Sends one tag as a JSON body shaped like {"id":..,"name":..,"chats":[{...}]}, where each map
     * in the list becomes one object in chats.
     */
    public void addTag(String id, String name, List<Map<String, String>> list, QDResultCallBack callBack) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("id", id);
        headMap.put("name", name);
        headMap.put("chats", list);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.saveTag(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Builds an in-memory tab with status 1. It touches neither the database nor the network.
     */
    private QDTabEntity createTab(String id, String name) {
        QDTabEntity tab = new QDTabEntity();
        tab.setId(id);
        tab.setName(name);
        tab.setStatus(1);
        return tab;
    }

    /**
     * Checks a file by url and type, and delivers the returned array as JSON text.
     */
    public void checkFile(String url, String fileType, QDResultCallBack callBack) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("url", url);
        // String.replace removes every dot, not only a leading one: ".docx" becomes "docx" and
        // "tar.gz" becomes "targz".
        headMap.put("type", fileType.replace(".", ""));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.checkFile(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity data) {
                        if (data.getStatus() == 1) {
                            JsonElement jsonElement = (JsonArray) data.getData();
                            callBack.onSuccess(jsonElement.toString());
                        } else {
                            callBack.onError(data.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }
                });
    }

    /**
     * Deletes a tag by id and reports true on status 1.
     */
    public void deleteTag(String tagId, QDResultCallBack callBack) {
        service.deleteTag(tagId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends the caller's map for the current user and reports true on status 1.
     */
    public void sendCustomMessage(Map<String, String> headMap, QDResultCallBack callBack) {
        service.sendCustomMessage(QDLoginInfo.getInstance().getUserId(), headMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Success reports only true, so the callback gets no data from the reply.
     */
    public void duplicateFile(String sessionId, int sessionType, String fileName, QDResultCallBack callBack) {
        service.duplicateFile(sessionId, sessionType, fileName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    callBack.onSuccess(true);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Fire-and-forget: both handlers are empty, and the caller is never told whether the form
     * message was delivered.
     */
    public void sendFormViewMessage(Map<String, Object> headMap) {
        service.sendFormViewMessage(headMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {

            }

            @Override
            public void onHandleError(String msg) {

            }
        });
    }

    /**
     * Sends a fixed 5 and hands the callback the JsonObject itself, not its string form.
     */
    public void getUpgradeInfo(QDResultCallBack callBack) {
        service.getUpgradeInfo(5).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonObject object = (JsonObject) entity.getData();
                    callBack.onSuccess(object);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Delivers the returned object as JSON text. The data is expected to be a JSON object.
     */
    public void getChat(String sessionId, String fileName, QDResultCallBack callBack) {
        service.getChat(sessionId, fileName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonElement jsonElement = (JsonObject) entity.getData();
                    callBack.onSuccess(jsonElement.toString());
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends the body {"gid":sessionId,"urlpath":fileName}. The reply data is converted with
     * toString, so a JSON string primitive arrives with its quotes.
     */
    public void voiceToWord(String sessionId, String fileName, QDResultCallBack callBack) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("gid", sessionId);
        headMap.put("urlpath", fileName);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.voiceToWord(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    Object data = entity.getData();
                    callBack.onSuccess(data.toString());
                } else {
                    // The server's message is not forwarded here: any status other than 1 reports
                    // an empty string.
                    callBack.onError("");
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends gid, urlpath and the session type as a string in a JSON body. For example, sessionType
     * 2 becomes "type":"2".
     */
    public void checkFileNew(String sessionId, String fileName, int sessionType, QDResultCallBack callBack) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("gid", sessionId);
        headMap.put("urlpath", fileName);
        headMap.put("type", String.valueOf(sessionType));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.checkFileNew(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonObject jsonObject = (JsonObject) entity.getData();
                    // Only the "suggestion" member reaches the callback, read as a plain string.
                    String suggestion = jsonObject.get("suggestion").getAsString();
                    callBack.onSuccess(suggestion);
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * This overload passes the caller's map straight to the service and delivers the whole
     * returned object as JSON text.
     */
    public void createMedia(Map<String, Object> headMap, QDResultCallBack callBack) {
        service.createMedia(headMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    callBack.onError(entity.getMsg());
                } else {
                    JsonObject object = (JsonObject) entity.getData();
                    callBack.onSuccess(object.toString());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * This overload builds the request itself from the logged-in user and returns only the room
     * id. The body has an empty title, externalUserId, displayName, avatarUrl and a permissions
     * object with audio, video and screenShare all true.
     */
    public void createMedia(QDResultCallBack callBack) {
        Map<String, Object> headMap = new HashMap<>();
        headMap.put("title", "");
        headMap.put("externalUserId", QDLoginInfo.getInstance().getUserId());
        headMap.put("displayName", QDLoginInfo.getInstance().getUserName());
        headMap.put("avatarUrl", QDLoginInfo.getInstance().getUserIcon());
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("audio", true);
        jsonObject.addProperty("video", true);
        jsonObject.addProperty("screenShare", true);
        // Storing a JsonObject in the map lets Gson embed it as a nested object in the body.
        headMap.put("permissions", jsonObject);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.createMedia(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() != 1) {
                    // Both a status other than 1 and a missing roomId report an empty string. Only
                    // transport errors carry a message.
                    callBack.onError("");
                } else {
                    JsonObject object = (JsonObject) entity.getData();
                    if (object.has("roomId")) {
                        callBack.onSuccess(object.get("roomId").getAsString());
                    } else {
                        callBack.onError("");
                    }
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Fire-and-forget notice: neither handler does anything with the outcome.
     */
    public void sendBadWordNotice(Map<String, Object> headMap) {
        service.sendBadWordNotice(headMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {

            }

            @Override
            public void onHandleError(String msg) {

            }
        });
    }

    /**
     * Hands the callback the JsonArray itself. A reply without an array-valued "list" reports "no
     * data" instead.
     */
    public void searchEmail(String key, QDResultCallBack callBack) {
        service.searchEmail(key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonObject object = (JsonObject) entity.getData();
                    if (object.has("list") && object.get("list").isJsonArray()) {
                        callBack.onSuccess(object.get("list").getAsJsonArray());
                    } else {
                        callBack.onError("no data");
                    }
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Delivers the "list" array as JSON text. Unlike searchEmail, it does not check that "list" is
     * present first.
     */
    public void searchDept(String key, QDResultCallBack callBack) {
        service.searchDept(key).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonObject object = (JsonObject) entity.getData();
                    callBack.onSuccess(object.get("list").getAsJsonArray().toString());
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Fire-and-forget signal for the room with the current user id and a fixed 5. The caller gets
     * no outcome.
     */
    public void agreeMedia(String roomId) {
        service.agreeMedia(roomId, QDLoginInfo.getInstance().getUserId(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * Fire-and-forget join that sends the current user's id, name and icon with a fixed 5.
     */
    public void joinMedia(String roomId) {
        service.joinMedia(roomId, QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserName(), QDLoginInfo.getInstance().getUserIcon(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * Fire-and-forget reject that passes the caller's type after the current user id and a fixed
     * 5.
     */
    public void rejectMedia(String roomId, int type) {
        service.rejectMedia(roomId, QDLoginInfo.getInstance().getUserId(), 5, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * Fire-and-forget exit for the current user with a fixed 5.
     */
    public void exitMedia(String roomId) {
        service.exitMedia(roomId, QDLoginInfo.getInstance().getUserId(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * Both strings go to inviteMedia unchanged, and the result is ignored.
     */
    public void inviteMembers(String s, String membersId) {
        service.inviteMedia(s, membersId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * Serializes the caller's map into a JSON body and ignores the result.
     */
    public void replyAv(Map<String, Object> headMap) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(headMap));
        service.replyAv(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {

                    }

                    @Override
                    public void onHandleError(String msg) {

                    }
                });
    }

    /**
     * isP2p picks the endpoint: createP2p gets an extra fixed 2, while createAVRoom gets only the
     * four shared arguments. Both replies go to one observer that returns the data object as JSON
     * text.
     */
    public void createAVRoom(String token, int role, int clientType, int avType, boolean isP2p, QDResultCallBack callBack) {
        (isP2p ? service.createP2p(token, role, clientType, avType, 2) : service.createAVRoom(token, role, clientType, avType))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
            @Override
            public void onHandleSuccess(QDBaseEntity entity) {
                if (entity.getStatus() == 1) {
                    JsonObject object = (JsonObject) entity.getData();
                    callBack.onSuccess(object.toString());
                } else {
                    callBack.onError(entity.getMsg());
                }
            }

            @Override
            public void onHandleError(String msg) {
                callBack.onError(msg);
            }
        });
    }

    /**
     * Sends the app id, the title and a fixed 5. The outcome is only logged and nothing is
     * returned to the caller.
     */
    public void reportAppVisit(String appId, String title) {
        service.reportAppVisit(appId, title, 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        QDLog.d(QDSelfManager.class.getSimpleName(), "上报成功");
                    }

                    @Override
                    public void onHandleError(String msg) {
                        QDLog.d(QDSelfManager.class.getSimpleName(), "上报失败");
                    }
                });
    }

    /**
     * Obtains a token for the current session and user and stores the token and its expiry in
     * QDLoginInfo. The callback may be null, and then the result is only stored.
     */
    public void createToken(QDResultCallBack callBack) {
        service.createToken(QDLoginInfo.getInstance().getSessionId(), QDLoginInfo.getInstance().getUserId(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            JsonObject obj = (JsonObject) entity.getData();
                            String token = obj.get("token").getAsString();
                            // expire_time is multiplied by 1000, so it is read as seconds, and one
                            // minute is taken off. For example, 1000 becomes 1,000,000 − 60,000 =
                            // 940,000 ms, so the stored expiry falls a minute before the server's.
                            long expireTime = obj.get("expire_time").getAsLong() * 1000L - 60 * 1000L;
                            QDLoginInfo.getInstance().setToken(token);
                            QDLoginInfo.getInstance().setTokenExpireTime(expireTime);
                            // The token and expiry are persisted before the callback runs, so a
                            // caller reading QDLoginInfo inside onSuccess sees the new values.
                            QDLoginInfo.getInstance().save();
                            if (callBack != null) {
                                callBack.onSuccess(token);
                            }

                        } else {
                            if (callBack != null) {
                                callBack.onError(entity.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onHandleError(String msg) {
                        if (callBack != null) {
                            // Transport errors carry the base address from QDHttpUtil.getWbserver,
                            // a line break, and then the original message.
                            callBack.onError("baseUrl => " + QDHttpUtil.getInstance().getWbserver() + "\n" + msg);
                        }
                    }
                });
    }
}
