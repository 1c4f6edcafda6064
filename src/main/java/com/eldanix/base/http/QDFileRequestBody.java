/*
 * Request body wrapper that reports upload progress straight to the callbacks it holds. writeTo
 * sends the delegate's bytes through a counting ForwardingSink. After each write it posts a task
 * to the main thread that calls onUploading on every callback with the percent of the body's
 * content length. With the two-argument constructor callBacks stays null and no progress is
 * posted.
 */
package com.eldanix.base.http;

import android.os.Handler;
import android.os.Looper;

import com.eldanix.base.callback.QDFileCallBack;
import com.eldanix.base.util.QDLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
public class QDFileRequestBody extends RequestBody {
	public RequestBody requestBody;
	public String filePath;
	public List<QDFileCallBack> callBacks;
	public BufferedSink bufferedSink;
	public Handler handler;

	public QDFileRequestBody(RequestBody requestBody, String filePath) {
		this.handler = new Handler(Looper.getMainLooper());
		this.requestBody = requestBody;
		this.filePath = filePath;
	}

	public QDFileRequestBody(RequestBody requestBody, String filePath, QDFileCallBack callBack) {
		this.handler = new Handler(Looper.getMainLooper());
		this.requestBody = requestBody;
		this.filePath = filePath;
		this.callBacks = new ArrayList<>();
		callBacks.add(callBack);
	}

	/**
	 * The list is kept as given, so callbacks added to it later also receive progress.
	 */
	public QDFileRequestBody(RequestBody requestBody, String filePath, List<QDFileCallBack> callBacks){
		this.handler = new Handler(Looper.getMainLooper());
		this.requestBody = requestBody;
		this.filePath = filePath;
		this.callBacks = callBacks;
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
				QDLog.e("QDFileRequestBody","the length:" + contentLength + ", the bytesWritten" + bytesWritten);
				if (callBacks != null){
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (QDFileCallBack cb : callBacks) {
								// bytesWritten is read when the posted task runs on the main
								// thread, so it may already include later writes; e.g. 512 of 2048
								// bytes reports 25.
								cb.onUploading(filePath, (int) (bytesWritten * 100/ contentLength));
							}
						}
					});
				}
			}
		};
	}
	
	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		bufferedSink = Okio.buffer(sink(sink));
		requestBody.writeTo(bufferedSink);
		bufferedSink.flush();
	}
}
