// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.net.WeiboParameters
// (the SDK is not served by any registry here): the parameters of one Open API request.
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * The app key is dropped; the real class keeps it.
	 */
	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
		mParams.put(key, value);
	}

	/** key=value pairs joined with '&', URL-encoded in UTF-8. */
	public String encodeUrl() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
