/*
 * Uploads and downloads files against a file server through a Retrofit service that is built
 * lazily from the current login info. getInstance creates the shared instance and, while the
 * static service is null, calls init, whose OkHttp interceptor adds signed headers to every
 * request made through that client. Uploads build their multipart parts on the caller's thread,
 * then subscribe from a three-thread pool, and deliver results on the Android main thread; message
 * and video uploads share one callback list per gid in callBackMap. Downloads are keyed by url or
 * by message id: map holds the waiting callbacks and downloadCallMap the live Call, so a repeated
 * request can join a pending transfer and cancelDownload can stop it. reset drops the instance,
 * both pools and the service so that the next getInstance rebuilds them.
 */
package com.eldanix.base.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.eldanix.base.QDClient;
import com.eldanix.base.bean.QDFileBody;
import com.eldanix.base.bean.QDFileServer;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.config.QDAceConfig;
import com.eldanix.base.database.QDFileServerDao;
import com.eldanix.base.http.service.QDFileService;
import com.eldanix.base.model.QDFileModel;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.QDUtil;
import com.eldanix.base.util.encrypt.QDSHA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import io.reactivex.Observable;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Callback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import com.google.gson.JsonObject;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

public class QDFileManager {
    /**
     * Shared instance, created on first getInstance and set back to null by reset.
     */
    public static QDFileManager instance;
    /**
     * Static Retrofit service shared by all uploads and downloads; it stays null until init runs,
     * and reset clears it so the next getInstance rebuilds it with the host from the login info at
     * that time.
     */
    public static QDFileService service;
    /**
     * Main-thread handler; download results and progress are posted through it so listeners run on
     * the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A pool task only creates and enqueues the download Call; the transfer then proceeds
     * asynchronously, so at most three tasks are in the setup step at once.
     */
    public ExecutorService downloadPool = Executors.newFixedThreadPool(3);
    /**
     * Upload tasks only subscribe to the Observable; the request itself runs on Schedulers.io().
     */
    public ExecutorService uploadPool = Executors.newFixedThreadPool(3);
    /**
     * Upload callbacks keyed by gid; CopyOnWriteArrayList values let a list be iterated while
     * another thread adds to it.
     */
    public Map<String, List<QDFileCallBack>> callBackMap = Collections.synchronizedMap(new HashMap<String, List<QDFileCallBack>>());
    /**
     * Download callbacks keyed by url (downloadFile) or message id (downloadMsgFile). A present
     * key means the download is still wanted: cancelDownload removes it, and the url writer stops
     * once it is gone.
     */
    public Map<String, List<QDFileDownLoadCallBack>> map = Collections.synchronizedMap(new HashMap<String, List<QDFileDownLoadCallBack>>());
    /**
     * Live Call per download key, used to detect a transfer already in flight and to cancel it.
     */
    public Map<String, Call<ResponseBody>> downloadCallMap = Collections.synchronizedMap(new HashMap<String, Call<ResponseBody>>());
    /**
     * One flag for all downloads: cancelDownload sets it, each new downloadFile clears it, and the
     * url download's write-failure path checks it to post no failure after a cancel.
     */
    public boolean isCancel;

    /**
     * Drops the whole callback list for gid, so a later upload with the same gid starts a new
     * list; a list already captured by an observer is not changed.
     */
    private void removeUploadCallBacks(String id) {
        if (this.callBackMap.containsKey(id)) {
            this.callBackMap.remove(id);
        }
    }

    /**
     * Appends to the list for id, or creates a CopyOnWriteArrayList for it; unlike
     * addUploadCallBack, the same callback can be added twice and is then notified twice.
     */
    private void addDownloadCallBack(String id, QDFileDownLoadCallBack callBack) {
        if (this.map.containsKey(id)) {
            this.map.get(id).add(callBack);
            return;
        }
        List<QDFileDownLoadCallBack> list3 = new CopyOnWriteArrayList<>();
        list3.add(callBack);
        this.map.put(id, list3);
    }

