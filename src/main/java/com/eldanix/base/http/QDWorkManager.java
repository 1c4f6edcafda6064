/*
 * Wraps the schedule, calendar, task, comment, inbox, meeting-room, mail, contact-book and
 * customer endpoints of a Retrofit service behind callback-style methods. A lazily created
 * singleton holds one shared static service proxy. Each request is built as a Gson JSON body from
 * a map, a raw map, or plain arguments; it runs on the RxJava IO scheduler and its reply is
 * handled on the Android main thread. Most methods treat status 1 as success and hand the data
 * field to the QDResultCallBack as a JSON string, a Gson-parsed model or list, a JsonArray, or
 * true; other statuses and observer failures reach onError as a message. getInstance must run
 * before any call, because every method reads the static service, which reset clears.
 */
package com.eldanix.base.http;

import android.text.TextUtils;

import com.eldanix.base.bean.QDServiceAccount;
import com.eldanix.base.callback.QDLoginCallBackManager;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDServiceAccountsDao;
import com.eldanix.base.http.service.QDScheduleService;
import com.eldanix.base.model.QDComment;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSchedule;
import com.eldanix.base.model.QDSelfApp;
import com.eldanix.base.model.QDTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.RequestBody;
import com.google.gson.reflect.TypeToken;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import okhttp3.MediaType;

/**
 * OA工作日程相关Manager
 */
public class QDWorkManager {

    /**
     * Single shared instance, created on the first getInstance call and cleared by reset. It holds
     * no state of its own, because every method works through the static service field.
     */
    public static QDWorkManager manager;

    /**
     * Retrofit proxy used by every request method. It is created once from whichever Retrofit
     * QDHttpUtil holds at that moment and is kept until reset sets it back to null.
     */
    public static QDScheduleService service;

