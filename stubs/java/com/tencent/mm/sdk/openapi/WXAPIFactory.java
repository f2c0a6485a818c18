// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) class openapi.WXAPIFactory
// (the SDK is not served by any registry here with this package name). There is no WeChat app
// on this device: the IWXAPI it makes plays WeChat and its user. What the user does in WeChat is
// chosen by the caller (a test) beforehand with the static methods below; each choice is used by
// the next request of its kind only. With nothing chosen the user backs out (ERR_USER_CANCEL).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	static final Object CANCEL = new Object();
	static final Object ERROR = new Object();

	/** Next sign-in: an openid (String), CANCEL, ERROR or null (= cancel). */
	private static Object sNextLogin = null;
	/** Next payment: paid only when a test armed it. */
	private static boolean sNextPayPaid = false;

	/** The user authorises as WeChat user openid: SendAuth.Resp ERR_OK with code "code_" + openid. */
	public static synchronized void nextLogin(String openid) {
		sNextLogin = openid;
	}

	/** The user backs out of the sign-in (ERR_USER_CANCEL). */
	public static synchronized void nextLoginCancel() {
		sNextLogin = CANCEL;
	}

	/** The user refuses the sign-in (ERR_AUTH_DENIED). */
	public static synchronized void nextLoginError() {
		sNextLogin = ERROR;
	}

	/**
	 * The user pays the next PayReq: WeChat Pay tells the merchant's server (notify.ashx) and
	 * answers ERR_OK. Without this call every payment ends ERR_USER_CANCEL, unpaid.
	 */
	public static synchronized void nextPayPaid() {
		sNextPayPaid = true;
	}

	static synchronized Object takeNextLogin() {
		Object next = sNextLogin;
		sNextLogin = null;
		return next;
	}

	static synchronized boolean takeNextPayPaid() {
		boolean paid = sNextPayPaid;
		sNextPayPaid = false;
		return paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context, appId);
	}
}