    /**
     * Creates the instance on first use and runs init whenever service is null, which also happens
     * after reset; neither check is synchronized.
     */
    public static QDFileManager getInstance() {
        if (instance == null) {
            instance = new QDFileManager();
        }
        if (service == null) {
            init();
        }
        return instance;
    }

    public static void init() {
        //创建Retrofit对象;
        String host = QDLoginInfo.getInstance().getWebFileServer();
        if (TextUtils.isEmpty(host)) {
            host = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
        }
        // startsWith("http") also accepts "https", so such hosts are kept as they are.
        if (!host.startsWith("http")) {
            host = "http://" + host;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Every request gets authen = SHA-256 of the session id followed by the timestamp, along
        // with a platform code, the user id and that same timestamp, so the digest and the
        // timestamp header describe one instant.
        builder.addInterceptor(new Interceptor() {
            public Response intercept(Interceptor.Chain chain) throws IOException {
                // Seconds, not milliseconds; the same value is hashed and sent in the timestamp
                // header.
                long timestamp = System.currentTimeMillis() / 1000;
                String authen = QDSHA.SHA256(QDLoginInfo.getInstance().getSsid() + timestamp);
                Request original = chain.request();
                Request.Builder request = original.newBuilder();
                request.header("authen", authen);
                request.header("platform", "5");
                request.header("uid", QDLoginInfo.getInstance().getUserId());
                request.header("timestamp", String.valueOf(timestamp));
                // Keeps the original method and body, so only the headers change.
                request.method(original.method(), original.body());
                return chain.proceed(request.build());
            }
        });
        // Connect, read and write each time out after 30 seconds, and a timed-out transfer goes to
        // the failure path.
        builder.connectTimeout((long) 30, TimeUnit.SECONDS);
        builder.readTimeout((long) 30, TimeUnit.SECONDS);
        builder.writeTimeout((long) 30, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(okHttpClient);
        // Retrofit resolves relative endpoint paths against baseUrl, which must end in "/";
        // absolute URLs passed to the service bypass it.
        retrofitBuilder.baseUrl(host + "/");

        // 使用QDGson
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(QDGson.getGson()));
        // Lets service methods return RxJava2 Observables, which the upload methods subscribe to.
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        Retrofit retrofit = retrofitBuilder.build();
        //创建 网络请求接口 的实例
        service = retrofit.create(QDFileService.class);
    }

    /**
     * Uploads one file for a single listener with no shared list; on status 1 the data object is
     * parsed into a QDFileModel, and any other status passes the server message to onUploadFailed.
     */
    public void uploadFile(File file, Map<String, String> map, final QDFileCallBack callBack) {
        // Writes org_id into the caller's map, so the map must be mutable and the caller sees the
        // added key afterwards.
        map.put("org_id", QDUtil.getOwnOrgId());
        final RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The wrapper, not fileBody, is what goes into the part, together with the file path and
        // the callback.
        QDFileRequestBody body = new QDFileRequestBody(fileBody, file.getPath(), callBack);
        // The form field is "file" and the filename is percent-encoded with URLEncoder, so "a
        // b.txt" is sent as "a+b.txt".
        final MultipartBody.Part part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName()), body);
        final MediaType stringType = MediaType.parse("text/plain");
        final Map<String, RequestBody> argsBody = new HashMap<>();
        // Every map entry, org_id included, becomes its own text/plain part.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            RequestBody value = RequestBody.create(stringType, entry.getValue());
            argsBody.put(entry.getKey(), value);
        }
        // Only the subscription is made on the pool thread; the request runs on the io scheduler
        // and the observer runs on the main thread.
        this.uploadPool.execute(new Runnable() {
            public void run() {
                QDFileManager.service.uploadFile(part, argsBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
                    public void onHandleError(String message) {
                        callBack.onUploadFailed(message);
                    }

                    public void onHandleSuccess(QDBaseEntity entity) {
                        // Status 1 means success; data is cast to JsonObject and re-read as
                        // QDFileModel through its JSON string.
                        if (entity.getStatus() == 1) {
                            JsonElement element = (JsonObject) entity.getData();
                            QDFileModel model = (QDFileModel) QDGson.getGson().fromJson(element.toString(), QDFileModel.class);
                            callBack.onUploadSuccess(model);
                            return;
                        }
                        callBack.onUploadFailed(entity.getMsg());
                    }
                });
            }
        });
    }

    /**
     * Uploads a message file and reports to every callback registered under gid, including ones
     * added by later calls with the same gid before this upload finishes.
     */
    public void uploadMsgFile(final String gid, File file, Map<String, String> map, final QDFileCallBack callBack) {
        map.put("org_id", QDUtil.getOwnOrgId());
        addUploadCallBack(gid, callBack);
        // Read after addUploadCallBack, so the list handed to the request body and to the observer
        // is the one stored in the map.
        final List<QDFileCallBack> callBackList = this.callBackMap.get(gid);
        final RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        QDFileRequestBody body = new QDFileRequestBody(fileBody, file.getPath(), callBackList);
        final MultipartBody.Part part = MultipartBody.Part.createFormData("file", URLEncoder.encode(file.getName()), body);
        final MediaType stringType = MediaType.parse("text/plain");
        final Map<String, RequestBody> argsBody = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            RequestBody value = RequestBody.create(stringType, entry.getValue());
            argsBody.put(entry.getKey(), value);
        }
        this.uploadPool.execute(new Runnable() {
            public void run() {
                // The file server lookup runs on the pool thread rather than on the caller's.
                final QDFileServer server = QDFileServerDao.getInstance().getSelfServer();
                Observable<QDBaseEntity> upLoad;
                if (QDUtil.getEnableMoreFileServer() == 1 && server != null) {
                    String address = server.getServer();
                    if (!address.startsWith("http")) {
                        address = "http://" + address;
                    }
                    String url = address + "/api/common/upload.html";
                    upLoad = QDFileManager.service.uploadFile(url, part, argsBody);
                    QDLog.e("111", "the url: " + url);
                } else {
                    upLoad = QDFileManager.service.uploadFile(part, argsBody);
                }

                upLoad.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
                    public void onHandleError(String message) {
                        // removeUploadCallBacks only drops the map entry; the captured list keeps
                        // its items, so every callback in it still runs.
                        for (QDFileCallBack back : callBackList) {
                            back.onUploadFailed(message);
                            QDFileManager.this.removeUploadCallBacks(gid);
                        }
                    }

                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            JsonElement element = (JsonObject) entity.getData();
                            QDFileBody fileBody = (QDFileBody) QDGson.getGson().fromJson(element.toString(), QDFileBody.class);
                            String url = fileBody.getUrl();
                            // Backslashes become forward slashes, so "a\b\c.jpg" is passed on as
                            // "a/b/c.jpg".
                            fileBody.setUrl(url.replace("\\", "/"));
                            // Uses the same condition as the URL choice, so serverId is set only
                            // when the file actually went to the own server.
                            if (QDUtil.getEnableMoreFileServer() == 1 && server != null) {
                                fileBody.setServerId(server.getGid());
                            }
                            for (QDFileCallBack back : callBackList) {
                                back.onUploadSuccess(fileBody);
                                QDFileManager.this.removeUploadCallBacks(gid);
                            }
                            return;
                        }
                        for (QDFileCallBack back2 : callBackList) {
                            back2.onUploadFailed(entity.getMsg());
                            QDFileManager.this.removeUploadCallBacks(gid);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the video as "file", wrapped with the gid's callbacks, and the thumbnail image as a
     * plain "file1" part, with is_video set to "1"; on success both URLs are normalised before the
     * listeners are told.
     */
    public void uploadVideoFile(final String gid, File imageFile, File videoFile, Map<String, String> map, final QDFileCallBack callBack) {
        map.put("org_id", QDUtil.getOwnOrgId());
        map.put("is_video", "1");
        addUploadCallBack(gid, callBack);
        final List<QDFileCallBack> callBackList = this.callBackMap.get(gid);
        // Only the video body is wrapped with the callback list; the thumbnail part is not.
        final RequestBody body1 = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile);
        QDFileRequestBody qDFileRequestBody = new QDFileRequestBody(body1, videoFile.getPath(), callBackList);
        final MultipartBody.Part part1 = MultipartBody.Part.createFormData("file", URLEncoder.encode(videoFile.getName()), qDFileRequestBody);

        final RequestBody body2 = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        // The thumbnail name is cut at the first "_thumb": "clip_thumb.jpg" splits into "clip" and
        // ".jpg", so "clip" is sent; a name without "_thumb" is kept whole.
        final MultipartBody.Part part2 = MultipartBody.Part.createFormData("file1", URLEncoder.encode(imageFile.getName().split("_thumb")[0]), body2);

        final MediaType stringType = MediaType.parse("text/plain");
        final Map<String, RequestBody> argsBody = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            RequestBody value = RequestBody.create(stringType, entry.getValue());
            argsBody.put(entry.getKey(), value);
        }
        this.uploadPool.execute(new Runnable() {
            public void run() {
                final QDFileServer server = QDFileServerDao.getInstance().getSelfServer();
                Observable<QDBaseEntity> upLoad;
                // Same server choice as uploadMsgFile, but both parts are sent to the chosen
                // endpoint.
                if (QDUtil.getEnableMoreFileServer() == 1 && server != null) {
                    String address = server.getServer();
                    if (!address.startsWith("http")) {
                        address = "http://" + address;
                    }
                    String url = address + "/api/common/upload.html";
                    upLoad = QDFileManager.service.uploadFile(url, part1, part2, argsBody);
                    QDLog.e("111", "the url: " + url);
                } else {
                    upLoad = QDFileManager.service.uploadFile(part1, part2, argsBody);
                }

                upLoad.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new QDBaseObserver<QDBaseEntity>() {
                    public void onHandleError(String message) {
                        for (QDFileCallBack back : callBackList) {
                            back.onUploadFailed(message);
                            QDFileManager.this.removeUploadCallBacks(gid);
                        }
                    }

                    public void onHandleSuccess(QDBaseEntity entity) {
                        if (entity.getStatus() == 1) {
                            JsonElement element = (JsonObject) entity.getData();
                            QDFileBody fileBody = (QDFileBody) QDGson.getGson().fromJson(element.toString(), QDFileBody.class);
                            String url = fileBody.getUrl();
                            String thumbUrl = fileBody.getThumbUrl();
                            fileBody.setUrl(url.replace("\\", "/"));
                            // The thumbnail URL gets the same backslash-to-slash rewrite as the
                            // main URL.
                            fileBody.setThumbUrl(thumbUrl.replace("\\", "/"));
                            // serverId is set under the same condition that picked the upload URL.
                            if (QDUtil.getEnableMoreFileServer() == 1 && server != null) {
                                fileBody.setServerId(server.getGid());
                            }
                            for (QDFileCallBack back : callBackList) {
                                back.onUploadSuccess(fileBody);
                                QDFileManager.this.removeUploadCallBacks(gid);
                            }
                            return;
                        }
                        for (QDFileCallBack back2 : callBackList) {
                            back2.onUploadFailed(entity.getMsg());
                            QDFileManager.this.removeUploadCallBacks(gid);
                        }
                    }
                });
            }
        });
    }


    /**
     * Creates the list for a new gid, or adds the callback only when an equal one is not already
     * there, so one listener registered twice for a gid is notified once; the list is stored back
     * in either case.
     */
    public void addUploadCallBack(String gid, QDFileCallBack callBack) {
        List<QDFileCallBack> list = (List) this.callBackMap.get(gid);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            list.add(callBack);
        } else if (!list.contains(callBack)) {
            list.add(callBack);
        }
        this.callBackMap.put(gid, list);
    }

    /**
     * Removes the callbacks first, so a pool task still queued returns early and the url writer
     * stops at its next chunk. When a Call exists, isCancel is set, the Call is cancelled and
     * forgotten; its onFailure then finds no callbacks and reports nothing.
     */
    public void cancelDownload(String url) {
        map.remove(url);
        if (this.downloadCallMap.containsKey(url)) {
            this.isCancel = true;
            this.map.remove(url);
            Call<ResponseBody> call = this.downloadCallMap.get(url);
            call.cancel();
            this.downloadCallMap.remove(url);
        }
    }


    /**
     * Downloads url to path, or to a file in path's directory named by Content-Disposition. An
     * empty url fails at once with "". A url with callbacks already waiting only adds this
     * callback to them, and a url whose Call is still registered without callbacks is ignored.
     */
    public void downloadFile(final String path, final String url, final QDFileDownLoadCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            callBack.onDownLoadFailed("");
            return;
        }
        if (this.map.containsKey(url)) {
            this.map.get(url).add(callBack);
            return;
        }
        if (this.downloadCallMap.containsKey(url)) {
            return;
        }
        List<QDFileDownLoadCallBack> clist = new CopyOnWriteArrayList<>();
        clist.add(callBack);
        // Registers the callback before queuing the task, so later calls for the same url join
        // this download.
        this.map.put(url, clist);
        QDLog.e("111", "the url:" + url);
        // Clears any cancel left over from an earlier download, because the flag is shared by all
        // urls.
        this.isCancel = false;
        this.downloadPool.execute(new Runnable() {
            public void run() {
                // The task returns early when cancelDownload ran while it waited in the pool.
                if (!QDFileManager.this.map.containsKey(url)) {
                    return;
                }
                final Call<ResponseBody> call = QDFileManager.service.downloadFile(url);
                // Stored before enqueue so cancelDownload can reach the Call while it is in
                // flight.
                QDFileManager.this.downloadCallMap.put(url, call);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Both entries are removed, and map.remove returns null after a cancel, so
                        // a cancelled download reports nothing here.
                        QDFileManager.this.downloadCallMap.remove(url);
                        List<QDFileDownLoadCallBack> list = QDFileManager.this.map.remove(url);
                        if (list != null) {
                            for (QDFileDownLoadCallBack back : list) {
                                back.onDownLoadFailed(t.getMessage() != null ? t.getMessage() : "");
                            }
                        }
                    }

                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // Takes the text after "filename=", URL-decodes it, strips quotes and
                        // keeps the last path segment, then puts it in path's directory. For
                        // example, path "/d/tmp.bin" with the header value attachment;
                        // filename="r%20a.pdf" gives "/d/r a.pdf".
                        String filepath = path;
                        String contentDisposition = response.headers().get("Content-Disposition");
                        if (!TextUtils.isEmpty(contentDisposition)) {
                            try {
                                String fileName = contentDisposition.substring(contentDisposition.indexOf("filename=") + "filename=".length());
                                fileName = URLDecoder.decode(fileName, "UTF-8");
                                fileName = fileName.replace("\"", "");
                                // getName drops any directories sent in the header, so "x/y.txt"
                                // becomes "y.txt" and the file stays in path's directory.
                                fileName = new File(fileName).getName();
                                filepath = path.substring(0, path.lastIndexOf("/") + 1) + fileName;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        File file = new File(filepath);
                        // A file already on disk whose length equals the response's content length
                        // counts as downloaded, and the body is not read; an unknown length of -1
                        // never matches.
                        if (response.isSuccessful() && file.exists() && file.length() == response.body().contentLength()) {
                            QDFileManager.this.handler.post(new Runnable() {
                                public void run() {
                                    QDFileManager.this.downloadCallMap.remove(url);
                                    // Runs on the main thread; the Call is forgotten before the
                                    // listeners run and the callbacks are removed after them.
                                    for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(url)) {
                                        callBack.onDownLoadSuccess(file.getPath());
                                    }
                                    QDFileManager.this.map.remove(url);
                                }
                            });
                        } else if (response.isSuccessful()) {
                            Log.d("QDFileManager", "server contacted and has file");
                            // Retrofit on Android delivers onResponse on the main thread, so the
                            // body is read and written on a new thread.
                            new Thread() {
                                public void run() {
                                    super.run();
                                    // Uses the url writer, which rewrites the file from the start
                                    // and stops once the url's callbacks are gone.
                                    boolean hasWritten = QDFileManager.this.writeResponseBodyToDisk(file.getPath(), (ResponseBody) response.body(), url);
                                    if (hasWritten) {
                                        QDFileManager.this.handler.post(new Runnable() {
                                            public void run() {
                                                QDFileManager.this.downloadCallMap.remove(url);
                                                for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(url)) {
                                                    callBack.onDownLoadSuccess(file.getPath());
                                                }
                                                QDFileManager.this.map.remove(url);
                                            }
                                        });
                                    } else {
                                        // After a cancel the callbacks are already gone, so no
                                        // failure is posted.
                                        if (QDFileManager.this.isCancel) {
                                            return;
                                        }
                                        QDFileManager.this.handler.post(new Runnable() {
                                            public void run() {
                                                QDFileManager.this.downloadCallMap.remove(url);
                                                for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(url)) {
                                                    callBack.onDownLoadFailed("");
                                                }
                                                QDFileManager.this.map.remove(url);
                                            }
                                        });
                                    }
                                    Log.d("QDFileManager", "file download was a success? " + hasWritten);
                                    // The body is closed once writing ends, whether it succeeded
                                    // or not.
                                    if (response.body() != null) {
                                        ((ResponseBody) response.body()).close();
                                    }
                                }
                            }.start();
                        } else {
                            // For a non-2xx response each waiting callback gets the error body
                            // text; an IOException while reading it skips the callback removal.
                            QDFileManager.this.handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        QDFileManager.this.downloadCallMap.remove(url);
                                        for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(url)) {
                                            callBack.onDownLoadFailed(response.errorBody().string());
                                        }
                                        QDFileManager.this.map.remove(url);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Log.d("QDFileManager", "server contact failed");
                            if (response.body() != null) {
                                ((ResponseBody) response.body()).close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Resumable download keyed by message id: it asks for bytes from readLength onward, so
     * readLength 1024 sends "bytes=1024-", and appends them at that offset, with progress measured
     * against size.
     */
    public void downloadMsgFile(final String msgId, final String path, final String url, final long size, final long readLength, final QDFileDownLoadCallBack callBack) {
        if (TextUtils.isEmpty(url)) {
            callBack.onDownLoadFailed("");
            return;
        }
        // The callback is added before the in-flight check, so a repeated request for the same
        // msgId joins the running Call.
        addDownloadCallBack(msgId, callBack);
        if (this.downloadCallMap.containsKey(msgId)) {
            return;
        }
        this.downloadPool.execute(new Runnable() {
            public void run() {
                // A Range header from readLength to the end of the file.
                String range = "bytes=" + readLength + "-";
                final Call<ResponseBody> call = QDFileManager.service.downloadFile(range, url);
                // Keyed by msgId rather than url, so cancelDownload must be given the message id
                // to stop this transfer.
                QDFileManager.this.downloadCallMap.put(msgId, call);
                call.enqueue(new Callback<ResponseBody>() {
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        QDFileManager.this.downloadCallMap.remove(msgId);
                        List<QDFileDownLoadCallBack> list = QDFileManager.this.map.remove(msgId);
                        if (list != null) {
                            for (QDFileDownLoadCallBack back : list) {
                                back.onDownLoadFailed(t.getMessage() != null ? t.getMessage() : "");
                            }
                        }
                    }

                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        String filepath = path;
                        String contentDisposition = response.headers().get("Content-Disposition");
                        if (!TextUtils.isEmpty(contentDisposition)) {
                            try {
                                String fileName = contentDisposition.substring(contentDisposition.indexOf("filename=") + "filename=".length());
                                fileName = URLDecoder.decode(fileName, "UTF-8");
                                fileName = fileName.replace("\"", "");
                                fileName = new File(fileName).getName();
                                filepath = path.substring(0, path.lastIndexOf("/") + 1) + fileName;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        File file = new File(filepath);
                        // Unlike downloadFile, this check does not test response.isSuccessful
                        // first.
                        if (file.exists() && file.length() == response.body().contentLength()) {
                            QDFileManager.this.handler.post(new Runnable() {
                                public void run() {
                                    QDFileManager.this.downloadCallMap.remove(msgId);
                                    for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(msgId)) {
                                        callBack.onDownLoadSuccess(file.getPath());
                                    }
                                    QDFileManager.this.map.remove(msgId);
                                }
                            });
                        } else if (response.isSuccessful()) {
                            Log.d("QDFileManager", "server contacted and has file");
                            new Thread() {
                                public void run() {
                                    super.run();
                                    // The resuming writer, given size and readLength so the bytes
                                    // land at the offset already on disk.
                                    boolean hasWritten = QDFileManager.this.writeResponseBodyToDisk(msgId, file.getPath(), size, readLength, (ResponseBody) response.body());
                                    if (hasWritten) {
                                        QDFileManager.this.handler.post(new Runnable() {
                                            public void run() {
                                                QDFileManager.this.downloadCallMap.remove(msgId);
                                                for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(msgId)) {
                                                    callBack.onDownLoadSuccess(file.getPath());
                                                }
                                                QDFileManager.this.map.remove(msgId);
                                            }
                                        });
                                    } else {
                                        QDFileManager.this.handler.post(new Runnable() {
                                            public void run() {
                                                QDFileManager.this.downloadCallMap.remove(msgId);
                                                // Checks that the key is still present, so a
                                                // download cancelled meanwhile posts nothing.
                                                if (QDFileManager.this.map.containsKey(msgId)) {
                                                    for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(msgId)) {
                                                        callBack.onDownLoadFailed("");
                                                    }
                                                    QDFileManager.this.map.remove(msgId);
                                                }
                                            }
                                        });
                                    }
                                    Log.d("QDFileManager", "file download was a success? " + hasWritten);
                                    if (response.body() != null) {
                                        ((ResponseBody) response.body()).close();
                                    }
                                }
                            }.start();
                        } else {
                            QDFileManager.this.handler.post(new Runnable() {
                                public void run() {
                                    try {
                                        QDFileManager.this.downloadCallMap.remove(msgId);
                                        for (QDFileDownLoadCallBack callBack : QDFileManager.this.map.get(msgId)) {
                                            callBack.onDownLoadFailed(response.errorBody().string());
                                        }
                                        QDFileManager.this.map.remove(msgId);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Log.d("QDFileManager", "server contact failed");
                            if (response.body() != null) {
                                ((ResponseBody) response.body()).close();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the file for random access, seeks to readLength and writes each 4096-byte chunk there,
     * posting percent = 100 * bytes so far / size to every callback under gid. For example, size
     * 4000 and readLength 1000 give 50 after another 1000 bytes. Returns true at end of stream and
     * false on any IOException.
     */
    final boolean writeResponseBodyToDisk(String gid, String path, long size, long readLength, ResponseBody body) {
        RandomAccessFile access;
        try {
            File file = new File(path);
            access = new RandomAccessFile(file, "rw");
            access.seek(readLength);
            InputStream is = null;
            OutputStream os = null;
            byte[] fileReader;

            try {
                fileReader = new byte[4096];
                body.contentLength();
                long tempReadLength = readLength;
                is = body.byteStream();
                os = new FileOutputStream(file, true);
                while (true) {
                    int read = is.read(fileReader);
                    // read returns -1 at end of stream, and the finally block still runs before
                    // true is returned.
                    if (read <= -1) {
                        return true;
                    }
                    access.write(fileReader, 0, read);
                    tempReadLength += (long) read;
                    // Counts from readLength, so the percentage covers the whole file, not just
                    // this response.
                    final int per = (int) ((100 * tempReadLength) / size);
                    // Looked up again for each chunk, so callbacks added during the transfer start
                    // receiving progress.
                    List<QDFileDownLoadCallBack> callList = (List) this.map.get(gid);
                    if (callList != null) {
                        for (final QDFileDownLoadCallBack callBack : callList) {
                            this.handler.post(new Runnable() {
                                public void run() {
                                    callBack.onDownLoading(per);
                                }
                            });
                        }
                    }
                    Log.d("1111", "file download: " + tempReadLength + " of " + size);
                }
            } catch (IOException ex) {
                return false;
            } finally {
                // An IOException thrown while closing replaces the pending result and reaches the
                // outer catch, which returns false.
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                access.close();
            }
        } catch (IOException ResponseBody) {
            return false;
        }
    }

    /**
     * Runs the check with an empty type, so a failure message carries no gid prefix.
     */
    private void checkFile(final QDFileModel model, final QDFileCallBack callBack) {
        checkFile(model, callBack, "");
    }

    /**
     * When the bad-word flag is off the model passes at once; otherwise the server scans the
     * file's URL with its suffix. An empty JSON array means clean, anything else fails, with the
     * gid prefixed for type "group", and an error from the check itself lets the model pass.
     */
    private void checkFile(final QDFileModel model, final QDFileCallBack callBack, final String type) {
        if (!QDUtil.isMatchCFlag(QDAceConfig.C_FLAG_OPEN_BAD_WORD)) {
            callBack.onUploadSuccess(model);
            return;
        }
        if (QDClient.getInstance().getContext() != null) {
            // Only shown when the client has a context; the text announces the check starting.
            QDUtil.showToast(QDClient.getInstance().getContext(), "开始检测文件是否包含敏感词");
        }
        String name = model.getName();
        // The suffix keeps its dot and comes from the last one only, so "a.tar.gz" gives ".gz" and
        // a name without a dot gives "".
        String suffix = name.contains(".") ? name.substring(name.lastIndexOf(".")) : "";
        QDSelfManager.getInstance().checkFile(model.getUrl(), suffix, new QDResultCallBack<String>() {
            public void onSuccess(String data) {
                if (((JsonArray) QDGson.getGson().fromJson(data, JsonArray.class)).size() == 0) {
                    callBack.onUploadSuccess(model);
                } else if (type.equals("group")) {
                    callBack.onUploadFailed(model.getGid() + "_文件含有敏感词");
                } else {
                    callBack.onUploadFailed("文件含有敏感词");
                }
            }

            public void onError(String message) {
                callBack.onUploadSuccess(model);
            }
        });
    }

    /**
     * Truncates the file and writes the body from the start, posting percent = 100 * bytes so far
     * / contentLength for each chunk. For example, 8192 bytes in two 4096-byte chunks give 50 then
     * 100. Returns false on an IOException, or as soon as the url's callbacks are missing.
     */
    private boolean writeResponseBodyToDisk(String path, ResponseBody body, String url) {
        try {
            File outputFile = new File(path);
            InputStream is = null;
            FileOutputStream fos = null;
            byte[] fileReader;
            long fileSize;
            long fileSizeDownloaded;
            try {
                fileReader = new byte[4096];
                fileSize = body.contentLength();
                fileSizeDownloaded = 0;
                is = body.byteStream();
                fos = new FileOutputStream(outputFile);
                while (true) {
                    int read = is.read(fileReader);
                    if (read == -1) {
                        // Flushed before the true result so all bytes are written when the caller
                        // reports success.
                        fos.flush();
                        return true;
                    }
                    fos.write(fileReader, 0, read);
                    fileSizeDownloaded += (long) read;
                    final int per = (int) ((100 * fileSizeDownloaded) / fileSize);
                    // 下载被取消后回调已移除，停止写入
                    if (this.map.containsKey(url)) {
                        // Progress is posted to the main thread separately for each callback and
                        // each chunk.
                        for (final QDFileDownLoadCallBack callBack : this.map.get(url)) {
                            this.handler.post(new Runnable() {
                                public void run() {
                                    callBack.onDownLoading(per);
                                }
                            });
                        }
                        Log.d("QDFileManager", "file download: " + fileSizeDownloaded + " of " + fileSize);
                    } else {
                        return false;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // Streams close here on every path, including the early false after a cancel.
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (IOException ResponseBody) {
            ResponseBody.printStackTrace();
            return false;
        }
    }


    /**
     * Clears the shared instance and service, and stops both pools with shutdownNow, which
     * interrupts their running tasks; the next getInstance builds a new object with fresh pools
     * and a service from the current login info.
     */
    public void reset() {
        instance = null;
        downloadPool.shutdownNow();
        uploadPool.shutdownNow();
        downloadPool = null;
        uploadPool = null;
        service = null;
    }
}
