// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.utils.LogUtil
// (the SDK is not served by any registry here): logs through android.util.Log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}
