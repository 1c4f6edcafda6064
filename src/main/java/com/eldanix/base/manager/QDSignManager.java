/*
 * Wraps a Retrofit service for attendance and sign-in calls behind a lazily built static
 * singleton. Each public method sends one request on the RxJava io scheduler and delivers the
 * outcome on the Android main thread. A server status other than 1 goes to onError with the server
 * message; otherwise the data reaches onSuccess as JSON text, a JsonObject, a parsed model or
 * true. getSelfGroupList and getPunchInfo also save what they parse through local DAOs before the
 * callback runs, and addPunch updates stored punch rules. Callers must obtain the manager through
 * getInstance so the service field is set; reset clears both statics so the next getInstance
 * builds them again.
 */
package com.eldanix.base.manager;

import com.eldanix.base.bean.QDAttendance;
import com.eldanix.base.bean.QDPunch;
import com.eldanix.base.bean.QDPunchRule;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.database.QDAttendanceGroupDao;
import com.eldanix.base.database.QDPunchDao;
import com.eldanix.base.database.QDPunchRuleDao;
import com.eldanix.base.http.QDBaseEntity;
import com.eldanix.base.http.QDBaseObserver;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.http.QDHttpUtil;
import com.eldanix.base.http.service.QDSignService;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.model.QDSignModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;
import okhttp3.ResponseBody;
import com.google.gson.reflect.TypeToken;

public class QDSignManager {

    /**
     * Shared instance, set on the first getInstance call and cleared by reset.
     */
    public static QDSignManager manager = null;
    /**
     * Retrofit proxy used by every request method; it is only assigned in getInstance, so that
     * call must come before any request.
     */
    public static QDSignService service = null;

    /**
     * Builds the singleton, makes sure QDHttpUtil holds a Retrofit and then creates the service.
     * The order matters: the Retrofit must exist before create runs on it.
     */
    public static QDSignManager getInstance() {
        if (manager == null) {
            manager = new QDSignManager();
        }
        if (QDHttpUtil.getInstance().getRetrofit() == null) {
            QDHttpUtil.getInstance().init();
        }
        if (service == null) {
            service = QDHttpUtil.getInstance().getRetrofit().create(QDSignService.class);
        }
        return manager;
    }

    /**
     * Clearing both statics makes the next getInstance create a new manager and a fresh service
     * from whatever Retrofit QDHttpUtil holds at that moment.
     */
    public void reset() {
        service = null;
        manager = null;
    }


