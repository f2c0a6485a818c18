/*
 * Receives the payment result that the WeChat SDK returns, forwards it to the rest of the app and
 * closes. onCreate and onNewIntent hand the intent to the SDK, which calls onResp. For responses
 * of type 5, onResp posts message 102 or 101 to PayCenter.ChatlineHandler and shows a toast built
 * by getPayErrorBack. For every response, it sets isPayStop on the ChatRoom instance and finishes.
 */
package com.zalveren.hz.meme.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalveren.hz.meme.ChatRoom;

import whisper.application.AppStatus;
import whisper.util.PayCenter;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == 5)
		{
			// 102 is posted only when errCode is 0 and AppStatus.isOnHook is true. Any other code,
			// or success while isOnHook is false, posts 101. Nothing is posted while
			// ChatlineHandler is null.
			if (resp.errCode == 0 && AppStatus.isOnHook)
			{// 支付成功，需要去验证
				if (PayCenter.ChatlineHandler != null)
				{
					PayCenter.ChatlineHandler.obtainMessage(102).sendToTarget();
				}
			}
			else
			{
				if (PayCenter.ChatlineHandler != null)
				{
					PayCenter.ChatlineHandler.obtainMessage(101).sendToTarget();
				}
			}

			Toast.makeText(this, getPayErrorBack(resp.errCode), Toast.LENGTH_LONG).show();

		}
		// Runs for every response type, not only type 5, and before finish.
		if (ChatRoom.instance != null)
			ChatRoom.instance.isPayStop = true;

		finish();
	}

	/**
	 * Success replaces the prefix with its own text, each known error appends its reason to the
	 * prefix, and an unknown code returns the bare prefix. For example, ERR_USER_CANCEL yields
	 * "微信支付结果：用户取消".
	 */
	private String getPayErrorBack(int errCode)
	{
		String title = "微信支付结果：";
		switch (errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			title = "支付成功!";
			break;
		case BaseResp.ErrCode.ERR_COMM:
			title += "一般错误";

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			title += "用户取消";

			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			title += "认证被否决";
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			title += "不支持错误";
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			title += "发送失败";
			break;

		}
		return title;

	}
}
