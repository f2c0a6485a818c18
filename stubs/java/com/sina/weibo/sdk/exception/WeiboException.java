// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.exception.WeiboException
// (the SDK is not served by any registry here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, Throwable cause) {
		super(message, cause);
	}
}