    /**
     * Each of the three checks runs on every call, so after reset the manager and the service are
     * rebuilt here. The order matters: the service is created from getRetrofit, so the Retrofit
     * check must come first or create would be called on null.
     */
    public static QDWorkManager getInstance() {
        if (manager == null) {
            manager = new QDWorkManager();
        }
        // init runs only when QDHttpUtil has no Retrofit yet, so an existing Retrofit is reused
        // rather than rebuilt.
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }
        if (service == null) {
            // Retrofit's create returns a proxy whose method calls turn into HTTP requests as
            // declared in QDScheduleService; each call returns an observable that the methods
            // below subscribe to.
            service = QDHttpUtil.getInstance().getRetrofit().create(QDScheduleService.class);
        }
        return manager;
    }

    /**
     * 获取近期的日程列表
     *
     * @param calendarIds
     * @param startTime
     * @param endTime
     * @param callBack
     */
    public void getScheduleDataList(List<String> calendarIds, long startTime, long endTime, final QDResultCallBack callBack) {
        // The three filters become one JSON object, for example
        // {"calendar_ids":["c1","c2"],"start_time":1000,"end_time":5000}. The list becomes a JSON
        // array and the longs stay plain numbers in whatever unit the caller supplies.
        Map<String, Object> map = new HashMap<>();
        map.put("calendar_ids", calendarIds);
        map.put("start_time", startTime);
        map.put("end_time", endTime);
        // OkHttp's create(MediaType, String) encodes the JSON text as UTF-8 and labels the body as
        // JSON. Every JSON-body method below repeats this step.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        // subscribeOn moves the network call onto the RxJava IO pool, and observeOn delivers both
        // handlers on the Android main thread, so callbacks here and in every other method may
        // touch views directly.
        service.getScheduleDataList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        // Status 1 marks success in the reply envelope. Here the data is cast to a
                        // JsonArray and only its text is passed on, so callers parse the string
                        // themselves.
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            // Any other status is a refusal from the server, and its message takes
                            // the same onError path as transport failures.
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        // The observer reports failures only as a message string, and it is
                        // forwarded unchanged.
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取云日历列表，包括当前用户创建和订阅
     *
     * @param callBack
     */
    public void getCalendarList(final QDResultCallBack callBack) {

        // No parameters are built on this side; the service call carries no arguments at all.
        service.getCalendarList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // Unlike the schedule list, the data here is a JSON object, and its
                            // whole text is returned unparsed.
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });

    }

    /**
     * 主页日程列表
     *
     * @param data
     * @param callBack
     */
    public void getIndexList(Map<String, Object> data, final QDResultCallBack callBack) {

        // The caller's map is handed to the service as it is, not converted to a JSON body here,
        // so how it is encoded is set by the service method's declaration.
        service.getIndexList(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // The entries sit under the "list" key of the data object. The
                            // JsonArray itself, not its text, goes to onSuccess, so this method's
                            // callers get a different type from the string-returning calls. If the
                            // key is absent, getAsJsonArray gives null and null is what onSuccess
                            // receives.
                            JsonArray result = ((JsonObject) qdBaseEntity.getData()).getAsJsonArray("list");
                            callBack.onSuccess(result);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });

    }

    /**
     * 获取当前用户的云日历日程记录列表
     *
     * @param callBack
     */
    public void getSelfScheduleList(final QDResultCallBack callBack) {

        // The logged-in user's id fills both of the first two service arguments, followed by an
        // empty string and -1, so the caller cannot narrow this query.
        service.getScheduleList(QDLoginInfo.getInstance().getUserId(), QDLoginInfo.getInstance().getUserId(), "", -1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            // Gson needs the anonymous TypeToken subclass to keep the generic
                            // element type. Parsing with a plain List class would yield generic
                            // maps instead of QDSchedule objects.
                            List<QDSchedule> items = QDGson.getGson().fromJson(result.getAsJsonArray("list").toString(),
                                    new TypeToken<List<QDSchedule>>() {
                                    }.getType());
                            // Callers of this method receive a List of QDSchedule rather than JSON
                            // text.
                            callBack.onSuccess(items);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 日程检索列表
     *
     * @param key
     * @param orgId
     * @param callBack
     */
    public void searchSchedule(String key, String orgId, final QDResultCallBack callBack) {
        // key and orgId are sent as the two fields of the JSON body, under the names key and
        // org_id.
        Map<String, Object> map = new HashMap<>();
        map.put("key", key);
        map.put("org_id", orgId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.searchSchedule(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // A successful reply may carry no data at all. That case reports an
                            // empty string instead of casting null, so callers must read "" as "no
                            // results" before trying to parse it.
                            if (qdBaseEntity.getData() == null) {
                                callBack.onSuccess("");
                            } else {
                                // When data is present it is treated as an array, and its JSON
                                // text is returned.
                                JsonArray result = (JsonArray) qdBaseEntity.getData();
                                callBack.onSuccess(result.toString());
                            }
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }

                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });

    }

    /**
     * 创建云日历日程记录
     *
     * @param data
     * @param callBack
     */
    public void createSchedule(Map<String, Object> data, final QDResultCallBack callBack) {

        // The map goes to the service directly, whereas addSchedule serializes its map into a JSON
        // body first. The two call different service methods.
        service.createSchedule(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            // The data object is turned into text and parsed into a QDSchedule,
                            // which is what onSuccess receives.
                            QDSchedule schedule = QDGson.getGson().fromJson(result.toString(), QDSchedule.class);
                            callBack.onSuccess(schedule);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 添加日程
     *
     * @param data
     * @param callBack
     */
    public void addSchedule(Map<String, Object> data, final QDResultCallBack callBack) {
        // The whole map is written by Gson into a JSON body, so nested maps and lists in it become
        // nested JSON objects and arrays.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(data));
        service.addSchedule(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // Only the outcome matters here. The reply data is ignored and true is
                            // reported.
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 创建云日历
     *
     * @param data
     * @param callBack
     */
    public void addCalendar(Map<String, Object> data, final QDResultCallBack callBack) {
        // This uses the same JSON-body approach as addSchedule, but it returns the reply's data
        // object as text instead of true.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(data));
        service.addCalendar(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新云日历
     *
     * @param data
     * @param callBack
     */
    public void updateCalendar(Map<String, Object> data, final QDResultCallBack callBack) {
        // Nothing is added to the map here, so anything that identifies the calendar to update
        // must already be in it. The reply object comes back as text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(data));
        service.updateCalendar(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新日程
     *
     * @param data
     * @param callBack
     */
    public void updateSchedule(Map<String, Object> data, final QDResultCallBack callBack) {

        // The map is passed directly and the reply is parsed into a QDSchedule. updateScheduleNew
        // is the JSON-body variant and reports only true.
        service.updateSchedule(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            QDSchedule schedule = QDGson.getGson().fromJson(result.toString(), QDSchedule.class);
                            callBack.onSuccess(schedule);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除云日历日程记录
     *
     * @param gid
     * @param type
     * @param callBack
     */
    public void deleteSchedule(String gid, int type, final QDResultCallBack callBack) {

        // gid and type make up the JSON body, and the int type is written as a JSON number, for
        // example {"gid":"g1","type":2}.
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        map.put("type", type);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.deleteSchedule(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            // true only signals that the server accepted the request; no data is
                            // read.
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除日程
     *
     * @param gid
     * @param type
     * @param startTime
     * @param callBack
     */
    public void deleteSchedule(String gid, int type, long startTime, final QDResultCallBack callBack) {

        // This overload passes gid, type and startTime as separate service arguments instead of a
        // JSON body, so it reaches a different service method that shares the name.
        service.deleteSchedule(gid, type, startTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 日历关注或取消
     *
     * @param gid
     * @param type
     * @param callBack
     */
    public void followOrUnfollowCalendar(String gid, int type, final QDResultCallBack callBack) {
        // type travels next to gid in the JSON body. Its value is passed through unchecked, so any
        // int the caller gives reaches the server.
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        map.put("type", type);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.calendarFollowOrUnfollow(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除Calendar
     *
     * @param gid
     * @param callBack
     */
    public void deleteCalendar(String gid, final QDResultCallBack callBack) {
        // Only the gid goes into the JSON body.
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.deleteCalendar(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 确认日程
     *
     * @param gid
     * @param remark
     * @param status
     * @param callBack
     */
    public void confirmSchedule(String gid, String remark, String status, final QDResultCallBack callBack) {
        // The logged-in user's id is inserted between gid and remark, so the confirmation is
        // always sent as the current user. remark and status are strings passed through unchanged.
        service.confirmSchedule(gid, QDLoginInfo.getInstance().getUserId(), remark, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取工作日程的同步数据
     *
     * @param callBack
     */
    public void geSyncScheduleDataList(final QDResultCallBack callBack) {
        // The reply data must be an array, and its JSON text goes to onSuccess.
        service.getSyncScheduleDataList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 企业应用接口
     *
     * @param orgId
     * @param callBack
     */
    public void getAppList(String orgId, final QDResultCallBack callBack) {
        // The logged-in user's id and a fixed 1 are appended after orgId. The reply array is then
        // parsed into QDSelfApp objects.
        service.getAppList(orgId, QDLoginInfo.getInstance().getUserId(), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            // The TypeToken keeps the element type so each entry becomes a
                            // QDSelfApp rather than a generic map.
                            List<QDSelfApp> items = QDGson.getGson().fromJson(result.toString(), new TypeToken<List<QDSelfApp>>() {
                            }.getType());
                            callBack.onSuccess(items);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取个人的收藏列表
     *
     * @param callBack
     */
    public void getSelfAppList(String userId, final QDResultCallBack callBack) {
        // This calls the two-argument getAppList overload with the logged-in user's id first and
        // the given userId second, so both ids reach the server.
        service.getAppList(QDLoginInfo.getInstance().getUserId(), userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            // The array is written out with the shared QDGson instance, so that
                            // instance's settings decide the exact returned text.
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取日程订阅列表(云日历)
     *
     * @param callBack
     */
    public void getCalendarSquare(final QDResultCallBack callBack) {
        // The call takes no arguments, and the data array's JSON text is returned.
        service.getCalendarSquare()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新同步数据
     *
     * @param datas
     */
    public void updateSyncData(List<Map<String, String>> datas) {

        // The list of string maps is wrapped under one key, for example two entries become
        // {"systemSchedules":[{...},{...}]}.
        Map<String, Object> map = new HashMap<>();
        map.put("systemSchedules", datas);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        // Both handlers are empty and the method takes no callback, so the caller learns nothing
        // about success or failure.
        service.updateSyncData(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {

                    }

                    @Override
                    public void onHandleError(String message) {

                    }
                });
    }

    /**
     * 自定义显示接口
     *
     * @param showcaseId
     * @param status
     */
    public void setCustomShowcase(String showcaseId, String status, final QDResultCallBack callBack) {

        // The logged-in user's id is inserted between showcaseId and status. A success reply must
        // carry an array in data, and its text is returned.
        service.setCustomShowcase(showcaseId, QDLoginInfo.getInstance().getUserId(), status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 创建服务接入
     *
     * @param data
     * @param callBack
     */
    public void createTask(Map<String, Object> data, final QDResultCallBack callBack) {

        // The map goes straight to the service.
        service.createTask(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            // fromJson accepts the JsonObject directly, so this parse skips the
                            // round trip through text that the schedule methods make.
                            QDTask task = QDGson.getGson().fromJson(result, QDTask.class);
                            callBack.onSuccess(task);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取服务接入列表
     *
     * @param page
     * @param type
     * @param callBack
     */
    public void getTaskList(int page, int type, final QDResultCallBack callBack) {

        // The first service argument is always an empty string, and page and type pass through
        // unchanged. The array under "list" becomes a List of QDTask.
        service.getTaskList("", page, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            List<QDTask> items = QDGson.getGson().fromJson(result.getAsJsonArray("list").toString(), new TypeToken<List<QDTask>>() {
                            }.getType());
                            callBack.onSuccess(items);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取所有服务接入
     *
     * @param page
     * @param callBack
     */
    public void getTaskList(int page, final QDResultCallBack callBack) {

        // This delegates with type -1, which the overload above sends unchanged; for example,
        // getTaskList(2, cb) runs getTaskList(2, -1, cb).
        getTaskList(page, -1, callBack);
    }

    /**
     * 获取日程详情
     *
     * @param gid
     * @param callBack
     */
    public void getScheduleDetail(String gid, final QDResultCallBack callBack) {

        // gid is passed as a plain argument and the reply object is parsed into a QDSchedule.
        // getScheduleNewDetail instead posts gid in a JSON body and returns raw text.
        service.getScheduleDetail(gid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {

                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            QDSchedule schedule = QDGson.getGson().fromJson(result.toString(), QDSchedule.class);
                            callBack.onSuccess(schedule);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取任务详情
     *
     * @param taskId
     * @param callBack
     */
    public void getTaskDetail(String taskId, final QDResultCallBack callBack) {

        // The reply object is parsed straight into a QDTask, which onSuccess receives.
        service.getTaskDetail(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {

                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            QDTask t = QDGson.getGson().fromJson(result, QDTask.class);
                            callBack.onSuccess(t);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }


    /**
     * 更新任务记录
     *
     * @param data
     * @param callBack
     */
    public void updateTask(Map<String, Object> data, final QDResultCallBack callBack) {

        // The map is sent as given, and the record in the reply is parsed into a QDTask for the
        // caller.
        service.updateTask(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {

                            JsonObject result = (JsonObject) qdBaseEntity.getData();

                            QDTask t = QDGson.getGson().fromJson(result, QDTask.class);

                            callBack.onSuccess(t);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新任务状态
     *
     * @param taskId
     * @param status
     * @param callBack
     */
    public void setTaskStatus(String taskId, int status, final QDResultCallBack callBack) {
        // status is an int passed straight through after taskId. Success reports true only.
        service.setTaskStatus(taskId, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除任务
     *
     * @param taskId
     * @param callBack
     */
    public void deleteTask(String taskId, final QDResultCallBack callBack) {
        // Only taskId is sent. Success reports true, and the reply data is not read.
        service.deleteTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 评论列表
     *
     * @param page
     * @param scheduleId
     * @param callBack
     */
    public void getComments(int page, String scheduleId, final QDResultCallBack callBack) {

        // page comes before scheduleId in the service call. The array under "list" is parsed into
        // QDComment objects.
        service.getCommentList(page, scheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            List<QDComment> items = QDGson.getGson().fromJson(result.getAsJsonArray("list").toString(), new TypeToken<List<QDComment>>() {
                            }.getType());
                            callBack.onSuccess(items);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 创建一条评论记录
     *
     * @param data
     * @param callBack
     */
    public void createComment(Map<String, Object> data, final QDResultCallBack callBack) {
        // The map is passed through as given.
        service.createComment(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {

                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            // The reply object is turned into text and then parsed into a single
                            // QDComment, which onSuccess receives.
                            QDComment items = QDGson.getGson().fromJson(result.toString(), QDComment.class);
                            callBack.onSuccess(items);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除一条评论
     *
     * @param commentId
     * @param callBack
     */
    public void deleteComment(String commentId, final QDResultCallBack callBack) {
        // Only commentId is sent, and success reports true.
        service.deleteComment(commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 催办
     *
     * @param taskId
     * @param callBack
     */
    public void urgeTask(String taskId, final QDResultCallBack callBack) {
        // Only taskId is sent, and success reports true.
        service.urgeTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 设置任务处理状态
     *
     * @param taskId
     * @param delay
     * @param callBack
     */
    public void setTaskDealStatus(String taskId, int delay, final QDResultCallBack callBack) {
        // delay is an int passed unchanged after taskId, and only true is reported.
        service.setTaskDealStatus(taskId, delay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 消息盒子列表
     *
     * @param orgId
     * @param pageSize
     * @param page
     * @param status
     * @param callBack
     */
    public void getInboxList(String orgId, int pageSize, int page, int status, final QDResultCallBack callBack) {
        // The arguments go through as orgId, pageSize, page, status; pageSize comes before page,
        // so swapping them changes the query. Only the "list" array of the reply object is
        // returned, as text.
        service.getInboxList(orgId, pageSize, page, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = ((JsonObject) qdBaseEntity.getData()).getAsJsonArray("list");
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更改消息盒子状态
     *
     * @param inboxId
     * @param type
     * @param callBack
     */
    public void setInboxStatus(String inboxId, int type, final QDResultCallBack callBack) {
        // type is passed unchanged together with inboxId, and success reports true.
        service.setInboxStatus(inboxId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除消息盒子记录
     *
     * @param inboxId
     * @param callBack
     */
    public void deleteInbox(String inboxId, final QDResultCallBack callBack) {

        // Only inboxId is sent, and success reports true.
        service.deleteInbox(inboxId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 会议室列表
     *
     * @param confId
     * @param callBack
     */
    public void getMeetingRoomList(String confId, final QDResultCallBack callBack) {

        // confId is the only argument. The reply array is written out with QDGson and returned as
        // text.
        service.getMeetingRoomList(confId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 预约会议室
     *
     * @param data
     * @param callBack
     */
    public void bookMeetingRoom(Map<String, Object> data, final QDResultCallBack callBack) {

        // The booking map goes straight to the service. The reply object is returned as QDGson
        // text rather than as a model.
        service.bookMeetingRoom(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(result));

                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除预约会议
     *
     * @param bookId
     * @param callBack
     */
    public void removeBookRoom(String bookId, final QDResultCallBack callBack) {

        // Only bookId is sent, and success reports true.
        service.removeBookRoom(bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取预约会议室列表
     *
     * @param userId
     * @param callBack
     */
    public void getConditionList(String userId, final QDResultCallBack callBack) {
        // The given userId is the only argument. The reply array is returned as QDGson text.
        service.getConditionList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取Email Box列表
     *
     * @param callBack
     */
    public void getMailBoxList(final QDResultCallBack callBack) {
        // The mailboxes sit under "list" in the reply object, and that array is written out with
        // QDGson.
        service.getMailBoxList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = ((JsonObject) qdBaseEntity.getData()).getAsJsonArray("list");
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取常用服务应用列表
     *
     * @param callBack
     */
    public void getModuleList(final QDResultCallBack callBack) {
        // The call takes no arguments, and the reply array is returned as QDGson text.
        service.getModuleList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 日程提醒
     *
     * @param content
     * @param callBack
     */
    public void tipSchedule(String content, final QDResultCallBack callBack) {

        // content is sent verbatim as the body, so it must already be JSON text. Its media type
        // names no charset, and in that case OkHttp encodes the string as UTF-8 and adds the
        // charset itself.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), content);
        service.tipSchedule(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取企业信息
     */
    public void getCustomerList() {
        // Builds pairs from the logged-in user's department string, with each part before a comma
        // as the key and the next part as the value. Entries are separated by "|", and only the
        // text before the first "/" of each entry is used.
        Map<String, String> temp = new HashMap<>();
        String orgInfo = QDLoginInfo.getInstance().getOwnDeptInfo();
        // Parsing runs inside try, so a malformed entry, such as one with no comma that would
        // index past the end of info, only prints a stack trace. Pairs added before it stay in
        // temp.
        try {
            if (!TextUtils.isEmpty(orgInfo)) {
                // Worked example: "A,x/p|B,y/q" splits into "A,x/p" and "B,y/q". Each is cut at
                // "/" to "A,x" and "B,y", which gives temp {A=x, B=y}.
                if (orgInfo.contains("|")) {
                    // The pipe is escaped because split takes a regular expression, and a bare "|"
                    // would match the empty string between every character.
                    String[] items = orgInfo.split("\\|");
                    for (String string : items) {
                        String[] infos = string.split("/");
                        String[] info = infos[0].split(",");
                        temp.put(info[0], info[1]);
                    }

                } else {

                    // A string with no pipe is treated as one entry, for example "A,x/p" gives
                    // {A=x}. When there is no "/", split returns the whole string, so "A,x" works
                    // as well.
                    String[] infos = orgInfo.split("/");
                    String[] info = infos[0].split(",");
                    temp.put(info[0], info[1]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The keys come from a HashMap, so with several entries the one chosen is whichever the
        // map iterates first, not necessarily the first in the string. With no entries, orgId
        // stays empty and is still sent.
        List<String> orgIds = new ArrayList(temp.keySet());
        String orgId = "";
        if (orgIds != null && !orgIds.isEmpty()) {
            orgId = orgIds.get(0);
        }
        Map<String, Object> map = new HashMap<>();
        // The chosen id is the only field of the JSON body.
        map.put("org_id", orgId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.getCustomerList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        // Accounts are stored only for a status 1 reply. The array is parsed into
                        // QDServiceAccount objects and written through QDServiceAccountsDao before
                        // resource loading starts.
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonArray result = (JsonArray) qdBaseEntity.getData();
                            List<QDServiceAccount> items = QDGson.getGson().fromJson(result.toString(), new TypeToken<List<QDServiceAccount>>() {
                            }.getType());
                            QDServiceAccountsDao.getInstance().insertAccounts(items);
                        }

                        // Whether or not accounts were stored, login progress is reported as
                        // onLoadingResources and QDSelfManager starts fetching resources, so a
                        // refused customer fetch does not stop the login sequence here.
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingResources");
                        QDSelfManager.getInstance().getResources();
                    }

                    @Override
                    public void onHandleError(String message) {
                        // The error path repeats the same two calls, so the login flow moves on to
                        // resource loading even when this request fails.
                        QDLoginCallBackManager.getInstance().onProcess("onLoadingResources");
                        QDSelfManager.getInstance().getResources();
                    }
                });

    }

    /**
     * 加关注/取消关注企业
     *
     * @param customerId
     * @param callBack
     */
    public void addOrRemoveCustomer(final String customerId, final QDResultCallBack callBack) {
        // customer_id is the only body field. No flag is sent, so this method itself does not
        // choose between adding and removing.
        Map<String, Object> map = new HashMap<>();
        map.put("customer_id", customerId);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.addOrRemoveCustomer(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取通信录列表
     *
     * @param callBack
     */
    public void getBookList(final QDResultCallBack callBack) {
        // This delegates with an empty userId and 0 for both page and type.
        getBookList("", 0, 0, callBack);
    }

    /**
     * 获取企业通信录
     *
     * @param userId
     * @param page
     * @param type
     * @param callBack
     */
    public void getBookList(String userId, int page, int type, final QDResultCallBack callBack) {
        // userId, page and type go through in that order. The data object must hold an array under
        // "list", and that array's text is returned.
        service.getBookList(userId, page, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.get("list").getAsJsonArray().toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取通信录详情
     *
     * @param callBack
     */
    public void getBookDetail(String userId, final QDResultCallBack callBack) {
        // Only userId is sent, and the reply object's text is returned.
        service.getBookDetail(userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 保存Email账户
     *
     * @param callBack
     */
    public void saveEmailAccount(Map<String, Object> data, final QDResultCallBack callBack) {

        // The account map is sent as given, and the reply object is returned as QDGson text.
        service.saveEmailAccount(data).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(QDGson.getGson().toJson(result));
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 删除email
     *
     * @param callBack
     */
    public void delEmail(String mailId, final QDResultCallBack callBack) {

        // Only mailId is sent, and success reports true.
        service.delEmail(mailId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新邮件排序
     *
     * @param data
     */
    public void sortEmail(List<String> data) {
        // The ordered id list is turned into a JSON array string such as ["m2","m1"] and passed as
        // a plain argument, not as a request body. Both handlers are empty, so the outcome is not
        // reported.
        service.sortEmail(QDGson.getGson().toJson(data)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {

                    }

                    @Override
                    public void onHandleError(String message) {

                    }
                });
    }

    /**
     * 获取云日历详情
     *
     * @param callBack
     */
    public void getCalendarDetail(String gid, final QDResultCallBack callBack) {

        // gid alone forms the JSON body, and the reply object's text is returned for the caller to
        // parse.
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.getCalendarDetail(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 获取日程详情
     *
     * @param callBack
     */
    public void getScheduleNewDetail(String gid, final QDResultCallBack callBack) {

        // This uses the getScheduleDetail overload that takes a RequestBody, so gid is posted as
        // JSON. Unlike getScheduleDetail, the reply comes back as unparsed text.
        Map<String, Object> map = new HashMap<>();
        map.put("gid", gid);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.getScheduleDetail(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            JsonObject result = (JsonObject) qdBaseEntity.getData();
                            callBack.onSuccess(result.toString());
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 更新日程
     *
     * @param callBack
     */
    public void updateScheduleNew(Map<String, Object> map, final QDResultCallBack callBack) {
        // The whole map is serialized into a JSON body and sent through the RequestBody overload
        // of updateSchedule. Only true is reported, not a parsed record.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), QDGson.getGson().toJson(map));
        service.updateSchedule(requestBody).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QDBaseObserver<QDBaseEntity>() {
                    @Override
                    public void onHandleSuccess(QDBaseEntity qdBaseEntity) {
                        if (qdBaseEntity.getStatus() == 1) {
                            callBack.onSuccess(true);
                        } else {
                            callBack.onError(qdBaseEntity.getMsg());
                        }
                    }

                    @Override
                    public void onHandleError(String message) {
                        callBack.onError(message);
                    }
                });
    }

    /**
     * 重置
     */
    public void reset() {
        // With both statics null, the next getInstance builds a new manager and recreates the
        // service from the Retrofit QDHttpUtil holds then. A reference kept from earlier still
        // reads the static service, so getInstance must run again before it is used.
        service = null;
        manager = null;
    }

}
