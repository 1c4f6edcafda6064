/*
 * Wraps the cloud-drive endpoints of a Retrofit QDCloudService in callback-style methods that
 * share static state. getInstance() builds the manager lazily. It makes QDHttpUtil initialise its
 * Retrofit if that is still null, and it creates the service proxy from that Retrofit; reset()
 * clears both references so the next getInstance() rebuilds them. Each request method subscribes
 * on Schedulers.io() and observes on the Android main thread. It hands the QDBaseEntity to a
 * QDBaseObserver whose two handlers forward to the caller's QDResultCallBack. Depending on the
 * endpoint, success delivers Boolean true, a JsonObject, a JsonArray or a JSON string.
 */
package com.eldanix.base.manager;

import android.text.TextUtils;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDBaseEntity;
import com.eldanix.base.http.QDBaseObserver;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDHttpUtil;
import com.eldanix.base.http.service.QDCloudService;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.JsonArray;
import okhttp3.MediaType;
import com.google.gson.JsonObject;

/**
 * description ：CloudManager
 */
public class QDCloudManager {
    /**
     * Shared instance; the class has no instance fields, so every request method works through the
     * static service below.
     */
    public static QDCloudManager manager;
    /**
     * Proxy created once from the Retrofit that QDHttpUtil holds at that moment, then reused until
     * reset(). Every request method dereferences it directly, so getInstance() must have run since
     * the last reset() before any request is made, even through an instance obtained earlier.
     */
    public static QDCloudService service;

