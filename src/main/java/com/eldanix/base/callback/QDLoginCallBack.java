/*
 * Listener for login progress, success, failure with an error id and message, completion and a
 * lost connection.
 */
package com.eldanix.base.callback;

public interface QDLoginCallBack {
    // 登录结束
    void onComplete();

    // 登录失败
    void onLoginFailed(int errorId, String errorMsg);

    // 登录成功
    void onLoginSuccess();

    // 连接丢失
    void onLostConnect();

    // 正在登录中...
    void onProcess(String s);
}
