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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

class WXApiImpl implements IWXAPI {

	/** The merchant's payment notice address and key, as configured with WeChat Pay. */
	private static final String NOTIFY_URL = "http://pay.example/newpay/meme/notify.ashx";
	private static final String MERCHANT_KEY = "whisper_meme_key";

	private Context mContext;
	private String mAppId;

	WXApiImpl(Context context, String appId) {
		mContext = context.getApplicationContext();
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		mAppId = appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	/** Nothing to show: the stand-in WeChat has no screen of its own. */
	@Override
	public boolean openWXApp() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req instanceof SendAuth.Req) {
			Object next = WXAPIFactory.takeNextLogin();
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.state = ((SendAuth.Req) req).state;
			if (next instanceof String) {
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = "code_" + next;
			} else if (next == WXAPIFactory.ERROR) {
				resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
			} else {
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			deliver(".wxapi.WXEntryActivity", resp);
			return true;
		}
		if (req instanceof PayReq) {
			final boolean paid = WXAPIFactory.takeNextPayPaid();
			final PayResp resp = new PayResp();
			resp.prepayId = ((PayReq) req).prepayId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!paid) {
						resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
					} else if (notifyMerchant(resp.prepayId)) {
						resp.errCode = BaseResp.ErrCode.ERR_OK;
					} else {
						resp.errCode = BaseResp.ErrCode.ERR_COMM;
					}
					deliver(".wxapi.WXPayEntryActivity", resp);
				}
			}, "WXPay").start();
			return true;
		}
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

	/**
	 * WeChat Pay's server-to-server notice that order billno is paid:
	 * POST billno, status=TRADE_SUCCESS, sign=md5(billno + "TRADE_SUCCESS" + key).
	 */
	private static boolean notifyMerchant(String billno) {
		try {
			String form = "billno=" + URLEncoder.encode(billno, "UTF-8") + "&status=TRADE_SUCCESS&sign="
					+ md5(billno + "TRADE_SUCCESS" + MERCHANT_KEY);
			HttpURLConnection conn = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				while (in.read() != -1) {
				}
				in.close();
			}
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