    /**
     * 签到
     *
     * @param lng      经度
     * @param lat      纬度
     * @param address  地址
     * @param note     备注
     * @param callBack 回调
     */
    public void signSave(double lng, double lat, String address, List<JsonObject> trackPoint, String note, QDResultCallBack callBack) {
        // The track points go out under the key "attachs", next to position, address and note.
        Map<String, Object> map = new HashMap<>();
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("address", address);
        map.put("attachs", trackPoint);
        map.put("note", note);

        // The map is serialised with QDGson and sent as a UTF-8 JSON body rather than as form
        // fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            QDGson.getGson().toJson(map));
        service.signSave(body).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    // The same check appears in every handler here: only status 1 counts as
                    // success, and any other value sends the server message to onError.
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    callBack.onSuccess(true);
                }
            });
    }

    /**
     * Copies one attendance-group object into QDAttendance field by field, keeping gps_list and
     * wifi_list as their JSON array text. Every key is read with get(...).getAs..., so a missing
     * key returns null and the call throws a NullPointerException, and a gps_list or wifi_list
     * that is not an array throws IllegalStateException.
     */
    private QDAttendance getAttendance(JsonObject obj) {
        QDAttendance info = new QDAttendance();
        info.setId(obj.get("id").getAsString());
        info.setName(obj.get("name").getAsString());
        info.setIsPublic(obj.get("is_public").getAsInt());
        info.setStatus(obj.get("status").getAsInt());
        info.setMembers(obj.get("members").getAsString());
        info.setGpsStatus(obj.get("gps_status").getAsInt());
        info.setGpsList(obj.get("gps_list").getAsJsonArray().toString());
        info.setWifiList(obj.get("wifi_list").getAsJsonArray().toString());
        info.setWifiStatus(obj.get("wifi_status").getAsInt());
        return info;
    }

    /**
     * Turns data.list into QDAttendance objects, stores them through QDAttendanceGroupDao, then
     * hands the same list to the callback.
     */
    public void getSelfGroupList(QDResultCallBack callBack) {
        service.getSelfGroupList().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    // Assumes data is a JSON object holding a "list" array; other shapes fail in
                    // the cast or in getAsJsonArray.
                    JsonObject obj = (JsonObject) info.getData();
                    JsonArray array = obj.getAsJsonArray("list");
                    List<QDAttendance> punchGroupList = new ArrayList<>();
                    for (JsonElement ji : array) {
                        JsonObject data = ji.getAsJsonObject();

                        QDAttendance group = getAttendance(data);
                        punchGroupList.add(group);
                    }
                    // The list is saved before onSuccess, so the local store already holds the
                    // groups when the caller reacts.
                    QDAttendanceGroupDao.getInstance().insertAttendanceList(punchGroupList);
                    callBack.onSuccess(punchGroupList);
                }
            });
    }

    /**
     * 获取个人考勤记录
     *
     * @param start
     * @param callBack
     */
    public void getSelfRecordList(String start, QDResultCallBack callBack) {
        // The user id comes from the logged-in session, and the callback receives the whole data
        // object as JSON text.
        service.getSelfRecordList(QDLoginInfo.getInstance().getUserId(), start).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    callBack.onSuccess(obj.toString());
                }
            });
    }


    /**
     * 获取签到汇总
     *
     * @param callBack
     */
    public void getMineRecord(QDResultCallBack<QDSignModel> callBack) {
        // data is parsed into a QDSignModel through QDGson by turning it back into text first.
        service.getMineRecord(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    QDSignModel model = QDGson.getGson().fromJson(obj.toString(), QDSignModel.class);
                    callBack.onSuccess(model);
                }
            });
    }


    /**
     *  获取签到记录列表
     *
     * @param groupId
     * @param callBack
     */
    public void getSignRecordList(String groupId, boolean isNew, QDResultCallBack callBack) {
        // First page: an empty lastId asks for records from the start.
        getSignRecordList(groupId, "", isNew, callBack);
    }

    /**
     * 获取签到记录列表
     *
     * @param lastId   最后一条消息id，首次传 ""
     * @param callBack
     */
    public void getSignRecordList(String groupId, String lastId, boolean isNew, QDResultCallBack callBack) {
        (isNew ? service.getSignRecordNewList(QDLoginInfo.getInstance().getUserId(), groupId, lastId)
            : service.getSignRecordList(QDLoginInfo.getInstance().getUserId(), groupId, lastId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    // Only the "list" array of data reaches the caller, as JSON text; any other
                    // field of data is dropped.
                    JsonObject obj = (JsonObject) info.getData();
                    JsonElement filed = obj.get("list");
                    JsonArray array = filed.getAsJsonArray();
                    callBack.onSuccess(array.toString());
                }
            });
    }

    /**
     * 签到保存
     *
     * @param map      请求参数
     * @param callBack 回调接口
     */
    public void saveSign(Map<String, String> map, QDResultCallBack callBack) {
        // Without the flag the older endpoint is used (isNew false).
        saveSign(map, false, callBack);
    }

    /**
     * 签到保存
     *
     * @param map      请求参数
     * @param callBack 回调接口
     */
    public void saveSign(Map<String, String> map, boolean isNew, QDResultCallBack callBack) {
        (isNew ? service.saveSignNew(map) : service.saveSign(map))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    // The saved record comes back as the JSON text of data.
                    JsonObject obj = (JsonObject) info.getData();
                    callBack.onSuccess(obj.toString());
                }
            });
    }

    /**
     * 签到记录置顶
     *
     * @param userId   用户ID
     * @param groupId  群ID
     * @param callBack 回调接口
     */
    public void recordSet(String userId, String groupId, QDResultCallBack callBack) {
        // Defaults to the older endpoint (isNew false).
        recordSet(userId, groupId, false, callBack);
    }

    /**
     * 签到记录置顶
     *
     * @param userId   用户ID
     * @param groupId  群ID
     * @param callBack 回调接口
     */
    public void recordSet(String userId, String groupId, boolean isNew, QDResultCallBack callBack) {
        (isNew ? service.recordSetNew(userId, groupId) : service.recordSet(userId, groupId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    // No data is read; success is reported as true.
                    callBack.onSuccess(true);
                }
            });
    }

    /**
     * 获取签到详情
     *
     * @param groupId  群ID
     * @param callBack 回调接口
     */
    public void getSignDetail(String groupId, QDResultCallBack callBack) {
        // Defaults to the older endpoint (isNew false).
        getSignDetail(groupId, false, callBack);
    }

    /**
     * 获取签到详情
     *
     * @param groupId  群ID
     * @param callBack 回调接口
     */
    public void getSignDetail(String groupId, boolean isNew, QDResultCallBack callBack) {
        (isNew ? service.getSignDetailNew(groupId) : service.getSignDetail(groupId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    // Unlike most methods here, the JsonObject itself is passed on, not its text.
                    callBack.onSuccess(obj);
                }
            });
    }

    /**
     * 获取签到汇总
     *
     * @param callBack 回调接口
     */
    public void getRecordReport(QDResultCallBack<QDSignModel> callBack) {
        // Parses the same way as getMineRecord, but from the getReportRecord endpoint.
        service.getReportRecord(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    QDSignModel model = QDGson.getGson().fromJson(obj.toString(), QDSignModel.class);
                    callBack.onSuccess(model);
                }
            });
    }

    /**
     * The observer works on the raw HTTP response so that the server's Date header can be read.
     * The body is parsed into QDBaseEntity by hand and stamped with the server time. Its status is
     * not checked here, so the whole envelope reaches the caller.
     */
    public void getClockGroupList(QDResultCallBack callBack) {
        service.getClockGroupList(QDLoginInfo.getInstance().getUserId()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<Response<ResponseBody>>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(Response<ResponseBody> response) {
                    try {
                        // getDate parses the HTTP Date header and returns null when the header is
                        // missing or cannot be parsed; time.getTime() then throws, and the catch
                        // below turns that into onError.
                        Date time = response.headers().getDate("Date");
                        // The body stream is read once here; calling string() on it again would
                        // fail.
                        QDBaseEntity data = QDGson.getGson().fromJson(response.body().string(), QDBaseEntity.class);
                        data.setTime(time.getTime());
                        callBack.onSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callBack.onError(e.getMessage());
                    }
                }
            });
    }

    /**
     * Builds a QDPunch from id and name and parses the punch_rule array into QDPunchRule objects
     * with a TypeToken. Each rule is tied to the punch, then punch and rules are stored and the
     * punch is returned.
     */
    public void getPunchInfo(String groupId, QDResultCallBack callBack) {
        service.getPunchInfo(groupId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    QDPunch punch = new QDPunch();
                    punch.setId(obj.get("id").getAsString());
                    punch.setName(obj.get("name").getAsString());
                    List<QDPunchRule> list = QDGson.getGson().fromJson(obj.get("punch_rule").getAsJsonArray().toString(), new TypeToken<List<QDPunchRule>>() {
                    }.getType());
                    // Every rule gets the punch id before insertion, so the stored rows point to
                    // their punch.
                    for (QDPunchRule rule : list) {
                        rule.setPunchId(punch.getId());
                    }
                    // The group id comes from the caller's argument, not from the response.
                    punch.setGroupId(groupId);
                    QDPunchDao.getInstance().insertPunch(punch);
                    QDPunchRuleDao.getInstance().insertPunchRuleList(list);
                    callBack.onSuccess(punch);
                }
            });
    }

    /**
     * 获取日期的考勤数据
     *
     * @param day    签到日期
     * @param result 请求回调
     */
    public void getPunchDataByMonth(String day, final QDResultCallBack result) {
        // The callback receives data re-serialised to JSON text.
        service.getPunchDataByMonth(day)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    result.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity data) {
                    if (data.getStatus() != 1) {
                        result.onError(data.getMsg());
                        return;
                    }
                    JsonObject object = (JsonObject) data.getData();
                    result.onSuccess(QDGson.getGson().toJson(object));
                }
            });
    }

    /**
     * Unlike the other methods, callBack may be null here; each callback call is guarded.
     */
    public void addPunch(final Map<String, Object> params, QDResultCallBack callBack) {
        service.addPunch(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String error) {
                    if (callBack != null) {
                        callBack.onError(error);
                    }
                }

                @Override
                public void onHandleSuccess(QDBaseEntity data) {
                    if (data.getStatus() != 1) {
                        if (callBack != null) {
                            callBack.onError(data.getMsg());
                        }
                    } else {
                        JsonObject data2 = (JsonObject) data.getData();
                        // params must hold "kq_type" as an Integer. If it is absent, unboxing
                        // throws NullPointerException; if it has another type, the cast throws
                        // ClassCastException.
                        int type = (int) params.get("kq_type");
                        // The type is copied into the response object so that the JSON stored
                        // below records it.
                        data2.addProperty("kq_type", type);
                        // Type 1 updates the on-duty punch of the rule picked by rule_index and
                        // shift_id; any other value, for example 2, goes to updateOffPunchInfo.
                        // Both calls store kq_time and the full JSON.
                        if (type == 1) {
                            QDPunchRuleDao.getInstance().updateOnPunchInfo(data2.get("rule_index").getAsInt(), data2.get("shift_id").getAsString(), data2.get("kq_time").getAsLong(), QDGson.getGson().toJson(data2));
                        } else {
                            QDPunchRuleDao.getInstance().updateOffPunchInfo(data2.get("rule_index").getAsInt(), data2.get("shift_id").getAsString(), data2.get("kq_time").getAsLong(), QDGson.getGson().toJson(data2));
                        }
                        if (callBack != null) {
                            // The caller gets only the new record's id string.
                            callBack.onSuccess(data2.get("id").getAsString());
                        }
                    }
                }
            });
    }

    public void addSign(Map<String, String> map, QDResultCallBack callBack) {
        service.addSign(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    // Assumes data is a JSON array and returns only its first element. An empty
                    // array makes arr.get(0) throw IndexOutOfBoundsException.
                    JsonArray arr = (JsonArray) info.getData();
                    JsonObject obj = arr.get(0).getAsJsonObject();
                    callBack.onSuccess(obj.toString());
                }
            });
    }

    /**
     * 按日期获取考勤组
     *
     * @param start
     * @param callBack
     */
    public void getGroupByDate(String start, QDResultCallBack callBack) {
        service.getGroupByDate(start).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonArray arr = (JsonArray) info.getData();
                    // An empty array is reported as success with an empty string, so callers must
                    // check for "".
                    if (arr.size() > 0) {
                        JsonObject obj = arr.get(0).getAsJsonObject();
                        callBack.onSuccess(obj.toString());
                    } else {
                        callBack.onSuccess("");
                    }
                }
            });
    }

    /**
     * 获取个人考勤记录
     *
     * @param start
     * @param callBack
     */
    public void getGroupRecordList(String groupId, String start, QDResultCallBack callBack) {
        // Defaults the user to the logged-in account.
        getGroupRecordList(groupId, start, QDLoginInfo.getInstance().getUserId(), callBack);
    }

    /**
     * 获取个人考勤记录
     *
     * @param start
     * @param callBack
     */
    public void getGroupRecordList(String groupId, String start, String userId, QDResultCallBack callBack) {
        service.getGroupRecordList(groupId, start, userId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    callBack.onSuccess(obj.toString());
                }
            });
    }

    public void postSave(String groupId, String ruleId, String ruleIndexName, int ruleIndex, double lat, double lng,
            String address, String note, QDResultCallBack callBack) {
        // Builds the request from the rule fields, both the rule index and its name, plus
        // position, address and note.
        Map<String, Object> map = new HashMap<>();
        map.put("group_id", groupId);
        map.put("rule_id", ruleId);
        map.put("rule_index", ruleIndex);
        map.put("rule_index_name", ruleIndexName);
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("address", address);
        map.put("note", note);
        service.postSave(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    callBack.onSuccess(true);
                }
            });
    }

    /**
     * The map is passed to the service as given; the callback receives data as JSON text.
     */
    public void recordAdd(Map<String, Object> map, QDResultCallBack callBack) {
        service.recordAdd(map).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new QDBaseObserver<QDBaseEntity>() {
                @Override
                public void onHandleError(String message) {
                    callBack.onError(message);
                }

                @Override
                public void onHandleSuccess(QDBaseEntity info) {
                    if (info.getStatus() != 1) {
                        callBack.onError(info.getMsg());
                        return;
                    }
                    JsonObject obj = (JsonObject) info.getData();
                    callBack.onSuccess(obj.toString());
                }
            });
    }
}
