package com.eldanix.base.callback;

/**
 * Upload listener; T is the result type handed to onUploadSuccess.
 */
public interface QDFileCallBack<T> {

    /**
     * 上传中
     */
    void onUploading(String md5,int per);

    /**
     * 上传成功
     *
     * @param data
     */
    void onUploadSuccess(T data);

    /**
     * 上传失败
     *
     * @param msg
     */
    void onUploadFailed(String msg);
}
