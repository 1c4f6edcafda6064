/*
 * Wraps the acc HTTP endpoints as callback-based calls. Each request method takes an observable
 * from the Retrofit-created service, runs it on the IO scheduler and delivers the result on the
 * Android main thread. It then maps the wrapped response to the caller's callback. A response
 * counts as success only when its status equals 1; any other status forwards the server message,
 * and transport errors forward their message, to onError. The manager and service are lazily built
 * statics, so getInstance must run before any request method, and reset clears both so the next
 * getInstance rebuilds them.
 */
package com.eldanix.base.manager;

import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDBaseEntity;
import com.eldanix.base.http.QDBaseObserver;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDHttpUtil;
import com.eldanix.base.http.service.QDAccService;
import com.eldanix.base.model.QDAccHistoryModel;
import com.eldanix.base.model.QDAccMenuModel;
import com.eldanix.base.model.QDAccModel;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 生活号相关
 */
public class QDAccManager {

    /**
     * Shared instance, created lazily by getInstance and cleared by reset.
     */
    public static QDAccManager manager;
    /**
     * Retrofit proxy that every request method dereferences directly, so it must be set through
     * getInstance before any request is made.
     */
    public static QDAccService service;

    /**
     * Builds the manager if absent, makes sure QDHttpUtil has a Retrofit, then creates the service
     * from it; the service step depends on the Retrofit step having run first.
     */
    public static QDAccManager getInstance() {
        if (manager == null) {
            manager = new QDAccManager();
        }
        // Must run before the create call below, which needs a non-null Retrofit.
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }
        // Created only once, so a reset is what forces a new proxy from the current Retrofit.
        if (service == null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDAccService.class);
        }
        return manager;
    }

    /**
     * 关注生活号
     */
    public void followAcc(String accNo, final QDResultCallBack callBack) {
        // Success carries Boolean.TRUE; nothing is read from the response data.
        service.followAcc(accNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    // Errors reported by QDBaseObserver pass through to the callback unchanged.
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {
                        // Status 1 is the only success value; anything else sends the server
                        // message to onError.
                        if (baseEntity.getStatus() == 1) {
                            callBack.onSuccess(Boolean.TRUE);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 取消关注生活号
     */
    public void cancelFollowAcc(String accNo, final QDResultCallBack callBack) {
        // Same flow as followAcc, against the cancel endpoint.
        service.cancelFollowAcc(accNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {
                        if (baseEntity.getStatus() == 1) {
                            callBack.onSuccess(Boolean.TRUE);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取生活号详情
     */
    public void getAccDetail(String accNo, final QDResultCallBack callBack) {
        service.getAccDetail(accNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {
                        if (baseEntity.getStatus() == 1) {
                            // Data must be a JSON object; it is re-serialized to a string and then
                            // mapped by Gson onto QDAccModel.
                            JsonElement jsonObject = (JsonObject) baseEntity.getData();
                            QDAccModel accModel = QDGson.getGson().fromJson(jsonObject
                                    .toString(), QDAccModel.class);
                            callBack.onSuccess(accModel);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取生活号列表
     */
    public void getAccList(final QDResultCallBack callBack) {
        // Always passes the fixed argument 1 to the list endpoint.
        service.getAccList(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {
                        if (baseEntity.getStatus() == 1) {
                            JsonObject jsonObject = (JsonObject) baseEntity.getData();
                            // Data must be an object holding a "list" array; for example
                            // {"list":[{…},{…}]} yields a two-element list.
                            String listStr = jsonObject.get("list").getAsJsonArray().toString();
                            // The TypeToken keeps the generic element type, so Gson builds
                            // QDAccModel items instead of generic maps before the raw List goes to
                            // the callback.
                            List receiveMsgBeanList = (List) QDGson
                                    .getGson().fromJson(listStr,
                                            new TypeToken<List<QDAccModel>>() {
                                            }.getType());
                            callBack.onSuccess(receiveMsgBeanList);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取生活号菜单
     */
    public void getAccMenus(String accNo, final QDResultCallBack callBack) {
        service.getAccMenus(accNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {
                        if (baseEntity.getStatus() == 1) {
                            // Unlike the list and history calls, menu data is the array itself and
                            // is not wrapped in a "list" field.
                            JsonElement jsonArray = (JsonArray) baseEntity.getData();
                            List menuModelList = (List) QDGson.getGson().fromJson(
                                    jsonArray.toString(), new TypeToken<List<QDAccMenuModel>>() {
                                    }.getType());
                            callBack.onSuccess(menuModelList);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });
    }

    /**
     * 获取生活号历史消息
     */
    public void getAccHistory(String accNo, int msgId, final QDResultCallBack callBack) {
        // Passes the caller's msgId along with a fixed third argument of 20.
        service.getAccHistory(accNo, msgId, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleError(String msg) {
                        callBack.onError(msg);
                    }

                    @Override
                    public void onHandleSuccess(QDBaseEntity baseEntity) {

                        if (baseEntity.getStatus() == 1) {
                            // Same "list" unwrapping as getAccList, but the items are mapped to
                            // QDAccHistoryModel.
                            JsonObject jsonObject = (JsonObject) baseEntity.getData();
                            String listStr = jsonObject.get("list").getAsJsonArray().toString();
                            List accHistoryList = (List) QDGson.getGson().fromJson(listStr, new TypeToken<List<QDAccHistoryModel>>() {
                            }.getType());
                            callBack.onSuccess(accHistoryList);
                        } else {
                            callBack.onError(baseEntity.getMsg());
                        }
                    }
                });

    }

    /**
     * 清除服务
     */
    public void reset() {
        // Clearing both fields makes the next getInstance recreate them; request methods called
        // before that find a null service.
        service = null;
        manager = null;
    }

}
