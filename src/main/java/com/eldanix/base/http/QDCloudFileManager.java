/*
 * Manages authenticated file downloads and uploads against the web file server over one shared
 * OkHttp client. Each transfer is keyed by its md5. Its callback is registered with the download
 * or upload callback manager, its request is built on one of two pools and enqueued, and its Call
 * is recorded in callMap so cancelCall can abort it. Replies first update or delete the transfer
 * row in QDCloudFileTransDao, then notify the callback managers. Chunked uploads send their pieces
 * strictly one after another, and the next piece starts only after the server accepts the current
 * one.
 */
package com.eldanix.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDFileDownloadCallBackManager;
import com.eldanix.base.callback.QDFileUploadCallBackManager;
import com.eldanix.base.database.QDCloudFileTransDao;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDFileAccess;
import com.eldanix.base.util.QDLog;
import com.eldanix.base.util.encrypt.QDSHA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件上传下载接口
 */
public class QDCloudFileManager {

    /**
     * Lazily created by getInstance and cleared by reset, so the next getInstance call builds a
     * manager with fresh pools.
     */
    public static QDCloudFileManager instance;
    /**
     * Static and untouched by reset, so every manager shares it and the header interceptor is
     * installed once per build.
     */
    public static OkHttpClient httpClient;
    /**
     * Both pools have three threads and only build and enqueue requests; the calls themselves run
     * on OkHttp's dispatcher through enqueue.
     */
    public ExecutorService downloadPool;
    public ExecutorService uploadPool;
    /**
     * Holds the calls in flight for each md5; successive chunk calls of one upload reuse the same
     * key, and each completion path removes it.
     */
    public ConcurrentHashMap<String, List<Call>> callMap;

    /**
     * A null client is rebuilt even when the instance already exists, so init may be called here
     * more than once over the process lifetime.
     */
    public static QDCloudFileManager getInstance() {
        if (instance == null) {
            instance = new QDCloudFileManager();
        }
        if (httpClient == null){
            init();
        }
        return instance;
    }

    /**
     * 初始化客户端，处理https访问
     */
    public static void init() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Adds headers to every request: authen is the SHA-256 of the session id followed by the
        // current time in seconds, which is also sent as timestamp, e.g. ssid "abc" at time 1000
        // hashes "abc1000".
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                long timeStamp = System.currentTimeMillis() / 1000;
                String ssid = QDLoginInfo.getInstance().getSsid();
                String orgAuthen = ssid + String.valueOf(timeStamp);
                String authen = QDSHA.SHA256(orgAuthen);

