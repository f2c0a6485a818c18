// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.auth.AuthInfo
// (the SDK is not served by any registry here). Holds the app's key, redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	/**
	 * Keeps no argument, unlike the real class.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
