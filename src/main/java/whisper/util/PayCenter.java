/*
 * CreateSystemOrder stores the order in AppStatus.mPayInfo, then on a worker thread posts it to
 * the order server; a returned billno goes to WeChat or to Alipay's PayTask. Every failure is
 * shown as a toast and reported through sendResult, and toasts go through mMainHandler because
 * createOrder and payByAlipay run on the worker thread.
 */
package whisper.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.PayInfo;

/**
 * 支付中心: creates the order on the pay server, then hands it to the chosen payment channel.
 * <br/>
 * The outcome goes to the handler given to the constructor (none when it is null):
 * 102 paid, 101 not paid (obj = the context, so ChatLine can offer the pay choice again).
 * WeChat pay answers through wxapi.WXPayEntryActivity, which posts 101/102 to ChatlineHandler.
 */
public class PayCenter {
	private static final String TAG = "PayCenter";
	private static final String CREATE_ORDER_URL = "http://pay.example/newpay/meme/CreateOrder.ashx";
	private static final String NOTIFY_URL = "http://pay.example/newpay/meme/notify.ashx";
	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private static final int PAY_FAIL = 101;
	private static final int PAY_SUCCESS = 102;

	/** Where WXPayEntryActivity reports the WeChat payment handed over last: that PayCenter's handler. */
	public static Handler ChatlineHandler;

	private Context mContext;
	private Handler mHandler;
	/**
	 * Bound to the main Looper so toasts can be shown from the order thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public PayCenter(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * 创建订单并支付
	 * @param userid   用户名
	 * @param amount   金额（元）
	 * @param cash     到账币数
	 * @param payType  0 充值币，1 VIP，2 聊天充值
	 * @param channel  3 支付宝，8 微信，5/6/7 短信（按运营商），0 无短信支付
	 * @param ext      VIP 套餐 1/2，否则 0
	 * @param hostidx  主播idx 或 "0"
	 * @param subject  订单标题
	 * @param body     订单内容，如 "2;4000"
	 */
	public void CreateSystemOrder(final String userid, final int amount, final int cash, final int payType,
			final int channel, final int ext, final String hostidx, final String subject, final String body) {
		final PayInfo payInfo = new PayInfo();
		payInfo.type = payType;
		payInfo.payType = payType;
		payInfo.userid = userid;
		payInfo.amount = amount;
		payInfo.cash = cash;
		payInfo.vvtext = ext;
		payInfo.subject = subject;
		payInfo.content = body;
		// Stored before the channel check, so even the channel 0 case leaves this order as the
		// current one.
		AppStatus.mPayInfo = payInfo;

		// 无短信支付通道: 不下单, 由调用方改选支付宝/微信
		if (channel == 0) {
			// Runs on the caller's thread, so the 101 message is queued before this method
			// returns.
			sendResult(PAY_FAIL);
			return;
		}

		// The network call and PayTask.pay both block, so they run on a named worker thread that
		// is neither kept nor joined.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String billno = createOrder(userid, amount, cash, payType, channel, ext, hostidx, subject, body);
				if (billno == null) {
					sendResult(PAY_FAIL);
					return;
				}
				// orderID is set on the object already stored in AppStatus.mPayInfo, so it shows
				// there too.
				payInfo.orderID = billno;
				if (channel == 8) {
					payByWeChat(billno);
				} else {
					// 支付宝(3); 短信(5/6/7)同样交给计费方, 结果同支付宝
					payByAlipay(billno, amount, subject, body);
				}
			}
		}, TAG).start();
	}

	/**
	 * Returns the order id, or null when the pay server refused or could not be reached.
	 */
	private String createOrder(String userid, int amount, int cash, int payType, int channel, int ext,
			String hostidx, String subject, String body) {
		Map<String, String> postData = new HashMap<String, String>();
		postData.put("userid", userid);
		postData.put("amount", String.valueOf(amount));
		postData.put("cash", String.valueOf(cash));
		postData.put("paytype", String.valueOf(payType));
		postData.put("channel", String.valueOf(channel));
		postData.put("ext", String.valueOf(ext));
		postData.put("hostidx", hostidx);
		postData.put("subject", subject);
		postData.put("body", body);
		String msg = "网络异常，请稍后重试";
		try {
			// postRequest returns an empty string on failure, which makes the JSONObject
			// constructor throw and keeps the default network message.
			String result = GetJson.postRequest(CREATE_ORDER_URL, postData);
			DebugLog.i(TAG, "CreateOrder result:" + result);
			JSONObject orderJson = new JSONObject(result);
			// Success needs ret to be "1" (optString also turns a number 1 into "1"); a missing
			// billno throws and lands in the catch.
			if ("1".equals(orderJson.optString("ret"))) {
				return orderJson.getString("billno");
			}
			msg = orderJson.optString("msg", "订单创建失败");
		} catch (Exception e) {
			e.printStackTrace();
		}
		showToast("创建订单失败:" + msg);
		return null;
	}

	/** Runs on the order thread: PayTask.pay blocks until the payment ends. */
	private void payByAlipay(String billno, int amount, String subject, String body) {
		// Values sit inside double quotes as is, so subject and body must not contain a quote;
		// total_fee is the amount argument.
		String orderInfo = "out_trade_no=\"" + billno + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + amount + "\"&notify_url=\"" + NOTIFY_URL + "\"";
		// Casts mContext to Activity, so the constructor must get an Activity whenever this
		// channel can be chosen.
		String result = new PayTask((Activity) mContext).pay(orderInfo, true);
		DebugLog.i(TAG, "Alipay result:" + result);
		String resultStatus = "";
		// Takes the text between resultStatus={ and the next }, e.g. resultStatus={9000};memo={}
		// gives 9000; a reply without that key leaves it empty, which counts as failure.
		int start = result.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			resultStatus = result.substring(start, result.indexOf('}', start));
		}
		if (resultStatus.equals("9000")) {
			showToast("支付成功!");
			sendResult(PAY_SUCCESS);
		} else {
			showToast(resultStatus.equals("6001") ? "支付宝支付结果：用户取消" : "支付宝支付结果：支付失败");
			sendResult(PAY_FAIL);
		}
	}

	/** The result comes back through wxapi.WXPayEntryActivity to ChatlineHandler. */
	private void payByWeChat(String billno) {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, WECHAT_APP_ID);
		api.registerApp(WECHAT_APP_ID);
		PayReq req = new PayReq();
		req.appId = WECHAT_APP_ID;
		// The billno from the order server is sent as the prepay id.
		req.prepayId = billno;
		// Set before sendReq so the reply cannot arrive before the handler is in place.
		ChatlineHandler = mHandler;
		api.sendReq(req);
	}

	private void sendResult(int what) {
		// With no handler the result is dropped silently.
		if (mHandler == null) {
			return;
		}
		if (what == PAY_FAIL) {
			mHandler.obtainMessage(PAY_FAIL, mContext).sendToTarget();
		} else {
			mHandler.obtainMessage(what).sendToTarget();
		}
	}

	private void showToast(final String text) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
