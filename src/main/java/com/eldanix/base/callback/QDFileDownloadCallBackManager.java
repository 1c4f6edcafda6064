/*
 * Routes download progress and results to listeners grouped by a string key. addCallBack files a
 * listener under its key and creates the list on first use. onDownloading, onDownloadSuccess and
 * onDownloadFailed look up that key and notify each listener in its list on the main thread. The
 * key given to addCallBack must equal the one later passed as md5, or no notice reaches the
 * listener. Nothing here removes a list, so a key stays registered after success or failure.
 */
package com.eldanix.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class QDFileDownloadCallBackManager {

    public Handler handler;

    public static QDFileDownloadCallBackManager instance;

    /**
     * Maps each key to its listeners. The lists are plain ArrayLists; only the map itself is
     * concurrent.
     */
    public ConcurrentHashMap<String, List<QDFileDownLoadCallBack>> downloadMap;

    public QDFileDownloadCallBackManager() {
        handler = new Handler(Looper.getMainLooper());
        downloadMap = new ConcurrentHashMap<>();
    }

    public static QDFileDownloadCallBackManager getInstance() {
        if (instance == null) {
            instance = new QDFileDownloadCallBackManager();
        }
        return instance;
    }

    /**
     * Adds without duplicates by equals. For example, registering one listener twice for the same
     * key leaves one entry, while registering it under two keys puts it in both lists.
     */
    public void addCallBack(String url, QDFileDownLoadCallBack callBack) {
        if (downloadMap.containsKey(url)) {
            List<QDFileDownLoadCallBack> callBackList = downloadMap.get(url);
            if (!callBackList.contains(callBack)) {
                callBackList.add(callBack);
            }
        } else {
            List<QDFileDownLoadCallBack> callBackList = new ArrayList<>();
            callBackList.add(callBack);
            downloadMap.put(url, callBackList);
        }
    }

    public void onDownloadFailed(final String md5, final String msg) {
        // Skips posting when the key is unknown. The list is fetched again inside run because it
        // is read later, on the main thread.
        if (downloadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileDownLoadCallBack> callBackList = downloadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileDownLoadCallBack callBack : callBackList) {
                        callBack.onDownLoadFailed(msg);
                    }
                }
            });
        }
    }

    public void onDownloadSuccess(final String md5, final String path) {
        if (downloadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileDownLoadCallBack> callBackList = downloadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileDownLoadCallBack callBack : callBackList) {
                        callBack.onDownLoadSuccess(path);
                    }
                }
            });
        }
    }


    public void onDownloading(final String md5, final int per) {
        if (downloadMap.containsKey(md5)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<QDFileDownLoadCallBack> callBackList = downloadMap.get(md5);
                    if (callBackList == null) {
                        return;
                    }
                    if (callBackList.size() == 0) {
                        return;
                    }
                    for (QDFileDownLoadCallBack callBack : callBackList) {
                        callBack.onDownLoading(per);
                    }
                }
            });
        }
    }
}
