/*
 * RxJava observer base for network calls that collects emitted values and reports through two
 * abstract callbacks. onNext stores or appends items into t, onComplete passes t to
 * onHandleSuccess, and onError sends a parsed 400 body to onHandleSuccess or a language-dependent
 * message to onHandleError.
 */
package com.eldanix.base.http;

import com.eldanix.base.QDClient;
import com.eldanix.base.util.QDLog;

import java.util.ArrayList;

import retrofit2.HttpException;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

/**
 * 网络请求基类
 */
public abstract class QDBaseObserver<T> implements Observer<T> {

    public T t;

    public abstract void onHandleSuccess(T t);

    public abstract void onHandleError(String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T entity) {
        // t starts null, so items are appended only if a subclass has set t to an ArrayList;
        // otherwise each item replaces the last.
        if (t instanceof ArrayList) {
            ((ArrayList) t).add(entity);
        } else {
            t = entity;
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        try {
            // An error that is not an HttpException, or has no error body, fails here and goes to
            // the catch below.
            String error = ((HttpException) e).response().errorBody().string();
            QDLog.e("QDBaseObserver", "the http error result is:" + error);
            int errorCode = ((HttpException) e).code();
            if (errorCode == 400) {
                // A 400 body is parsed as QDBaseEntity and reaches onHandleSuccess, not
                // onHandleError.
                onHandleSuccess((T) (QDGson.getGson().fromJson(error, QDBaseEntity.class)));
            } else {
                if (QDClient.getInstance().getLanguage().equalsIgnoreCase("en-us")) {
                    onHandleError("Server connection error, error code:" + errorCode);
                } else {
                    onHandleError("服务器连接错误，错误代码:" + errorCode);
                }
            }
        } catch (Exception googleErr) {
            googleErr.printStackTrace();
            if (QDClient.getInstance().getLanguage().equalsIgnoreCase("en-us")) {
                onHandleError("Server network connection error, please contact the backend administrator");
            } else {
                onHandleError(e.getMessage() + "  "  + googleErr.getMessage());
            }
        }
    }

    @Override
    public void onComplete() {
        // If no item arrived, onHandleSuccess receives null.
        onHandleSuccess(t);
    }
}
