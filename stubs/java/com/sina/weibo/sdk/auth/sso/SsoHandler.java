// Stand-in for the Sina Weibo SDK (weibosdkcore 3.x) class com.sina.weibo.sdk.auth.sso.SsoHandler
// (the SDK is not served by any registry here). There is no Weibo app on this device: the
// stand-in plays the user at the authorisation page. What the user does there is chosen by the
// caller (a test) beforehand with nextLogin / nextLoginError; each choice is
// used by the next authorize() only. With nothing chosen the user backs out (onCancel).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import standin.Next;

public class SsoHandler {

	/** A uid (String), ERROR or nothing (= cancel). */
	private static final Next sNext = new Next();

	/** The user authorises as Weibo user uid: the app gets uid and token "wb_" + uid. */
	public static void nextLogin(String uid) {
		sNext.set(uid);
	}

	/** The authorisation fails (access denied). */
	public static void nextLoginError() {
		sNext.set(Next.ERROR);
	}

	/**
	 * Both arguments are ignored; the real handler uses them to open the Weibo app or its web
	 * page.
	 */
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/**
	 * Answers the listener on the main thread, after this call returns, with what the user chose.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Object next = sNext.take();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (next instanceof String) {
					String uid = (String) next;
					Bundle values = new Bundle();
					values.putString("uid", uid);
					values.putString("access_token", "wb_" + uid);
					values.putString("expires_in", "2592000");
					listener.onComplete(values);
				} else if (next == Next.ERROR) {
					listener.onWeiboException(new WeiboException("access_denied"));
				} else {
					listener.onCancel();
				}
			}
		});
	}

	/**
	 * The answer already reached the listener from authorize(): no Weibo app activity was started,
	 * so there is no activity result to hand on.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
