/*
 * Links the signed-in user's account to QQ, WeChat, Sina Weibo, a mobile number or a Zalveren
 * account, and runs QQ, WeChat and Weibo authorization for login. Each flow starts with a public
 * init or bind call and gets its result in an SDK callback or an AsyncTask. In login mode it then
 * hands the credentials to the optional loginHandler; otherwise it posts a signed bind request and
 * updates the shared AppStatus.m_LoginUserInfo bind flags and profile. operationType is read when
 * a callback fires, not when the flow starts, so it must stay fixed while an authorization is
 * pending. mContext is cast to Activity, and in the third-party bind result to
 * AccountBindingActivity, so it must be one of these; Weibo also needs the host to relay
 * onActivityResult to callBackSinaWeiBo.
 */
package whisper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalveren.hz.meme.AccountBindingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.SLWBAccessTokenKeeper;
import whisper.entity.SLWBLogoutAPI;
import whisper.entity.TencentLoginSDK;

/**
 * 
 * 用户绑定操作
 *
 */
public class UserBindOperation {
	private final String TAG = "UserBindOperation";
	/**
	 * Callbacks compare only against OPERATION_TYPE_LOGIN, so any other value, not just
	 * OPERATION_TYPE_BIND, takes the bind path.
	 */
	public final static int OPERATION_TYPE_BIND = 0;				//绑定
	public final static int OPERATION_TYPE_LOGIN = 1;				//登录
	
	/**
	 * These codes are sent as the bindtype field and are hashed into the bind sign, so they must
	 * match the server's numbering (1 QQ, 2 WeChat, 3 Sina Weibo).
	 */
	public final static int BIND_TYPE_QQ = 1;						//绑定类型-腾讯QQ
	public final static int BIND_TYPE_WEIXIN = 2;					//绑定类型-微信
	public final static int BIND_TYPE_SINA_WEIBO = 3;				//绑定类型-新浪微博
	public final static int BIND_TYPE_ZALVEREN = 4;					//绑定类型-天格
	public final static int BIND_TYPE_MOBILE = 5;					//绑定类型-手机号码
	
	/**
	 * Must be an Activity, because initQQ, initSinaWeiBo and the bind tasks cast it.
	 */
	private Context mContext;
	/**
	 * Read when an authorization callback arrives, so a setOperationType call made mid-flow
	 * changes which path the result takes.
	 */
	private int operationType;										//操作类型
	private AuthInfo mAuthInfo;										//新浪微博授权信息
	/**
	 * Created once and kept, so the onActivityResult relay in callBackSinaWeiBo reaches the same
	 * handler that started authorize.
	 */
	private SsoHandler mSsoHandler;									//新浪微博授权实例
	/**
	 * Created lazily by initQQ; initOpenidAndToken stores the token and openid here, and the QQ
	 * bind reads the openid back from it.
	 */
	private Tencent mTencent;										//腾讯实例
	private TencentLoginSDK mTencentLogin;
	private IWXAPI mWeixinAPI;										//微信API
	/**
	 * Holds the UserInfo request created by getTencentUserInfo; each call replaces it.
	 */
	private UserInfo mTencentInfo;
	/**
	 * May be null. It receives what codes 1925 (QQ login JSON), 1926 (Weibo token) and 1927
	 * (mobile bind result as a Boolean).
	 */
	private Handler loginHandler;
	
	/**
	 * Without a handler, login-mode results are never forwarded, and a successful mobile bind
	 * finishes the Activity instead of sending a message.
	 */
	public UserBindOperation(Context mContext, int operationType){
		this.mContext = mContext;
		this.operationType = operationType;
	}
	
