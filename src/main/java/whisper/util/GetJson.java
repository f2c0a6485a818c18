/*
 * Blocking HTTP helpers: the public methods build the request and decode the reply, all through
 * request, which opens one HttpURLConnection, posts a body when given, requires status 200 and
 * reads the body with readAll. Errors surface as NetAPIException in the strict getRequest and as
 * an empty string in the other variants.
 */
package whisper.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import whisper.exception.NetAPIException;

/**
 * HTTP 请求，返回应答正文
 */
public class GetJson {
	private static final String TAG = "GetJson";
	private static final String CHARSET = "UTF-8";
	/**
	 * Milliseconds: 15 s to connect, 30 s per read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * GET 请求，正文按 UTF-8 解码；连接失败或状态码不为 200 时抛出 NetAPIException
	 */
	public static String getRequest(String url) throws NetAPIException {
		try {
			return new String(request(url, null, null), CHARSET);
		} catch (NetAPIException e) {
			throw e;
		} catch (Exception e) {
			DebugLog.e(TAG, "getRequest " + url + " " + e.toString());
			throw new NetAPIException(e.toString(), e);
		}
	}

	/**
	 * GET 请求，正文按 charset 解码；失败返回 ""
	 */
	public static String getRequest(String url, String charset) {
		try {
			return new String(request(url, null, null), charset);
		} catch (Exception e) {
			DebugLog.e(TAG, "getRequest " + url + " " + e.toString());
			return "";
		}
	}

	/**
	 * 表单 POST（application/x-www-form-urlencoded，UTF-8）；失败返回 ""
	 */
	public static String postRequest(String url, Map<String, String> params) {
		try {
			StringBuilder sb = new StringBuilder();
			// Keys and values are URL-encoded in map iteration order; a null value still sends its
			// key, e.g. a=1&b= for a null b, and a null map ends in the catch.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
				}
			}
			return new String(request(url, "application/x-www-form-urlencoded", sb.toString().getBytes(CHARSET)), CHARSET);
		} catch (Exception e) {
			DebugLog.e(TAG, "postRequest " + url + " " + e.toString());
			return "";
		}
	}

	/**
	 * data 为 null 时 GET，否则以 Content-Type type POST data；返回应答正文，状态码不为 200 时抛出 NetAPIException
	 */
	static byte[] request(String url, String type, byte[] data) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (data != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("Content-Type", type);
				// Fixed-length streaming sends Content-Length up front instead of buffering the
				// whole body inside the connection.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			// Reading the code is what sends a GET when nothing was written above.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				DebugLog.e(TAG, "request " + url + " code:" + code);
				// The code becomes the exception's status string, e.g. 404 gives "404".
				throw new NetAPIException(String.valueOf(code), conn.getResponseMessage());
			}
			return readAll(conn.getInputStream());
		} finally {
			// Runs on every path, after the body is read or after any exception.
			conn.disconnect();
		}
	}

	/**
	 * Reads the stream to the end in 4 KB chunks, holds the whole body in memory, and closes the
	 * stream even when a read fails.
	 */
	static byte[] readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
