package com.eldanix.base.util;

import com.eldanix.base.QDClient;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.encrypt.QDSHA;

import java.io.IOException;

import unnamed.bx2;
import unnamed.by2;
import unnamed.dx2;
import unnamed.nz2;
import unnamed.qz2;
import unnamed.uw2;
import unnamed.ww2;
import unnamed.yx2;

/**
 * Adds authentication headers to every request and unpacks gzip response bodies.
 */
public class QDNetworkInterceptor implements ww2 {

    @Override
    public dx2 intercept(ww2.a chain) throws IOException {
        // Time is taken in whole seconds; the same value goes into both the signature and the
        // timestamp header.
        long timeMillis = System.currentTimeMillis() / 1000;
        String oldSign = QDLoginInfo.getInstance().getSsid() + timeMillis;
        // The signature is the SHA-256 of the ssid followed by the seconds value, so the server
        // must rebuild it from the same two parts.
        String authen = QDSHA.SHA256(oldSign);
        bx2.a builder = chain.f().g();

        builder.c("authen", authen);
        builder.c("Content-Type", "application/json; charset=UTF-8");
        builder.c("platform", "5");
        builder.c("uid", QDLoginInfo.getInstance().getUserId());
        String language = QDClient.getInstance().getLanguage();
        builder.c("lang", language);
        builder.c("timestamp", String.valueOf(timeMillis));
        // Keeps the original method and body on the rebuilt request.
        builder.e(chain.f().f(), chain.f().a());

        bx2 request = builder.b();

        dx2 response = chain.c(request);

        dx2.a responseBuilder = response.D();
        // Attaches the rebuilt request, with its added headers, to the response.
        responseBuilder.p(request);
        // gzip 响应体在此解压，并移除对应的头
        if (response.B() && "gzip".equalsIgnoreCase(response.t("Content-Encoding")) && yx2.c(response)) {
            nz2 bodyInput = new nz2(response.e().B());
            uw2.a headersBuilder = response.z().g();
            headersBuilder.e("Content-Encoding");
            // Content-Length is removed along with the encoding because it counted compressed
            // bytes. The new body is given a length of -1, meaning unknown.
            headersBuilder.e("Content-Length");
            responseBuilder.j(headersBuilder.d());
            String contentType = response.t("Content-Type");
            responseBuilder.b(new by2(contentType, -1L, qz2.b(bodyInput)));
            response = responseBuilder.c();
        }
        return response;
    }
}
