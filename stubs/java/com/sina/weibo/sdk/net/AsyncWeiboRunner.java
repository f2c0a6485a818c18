// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.net.AsyncWeiboRunner
// (the SDK is not served by any registry here). Sends the Open API request over HTTP(S) on a
// background thread and answers the listener on the main thread, as the SDK's AsyncTask did.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;

import standin.Web;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	/**
	 * httpMethod "GET" puts the parameters in the query string, "POST" sends them as a form.
	 * A reply other than HTTP 200 reaches the listener as a WeiboException whose message is the
	 * reply body (the Open API's JSON error), like the SDK's WeiboHttpException.
	 */
	public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				WeiboException error = null;
				try {
					body = request(url, params, httpMethod);
				} catch (IOException e) {
					error = new WeiboException(e.getMessage(), e);
				}
				final String result = body;
				final WeiboException exception = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (exception != null) {
							listener.onWeiboException(exception);
						} else {
							listener.onComplete(result);
						}
					}
				});
			}
		}, "AsyncWeiboRunner").start();
	}

	private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
		// The real WeiboParameters can also carry a file upload sent as a multipart POST; here
		// every POST goes as a URL-encoded form.
		String query = params == null ? "" : params.encodeUrl();
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		String target = (!post && query.length() > 0) ? url + (url.contains("?") ? "&" : "?") + query : url;
		return Web.request(target, post ? query : null);
	}
}
