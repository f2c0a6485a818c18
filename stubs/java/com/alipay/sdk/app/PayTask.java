// Stand-in for the Alipay mobile payment SDK class com.alipay.sdk.app.PayTask (the SDK is not
// served by any registry here). There is no Alipay app or cashier here: the stand-in plays Alipay
// and its user. A payment is paid only when the caller (a test) armed it beforehand with
// nextPayPaid(); every other payment ends with the user backing out (resultStatus 6001), unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import standin.Next;
import standin.Web;

public class PayTask {

	private static final Next sNextPayPaid = new Next();

	/**
	 * The user pays the next pay() call: Alipay tells the merchant's server at the order's
	 * notify_url and answers resultStatus 9000.
	 */
	public static void nextPayPaid() {
		sNextPayPaid.set(Boolean.TRUE);
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Pays orderInfo (key="value" pairs joined with '&amp;', among them out_trade_no and
	 * notify_url). Blocks until the payment ends, so it must not run on the main thread.
	 * Returns "resultStatus={code};memo={text};result={...}": 9000 paid, 6001 the user backed out,
	 * 4000 the payment failed (the merchant's server could not be told).
	 */
	public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
		// Any orderInfo is accepted here without checking its sign field, which the real Alipay
		// service verifies before paying.
		if (sNextPayPaid.take() == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		String billno = field(orderInfo, "out_trade_no");
		String notifyUrl = field(orderInfo, "notify_url");
		if (billno == null || notifyUrl == null || !Web.notifyPaid(notifyUrl, billno)) {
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
}
