/*
 * An OkHttp interceptor that stamps every outgoing request with identity and signature headers and
 * unzips gzip responses. The signature is a SHA-256 of the session id from QDLoginInfo followed by
 * the current time in seconds. The same seconds value goes out in the timestamp header, so the two
 * match. The response handed back up the chain carries the rewritten request.
 */
package com.eldanix.base.util;

import com.eldanix.base.QDClient;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.encrypt.QDSHA;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.Response;
import okio.GzipSource;
import okio.Okio;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.internal.http.HttpHeaders;

public class QDNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Seconds, not milliseconds: with a session id "s" and a time of 1000 s the signed text is
        // "s1000".
        long timeMillis = System.currentTimeMillis() / 1000;
        String oldSign = QDLoginInfo.getInstance().getSsid() + timeMillis;
        String authen = QDSHA.SHA256(oldSign);
        Request.Builder builder = chain.request().newBuilder();

        builder.header("authen", authen);
        builder.header("Content-Type", "application/json; charset=UTF-8");
        // header() replaces any existing value of the same name; 5 equals
        // QDConst.PLATFORM_ANDROID.
        builder.header("platform", "5");
        builder.header("uid", QDLoginInfo.getInstance().getUserId());
        String language = QDClient.getInstance().getLanguage();
        builder.header("lang", language);
        builder.header("timestamp", String.valueOf(timeMillis));
        builder.method(chain.request().method(), chain.request().body());

        Request request = builder.build();

        Response response = chain.proceed(request);

        Response.Builder responseBuilder = response.newBuilder();
        responseBuilder.request(request);
        // gzip 响应体在此解压，并移除对应的头
        if (response.isSuccessful() && "gzip".equalsIgnoreCase(response.header("Content-Encoding")) && HttpHeaders.hasBody(response)) {
            GzipSource bodyInput = new GzipSource(response.body().source());
            Headers.Builder headersBuilder = response.headers().newBuilder();
            // The length and encoding headers are dropped because the body is now decompressed,
            // and its length becomes unknown (-1).
            headersBuilder.removeAll("Content-Encoding");
            headersBuilder.removeAll("Content-Length");
            responseBuilder.headers(headersBuilder.build());
            String contentType = response.header("Content-Type");
            responseBuilder.body(new RealResponseBody(contentType, -1L, Okio.buffer(bodyInput)));
            response = responseBuilder.build();
        }
        return response;
    }
}
