package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.counter.AppCounter;
import whisper.db.PDataBase;
import whisper.entity.SLWBAccessTokenKeeper;
import whisper.entity.TencentLoginSDK;
import whisper.entity.User;
import whisper.exception.NetAPIException;
import whisper.service.BackgroudService;
import whisper.socket.Struct;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Des2CodeUtils;
import whisper.util.GetJson;
import whisper.util.SinaWeiBoSDKErrorInfo;
import whisper.util.SinaWeiBoSDKUser;
import whisper.util.UserBindOperation;
import whisper.util.Utility;
import whisper.view.TitleView;

public class Login extends FragmentActivity  implements
		OnClickListener {

	public static final String loginaction = "zalveren.hz.login.action";
	private static final String TAG = "Login";

	// 自定义控件
	private RelativeLayout bairen_title ;
	private RelativeLayout mobile_title ;
	private TextView bairen_title_text ;
	private TextView bairen_line;
	private TextView mobile_title_text ;
	private TextView mobile_line ;
	private LinearLayout mobile_linear ;
	private LinearLayout bairen_linear ;
	private LinearLayout validateLin ;
	private EditText account_edit;
	private EditText pwd_edit;
	
	private EditText moblie_edit ;
	private EditText validate_edit ;
	private TextView user_agreement ;
	
	private Button validate_btn ;
	private Button login_btn ;
	private Button login_mobile_btn ;
	private Button login_mobile_btn2 ;
	private Button login_mobile_btn3 ;

	private TextView btn_login_wechat;
	private TextView btn_login_qq;
	private TextView btn_login_sinablog;

	// 三方登录
	private TencentLoginSDK mTencentLogin;	// QQ登录
	private Tencent mTencent;
	private UserInfo mTencentInfo;
	private IWXAPI mWeixinAPI;				// 微信登录

	// 数据库对象
	private PDataBase db = null;			// 数据库操作
	private UserBindOperation mUBO;			// 用户绑定操作,可传入Handler.
	private String key = null ;				// des算法加密后的手机唯一码
	private String result = null ;			// 账号查询结果
	private User user ;						// 生成的账号
	private String telephone ;				// 手机号码

	// 秒计时
	private TimeCount time;
	
	// 背景Service
	private BackgroudService mBindService = null;

	// 输入法与登录入口类型
	private InputMethodManager imm;
	private String type = null;
	
	// 本地保存第三方登录信息
    private int nThirdPlatFormType;				// 三方平台类型
    private String nThirdPlatFormOpenID;		// 第三方平台用户openID
    private String nThirdPlatFormMobileNum;		// 手机ID
    private String nThirdPlatFormExtData;		// 第三方平台扩展数据

	// Handler业务处理
	@SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int nCommand = msg.what;
			switch (nCommand) {
			case 1042:
				Utility.ToastInfo(getApplicationContext(), "登录成功!");

				Utility.cancelLoadingDialog();
				// 更新上一次登录账号数据
				updateAccount();

				// 下线重登录
				AppStatus.isGuest = false ;
				if(AppStatus.isOnHook && ChatRoom.instance!=null){
					ChatRoom.instance.finish();
				}
				if(type.equals("1") || type.equals("2")){
					AppStatus.isChangeAccount = true ;
					if(mBindService!=null){
						mBindService.startOffline();
					}
				}
				// 如果不是通过游客登录进来,登录成功后直接跳转到首页
				if(type.equals("0")){
					Intent intent = new Intent(Login.this, MainActivity.class);
					startActivity(intent);
				}

				if (AppStatus.myFriendsArray.size() > 0) {
					AppStatus.myFriendsArray.clear();
				}
				// 刷新已关注
				AsyncDataLoader loader = new AsyncDataLoader(
						asyncShowAnchorCallback);
				loader.execute();
				break;
			
			case 1043:
				// 提示服务器连接失败信息
				Toast.makeText(Login.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				Utility.cancelLoadingDialog();
				break;
			case 1041:
				// 提示服务器登录失败信息
				Utility.ToastInfo(Login.this, "服务器登录失败");
				Utility.cancelLoadingDialog();
				break;
			case 1047: {
				if (msg.arg1 >= 4) {
					Toast.makeText(Login.this, "登录模块加载异常",
							Toast.LENGTH_LONG).show();
					Utility.cancelLoadingDialog();
				} else {
					goLogin(msg.arg1, msg.arg2);
				}
			}
				break;
				
			case 2:
				// 查询数据库
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						if (AppStatus.chatedHostArray.size() > 0) {
							AppStatus.chatedHostArray.clear();
						}
						db.selectChatedHost(
								Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), 1);
						DebugLog.e("sang", "Login   获取已搭讪的主播列表  => "
								+ AppStatus.chatedHostArray.size());
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}

				Utility.ToastInfo(getApplicationContext(), "登录成功!");
				finish();
				break;

				// 手机号码、手机ID登录结果,如果无绑定信息请进行绑定
			case 1886:
				DebugLog.i(TAG, "BGS_LG_LOGIN_NOBIND  TYPE:" + msg.arg1);
				Utility.cancelLoadingDialog();
				if (msg.arg2 == 1) {
					final JSONObject jsonCallBack = (JSONObject) msg.obj;
					switch (msg.arg1) {
					case 1:
						// 未绑定QQ帐号
						if(AppStatus.m_LoginUserInfo.mUserBindInfo.getHasBindQQ()){
							Utility.ToastInfo(getApplicationContext(), "未找到该QQ账号绑定信息,请绑定后再使用此方式登录!");
						}else{
							new AlertDialog.Builder(Login.this).setTitle("该QQ账号未绑定么么账号,是否立即绑定!")
							.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										if (mTencent == null) {
											mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", Login.this);
										}
										if (mTencent != null && mTencent.isSessionValid()) {
											mTencentInfo = new UserInfo(Login.this, mTencent.getQQToken());
											mTencentInfo.getUserInfo(tencentUserListener); // 绑定QQ
										}else{
											Utility.ToastInfo(Login.this, "QQ登录信息超时,请重新登录!");
										}
									} catch (Exception e) {
										e.printStackTrace();
										Utility.ToastInfo(Login.this, "获取绑定信息异常,请重新操作!");
									}
								} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
						}
						break;
						
						// 未绑定微信帐号
					case 2:
						if(AppStatus.m_LoginUserInfo.mUserBindInfo.getHasBindWeChat()){
							Utility.ToastInfo(getApplicationContext(), "未找到该微信账号绑定信息,请绑定后再使用此方式登录!");
						}else{
							new AlertDialog.Builder(Login.this).setTitle("该微信账号未绑定么么账号,是否立即绑定!")
							.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										reBindWeChatTask rBWCT = new reBindWeChatTask(); // 绑定微信
										rBWCT.execute(jsonCallBack.getString("extData"), jsonCallBack.getString("openID"));
									} catch (JSONException e) {
										e.printStackTrace();
										Utility.ToastInfo(Login.this, "获取绑定信息异常,请重新操作!");
									}
								} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
						}

						break;
						
						// 未绑定新浪微博帐号
					case 3:
						if(AppStatus.m_LoginUserInfo.mUserBindInfo.getHasBindSinaWeiBo()){
							Utility.ToastInfo(getApplicationContext(), "未找到该新浪微博账号绑定信息,请绑定后再使用此方式登录!");
						}else{
							new AlertDialog.Builder(Login.this).setTitle("该新浪微博账号未绑定么么账号,是否立即绑定!")
							.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										final Oauth2AccessToken accessToken = SLWBAccessTokenKeeper.readAccessToken(Login.this);
										final String sinaOpenID = accessToken.getToken(); // 用户授权码
										String sinaUid = accessToken.getUid();  // 用户UID
										WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
										params.put("access_token", sinaOpenID);
										params.put("uid", sinaUid);

										new AsyncWeiboRunner(Login.this).requestAsync("https://api.weibo.com/2/users/show.json",
												params, "GET", new RequestListener() {
													@Override
													public void onComplete(String response) {
														if (!TextUtils.isEmpty(response)) {
															SinaWeiBoSDKUser user = SinaWeiBoSDKUser.parse(response);
															if (user != null) {
																Map<String,String> postData = new HashMap<String,String>();
																postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx()); // 主账号
																postData.put("pwd",AppStatus.m_LoginUserInfo.getPass()); // 主账号密码
																postData.put("openid", accessToken.getToken());
																postData.put("nickname", user.screen_name);
																postData.put("face", user.avatar_large);
																postData.put("sex", ""+(user.gender.equals("m") ? 1 : 0));

																bindOtherTask mBOT = new bindOtherTask(UserBindOperation.BIND_TYPE_SINA_WEIBO); // 绑定新浪微博
																mBOT.execute(postData);

															} else {
																Toast.makeText(Login.this, response,Toast.LENGTH_LONG).show();
															}
														}
													}

													@Override
													public void onWeiboException(WeiboException e) {
														LogUtil.e(TAG, e.getMessage());
														SinaWeiBoSDKErrorInfo info = SinaWeiBoSDKErrorInfo.parse(e.getMessage());
														Toast.makeText(Login.this, info.toString(),Toast.LENGTH_LONG).show();
													}
												});
									} catch (Exception e) {
										e.printStackTrace();
										Utility.ToastInfo(Login.this, "获取绑定信息异常,请重新操作!");
									}
								} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
						}

						break;
						
						// 未绑定本地账号帐号
					case 10:
						if(AppStatus.m_LoginUserInfo.mUserBindInfo.getHasBindZalveRen()){
							Utility.ToastInfo(getApplicationContext(), "未找到该天歌账号绑定信息,请绑定后再使用此方式登录!");
						}else{
							new AlertDialog.Builder(Login.this).setTitle("该天歌账号未绑定么么账号,是否立即绑定!")
							.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String loginuser = account_edit.getText().toString().trim();
									String loginpwd = pwd_edit.getText().toString().trim();						
									if(loginuser==null||loginuser.equals("")){
										account_edit.setError("用户名不能为空");
										return ;
									}

									if(loginpwd==null||loginpwd.equals("")){
										pwd_edit.setError("密码不能为空");
										return ;
									}
									mUBO.bindZalveRen(account_edit.getText()
											.toString().trim(),pwd_edit.getText()
											.toString().trim());
								}}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {}
								}).show();
						}
						break;

					case 20:
						// 未绑定手机帐号
						if(AppStatus.m_LoginUserInfo.mUserBindInfo.getHasBindMobile()){
							Utility.ToastInfo(getApplicationContext(), "未找到该手机账号绑定信息,请绑定后再使用此方式登录!");
						}else{
							new AlertDialog.Builder(Login.this).setTitle("该手机账号未绑定么么账号,是否立即绑定!")
							.setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									validateLin.setVisibility(View.VISIBLE);
									login_mobile_btn.setVisibility(View.GONE);
									login_mobile_btn2.setVisibility(View.VISIBLE);
									login_mobile_btn3.setVisibility(View.GONE);
								} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}).show();
						}				
						break;
					}
				} else {
					Utility.ToastInfo(Login.this, "未找到该账号绑定信息,请绑定后再使用此方式登录!");
				}
				break;
				
			case 1887:
				Utility.cancelLoadingDialog();
				new AlertDialog.Builder(Login.this).setTitle("该手机号码所绑定么么账号非当前设备,是否重新绑定!")
				.setPositiveButton("重新绑定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						validateLin.setVisibility(View.VISIBLE);
						login_mobile_btn.setVisibility(View.GONE);
						login_mobile_btn2.setVisibility(View.GONE);
						login_mobile_btn3.setVisibility(View.VISIBLE);
					} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).show();
				break;

			case 1925:
				JSONObject jsonResponse = (JSONObject) msg.obj;
				// 取出QQ授权信息
				String qqOpenID="",qqToken="";
				try {
					qqToken = jsonResponse.getString("access_token");
					qqOpenID = jsonResponse.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utility.showLoadingDialog(Login.this, "努力登录中...");
				startThridPlatLogin(Struct.AVLoginThird.THIRD_PLATFORM_LOGIN_TYPE_QQ,qqOpenID,"",qqToken);
				break;

			case 1926:
				Oauth2AccessToken accessToken = (Oauth2AccessToken) msg.obj;
				String sinaOpenID = accessToken.getToken(); // 用户授权码
				String sinaUid = accessToken.getUid();
				Utility.showLoadingDialog(Login.this, "努力登录中...");
				startThridPlatLogin(Struct.AVLoginThird.THIRD_PLATFORM_LOGIN_TYPE_SINAWEIBO,sinaOpenID,"",sinaUid);
				break;
			}
		}
	};

	// 登录后获取我的主播列表AsyncTask
	private AsyncDataLoader.Callback asyncShowAnchorCallback = new AsyncDataLoader.Callback() {
		public void onPrepare() {
		}

		public void onStart() {
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			int isconcern = 1;
			AppStatus.friendlist = ChatRoomAPI.getInstance().getAnchorList(uid,isconcern);
		}

		public void onFinish() {
			m_Handler.obtainMessage(2).sendToTarget();
		}
	};

	// Service 连接服务
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i(TAG, "onServiceConnected()");
			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			mBindService = binder.getBackgroudService();
		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginpage);

		type = getIntent().getExtras().getString("type");
		if(type.equals("0")){
			Toast.makeText(Login.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
		}
		initTitle();
		initView();
		
		StartActivity startActivity = new StartActivity();
		time = new TimeCount(60000, 1000);
		try {
			Des2CodeUtils des1 = new Des2CodeUtils();
			key = des1.encrypt(startActivity.getUniqueID(getApplicationContext())); // 获取UinqueID
		} catch (Exception e) {
			DebugLog.e(TAG, "des 加密出错");
			e.printStackTrace();
		}
		
		db = new PDataBase(this);

		// 绑定背景Service
		bindService();

		// 注册本地广播
		registerReceiver();

		mUBO = new UserBindOperation(this,UserBindOperation.OPERATION_TYPE_LOGIN,m_Handler);
	}

	// 初始化自定义控件
	private void initView(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    bairen_title = (RelativeLayout) findViewById(R.id.bairen_title);
	    mobile_title = (RelativeLayout) findViewById(R.id.mobile_title);
	    mobile_linear = (LinearLayout)findViewById(R.id.mobile_linear);
	    bairen_linear = (LinearLayout)findViewById(R.id.bairen_linear);
	    validateLin = (LinearLayout)findViewById(R.id.validateLin);
	    
	       
	    moblie_edit = (EditText)findViewById(R.id.moblie_edit);
	    validate_edit = (EditText)findViewById(R.id.validate_edit);    
	    account_edit = (EditText) findViewById(R.id.account_edit);
	    pwd_edit = (EditText) findViewById(R.id.pwd_edit);    
	        
	    validate_btn = (Button)findViewById(R.id.validate_btn);
	    login_mobile_btn = (Button)findViewById(R.id.login_mobile_btn);
	    login_mobile_btn2 = (Button)findViewById(R.id.login_mobile_btn2);
	    login_mobile_btn3 = (Button)findViewById(R.id.login_mobile_btn3);
	    login_btn = (Button) findViewById(R.id.login_btn);
	    
	    btn_login_wechat = (TextView)findViewById(R.id.iv_btn_login_wechat);
		btn_login_qq = (TextView)findViewById(R.id.iv_btn_login_qq);
		btn_login_sinablog = (TextView)findViewById(R.id.btn_login_sinablog);
		
	    LinearLayout lin_title = (LinearLayout)findViewById(R.id.lin_title);
	    bairen_title_text = (TextView)findViewById(R.id.bairen_title_text);
	    bairen_line = (TextView)findViewById(R.id.bairen_line);  
	    mobile_title_text = (TextView)findViewById(R.id.mobile_title_text);
	    mobile_line = (TextView)findViewById(R.id.mobile_line); 
	    user_agreement = (TextView) findViewById(R.id.user_agreement) ;
	    user_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
	    
	    user_agreement.setOnClickListener(this);
	    bairen_title.setOnClickListener(this);
	    mobile_title.setOnClickListener(this);
	    validate_btn.setOnClickListener(this);
	    login_mobile_btn.setOnClickListener(this);
	    login_mobile_btn2.setOnClickListener(this);
	    login_mobile_btn3.setOnClickListener(this);
	    login_btn.setOnClickListener(this);
	    btn_login_wechat.setOnClickListener(this);
	    btn_login_qq.setOnClickListener(this);

		// 区分登录部分功能
		if(type.equals("1")){
		    lin_title.setVisibility(View.GONE);
		    bairen_title_text.setTextColor(getResources().getColor(R.color.blue_text));
		    bairen_line.setVisibility(View.VISIBLE);
		    bairen_line.setTextColor(getResources().getColor(R.color.blue_line)); 
		    mobile_title_text.setTextColor(getResources().getColor(R.color.black));
		    mobile_line.setVisibility(View.GONE); 
		    mobile_linear.setVisibility(View.GONE);
		    bairen_linear.setVisibility(View.VISIBLE);
		}

		btn_login_sinablog.setOnClickListener(this);
	}

	// 控件监听器
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mobile_title:
			mobile_title_text.setTextColor(getResources().getColor(R.color.blue_text));
			mobile_line.setVisibility(View.VISIBLE); 
			mobile_line.setTextColor(getResources().getColor(R.color.blue_line)); 
			bairen_title_text.setTextColor(getResources().getColor(R.color.black));
			bairen_line.setVisibility(View.GONE);
			bairen_linear.setVisibility(View.GONE);
			mobile_linear.setVisibility(View.VISIBLE);
			break;
			
		case R.id.bairen_title:
			bairen_title_text.setTextColor(getResources().getColor(R.color.blue_text));
			bairen_line.setVisibility(View.VISIBLE);
			bairen_line.setTextColor(getResources().getColor(R.color.blue_line)); 
			mobile_title_text.setTextColor(getResources().getColor(R.color.black));
			mobile_line.setVisibility(View.GONE); 
			mobile_linear.setVisibility(View.GONE);
			bairen_linear.setVisibility(View.VISIBLE);
			break;
			
		case R.id.validate_btn:
			String getVarifymobiles = moblie_edit.getText().toString().trim();
			if(Utility.isMobileNO(getVarifymobiles)){
				validate_btn.setClickable(false);
				time.start();
				mUBO.getVarifyCode(getVarifymobiles);
			}
			else{
				moblie_edit.setError("手机号码不合法!");
			}
			break;
			
		case R.id.login_mobile_btn: // 手机登录
			String mobiles = moblie_edit.getText().toString().trim();
			if (!Utility.isMobileNO(mobiles)) {
				moblie_edit.setError("手机号码不合法!");
				return;
			}
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			Utility.showLoadingDialog(this, "努力登录中...");
			startThridPlatLogin(Struct.AVLoginThird.THIRD_PLATFORM_LOGIN_TYPE_MOBILE,AppStatus.IMEI,mobiles,"");
			break;
			
		case R.id.login_mobile_btn2:
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			String bindmobiles = moblie_edit.getText().toString().trim();
			if (!Utility.isMobileNO(bindmobiles)) {
				moblie_edit.setError("手机号码不合法!");
				return;
			}
			if(TextUtils.isEmpty(validate_edit.getText().toString().trim())){
				validate_edit.setError("请输入收到的短信验证码!");
				return;
			}
			mUBO.bindMobile(bindmobiles,validate_edit.getText().toString().trim());
			break;
			
		case R.id.login_mobile_btn3:
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			String rebindmobiles = moblie_edit.getText().toString().trim();
			if (!Utility.isMobileNO(rebindmobiles)) {
				moblie_edit.setError("手机号码不合法!");
				return;
			}
			if(TextUtils.isEmpty(validate_edit.getText().toString().trim())){
				validate_edit.setError("请输入收到的短信验证码!");
				return;
			}
			reBindMobileTask mRBMT = new reBindMobileTask();
			mRBMT.execute(rebindmobiles,validate_edit.getText().toString().trim()); // 重新绑定手机号码
			break;
			
		case R.id.login_btn: // 账号登录
			String loginuser = account_edit.getText().toString().trim();
			String loginpwd = pwd_edit.getText().toString().trim();

			if(loginuser==null||loginuser.equals("")){
				account_edit.setError("用户名不能为空");
				return ;
			}

			if(loginpwd==null||loginpwd.equals("")){
				pwd_edit.setError("密码不能为空");
				return ;
			}
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			Utility.showLoadingDialog(this, "努力登录中...");
			startLogin(loginuser,loginpwd);
			break;
			
		case R.id.iv_btn_login_wechat: // 微信登录
			mUBO.initWeChat();
			break;

		case R.id.iv_btn_login_qq: // QQ登录
			mUBO.initQQ();
			break;
			
		case R.id.btn_login_sinablog: // 新浪微博登录
			mUBO.initSinaWeiBo();
			break;
		
		case R.id.user_agreement:
			Intent intent = new Intent(Login.this,UserAgreement.class);
			startActivity(intent);
			break;
		}
	}
	
	/**拼接类型与当前时间戳*/
	private String buildTransaction(final String type){
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void updateAccount() {
	}

	/**
	 * 请求登录
	 * 
	 * @param sUser
	 * @param sPassword
	 */
	private void startLogin(String sUser, String sPassword) {
		nThirdPlatFormOpenID = sUser;
		nThirdPlatFormMobileNum = sPassword;
		// 检查网络是否连接
		if (!Utility.CheckConnection(this)) {
			Utility.ToastInfo(this, getString(R.string.network_connection_outtime));
		} else {
			new Thread(new Runnable() {
				public void run() {
					goLogin(1, 0);
				}
			}).start();
		}
	}

	/**
	 * 请求三方平台登陆
	 * 
     * @param mLoginType	三方平台类型
     * @param mOpenID		第三方平台用户openID
     * @param mMobileNum	手机号码
     * @param mExtData		第三方平台扩展数据
	 */
	private void startThridPlatLogin(int mLoginType, String mOpenID,String mMobileNum, String mExtData) {
		nThirdPlatFormType = mLoginType;
	    nThirdPlatFormOpenID = mOpenID;
	    nThirdPlatFormMobileNum = mMobileNum;
	    nThirdPlatFormExtData = mExtData;
	    //检查网络是否连接
	    if(!Utility.CheckConnection(this)){
	    	Utility.ToastInfo(this, getString(R.string.network_connection_outtime));
	    }
	    else{
	    	new Thread(new Runnable(){
	    		public void run(){
	    			goLogin(1, 1);
	    		}
	    	}).start();
	    }
	}

	// 绑定Service
	private void bindService() {
		Intent intent = new Intent(getApplicationContext(),
				BackgroudService.class);
		getApplicationContext().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	// 解除绑定
	private void unBindService() {
		getApplicationContext().unbindService(conn);
	}

	// Service已绑定则发起登录,否则延迟重试
	private void goLogin(int connectionTimes, int isOtherAccount) {
		if (mBindService != null) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mBindService.setLoginHandler(m_Handler); // 传入Handler接收登录结果
			if(isOtherAccount == 1){
				mBindService.startThirdPlatFormLogin(nThirdPlatFormType,
						nThirdPlatFormOpenID,nThirdPlatFormMobileNum,
						nThirdPlatFormExtData);
			}
			else{
				mBindService.startLogin(nThirdPlatFormOpenID,
						nThirdPlatFormMobileNum);
			}
		} else {
			m_Handler.sendMessageDelayed(m_Handler.obtainMessage(
					1047, connectionTimes + 1, 
					isOtherAccount, null), 500);
		}
	}

	// 初始化自定义标题栏
	private void initTitle() {
		
		TitleView title = null;
		
		if(type.equals("1")){
			title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "天歌登录",
					true, true, "获取新账号");
		}
		else{
			title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "登录",
					true, true, "获取新账号");
		}
		
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(type.equals("1")){
					finish();
				}
				else{
					startActivity(new Intent(Login.this, AccountSwitchActivity.class));
					finish();
				}
			}
		});

		final Button rightBtn = title.getRightButton();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		params.width = (int) (100.0f * density);
		params.height = (int) (36.0f * density);
		rightBtn.setLayoutParams(params);
		rightBtn.setTextSize(16);
		rightBtn.setTextColor(getResources().getColor(R.color.btn_send_camera));
		rightBtn.setBackgroundResource(R.drawable.top_right);
		
		rightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(Login.this).setTitle("是否获取么么新账号?")
				.setPositiveButton("立即获取", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 如果网络可用,获取注册账号
						if (!Utility.TaostCheckConnection(Login.this)) {
							Utility.ToastInfo(Login.this, "网络已断开，请连接网络 ");
							return;
						} else {
							Utility.showLoadingDialog(Login.this, "正在获取中...");
							AsyncDataLoader getMeMeAccountTask = new AsyncDataLoader(getMeMeAccountCallBack);
							getMeMeAccountTask.execute();
						}
					} }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					} }).show();
			}
		});
	}

	// AsyncTask 以加密唯一码查询账号
	private AsyncDataLoader.Callback asyncLoader = new AsyncDataLoader.Callback() {
		public void onPrepare() {
		}

		public void onStart() {
			Utility.showLoadingDialog(Login.this);
			result = ChatRoomAPI.getInstance().postGetAccount(key);
		}

		public void onFinish() {
			Utility.cancelLoadingDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (!jsonObject.isNull("Code")) {
					String codes = jsonObject.getString("Code");
					if (codes.equals("1")) {
						String Datas = jsonObject.getString("Datas");
						JSONArray array = new JSONArray(Datas);
						JSONObject data = new JSONObject(array.getString(0));

					} else if (codes.equals("2")) {
						m_Handler.obtainMessage(1041,0,0, "该手机没有认证").sendToTarget();
						login_mobile_btn.setVisibility(View.GONE);
						login_mobile_btn2.setVisibility(View.VISIBLE);
						validateLin.setVisibility(View.VISIBLE);
					} else {
						Utility.ToastInfo(Login.this, "服务器连接失败请稍后再试");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	// 短信验证码校验AsyncTask
	private AsyncDataLoader.Callback asynlader3 = new AsyncDataLoader.Callback() {
	   public void onPrepare() {
	   }
	   public void onStart() {
		   Utility.showLoadingDialog(Login.this);
		   String identifyingCode = validate_edit.getText().toString();
		   String introducer = "11";
		   String intronum = "0";
		   try {
			   user = ChatRoomAPI.getInstance().getCheckIdentifyingCode(Login.this, identifyingCode, telephone, 
					   intronum, introducer, key);
		   } catch (NetAPIException e) {
			   e.printStackTrace();
		   }
	   }

	   public void onFinish() {
		   Utility.cancelLoadingDialog();
		   if(user.Code==1){
			   m_Handler.obtainMessage(1069, 0, 0, "登录中...").sendToTarget();
			   try {
				   JSONArray array = new JSONArray(user.Datas);
				   JSONObject object = new JSONObject(array.getString(0));
				   
			   } catch (JSONException e) {
				   e.printStackTrace();
			   }
		   }
		   else{
			   Utility.ToastInfo(Login.this, "验证失败");
		   }
	  }
	};
	
	// 微信登录广播
	BroadcastReceiver wechatLoginCallBackReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getExtras().getString("openid")!=null && intent.getExtras().getString("access_token")!=null){
				Utility.showLoadingDialog(Login.this, "努力登录中...");
				startThridPlatLogin(Struct.AVLoginThird.THIRD_PLATFORM_LOGIN_TYPE_WECHAT,intent.getExtras().getString("openid"),"",intent.getExtras().getString("access_token"));
			}else{
				Toast.makeText(Login.this, "授权信息获取失败", Toast.LENGTH_LONG).show();;
			}
		}  
	};

	// 注册本地广播(微信登录)
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(loginaction);
		LocalBroadcastManager.getInstance(this).registerReceiver(wechatLoginCallBackReceiver, filter);
	}

	// 销毁本地广播
	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatLoginCallBackReceiver);
	}

	// QQ登录监听器
	IUiListener tencentUserListener = new IUiListener() {
		
		@Override
		public void onError(UiError e) {
		}
		
		@Override
		public void onComplete(Object response) {
			DebugLog.i(TAG, "QQ登录取用户信息: "+ response);
			JSONObject json = (JSONObject)response;
			
			try {
				if(json.has("ret") && json.getInt("ret") == 0){
					Map<String, String> postData = new HashMap<String, String>();
					postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx()); // 主账号
					postData.put("pwd",AppStatus.m_LoginUserInfo.getPass()); // 主账号密码
					postData.put("openid", mTencent.getOpenId());
					postData.put("nickname", json.getString("nickname").trim());
					postData.put("face", json.getString("figureurl_qq_2"));
					postData.put("sex", ""+(json.getString("gender").equals("男") ? 1 : 0));
					
					bindOtherTask mBOT = new bindOtherTask(UserBindOperation.BIND_TYPE_QQ);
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
	
	// 获取么么随机账号AsyncTask
	private AsyncDataLoader.Callback getMeMeAccountCallBack = new AsyncDataLoader.Callback() {
		private User tmpUser = null;
		public void onPrepare() {}
		public void onStart() {
			try {
				tmpUser = ChatRoomAPI.getInstance().getGuestAccount(Login.this);
			} catch (NetAPIException e) {
				e.printStackTrace();
			}
		}

		public void onFinish() {
			Utility.cancelLoadingDialog();
			if(tmpUser != null){
				user = tmpUser;
				AppCounter.Mark(3);
				Utility.showLoadingDialog(Login.this, "获取成功,正在努力登录中...");
				DebugLog.i(TAG, "user:" +user.login_name);
				startLogin(user.login_name, user.password);
			}else{
				Utility.ToastInfo(Login.this, "您的网络不稳定，暂时无法获取新账号");
			}
		}
	};
	
	// 服务解除绑定和本地广播销毁
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindService(); // 解除绑定
		unregisterReceiver(); // 注销广播
	}

	// 提交绑定信息,返回为空时抛出异常
	private String postBindUser(String url,Map<String,String> postData)throws Exception {
		DebugLog.i(TAG,"postBindUser:"+url);
		String result = "";
		try {
			result = GetJson.postRequest(url, postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result.equals("")){
			throw new Exception("绑定微信用户信息异常!");
		}
		else{
			return result;
		}
	}

	/**
	 * 新浪授权回调
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
				DebugLog.i(TAG, "新浪 微博登录成功:" + String.format("有效期：%1$s", date));

				// 保存 Token
				SLWBAccessTokenKeeper.writeAccessToken(Login.this.getApplicationContext(), accessToken);
			} 
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			Toast.makeText(Login.this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(Login.this, "取消授权", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 新浪微博注销回调
	 */
	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");

					if ("true".equalsIgnoreCase(value)) {
						SLWBAccessTokenKeeper.clear(Login.this);
						DebugLog.i(TAG, "新浪微博已注销");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			DebugLog.i(TAG, "新浪微博失败");
		}
	}

	//定义一个倒计时的内部类
	@SuppressLint("NewApi")
	class TimeCount extends CountDownTimer {        
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}   
		@Override   
		public void onFinish() {//计时完毕时触发    
			validate_btn.setText("重新获取验证码");
			validate_btn.setClickable(true);
			validate_btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
		}
		@Override    
		public void onTick(long millisUntilFinished){//计时过程显示   
			validate_btn.setBackground(getResources().getDrawable(R.drawable.btn_bg_gray));
			validate_btn.setClickable(false);
			validate_btn.setText(millisUntilFinished /1000+"秒后可重新发送");        
		}
	}

	/**
	 * 	绑定三方平台
	 */
	private class bindOtherTask extends AsyncTask<Map<String, String>, Void, String> {

		int bindType ;
		
		public bindOtherTask(int bindType) {   
	        this.bindType = bindType;
	    }

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);

	        try {
				JSONObject callbackBindJsonObj = new JSONObject(result);
				
	            if(callbackBindJsonObj.getInt("Code")==1){
	            	JSONObject userInfoObj = callbackBindJsonObj.getJSONArray("Datas").getJSONObject(0);
	            	if (bindType == UserBindOperation.BIND_TYPE_SINA_WEIBO) {
	            		AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindSinaWeiBo(true);
	            	}else if(bindType == UserBindOperation.BIND_TYPE_QQ){
	            		AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindQQ(true);
	            	}
					
	            	AppStatus.m_LoginUserInfo.setNickname(userInfoObj.getString("nickname").trim());
					AppStatus.m_LoginUserInfo.setSex(userInfoObj.getInt("sex"));
					AppStatus.m_LoginUserInfo.setHeadurl(userInfoObj.getString("face").trim());
		        	Toast.makeText(Login.this, "绑定成功", Toast.LENGTH_LONG).show();
		        	Login.this.finish();
	            }else{
	            	Toast.makeText(Login.this, "绑定帐号失败:" + callbackBindJsonObj.getString("Description"), Toast.LENGTH_LONG).show();
	            }
	        } catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Login.this, "账号绑定异常,请重新绑定:"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
	    }

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result = "";
			Map<String,String> postData = params[0];
			postData.put("bindtype", "" + bindType); // 绑定内容

			// 计算Sign值
			String sign = Utility.md5(Utility.md5(AppStatus.m_LoginUserInfo.getUseridx()+postData.get("openid") + bindType + 
					postData.get("nickname") + postData.get("face") + postData.get("sex") + 
					AppStatus.m_LoginUserInfo.getPass() + AppStatus.Key));
			postData.put("sign",sign);

			DebugLog.i(TAG, "bindOtherTask bindType:"+postData.get("bindtype"));
			try {
				result = GetJson.postRequest("https://api.example/api/Account/Bind", postData);
				DebugLog.i(TAG,"API_BIND_USER_OTHER bindResult:"+result);
			} catch (Exception e) {
				e.printStackTrace();
		    }
			return result;
		}
	}

	/**
	 * 重新绑定手机号码
	 */
	private class reBindMobileTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			JSONObject bindMobileJsonObj;
			try {
				bindMobileJsonObj = new JSONObject(result);
      			// 重绑成功后以手机号码再次登录
				if(bindMobileJsonObj.has("Code") && bindMobileJsonObj.getInt("Code")==1){
					Toast.makeText(Login.this, "重绑成功", Toast.LENGTH_LONG).show();
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
					Utility.showLoadingDialog(Login.this, "努力登录中...");
					startThridPlatLogin(Struct.AVLoginThird.THIRD_PLATFORM_LOGIN_TYPE_MOBILE,AppStatus.IMEI,moblie_edit.getText().toString().trim(),"");
				}else{
					Toast.makeText(Login.this, "手机号码重绑失败:" + bindMobileJsonObj.getString("Description").toString(), Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				Toast.makeText(Login.this, "手机号码绑定异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
	    }

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> postData = new HashMap<String,String>();
			postData.put("telephone", params[0]);
			postData.put("identifyingCode", params[1]);
			postData.put("key", AppStatus.IMEI);

			String sign = Utility.md5(Utility.md5(params[0]+params[1]+AppStatus.IMEI+AppStatus.Key));
			postData.put("sign", sign);
			
			String result = "";
			try {
				result = GetJson.postRequest("https://api.example/api/Sms/CheckChangeBindIdentifyingCode", postData);
				DebugLog.i(TAG, "changeMobile result:" + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * 重新绑定微信
	 */
	private class reBindWeChatTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			if(result!=null&&result!=""){
				try {
					JSONObject callbackBindJsonObj = new JSONObject(result);
			        if(callbackBindJsonObj.getInt("Code")==1){
		            	JSONObject userInfoObj = callbackBindJsonObj.getJSONArray("Datas").getJSONObject(0);
		            	AppStatus.m_LoginUserInfo.mUserBindInfo.setHasBindWeChat(true); //保存账号
		            	AppStatus.m_LoginUserInfo.setNickname(userInfoObj.getString("nickname").trim());
		            	AppStatus.m_LoginUserInfo.setSex(userInfoObj.getInt("sex"));
		            	AppStatus.m_LoginUserInfo.setHeadurl(userInfoObj.getString("face").trim());
			        	Toast.makeText(Login.this, "绑定成功", Toast.LENGTH_LONG).show();
			        	Login.this.finish();
		            }else{
		            	Toast.makeText(Login.this, "绑定微信帐号失败:" + callbackBindJsonObj.getString("Description"), Toast.LENGTH_LONG).show();
		            }
				} catch (JSONException e) {
					Toast.makeText(Login.this, "处理微信绑定返回信息异常!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}else{
				Toast.makeText(Login.this, "账号绑定异常,请重新绑定!", Toast.LENGTH_LONG).show();
			}
	    }

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + params[0] + "&openid=" + params[1];
			DebugLog.i(TAG, "reBindWeChatTask openid:"+ params[1]);
			try {
				result = GetJson.getRequest(url,"utf-8");
				JSONObject wechatJsonObj = new JSONObject(result);

				// 重置返回值
				result = "";
				
				// 获取微信返回信息
				String wxUserName = wechatJsonObj.getString("nickname");
				int wxSex = wechatJsonObj.getInt("sex") == 1 ? 1 : 0;  //判断性别
				String wxOpenID = wechatJsonObj.getString("openid");
				String wxHeadimgUrl = wechatJsonObj.getString("headimgurl").replaceAll("/0$", "/132");

				final Map<String,String> postData = new HashMap<String,String>();
				String sign = Utility.md5(Utility.md5(AppStatus.m_LoginUserInfo.getUseridx()+wxOpenID + 2 + 
						wxUserName + wxHeadimgUrl + wxSex + AppStatus.m_LoginUserInfo.getPass() + AppStatus.Key));

				postData.put("sign", sign);
				postData.put("useridx", AppStatus.m_LoginUserInfo.getUseridx()); 					// 注册返回账号信息
				postData.put("openid", wxOpenID); 													// 微信返回openID
				postData.put("bindtype", "2"); 														//绑定内容
				postData.put("nickname", wxUserName);												//微信用户名
				postData.put("face", wxHeadimgUrl);													//微信头像
				postData.put("sex", ""+wxSex);														//微信性别
				postData.put("pwd", AppStatus.m_LoginUserInfo.getPass()); 							// 注册返回用户账号密码

				result = postBindUser("https://api.example/api/Account/Bind", postData);
			} catch (Exception e) {
				e.printStackTrace();
		    }
			return result;
		}
	}

	// 返回时根据登录入口类型统一处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnFlag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if(type.equals("1")){
				finish();
			}
			else if(type.equals("0")){
				System.gc();
				System.exit(0);
			}
			else{
				startActivity(new Intent(Login.this, AccountSwitchActivity.class));
				finish();
			}
			returnFlag = true;
		}
		return returnFlag;
	}
	
	// 新浪回调
	@Override
    protected void onActivityResult(int requestCode, int resultCode, 
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 新浪回调处理
        if(mUBO!=null){
        	mUBO.callBackSinaWeiBo(requestCode, resultCode, data);
        } 
    }
}
