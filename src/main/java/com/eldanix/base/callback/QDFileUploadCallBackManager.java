/*
 * Routes upload progress and results to listeners grouped by a string key, as the download manager
 * does, except that a final result ends the key's registration. onUploadSuccess and onUploadFailed
 * notify every listener on the main thread and then remove the key. After that, isHave is false
 * and a later addCallBack with the same key starts a new list. onUploading only notifies.
 */
package com.eldanix.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

public class QDFileUploadCallBackManager {


    public Handler handler;

    public static QDFileUploadCallBackManager instance;

    public ConcurrentHashMap<String, List<QDFileCallBack>> uploadMap;

    public QDFileUploadCallBackManager() {
        handler = new Handler(Looper.getMainLooper());
        uploadMap = new ConcurrentHashMap<>();
    }

    public static QDFileUploadCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDFileUploadCallBackManager();
        }
        return instance;
    }

    public void addCallBack(String url, QDFileCallBack callBack) {
        if (uploadMap.containsKey(url)) {
            List<QDFileCallBack> callBackList = uploadMap.get(url);
            if (!callBackList.contains(callBack)) {
                callBackList.add(callBack);
            }
        } else {
            List<QDFileCallBack> callBackList = new ArrayList<>();
            callBackList.add(callBack);
            uploadMap.put(url, callBackList);
        }
    }

    /**
     * True while a key has a list. For example, after addCallBack(k, cb) it is true, and once a
     * posted success or failure for k has run it is false.
     */
    public boolean isHave(String url) {
        return uploadMap.containsKey(url);
    }

    public void onUploadFailed(final String md5, final String msg) {
        if (uploadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileCallBack> callBackList = uploadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    // An empty list returns before remove, so the key stays in the map.
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileCallBack callBack : callBackList) {
                        callBack.onUploadFailed(msg);
                    }
                    // Removed after the loop so that every listener sees the result first. If both
                    // success and failure are posted for one key, whichever runs first removes it
                    // and the second finds null and returns.
                    remove(md5);
                }
            });
        }
    }

    public void onUploadSuccess(final String md5, final JsonObject data) {
        if (uploadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileCallBack> callBackList = uploadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileCallBack callBack : callBackList) {
                        callBack.onUploadSuccess(data);
                    }
                    remove(md5);
                }
            });
        }
    }


    /**
     * md5 only selects the list. The url argument, not md5, is what each listener receives as the
     * first value of onUploading.
     */
    public void onUploading(final String md5, final String url, final int per) {
        if (uploadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileCallBack> callBackList = uploadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileCallBack callBack : callBackList) {
                        callBack.onUploading(url, per);
                    }
                }
            });
        }
    }

    /**
     * Drops the whole list for a key. Runnables already posted for that key then find null and do
     * nothing.
     */
    public void remove(String md5) {
        uploadMap.remove(md5);
    }
}
