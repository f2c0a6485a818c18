// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) interface com.sina.weibo.sdk.net.RequestListener
// (the SDK is not served by any registry here).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
