/*
 * Runs the launch screen. It records device, network and version details in AppStatus, then drives
 * login through a chain of numbered messages and finally opens the guide, main or login screen.
 * Blocking work runs on a HandlerThread whose m_WorkHandler handles 1038, 1039, 1041, 1042, 1043
 * and 1047. The main-thread mHandler updates the status text (1037), loads lists (1, 2) and
 * restarts init once connectivity returns (1025). The usual order is 1038, an optional config
 * download, 1039, 1042, then 1 and 2, with state passed through static fields here and in
 * AppStatus rather than in message payloads.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import whisper.application.AppStatus;
import whisper.counter.AppCounter;
import whisper.db.PDataBase;
import whisper.entity.User;
import whisper.exception.NetAPIException;
import whisper.service.BackgroudService;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.SIMCardInfo;
import whisper.util.Utility;

@SuppressLint({ "HandlerLeak", "WorldWriteableFiles", "WorldReadableFiles", "SimpleDateFormat" })
public class StartActivity extends Activity {

	private static final String TAG = "StartActivity";

	/** 存放APK的sdcard的根目录 **/
	public static final String SD_ROOT = "/meme/";
	/** APK文件前缀 **/
	public static final String APK_NAME_QIAN = "Whisper";
	public static final String APK_NAME_START = "Whisper";
	/** APK 文件后缀 **/
	public static final String APK_NAME_END = ".apk";
	/** 主页默认的频道 **/
	public static final String DEFAULT_CHANNEL = "0";

	public static final String PLATE_URL = "http://room.platform.example/";
	public static final String PLATE_WWW = "http://im.platform.example/";
	public static final String PLATE_ID = "0"; // 平台号
	/** 渠道号 正式使用 **/
	public static final String RECOMMENDID = "11";
	/** 配置号 测试使用 **/
	public static final String RECOMMENDID_TEST = "90150";

	// Shared by the work thread and the config download thread. It is filled from the database in
	// getAccountFromDB, replaced by a guest account in autoLogin, and read for credentials before
	// 1039 is posted. Being static, it keeps its value across launches of this activity.
	public static User user = null;
	// Set in onCreate and cleared when case 1039 runs, so it is true only while startup has not
	// yet reached the login step.
	public static boolean isStarting = false;
	// Set just before bindService() is called; onDestroy unbinds only when it is true, then clears
	// it.
	public static boolean isBindBackgroudService = false;

	// Installed versionCode as read by GetFirstOpenStatus, compared there with the stored
	// LocalVersion.
	private int m_nVer;
	// Set when onCreate returns early without a connection; case 1025 needs it, with isInited
	// still false, before it runs init.
	private boolean isWaitingNetLinked = false;// 是否在等待网络连接
	// Set at the end of case 1039 so that a later 1025 does not run init a second time.
	private boolean isInited = false;

	/** 工作线程 **/
	private Handler m_WorkHandler = null;
	// Started by initWorkThread and quit in onDestroy; m_WorkHandler runs on its looper, so all of
	// WorkThreadHandleMessage runs off the main thread.
	private HandlerThread m_WorkThread = null;

	// Created in init; each use opens it under AppStatus.SQL_LOCK and closes it in a finally
	// block, so it is not left open between steps.
	private PDataBase db = null;

	// Assigned in init, which always runs before any 1037 message is sent.
	private TextView runTips = null;

	/** 获取注册账号和密码 **/
	private String m_sAccount = null;
	// Copied from user at the end of autoLogin, only when an account was obtained.
	private String m_sPassword = null;

	// Null until onServiceConnected runs; goLogin polls on it.
	private BackgroudService mBindService = null;

	// True only when the launch intent had opentype 1; case 2 uses it to decide whether the fields
	// below are forwarded to MainActivity.
	private boolean isNotiOpen = false;
	/** 从通知栏推送开启应用的参数 **/
	private String headurl = null;
	private String nickname = null;
	private String roomip = null;
	// Filled by getNotificationParams; extras that are missing leave 0 or null.
	private long hostidx = 0;
	private long platidx = 0;
	private long roomport = 0;
	private long roomid = 0;
	private int fromtype = 0;

	// Builds a launcher install-shortcut broadcast whose launch intent targets the caller's own
	// class, so a shortcut created from StartActivity reopens this screen.
	static public class ShortcutUtil {

		/**
		 * 在桌面创建应用快捷方式
		 *
		 * @param act
		 * @param iconResId
		 * @param appnameResId
		 */
		public static void createShortCut(
				Activity act,
				int iconResId,
				int appnameResId) {

			Intent shortcutintent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");

			// 是否允许重复创建
			shortcutintent.putExtra("duplicate", false);
			// 快捷方式的标题
			shortcutintent.putExtra(
					Intent.EXTRA_SHORTCUT_NAME,
					act.getString(appnameResId));
			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					act.getApplicationContext(),
					iconResId);
			shortcutintent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					icon);
			// 快捷方式的动作
			shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(act.getApplicationContext(), act.getClass()));

			act.sendBroadcast(shortcutintent);
		}

	}

	// Exposes the main-thread handler, the one whose case 1025 restarts init and whose case 1037
	// sets the status text.
	public Handler getHandler() {
		return mHandler;
	}

	// 首次开启app，显示创建快捷方式后进入引导页面
	private void showDeskAlertDialog() {
		// 创建快捷桌面
		ShortcutUtil.createShortCut(
				this,
				R.drawable.ic_launcher,
				R.string.app_name);

		// The guide screen replaces this one; finish() removes StartActivity so that Back does not
		// return to the launch screen.
		startActivity(new Intent(StartActivity.this, GuideActivity.class));
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why window setup precedes
		// the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.start);

		// 初始化推送
		PushManager.getInstance().initialize(this.getApplicationContext());

		isStarting = true;

		AppStatus.register(this);

		AppStatus.startInstance = this;
		// With isTest false, getMyRecommendId falls back to RECOMMENDID rather than
		// RECOMMENDID_TEST.
		AppStatus.isTest = false;

		AppStatus.netType = Utility.getNetWorkType(this);
		SIMCardInfo siminfo = new SIMCardInfo(this);
		// The provider name is stored only when it differs from the fixed failure text it is
		// compared with; otherwise AppStatus.yyShop keeps its earlier value.
		if (!siminfo.getProvidersName().equals("获取运营商失败")) {
			AppStatus.yyShop = siminfo.getProvidersName();
		}
		// If the package lookup fails, both version fields keep their earlier values and startup
		// continues.
		try {
			AppStatus.versionCode = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode;
			AppStatus.versionName = getPackageManager().getPackageInfo(
					getPackageName(),
					0).versionName.trim();
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppStatus.phoneType = android.os.Build.BRAND;
		AppStatus.phoneMODEL = android.os.Build.MODEL.trim();
		AppStatus.andrSystem = android.os.Build.VERSION.RELEASE;

		// 获取地址信息
		final long oldTime = System.currentTimeMillis();
		// Starts an asynchronous location request; the result arrives later in MyLocationListener.
		getMyLocationInfo();
		final long curTime = System.currentTimeMillis();
		final long value = curTime - oldTime;
		// Only delays above one second are reported. The upload runs on its own thread so that
		// onCreate does not wait for the network call.
		if (value > 1000L) {
			// 回传服务器时间长原因
			new Thread(new Runnable() {
				@Override
				public void run() {
					ChatRoomAPI.uploadTimeReason("应用启动，获取用户位置信息时,共耗时" + value + "毫秒");
				}
			}).start();
		}

		//**************测试网络**************************
		try {
			// If starting the receiver throws, the catch skips the connectivity check and startup
			// continues as if online.
			Utility.startNetWorkReceiver(this);
			if (!Utility.CheckConnectionOther(this)) {
				DebugLog.e(TAG, "没网");
				isWaitingNetLinked = true;// 等待有网后再初始化
				// Returning here skips init; mHandler case 1025 calls it later, because
				// isWaitingNetLinked is now set and isInited is still false.
				return;
			}
		}
		catch (Exception e) {
			DebugLog.i(TAG, "startNetWorkReceiver error");
		}

		// 获取上传流量赠送的号码
		new Thread() {
			public void run() {
				// Runs on a plain thread; the result lands in AppStatus whenever the call
				// finishes, with no ordering against the login steps.
				AppStatus.isSIMCardRecharge = ChatRoomAPI.getIsSIMCardRecharge("11");
			};
		}.start();

		// opentype 1 marks a launch from a notification; any other value, or no extra at all, is a
		// normal start.
		int intentType = getIntent().getIntExtra("opentype", 0);
		if (intentType == 1) {
			DebugLog.i(TAG, "通过通知栏启动应用");
			isNotiOpen = true;
			// 获取通知栏传入的参数
			getNotificationParams(getIntent());
		}
		else {
			DebugLog.i(TAG, "正常启动应用");
		}
		init();
	}

	// 获取通知栏传入的参数
	private void getNotificationParams(Intent notiIntent) {
		// Copies each extra into a field. Absent string extras become null and absent numbers
		// become 0, and case 2 forwards these values unchanged.
		headurl = notiIntent.getStringExtra("headurl");
		nickname = notiIntent.getStringExtra("nickname");
		roomip = notiIntent.getStringExtra("roomip");
		hostidx = notiIntent.getLongExtra("hostidx", 0);
		platidx = notiIntent.getLongExtra("platidx", 0);
		roomport = notiIntent.getLongExtra("roomport", 0);
		roomid = notiIntent.getLongExtra("roomid", 0);
		fromtype = notiIntent.getIntExtra("fromtype", 0);
	}

	private void init() {
		// Runs once a connection exists, either directly from onCreate or from case 1025. It ends
		// by posting 1038, the first step of the login chain.
		runTips = (TextView) findViewById(R.id.textView1);
		db = new PDataBase(this);

		/* 获取IMEI */
		AppStatus.IMEI = getUniqueID(this);
		DebugLog.i(TAG, "imei:" + AppStatus.IMEI);

		/* 获取MAC */
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// A null MAC is stored as an empty string, so later uses never see null.
		AppStatus.MAC = info.getMacAddress();
		AppStatus.MAC = (AppStatus.MAC == null ? "" : AppStatus.MAC);

		// 打计数点 1:应用程序进程开始
		AppCounter.Mark(1);
		DebugLog.i(TAG, "MAC:" + AppStatus.MAC);

		// The work thread must exist before 1038 is posted, which is why initWorkThread comes
		// first.
		this.initWorkThread();
		m_WorkHandler.obtainMessage(1038).sendToTarget();
	}

	public String getUniqueID(Context context) {

		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		/* IMEI */
		String m_IMEI = phone.getDeviceId();
		// The raw IMEI is kept apart from the hashed id. The dev id built next is a String from
		// its first operand, so each length % 10 is appended as one digit rather than summed.
		// Thirteen fields give a 15-character id; for example, a BOARD of length 12 adds the digit
		// 2.
		AppStatus.T_IMEI = m_IMEI;

		/* 产生一个唯一DevId */
		String m_DEVID = "35" + Build.BOARD.length() % 10
				+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
				+ Build.HOST.length() % 10 + Build.ID.length() % 10
				+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
				+ Build.TYPE.length() % 10 + Build.USER.length() % 10;

		// A null IMEI or MAC joins the hashed text as the word null, by Java string concatenation,
		// so a hash is still produced.
		WifiManager wm = (WifiManager) context.getSystemService(WIFI_SERVICE);
		String m_WLANMAC = wm.getConnectionInfo().getMacAddress();

		// 返回IMEI、DevId和MAC拼接后的MD5值
		String uniqueID = Utility.md5(m_IMEI + m_DEVID + m_WLANMAC);

		return uniqueID;
	}

	// Fetches the followed anchors (isconcern 1) for the logged-in user into AppStatus.friendlist,
	// then posts 2 so that the database read and navigation run on the main thread.
	private AsyncDataLoader.Callback asyncShowAnchorCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onStart() {
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			int isconcern = 1;
			AppStatus.friendlist = ChatRoomAPI.getInstance().getAnchorList(uid, isconcern);
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			// 进入主界面
			DebugLog.i(TAG, "好友 => " + AppStatus.myFriendsArray.size());
			mHandler.obtainMessage(2).sendToTarget();
		}

	};

	/**
	 * 初始化工作线程相关资源
	 */
	private void initWorkThread() {
		// 初始化非GUI线程
		m_WorkThread = new HandlerThread("work_thread");
		m_WorkThread.start();
		// Every message on this handler runs WorkThreadHandleMessage on the work looper, keeping
		// network and database calls off the UI thread.
		m_WorkHandler = new Handler(m_WorkThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				WorkThreadHandleMessage(msg);
			}
		};
	}

	// Created with the no-argument constructor during field initialisation, so it binds to the
	// looper of the thread constructing the activity, the main thread; view updates and activity
	// starts go through it.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 获取关注的主播列表，完成后进入主界面
				AsyncDataLoader loader = new AsyncDataLoader(asyncShowAnchorCallback);
				loader.execute();
				break;

			case 2:
				// 获取已搭讪过的主播列表
				try {
					// The lock is held for the whole open-to-end sequence, so other code that
					// locks AppStatus.SQL_LOCK cannot use the database mid-read.
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						db.selectChatedHost(
								Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),
								1);
						DebugLog.i(TAG, "获取已搭讪的主播列表  => "
								+ AppStatus.chatedHostArray.size());
						db.endTransaction();
					}
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
				finally {
					// Closes the database even when the read throws; the navigation below happens
					// either way.
					db.close();
				}
				// 首次开启app，显示创建快捷方式后进入引导页面
				if (AppStatus.isFirst) {
					// 创建快捷方式
					showDeskAlertDialog();
				}
				else {
					// AppStatus.isFirst was set by GetFirstOpenStatus during autoLogin.
					Intent intent = new Intent(StartActivity.this, MainActivity.class);
					// 携带通知栏应用需要的参数
					if (isNotiOpen) {
						intent.putExtra("headurl", headurl);
						intent.putExtra("nickname", nickname);
						intent.putExtra("roomip", roomip);
						intent.putExtra("hostidx", hostidx);
						intent.putExtra("platidx", platidx);
						intent.putExtra("roomport", roomport);
						intent.putExtra("roomid", roomid);
						intent.putExtra("fromtype", fromtype);
						intent.putExtra("fromtype", fromtype);
						// opentype 1 tells MainActivity that the extras came from a notification,
						// matching the check in onCreate.
						intent.putExtra("opentype", 1);
					}
					startActivity(intent);
					finish();
				}
				break;

			case 1037:
				// msg.obj must be non-null; every sender here passes a String.
				String str = msg.obj.toString();
				DebugLog.i(TAG, str);
				runTips.setText(str);
				break;

			// Guarded so init runs at most once after a wait: isWaitingNetLinked is cleared right
			// after, and isInited becomes true in 1039.
			case 1025:
				// 之前没网，主界面没开启，有网后重新初始化
				if (isWaitingNetLinked && !isInited) {
					DebugLog.i(TAG, "有网后重新初始化");
					init();
					isWaitingNetLinked = false;
				}
				break;
			}
		}
	};

	// Exceptions from any step are caught and printed at the end, so a failing step ends the chain
	// without posting the next message.
	private void WorkThreadHandleMessage(Message msg) {
		try {
			int nCommand = msg.what;

			switch (nCommand) {
			// Loads the last user, may fetch a guest account, then either downloads the config,
			// which posts 1039 itself, or posts 1039 directly.
			case 1038:
				DebugLog.i(TAG, "获取随机账号");
				final long oldTime = System.currentTimeMillis();
				// 获取最后一个登录用户
				getAccountFromDB();
				// 登录逻辑，取出用户账号密码，进行验证
				autoLogin();
				final long curTime = System.currentTimeMillis();
				final long value = curTime - oldTime;
				if (value > 1000L) {
					// 回传服务器时间长原因
					new Thread(new Runnable() {
						@Override
						public void run() {
							ChatRoomAPI.uploadTimeReason("应用启动，获取登陆账号,共耗时" + value + "毫秒");
						}
					}).start();
				}
				// The chain stops here with a toast when no user came from the database or the
				// network.
				if (user == null) {
					Utility.ToastInfo(StartActivity.this, "获取游客账号失败，请检查网络");
				}
				else {
					// The same file downLoadConfigXmlStart writes with openFileOutput into the
					// files directory.
					File configFile = new File(getFilesDir() + "/baseconfig.xml");
					// 每天首次开启或者没有配置文件，都要获取最新的配置文件
					if (AppStatus.isEveryDayOpenFirst || !configFile.exists()) {
						// isEveryDayOpenFirst was set by GetFirstOpenStatus inside autoLogin just
						// above; a missing file forces a download later in the day too.
						mHandler.obtainMessage(1037, "更新配置文件中").sendToTarget();
						final long oldTime2 = System.currentTimeMillis();
						// The download runs on its own thread and posts 1039 or 1041 when done, so
						// this call returns before the file is written.
						downLoadConfigXmlStart();
						final long curTime2 = System.currentTimeMillis();
						if ((curTime2 - oldTime2) > 1000L) {
							// 回传服务器时间长原因
							new Thread(new Runnable() {
								@Override
								public void run() {
									ChatRoomAPI.uploadTimeReason("应用启动，更新配置文件,共耗时" + (curTime2 - oldTime2) + "毫秒");
								}
							}).start();
						}
					}
					else {
						// 如果存在配置文件
						m_WorkHandler.obtainMessage(1039).sendToTarget();
					}
				}
				break;

			// Picks the server name once, settles the recommend id, then logs in through
			// BackgroudService; isInited is set whichever branch runs.
			case 1039:
				// 连接服务器
				if (AppStatus.netServerName == null) {
					AppStatus.netServerName = Utility.getConnServerName(this);
				}
				mHandler.obtainMessage(1037, "正在登录").sendToTarget();

				getMyRecommendId();

				isStarting = false;

				if (AppStatus.mBackGroundService != null) { // 离线服务已开启
					DebugLog.i(TAG, "离线服务已开启");
					// An existing login is reused: the service gets this work handler and 1042 is
					// posted at once, without waiting for a new login.
					if (AppStatus.mBackGroundService.HasLogined == true) {
						DebugLog.i(TAG, "启动应用时，离线挂机已经存在");
						// 将Service的登陆Handler，传给应用
						AppStatus.mBackGroundService.setLoginHandler(m_WorkHandler);
						((AppStatus) getApplicationContext()).setLogined(true);
						// 根据离线服务登陆成功与否，判断是否要重新离线登陆
						if (AppStatus.isSocketSuccess == false) {
							DebugLog.i(TAG, "启动应用时，再次登陆离线");
							AppStatus.mBackGroundService.startOffline();
						}
						m_WorkHandler.obtainMessage(1042).sendToTarget();
					}
					else {
						DebugLog.i(TAG, "启动应用时，绑定服务为了登陆大厅");
						// Not yet logged in: binding makes onServiceConnected hand over
						// m_WorkHandler, and offline mode restarts if the socket is down.
						isBindBackgroudService = true;
						bindService();
						if (AppStatus.isSocketSuccess == false) {
							AppStatus.mBackGroundService.startOffline();
						}
					}
				}
				else {
					DebugLog.i(TAG, "离线服务未开启,开始开启离线服务");
					// 连接离线服务
					Intent serIntent = new Intent(StartActivity.this, BackgroudService.class);
					startService(serIntent);
					isBindBackgroudService = true;
					bindService();
					goLogin(1);
				}
				isInited = true;
				break;

			case 1043:
				DebugLog.v(TAG, "WM_LOGIN_FAILED");
				mHandler.obtainMessage(1037, msg.obj.toString()).sendToTarget();

				// On login failure, shows the reason, opens Login with type "0" and closes this
				// screen; msg.obj must be non-null.
				Intent intent = new Intent();
				intent.setClass(StartActivity.this, Login.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				finish();
				break;

			case 1042:
				DebugLog.i(TAG, "WM_LOGIN_SUCCESS:" + ((AppStatus) getApplicationContext()).isLogined());

				// Success is confirmed by the application's logged-in flag, not by the message
				// content; only then is main-thread step 1 posted.
				if (((AppStatus) getApplicationContext()).isLogined() == true) {
					// 计数点日志
					DebugLog.i("AppCounter", "Mark: " + 1);

					// 跳到主界面
					mHandler.obtainMessage(1).sendToTarget();
				}
				else {
					mHandler.obtainMessage(1037, "获取登录状态异常").sendToTarget();
				}
				break;

			case 1041:
				// Config download failures also end here; only the status text changes, and no
				// further step is posted.
				DebugLog.i(TAG, "服务器登录失败");
				mHandler.obtainMessage(1037, "服务器登录失败").sendToTarget();
				break;

			case 1047:

				// arg1 counts attempts. Starting from goLogin(1), the ticks carry 2, 3 and 4, each
				// 500 ms apart; the tick with 4 shows an error and stops, so the binding gets
				// about 1.5 seconds.
				if (msg.arg1 >= 4) {
					mHandler.obtainMessage(1037, "登录模块加载异常").sendToTarget();
					return;
				}

				goLogin(msg.arg1);

				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getAccountFromDB() {
		// If the read throws, user keeps its earlier value; the database is closed either way.
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				user = db.getLastLoginUser();
				db.endTransaction();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
	}

	/**
	 * 自动登录，没有可用账号时从网络获取游客账号
	 */
	private void autoLogin() {

		// 首次开启app自动登录获取号码
		if (GetFirstOpenStatus() || (user == null)
				|| TextUtils.isEmpty(user.login_name) || TextUtils.isEmpty(user.password)) {
			// GetFirstOpenStatus sits first in the condition, so it always runs and sets isFirst,
			// isEveryDayOpenFirst and recommendID for later steps. A guest account is requested on
			// first open, or when no complete credentials exist.
			mHandler.obtainMessage(1037, "正在获取么么账号").sendToTarget();

			// 从网络获取游客账号
			try {
				user = ChatRoomAPI.getInstance().getGuestAccount(this);
				DebugLog.i(TAG, "网络获取么么账号 ：" + user.toString());
				// 打计数点 3:登录用户分配账号
				AppCounter.Mark(3);
			}
			catch (NetAPIException e) {
				DebugLog.i(TAG, "autoLogin 游客登录user获取出异常");
				e.printStackTrace();
				// Returns before isGuest and the credentials are set; the main-thread handler
				// receives 1040.
				mHandler.obtainMessage(1040).sendToTarget();
				return;
			}
		}
		// 已经有账号了
		if (user.isguest == 1) {
			// isguest equal to 1 marks a guest; any other value counts as a registered account.
			AppStatus.isGuest = true;
		}
		else {
			AppStatus.isGuest = false;
		}

		m_sAccount = user.login_name;
		m_sPassword = user.password;
	}

	/**
	 * 获取应用是否第一次开启
	 * 
	 * @return
	 */
	private boolean GetFirstOpenStatus() {
		// Compares the whisperProperties preferences with the installed version and today's date.
		// Results go to AppStatus, and the return value is isFirst; on an exception the flags keep
		// their earlier values.
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			SharedPreferences properties = this.getSharedPreferences(
					"whisperProperties",
					MODE_PRIVATE);
			int localVersion = properties.getInt("LocalVersion", 0);
			m_nVer = info.versionCode;
			DebugLog.i(TAG, "localVersion,info.versionCode : " + localVersion
					+ ", " + m_nVer);
			// LocalVersion is written only while it is absent (0), so isFirst is true only on the
			// first run after install.
			if (localVersion == 0) {
				SharedPreferences.Editor editor = properties.edit();
				editor.putInt("LocalVersion", m_nVer);
				editor.commit();
				AppStatus.isFirst = true;
			}
			else {
				AppStatus.isFirst = false;
			}
			DebugLog.i(TAG, "localVersion =>" + localVersion);

			Date dt = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			// Today becomes an eight-digit yyyyMMdd number; any difference from recordDay, which
			// starts at 0, counts as the first open of a day.
			long today = Long.valueOf(sdf.format(dt));
			long recordDay = properties.getLong("recordDay", 0);
			DebugLog.i(TAG, "today,recordDay: " + today + ", " + recordDay);
			// 一天内首次打开应用
			if (today != recordDay) {
				SharedPreferences.Editor editor = properties.edit();
				editor.putLong("recordDay", today);
				editor.commit();
				AppStatus.isEveryDayOpenFirst = true;

				// 已有账号，一天内首次打开应用时
				if (AppStatus.isFirst == false) {
					// 删除已搭讪的主播列表数据
					if (user != null) {
						// Runs once a day, only for existing installs with a loaded user; clears
						// chated hosts for AppStatus.MYIDX narrowed to int.
						try {
							synchronized (AppStatus.SQL_LOCK) {
								db.open();
								db.beginTransaction();
								db.deleteChatedHost((int) AppStatus.MYIDX, 1);
								db.endTransaction();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							db.close();
						}
					}
				}
			}
			else {
				AppStatus.isEveryDayOpenFirst = false;
			}

			// 版本变化时清空渠道号
			if (localVersion != m_nVer) {
				// A version mismatch clears the id so that getMyRecommendId saves the default
				// again; otherwise the saved "recommend" value is loaded, possibly null.
				AppStatus.recommendID = null;
			}
			else {
				// 使用本地保存的渠道号
				DebugLog.v(TAG, "从xml中获取到推荐人号：" + AppStatus.recommendID);
				AppStatus.recommendID = properties.getString("recommend", null);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return AppStatus.isFirst;
	}

	private void downLoadConfigXmlStart() {
		// Fetches the base config on a new thread into the app-private baseconfig.xml, replacing
		// it, then rebuilds server groups and posts 1039.
		String url = "http://im.platform.example/tgurl/baseconfig.xml";
		final String sValue = url;

		DebugLog.i(TAG, "baseconfig sValue==" + sValue);

		final String url1 = sValue;
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				String url = url1;
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						fileOutputStream = openFileOutput(
								"baseconfig.xml",
								Context.MODE_PRIVATE);
						// Copies in 1 KB chunks, writing the count that read returns until -1 ends
						// the stream.
						byte[] buf = new byte[1024];
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							DebugLog.i(TAG, "ConfigXml下载中...");
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();

					if (fileOutputStream != null) {
						fileOutputStream.close();

					}

					DebugLog.i(TAG, "ConfigXml下载完成");
					// 下载完成后
					Utility.initServerGroups(StartActivity.this);

					// 获取当前登录的账号
					if (!TextUtils.isEmpty(user.login_name) && !TextUtils.isEmpty(user.password)) {
						// 1039 is posted only when the user has both a login name and a password;
						// otherwise the chain ends here.
						m_WorkHandler
								.sendMessage(m_WorkHandler
										.obtainMessage(1039));
					}
				}
				catch (ClientProtocolException e) {
					e.printStackTrace();
					// Any failure, HTTP or I/O, posts 1041, which only updates the status text.
					m_WorkHandler.obtainMessage(1041).sendToTarget();
				}
				catch (Exception e) {
					e.printStackTrace();
					m_WorkHandler.obtainMessage(1041).sendToTarget();
				}
			}
		}.start();
	}

	/*** 百度地图定位 **/
	private LocationClient mLocationClient = null;

	void getMyLocationInfo() {
		// Asks for a fix with address every second; the listener stops the client after its first
		// callback, so at most one result is used.
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02");// 设置坐标类型 返回的定位结果是经过偏移后的
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置最高的定位精度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 设置是否使用gps
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first and then dropping the client makes this the only callback;
			// AppStatus.address joins province and city with no separator.
			mLocationClient.stop();

			if (location != null) {
				AppStatus.address = location.getProvince() + location.getCity();
			}
			mLocationClient = null;
		}

	}

	private void getMyRecommendId() {
		// Only a null id is replaced. With isTest false the default is RECOMMENDID, saved under
		// "recommend", so after an upgrade the value "11" is stored and then reloaded on later
		// runs of the same version.
		DebugLog.i(TAG, "getMyRecommendId--AppStatus.recommendID: "
				+ AppStatus.recommendID);
		// 本地没有渠道号
		if (AppStatus.recommendID == null) {
			// 渠道号为空时使用默认渠道号
			if (TextUtils.isEmpty(AppStatus.recommendID)) {
				if (AppStatus.isTest) {
					AppStatus.recommendID = RECOMMENDID_TEST;
				}
				else {
					AppStatus.recommendID = RECOMMENDID;
				}
			}
			SharedPreferences properties = this.getSharedPreferences(
					"whisperProperties",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = properties.edit();
			editor.putString("recommend", AppStatus.recommendID);
			editor.commit();
		}
	}

	/**
	 * 先判断登录服务是否已绑定，没有则延时重试
	 * 
	 * @param connectionTimes
	 */
	private void goLogin(int connectionTimes) {
		// Does nothing once the service is bound; otherwise posts 1047 with the next attempt
		// number after 500 ms, so goLogin(3) yields the tick with 4 that ends retries.
		if (mBindService == null) {
			mHandler.obtainMessage(1037, "登录模块正在加载中").sendToTarget();
			m_WorkHandler.sendMessageDelayed(
					m_WorkHandler.obtainMessage(1047, connectionTimes + 1, 0, null),
					500);
		}
	}

	/**
	 * 定义个service的conn的链接
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i(TAG, "onServiceConnected()");
			// The cast holds for a binder from the same process; after this, the service holds
			// m_WorkHandler as its login handler.
			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			mBindService = binder.getBackgroudService();
			mBindService.setLoginHandler(m_WorkHandler);
		}
	};

	private void bindService() {
		Intent intent = new Intent(this, BackgroudService.class);
		// BIND_AUTO_CREATE creates the service if needed; the binding lasts until onDestroy
		// unbinds it.
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBindService() {
		if (conn != null) {
			unbindService(conn);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down of a Back press clears all of this app's notifications; default
		// handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.i(TAG, "onDestroy()");
		// Unbinds only when this activity bound the service. Quitting the work thread afterwards
		// discards pending messages, such as 1047 retries.
		if (isBindBackgroudService) {
			unBindService();
		}
		isBindBackgroudService = false;
		try {
			Utility.stopNetWorkReceiver(this);
		}
		catch (Exception e) {
			DebugLog.i(TAG, "stopNetWorkReceiver error.");
		}
		if (m_WorkThread != null) {
			m_WorkThread.quit();
			m_WorkThread = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