                Request.Builder builder1 = chain.request().newBuilder();
                builder1.header("authen", authen);
                builder1.header("platform", "5");
                builder1.header("uid", QDLoginInfo.getInstance().getUserId());
                builder1.header("timestamp", String.valueOf(timeStamp));
                // Keeps the original method and body, so only the headers differ from the request
                // as built.
                builder1.method(chain.request().method(),chain.request().body());
                return chain.proceed(builder1.build());
            }
        }).connectTimeout(30, TimeUnit.SECONDS);

        httpClient = builder.build();
    }

    //cancel one call
    public void cancelCall(String md5) {
        // Cancels every call recorded under the md5 and forgets them; an md5 with no calls is
        // ignored. OkHttp reports a cancelled enqueued call through onFailure, which deletes the
        // transfer row.
        if (callMap.containsKey(md5)) {
            List<Call> calls = callMap.get(md5);
            for (Call call : calls) {
                call.cancel();
            }
            callMap.remove(md5);
        }
    }

    //cancel all call
    public void cancelAllCall(){
        // Each key goes through cancelCall first, then whatever remains is cleared.
        if (!callMap.isEmpty()) {
            Set<String> keys = callMap.keySet();
            for (String key : keys){
                cancelCall(key);
            }
            callMap.clear();
        }
    }

    // reset this instance
    public void reset() {
        // After this the manager must not be used again because its pools become null; getInstance
        // will build a new one.
        instance = null;
        downloadPool.shutdownNow();
        uploadPool.shutdownNow();
        cancelAllCall();
        downloadPool = null;
        uploadPool = null;
    }

    /**
     * Pools and the call map belong to the manager; the HTTP client is static and built separately
     * by init.
     */
    public QDCloudFileManager() {
        downloadPool = Executors.newFixedThreadPool(3);
        uploadPool = Executors.newFixedThreadPool(3);
        callMap = new ConcurrentHashMap<>();
    }

    /**
     * 下载文件
     **/
    public void downloadFile(final String md5,
                             final String filePath,
                             final String url,
                             final long size,
                             final long readLength,
                             QDFileDownLoadCallBack callBack) {
        // Resumes a download of url into filePath from byte readLength, where size is the full
        // file length used for percent progress. The callback is registered before the task is
        // queued so it is in place when results arrive.
        if (callBack != null) {
            addDownloadCallBack(md5, callBack);
        }

        downloadPool.execute(new Runnable() {
            @Override
            public void run() {
                String tmp;
                if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebFileServer())) {
                    tmp = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
                } else {
                    tmp = QDLoginInfo.getInstance().getWebFileServer();
                }

                if (!tmp.startsWith("http")) {
                    tmp = "http://" + tmp;
                }

                final String webServer = tmp;

                Request.Builder builder = new Request.Builder();
                builder.url(webServer + url);
                // Asks only for bytes from readLength on, e.g. readLength 500 sends bytes=500- so
                // the part already on disk is not fetched again.
                builder.addHeader("RANGE", "bytes=" + readLength + "-");
                Request request = builder.build();

                final Call call = httpClient.newCall(request);
                // Recorded before enqueue so cancelCall can reach the call while it is in flight.
                addCall(md5, call);

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                        callMap.remove(md5);
                        QDFileDownloadCallBackManager.getInstance().onDownloadFailed(md5, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The key is removed before the body is read, so cancelCall no longer
                        // reaches this call during the disk write.
                        callMap.remove(md5);

                        if (response.isSuccessful()) {
                            Log.d("11111", "server contacted and has file" + Thread.currentThread().getId());
                            // Runs on the OkHttp callback thread; on success the row gets filePath
                            // and status 6 before listeners hear of it.
                            boolean writtenToDisk = writeResponseBodyToDisk(md5, filePath, size, readLength, response.body());
                            if (writtenToDisk) {
                                QDCloudFileTransDao.getInstance().updateTransPathAndStatus(md5, filePath, 6);
                                QDFileDownloadCallBackManager.getInstance().onDownloadSuccess(md5, filePath);
                            } else {
                                QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                                QDFileDownloadCallBackManager.getInstance().onDownloadFailed(md5, "write file error");
                            }
                            Log.d("11111", "file download was a success? " + writtenToDisk);
                        } else {
                            // Non-2xx replies delete the row and pass the response line as the
                            // failure message.
                            QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                            QDFileDownloadCallBackManager.getInstance().onDownloadFailed(md5, response.toString());
                            Log.d("111111", "server contact failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * 带进度条的文件上传
     **/
    public void uploadFile(final String rootId,
                           final String folderId,
                           final String md5,
                           final File file,
                           final int mmLevel,
                           QDFileCallBack callBack) {
        // Sends the whole file as one multipart POST carrying the file, md5, root id, an optional
        // folder id and mm_level; progress goes to the upload listeners under the md5.
        if (callBack != null) {
            addUploadCallBack(md5, callBack);
        }

        uploadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestBody fileBody = RequestBody.create(null, file);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                try {
                    // The part's file name is URL-encoded as UTF-8, e.g. a space becomes +.
                    builder.addFormDataPart("file", URLEncoder.encode(file.getName(), "UTF-8"), fileBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.addFormDataPart("md5", md5);
                builder.addFormDataPart("root_id", rootId);

                // folder_id is sent only when it is neither null nor empty.
                if (!TextUtils.isEmpty(folderId)) {
                    builder.addFormDataPart("folder_id", folderId);
                }

                builder.addFormDataPart("mm_level", String.valueOf(mmLevel));

                RequestBody requestBody = builder.build();
                // Built without chunk and size, so progress is measured against the length of the
                // whole multipart form.
                final QDCloudFileRequestBody fileRequestBody = new QDCloudFileRequestBody(requestBody, file.getPath(), md5);

                String tmp;
                if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebFileServer())) {
                    tmp = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
                } else {
                    tmp = QDLoginInfo.getInstance().getWebFileServer();
                }

                if (!tmp.startsWith("http")) {
                    tmp = "http://" + tmp;
                }

                final String webServer = tmp;

                Request.Builder builder1 = new Request.Builder();
                builder1.url(webServer + "/addon_pan/api/upload_file.html");
                builder1.post(fileRequestBody);
                final Request request = builder1.build();
                final Call call = httpClient.newCall(request);
                addCall(md5, call);

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        callMap.remove(md5);
                        QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                        QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        callMap.remove(md5);
                        int code = response.code();
                        // The body is read in full before the status check so both branches can
                        // use it.
                        String string = response.body().string();
                        // Only HTTP 200 counts, and the JSON reply must then have status 1; any
                        // other status sends its msg to the listeners as the failure.
                        if (code == 200) {
                            JsonObject jsonObject = QDGson.getGson().fromJson(string, JsonObject.class);
                            if (jsonObject.get("status").getAsInt() != 1) {
                                QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                                QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, jsonObject.get("msg").getAsString());
                            } else {
                                checkFile(md5, jsonObject);
                            }

                        } else {
                            QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                            QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, errorMessage(response, string));
                        }
                    }
                });
            }
        });
    }

    /**
     * 分块上传文件
     *
     */
    public void uploadChunkFile(String md5, String rootId, File file, int chunk, QDFileCallBack callBack) {
        // Starts or resumes a chunked upload at the given 1-based chunk number.
        if (callBack != null) {
            addUploadCallBack(md5, callBack);
        }

        // The chunk count is the size over 1,048,576 rounded up: 2,500,000 bytes gives 2 full
        // chunks plus a remainder, so sum is 3, while exactly 2,097,152 bytes gives 2. An empty
        // file gives 0.
        long size = file.length();
        int sum = 0;
        if (size % 1048576L == 0) {
            sum = (int) (size / 1048576L);
        } else {
            sum = (int) (size / 1048576L) + 1;
        }

        QDLog.e("111", "the total size is: " + size + ", the sum is: " + sum);

        uploadChunkFile(md5, chunk, sum, rootId, file);
    }

    /**
     * 上传单个分块，成功后继续上传下一块
     */
    private void uploadChunkFile(final String md5, final int chunk, final int sum, final String rootId, final File file) {
        // Sends piece chunk of sum and, once the server accepts it, calls itself for chunk + 1, so
        // pieces go one at a time and in order; an accepted piece with chunk == sum completes the
        // transfer.
        QDLog.e("111", "the chunk:" + chunk + ", sum: " + sum);
        // Each piece is written to its own file, which is deleted once its call completes either
        // way.
        final File chunkFile = QDFileAccess.getSplitFile(file, chunk, sum);

        //分割文件失败
        if (chunkFile == null) {
            // When splitting fails, nothing is sent; the row is dropped and the listeners get
            // "chunk error".
            callMap.remove(md5);
            QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
            QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, "chunk error");
            return;
        }

        uploadPool.execute(new Runnable() {
            @Override
            public void run() {
                RequestBody fileBody = RequestBody.create(null, chunkFile);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                try {
                    builder.addFormDataPart("file", URLEncoder.encode(chunkFile.getName(), "UTF-8"), fileBody);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                builder.addFormDataPart("root_id", rootId);
                // Every piece carries the total count, its own number, the full file size and the
                // md5 as chunk_group, which is the same for all pieces of one file.
                builder.addFormDataPart("chunk_sum", String.valueOf(sum));
                builder.addFormDataPart("chunk_num", String.valueOf(chunk));
                builder.addFormDataPart("size", String.valueOf(file.length()));
                builder.addFormDataPart("chunk_group", md5);

                RequestBody requestBody = builder.build();

                // Passing the piece number and the full size makes progress span the whole file
                // rather than this piece alone.
                final QDCloudFileRequestBody fileRequestBody = new QDCloudFileRequestBody(requestBody, chunkFile.getPath(), md5, chunk, file.length());

                String tmp;
                if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebFileServer())) {
                    tmp = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
                } else {
                    tmp = QDLoginInfo.getInstance().getWebFileServer();
                }

                if (!tmp.startsWith("http")) {
                    tmp = "http://" + tmp;
                }

                final String webServer = tmp;

                Request.Builder builder1 = new Request.Builder();
                builder1.url(webServer + "/addon_pan/api/upload_chunk.html");
                builder1.post(fileRequestBody);
                final Request request = builder1.build();
                final Call call = httpClient.newCall(request);
                addCall(md5, call);

                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                        QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, e.getMessage());
                        chunkFile.delete();
                        callMap.remove(md5);
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        chunkFile.delete();
                        callMap.remove(md5);
                        int code = response.code();
                        QDLog.e("1111", "the chunk is:" + chunk + ", the code is: " + code);
                        String string = response.body().string();

                        if (code == 200) {
                            JsonObject jsonObject = QDGson.getGson().fromJson(string, JsonObject.class);
                            if (jsonObject.get("status").getAsInt() != 1) {
                                QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                                QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, jsonObject.get("msg").getAsString());
                            } else {
                                // Only the last piece's reply supplies the data given to
                                // onUploadSuccess. After any earlier piece the row stores that
                                // piece number, e.g. after piece 2 of 3 it holds 2 and piece 3 is
                                // sent next.
                                if (chunk == sum) {
                                    QDCloudFileTransDao.getInstance().updateTransStatus(md5, 2);
                                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                                    QDFileUploadCallBackManager.getInstance().onUploadSuccess(md5, data);
                                } else {
                                    QDCloudFileTransDao.getInstance().updateTransChunk(md5, chunk);
                                    uploadChunkFile(md5, chunk + 1, sum, rootId, file);
                                }
                            }

                        } else {
                            QDCloudFileTransDao.getInstance().deleteTransByMd5(md5);
                            QDFileUploadCallBackManager.getInstance().onUploadFailed(md5, errorMessage(response, string));
                        }
                    }
                });
            }
        });
    }

    /**
     * 保留call对象,方便取消
     */
    private void addCall(String md5, Call call) {
        // Creates the md5's list on first use and appends the call unless it is already there; the
        // list is stored back so a new list reaches the map.
        List<Call> calls;
        if (!callMap.containsKey(md5)) {
            calls = new ArrayList<>();
        } else {
            calls = callMap.get(md5);
        }

        if (!calls.contains(call)) {
            calls.add(call);
            callMap.put(md5, calls);
        }
    }

    /**
     * 向服务器请求文件信息成功
     */
    /**
     * The message of a non-200 upload reply: its JSON "errmsg" when the body has one, else the
     * response line.
     */
    private static String errorMessage(Response response, String body) {
        // Gson throws runtime exceptions for bodies that are not JSON, and those fall back to the
        // response line as well.
        try {
            JsonObject errObject = QDGson.getGson().fromJson(body, JsonObject.class);
            if (errObject != null && errObject.has("errmsg")) {
                return errObject.get("errmsg").getAsString();
            }
        } catch (RuntimeException ignored) {
        }
        return response.toString();
    }

    /**
     * Whole-file success path: the row gets status 2 and the reply's data object is handed to the
     * upload listeners.
     */
    private void checkFile(String md5, JsonObject jsonObject) {
        QDCloudFileTransDao.getInstance().updateTransStatus(md5, 2);
        JsonObject data = jsonObject.get("data").getAsJsonObject();
        QDFileUploadCallBackManager.getInstance().onUploadSuccess(md5, data);
    }

    /**
     * Writes the body into filePath from offset readLength, so bytes before that offset stay as
     * they were. Any I/O error returns false instead of throwing. Progress is the running total,
     * counting readLength, over size, e.g. readLength 500 plus 300 bytes read with size 1000 gives
     * 80.
     */
    public static boolean writeResponseBodyToDisk(String md5, String filePath, long size, long readLength, ResponseBody body) {
        try {
            File file = new File(filePath);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(readLength);

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Reads in 4 KB blocks; read returns -1 only at end of stream, which ends the
                // loop.
                byte[] bytes = new byte[4096];
                long fileSizeDownloaded = readLength;
                body.contentLength();
                inputStream = body.byteStream();
                // append mode keeps the already downloaded part of the file
                outputStream = new FileOutputStream(file, true);
                while (true) {
                    int count = inputStream.read(bytes);
                    if (count > -1) {
                        randomAccessFile.write(bytes, 0, count);
                        fileSizeDownloaded += count;
                        // Multiplies before dividing, in long arithmetic, so the percentage keeps
                        // whole-number precision.
                        int progress = (int) (fileSizeDownloaded * 100 / size);
                        QDFileDownloadCallBackManager.getInstance().onDownloading(md5, progress);
                        Log.d("1111", "file download: " + fileSizeDownloaded + " of " + size);
                    } else {
                        break;
                    }

                }
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Streams and the random-access file are closed on success and on failure alike.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                randomAccessFile.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Results reach the caller through the shared download callback manager, keyed by md5.
     */
    public void addDownloadCallBack(String md5, QDFileDownLoadCallBack cb) {
        QDFileDownloadCallBackManager.getInstance().addCallBack(md5, cb);
    }

    /**
     * Results reach the caller through the shared upload callback manager, keyed by md5.
     */
    public void addUploadCallBack(String md5, QDFileCallBack cb) {
        QDFileUploadCallBackManager.getInstance().addCallBack(md5, cb);
    }
}
