// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) class openapi.WXAPIFactory
// (the SDK is not served by any registry here with this package name). There is no WeChat app
// on this device: the IWXAPI it makes plays WeChat and its user. What the user does in WeChat is
// chosen by the caller (a test) beforehand with the static methods below; each choice is used by
// the next request of its kind only. With nothing chosen the user backs out (ERR_USER_CANCEL).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import standin.Next;

public class WXAPIFactory {

	/** Next sign-in: an openid (String), ERROR or nothing (= cancel). */
	static final Next sNextLogin = new Next();
	/** Next payment: paid only when a test armed it. */
	static final Next sNextPayPaid = new Next();

	/** The user authorises as WeChat user openid: SendAuth.Resp ERR_OK with code "code_" + openid. */
	public static void nextLogin(String openid) {
		sNextLogin.set(openid);
	}

	/** The user refuses the sign-in (ERR_AUTH_DENIED). */
	public static void nextLoginError() {
		sNextLogin.set(Next.ERROR);
	}

	/**
	 * The user pays the next PayReq: WeChat Pay tells the merchant's server (notify.ashx) and
	 * answers ERR_OK. Without this call every payment ends ERR_USER_CANCEL, unpaid.
	 */
	public static void nextPayPaid() {
		sNextPayPaid.set(Boolean.TRUE);
	}

	/**
	 * Ignores appId, unlike the SDK, which ties the returned api to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiImpl(context);
	}

	/**
	 * Also ignores checkSignature, which the SDK uses to verify WeChat's signing certificate.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiImpl(context);
	}
}
