/*
 * Wraps an upload body so each buffer written to the network reports percent progress to the
 * upload callback manager under the md5. writeTo sends the delegate's output through a counting
 * ForwardingSink, and length and content type come straight from the delegate. With chunk and size
 * set, the count becomes progress over the whole file; otherwise it is measured against this
 * body's own length.
 */
package com.eldanix.base.http;

import android.os.Handler;
import android.os.Looper;

import com.eldanix.base.callback.QDFileUploadCallBackManager;
import com.eldanix.base.util.QDLog;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 带上传进度回调的请求体
 */
public class QDCloudFileRequestBody extends RequestBody {
    public RequestBody requestBody;
    public String filePath;
    public BufferedSink bufferedSink;
    public Handler handler;
    public String md5;
    /**
     * chunk and size stay 0 with the three-argument constructor, which selects progress against
     * the body's own length.
     */
    public int chunk;
    public long size;

    public QDCloudFileRequestBody(RequestBody requestBody, String filePath, String md5) {
        this.handler = new Handler(Looper.getMainLooper());
        this.md5 = md5;
        this.requestBody = requestBody;
        this.filePath = filePath;
    }

    private Sink sink(Sink sink){
        return new ForwardingSink(sink) {
            long bytesWritten = 0L;
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The length is fetched once, on the first write, and reused afterwards.
                if (contentLength == 0) {
                    contentLength = contentLength();
                }
                bytesWritten += byteCount;
                QDLog.e("QDFileRequestBody", "the length:" + contentLength + ", the bytesWritten" + bytesWritten);
                // Chunk mode adds the bytes of earlier pieces, (chunk - 1) * 1,048,576: piece 3
                // with 1000 bytes written of a 5,000,000-byte file reports (2,097,152 + 1000) *
                // 100 / 5,000,000 = 41.
                if (size != 0) {
                    QDFileUploadCallBackManager.getInstance().onUploading(md5, filePath, (int) (((chunk - 1) * 1048576 + bytesWritten) * 100 / size));
                } else {
                    QDFileUploadCallBackManager.getInstance().onUploading(md5, filePath, (int) (bytesWritten * 100 / contentLength));
                }
            }
        };
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        bufferedSink = Okio.buffer(sink(sink));
        requestBody.writeTo(bufferedSink);
        bufferedSink.flush();
	}

	public QDCloudFileRequestBody(RequestBody requestBody, String filePath, String md5, int chunk, long size) {
        this.handler = new Handler(Looper.getMainLooper());
        this.md5 = md5;
        this.requestBody = requestBody;
        this.filePath = filePath;
        this.chunk = chunk;
        this.size = size;
    }
}
