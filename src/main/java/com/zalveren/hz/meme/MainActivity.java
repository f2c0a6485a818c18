/*
 * Hosts the main screen: a bottom bar switches four fragments inside contentFrame, and a round
 * avatar opens a chat room. On create it starts and binds BackgroudService and hands it mHandler.
 * A timer asks the service's offline socket for a random host every five minutes. The service
 * answers through handler codes 1266, 1260 and 1265, which fill the random_* fields, launch
 * ChatRoom or prepend a host to the chat list. The batch-greeting button sends to at most ten
 * ungreeted hosts per click, behind a five-second cooldown and a per-user daily counter. An
 * asynchronous loader downloads a welcome XML and a gift config XML, then fetches gift images
 * missing from internal storage.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import whisper.application.AppStatus;
import whisper.counter.AppCounter;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.entity.ChatFont;
import whisper.service.BackgroudService;
import whisper.task.AsyncDataLoader;
import whisper.util.BaseConfig;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.MyXml;
import whisper.util.Utility;
import whisper.view.CircularImage;

/**
 * Every click listener set in initListener is this activity, so all taps go through onClick into
 * setSelectedMenu.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static String TAG = "MainActivity";

	/**
	 * Set to this activity in onCreate and read statically elsewhere, so it points at whichever
	 * MainActivity was created last.
	 */
	public static Context mContext = null;
	private FragmentManager fragmentManager = null;

	/**
	 * Created lazily on the first switch to the message tab and nulled in onDestroy; handler code
	 * 1125 forwards only while it and its handler exist.
	 */
	public static MessageFragment msgFragment = null;
	/**
	 * Created in initContent during onCreate; the handler, batch greeting, avatar click and
	 * onResume all dereference it without a null check.
	 */
	public ChatFragment chatFragment = null;
	private InteractionFragment interactionFragment = null;
	private MyInfoFragment myinfoFragment = null;

	/**
	 * These views are public static so fragments can toggle them; chatAllReplySmall is assigned
	 * outside this file and only its visibility is read here.
	 */
	public static TextView chatAllReply = null;
	public static TextView msgTipView = null;
	public static TextView chatAllReplySmall = null; // chatFragment的div一键回复
	public static ImageView messageAllReply = null;

	private long exitTime = 0;

	private ImageView msgMenu = null;
	private ImageView chatMenu = null;
	private ImageView interactMenu = null;
	private ImageView myinfoMenu = null;
	private ImageView roomhookimage_bg = null;

	/**
	 * Cleared on every batch-greeting click and set back by clickTimerTask after five one-second
	 * ticks; while false, chatHostAll only shows a toast.
	 */
	boolean isChat = true; // 一键群搭讪是否可以点击
	private Timer replyTimer = null;
	/**
	 * Created on demand by chatHostAll; its task cancels both and nulls the fields on the fifth
	 * tick, so the next click builds a fresh timer.
	 */
	private Timer clickTimer = null;
	private TimerTask replyTimerTask = null;
	private TimerTask clickTimerTask = null;

	// 私聊窗口
	private CircularImage roomhookimage = null;
	/**
	 * Clickable container around the avatar; its click goes to the roomhookRelative branch of
	 * setSelectedMenu.
	 */
	private RelativeLayout roomhookRelative = null;

	/**
	 * Loaded from radar_animation in onCreate and started on the avatar through animationRun while
	 * on hook; onPause clears it.
	 */
	private Animation anim = null;
	private AlphaAnimation alphaAnimation = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public BackgroudService bindService = null;

	/**
	 * Replaced by the adapter's getList() result whenever the adapter exists, so setType(2) in
	 * chatHostAll changes entries of that returned list.
	 */
	private List<ChatEntity> mHostList = new ArrayList<ChatEntity>();
	/**
	 * Loaded from selectHasRandchatid: rebuilt (cleared first) whenever the message tab is
	 * selected, and loaded on a reply-all click only if still empty.
	 */
	private List<ChatEntity> mReplyList = new ArrayList<ChatEntity>();

	/**
	 * Loaded from prefs "chatsum"+MYIDX, or left at 0 after the first-open-of-day reset; written
	 * back only by the exit dialog, and chatHostAll refuses once it exceeds 19.
	 */
	private int sum = 0; // 计数器,判断是否是第20次一键群搭讪

	/**
	 * Every use opens it, begins a transaction under AppStatus.SQL_LOCK, ends it and closes it in
	 * finally; getCount swaps in a new instance first.
	 */
	private PDataBase db = null;

	/**
	 * Holds "tipshake" and "tipvoice"; a missing key is read as "on", so alerts are on by default.
	 */
	private SharedPreferences tipSettings = null;

	/**
	 * Created once by getRandomHostToMiddleMenu and cancelled in onDestroy.
	 */
	private Timer requestTimer = null;
	private TimerTask requestTimerTask = null;
	/**
	 * Set when code 1266 delivers a random host, cleared when the avatar click requests that
	 * host's room; while true initHanderPic shows the random host's photo.
	 */
	private boolean isTokenRequest = false; // 是否有一个新主播上线token
	/**
	 * The random_* fields come from the 1266 payload (user, name, photo) and the 1260 payload
	 * (room, address, port) and are read when ChatRoom is launched.
	 */
	private int random_useridx = 0;
	private int random_platidx = 0;
	private String random_name = null;
	private String random_photourl = null;
	private int random_roomidx = 0;
	private String random_roomip = null;
	private int random_roopport = 0;
	/**
	 * Written both by code 1260 and by getNotificationParams; enterRoom reads it as ReceiveType.
	 */
	private int fromtype = 0;

	// 通知栏字段信息
	private boolean isNotiOpen = false;
	/**
	 * Filled by getNotificationParams from the launch intent; absent long extras become 0 and
	 * absent strings null.
	 */
	private String noti_headurl = null;
	private String noti_nickname = null;
	private String noti_roomip = null;
	private long noti_hostidx = 0;
	private long noti_platidx = 0;
	private long noti_roomport = 0;
	private long noti_roomid = 0;
	private int noti_fromtype = 0;

	// handler消息类用于更新UI
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Created during field initialisation, so it runs on the thread that built the activity;
		// BackgroudService posts to it after onServiceConnected passes it via setMainActHandler.
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed fall through and are ignored.
			switch (msg.what) {

			// Forwards arg1 and obj unchanged to the message fragment's handler as 1125 and sends
			// code 5 to the chat fragment's handler.
			case 1125: // 更新底部菜单气泡
				// The log argument calls getCount, which opens the database only to print the
				// unread total for uid.
				DebugLog.i(TAG, "更新底部菜单气泡消息显示-------------->" + getCount(uid));
				if (msgFragment != null && msgFragment.mHandler != null) {
					msgFragment.mHandler.obtainMessage(1125,
							msg.arg1, 0, msg.obj).sendToTarget();
					chatFragment.getChatFragmentHandler()
							.obtainMessage(5, 0, 0)
							.sendToTarget();
				}
				break;

			/* 随机搭话 */
			case 1266:
				// startApp is true only between onCreate and onDestroy, so a random host arriving
				// after destruction is dropped.
				if (AppStatus.startApp) {
					String jsonstr = msg.obj.toString();
					// An empty payload is ignored; a missing key throws JSONException and the
					// break below leaves the switch without setting the flag or alerting.
					if (jsonstr.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(jsonstr);
							random_useridx = jsonObj.getInt("nUserIdx");
							random_platidx = jsonObj.getInt("oldIdx");
							random_name = jsonObj.getString("strMyName");
							random_photourl = jsonObj.getString("strHeadUrl");
						} catch (JSONException e) {
							e.printStackTrace();
							break;
						}

						// Marks a pending random host; the next avatar click consumes it by asking
						// for the host's room.
						isTokenRequest = true;

						// Vibrates 500 ms unless "tipshake" was set to something other than "on".
						if (tipSettings.getString("tipshake", "on").equals("on")) {
							Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(500);
						}
						// Plays the default notification ringtone once unless "tipvoice" is off.
						if (tipSettings.getString("tipvoice", "on").equals("on")) {
							Uri soundUri = RingtoneManager.getDefaultUri(
									RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									getApplicationContext(), soundUri);
							r.getTitle(getApplicationContext());
							r.play();
						}
						if (!random_photourl.equals("")) {
							if (!random_photourl.regionMatches(true, 0, "http", 0, 4)) {
								random_photourl = "http://" + random_photourl;
							}
							imageLoader.displayImage(random_photourl.trim(),
									roomhookimage, AppStatus.options, null, null);
						}
						// The visible background ring marks the avatar as holding a pending random
						// host.
						roomhookimage_bg.setVisibility(View.VISIBLE);
					}
				}
				break;

			// Reply to getOnMicRoomInfo; the room address is taken from "wroomip" when
			// AppStatus.netServerName equals "网通", otherwise from "roomip".
			case 1260: // 随机搭话主播的房间信息
				String roomJson = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(roomJson);
					random_roomidx = jsonObj.getInt("roomidx");
					if (AppStatus.netServerName != null
							&& AppStatus.netServerName.equals("网通")) {
						random_roomip = jsonObj.getString("wroomip");
					} else {
						random_roomip = jsonObj.getString("roomip");
					}
					random_roopport = jsonObj.getInt("roomport");
					fromtype = jsonObj.getInt("fromtype");

					// Finishes any tracked chat room first so AppStatus.chatroomApplication never
					// refers to a room left behind the new one.
					if (AppStatus.chatroomApplication != null) {
						AppStatus.chatroomApplication.finish();
						AppStatus.chatroomApplication = null;
					}
					Intent intent = new Intent(MainActivity.this, ChatRoom.class);
					// The int fields are cast to long so these extras have the same type as in the
					// other ChatRoom launches in this file.
					intent.putExtra("to_userid", (long) random_platidx);
					intent.putExtra("to_user", random_name);
					intent.putExtra("to_faceurl", random_photourl);
					intent.putExtra("from_roomid", (long) random_roomidx);
					intent.putExtra("from_roomip", random_roomip);
					intent.putExtra("from_roomport", (long) random_roopport);
					intent.putExtra("Host_tidx", (long) random_useridx);
					intent.putExtra("ReceiveType", fromtype);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Builds a ChatEntity from the pushed JSON; any missing key throws JSONException and
			// the push is dropped.
			case 1265: // 有新主播上线
				if (AppStatus.startApp) {
					try {
						JSONObject jsonObjpush = new JSONObject(msg.obj.toString());
						ChatEntity ce = new ChatEntity();
						ce.setTid(jsonObjpush.getInt("nMemIdx"));
						ce.setPlatidx(jsonObjpush.getInt("oldIdx"));
						ce.setHead_url(jsonObjpush.getString("strHeadUrl"));
						ce.setSex(jsonObjpush.getInt("nSex"));
						ce.setName(jsonObjpush.getString("strMyName"));
						ce.setAge(jsonObjpush.getInt("BirthDay"));
						ce.setHeight(jsonObjpush.getString("Height"));
						ce.setPicNum(jsonObjpush.getInt("PhotoNum"));
						ce.setInstance(jsonObjpush.getString("strCity"));
						ce.setRoomIdx(jsonObjpush.getLong("nRoomIdx"));
						ce.setRoomIp(jsonObjpush.getString("strRoomIP"));
						ce.setRoomPort(jsonObjpush.getLong("nRoomPort"));
						ce.setFromType(jsonObjpush.getInt("FromType"));
						// Pushed hosts always get video 1, online 1 and mobile 0; praise comes
						// from "LevelNun".
						ce.setIsvideo(1);
						ce.setOnlineStatus(1);
						ce.setIsmobile(0);
						ce.setPraise(jsonObjpush.getInt("LevelNun"));

						// Linear scan by tid so the same host is never added twice; for example a
						// list of 30 costs up to 30 comparisons per push.
						boolean isInesrt = false; // 判断此主播是否在现在列表中
						if (chatFragment.chatFragmentAdapter != null) {
							// Nothing is added while the list is empty or the adapter is missing,
							// so pushes before the first search result are lost.
							if (chatFragment.chatFragmentAdapter.getList().size() > 0) {
								for (int i = 0; i < chatFragment.chatFragmentAdapter
										.getList().size(); i++) {
									if (chatFragment.chatFragmentAdapter.getList()
											.get(i).getTid() == ce.getTid()) {
										isInesrt = true;
										break;
									}
								}
								// A new host goes to index 0 flagged as new; vibration also
								// requires not being on hook.
								if (isInesrt == false) {
									ce.setNewHost(true);
									chatFragment.chatFragmentAdapter.getList()
											.add(0, ce);
									chatFragment.chatFragmentAdapter
											.notifyDataSetChanged();
									if (tipSettings.getString("tipshake", "on")
											.equals("on") && !AppStatus.isOnHook) {
										Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
										vibrator.vibrate(500);
									}
								} else {
									// A duplicate leaves the switch immediately.
									break;
								}
							}
						} else {
							DebugLog.i(TAG,
									"搭讪列表暂未初始化，放弃往搭讪列表添加新上线的主播的数据");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;

			// Shows the batch-greeting button with its default text only while the chat fragment
			// is not hidden.
			case 1826: // 10min自动群搭讪
				if (!chatFragment.isHidden()) {
					chatAllReply.setVisibility(View.VISIBLE);
					chatAllReply.setText(getResources().getString(
							R.string.chat_10MM_string));// 清空下文字
				}
				break;

			}
		}
	};

	/**
	 * Until onServiceConnected runs, bindService is null; the request timer and the avatar click
	 * check for that.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only logged; bindService keeps its old reference after a disconnect.
			DebugLog.i(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to be BackgroudService's own MyBinder.
			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			bindService = binder.getBackgroudService();
			bindService.setMainActHandler(mHandler);
			// Starts the offline socket if the service has not connected it yet, so service
			// messages can flow into mHandler.
			if (!bindService.IsOfflineSocketConnected) {
				bindService.startOffline();
			}

		}
	};

	/***** 异步加载表情 Start *****/
	private AsyncDataLoader faceLoaderTask;

	/**
	 * Cancels a still-running face loader before starting a new one; onCreate calls it only when
	 * AppStatus.faceList is empty.
	 */
	private void loadFaceXml() {
		if (faceLoaderTask != null
				&& faceLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
			faceLoaderTask.cancel(true);
			faceLoaderTask = null;
		}
		faceLoaderTask = new AsyncDataLoader(asyncLoadFaceCallback);
		faceLoaderTask.execute();
	}

	/**
	 * All work happens in onStart; any exception is printed and swallowed, leaving the face list
	 * as it was.
	 */
	private AsyncDataLoader.Callback asyncLoadFaceCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
		}

		@Override
		public void onStart() {
			try {
				Utility.loadFaceXml(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
		}
	};

	/***** 异步加载表情 End *****/

	/***** 异步加载item.xml和item图片 Start *****/
	private AsyncDataLoader itemXmlLoaderTask;
	/**
	 * One ChatFont shared by both send methods; every field is overwritten before each send, and
	 * sendChatAllMessage receives this same object.
	 */
	private ChatFont tFont = new ChatFont();
	/**
	 * Filled by the gift-picture thread and never cleared here, so a second run appends the names
	 * again.
	 */
	private List<String> m_ItemPicName = new ArrayList<String>();

	/**
	 * Same cancel-then-restart pattern as loadFaceXml; called once from onCreate.
	 */
	private void initItemXmlLoaderTask() {
		if (itemXmlLoaderTask != null
				&& itemXmlLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
			itemXmlLoaderTask.cancel(true);
			itemXmlLoaderTask = null;
		}
		itemXmlLoaderTask = new AsyncDataLoader(asyncItemXmlCallback);
		itemXmlLoaderTask.execute();
	}

	private AsyncDataLoader.Callback asyncItemXmlCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onPrepare() {
		}

		// Order matters: welcome texts first, then the local config version is read before the
		// download overwrites itemconfig.xml, then the new version is parsed and pictures fetched.
		@SuppressLint( { "WorldWriteableFiles", "WorldReadableFiles" })
		@Override
		public void onStart() {
			// 欢迎词，赠言微信，充值页说明
			downwelcomeinfo();
			// 获取本地礼物配置表版本
			AppStatus.itemConfigVer = getItemConfigVer();
			DebugLog.i(TAG, "礼物配置XML 版本号：" + AppStatus.itemConfigVer);
			// The "ItemConfigURL" setting is used only when present and starting with "http";
			// otherwise the built-in address is used.
			String tempUrl = "";
			// 获取礼物配置表下载地址
			tempUrl = BaseConfig.GetConfig(MainActivity.this, "ItemConfigURL");
			if (tempUrl == null || (!tempUrl.startsWith("http"))) {
				tempUrl = "http://files.example/config/item/itemconfig.xml";
			}
			// Year, zero-based month and day are appended without separators as the query string,
			// so the request URL differs from day to day.
			Calendar cDate = Calendar.getInstance();
			DebugLog.i(TAG, "礼物配置表下载 tempUrl==" + tempUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(tempUrl + "?" + cDate.get(Calendar.YEAR)
					+ cDate.get(Calendar.MONTH) + cDate.get(Calendar.DATE));
			try {
				// 获取链接地址内容
				HttpResponse response = httpClient.execute(get);
				HttpEntity entity = response.getEntity();
				entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;
				// Copies the response body in 1024-byte chunks into the private file
				// itemconfig.xml, replacing any earlier copy.
				if (is != null) {
					// 读取输入流中的内容写进文件
					fileOutputStream = MainActivity.this.openFileOutput(
							"itemconfig.xml", MODE_PRIVATE);

					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}

				// 读取itemconfig.xml中的版本值
				boolean bLoad = false;
				int newVer = 0;
				MyXml ItemXml = new MyXml();
				try {
					bLoad = ItemXml.loadIS(
							MainActivity.this.openFileInput("itemconfig.xml"),
							"GB2312");
				} catch (Exception e) {
					DebugLog.i(TAG, "没有找到下载的itemconfig.xml文件");
				}

				if (bLoad) {
					// The node returned by QueryNode(false) decides; null marks the parse as
					// failed. A non-numeric NewVer throws into the outer catch and skips
					// everything below.
					if (ItemXml.SelectNodeToList("//items")) {
						Node Node_items = ItemXml.QueryNode(true);
						Node_items = ItemXml.QueryNode(false);
						if (Node_items != null) {
							newVer = Integer.parseInt(ItemXml
									.GetValueByName("NewVer"));
						} else {
							bLoad = false;
						}
					}
				}

				// Holds the downloaded version (0 if parsing failed) until the picture thread
				// finishes and promotes it to itemConfigVer.
				AppStatus.itemConfigTmpVer = newVer;
				if (bLoad) {
					// 开始下载礼物更新图片
					downLoadItemPic();
				}

				DebugLog.i(TAG, "itemconfig.xml下载完成");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
		}
	};

	/***** 异步加载item.xml和item图片 End *****/

	private String photoUrl = null;

	/**
	 * Posted 800 ms after onResume while on hook and removed in onPause, so the radar animation
	 * never starts on a paused screen.
	 */
	private Runnable animationRun = new Runnable() {
		@Override
		public void run() {
			roomhookimage.startAnimation(anim);
		}
	};

	// 获取首页气泡消息个数
	private int getCount(long uid) {

		// Returns the offline message count for uid, or 0 when the query throws; db is replaced by
		// a new instance on every call.
		int unReadCound = 0;
		try {
			db = new PDataBase(getApplicationContext());
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				unReadCound = db.getOfflineMessageCount(uid);
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return unReadCound;
	}

	/**
	 * Lets other classes post the same codes that the service sends.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Parsed from the login platidx in onCreate unless that is null or the text "null"; otherwise
	 * stays 0.
	 */
	private long uid;

	/**
	 * Steps run in a fixed order: views are looked up before initHanderPic, initListener and
	 * initContent use them, and enterRoom comes last so the notification fields are already read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppStatus.activityList.add(this);

		// Must come before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mContext = MainActivity.this;

		db = new PDataBase(this);

		// start app
		AppStatus.startApp = true;
		// opentype 1 copies room fields from the launch intent; enterRoom then opens that room.
		if (getIntent().getIntExtra("opentype", 0) == 1) {
			isNotiOpen = true;
			getNotificationParams(getIntent());
		}

		// 搭话请求
		getRandomHostToMiddleMenu();

		tipSettings = getSharedPreferences("TipSetting",
				android.content.Context.MODE_PRIVATE);
		// The login platidx is the text form of uid; the literal "null" is treated as absent.
		if (AppStatus.m_LoginUserInfo.getPlatidx() != null
				&& !AppStatus.m_LoginUserInfo.getPlatidx().equals("null")) {
			uid = Long.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
		}

		// On the first open of a day the stored counter is reset to 0 and the field keeps its
		// initial 0; otherwise today's count is restored.
		if (AppStatus.isEveryDayOpenFirst == false) // 非当天第一次打开
		{
			SharedPreferences chatsumSettings = getSharedPreferences(
					"chatsum" + AppStatus.MYIDX, MODE_PRIVATE);
			sum = chatsumSettings.getInt("sum", 0);
		} else {
			// 当天第一次打开,重置为0
			SharedPreferences chatsum = getSharedPreferences("chatsum"
					+ AppStatus.MYIDX, MODE_PRIVATE);
			SharedPreferences.Editor et = chatsum.edit();
			et.putInt("sum", 0);
			et.commit();
		}

		// Starts the service only when AppStatus holds no running instance; binding below happens
		// either way, and BIND_AUTO_CREATE would create it anyway.
		if (AppStatus.mBackGroundService != null) {
			DebugLog.i(TAG, "离线服务已开启");
		} else {
			DebugLog.i(TAG, "开启离线服务，大厅里绑定离线服务");
			Intent serIntent = new Intent(this, BackgroudService.class);
			startService(serIntent);
		}

		// Asynchronous; bindService stays null until conn.onServiceConnected runs.
		bindService();

		anim = AnimationUtils.loadAnimation(this, R.anim.radar_animation);

		roomhookimage = (CircularImage) findViewById(R.id.roomhookimage);
		roomhookimage_bg = (ImageView) findViewById(R.id.roomhookimage_bg);
		// Default avatar until initHanderPic decides otherwise.
		roomhookimage.setImageResource(R.drawable.mm);

		msgTipView = (TextView) findViewById(R.id.msgTip);
		msgMenu = (ImageView) findViewById(R.id.msgMenu);
		chatMenu = (ImageView) findViewById(R.id.chatMenu);
		interactMenu = (ImageView) findViewById(R.id.interactMenu);
		myinfoMenu = (ImageView) findViewById(R.id.myinfoMenu);
		fragmentManager = getSupportFragmentManager();

		roomhookRelative = (RelativeLayout) findViewById(R.id.roomhookRelative);
		messageAllReply = (ImageView) findViewById(R.id.messageAllReply);
		chatAllReply = (TextView) findViewById(R.id.chatAllReply);

		// initHanderPic needs the avatar views, initListener all click views, and initContent the
		// fragment manager, so these lookups come first.
		initHanderPic();
		initListener();
		initContent();

		// Faces are loaded only while the shared list is empty, so a later MainActivity reuses
		// them.
		if (AppStatus.faceList.isEmpty()) {
			loadFaceXml(); // 异步加载表情
		}

		// 异步加载礼物配置表，获取最新版本号，动态更新礼物图片
		initItemXmlLoaderTask();

		// 友盟
		UmengUpdateAgent.update(this);

		// Runs last so the activity is fully set up before the notification's room opens on top.
		if (isNotiOpen) {
			enterRoom();
		}
	}

	/**
	 * 公告通知
	 */
	private void enterRoom() {
		// Opens the room described by the notification fields; ReceiveType comes from fromtype,
		// which getNotificationParams set.
		Intent intent = new Intent(this, ChatRoom.class);
		intent.putExtra("to_userid", noti_platidx);
		intent.putExtra("to_user", noti_nickname);
		intent.putExtra("to_faceurl", noti_headurl);
		intent.putExtra("from_roomid", noti_roomid);
		intent.putExtra("from_roomip", noti_roomip);
		intent.putExtra("from_roomport", noti_roomport);
		intent.putExtra("Host_tidx", noti_hostidx);
		intent.putExtra("ReceiveType", fromtype);
		startActivity(intent);
	}

	private void getNotificationParams(Intent notiIntent) {
		noti_headurl = notiIntent.getStringExtra("headurl");
		noti_nickname = notiIntent.getStringExtra("nickname");
		noti_roomip = notiIntent.getStringExtra("roomip");
		noti_hostidx = notiIntent.getLongExtra("hostidx", 0);
		noti_platidx = notiIntent.getLongExtra("platidx", 0);
		noti_roomport = notiIntent.getLongExtra("roomport", 0);
		noti_roomid = notiIntent.getLongExtra("roomid", 0);
		fromtype = notiIntent.getIntExtra("fromtype", 0);
	}

	private void getRandomHostToMiddleMenu() {
		// The null check makes repeat calls no-ops. The task runs on the Timer's own thread, 10 s
		// after scheduling and then every 5 minutes; it skips while on hook and restarts the
		// socket when the service is bound but not connected.
		if (requestTimer == null) {
			requestTimer = new Timer();
			requestTimerTask = new TimerTask() {
				public void run() {
					if (AppStatus.isOnHook) {
						DebugLog.i(TAG, "房间挂机就直接返回，不去请求随机主播");
					} else {
						if (bindService != null) {
							if (bindService.IsOfflineSocketConnected
									&& bindService.mOfflineSocket != null) {
								bindService.mOfflineSocket.getRandomHostInfo();
							} else {
								bindService.startOffline();
							}
						}
					}
				}

			};
			// 10 * 1000 = 10,000 ms first delay; 5 * 60 * 1000 = 300,000 ms between requests.
			int delay = 10 * 1000;
			int period = 5 * 60 * 1000;
			requestTimer.schedule(requestTimerTask, delay, period);
		}
	}

	/**
	 * Shares its name with the field and the platform method; the three-argument call inside is
	 * the platform's bind.
	 */
	private void bindService() {
		Intent intent = new Intent(this, BackgroudService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Called once from onDestroy to pair the bind made in onCreate.
	 */
	private void unBindService() {
		unbindService(conn);
	}

	/**
	 * 根据挂机状态和搭话请求设置私聊窗口头像
	 */
	private void initHanderPic() {
		// Three states: on hook shows AppStatus.hostURl with no ring; a pending random host shows
		// its photo with the ring; otherwise the default image. Runs in onCreate and on every
		// onResume.
		if (AppStatus.isOnHook) {
			roomhookimage_bg.setVisibility(View.GONE);
			photoUrl = AppStatus.hostURl;
			if (photoUrl != null && !photoUrl.equals("")) {
				// Same case-insensitive "http" prefix rule as code 1266, done here with
				// substring(0, 4).
				String str = photoUrl.substring(0, 4);
				if (!str.equalsIgnoreCase("http")) {
					photoUrl = "http://" + photoUrl;
				}
				imageLoader.displayImage(photoUrl.trim(), roomhookimage,
						AppStatus.options, null, null);
			}
		} else if (isTokenRequest) {
			if (!random_photourl.equals("")) {
				String str = random_photourl.substring(0, 4);
				if (!str.equalsIgnoreCase("http")) {
					random_photourl = "http://" + random_photourl;
				}
				imageLoader.displayImage(random_photourl.trim(), roomhookimage,
						AppStatus.options, null, null);
			}
			roomhookimage_bg.setVisibility(View.VISIBLE);
		} else {
			roomhookimage_bg.setVisibility(View.GONE);
			roomhookimage.setImageDrawable(getResources().getDrawable(
					R.drawable.mm));
		}
	}

	/**
	 * The chat tab is the initial page; its icon is switched on and its fragment added without
	 * hiding anything else.
	 */
	private void initContent() {
		chatMenu.setImageResource(R.drawable.maintab_chat_on);
		chatFragment = new ChatFragment();
		FragmentTransaction transactionNew = fragmentManager.beginTransaction();
		transactionNew.add(R.id.contentFrame, chatFragment);
		transactionNew.commit();
	}

	private void initListener() {
		msgMenu.setOnClickListener(this);
		chatMenu.setOnClickListener(this);
		interactMenu.setOnClickListener(this);
		myinfoMenu.setOnClickListener(this);
		roomhookRelative.setOnClickListener(this);
		messageAllReply.setOnClickListener(this);
		chatAllReply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A pure id-to-branch mapping; setSelectedMenu is the single dispatcher, also used by the
		// exit dialog.
		switch (v.getId()) {
		case R.id.messageAllReply:
			setSelectedMenu(R.id.messageAllReply);// 群回复
			break;

		case R.id.chatAllReply:
			setSelectedMenu(R.id.chatAllReply);// 群搭讪
			break;

		case R.id.msgMenu: // 选择消息
			setSelectedMenu(R.id.msgMenu);
			break;

		case R.id.chatMenu: // 选择聊天
			setSelectedMenu(R.id.chatMenu);
			break;

		case R.id.roomhookRelative: // 私聊房间
			setSelectedMenu(R.id.roomhookRelative);
			break;

		case R.id.interactMenu: // 选择互动
			setSelectedMenu(R.id.interactMenu);
			break;

		case R.id.myinfoMenu: // 选择我的资料
			setSelectedMenu(R.id.myinfoMenu);
			break;

		}
	}

	/**
	 * 在离线区间收到聊天信息并进行一键回复后更新好友关系以及聊一下关系
	 */
	private void updateContactOption(ChatEntity user) {
		// Updates the recent-contact row and the chat-history row for the user in one transaction
		// under SQL_LOCK; a failure is printed and the database still closes.
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();

				// 更新最近联系人列表
				db.updateContact(user.getTid(), AppStatus.MYIDX, 0,
						AppStatus.m_LoginUserInfo.getPlattype());

				// 更新聊一下历史列表
				db.updateChat(user.getTid(),
						Long.valueOf(AppStatus.m_LoginUserInfo.getPlatidx()),
						AppStatus.m_LoginUserInfo.getPlattype());

				DebugLog.i(TAG, "更新最近联系本地数据库的搭讪ID, 回复对方IDX->"
						+ user.getTid());
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 针对单个用户进行群聊
	 * 
	 * @param user
	 */
	private void replyChatAllMessage(ChatEntity user) {
		// Fills the shared tFont with the logged-in user as sender and the given user as target,
		// with server and room 0, then sends with flag 1. If the socket is missing it only
		// restarts the connection; this user's reply is not queued.
		try {
			String mess = "%s";

			tFont.fromID = Integer.valueOf(AppStatus.m_LoginUserInfo
					.getPlatidx());
			tFont.toUserID = (int) user.getPlatidx();
			tFont.fromIDX = (int) AppStatus.MYIDX;
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
			tFont.toUserIDX = (int) user.getTid();
			tFont.toUsername = user.getName();
			tFont.fontType = user.getFromType();
			tFont.sChatContent = mess;
			tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
			tFont.toFacePath = user.getHead_url();
			tFont.serverid = 0;
			tFont.roomidx = 0;
			tFont.sfontType = AppStatus.m_LoginUserInfo.getPlattype();
			tFont.slevel = AppStatus.m_LoginUserInfo.getLevel();
			tFont.tlevel = 1;
			// The send time is the current epoch milliseconds as text.
			Long tf = System.currentTimeMillis();
			tFont.sTime = tf.toString();

			if (bindService.mOfflineSocket != null) {
				bindService.mOfflineSocket.sendChatAllMessage(tFont, mess, 1);
			} else {
				DebugLog.i(TAG, "bindService.mOfflineSocket == null");
				if (!bindService.IsOfflineSocketConnected) {
					DebugLog.i(TAG, "重新创建离线socket");
					bindService.startOffline();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 聊天服务器的一键群搭讪
	 * 
	 * @param host
	 */
	@SuppressLint("SimpleDateFormat")
	public void onButtonSendOfflineMessage(ChatEntity host) {
		try {
			String mess = "%s";

			tFont.fromID = Integer.valueOf(AppStatus.m_LoginUserInfo
					.getPlatidx());
			tFont.toUserID = (int) host.getPlatidx();
			tFont.fromIDX = (int) AppStatus.MYIDX;
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
			tFont.toUserIDX = (int) host.getTid();
			tFont.toUsername = host.getName();
			tFont.fontType = host.getPlatid();
			tFont.sChatContent = mess;
			tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
			tFont.toFacePath = host.getHead_url();
			tFont.serverid = host.getServerid();
			tFont.roomidx = (int) host.getRoomIdx();
			tFont.sfontType = AppStatus.m_LoginUserInfo.getPlattype();
			tFont.slevel = AppStatus.m_LoginUserInfo.getLevel();
			tFont.tlevel = 1;
			Long tf = System.currentTimeMillis();
			tFont.sTime = tf.toString();
			DebugLog.i(TAG, "开始搭讪 -->hostidx: " + host.getTid());
			if (bindService.mOfflineSocket != null) {
				DebugLog.i(TAG, "bindService.mOfflineSocket 发送搭讪信息");
				bindService.mOfflineSocket.sendChatAllMessage(tFont, mess, 0);
			} else {
				DebugLog.i(TAG, "bindService.mOfflineSocket == null");
				if (!bindService.IsOfflineSocketConnected) {
					DebugLog.i(TAG, "重新创建离线socket");
					bindService.startOffline();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clicking the message tab while it is already showing does nothing. Otherwise the id picks
	 * the avatar, reply-all, batch-greeting or tab-switch branch.
	 */
	public void setSelectedMenu(int viewid) {
		if (msgFragment != null) {
			if (!msgFragment.isHidden() && R.id.msgMenu == viewid) {
				return;
			}
		}

		// 回到聊天室
		if (R.id.roomhookRelative == viewid) {

			// 挂机状态下
			if (AppStatus.isOnHook) {
				// On hook the avatar reopens the running chat room with its original intent; if
				// none is tracked, nothing happens.
				if (AppStatus.chatroomApplication != null) {
					startActivity(AppStatus.chatroomApplication.getIntent());
				}
			}
			// 非挂机状态点击头像
			else {
				// 如果有token请求，优先请求主播房间
				if (isTokenRequest) {
					// The flag is cleared only when a request is actually sent, so a click before
					// the socket exists leaves it set for the next click. The answer arrives as
					// code 1260, which launches ChatRoom.
					if (bindService != null && bindService.mOfflineSocket != null) {
						isTokenRequest = false;
						bindService.mOfflineSocket.getOnMicRoomInfo(
								random_useridx, 0);
					}
				}
				// 没有请求则自动随机
				else {
					// With no pending host, a uniformly random listed host is opened; with 7 hosts
					// nextInt(7) yields an index from 0 to 6.
					if (chatFragment.chatFragmentAdapter != null) {
						mHostList = chatFragment.chatFragmentAdapter.getList();
					}

					// 主播列表
					if (mHostList.size() > 0) {
						Random random = new Random();
						ChatEntity mData = mHostList
								.get(random.nextInt(mHostList.size()));

						Intent intent = new Intent(MainActivity.this,
								ChatRoom.class);
						intent.putExtra("to_userid", mData.getPlatidx());
						intent.putExtra("to_user", mData.getName());
						intent.putExtra("to_faceurl", mData.getHead_url());
						intent.putExtra("from_roomid", mData.getRoomIdx());
						intent.putExtra("from_roomip", mData.getRoomIp());
						intent.putExtra("from_roomport", mData.getRoomPort());
						intent.putExtra("Host_tidx", mData.getTid());
						intent.putExtra("ReceiveType", mData.getFromType());
						startActivity(intent);
					} else {
						Utility.ToastInfo(getApplicationContext(), "亲，需要手动搭讪一个主播哦");
					}
				}
			}
		}

		// 点击一键回复
		else if (R.id.messageAllReply == viewid) {
			// The list is loaded only if empty and is not cleared after sending, so it is rebuilt
			// only when the message tab is selected again.
			if (mReplyList.size() <= 0) {
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						DebugLog.i(TAG, "查询需要一键回复的搭讪的语句的ID");
						mReplyList.addAll(db
								.selectHasRandchatid(AppStatus.MYIDX));
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}

			for (int i = 0; i < mReplyList.size(); i++) {
				replyChatAllMessage(mReplyList.get(i));
				updateContactOption(mReplyList.get(i));
			}// end for

		}

		// 点击聊天界面的群搭讪
		else if (R.id.chatAllReply == viewid) {
			// The first batch greeting goes through the sex dialog, whose choices continue to
			// chatHostAll directly or through the join dialog.
			if (AppStatus.isFirst) {
				showSelectSexAlert();
			} else {
				chatHostAll();
			}
		}

		// 点击tab栏切换消息，搭讪，互动，我的资料
		else {
			// Both floating buttons are hidden, all icons reset and every fragment hidden; the
			// branch then turns on one icon and adds or shows one fragment.
			// commitAllowingStateLoss avoids an exception when this runs after state was saved.
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			messageAllReply.setVisibility(View.GONE);
			chatAllReply.setVisibility(View.GONE);
			clearSelection();
			hideFragments(transaction);
			switch (viewid) {
			case R.id.msgMenu:// 切换到消息
				// The reply list is rebuilt here and the reply-all button shows only when it has
				// entries.
				mReplyList.clear();
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						DebugLog.i(TAG, "查询需要一键回复的搭讪的语句的ID");
						mReplyList.addAll(db
								.selectHasRandchatid(AppStatus.MYIDX));
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				DebugLog.i(TAG, "mReplyList.size() =>" + mReplyList.size());
				if (mReplyList.size() > 0) {
					// 显示图标
					messageAllReply.setVisibility(View.VISIBLE);
				} else {
					// 隐藏图标
					messageAllReply.setVisibility(View.GONE);
				}

				msgMenu.setImageResource(R.drawable.maintab_msgitem_on);
				// First visit adds the fragment; later visits only show it, keeping its state.
				if (msgFragment == null) {
					msgFragment = new MessageFragment();
					transaction.add(R.id.contentFrame, msgFragment);
				} else {
					DebugLog.i(TAG, "msgFragment =>SHOW");
					transaction.show(msgFragment);
				}

				break;

			case R.id.chatMenu:// 切换到搭讪
				chatMenu.setImageResource(R.drawable.maintab_chat_on);
				// When the small in-fragment button exists and is visible, the large button stays
				// hidden; otherwise it is shown with its default text.
				if (chatFragment == null) {
					chatFragment = new ChatFragment();
					transaction.add(R.id.contentFrame, chatFragment);
					chatAllReply.setVisibility(View.VISIBLE);
					chatAllReply.setText(getResources().getString(
							R.string.chat_10MM_string));
				} else {
					DebugLog.i(TAG, "chatFragment =>SHOW");
					// 气泡的显示隐藏
					if (chatAllReplySmall == null) {
						chatAllReply.setVisibility(View.VISIBLE);
						chatAllReply.setText(getResources().getString(
								R.string.chat_10MM_string));// 清空下文字
					} else {
						if (chatAllReplySmall.getVisibility() == View.VISIBLE) {
							// 1.气泡存在，且是显示的
							chatAllReply.setVisibility(View.GONE);
						} else {
							// 2.气泡存在，且是隐藏的
							chatAllReply.setVisibility(View.VISIBLE);
							chatAllReply.setText(getResources().getString(
									R.string.chat_10MM_string));// 清空下文字
						}
					}
					transaction.show(chatFragment);
				}

				break;

			case R.id.interactMenu:// 切换到互动
				interactMenu.setImageResource(R.drawable.maintab_interact_on);
				if (interactionFragment == null) {
					interactionFragment = new InteractionFragment();
					transaction.add(R.id.contentFrame, interactionFragment);
				} else {
					DebugLog.i(TAG, "interactionFragment =>SHOW");

					transaction.show(interactionFragment);
				}

				break;

			case R.id.myinfoMenu:// 切换到我的资料
				myinfoMenu.setImageResource(R.drawable.maintab_myinfo_on);
				if (myinfoFragment == null) {
					myinfoFragment = new MyInfoFragment();
					transaction.add(R.id.contentFrame, myinfoFragment);
				} else {
					DebugLog.i(TAG, "myinfoFragment =>SHOW");

					transaction.show(myinfoFragment);
				}

				break;

			}
			transaction.commitAllowingStateLoss();
		}

	}

	/**
	 * 点击群搭讪
	 */
	private void chatHostAll() {
		// A one-second repeating timer starting after 1 s re-enables clicks on its fifth tick,
		// about 5 s later; a running timer is not replaced.
		if (!isChat) {
			Utility.ToastInfo(MainActivity.this, "点击太频繁，不要心急哦");// 点击太频繁，不要心急哦
		} else {
			// 开启一个计时器，编号每秒自增加。在数值达到5的时候停止
			if (clickTimer == null) {
				clickTimer = new Timer();
				clickTimerTask = new TimerTask() {
					int clickNum = 0;

					@Override
					public void run() {
						clickNum++;
						if (clickNum == 5) {
							isChat = true;
							clickTimer.cancel();
							clickTimerTask.cancel();
							clickTimer = null;
							clickTimerTask = null;
						}
					}
				};
				clickTimer.schedule(clickTimerTask, 1000, 1000);
			}

			// Cleared even when the click is then refused for the daily cap or an empty list.
			isChat = false;// 屏蔽群搭讪按钮

			// sum counts clicks, so the refusal starts after 20 counted clicks in a day.
			if (sum > 19) { // 今天已经群搭讪20次，休息一下吧
				Utility.ToastInfo(MainActivity.this, "您今天已经认识了许多美女主播，休息一下吧");
			} else {
				if (chatFragment.chatFragmentAdapter != null) {
					mHostList = chatFragment.chatFragmentAdapter.getList();
				}

				if (mHostList.size() <= 0) {// 聊天搭讪列表为空，没有人可以搭讪
					Utility.ToastInfo(MainActivity.this, "搜索不到在线主播，建议您切换所在省份");
				} else {// 聊天搭讪列表不为空
					// 搜索到的主播>=10搭讪10个，否则全部搭讪一遍
					if (mHostList.size() >= 10) {
						int chated_num = 0;// 搭讪的人数
						for (int i = 0; i < mHostList.size(); i++) {
							// Type=0是没有搭讪过的主播
							if (mHostList.get(i).getType() == 0) {
								chated_num++; // +1
								if (chated_num <= 10) { // 如果单次群搭10MM已满，跳出此次循环
									onButtonSendOfflineMessage(mHostList.get(i)); // 发送群搭讪信息
									// Type 2 makes later clicks skip this host; chatedHostArray
									// records its tid under itself.
									mHostList.get(i).setType(2);// 主播已群聊回复过1次
									int hostidx = (int) mHostList.get(i)
											.getTid();
									AppStatus.chatedHostArray.put(hostidx,
											hostidx);

									// 插入搭讪记录
									try {
										// A greeting record with type 1 is inserted only when none
										// exists for this host and user.
										synchronized (AppStatus.SQL_LOCK) {
											db.open();
											db.beginTransaction();
											boolean isHasHostRec = db
													.selectIsHasHost(hostidx,
															AppStatus.MYIDX, 1);
											if (!isHasHostRec) { // 本地无此人搭讪记录
												db
														.insertHost(
																hostidx,
																Long
																		.valueOf(AppStatus.m_LoginUserInfo
																				.getUseridx()),
																1,
																System
																		.currentTimeMillis());
											}
											db.endTransaction();
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										db.close();
									}

								} else {
									break;
								}
							}
						}
						// 刷新界面
						chatFragment.chatFragmentAdapter
								.notifyDataSetChanged();

						// Fewer than ten greeted, say 6, starts a new search by current location
						// or childCity; the return in the location case also skips the sum
						// increment below.
						if (chated_num < 10) {
							if (chatFragment.isSeachCurrentLoc) {
								chatFragment.searchCurrentLocAnchor();
								Utility.ToastInfo(MainActivity.this,
										"更多美女如泉水涌出，快来群搭讪了，亲");
								return;
							}
							chatFragment
									.searchAnchor(chatFragment.childCity);
							Utility.ToastInfo(MainActivity.this,
									"更多美女如泉水涌出，快来群搭讪了，亲");
						} else {
							Utility.ToastInfo(MainActivity.this, "您已成功给10位美女发送了群搭讪消息");
						}

					} else {
						// 聊天列表中的主播不足10人，就全部搭讪
						for (int i = 0; i < mHostList.size(); i++) {
							if (mHostList.get(i).getType() == 0) {
								onButtonSendOfflineMessage(mHostList.get(i)); // 发送群搭讪信息
								mHostList.get(i).setType(2);// 主播已回复
								int hostidx = (int) mHostList.get(i).getTid();
								AppStatus.chatedHostArray.put(hostidx, hostidx);

								// 插入搭讪记录，去除重复的
								try {
									synchronized (AppStatus.SQL_LOCK) {
										db.open();
										db.beginTransaction();
										boolean isHasHostRec = false;
										isHasHostRec = db.selectIsHasHost(
												hostidx, AppStatus.MYIDX, 1);
										if (!isHasHostRec) { // 本地无此人搭讪记录
											db
													.insertHost(
															hostidx,
															Long
																	.valueOf(AppStatus.m_LoginUserInfo
																			.getUseridx()),
															1,
															System
																	.currentTimeMillis());
										}
										db.endTransaction();
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									db.close();
								}
							}
						}
						// 刷新界面
						chatFragment.chatFragmentAdapter.notifyDataSetChanged();
						Utility.ToastInfo(MainActivity.this,
								"亲，切换省份试试，更多异地美女在等你哦！");
					}
					// Counts one per click that found a non-empty list, not per host greeted.
					sum++;

				}
			}

		}

	}

	/**
	 * Hides each fragment that exists, so the tab branch can then show exactly one.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (msgFragment != null) {
			transaction.hide(msgFragment);
		}

		if (chatFragment != null) {
			transaction.hide(chatFragment);
		}

		if (interactionFragment != null) {
			transaction.hide(interactionFragment);
		}

		if (myinfoFragment != null) {
			transaction.hide(myinfoFragment);
		}
	}

	/**
	 * Resets all four tab icons to their off images before one is turned on.
	 */
	private void clearSelection() {

		msgMenu.setImageResource(R.drawable.maintab_msgitem_off);
		chatMenu.setImageResource(R.drawable.maintab_chat_off);
		interactMenu.setImageResource(R.drawable.maintab_interact_off);
		myinfoMenu.setImageResource(R.drawable.maintab_myinfo_off);

	}

	/**
	 * 第一次自动搭讪性别选择
	 */
	private void showSelectSexAlert() {
		// Transparent, untitled and not dismissed by outside taps; the window is placed at the
		// bottom, raised by 75 dp converted with dip2px.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams winParams = window.getAttributes();
		winParams.y = Utility.dip2px(this, 75);
		window.setAttributes(winParams);
		window.setContentView(R.layout.dialog_select_sex);
		TextView funView = (TextView) window
				.findViewById(R.id.all_chat_fun_open);
		SpannableStringBuilder builder = new SpannableStringBuilder(funView
				.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.BLACK);
		// Colours characters 7 to 11 of the layout text black; the text must be at least 12
		// characters long or setSpan throws.
		builder.setSpan(redSpan, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		funView.setText(builder);

		ImageView manView = (ImageView) window.findViewById(R.id.select_man);
		ImageView womanView = (ImageView) window
				.findViewById(R.id.select_woman);

		// 选择男人
		manView.setOnClickListener(new View.OnClickListener() {
			// Clears isFirst so the dialog is not shown again, sends sex 1 on a new thread, then
			// runs the batch greeting.
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppStatus.isFirst = false;
				new Thread(new Runnable() {
					public void run() {
						ChatRoomAPI.updateSex(AppStatus.MYIDX,
								AppStatus.m_LoginUserInfo.getPass(), 1);
					}
				}).start();
				chatHostAll();
			}
		});

		// 选择女人
		womanView.setOnClickListener(new View.OnClickListener() {
			// Sends sex 0 on a new thread and shows the join dialog instead of greeting; a local
			// message built from push_meme_to_host plus AppStatus.weixinstar is also inserted.
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppStatus.isFirst = false;
				new Thread(new Runnable() {
					public void run() {
						ChatRoomAPI.updateSex(AppStatus.MYIDX,
								AppStatus.m_LoginUserInfo.getPass(), 0);
					}
				}).start();
				showJoinUsAlert();

				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						db
								.insertMeme(
										-1000,
										Integer
												.valueOf(AppStatus.m_LoginUserInfo
														.getUseridx()),
										"么么小秘书",
										"",
										getResources().getString(
												R.string.push_meme_to_host)
												+ AppStatus.weixinstar, "", 0,
										"0", "0", "0", "0", 0, -5000);

						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
			}
		});
	}

	/**
	 * Join copies AppStatus.weixinstar to the clipboard and launches the checked messaging app in
	 * a new task; cancel runs the batch greeting.
	 */
	private void showJoinUsAlert() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_join_us);
		TextView join_op = (TextView) window.findViewById(R.id.join_op);
		TextView cancel_op = (TextView) window.findViewById(R.id.cancel_op);
		TextView weixinstar = (TextView) window.findViewById(R.id.weixinstar);
		weixinstar.setText("微信号加好友：" + AppStatus.weixinstar);

		join_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// 检查是否安装了微信
					PackageManager pm = MainActivity.this.getPackageManager();
					// getApplicationInfo throws NameNotFoundException when the package is not
					// installed, which ends the handler with a toast.
					@SuppressWarnings("unused")
					ApplicationInfo appInfo = pm.getApplicationInfo(
							"com.tencent.mm", 0);
				} catch (PackageManager.NameNotFoundException e) {
					Utility.ToastInfo(MainActivity.this, "请先安装微信，再添加好友！");
					e.printStackTrace();
					return;// 未安装微信
				}

				Utility.ToastInfo(MainActivity.this, "微信号已复制");
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
				clip.setText(AppStatus.weixinstar); // 复制微信号到剪贴板

				// 启动微信
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI");
				intent.setComponent(cmp);
				intent.setAction("android.intent.action.MAIN");
				intent.addCategory("android.intent.category.LAUNCHER");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainActivity.this.startActivity(intent);
			}
		});

		cancel_op.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				chatHostAll();
			}
		});
	}

	/***** 异步加载item.xml和item图片 下载 *****/

	private int getItemConfigVer() {
		// Starts from the current AppStatus.itemConfigVer as fallback, reads the downloaded file
		// or else the bundled raw copy, and returns its NewVer; any failure returns the fallback.
		int ver = AppStatus.itemConfigVer;
		MyXml ItemXml = new MyXml();
		boolean bLoad = false;
		try {
			bLoad = ItemXml.loadIS(openFileInput("itemconfig.xml"), "GB2312");
		} catch (Exception e) {
			// Only logging is inside this try, so a missing file normally falls through to the raw
			// resource below.
			try {
				DebugLog.i(TAG, "没有找到文件itemconfig.xml文件");
			} catch (Exception e1) {
				DebugLog.i(TAG, "getItemConfigVer 没有找到文件，或出现其他异常时");
				e1.printStackTrace();
				return ver;
			}
		}

		try {
			if (!bLoad) {
				bLoad = ItemXml.loadIS(getResources().openRawResource(
						R.raw.itemconfig), "GB2312");
				if (!bLoad) {
					DebugLog.i(TAG, "没有找到文件R.raw.itemconfig文件");
					return ver;
				}
			}

			if (ItemXml.SelectNodeToList("//items") == false) {
				DebugLog.i(TAG, "SelectNodeToList 失败");
				return ver;
			}
			Node Node_items = ItemXml.QueryNode(true);
			Node_items = ItemXml.QueryNode(false);
			if (Node_items != null) {
				ver = Integer.parseInt(ItemXml.GetValueByName("NewVer"));
			} else {
				DebugLog.i(TAG, "QueryNode 失败");
			}
		} catch (Exception e) {
			DebugLog.i(TAG, "getItemConfigVer 没有找到文件，或出现其他异常时");
			e.printStackTrace();
			return ver;
		}
		return ver;
	}

	/***** 欢迎关键字 *****/
	@SuppressLint( { "WorldReadableFiles", "WorldWriteableFiles" })
	private void downwelcomeinfo() {
		// Same daily-query download pattern as the gift config, saved as welcomeinfo.xml and
		// parsed as GB2312 into AppStatus text fields.
		String tempUrl = "";
		// 欢迎词配置地址
		tempUrl = BaseConfig.GetConfig(this, "WelComeInfo");
		if (tempUrl == null || (!tempUrl.startsWith("http"))) {
			tempUrl = "http://files.example/config/welcomeinfo.xml";
		}
		Calendar cDate = Calendar.getInstance();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(tempUrl + "?" + cDate.get(Calendar.YEAR)
				+ cDate.get(Calendar.MONTH) + cDate.get(Calendar.DATE));
		try {
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				fileOutputStream = openFileOutput("welcomeinfo.xml",
						MODE_PRIVATE);
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// 解析welcomeinfo.xml
			boolean bLoad = false;

			MyXml ItemXml = new MyXml();
			try {
				bLoad = ItemXml.loadIS(MainActivity.this
						.openFileInput("welcomeinfo.xml"), "GB2312");
			} catch (Exception e) {
				DebugLog.i(TAG, "没有找到下载的welcomeinfo.xml文件");
			}
			if (bLoad) {
				if (ItemXml.SelectNodeToList("//welcome")) {
					Node Node_items = ItemXml.QueryNode(true);
					Node_items = ItemXml.QueryNode(false);
					if (Node_items != null) {
						// Every info node is appended to welInfo without clearing it first, and
						// welInfoCount is set to the resulting size.
						NodeList nodelist = ItemXml.GetNodeList("//info");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.welInfo.add(tempnode.getFirstChild()
									.getNodeValue());
						}
						AppStatus.welInfoCount = AppStatus.welInfo.size();
						// For these single-value keys the last matching node wins; with two
						// giftinfo nodes the second is kept. A node without text makes
						// getFirstChild null and the outer catch skips the remaining keys.
						nodelist = ItemXml.GetNodeList("//giftinfo");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.giftinfo = tempnode.getFirstChild()
									.getNodeValue();
						}
						nodelist = ItemXml.GetNodeList("//cashinfo");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.cashinfo = tempnode.getFirstChild()
									.getNodeValue();
						}
						nodelist = ItemXml.GetNodeList("//weixinstar");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.weixinstar = tempnode.getFirstChild()
									.getNodeValue();
						}
						nodelist = ItemXml.GetNodeList("//weixinreturn");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.weixinreturn = tempnode.getFirstChild()
									.getNodeValue();
						}
						nodelist = ItemXml.GetNodeList("//recharge");
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							AppStatus.recharge = tempnode.getFirstChild()
									.getNodeValue();
						}

					}
				}
			}

			DebugLog.i(TAG, "welcomeinfo.xml下载完成");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载礼物图片
	 */
	private void downLoadItemPic() {
		// 礼物更新图片地址
		String picRootUrl = BaseConfig.GetConfig(this, "ItemPicRootURL");
		// Unlike the config URLs, only a missing setting falls back; any non-null value is used as
		// the root.
		if (picRootUrl == null) {
			picRootUrl = "http://files.example/config/item/";
		}
		DebugLog.e(TAG, "生产环境 -----------"
				+ "下载礼物配置表  tempUrl==" + picRootUrl);
		final String itempicRootUrl = picRootUrl;
		// Loads the downloaded config or else the bundled raw copy, mirroring getItemConfigVer.
		MyXml ItemXml = new MyXml();
		boolean bLoad = false;
		try {
			bLoad = ItemXml.loadIS(openFileInput("itemconfig.xml"), "GB2312");
		} catch (Exception e) {
			try {
				DebugLog.i(TAG, "没有找到文件itemconfig.xml文件");
			} catch (Exception e1) {
				DebugLog.i(TAG, "没有找到文件，或出现其他异常时");
				e1.printStackTrace();
				return;
			}
		}

		try {
			if (!bLoad) {
				bLoad = ItemXml.loadIS(getResources().openRawResource(
						R.raw.itemconfig), "GB2312");
				if (!bLoad) {
					DebugLog.i(TAG, "没有找到文件R.raw.itemconfig文件");
					return;
				}
			}

			if (ItemXml.SelectNodeToList("//items") == false) {
				DebugLog.i(TAG, "SelectNodeToList //items 失败");
				return;
			}
			Node Node_item = ItemXml.QueryNode(false);
			if (Node_item != null) {

				// Collected here and handed to a new thread that downloads the pictures.
				final NodeList nodelist = ItemXml.GetNodeList("//picname");

				new Thread() {
					public void run() {
						String str_url = itempicRootUrl;
						DebugLog.v(TAG, "下载新的礼物图片的根目录：" + itempicRootUrl);
						// 搜索更新的礼物图片集合。只放图片名
						for (int i = 0; i < nodelist.getLength(); i++) {
							Node tempnode = nodelist.item(i);
							m_ItemPicName.add(tempnode.getFirstChild()
									.getNodeValue());
						}
						DebugLog.v(TAG, "解析新的礼物图片的数量---"
								+ m_ItemPicName.size());
						// 逐个下载本地不存在的礼物图片
						String Rom_Path = getFilesDir().getAbsolutePath();
						// Each picture is stored under files/item/ with Utility.md5 of its name as
						// the file name; existing files are skipped, so each one is fetched once.
						for (int k = 0; k < m_ItemPicName.size(); k++) {
							try {
								String path_icon = ImageUtil
										.initImagePath(Rom_Path + "/item/");
								String imageName = Utility.md5(m_ItemPicName
										.get(k));
								if (!(new File(path_icon + imageName).exists())) {
									String itempicUrl = str_url
											+ m_ItemPicName.get(k);
									saveItemPic(itempicUrl, path_icon
											+ imageName);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DebugLog.v(TAG, "礼物图片加载完毕。");
						// The pending version is promoted after the loop even when some downloads
						// failed, because each failure is caught per picture.
						AppStatus.itemConfigVer = AppStatus.itemConfigTmpVer;
						AppStatus.itemConfigTmpVer = 0;
					};
				}.start();

				return;

			} else {
				DebugLog.i(TAG, "没有读取到礼物items");
			}
		} catch (Exception e) {
			DebugLog.i(TAG, "没有找到文件，或出现其他异常时");
			e.printStackTrace();
		}
	}

	/**
	 * Streams the response body to the given absolute path; exceptions and OutOfMemoryError are
	 * printed and not rethrown, so the caller's loop continues with the next picture.
	 */
	private void saveItemPic(String itempicUrl, String ItemPicName)
			throws MalformedURLException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(itempicUrl);
		try {
			HttpResponse response = httpClient.execute(get);
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				fileOutputStream = new FileOutputStream(ItemPicName);
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}

	/**
	 * 程序退出提示
	 * 
	 * @param param
	 *            0:退出程序提示，1:退出当前聊天室提示，2:退出未读消息提示
	 */

	public void showExitAlert(final int param) {
		// param 1 and 2 pick their own text and anything else the app-exit text; the dialog cannot
		// be cancelled, so one of its two buttons must be pressed.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		dialog.setCancelable(false);
		dialog.show();

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_exit_app);
		TextView tView = (TextView) window.findViewById(R.id.exit_str);

		if (param == 1) {// 退出当前聊天室提示
			tView.setText(getResources().getString(R.string.exit_str1));
		} else if (param == 2) {// 退出未读消息提示
			tView.setText(getResources().getString(R.string.exit_str2));
		} else {// 退出程序提示
			tView.setText(getResources().getString(R.string.exit_str0));
		}
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Staying returns to the chat room for 1, the message tab for 2 and the chat tab
				// otherwise.
				if (param == 1) {
					if (AppStatus.chatroomApplication != null) {
						startActivity(AppStatus.chatroomApplication.getIntent());
					}
				} else if (param == 2) {
					setSelectedMenu(R.id.msgMenu);
				} else {
					setSelectedMenu(R.id.chatMenu);
				}
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exiting reports offline status through the socket, finishes the tracked chat
				// room and stores today's sum, the only place it is saved.
				dialog.dismiss();

				AppCounter.Mark(6);

				if (bindService.mOfflineSocket != null) {
					DebugLog.i(TAG, "更改用户在线状态");
					bindService.mOfflineSocket.sendUserOnline(0);
				}

				if (AppStatus.chatroomApplication != null) {
					AppStatus.chatroomApplication.finish();
				}

				SharedPreferences userSettings = getSharedPreferences(
						"chatsum" + AppStatus.MYIDX, MODE_PRIVATE);
				SharedPreferences.Editor editor = userSettings.edit();
				editor.putInt("sum", sum);
				editor.commit();

				System.gc();
				Utility.exitApp(MainActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; a visible interaction fragment sees it first, but
		// its result does not change what follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			if (interactionFragment != null) {
				if (!interactionFragment.isHidden())
					interactionFragment.onKeyDown(keyCode, event);
			}

			// msgTipView must hold an integer, which Integer.valueOf parses as the unread count.
			int num = Integer.valueOf(msgTipView.getText().toString());
			if (AppStatus.isOnHook) {
				showExitAlert(1);
			} else if (num > 0) {
				showExitAlert(2);
			} else {
				showExitAlert(0);
			}

			// 由退出提示框决定是否退出
			return true;
		}

		// All other keys keep the default behaviour.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// After an account switch, today's sum is reloaded for the new MYIDX, unread counters and
		// bubbles reset, and the chat and interaction fragments told to refresh via codes 2 and 0.
		if (AppStatus.isChangeAccount) {
			SharedPreferences chatsum = getSharedPreferences("chatsum"
					+ AppStatus.MYIDX, MODE_PRIVATE);
			sum = chatsum.getInt("sum", 0);
			ChatMsgFragment.chatUnreadNum = 0;
			FriendMsgFragment.friendUnreadNum = 0;
			OfficialMsgFragment.officiaUnreadNum = 0;
			// 气泡消息显示
			msgTipView.setVisibility(View.GONE);
			chatFragment.note_relative.setVisibility(View.GONE);
			AppStatus.isChangeAccount = false;

			// 更新搭讪，是否显示广告布局
			chatFragment.getChatFragmentHandler().obtainMessage(2)
					.sendToTarget();
			// 更新互动页
			if (interactionFragment != null) {
				interactionFragment.getmHandler().obtainMessage(0)
						.sendToTarget();
			}
		}

		// Refreshes the avatar on every return, since hook state or a pending host may have
		// changed while away.
		initHanderPic();

		if (AppStatus.isOnHook) {
			mHandler.postDelayed(animationRun, 800);
		}
		// When the chat room stopped for payment while still on hook, its flag is cleared and the
		// room reopened.
		if (ChatRoom.instance != null) {// 挂机计时完毕,重置开启按钮
			if (ChatRoom.instance.isPayStop && AppStatus.isOnHook)
			{
				if (AppStatus.chatroomApplication != null) {
					ChatRoom.instance.isPayStop = false;
					startActivity(AppStatus.chatroomApplication.getIntent());
				}
			}

		}

	}

	@Override
	protected void onStart() {
		// A tracked chat room whose intent carries "gotoEventRoom" is finished and cleared; each
		// entry of the JSON array in "info" then gets its own ChatRoom start posted 1 s later.
		if (AppStatus.chatroomApplication != null
				&& AppStatus.chatroomApplication.getIntent().hasExtra(
						"gotoEventRoom")) {
			String details = AppStatus.chatroomApplication.getIntent()
					.getStringExtra("gotoEventRoom");
			AppStatus.chatroomApplication.finish();
			AppStatus.chatroomApplication = null;

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(details);
				String dataJson = jsonObject.getString("info");// 房间明细
				JSONArray jsonArray = new JSONArray(dataJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					String roomData = jsonArray.get(i).toString();
					JSONObject data = new JSONObject(roomData);
					final String roomid = data.getString("roomid");
					final String platidx = data.getString("platidx");
					final String useridx = data.getString("useridx");
					final String roomip = data.getString("roomip");
					final String nickname = data.getString("nickname");
					final String roomport = data.getString("roomport");
					final String headurl = data.getString("headurl");
					final String fromtype = data.getString("fromtype");
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(MainActivity.this,
									ChatRoom.class);
							intent.putExtra("to_userid", Long.parseLong(platidx));
							intent.putExtra("to_user", nickname);
							intent.putExtra("to_faceurl", headurl);
							intent.putExtra("from_roomid", Long.parseLong(roomid));
							intent.putExtra("from_roomip", roomip);
							intent.putExtra("from_roomport", Long
									.parseLong(roomport));
							intent.putExtra("Host_tidx", Long.parseLong(useridx));
							intent.putExtra("ReceiveType", Integer
									.parseInt(fromtype));
							startActivity(intent);
						}
					}, 1000);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// Called after the redirect so the rest of onStart runs as usual.
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing animationRun stops a pending post from restarting the animation after pause.
		roomhookimage.clearAnimation();
		mHandler.removeCallbacks(animationRun);
		System.gc();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static state set up for this screen, cancels the request timer and
		// unbinds; startApp false makes late 1266 and 1265 messages be ignored.
		super.onDestroy();
		AppCounter.Mark(6);
		AppStatus.chatedHostArray.clear();
		AppStatus.myFriendsArray.clear();
		msgFragment = null;
		msgTipView = null;
		AppStatus.isChangeAccount = false;
		AppStatus.isOnHook = false;
		if (requestTimer != null) {
			requestTimer.cancel();
			requestTimer = null;
		}
		unBindService();
		anim = null;
		alphaAnimation = null;
		AppStatus.startApp = false;
	}

}
