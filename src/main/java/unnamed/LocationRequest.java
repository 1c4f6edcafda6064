/*
 * Holds the settings of a request named "loc" in public fields that the setters fill and the
 * overridden NetworkRequest getters return unchanged. The raw body and the encoded body are stored
 * separately: setBody keeps the bytes as given, while encodeBody builds encodedBody from the
 * inherited buildPrefix output followed by the bytes, without touching body.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 获取地址
 */
public final class LocationRequest extends NetworkRequest {
    public Map<String, String> headers = null;
    /**
     * Strings start empty, and maps and byte arrays start null, until their setters run.
     */
    public String referrer = "";
    public String baseUrl = "";
    public String cacheKey = "";
    public byte[] body = null;
    public byte[] encodedBody = null;
    public boolean gzip = false;
    public String contentType = null;
    public Map<String, String> extraHeaders = null;
    public boolean skipCheck = false;

    public LocationRequest(Context context, SdkConfig sdkConfig) {
        super(context, sdkConfig);
    }

    @Override
    public final byte[] getBody() {
        return body;
    }

    @Override
    public final byte[] getEncodedBody() {
        return encodedBody;
    }

    @Override
    public final boolean isGzip() {
        return gzip;
    }

    @Override
    public final String getContentType() {
        return contentType;
    }

    @Override
    public final boolean isSkipCheck() {
        return skipCheck;
    }

    @Override
    public final String getRequestName() {
        // This name is fixed for the request type and does not depend on any field.
        return "loc";
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setExtraHeaders(Map<String, String> headers) {
        this.extraHeaders = headers;
    }

    public final void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public final void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public final void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    /**
     * Writes buildPrefix(body) and then body itself into one buffer, so encodedBody is the prefix
     * immediately followed by the original bytes.
     */
    public final void encodeBody(byte[] body) {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // A null argument skips both writes and leaves encodedBody as a zero-length array, not
            // null.
            if(body != null) {
                byte[] bytes = buildPrefix(body);
                out.write(bytes);
                out.write(body);
            }
            encodedBody = out.toByteArray();
        } catch(Throwable t) {
            t.printStackTrace();
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public final String getCacheKey() {
        return cacheKey;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public final Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    @Override
    public final String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public final String getReferrer() {
        return referrer;
    }

    public final void setReferrer(String referrer) {
        // Null and empty input both store "", so this setter never leaves referrer null.
        if(!TextUtils.isEmpty(referrer)) {
            this.referrer = referrer;
        } else {
            this.referrer = "";
        }
    }

    public final void setSkipCheck(boolean skipCheck) {
        this.skipCheck = skipCheck;
    }

    public final void setBody(byte[] body) {
        this.body = body;
    }
}
