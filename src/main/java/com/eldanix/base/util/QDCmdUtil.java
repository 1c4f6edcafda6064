/*
 * Hands a QDResponse body to a caller-supplied JSON or XML parser, inflating the body first when
 * the response's datazip property is 1. The callbacks do the actual parsing. The helpers here
 * choose the path, read the body, and close the response stream except on the plain JSON path.
 */
package com.eldanix.base.util;

import com.eldanix.base.command.response.QDResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 通用工具类
 * 
 */
public class QDCmdUtil {

	public static final String TAG = "QDCmdUtil";

	public final static String SSIDS = "ssids";
	public final static String datazip = "datazip";
	public final static String fileenc = "fileenc";

	public static void parseCmdContent(QDResponse response, final JsonContent onContent) {

		// Any other datazip value takes the plain path, where getContent supplies the body as
		// text.
		boolean zip = response.getPropToInt(QDCmdUtil.datazip) == 1;
		if (zip)
			onContent.parseJson(decompressToStr(response.getContentStream()));
		else
			onContent.parseJson(response.getContent());
	}

	public static void parseCmdContent(QDResponse response, final XmlContent onContent) {
		// The fileenc property is passed to the parser unchanged as the character encoding.
		String encoding = response.getProp(QDCmdUtil.fileenc);
		InputStream is = null;
		boolean zip = response.getPropToInt(QDCmdUtil.datazip) == 1;
		// Compressed bodies are inflated fully into memory first, and decompress closes the
		// response stream. Any failure here, parse errors included, is only logged.
		if (zip) {
			try {
				is = new ByteArrayInputStream(decompress(response.getContentStream()));
				onContent.parseXml(is, encoding);
			} catch (Exception e) {
				QDLog.e(TAG, "", e);
			}

		} else {
			is = response.getContentStream();
			try {
				onContent.parseXml(is, encoding);
			} catch (XmlPullParserException e) {
				QDLog.e(TAG, "", e);
			} catch (IOException e) {
				QDLog.e(TAG, "", e);
			} finally {
				// The plain path closes the response stream after parsing, whether or not the
				// parser threw.
				try {
					is.close();
				} catch (IOException e) {
					QDLog.e(TAG, "", e);
				}
			}
		}
	}

	public static interface XmlContent {
		public void parseXml(InputStream is, String encoding) throws XmlPullParserException, IOException;
	}

	public static interface JsonContent {
		public void parseJson(String jsonStr);
	}

	/**
	 * Inflates zlib-format data in 1024-byte chunks until read returns no more bytes. An
	 * IOException ends the loop and returns whatever was read so far. The result is also logged as
	 * UTF-8 text, and both streams are closed before returning.
	 */
	public static byte[] decompress(InputStream is) {
		InflaterInputStream iis = new InflaterInputStream(is);
		ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
		try {
			int i = 1024;
			byte[] buf = new byte[i];

			while ((i = iis.read(buf)) > 0) {
				o.write(buf, 0, i);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] byteString = o.toByteArray();
		try {
			QDLog.e("decompress zip", "byte length" + byteString.length);
			String str = new String(byteString, "utf8");
			QDLog.e("decompress zip", str + "");
			QDLog.e("decompress zip", "str length " + str.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			iis.close();
			is.close();
			o.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteString;
	}

	/**
	 * Works like decompress but returns the bytes decoded as UTF-8, or an empty string if that
	 * decoding throws.
	 */
	public static String decompressToStr(InputStream is) {
		InflaterInputStream iis = new InflaterInputStream(is);
		ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
		try {
			int i = 1024;
			byte[] buf = new byte[i];

			while ((i = iis.read(buf)) > 0) {
				o.write(buf, 0, i);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] byteString = o.toByteArray();
		String str = "";
		try {
			QDLog.e("decompress zip", "byte length" + byteString.length);
			str = new String(byteString, "utf8");
			QDLog.e("decompress zip", str + "");
			QDLog.e("decompress zip", "str length " + str.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			iis.close();
			is.close();
			o.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
}