    /**
     * Each call re-checks all three pieces, not just the manager. A call after reset() recreates
     * both the manager and the service, and a null Retrofit is initialised first so that create()
     * below has something to build from.
     */
    public static QDCloudManager getInstance() {
        if (manager == null) {
            manager = new QDCloudManager();
        }
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }
        if (service == null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDCloudService.class);
        }

        return manager;
    }

    /**
     * Clears only these two static references; QDHttpUtil's Retrofit is left as it is, so the next
     * getInstance() builds a fresh service from whatever Retrofit it holds then.
     */
    public void reset() {
        service = null;
        manager = null;
    }

    /**
     * Every request below follows one pattern: subscribe with Schedulers.a(), observe with AndroidSchedulers.a(), and
     * treat only status 1 as success; any other status reports the server message through onError.
     */
    public void checkFileIsInRemote(Map<String, String> params, QDResultCallBack callBack) {
        service.checkFileIsInRemote(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    // Messages from QDBaseObserver's own error path go to the caller unchanged; no
                    // retry or wrapping is added here.
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        // Example: an entity with status 0 and msg "not found" produces
                        // onError("not found"). Only status 1 reaches the branch that delivers the
                        // data object.
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            // The payload is cast to JsonObject without a check; a payload of another
                            // type throws a ClassCastException inside the observer.
                            callBack.onSuccess((JsonObject) o.getData());
                        }
                    }
                });
    }

    /**
     * The parameter map is handed to the service as given. On status 1 the callback receives
     * Boolean true, and the response data is never read.
     */
    public void shareFile(Map<String, Object> params, QDResultCallBack callBack) {
        service.shareFile(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * A single id goes in, and true comes out on status 1; any response data is dropped.
     */
    public void deleteFile(String fileId, QDResultCallBack callBack) {
        service.deleteFile(fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Only the folder id is sent. Success carries no data to the caller, just true.
     */
    public void deleteFolder(String folderId, QDResultCallBack callBack) {
        service.deleteFolder(folderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Reports true on status 1 and discards whatever data the response holds.
     */
    public void dissolveRoot(String rootId, QDResultCallBack callBack) {
        service.dissolveRoot(rootId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * The id and the new name are passed to the service in that order. Success reports true rather
     * than any renamed entry.
     */
    public void renameFile(String fileId, String fileName, QDResultCallBack callBack) {
        service.renameFile(fileId, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * The parameters keep the names fileId and fileName but are forwarded to service.renameFolder
     * in the same order.
     */
    public void renameFolder(String fileId, String fileName, QDResultCallBack callBack) {
        service.renameFolder(fileId, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Only confirms the request with true; no data from the response reaches the callback.
     */
    public void downloadFile(String fileId, QDResultCallBack callBack) {
        service.downloadFile(fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * fileSize is a long, so values above the int range pass through intact; on status 1 the data
     * object is delivered as a JsonObject.
     */
    public void saveToCloud(String rootId, String folderId, String fileKey, long fileSize,
                            String movKey, QDResultCallBack callBack) {
        // Both null and "" become "", so the service never receives a null folderId; a non-empty
        // id passes unchanged.
        folderId = TextUtils.isEmpty(folderId) ? "" : folderId;
        service.saveToCloud(rootId, folderId, fileKey, fileSize, movKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess((JsonObject) o.getData());
                        }
                    }
                });
    }

    /**
     * Forwards rootId, the normalised parentId and folderName in that order; success delivers the
     * response's data object.
     */
    public void createFolder(String rootId, String parentId, String folderName,
                             QDResultCallBack callBack) {
        // A null or empty parentId is sent as "".
        parentId = TextUtils.isEmpty(parentId) ? "" : parentId;
        service.createFolder(rootId, parentId, folderName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess((JsonObject) o.getData());
                        }
                    }
                });
    }

    /**
     * page is forwarded untouched, and the whole data object, not only a list, goes to the
     * callback.
     */
    public void getFolderList(String rootId, String parentId, int page, QDResultCallBack callBack) {
        // Unlike the other methods this tests only for null; an empty string already equals "", so
        // the result is the same.
        parentId = parentId == null ? "" : parentId;

        service.getFolder(rootId, parentId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            callBack.onSuccess((JsonObject) session.getData());
                        }
                    }
                });
    }

    public void getShareList(int rootType, int page, int pageSize, int status,
                             QDResultCallBack callBack) {
        // Arguments are reordered here. The method takes (rootType, page, pageSize, status), but
        // the service call takes (rootType, status, page, pageSize); keep both orders in step when
        // editing either signature.
        service.getShareList(rootType, status, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            // Only the "list" member is kept, passed on as a JSON string. If data
                            // has no "list", getAsJsonArray returns null and toString() throws
                            // inside the observer.
                            JsonObject data = (JsonObject) session.getData();
                            String s = data.getAsJsonArray("list").toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    /**
     * shareId is the only argument; the data object is delivered as a JsonObject, not as a string.
     */
    public void getShareDetail(String shareId, QDResultCallBack callBack) {
        service.getShareDetail(shareId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            callBack.onSuccess((JsonObject) session.getData());
                        }
                    }
                });
    }

    /**
     * rootType is the only value sent.
     */
    public void getSpaceList(int rootType, QDResultCallBack callBack) {
        service.getSpaceList(rootType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            // This payload is a JsonArray, not a JsonObject, and it is returned in string form.
                            String s = ((JsonArray) session.getData()).toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    /**
     * Takes no arguments. The data object goes to the callback as a JsonObject, not serialized to
     * a string as in getRoot.
     */
    public void getPersonCloud(QDResultCallBack callBack) {
        service.getPersonCloud()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            JsonObject data = (JsonObject) session.getData();
                            callBack.onSuccess(data);
                        }
                    }
                });
    }

    public void getCompanyCloud(QDResultCallBack callBack) {
        service.getCompanyCloud()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity session) {
                        if (session.getStatus() != 1) {
                            callBack.onError(session.getMsg());
                        } else {
                            // The company cloud comes back as a JsonArray, while the personal cloud
                            // comes back as a JsonObject.
                            JsonArray data = (JsonArray) session.getData();
                            callBack.onSuccess(data);
                        }
                    }
                });
    }

    /**
     * The data object is serialized back to a JSON string before delivery, so callers parse it
     * themselves.
     */
    public void getRoot(String rootId, QDResultCallBack callBack) {
        service.getRoot(rootId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            String s = ((JsonObject) o.getData()).toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    public void updateRoot(Map<String, Object> params, QDResultCallBack callBack) {
        // params is serialized with the shared QDGson instance and sent as a JSON body with a
        // UTF-8 charset. shareFile and updateShare, by contrast, hand their maps straight to the
        // service.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                QDGson.getGson().toJson(params));
        service.updateRoot(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            String s = ((JsonObject) o.getData()).toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    public void createRoot(Map<String, Object> params, QDResultCallBack callBack) {
        // The body is built the same way as in updateRoot, and the response object likewise comes
        // back as a JSON string.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                QDGson.getGson().toJson(params));
        service.createRoot(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            String s = ((JsonObject) o.getData()).toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    /**
     * rootId is the only argument. The whole data object is returned as a JSON string, and reading
     * any field from it is left to the caller.
     */
    public void getLastTime(String rootId, QDResultCallBack callBack) {
        service.getLastTime(rootId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            String s = ((JsonObject) o.getData()).toString();
                            callBack.onSuccess(s);
                        }
                    }
                });
    }

    /**
     * As in shareFile, the map goes through unchanged and success yields true.
     */
    public void updateShare(Map<String, Object> params, QDResultCallBack callBack) {
        service.updateShare(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Success yields true; a non-1 status sends the server message to onError.
     */
    public void exitRoot(String rootId, QDResultCallBack callBack) {
        service.exitRoot(rootId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * shareId is the only argument, and success yields true.
     */
    public void cancelShare(String shareId, QDResultCallBack callBack) {
        service.cancelShare(shareId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * Takes no callback and both handlers are empty. Network errors, non-1 statuses and successes
     * all end here, and the caller learns nothing about the outcome.
     */
    public void addRecentFile(String cloudKey, String fileMovKey, String fileName) {
        service.addFileRecent(cloudKey, fileMovKey, fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {

                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {

                    }
                });
    }

    /**
     * type, page and pageSize go through in this order. On status 1 the callback gets the "list"
     * member as a JsonArray object, not as a string as in getShareList.
     */
    public void getRecentFileList(String type, int page, int pageSize,
                                  QDResultCallBack callBack) {
        service.getRecentFileList(type, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            JsonObject data = (JsonObject) o.getData();
                            // get returns null when "list" is absent, and getAsJsonArray throws
                            // when the member is not an array, so the data object must carry a
                            // list array.
                            callBack.onSuccess(data.get("list").getAsJsonArray());
                        }
                    }
                });
    }

    /**
     * Results come back the same way as in getRecentFileList. keyword is forwarded untouched,
     * including an empty string.
     */
    public void searchCloudFile(String rootId, String keyword, QDResultCallBack callBack) {
        service.searchCloudFile(rootId, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            JsonObject data = (JsonObject) o.getData();
                            callBack.onSuccess(data.get("list").getAsJsonArray());
                        }
                    }
                });
    }

    /**
     * Forwards the six values unchanged, with size as a long and chunk_num as an int. The
     * response's data object is delivered as a JsonObject.
     */
    public void mergeChunkFile(String rootId, String parentId, String fileName, String key,
                               long size, int chunk_num,
                               QDResultCallBack callBack) {
        // A null or empty parentId becomes "", the same rule as in saveToCloud and createFolder.
        parentId = TextUtils.isEmpty(parentId) ? "" : parentId;
        service.mergeChunk(rootId, parentId, fileName, key, size, chunk_num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String errorMsg) {
                        callBack.onError(errorMsg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity o) {
                        if (o.getStatus() != 1) {
                            callBack.onError(o.getMsg());
                        } else {
                            callBack.onSuccess((JsonObject) o.getData());
                        }
                    }
                });
    }

}
