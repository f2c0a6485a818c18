// Stand-in for the Alipay mobile payment SDK class com.alipay.sdk.app.PayTask (the SDK is not
// served by any registry here). There is no Alipay app or cashier here: the stand-in plays Alipay
// and its user. A payment is paid only when the caller (a test) armed it beforehand with
// nextPayPaid(); every other payment ends with the user backing out (resultStatus 6001), unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class PayTask {

	/** The merchant's key, as configured with Alipay. */
	private static final String MERCHANT_KEY = "whisper_meme_key";

	private static boolean sNextPayPaid = false;

	/**
	 * The user pays the next pay() call: Alipay tells the merchant's server at the order's
	 * notify_url and answers resultStatus 9000.
	 */
	public static synchronized void nextPayPaid() {
		sNextPayPaid = true;
	}

	private static synchronized boolean takeNextPayPaid() {
		boolean paid = sNextPayPaid;
		sNextPayPaid = false;
		return paid;
	}

	private Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Pays orderInfo (key="value" pairs joined with '&amp;', among them out_trade_no and
	 * notify_url). Blocks until the payment ends, so it must not run on the main thread.
	 * Returns "resultStatus={code};memo={text};result={...}": 9000 paid, 6001 the user backed out,
	 * 4000 the payment failed (the merchant's server could not be told).
	 */
	public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
		if (!takeNextPayPaid()) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		String billno = field(orderInfo, "out_trade_no");
		String notifyUrl = field(orderInfo, "notify_url");
		if (billno == null || notifyUrl == null || !notifyMerchant(notifyUrl, billno)) {
			return "resultStatus={4000};memo={订单支付失败};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String name) {
		for (String pair : orderInfo.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				String value = pair.substring(eq + 1);
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	/**
	 * Alipay's server-to-server notice that order billno is paid:
	 * POST billno, status=TRADE_SUCCESS, sign=md5(billno + "TRADE_SUCCESS" + key).
	 */
	private static boolean notifyMerchant(String notifyUrl, String billno) {
		try {
			String form = "billno=" + URLEncoder.encode(billno, "UTF-8") + "&status=TRADE_SUCCESS&sign="
					+ md5(billno + "TRADE_SUCCESS" + MERCHANT_KEY);
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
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