	public UserBindOperation(Context mContext, int operationType, Handler loginHandler){
		this.mContext = mContext;
		this.operationType = operationType;
		this.loginHandler = loginHandler;
	}
	/**
	 * 设置用户操作类型
	 * @param operationType
	 */
	public void setOperationType(int operationType){
		this.operationType = operationType;
	}
	/**
	 * 绑定/登陆腾讯QQ
	 */
	public void bindQQ(){
		// Relies on the shared bind flags, which inquiryBindState or a successful bind task sets.
		if(AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindQQ()){
			Toast.makeText(mContext, "已绑定", Toast.LENGTH_LONG).show();
		}else{
			//TODO 绑定QQ
			Toast.makeText(mContext, "准备绑定",  Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 绑定/登陆新浪微博
	 */
	public void bindSinaWeiBo(){
		if(AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindSinaWeiBo()){
			Toast.makeText(mContext, "已绑定", Toast.LENGTH_LONG).show();
		}else{
			//TODO 绑定新浪微博
			Toast.makeText(mContext, "准备绑定",  Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 绑定手机
	 * <br/>
	 * varifyCode:验证码-手机获取验证码，保存至服务器
	 */
	public void bindMobile(String mobileNum, String varifyCode){
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once.
		bindMobileTask mBMT = new bindMobileTask();
		mBMT.execute(mobileNum, varifyCode);
	}
	/**
	 * 绑定天格
	 * <br/>
	 * tianteUserName：天格用户id
	 * tianjePwd：天格密码
	 */
	public void bindZalveRen(String tianteUserName, String tianjePwd){
		bindZalveRenTask mBTG = new bindZalveRenTask();
		mBTG.execute(tianteUserName, tianjePwd);
	}
	/**
	 * 腾讯QQ登录验证回调
	 */

	IUiListener tencentLoginListener = new IUiListener(){
		// ret starts at -1, so a missing or unreadable "ret" counts as failure. This method only
		// logs and toasts; onComplete carries on after it either way.
		protected void doComplete(JSONObject values){
			DebugLog.i(TAG, "tencentLoginListener 登录验证 ,返回json:"+values.toString());
			int ret = -1;
			try {
				if (!values.isNull("ret")) {
					ret = values.getInt("ret");
				}
			} catch (Exception e) {
			}
			if (ret != 0) {
				Toast.makeText(mContext, "登录验证异常，请核对...", Toast.LENGTH_SHORT).show();
			}
		}
		@SuppressWarnings("static-access")
		public void onComplete(Object response){
			// The SDK passes an Object; a null or empty JSON object is rejected before any field
			// is read.
			if (null == response) {
				Toast.makeText(mContext, "登录验证异常，请核对...", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonResponse = (JSONObject)response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				Toast.makeText(mContext, "登录验证异常，请核对...", Toast.LENGTH_SHORT).show();
				return;
			}
			String openid = null;
			if (jsonResponse.has("openid")) {
				try {
					openid = jsonResponse.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// initOpenidAndToken must run before getTencentUserInfo, because that method proceeds
			// only when mTencent's session is valid.
			doComplete((JSONObject)response);
			initOpenidAndToken((JSONObject)response);
			// Login mode forwards the whole response JSON, not just the openid, and only when an
			// openid was present.
			if(operationType == OPERATION_TYPE_LOGIN){
				if(openid == null){
					Toast.makeText(mContext, "授权信息异常，请核对...", Toast.LENGTH_SHORT).show();
				}else{
					if(loginHandler!=null){
						loginHandler.sendMessage(loginHandler.obtainMessage(1925, jsonResponse));//发送QQ用户登录信息
					}
				}
			}else{
				getTencentUserInfo();
			}
		}
		public void onCancel(){
			DebugLog.i(TAG, "onCancel: ");
		}
		// Errors and cancels are only logged; the user sees no toast here.
		public void onError(UiError e){
			DebugLog.i(TAG, "onError: " + e.errorDetail);
		}
	};
	/**
	 * 腾讯QQ用户信息获取回调
	 */
	IUiListener tencentUserListener = new IUiListener() {
		
		@Override
		public void onError(UiError e) {
			
		}
		
		@Override
		public void onComplete(Object response) {
			DebugLog.i(TAG, "QQ登录取用户信息: " + response);
			JSONObject json = (JSONObject) response;
			try {
				// Only ret == 0 continues; any other value drops the bind silently. A gender of
				// "男" maps to "1" and anything else to "0", so "女" gives "0".
				if(json.has("ret") && json.getInt("ret") == 0){
					Map<String, String> postData = new HashMap<String,String>();
					postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx());
					postData.put("pwd", AppStatus.m_LoginUserInfo.getPass());
					// The openid comes from mTencent, where initOpenidAndToken stored it, not from
					// this profile response.
					postData.put("openid", mTencent.getOpenId());
					postData.put("nickname", json.getString("nickname").trim());
					postData.put("face", json.getString("figureurl_qq_2"));
					postData.put("sex", ""+(json.getString("gender").equals("男")? "1":"0") );
					// bindOtherTask adds bindtype and the sign to this map before posting it.
					bindOtherTask mBOT = new bindOtherTask(BIND_TYPE_QQ);
					mBOT.execute(postData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onCancel() {
			
		}
	};

	/**
	 * 初始化腾讯QQ实例
	 */
	public void initQQ(){
		// The instance is created once and reused; login is started again on every call.
		if(mTencent == null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		}
		// Login requires an Activity context; the result arrives in tencentLoginListener.
		mTencent.login((Activity)mContext, "all", tencentLoginListener);
	}
	/**
	 * 初始化微信登陆实例
	 */
	public void initWeChat(){
		if(mWeixinAPI == null){
			mWeixinAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
		}
		// 检测手机有没有安装
		if (!mWeixinAPI.isWXAppInstalled()) {
			// 没有安装
	    	Toast.makeText(mContext, "没有安装微信,无法执行此操作!", Toast.LENGTH_LONG).show();
		}else{
			// The scope asks for profile, base and timeline access. state is fixed from
			// operationType at send time, so later mode changes don't alter this request.
			SendAuth.Req req = new SendAuth.Req();
	    	req.scope = "snsapi_userinfo,snsapi_base,post_timeline";
	    	// The app is registered with WeChat before the request is sent.
	    	mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");//将应用注册到微信
	    	if(operationType == OPERATION_TYPE_LOGIN){
	    		req.state = "MEME_AUTH_LOGIN";
	    	}else{
	    		req.state = "MEME_AUTH_BIND";
	    	}
	    	mWeixinAPI.sendReq(req); 
		}
	}
	/**
	 * 初始化SinaWeiBo实例
	 */
	public void initSinaWeiBo(){
		new SLWBLogoutAPI(mContext, "YOUR_WEIBO_APP_KEY", SLWBAccessTokenKeeper.readAccessToken(mContext));
		if(mAuthInfo == null){
			// The auth info (app key, redirect URL, scope list) is built once and reused for every
			// authorization.
			mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "http://redirect.example/",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		// The SsoHandler is bound to the Activity passed here, so later results must come through
		// callBackSinaWeiBo on this same object.
		if(null == mSsoHandler && mAuthInfo != null){
			mSsoHandler = new SsoHandler((Activity)mContext, mAuthInfo);
		}
		if (null != mSsoHandler) {
			mSsoHandler.authorize(new AuthListener());
		} else {
			Toast.makeText(mContext, "setWeiboAuthInfo:", Toast.LENGTH_LONG).show();
			LogUtil.e("UserBindOperation", "Please setWeiboAuthInfo(...) for first");
		}
	}
	/**
	 * 新浪微博授权回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void callBackSinaWeiBo(int requestCode, int resultCode, Intent data){
		// Does nothing if initSinaWeiBo never ran on this instance, since no handler exists to
		// finish the authorization.
		if(mSsoHandler != null){
			/**
			 * 在发起授权的 Activity 的 onActivityResult() 方法中，
			 * 调用 SsoHandler 实例的 authorizeCallBack() 接口完成SSO授权，
			 * 授权结果通过 WeiboAuthListener 接口回调。
			 */
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * 获取验证码
	 * @param mobiles String 
	 * @return Boolean 始终返回false，请求在后台线程中发送
	 */
	public Boolean getVarifyCode(String mobiles){
    	// The sign is md5(md5(mobiles + AppStatus.Key)), computed on the caller's thread before
    	// the request thread starts.
    	final String sign = Utility.md5(Utility.md5(mobiles + AppStatus.Key));  //签名
    	Boolean sendFlag = false;
    	// The request runs on a new thread, so the method returns at once. Failures only print a
    	// stack trace, and the caller gets no result callback.
    	new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String, String> postData = new HashMap<String, String>();
		    	postData.put("telephone", mobiles);
		    	postData.put("sign", sign);
		    	try {
					String result = GetJson.postRequest("https://api.example/api/Sms/SendIdentifyingCode", postData);
					JSONObject inqueryJsonObj = new JSONObject(result);
					if(inqueryJsonObj.has("Code")){
						inqueryJsonObj.getInt("Code");
					}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
			}
			
		}).start();
    	
		return sendFlag;
	}
	/**
	 * 初始化OpenId和Token
	 * @param jsonObject
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws on any missing key, which the catch swallows; the token and openid are
        // stored only when all three values are non-empty, otherwise mTencent keeps its earlier
        // state.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
            	mTencent.setAccessToken(token, expires);
            	mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }
	/**
	 * 获取腾讯QQ用户信息
	 */
	private void getTencentUserInfo(){
		// With no instance or an invalid session, nothing happens: no request, no callback, no
		// toast.
		if (mTencent != null && mTencent.isSessionValid()) {
            mTencentInfo = new UserInfo(mContext, mTencent.getQQToken());
            mTencentInfo.getUserInfo(tencentUserListener);
        }
	}
	
	
	/**
	 * Receives the Weibo SSO result. Login mode forwards the saved token; bind mode fetches the
	 * user's profile and then posts a bind with it.
	 */
	private class AuthListener implements WeiboAuthListener{

		@SuppressWarnings("static-access")
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A null or invalid token ends the flow without any message to the user.
			if (accessToken != null && accessToken.isSessionValid()) {
            	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            	String date = format.format(new Date(accessToken.getExpiresTime()));
            	
            	// 保存 Token
				SLWBAccessTokenKeeper.writeAccessToken(mContext, accessToken);
				// The token has already been saved by this point, so the login handler and later
				// launches see the same token.
				if(operationType == OPERATION_TYPE_LOGIN){
					if(loginHandler!=null){
						loginHandler.sendMessage(loginHandler.obtainMessage(1926, accessToken));//发送新浪微博用户登录信息
					}
				}else{
					// The bind path calls users/show with the token and uid, then builds the bind
					// request from the parsed profile.
					String sinaUid = accessToken.getUid();
					WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY"); 
					params.put("access_token", accessToken.getToken()); 
					params.put("uid", sinaUid); 
					
					final AsyncWeiboRunner mAWR = new AsyncWeiboRunner(mContext);
					RequestListener mLisnter = new RequestListener(){
						@Override
						public void onComplete(String response) {
							if (!TextUtils.isEmpty(response)) {
					            // 将JSON串解析成用户对象
								SinaWeiBoSDKUser user = SinaWeiBoSDKUser.parse(response);
					            if (null != user) {
					            	Map<String, String> postData = new HashMap<String,String>();
									postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx());
									postData.put("pwd", AppStatus.m_LoginUserInfo.getPass());
									// The value sent as openid is the access token string, and
									// that same string goes into the sign.
									postData.put("openid", accessToken.getToken());
									postData.put("nickname", user.screen_name);
									postData.put("face", user.avatar_large);
									// A gender of "m" maps to "1" and anything else to "0", so "f"
									// gives "0".
									postData.put("sex", ""+(user.gender.equals("m")? "1":"0") );
									bindOtherTask mBOT = new bindOtherTask(BIND_TYPE_SINA_WEIBO);
									mBOT.execute(postData);
					            } else {
					                // When parsing fails, the raw response text is shown as the
					                // toast.
					                Toast.makeText(mContext, response, Toast.LENGTH_LONG).show();
					            }
							}
						}

						@Override
						public void onWeiboException(WeiboException e) {
							LogUtil.e("UserBindOperation", e.getMessage());
					        SinaWeiBoSDKErrorInfo info = SinaWeiBoSDKErrorInfo.parse(e.getMessage());
					        Toast.makeText(mContext, info.toString(), Toast.LENGTH_LONG).show();
						}
					};
					mAWR.requestAsync("https://api.weibo.com/2/users/show.json", params, "GET", mLisnter);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
            Toast.makeText(mContext, 
            		arg0.getMessage(), 
                    Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
            Toast.makeText(mContext, 
            		"取消授权", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * 绑定手机
	 * <br/>
	 * 参数： telephone：手机号；identifyingCode：验证码；introducer: 介绍人用户名；key ：手机唯一标识码；idx：美么id；pwd：pwd；sign：该字段的md5值；
	 *
	 */
	private class bindMobileTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> postData = new HashMap<String,String>();
			// The sign is a double md5 over telephone, code, IMEI, useridx, password and Key,
			// joined in that order. The server must hash the same order.
			String sign = Utility.md5(Utility.md5( params[0] + params[1]+ AppStatus.IMEI + AppStatus.m_LoginUserInfo.getUseridx()+ AppStatus.m_LoginUserInfo.getPass() + AppStatus.Key));
			postData.put("sign", sign);
			postData.put("telephone", params[0]);
			postData.put("identifyingCode", params[1]);
			postData.put("introducer", "");
			postData.put("intronum", "");
	    	postData.put("key", AppStatus.IMEI);
	    	postData.put("idx", AppStatus.m_LoginUserInfo.getUseridx());
	    	postData.put("pwd", AppStatus.m_LoginUserInfo.getPass());
	    	// result stays "" if the post throws. onPostExecute then fails to parse it, and the
	    	// catch branch reports failure and sends 1927 false.
	    	String result = "";
	    	try {
	    		result = GetJson.postRequest("https://api.example/api/Sms/CheckIdentifyingCode", postData);
	    		DebugLog.i("UserBindOperation", "bindMobile result:" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject bindMobileJsonObj = new JSONObject(result);
				// Success needs Code == 1. The mobile flag is set, then 1927 true is sent to the
				// handler if there is one, otherwise the Activity is finished.
				if(bindMobileJsonObj.has("Code") && bindMobileJsonObj.getInt("Code")==1){
					Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindMobile(true);
					if(loginHandler!=null){
						loginHandler.sendMessage(loginHandler.obtainMessage(1927, true));//发送验证结果
					}else{
						Activity baseActivity = (Activity)mContext;
						baseActivity.finish();
					}
				}else{
					// If Description is missing, getString throws and the catch branch runs, which
					// also sends 1927 false.
					Toast.makeText(mContext, "手机号码绑定失败:" + bindMobileJsonObj.getString("Description").toString(), Toast.LENGTH_LONG).show();
					if(loginHandler!=null){
						loginHandler.sendMessage(loginHandler.obtainMessage(1927, false));//发送验证结果
					}
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "手机号码绑定异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
				if(loginHandler!=null){
					loginHandler.sendMessage(loginHandler.obtainMessage(1927, false));//发送验证结果
				}
				e.printStackTrace();
			}
		};
		
	}
	/**
	 * 绑定天格
	 * <br/>
	 * 参数： tiangeuserid：天格用户id；tiangepwd：md5(天格密码)；useridx：美么idx；hashpwd：md5(美么pwd)；pwd：美么pwd；sign：签名；
	 *
	 */
	private class bindZalveRenTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> postData = new HashMap<String,String>();
			postData.put("tiangeuserid", params[0]);
			// The Zalveren password is sent only as its md5. The login password is sent both as
			// md5 (hashpwd) and as is (pwd).
			postData.put("tiangepwd", Utility.md5(params[1]));
			postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx());
			postData.put("hashpwd", Utility.md5(AppStatus.m_LoginUserInfo.getPass()));
			postData.put("pwd", AppStatus.m_LoginUserInfo.getPass());
			// The sign is a double md5 over userid, md5(password), useridx, md5(login password),
			// login password and Key, in that order.
			String sign = Utility.md5(Utility.md5( params[0] + Utility.md5(params[1])+ AppStatus.m_LoginUserInfo.getUseridx()+ Utility.md5(AppStatus.m_LoginUserInfo.getPass()) +AppStatus.m_LoginUserInfo.getPass() + AppStatus.Key));
			postData.put("sign", sign);
			// Only field names are logged, so the password values never reach the log.
			Set<String> keys = postData.keySet();
			for (String key : keys) {
				// 只记录字段名，不记录密码等取值
				DebugLog.i("UserBindOperation", key);
			}
	    	String result = "";
	    	try {
	    		result = GetJson.postRequest("https://api.example/api/Account/BindZalveren", postData);
	    		DebugLog.i("UserBindOperation", "bindZalveRenTask result:" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject callbackBindJsonObj = new JSONObject(result);
				if(callbackBindJsonObj.has("Code") && callbackBindJsonObj.getInt("Code")==1){
					// Only the first element of Datas is read; an empty array throws and ends in
					// the exception toast. Unlike bindOtherTask, this also copies the level.
					JSONArray userInfoArray = callbackBindJsonObj.getJSONArray("Datas");
					JSONObject userInfoObj = userInfoArray.getJSONObject(0);
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindZalveRen(true);
					AppStatus.m_LoginUserInfo.setNickname(userInfoObj.getString("nickname").trim());
					AppStatus.m_LoginUserInfo.setSex(userInfoObj.getInt("sex"));
					AppStatus.m_LoginUserInfo.setHeadurl(userInfoObj.getString("face").trim());
					AppStatus.m_LoginUserInfo.setLevel(userInfoObj.getInt("level"));
					Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
					// The Activity is finished on success whether or not a loginHandler was given.
					Activity baseActivity = (Activity)mContext;
					baseActivity.finish();
				}else{
					Toast.makeText(mContext, "绑定天歌帐号失败:"+callbackBindJsonObj.getString("Description"), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "绑定天歌帐号异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		};
		
	}
	/**
	 * 
	 * 绑定QQ/微信/新浪微博
	 * <br/>
		参数：
		useridx:美么idx
		pwd:美么pwd
		bindtype:绑定类型，1：QQ,2：微信，3：新浪微博
		openid:授权帐号用户id
		nickname:授权帐号昵称
		face：授权用户头像
		sex：授权用户性别
		sign:md5(md5(useridx+openid+bindtype+nickname+face+sex+pwd+key))
	 */
	private class bindOtherTask extends AsyncTask<Map<String, String>, Void, String>{

		/**
		 * Fixed per task; written to the bindtype field and hashed into the sign.
		 */
		int bindType;
		
		public bindOtherTask(int bindType){
			this.bindType = bindType;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result = "";
			// The caller's map is used directly, so bindtype and sign are added to the same map
			// the callback built.
			Map<String, String> postData = params[0];
			postData.put("bindtype", bindType+"");
			// The sign follows the order
			// md5(md5(useridx+openid+bindtype+nickname+face+sex+pwd+key)); for QQ the bindType
			// part is "1".
			String sign = Utility.md5(Utility.md5(AppStatus.m_LoginUserInfo.getUseridx() + postData.get("openid") + bindType + postData.get("nickname") + postData.get("face") + postData.get("sex") + AppStatus.m_LoginUserInfo.getPass() + AppStatus.Key));
			postData.put("sign", sign);
			DebugLog.i("UserBindOperation", "bindOtherTask bindType:"+postData.get("bindtype"));
			try {
				result = GetJson.postRequest("https://api.example/api/Account/Bind", postData);
				DebugLog.i("UserBindOperation", "API_BIND_USER_OTHER bindResult:" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject callbackBindJsonObj = new JSONObject(result);
				// Code is read without a has check, so a missing Code throws and goes to the
				// catch-all toast.
				if(callbackBindJsonObj.getInt("Code") == 1){
					JSONArray userInfoArray = callbackBindJsonObj.getJSONArray("Datas");
					JSONObject userInfoObj = userInfoArray.getJSONObject(0);
					// Only the Sina Weibo and QQ flags are set here; the profile fields are
					// updated for any bind type.
					if(bindType == BIND_TYPE_SINA_WEIBO){
						AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindSinaWeiBo(true);
					}else if(bindType == BIND_TYPE_QQ){
						AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindQQ(true);
					}
					AppStatus.m_LoginUserInfo.setNickname(userInfoObj.getString("nickname").trim());
					AppStatus.m_LoginUserInfo.setSex(userInfoObj.getInt("sex"));
					AppStatus.m_LoginUserInfo.setHeadurl(userInfoObj.getString("face").trim());
					Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
					// The cast requires the context to be an AccountBindingActivity; a
					// ClassCastException falls into the catch below.
					AccountBindingActivity abaActivity = (AccountBindingActivity)mContext;
					abaActivity.showUserBindInfo();
				}else{
					Toast.makeText(mContext, "绑定帐号失败:"+callbackBindJsonObj.getString("Description") , Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "账号绑定异常,请重新绑定:" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	/**
	 * 查询绑定状态
	 * <br/>
	 * 返回示例：<br/>
	 * {"Code":1,"Datas":[{"IsBindQQ":0,"IsBindWeixin":1,"IsBindSina":0,"IsBindZalveren":0,"IsBindPhone":0}]}
	 */
	public void inquiryBindState(){
		try {
			// The result is used in the same call, so this returns only after the request
			// completes; the caller chooses the thread.
			String result = GetJson.getRequest("https://api.example/api/Account/GetAccountBindStatus?idx="+AppStatus.m_LoginUserInfo.getUseridx());
			DebugLog.i("inquireBindState", "inquiryBindState result:" + result);
			JSONObject inqueryJsonObj = new JSONObject(result);
			// If Code isn't 1 or Datas is missing, all flags keep their earlier values. Otherwise
			// each flag is true only when its key exists and equals 1; for the sample, only WeChat
			// becomes true.
			if(inqueryJsonObj.has("Code") && inqueryJsonObj.getInt("Code")==1 && inqueryJsonObj.has("Datas")){
				JSONArray userBindInfoArray = inqueryJsonObj.getJSONArray("Datas");
				JSONObject userBindInfoObj = userBindInfoArray.getJSONObject(0);
				if(userBindInfoObj.has("IsBindWeixin") && userBindInfoObj.getInt("IsBindWeixin")==1){
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindWeChat(true);
				}else{
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindWeChat(false);
				}
				if(userBindInfoObj.has("IsBindQQ") && userBindInfoObj.getInt("IsBindQQ")==1){
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindQQ(true);
				}else{
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindQQ(false);
				}
				if(userBindInfoObj.has("IsBindSina") && userBindInfoObj.getInt("IsBindSina")==1){
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindSinaWeiBo(true);
				}else{
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindSinaWeiBo(false);
				}
				if(userBindInfoObj.has("IsBindZalveren") && userBindInfoObj.getInt("IsBindZalveren")==1){
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindZalveRen(true);
				}else{
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindZalveRen(false);
				}
				if(userBindInfoObj.has("IsBindPhone") && userBindInfoObj.getInt("IsBindPhone")==1){
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindMobile(true);
				}else{
					AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindMobile(false);
				}
			}
		} catch (Exception e) {
			// A network or parse failure leaves the flags as they were and is only printed.
			e.printStackTrace();
		} 
		
	}
}
