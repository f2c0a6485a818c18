// Stand-in for the Tencent QQ Open SDK class com.tencent.tauth.Tencent
// (the SDK is not served by any registry here). There is no QQ app on this device: the stand-in
// plays the user at QQ's authorisation page. What the user does there is chosen by the caller
// (a test) beforehand with nextLogin / nextLoginError; each choice is used by
// the next login() only. With nothing chosen the user backs out (onCancel).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Next;

public class Tencent {

	/** An openid (String), ERROR or nothing (= cancel). */
	private static final Next sNext = new Next();

	/**
	 * The user authorises as QQ user openid: the listener gets
	 * {"ret":0,"msg":"","openid":openid,"access_token":"qq_"+openid,"expires_in":7776000}.
	 */
	public static void nextLogin(String openid) {
		sNext.set(openid);
	}

	/** The authorisation fails. */
	public static void nextLoginError() {
		sNext.set(Next.ERROR);
	}

	private static Tencent sInstance;

	private QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	/** One instance per process; a different app id replaces it. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !appId.equals(sInstance.mToken.getAppId())) {
			sInstance = new Tencent(appId);
		}
		return sInstance;
	}

	/**
	 * Answers the listener on the main thread, after this call returns, with what the user chose.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		// The activity and scope are ignored, unlike the SDK, which opens QQ or its web page to
		// authorise that scope.
		final Object next = sNext.take();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (next instanceof String) {
					String openid = (String) next;
					JSONObject values = new JSONObject();
					try {
						values.put("ret", 0);
						values.put("msg", "");
						values.put("openid", openid);
						values.put("access_token", "qq_" + openid);
						values.put("expires_in", 7776000);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					listener.onComplete(values);
				} else if (next == Next.ERROR) {
					listener.onError(new UiError(-6, "授权失败", "access denied"));
				} else {
					listener.onCancel();
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, "0");
		mToken.setOpenId(null);
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public String getOpenId() {
		return mToken.getOpenId();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
