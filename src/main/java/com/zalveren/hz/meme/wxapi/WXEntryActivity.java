package com.zalveren.hz.meme.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.util.DebugLog;
import whisper.util.GetJson;
import whisper.util.Utility;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{

	private IWXAPI api;
	private String TAG = "WXEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		api.handleIntent(getIntent(), this);

		SendAuth.Resp resp = new SendAuth.Resp( getIntent().getExtras() ); 
		int code = resp.errCode;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq arg0)
	{
		DebugLog.i(TAG, "onReq");

	}

	@SuppressWarnings("unused")
	@Override
	public void onResp(BaseResp arg0)
	{
		Bundle bundle = new Bundle();
		Boolean needExit = true;
		DebugLog.i(TAG, "onResp code:" + arg0.errCode);
		switch (arg0.errCode)
		{
			case BaseResp.ErrCode.ERR_OK:
				{
					String code = ((SendAuth.Resp) arg0).code;
					DebugLog.i(TAG, "onResp ERR_OK :用户同意:" + code + "|"
							+ ((SendAuth.Resp) arg0).state);
					switch ( ((SendAuth.Resp) arg0).state)
					{
						case "MEME_AUTH_LOGIN":
							{
								needExit = false;
								DebugLog.i(TAG, "WX_LOGIN_CODE_AUTH code:"
										+ code);
								// 用授权码换取access_token后登录
								getTokenTask mgetTokenTask = new getTokenTask(
										WXEntryActivity.this, 1);
								mgetTokenTask.execute( code );
								break;
							}
						case "MEME_AUTH_BIND":
							{
								needExit = false;
								DebugLog.i(TAG, "WX_LOGIN_CODE_AUTH code:"
										+ code);
								// 用授权码换取access_token后绑定
								getTokenTask mgetTokenTask = new getTokenTask(
										WXEntryActivity.this, 0);
								mgetTokenTask.execute( code );
								break;
							}
					}

					break;
				}
			case BaseResp.ErrCode.ERR_COMM:
				DebugLog.i(TAG, "onResp ERR_COMM:一般错误");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				DebugLog.i(TAG, "onResp ERR_USER_CANCEL:用户取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				DebugLog.i(TAG, "onResp ERR_AUTH_DENIED:认证被否决");
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				DebugLog.i(TAG, "onResp ERR_UNSUPPORT:不支持错误");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				DebugLog.i(TAG, "onResp ERR_SENT_FAILED:发送失败");
				break;
		}
		if (needExit == false)
		{
			return;
		}

		finish();
	}

	// 通过code去获取accesstoken
	private String getToken(String code) throws Exception
	{

		String rspData = "";
		String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WECHAT_APP_ID"
				+ "&secret="
				+ "YOUR_WECHAT_APP_SECRET"
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";

		DebugLog.i(TAG, "getToken request");

		try
		{
			rspData = GetJson.getRequest(path, "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (rspData.equals(""))
		{
			throw new Exception("获取微信Token失败!");
		}
		return rspData;
	}

	/**
	 * 通过access_token、openid获取user_info
	 */
	private String getUserInfo(String access_token, String openID)
			throws Exception
	{
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ access_token + "&openid=" + openID;
		DebugLog.i(TAG, "getUserInfo openid:"+openID);
		
		String rspData = "";

		try
		{
			rspData = GetJson.getRequest(url, "utf-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (rspData.equals(""))
		{
			throw new Exception("获取微信用户信息失败!");
		}
		return rspData;
	}

	/**
	 * 提交微信账号绑定信息
	 */
	private String postBindUser(String url, Map<String, String> postData) throws Exception
	{

		String rspData = "";
		DebugLog.i(TAG, "getUserInfo postBindUser:"+url);

		try
		{
			rspData = GetJson.postRequest(url, postData);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (rspData.equals(""))
		{
			throw new Exception("绑定微信用户信息异常!");
		}
		return rspData;
	}

	private class getTokenTask extends AsyncTask<String, Void, String>
	{
		Context mContext;
		int mOperationType;

		public getTokenTask(Context context, int operationType)
		{
			mContext = context;
			mOperationType = operationType;
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			// try to get access_token
			try
			{
				String access_token = "";
				String openid = "";
				String code = arg0[0];
				String jsonStr = getToken(code);
				DebugLog.i(TAG, "getToken response received");

				JSONObject jsonToken = new JSONObject(jsonStr);
				access_token = jsonToken.getString("access_token");
				openid = jsonToken.getString("openid");
						
				if (mOperationType == 0)
				{ // 调用绑定接口
					jsonStr = getUserInfo(access_token, openid);
					DebugLog.i(TAG, "getUserInfo:" + jsonStr);
					
					  
					JSONObject wechatJsonObj = new JSONObject( jsonStr );
					
					String wx_user_name = wechatJsonObj.getString( "nickname" );
					int wx_sex = wechatJsonObj.getInt("sex")==1?1:0;
					String wx_openID = wechatJsonObj.getString( "openid" );
					String wx_headimgurl = wechatJsonObj.getString( "headimgurl" );
					wx_headimgurl = wx_headimgurl.replaceAll("/0$", "/132"); // 头像改用132x132尺寸
					Map<String, String> postData = new HashMap<String, String>();
					String sign = Utility.md5(Utility.md5( (AppStatus.m_LoginUserInfo.getUseridx()+wx_openID+2+wx_user_name+wx_headimgurl+wx_sex+AppStatus.m_LoginUserInfo.getPass()+AppStatus.Key) ));
					postData.put("sign", sign);
		            postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx());
		            postData.put("openid", wx_openID);
		            postData.put("bindtype", "2");
		            postData.put("nickname", wx_user_name);
		            postData.put("face", wx_headimgurl);
		            postData.put("sex", "" + wx_sex);
		            postData.put("pwd", AppStatus.m_LoginUserInfo.getPass());
		            
		            String url = "http://bind.example/api/Account/Bind";
		            jsonStr = postBindUser(url, postData );
		            DebugLog.i(TAG, "API_BIND_USER_OTHER bindResult:" + jsonStr); 
				}
				

				return jsonStr;
			}
			catch (Exception e )
			{
				e.printStackTrace();
				DebugLog.i(TAG, "getTokenTask Exception:授权信息获取异常,请重新授权!");
				return null;
			}
		}

		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (mOperationType == 0)
			{ // 微信账号绑定
				if( result == null || result == "")
				{
					Toast.makeText(WXEntryActivity.this, "账号绑定异常,请重新绑定!", Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				JSONObject callbackBindJsonObj;
				try
				{
					callbackBindJsonObj = new JSONObject(result);
					if( callbackBindJsonObj.getInt("Code") == 1 )
					{ // 绑定成功
						JSONArray userInfoArray = callbackBindJsonObj
								.getJSONArray("Datas");
						JSONObject userInfoObj = userInfoArray.getJSONObject(0);
						AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindWeChat(true);
						
						AppStatus.m_LoginUserInfo.setNickname( userInfoObj.getString("nickname").trim() ); 
						AppStatus.m_LoginUserInfo.setSex( userInfoObj.getInt("sex") ); 
						AppStatus.m_LoginUserInfo.setHeadurl( userInfoObj.getString("face").trim() ); 
						
						Toast.makeText(WXEntryActivity.this,
								"绑定成功", Toast.LENGTH_LONG).show();
					}
					else
					{ // 绑定失败
						Toast.makeText(WXEntryActivity.this,
								"绑定微信帐号失败:" + callbackBindJsonObj.getString("Description"),
								Toast.LENGTH_LONG).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(WXEntryActivity.this,
							"处理微信绑定返回信息异常!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
					finish();
				}
			}
			else
			{// 微信登录
				try
				{
					String access_token = "";
					String openid = "";
					JSONObject jsonToken = new JSONObject(result);
					access_token = jsonToken.getString("access_token");
					openid = jsonToken.getString("openid");
					Intent intent = new Intent("zalveren.hz.login.action");
					intent.putExtra("access_token", access_token);
					intent.putExtra("openid", openid);
					LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Toast.makeText(WXEntryActivity.this,
							"授权信息获取异常!", Toast.LENGTH_LONG)
							.show();
				}
			}

			finish();
		}

	}

}
