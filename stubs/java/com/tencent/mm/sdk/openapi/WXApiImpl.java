// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): the IWXAPI implementation,
// playing the WeChat app (the SDK is not served by any registry here with this package name).
// Like WeChat, it answers a request by starting the app's <package>.wxapi.WXEntryActivity
// (sign-in) or <package>.wxapi.WXPayEntryActivity (payment) with the response as Intent extras;
// handleIntent decodes them there and calls the activity's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import standin.Next;
import standin.Web;

class WXApiImpl implements IWXAPI {

	/** The merchant's payment notice address, as configured with WeChat Pay. */
	private static final String NOTIFY_URL = "http://pay.example/newpay/meme/notify.ashx";

	private Context mContext;

	WXApiImpl(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public boolean registerApp(String appId) {
		// Always true and registers nothing, unlike the SDK, which registers the app id with
		// WeChat.
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// Always true, unlike the SDK, which checks that the WeChat package is installed.
		return true;
	}

	/** Nothing to show: the stand-in WeChat has no screen of its own. */
	@Override
	public boolean openWXApp() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// No checkArgs runs, and request fields other than state and prepayId are ignored, unlike
		// the SDK.
		if (req instanceof SendAuth.Req) {
			Object next = WXAPIFactory.sNextLogin.take();
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.state = ((SendAuth.Req) req).state;
			if (next instanceof String) {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = "code_" + next;
			} else if (next == Next.ERROR) {
				resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			deliver(".wxapi.WXEntryActivity", resp);
			return true;
		}
		if (req instanceof PayReq) {
			final boolean paid = WXAPIFactory.sNextPayPaid.take() != null;
			final PayResp resp = new PayResp();
			resp.prepayId = ((PayReq) req).prepayId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!paid) {
						resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					} else if (Web.notifyPaid(NOTIFY_URL, resp.prepayId)) {
						resp.errCode = BaseResp.ErrCode.ERR_OK;
					} else {
						resp.errCode = BaseResp.ErrCode.ERR_COMM;
					}
					deliver(".wxapi.WXPayEntryActivity", resp);
				}
			}, "WXPay").start();
			return true;
		}
		// Other request types get false here, where the SDK would pass them on to WeChat.
		return false;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		switch (extras.getInt("_wxapi_command_type")) {
		case 1:
			handler.onResp(new SendAuth.Resp(extras));
			return true;
		case 5:
			handler.onResp(new PayResp(extras));
			return true;
		default:
			return false;
		}
	}

	/** Starts the app's entry activity with the response, on the main thread, after the request returns. */
	private void deliver(final String activity, BaseResp resp) {
		final Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + activity);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}
}
