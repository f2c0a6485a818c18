// Stand-in for the Tencent QQ Open SDK class com.tencent.connect.UserInfo
// (the SDK is not served by any registry here). QQ's get_user_info answer for the session's
// user, built from its openid (the stand-in QQ account has no other data).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/**
	 * Answers on the main thread with {"ret":0,"msg":"","nickname":"QQ用户"+openid,"gender":"男",
	 * "figureurl_qq_1":...,"figureurl_qq_2":...}; without a valid session, onError.
	 */
	public void getUserInfo(final IUiListener listener) {
		final String openid = mToken.getOpenId();
		final boolean valid = mToken.isSessionValid();
		// No request is made; the real call asks QQ's OpenAPI over the network, and its answer
		// also has fields such as province and figureurl.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!valid || openid == null) {
					listener.onError(new UiError(100030, "access token invalid", "no valid session"));
					return;
				}
				String figure = "http://q.qlogo.cn/qqapp/" + mToken.getAppId() + "/" + openid;
				JSONObject values = new JSONObject();
				try {
					values.put("ret", 0);
					values.put("msg", "");
					values.put("nickname", "QQ用户" + openid);
					values.put("gender", "男");
					values.put("figureurl_qq_1", figure + "/40");
					values.put("figureurl_qq_2", figure + "/100");
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				listener.onComplete(values);
			}
		});
	}
}
