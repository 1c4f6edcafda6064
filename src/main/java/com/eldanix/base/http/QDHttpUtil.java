/*
 * Holds the single Retrofit and OkHttp client that the HTTP managers create their services from.
 * init must run once login info is available, since the base URL is computed from it only then;
 * getRetrofit returns null before init and after reset. reset clears each manager first and then
 * drops this instance, so the next getInstance starts with no Retrofit.
 */
package com.eldanix.base.http;

import android.text.TextUtils;
import android.util.Log;

import com.eldanix.base.manager.QDAccManager;
import com.eldanix.base.manager.QDCloudManager;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDNetworkInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * http请求工具类
 */
public class QDHttpUtil {
    public static QDHttpUtil instance;
    public Retrofit retrofit;
    public OkHttpClient httpClient;
    //web server
    public String wbserver;

    public static QDHttpUtil getInstance() {
        if (instance == null) {
            instance = new QDHttpUtil();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
       return this.retrofit;
    }
    public String getWbserver() {
        return this.wbserver;
    }

    /**
     * 初始化请求工具类
     */
    public void init() {
        if (TextUtils.isEmpty(QDLoginInfo.getInstance().getWebApiServer())){
            wbserver = "http://" + QDLoginInfo.getInstance().getLoginServer() + ":8002";
        } else {
            wbserver = QDLoginInfo.getInstance().getWebApiServer();
        }
        if (!wbserver.startsWith("http")) {
            wbserver = "http://" + wbserver;
        }
        // Bodies are logged only when the QDHttpUtil tag is loggable at DEBUG; otherwise the
        // interceptor logs nothing.
        HttpLoggingInterceptor.Level logLevel = Log.isLoggable("QDHttpUtil", Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("QDHttpUtil", "OkHttp====Message:" + message);
                    }
                });
        //设置Debug
        logging.setLevel(logLevel);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //设置连接池
        ConnectionPool pool = new ConnectionPool(10, 3, TimeUnit.MINUTES);
        builder.addInterceptor(logging);
        builder.addInterceptor(new QDNetworkInterceptor());
        builder.connectionPool(pool);
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        httpClient = builder.build();
        Retrofit.Builder rbuilder = new Retrofit.Builder();
        rbuilder.client(httpClient);
        // Retrofit rejects a base URL whose path does not end in a slash, hence the appended "/".
        rbuilder.baseUrl(wbserver + "/");
        rbuilder.addConverterFactory(GsonConverterFactory.create(QDGson.getGson()));
        //添加RxJava
        rbuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit = rbuilder.build();
    }

    /**
     * 重置变量
     */
    public void reset() {
        QDFriendManager.getInstance().reset();
        QDGroupManager.getInstance().reset();
        QDFileManager.getInstance().reset();
        QDCloudFileManager.getInstance().reset();
        QDSelfManager.getInstance().reset();
        QDWorkManager.getInstance().reset();
        QDCloudManager.getInstance().reset();
        QDAccManager.getInstance().reset();
        QDSignManager.getInstance().reset();

        // Cleared after the managers, so a later QDFriendManager.getInstance finds no Retrofit and
        // calls init on a fresh instance.
        instance = null;
        retrofit = null;
        httpClient = null;
    }
}
