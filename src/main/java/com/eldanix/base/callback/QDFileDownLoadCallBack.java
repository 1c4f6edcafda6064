package com.eldanix.base.callback;

/**
 * Download listener; progress arrives as an int from onDownloading.
 */
public interface QDFileDownLoadCallBack {

    /**
     * 下载中
     *
     * @param progress
     */
    void onDownLoading(int progress);

    /**
     * 下载成功
     *
     * @param filePath
     */
    void onDownLoadSuccess(String filePath);

    void onDownLoadFailed(String msg);
}
