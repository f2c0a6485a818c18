/*
 * Runs a one-to-one chat and live room with a single host. onCreate reads the host and room
 * parameters from the launching intent and shows a loading dialog that times out after 20 seconds.
 * It then binds the background service and, on an AsyncDataLoader, either logs into the room
 * socket or takes the no-room path when the room id is 0. Socket, service and phone-call events
 * all reach uiHandler as numbered messages. uiHandler switches between the video and offline
 * layouts, forwards work to the ChatLine and ChatVideo fragment handlers, and finishes the
 * activity on failures. The gift panel is built from the item config XML, grouped by type into
 * three tabs, and gifts are sent through m_Socket. State is shared with other classes through
 * static AppStatus fields and the static instance, which are set in onCreate and cleared in
 * onDestroy.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import whisper.application.AppStatus;
import whisper.application.PhoneStatReceiver;
import whisper.counter.AppCounter;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.GiftItem;
import whisper.entity.GiftItemEntity;
import whisper.entity.GiftNavigation;
import whisper.entity.RoomInfo;
import whisper.entity.User;
import whisper.entity.UserInfo;
import whisper.exception.NetAPIException;
import whisper.service.BackgroudService;
import whisper.service.BackgroudService.MyBinder;
import whisper.socket.MeteorItem;
import whisper.socket.RoomSocket;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.MyPhoneCallController;
import whisper.util.MyXml;
import whisper.util.StringFunction;
import whisper.util.Utility;
import whisper.view.GiftAdapter;
import whisper.view.TitleView;
import whisper.view.ViewImage;

/**
 * @ClassName: ChatRoom
 * @Description: 进入直播间，获取主播ID和用户ID，分辨出是谁向谁发消息，收到房间IP和端口并登陆房间，进入到该聊天界面
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class ChatRoom extends FragmentActivity implements OnClickListener,
		ChatLine.ChatLineListener {

	private static String TAG = "ChatRoom";

	/** 跳转页面传递的参数 **/
	public static final String TO_USER = "to_user";
	public static final String OTHER_HOST = "other_host";
	// onCreate reads TO_UID, Roomid, Roomport and HOST_TIDX with getLong and narrows them to int,
	// so callers must put them as long extras. ReceiveType is read with getInt and Roomip with
	// getString.
	public static final String TO_UID = "to_userid";
	public static final String HostFaceUrl = "to_faceurl";
	public static final String Roomid = "from_roomid";
	public static final String Roomip = "from_roomip";
	public static final String Roomport = "from_roomport";
	public static final String HOST_TIDX = "Host_tidx";
	public static final String ReceiveType = "ReceiveType";
	// Countdown timer for the host-off-mic case. initTimer creates it lazily, and handler cancels
	// it and sets it to null once the count reaches 0 or goes negative, so the next initTimer
	// builds a fresh one.
	private Timer timer = null;
	private TimerTask timerTask;
	// Message handler of the ChatVideo fragment, taken in getView. uiHandler forwards video
	// requests here as 1134 and 1138.
	private Handler videohandler;
	private GridView faceTable, grid;
	// Message handler of the ChatLine fragment, taken in getView. Chat lines, system messages,
	// login and deduction state are forwarded here.
	private Handler chatLinehandler;
	// Created with the object and scheduled by initTimer2. handler cancels it and sets it to null
	// when message 5 arrives, so initTimer2 recreates it if it is run again later.
	private Timer timer2 = new Timer();
	private RelativeLayout faceLayout;
	private InputMethodManager imm;
	private View roomid_Relativelayout;
	/** 传进来的主播的用户昵称 **/
	private String toName;

	// The host's user id. Every room message that carries a user id is compared with it to decide
	// whether it concerns this conversation.
	public int toUid;

	/** 直播间的房间ID、IP和端口号 **/
	public int roomidx;
	public String roomip;
	public int roomport;

	/** 主播的IDX **/
	public static int hostidx;

	/** 收取房间消息的方式 **/
	public static int receiveType;

	/** 主播的头像地址 **/
	public String host_head_url;

	/** 登录用户的平台ID **/
	public int platidx;

	// Number of gifts per send. It starts at 1 and is replaced by the value chosen in
	// giftNumSpinner.
	private int GIFTNUM = 1;

	/** 送礼物的项目数据集 **/
	private Map<String, List<GiftItemEntity>> mMap;

	// giftAdapter is replaced by a new adapter on every tab click, and listener2 calls
	// notifyDataSetChanged on whichever adapter is current.
	private GiftAdapter giftAdapter, giftAdapter2;

	// Opened and closed around each use inside synchronized (AppStatus.SQL_LOCK), never held open
	// between calls.
	private PDataBase db = null;

	public boolean isClickHart = true;

	/** 房间信息 */
	public RoomInfo m_RoomInfo2 = new RoomInfo();
	// Created by enterRoom, which quits any previous socket first. It stays null when the room id
	// is 0, and onDestroy calls QuitRoom on it.
	public RoomSocket m_Socket = null;

	// Set in onCreate and cleared in onDestroy. uiHandler and the click listeners read and write
	// isRecharge through it, falling back to this object's field when it is null.
	public static ChatRoom instance = null;

	// 判断聊天是否为付费限制
	public boolean isRecharge = false;

	// Set to true only on the path where roomidx is 0. It stops the 1134 login branch from
	// starting the praise timer and the 60-second TimeCount.
	public boolean isMobileChat = false;

	/** 获取主播的所有信息 **/
	public User user = null;
	// The preferences file named "RoomSetting". Keys "video" and "voice" hold "on" or "off",
	// default to "on", and are read in onResume and written by onClick.
	private SharedPreferences roomSettings = null;

	/** 后台服务 */
	public static BackgroudService bindService = null;

	/** 电话状态的广播接收器 */
	private PhoneStatReceiver roomPhoneStatReceiver = null;
	/** 监听电话状态的控制器 */
	private MyPhoneCallController pCallController = null;

	// One-shot timer that posts 888 after 20 seconds if the loading dialog is still showing.
	// resetDialogTimer stops it on login success, login failure and destroy.
	private Timer cancelDialogTimer = null;
	private TimerTask cancelTimerTask = null;

	/** 是否用户余额不足的问题，导致被强制关闭 */
	public boolean isPayStop = false;

	// Makes the conferItem(18, ...) call in case 1125 happen at most once. The flag is cleared on
	// the first host message even when the call is skipped because the socket is null or the host
	// is not in the room.
	private boolean isFirstHostReply = true;

	// On connect, stores the service in the static bindService and hands it uiHandler, so
	// service-side events land in the same switch as socket events. On disconnect it only logs,
	// and bindService keeps its old value.
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			DebugLog.i(TAG, "onServiceConnected()");

			MyBinder binder = (MyBinder) service;
			bindService = binder.getBackgroudService();
			bindService.setChatLineHandler(uiHandler);
		}
	};

	// 处理Socket发过来的信息
	private Handler uiHandler = new Handler() {
		// Every room event is routed by msg.what. Branches that finish the activity also clear
		// AppStatus.isOnHook first, so the back key and title buttons treat the room as left.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by the 20-second task in onCreate when the loading dialog is still visible.
			// It is reported as a network error and the activity closes.
			case 888:
				resetDialogTimer();
				Utility.ToastInfo(ChatRoom.this, "网络异常，请稍后重试");
				Utility.cancelLoadingDialog();
				AppStatus.isOnHook = false;
				finish();
				break;
			// Room user list update. The host is looked up by toUid as a string key;
			// AppStatus.isInRoom is set from whether an entry exists, ChatLine is told, and the
			// offline socket is asked for the deduction state before a layout is chosen.
			case 1136: {
				if (instance != null && instance.m_RoomInfo2 != null) {
					UserInfo data = instance.m_RoomInfo2.m_mapUserList
							.get(String.valueOf(toUid));
					if (data == null) {
						// 主播不在房间
						AppStatus.isInRoom = false;
					} else {
						// 主播在房间
						AppStatus.isInRoom = true;
					}

					chatLinehandler.obtainMessage(1136).sendToTarget();
				}

				if (bindService.mOfflineSocket != null) {
					// 重新获取用户的状态管理
					DebugLog.i(TAG, "主播在房间的状态" + AppStatus.isInRoom
							+ "，开始获取用户的扣费状态");
					bindService.mOfflineSocket.sendTAVBabyUserState(hostidx,
							Integer.valueOf(AppStatus.m_LoginUserInfo
									.getUseridx()));
				}

				// Showing video also requires toUid to sit in a positive slot of the compere id
				// array. Zero and negative slots are skipped, and the loop stops at the first
				// match.
				if (AppStatus.isInRoom) {
					// 需要判断是不是主播
					int[] AnchorList = m_RoomInfo2.m_nCompereID;
					// On a match, message 5 is posted with obj 3. handler hides the header and
					// shows praise, and because what is above 0 and obj is non-null it also writes
					// "3S" into chatroom_Off_line, which was just set GONE.
					for (int i = 0; i < AnchorList.length; i++) {
						if (AnchorList[i] > 0) {
							if (Integer
									.valueOf(String.valueOf(AnchorList[i])) == toUid) {
								chatroom_layout_tvshow.setVisibility(View.VISIBLE);
								chatroom_layout_liftshow1
										.setVisibility(View.GONE);
								chatroom_Off_line.setVisibility(View.GONE);
								if (handler != null) {
									handler.obtainMessage(5, 0, 0, 3)
											.sendToTarget();
								}
								break;
							}
						}
					}
				} else {
					// Host absent from the room, so the non-video top bar is shown in place of the
					// video area.
					chatroom_layout_tvshow.setVisibility(View.GONE);
					chatroom_layout_liftshow1.setVisibility(View.VISIBLE);
				}

				// 显示底部的布局
				setParamsHeight();
				break;
			}
			case 1178: {
				DebugLog.w(TAG, "uiHandler 显示烟花 --");
				onDisplayFireworks((MeteorItem) msg.obj);
				break;
			}
			// Private chat line. Lines whose face path is "robot" are dropped. The face path is
			// replaced with host_head_url before the sender check, so the user's own lines get it
			// too.
			case 1125: {
				DebugLog.d(TAG, "显示当前与主播的聊天");
				ChatFont privateFont = (ChatFont) msg.obj;

				if (privateFont.sFacePath.equals("robot")) {
					DebugLog.d(TAG, "机器人发的不显示，并重置该标识");
					break;
				}

				if (host_head_url != null && host_head_url.length() > 0) {
					privateFont.sFacePath = host_head_url;
				}

				// Only lines whose fromID is the host or this user are forwarded to ChatLine as
				// 1125. Lines between other users are ignored.
				if (Integer.valueOf(privateFont.fromID) == toUid
						|| Integer.valueOf(privateFont.fromID) == platidx) {

					chatLinehandler
							.sendMessage(chatLinehandler
									.obtainMessage(
											1125,
											0, 0, privateFont));

					// On the first host reply, while the host is in the room, conferItem(18,
					// AppStatus.ChatRoomTouid, 1) is sent once through the room socket.
					if (Integer.valueOf(privateFont.fromID) == toUid
							&& isFirstHostReply == true) {
						if (instance != null && instance.m_Socket != null) {
							if (AppStatus.isInRoom) {
								instance.m_Socket
										.conferItem(
												18,
												AppStatus.ChatRoomTouid, 1);
							}
						}
						isFirstHostReply = false;
					}
				}
				break;
			}
			// The && operators bind tighter than ||, so the test is (to host and from me) or (to
			// me and from host). Gifts between other users are not shown.
			case 1128:
				DebugLog.i(TAG, "uiHandler 显示礼物普通 -----");
				if (((GiftItem) msg.obj).m_nToUserID == toUid
						&& ((GiftItem) msg.obj).m_nFromUserID == platidx
						|| ((GiftItem) msg.obj).m_nToUserID == platidx
						&& ((GiftItem) msg.obj).m_nFromUserID == toUid) {
					onDisplayItemMessage((GiftItem) msg.obj);
				}
				break;
			// Same two-way filter as 1128, but the gift goes through the large-item display that
			// supports the 2001 and 2002 overrides.
			case 1129:
				DebugLog.i(TAG, "uiHandler 大型道具 --" + msg.obj);
				if (((GiftItem) msg.obj).m_nToUserID == toUid
						&& ((GiftItem) msg.obj).m_nFromUserID == platidx
						|| ((GiftItem) msg.obj).m_nToUserID == platidx
						&& ((GiftItem) msg.obj).m_nFromUserID == toUid) {
					onDisplayLuxuriousItemMessage((GiftItem) msg.obj);
				}
				break;
			// The room connection was lost; the activity closes with a toast.
			case 1133: {
				DebugLog.d(TAG, "显示连接失败");
				Utility.ToastInfo(ChatRoom.this, "房间服务断开"); // 断开房间
				AppStatus.isOnHook = false;
				finish();
				break;
			}
			// msg.obj is a user id string, and Integer.valueOf throws if it is not numeric. When
			// the host leaves, the layout switches to offline and audio display stops. When this
			// user leaves, that user is removed from the list, the room is quit and the activity
			// closes.
			case 1131: {
				DebugLog.i(TAG, "uihandler --- 用户离开房间" + msg.obj.toString());
				if (Integer.valueOf(msg.obj.toString()) == toUid) {
					chatroom_layout_tvshow.setVisibility(View.GONE);
					chatroom_layout_liftshow1.setVisibility(View.VISIBLE);

					// 显示底部的布局
					setParamsHeight();

					// 刷新视频和音频的状态
					ChatVideo.cancelAudioShow(msg.obj.toString());
				} else if (Integer.valueOf(msg.obj.toString()) == platidx) {
					m_RoomInfo2.DeleteUser(msg.obj.toString()); // 将用户从房间列表中清除
					m_Socket.QuitRoom();
					AppStatus.isOnHook = false;
					// 用户被踢出直播间，主动退出
					finish();
				}

				break;
			}
			// System text is shown as a toast and also passed to ChatLine as 1926 so it appears in
			// the chat list.
			case 1132: {
				DebugLog.i(TAG, "uiHandler 显示系统消息 --" + msg.obj);
				Utility.ToastInfo(ChatRoom.this, String.valueOf(msg.obj));

				chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
						1926,
						String.valueOf(msg.obj)));
				break;
			}
			case 1124: {
				DebugLog.d(TAG, "不能发言（具体原因多种）");
				Utility.ToastInfo(ChatRoom.this, msg.obj.toString());
				break;
			}
			// Login result. obj replaces m_RoomInfo2 only when it is a RoomInfo; the no-room path
			// posts obj 5, so the empty RoomInfo from field initialisation is kept. The outcome
			// then depends on AppStatus.isSocketSuccess.
			case 1134: {
				DebugLog.d(TAG, "房间登陆成功---》" + AppStatus.isSocketSuccess);
				if (msg.obj instanceof RoomInfo) {
					m_RoomInfo2 = (RoomInfo) msg.obj;
				}
				resetDialogTimer();
				if (AppStatus.isSocketSuccess) {
					AppCounter.Mark(5);
					AppStatus.isOnHook = true;
					AppStatus.RoomHostidx = hostidx;
					// Offline socket events go straight to ChatLine's handler from here on,
					// without passing through uiHandler.
					if (bindService != null && bindService.mOfflineSocket != null) {
						bindService.mOfflineSocket
								.setChatRoomHandler(chatLineFragment
										.getMsgHandler());
					}
					Utility.cancelLoadingDialog();
					// With a real room id, ChatVideo is asked to start video (1134, obj 5).
					// Without one, only the text layout is shown.
					if (roomidx != 0) {
						// 视频房
						videohandler
								.sendMessage(videohandler
										.obtainMessage(
												1134,
												0, 0,
												5));
					} else {
						// 非视频房
						chatroom_layout_tvshow.setVisibility(View.GONE);
						chatroom_layout_liftshow1.setVisibility(View.VISIBLE);
					}
					// Starts the praise animation timer and a 60-second TimeCount that keeps the
					// praise button unclickable until it ends.
					if (!isMobileChat) {
						roomvidioPraise.StartTimer();
						timeCount = new TimeCount(60000, 1000);
						timeCount.start();
					}
					// 显示底部的布局
					setParamsHeight();
					chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
							1134, 0, 0,
							5));
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							AppStatus.isOnHook = false;
							// 登陆失败时用户被踢出--主动退出
							finish();
						}
					}, 10000);
				}
				break;
			}
			// The dialog timer is stopped in every case. arg1 of 0 is ignored; any other value
			// shows obj as a toast and closes the room.
			case 1135: {
				DebugLog.d(TAG, "房间登录失败或者异常");
				resetDialogTimer();
				if (msg.arg1 != 0) {
					Utility.ToastInfo(ChatRoom.this, msg.obj.toString());
					AppStatus.isOnHook = false;
					// 登陆失败时用户被踢出--异常退出
					finish();
				}
				break;
			}
			// obj is the new compere's id, trimmed and parsed. If it is the host, the video area
			// is shown, the deduction state is requested again, message 5 is posted and ChatVideo
			// is asked to start.
			case 1137: {
				DebugLog.i(TAG, "uiHandler 成为主持人 --" + msg.arg1 + ","
						+ msg.obj.toString().trim());
				if (toUid == Integer.valueOf(msg.obj.toString().trim())) {
					chatroom_layout_tvshow.setVisibility(View.VISIBLE);
					// 刷新视频和音频
					if (bindService.mOfflineSocket != null) {
						bindService.mOfflineSocket.sendTAVBabyUserState(hostidx,
								Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()));
					}
					chatroom_layout_liftshow1.setVisibility(View.GONE);
					chatroom_Off_line.setVisibility(View.GONE);
					handler.obtainMessage(5, 0, 0, 3).sendToTarget();
					// 显示底部的布局
					setParamsHeight();
					videohandler.sendMessage(videohandler.obtainMessage(
							1134, 0, 0,
							5));
				}
				break;
			}
			// Updates the coin text, then has no break, so control continues into the 1138 case
			// with the same msg.obj.
			case 1233:
				RefresCash(msg.obj.toString());
			// Host left the mic. initTimer starts the 3-second close countdown and ChatVideo gets
			// 1138 to stop.
			case 1138: {
				DebugLog.i(TAG, "uiHandler 主持人下麦 --" + msg.obj.toString().trim());
				if (Integer.valueOf(msg.obj.toString()) == toUid) {
					initTimer();
					videohandler.sendMessage(videohandler.obtainMessage(1138));
				}
				break;
			}
			// Same as 1138, but the user id comes in arg1 and ChatVideo receives obj 1.
			case 1273: {
				// 刷新视频和音频的状态
				DebugLog.i("xujian", "删除私麦" + msg.arg1);
				if (msg.arg1 == toUid) {
					initTimer();
					videohandler.sendMessage(videohandler.obtainMessage(
							1138, 0, 0,
							1));
				}
				break;
			}
			case 1153:
				DebugLog.d(TAG, "在别处登录");
				Utility.ToastInfo(ChatRoom.this, "您的账号已在别处登录");
				break;
			case 1179:
				DebugLog.i(TAG, "设置用户的金币，更新");
				break;
			// arg2 of 0 turns the exit evaluation on, and arg1 of 0 turns deduction off. The
			// message is then forwarded to ChatLine by user level.
			case 1263: {
				if (msg.arg2 == 0) {
					AppStatus.isshowEvaluate = true;
				} else {
					AppStatus.isshowEvaluate = false;
				}
				if (msg.arg1 == 0) {
					AppStatus.isDeduction = false;
				} else {
					AppStatus.isDeduction = true;
				}

				// Ordinary users get isRecharge false and the original arg1. VIP and the host
				// level get isRecharge true and arg1 forced to 2. Any other level string changes
				// nothing and forwards nothing.
				if (Utility.getStatus(
						AppStatus.m_LoginUserInfo.getLevel()).equals("普通用户")) {// 普通用户
					if (instance != null) {
						instance.isRecharge = false;
					} else {
						isRecharge = false;
					}
					chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
							1263, msg.arg1,
							msg.arg2, msg.obj));
				} else if (Utility
						.getStatus(AppStatus.m_LoginUserInfo.getLevel())
						.equals("VIP")) {// vip
					if (instance != null) {
						instance.isRecharge = true;
					} else {
						isRecharge = true;
					}

					chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
							1263,
							2, msg.arg2,
							msg.obj));
				} else if (Utility
						.getStatus(AppStatus.m_LoginUserInfo.getLevel())
						.equals("美女主持")) {// 美女主持
					if (instance != null) {
						instance.isRecharge = true;
					} else {
						isRecharge = true;
					}
					chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
							1263,
							2, msg.arg2,
							msg.obj));
				}
				break;
			}
			// Host with id arg1 is on video. The same layout change as 1137 is made, and arg1 and
			// arg2 are passed on to ChatVideo with obj 0.
			case 1272: {
				if (toUid == msg.arg1) {
					chatroom_layout_tvshow.setVisibility(View.VISIBLE);
					chatroom_layout_liftshow1.setVisibility(View.GONE);
					chatroom_Off_line.setVisibility(View.GONE);
					handler.obtainMessage(5, 0, 0, 3).sendToTarget();
					// 显示底部的布局
					setParamsHeight();
					videohandler.sendMessage(videohandler
							.obtainMessage(
									1134,
									msg.arg1,
									msg.arg2,
									0));
				}
				break;
			}
			case 1267: {
				chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
						1267, msg.obj));
				break;
			}
			// Coin balance text. The null check allows messages that arrive before getGiftView has
			// bound roomGiftNum.
			case 1269: {
				String num = msg.obj.toString();
				DebugLog.i(TAG, "显示币值===>" + num);
				if (roomGiftNum != null) {
					roomGiftNum.setText(num);
				}
				break;
			}
			// Posted once from onCreate. The Data callback loads the host profile on a worker, and
			// its onFinish shows the loveliness count.
			case 1274: {
				// 获取主播信息
				AsyncDataLoader dataLoader = new AsyncDataLoader(Data);
				dataLoader.execute();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * @ClassName: TimeCount
	 * @Description: 连击事件操作，60秒时间计数
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick during the 60 seconds keeps the praise button disabled; onFinish enables
			// it again. The praise click handler calls start() again after every praise.
			roomHeadpraise.setClickable(false);
		}

		@Override
		public void onFinish() {
			roomHeadpraise.setClickable(true);
		}
	}

	private TimeCount timeCount;

	/**
	 * 进入房间的异步任务
	 * */
	private AsyncDataLoader.Callback enterRoom = new AsyncDataLoader.Callback() {

		/**
		 * 耗时操作，后台处理
		 */
		@Override
		public void onStart() {
			// Runs on the loader's background side. A non-zero room id logs in through the socket.
			// Room id 0 posts its view changes to the UI thread and fakes a login reply by posting
			// 1134 with obj 5.
			if (roomidx != 0) {
				enterRoom(roomip, roomport, String.valueOf(roomidx));
			} else {
				chatroom_layout_tvshow.post(new Runnable() {
					@Override
					public void run() {
						chatroom_layout_tvshow.setVisibility(View.GONE);
					}
				});
				chatroom_layout_tvshow.post(new Runnable() {
					@Override
					public void run() {
						chatroom_layout_liftshow1
								.setVisibility(View.VISIBLE);
					}
				});
				// Marks the no-room case so the 1134 branch skips the praise timer and TimeCount.
				isMobileChat = true;
				if (roomidx == 0) {
					uiHandler.obtainMessage(1134, 0,
							0, 5).sendToTarget();
				}
			}
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			// 可处理UI刷新操作
			AppStatus.hostURl = ChatRoom.this.host_head_url;
			if (bindService != null) {
				if (bindService.mOfflineSocket == null
						&& bindService.IsOfflineSocketConnected == false) {
					DebugLog.i(TAG, "重新创建离线socket");
					bindService.startOffline();
				}
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.e(TAG, "onCreate()");
		// The window is kept on and locked to portrait before the layout is set.
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		db = new PDataBase(ChatRoom.this);
		setContentView(R.layout.chatroompager);
		// Published before the service binds and the room is entered, because uiHandler branches
		// and other classes read instance and AppStatus.chatroomApplication.
		instance = this;
		AppStatus.chatroomApplication = ChatRoom.this;
		startPhoneListenerService();
		
		// Any loading dialog left from a previous screen is cancelled so only the new one is
		// tracked by the 20-second task.
		if(Utility.loadingDialog != null){
			Utility.cancelLoadingDialog();
		}
		Utility.showLoadingDialog(ChatRoom.this, "正在努力加载中...");
		
		cancelDialogTimer = new Timer();
		cancelTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(Utility.loadingDialog != null && Utility.loadingDialog.isShowing()){
					uiHandler.obtainMessage(888).sendToTarget();
				}
			}
		};
		// Single 20-second timeout. The task only posts 888 when the dialog is still showing, so a
		// login that already dismissed it does nothing.
		cancelDialogTimer.schedule(cancelTimerTask, 20 * 1000);

		roomSettings = getSharedPreferences("RoomSetting", Activity.MODE_PRIVATE);

		// The launching intent must carry extras; if getExtras returned null, this line would
		// throw.
		toName = getIntent().getExtras().getString(TO_USER);// 主播的用户昵称

		toUid = (int) getIntent().getExtras().getLong(TO_UID);// 主播的用户ID

		host_head_url = (getIntent().getExtras().getString(HostFaceUrl));// 头像地址

		roomidx = (int) getIntent().getExtras().getLong(Roomid);// 房间ID

		roomip = (getIntent().getExtras().getString(Roomip));// 房间ip

		roomport = (int) getIntent().getExtras().getLong(Roomport);// 房间端口

		hostidx = (int) getIntent().getExtras().getLong(HOST_TIDX);// 主播用户ID

		receiveType = getIntent().getExtras().getInt(ReceiveType);// 收取房间消息的方式

		// platidx stays 0 when the login info has no platform id or holds the text "null". Any
		// other non-numeric value makes Integer.valueOf throw.
		if (AppStatus.m_LoginUserInfo.getPlatidx() != null
				&& !AppStatus.m_LoginUserInfo.getPlatidx().equals("null")) {
			platidx = Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
		}

		// Queued on the main looper, so the host profile load starts after onCreate returns and
		// after the views below are bound.
		uiHandler.obtainMessage(1274).sendToTarget();

		// getView must run before any uiHandler message is handled, because the handler uses the
		// fragment handlers and views fetched here. Messages are only handled after onCreate
		// returns.
		getView();

		getGiftView();

		initTitle(toName);// title

		InitHandTitle(toName);// 礼物title

		initGiftView();

		initTimer2();

		AppStatus.register(ChatRoom.this);

		// 绑定服务
		bindService();

		// Room entry only starts when the network check passes. Otherwise the dialog is cancelled
		// and the activity closes at once.
		if (Utility.TaostCheckConnection(ChatRoom.this)) {
			AsyncDataLoader enterRoomAsyn = new AsyncDataLoader(enterRoom);
			enterRoomAsyn.execute(); // 异步启动
		}else{
			if(Utility.loadingDialog != null){
				Utility.cancelLoadingDialog();
			}
			Utility.ToastInfo(ChatRoom.this, "网络异常，请稍后重试");
			AppStatus.isOnHook = false;
			finish();
		}

		chatFaceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
		roomid_Relativelayout = findViewById(R.id.Roomid_Relativelayout);
		roomid_Relativelayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					boolean paramsHeightSet = false;

					@Override
					public void onGlobalLayout() {
						// The difference is root height minus content height; above 100 px it
						// counts as keyboard shown. For example, a 1920 px root with a 1200 px
						// content area gives 720, so the face panel is hidden.
						heightDiff = roomid_Relativelayout.getRootView()
								.getHeight()
								- roomid_Relativelayout.getHeight();
						if (heightDiff > 100) { // 大于100说明软键盘弹出
							if (chatFaceLayout.getVisibility() == View.VISIBLE) {// 表情面板显示时隐藏
								chatFaceLayout.setVisibility(View.GONE);
							}
							paramsHeightSet = false;
						} else {
							// With the keyboard down, the gift button comes back only when both
							// the face panel and the gift panel are hidden.
							if (chatFaceLayout.getVisibility() == View.GONE
									&& roomInterMainLayout.getVisibility() == View.GONE) {
								giftView.setVisibility(View.VISIBLE);
							}
						}

						// 设置底部的布局
						if (!paramsHeightSet) {
							// While the keyboard is up the flag is reset on every pass, so the
							// bottom layout is recomputed on each layout change. With it down, it
							// is recomputed only once.
							setParamsHeight();
							paramsHeightSet = true;
						}
					}
				});
	}


	/**
	 * 绑定服务，在onCreate中启用
	 */
	private void bindService() {
		// BIND_AUTO_CREATE starts BackgroudService if it is not running; conn receives it
		// asynchronously.
		Intent intent = new Intent(this, BackgroudService.class);
		this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/** 结束服务，在onDestroy中关闭 */
	private void unBindService() {
		this.unbindService(conn);
	}
	
	// Cancels and clears both the timer and its task. A second call finds both null and does
	// nothing.
	private void resetDialogTimer(){
		if(cancelDialogTimer != null){
			cancelDialogTimer.cancel();
			cancelDialogTimer = null;
		}
		if(cancelTimerTask != null){
			cancelTimerTask.cancel();
			cancelTimerTask = null;
		}
	}

	/**
	 * 获取根布局与内容布局的高度差（软键盘弹出时的高度）
	 */
	public int getHeightDiff() {
		// Last value computed by the global layout listener, or 0 before the first layout pass.
		return heightDiff;
	}

	private void getView() {
		chatroom_layout_tvshow = (RelativeLayout) findViewById(R.id.chatroom_layout_tvshow);

		chatroom_Off_line = (TextView) findViewById(R.id.chatroom_Off_line);

		chatroom_layout_liftshow1 = (LinearLayout) findViewById(R.id.chatroom_layout_liftshow1);

		chatroom_layout_liftshow = (LinearLayout) findViewById(R.id.chatroom_layout_liftshow);
		
		// 举报
		room_complain = (TextView) findViewById(R.id.room_complain);
		// 成为VIP
		room_openVIP = (TextView) findViewById(R.id.room_openVIP);

		// Both fragments are declared in the layout, so their handlers exist once setContentView
		// has run.
		chatVideoFragment = (ChatVideo) getSupportFragmentManager()
				.findFragmentById(R.id.chatvideo);

		videohandler = chatVideoFragment.getMsgHandler();

		chatLineFragment = (ChatLine) getSupportFragmentManager()
				.findFragmentById(R.id.chatline);

		chatLinehandler = chatLineFragment.getMsgHandler();

		textView = (TextView) findViewById(R.id.animation);// 创建粉丝值加动画
		
		Vermicelli = (TextView) findViewById(R.id.roomvidioVermicelli);
		
		Chatoffline = (RelativeLayout) findViewById(R.id.Chatoffline);
		
		playImage = (ImageView) findViewById(R.id.playImage);
		playImage.setOnClickListener(this);
	}
	
	private void setParamsHeight() {
		// The video area gets 2/5 of the screen height at full width; a 1920 px screen gives 768
		// px. The offline panel's height is set in posted runnables so the other views' measured
		// heights are already known.
		final DisplayMetrics screenDpx = getResources().getDisplayMetrics();
		
		ViewGroup.LayoutParams linearParams3 = chatroom_layout_tvshow
				.getLayoutParams();
		linearParams3.height = screenDpx.heightPixels * 2 / 5;
		linearParams3.width = screenDpx.widthPixels;
		chatroom_layout_tvshow.setLayoutParams(linearParams3);

		// 设置下边私信按钮的高度
		if (chatroom_layout_tvshow.getVisibility() == View.VISIBLE) {
			chatroom_layout_tvshow.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams Params3 = Chatoffline
							.getLayoutParams();
					// When the keyboard difference is above 150, the panel takes the root height
					// minus the keyboard. Otherwise it takes the screen height minus the video
					// area minus the status bar, for example 1920 − 768 − 72 = 1080.
					if (heightDiff > 150) {
						Params3.height = roomid_Relativelayout.getRootView()
								.getHeight() - heightDiff;
					} else {
						Params3.height = screenDpx.heightPixels
								- chatroom_layout_tvshow.getHeight()
								- Utility.getStatusBarHeight(ChatRoom.this);
					}
					Params3.width = screenDpx.widthPixels;
					Chatoffline.setLayoutParams(Params3);
					Chatoffline.setGravity(Gravity.BOTTOM);
				}
			});

		} else if (chatroom_layout_tvshow.getVisibility() == View.GONE) {
			// Same calculation with the non-video top bar in place of the video area.
			chatroom_layout_tvshow.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams Params3 = Chatoffline
							.getLayoutParams();
					if (heightDiff > 150) {
						Params3.height = roomid_Relativelayout.getRootView()
								.getHeight() - heightDiff;
					} else {
						Params3.height = screenDpx.heightPixels
								- chatroom_layout_liftshow1.getHeight()
								- Utility.getStatusBarHeight(ChatRoom.this);
					}
					Params3.width = screenDpx.widthPixels;
					Chatoffline.setLayoutParams(Params3);
					Chatoffline.setGravity(Gravity.BOTTOM);
				}
			});
		}
		// With the keyboard above 100 px and no video, a second runnable is queued after the first
		// and overwrites its height with screen minus keyboard minus top bar. This covers
		// differences between 100 and 150 that the first runnable treats as no keyboard.
		if (heightDiff > 100) {
			if (chatroom_layout_tvshow.getVisibility() == View.GONE) {
				roomid_Relativelayout.post(new Runnable() {
					@Override
					public void run() {
						ViewGroup.LayoutParams Params3 = Chatoffline
								.getLayoutParams();
						Params3.height = screenDpx.heightPixels
								- heightDiff
								- chatroom_layout_liftshow1.getHeight();
						Params3.width = screenDpx.widthPixels;
						Chatoffline.setLayoutParams(Params3);
						Chatoffline.setGravity(Gravity.BOTTOM);
					}
				});
			}
		}
	}
	
	/**
	 * 调用接口进入房间
	 * 
	 * @param RoomIP
	 *            房间IP
	 * @param Roomprot
	 *            房间端口
	 * @param Roomid
	 *            房间ID
	 * @return 返回是否成功
	 */
	public boolean enterRoom(String RoomIP, int Roomprot, String Roomid) {
		// The return value only reports whether the TCP connect worked. The login result comes
		// back later to uiHandler as 1134 or 1135, and any exception leaves the result false.
		boolean flag = false;
		DebugLog.i(TAG, "正在登录房间...");
		try {
			// An earlier socket is quit before it is replaced, so only one room connection exists
			// at a time.
			if (m_Socket != null) {
				m_Socket.QuitRoom();
				m_Socket = null;
			}
			// uiHandler is given to the socket here, which is how every room event reaches the
			// switch above.
			m_Socket = new RoomSocket(ChatRoom.this, uiHandler);
			m_Socket.SetRoomInfo(RoomIP, Roomprot, Roomid, null);
			DebugLog.i(TAG, "ConnectServer." + RoomIP + Roomprot + Roomid);
			if (m_Socket.connectServer(RoomIP, Roomprot) == false) {
				DebugLog.i(TAG, "Connect Server Failed.");
			} else {
				DebugLog.i(TAG, "Connect Server Successed.");
				// Credentials and the host id are set before enterRoomKey, which sends the login.
				m_Socket.setUserInfo(
						AppStatus.m_LoginUserInfo.getPlatidx(),
						AppStatus.m_LoginUserInfo.getPass(), toUid);
				m_Socket.enterRoomKey();
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	private void getGiftView() {
		liveimg = (ImageView) findViewById(R.id.imageView1);
		// 举报
		room_complain = (TextView) findViewById(R.id.room_complain);
		// 成为VIP
		room_openVIP = (TextView) findViewById(R.id.room_openVIP);
		liveimg.setVisibility(View.GONE);
		msglist = (ListView) findViewById(R.id.chatlist);
		giftView = (ImageView) findViewById(R.id.giftView);
		/** 礼物 **/
		chatoffline = (LinearLayout) findViewById(R.id.chatoffline);
		roomInterMainLayout = (LinearLayout) findViewById(R.id.roomInterMainLayout);
		roomGiftNum = (TextView) findViewById(R.id.roomGiftNum);
		roomGiftNum.setText(AppStatus.m_LoginUserInfo.getCoin() + "");
		giftNumSpinner = (Spinner) findViewById(R.id.roomGiftNumSpinner);
		/** 表情 **/
		roomFaceLayout = (LinearLayout) findViewById(R.id.roomFaceLayout);
		giftinfo = (TextView) findViewById(R.id.giftinfo);
		giftinfo.setText(AppStatus.giftinfo);
		ImageView cancelImage = (ImageView) findViewById(R.id.roomPersonCancel);

		// 举报
		room_complain.setOnClickListener(listener);
		// 成为VIP
		room_openVIP.setOnClickListener(listener);
		// 打開送禮
		giftView.setOnClickListener(listener);
		// 关闭送礼
		cancelImage.setOnClickListener(listener);

		/** 输入框 **/
		sendOfflineMsg_edit = (EditText) findViewById(R.id.sendOfflineMsg_edit);

		// 充值
		Button roomRechargeButton = (Button) findViewById(R.id.roomRechargeButton);
		roomRechargeButton.setOnClickListener(listener);

		try {

			// If stored messages already exist between the host and AppStatus.MYIDX, the gift
			// button and input bar are shown at once. The database is closed in finally even when
			// open fails.
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				if (db.selectMessageData(toUid, AppStatus.MYIDX)) {
					giftView.setVisibility(View.VISIBLE);
					chatoffline.setVisibility(View.VISIBLE);
				}
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// Only passes the string through to setUserCash.
	private void RefresCash(String cash) {
		setUserCash(cash);
	}

	private void setUserCash(String cash) {
		roomGiftNum.setText(cash);
	}

	@SuppressLint("SimpleDateFormat")
	private void onDisplayItemMessage(GiftItem Item) {
		// A gift is looked up in m_ItemsSelectList by index. Without a match the name is the index
		// digits, the unit is "个" and there is no picture.
		try {
			/** 根据索引找名称 */
			String ItemName = String.valueOf(Item.m_nItemIndex);
			String ItemPicName = "";
			String ItemUnitName = "个";
			for (GiftItemEntity gift : AppStatus.m_ItemsSelectList) {
				if (Integer.valueOf(gift.sIndex) == Item.m_nItemIndex) {
					ItemName = gift.sItemname;
					ItemPicName = gift.sPicname;
					ItemUnitName = gift.sUnitname;
					break;
				}
			}

			/** 显示聊天记录 */
			int sFromiD = Item.m_nFromUserID;

			// The display text is built in the input box and then read back through Html.toHtml
			// and the filters. For example, index 10 with picture "a.bmp", name "花" and 3 sent
			// gives "a.bmp,花×3个".
			if (!ItemPicName.equals(""))
				sendOfflineMsg_edit.setText(ItemPicName + "," + ItemName + "×"
						+ Item.m_nSendNum + ItemUnitName);
			else
				sendOfflineMsg_edit.setText("您获得" + Item.m_nSendNum + "个礼物");

			// Only gifts where the sender is the host or this user become a chat line. The sender
			// side picks whose names, ids and avatar fill the ChatFont.
			if (sFromiD == platidx || sFromiD == toUid) {
				ChatFont tFont = new ChatFont();
				if (sFromiD == toUid) {// 来自主播的消息
					tFont.fromName = toName;
					tFont.fromID = toUid;

					tFont.toUserID = Integer
							.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
					tFont.toUsername = AppStatus.m_LoginUserInfo.getNickname();

					tFont.fidx = String.valueOf(hostidx);
					tFont.sFacePath = host_head_url;
					tFont.hostfaceurl = host_head_url;
					tFont.fontType = AppStatus.m_LoginUserInfo.getPlattype();
				} else {// 来自自己的消息
					tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
					tFont.fromID = Integer
							.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());

					tFont.toUserID = toUid;
					tFont.toUsername = toName;

					tFont.fidx = (AppStatus.m_LoginUserInfo.getUseridx());
					tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
					tFont.fontType = receiveType;
				}
				tFont.roomidx = roomidx;

				// 过滤转义的符号
				String str = StringFunction.FilterHtml(Html
						.toHtml(sendOfflineMsg_edit.getText()));
				str = Utility.FilterFace(StringFunction.UnicodeToGBK2(str));
				tFont.sChatContent = str;

				SimpleDateFormat Clock = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				String time = Clock.format(new Date());

				tFont.sTime = time;

				// Lines with a zero sender, a zero receiver or blank content are dropped before
				// saving or display.
				if (tFont.fromID == 0 || tFont.toUserID == 0
						|| tFont.sChatContent == null
						|| tFont.sChatContent.trim().equals("")) {
					return;
				}

				// Saved first, then appended to ChatLine's adapter and scrolled to the last row.
				saveChat(tFont);

				if (tFont.fromID == toUid
						|| tFont.fromID == Integer.valueOf(AppStatus.m_LoginUserInfo
								.getPlatidx())) {
					if (chatLineFragment.chatListAdapter != null) {
						chatLineFragment.chatListAdapter.addList(tFont);
						chatLineFragment.chatListAdapter.notifyDataSetChanged();
						chatLineFragment.msglist
								.setSelection(chatLineFragment.chatListAdapter
										.getCount());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clears the input box used to build the text, so the user's field is left empty after
		// each gift line.
		sendOfflineMsg_edit.setText("");
	}

	/**
	 * 大型道具显示
	 */
	private void onDisplayLuxuriousItemMessage(GiftItem Item) {
		// Same lookup as onDisplayItemMessage. Indexes 2001 and 2002 then override the name,
		// picture and unit, and items that still have no picture are not shown at all.
		try {
			/** 根据索引找名称 */
			String ItemName = String.valueOf(Item.m_nItemIndex);
			String ItemPicName = "";
			String ItemUnitName = "个";

			for (GiftItemEntity gift : AppStatus.m_ItemsSelectList) {
				if (Integer.valueOf(gift.sIndex) == Item.m_nItemIndex) {
					ItemName = gift.sItemname;
					ItemPicName = gift.sPicname;
					ItemUnitName = gift.sUnitname;
					break;
				}
			}

			/**
			 * 写死 2001:宇宙飞船。2002:巡航导弹
			 */
			if (Item.m_nItemIndex == 2001) {// 宇宙飞船
				ItemName = "宇宙飞船";
				ItemPicName = "2001.bmp";
				ItemUnitName = "艘";
			} else if (Item.m_nItemIndex == 2002) {// 巡航导弹
				ItemName = "巡航导弹";
				ItemPicName = "2002.bmp";
				ItemUnitName = "枚";
			}

			if (TextUtils.isEmpty(ItemPicName)) {
				return;
			}

			/** 显示聊天记录 */
			int sFromiD = Item.m_nFromUserID;

			sendOfflineMsg_edit.setText(ItemPicName + "," + ItemName + "×"
					+ Item.m_nSendNum + ItemUnitName);

			if (sFromiD == platidx || sFromiD == toUid) {
				ChatFont tFont = new ChatFont();
				if (sFromiD == toUid) {// 来自主播的消息
					tFont.fromName = toName;
					tFont.fromID = toUid;

					tFont.toUserID = Integer
							.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
					tFont.toUsername = AppStatus.m_LoginUserInfo.getNickname();

					tFont.fidx = String.valueOf(hostidx);
					tFont.sFacePath = host_head_url;
					tFont.hostfaceurl = host_head_url;
					tFont.fontType = AppStatus.m_LoginUserInfo.getPlattype();
				} else {// 来自自己的消息
					tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
					tFont.fromID = Integer
							.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());

					tFont.toUserID = toUid;
					tFont.toUsername = toName;

					tFont.fidx = (AppStatus.m_LoginUserInfo.getUseridx());
					tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
					tFont.fontType = receiveType;
					// fromIDX is set only on the self branch, and the display check below uses it,
					// so the user's own large gifts are matched by MYIDX rather than by platidx.
					tFont.fromIDX = (int) AppStatus.MYIDX;
				}
				tFont.roomidx = roomidx;

				// 过滤转义的符号
				String str = StringFunction.FilterHtml(Html
						.toHtml(sendOfflineMsg_edit.getText()));
				str = Utility.FilterFace(StringFunction.UnicodeToGBK2(str));
				tFont.sChatContent = str;

				SimpleDateFormat Clock = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				String time = Clock.format(new Date());

				tFont.sTime = time;

				if (tFont.fromID == 0 || tFont.toUserID == 0
						|| tFont.sChatContent == null
						|| tFont.sChatContent.trim().equals("")) {
					return;
				}

				saveChat(tFont);

				// A host gift matches on fromID and an own gift on fromIDX. The row is added to
				// the adapter's list, then the adapter is refreshed.
				if (tFont.fromID == toUid || tFont.fromIDX == AppStatus.MYIDX) {
					if (chatLineFragment.chatListAdapter != null) {
						chatLineFragment.chatListAdapter.getList().add(tFont);
						chatLineFragment.chatListAdapter.notifyDataSetChanged();
						chatLineFragment.msglist
								.setSelection(chatLineFragment.chatListAdapter
										.getCount());
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendOfflineMsg_edit.setText("");

	}

	private void onDisplayFireworks(MeteorItem item) {
		DebugLog.i(TAG, "onDisplayFireworks sendpeople: " + item.toString());
		// Returns early when the item lacks a sender name, room name or room id, or has a non-zero
		// item index; nothing is displayed after the check.
		if (item == null || item.m_sFromUserName == null
				|| item.m_sFromUserName.equals("") || item.m_sRoomName == null
				|| item.m_sRoomName.equals("") || item.m_nRoomID == 0
				|| item.m_nItemIndex != 0) {
			return;
		}
	}

	private void initGiftView() {

		// The item list is filled from XML only when it is empty, so a list kept in AppStatus from
		// an earlier room is reused.
		if (AppStatus.m_ItemsSelectList.isEmpty()) {
			loadItemsXml();
		}

		grid = (GridView) findViewById(R.id.roomGiftGridView);

		// Groups gifts by sType. For example, items of types "1", "1" and "2" give the map {"1":
		// [a, b], "2": [c]}, and GiftAdapter shows one group per tab number.
		mMap = new HashMap<String, List<GiftItemEntity>>();
		// 将key相同的值(即type相同的值)存入map中
		for (GiftItemEntity gift : AppStatus.m_ItemsSelectList) {
			String typeIndex = gift.sType;
			List<GiftItemEntity> gifts = mMap.get(typeIndex);
			if (gifts == null) {
				gifts = new ArrayList<GiftItemEntity>();
				gifts.add(gift);
				mMap.put(typeIndex, gifts);
			} else {
				gifts.add(gift);
			}
		}

		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);

		tab1_lin = (LinearLayout) findViewById(R.id.tab1_lin);
		tab2_lin = (LinearLayout) findViewById(R.id.tab2_lin);
		tab3_lin = (LinearLayout) findViewById(R.id.tab3_lin);

		tab1.setOnClickListener(tablistener);
		tab2.setOnClickListener(tablistener);
		tab3.setOnClickListener(tablistener);
		// When any navigation entries exist, the first three label the tabs, so a non-empty list
		// needs at least three entries.
		if (AppStatus.navs.size() > 0) {
			tab1.setText(AppStatus.navs.get(0).getsNavName().toString());
			tab2.setText(AppStatus.navs.get(1).getsNavName().toString());
			tab3.setText(AppStatus.navs.get(2).getsNavName().toString());
		}
		// The first tab's group (type 1) is shown at start.
		giftAdapter = new GiftAdapter(getApplicationContext(), mMap, 1);
		grid.setAdapter(giftAdapter);
		grid.setOnItemClickListener(listener2);

		InitGiftNumSpinner();
	}

	private void clearSelection() {
		// Resets every tab to white on the plain background. It also writes a fixed label into
		// tab3, replacing any name from the navigation list.
		tab1.setTextColor(Color.WHITE);
		tab1_lin.setBackgroundResource(R.drawable.gift_title_bg_2);

		tab2.setTextColor(Color.WHITE);
		tab2_lin.setBackgroundResource(R.drawable.gift_title_bg_2);

		tab3.setTextColor(Color.WHITE);
		tab3.setText("一见钟情");
		tab3_lin.setBackgroundResource(R.drawable.gift_title_bg_2);

	}

	private OnClickListener tablistener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// A fresh adapter for group 1, 2 or 3 is built on each click, and the clicked tab is
			// highlighted in blue.
			clearSelection();

			switch (v.getId()) {
			case R.id.tab1:
				giftAdapter = new GiftAdapter(getApplicationContext(), mMap, 1);
				tab1.setTextColor(Color.rgb(71, 176, 237));
				tab1_lin.setBackgroundResource(R.drawable.gift_title_bg);
				break;
			case R.id.tab2:
				giftAdapter = new GiftAdapter(getApplicationContext(), mMap, 2);
				tab2.setTextColor(Color.rgb(71, 176, 237));
				tab2_lin.setBackgroundResource(R.drawable.gift_title_bg);
				break;
			case R.id.tab3:
				giftAdapter = new GiftAdapter(getApplicationContext(), mMap, 3);
				tab3.setTextColor(Color.rgb(71, 176, 237));
				tab3_lin.setBackgroundResource(R.drawable.gift_title_bg);
				break;
			}

			grid.setAdapter(giftAdapter);

			grid.setOnItemClickListener(listener2);

		}
	};

	private OnItemClickListener listener2 = new OnItemClickListener() {
		public void onItemClick(final AdapterView<?> arg0, View arg1,
				final int arg2, long arg3) {

			// The preview text uses the current GIFTNUM. The panel then closes before the payment
			// check runs.
			GiftItemEntity gift = (GiftItemEntity) arg0.getItemAtPosition(arg2);
			sendOfflineMsg_edit.setText(gift.sPicname + "," + gift.sItemname
					+ "×" + GIFTNUM);

			giftAdapter.notifyDataSetChanged();

			UserInfo data = m_RoomInfo2.m_mapUserList
					.get(String.valueOf(toUid));

			roomInterMainLayout.setVisibility(View.GONE);
			chatoffline.setVisibility(View.VISIBLE);
			giftView.setVisibility(View.VISIBLE);
			// Sending is allowed when instance is null, the user counts as recharged, or
			// AppStatus.isPaystatus is 2. The host must also be in the room user list; otherwise
			// the preview is cleared with an "offline" toast.
			if (instance == null || instance.isRecharge
					|| AppStatus.isPaystatus == 2) {// 付费用户才可以送礼
				// 送礼人和接受人是否在一个房间
				if (data == null) {
					sendOfflineMsg_edit.setText("");
					Utility.ToastInfo(ChatRoom.this,
							"赠送失败，用户处于离线状态");
				} else {
					// 送礼
					sendGift(gift);
				}
			} else {
				sendOfflineMsg_edit.setText("");
				Utility.ToastInfo(ChatRoom.this, "只有付费用户才能赠送礼物哦~");
			}
		}

	};

	/**
	 * 送礼物
	 */
	private void sendGift(GiftItemEntity gift) {

		try {

			// A host id of 0 and a coin balance of exactly 0 both stop the send before any socket
			// call.
			if (toUid == 0) { // 接受者出错
				Utility.ToastInfo(ChatRoom.this, "此人ID号错误，不能送TA礼物...");
				return;
			}
			if (AppStatus.m_LoginUserInfo.getCoin() == 0) {
				Utility.ToastInfo(ChatRoom.this,
						"金币不足，不能送心爱的她礼物了T.T");
				sendOfflineMsg_edit.setText("");
				return;
			}
			boolean bLuxurious = false;

			// Only the exact string "1" marks a gift as large.
			if (gift.isLuxurious.equals("1")) {
				bLuxurious = true;
			}

			// 特殊处理 流行鱼和流星鱼
			if (gift.sIndex.equals("550")) { // 流星鱼
				// Indexes 550 and 510 have their own socket calls that take neither the host id
				// nor GIFTNUM. Other gifts send GIFTNUM of the item to the host.
				m_Socket.onSendLiuXingYuNew();
			} else if (gift.sIndex.equals("510")) { // 流行鱼
				m_Socket.onSendLiuXingYu();
			} else if (bLuxurious) {
				m_Socket.conferItemLuxurious(Integer.valueOf(gift.sIndex),
						toUid, GIFTNUM, 0);
			} else {
				m_Socket.conferItem(Integer.valueOf(gift.sIndex), toUid,
						GIFTNUM);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs whether or not the send succeeded. The gift itself is shown only when the server
		// echoes it back as 1128 or 1129.
		AppStatus.islook = false;
		sendOfflineMsg_edit.setText("");
	}

	/**
	 * 保存聊天记录
	 */
	private void saveChat(ChatFont tFont) {

		try {
			synchronized (AppStatus.SQL_LOCK) {

				db.open();
				db.beginTransaction();
				if (tFont != null) {
					// host_head_url is stored for both directions, and the 1 values are passed
					// unchanged for every line. The current time in milliseconds is the timestamp.
					db.insertChat(tFont.toUserID, host_head_url, tFont.toUsername,
							tFont.fromID, tFont.fromName, tFont.fidx,
							tFont.roomidx, 1, tFont.fontType, tFont.sChatContent,
							1, System.currentTimeMillis());
				}
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 发送礼物数量
	 */
	private void InitGiftNumSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner);
		// Fixed choices for gifts per send; the chosen text is parsed back into GIFTNUM.
		int[] numArray = { 1, 18, 99, 520, 666, 888, 920, 999, 1314, 9999 };
		for (int i = 0; i < numArray.length; i++)
			adapter.add(String.valueOf(numArray[i])); // 给Spinner填充数据

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // 设置下拉列表数据适配器
		giftNumSpinner.setAdapter(adapter); // Spinner加载适配器
		giftNumSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				arg0.setVisibility(View.VISIBLE);// 设置显示当前选择的项
				// The spinner reports its first position once laid out, which sets GIFTNUM to 1 to
				// match the default.
				GIFTNUM = Integer.valueOf(arg0.getItemAtPosition(arg2)
						.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * 读取item
	 */
	public void loadItemsXml() {

		DebugLog.i(TAG, "loadItemsXml::" + AppStatus.m_ItemsSelectList.size());
		// Both AppStatus collections are emptied before reloading, so a reload replaces entries
		// rather than adding duplicates.
		if (!AppStatus.m_ItemsSelectList.isEmpty()
				|| !AppStatus.m_ItemsBitmapMap.isEmpty()
				|| !AppStatus.m_ItemsSelectList.isEmpty()) {
			AppStatus.m_ItemsSelectList.clear();
			AppStatus.m_ItemsBitmapMap.clear();
		}
		/**
		 * 先从应用文件目录中读取，如果没有则从raw中读取
		 */

		MyXml ItemXml = new MyXml();
		try {

			boolean bLoad = false;
			// A downloaded itemconfig.xml in app files wins. If it is missing or fails to load,
			// the bundled raw copy is read. Both are read as GB2312.
			try {
				bLoad = ItemXml.loadIS(ChatRoom.this.openFileInput("itemconfig.xml"),
						"GB2312");
			} catch (Exception e1) {
				e1.printStackTrace();
				DebugLog.e(TAG, "还没下载itemconfig.xml或者文件读取失败");
			}
			// 如果没有则从rawres中读取
			if (bLoad == false) {
				ItemXml.loadIS(getResources().openRawResource(R.raw.itemconfig),
						"GB2312");
			}

			// Each gifthead node adds a tab navigation entry with a name and a numeric type.
			ItemXml.SelectNodeToList("gifthead");
			while (ItemXml.QueryNode(false) != null) {
				GiftNavigation nav = new GiftNavigation();
				nav.setsNavName(ItemXml.GetValueByName("giftname"));
				nav.setsNavType(Integer.parseInt(ItemXml.GetValueByName("gifttype")));
				AppStatus.navs.add(nav);
			}

			ItemXml.SelectNodeToList("item");

			while (ItemXml.QueryNode(false) != null) {
				try {
					String type = ItemXml.GetValueByName("type");
					// Only items with a numeric type below 100 are kept; "3" is accepted and "120"
					// is skipped. A non-numeric type throws, and the catch skips only that item.
					if (type.equals("") == false && Integer.parseInt(type) < 100) {
						GiftItemEntity tempEntity = new GiftItemEntity();
						tempEntity.sIndex = ItemXml.GetValueByName("index");
						tempEntity.sPicname = ItemXml.GetValueByName("picname");
						tempEntity.sItemname = ItemXml.GetValueByName("itemname");
						tempEntity.sItemvalue = ItemXml.GetValueByName("itemvalue");
						tempEntity.sUnitname = ItemXml.GetValueByName("unitname");
						tempEntity.sType = ItemXml.GetValueByName("type");
						tempEntity.sSort = ItemXml.GetValueByName("sort");
						tempEntity.isLuxurious = ItemXml
								.GetValueByName("luxurious");
						tempEntity.sScore = ItemXml.GetValueByName("score");
						// The icon is cached by picture name even when the bitmap is null, then
						// isNeedItems decides whether the item appears in the picker.
						AppStatus.m_ItemsBitmapMap.put(tempEntity.sPicname,
								getItemBitmap(tempEntity.sPicname));
						// 去掉某几条无用的礼物显示
						if (isNeedItems(tempEntity.sIndex)) {
							AppStatus.m_ItemsSelectList.add(tempEntity);
						}
					}

				} catch (Exception e) {
					DebugLog.e(TAG, "loadItemsXml()::Exception="
							+ e.toString());
				}
			}
			Utility.compareItemList(AppStatus.m_ItemsSelectList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getItemBitmap(String imageName) {
		// Icons live under files/item/ with the MD5 of the picture name as the file name. The
		// method returns null when the file is missing or cannot be decoded.
		Bitmap bitmap = null;
		try {
			String Rom_Path = getFilesDir().getAbsolutePath();
			String path_icon = ImageUtil
					.initImagePath(Rom_Path + "/item/"); // 礼物图标存储路径
			imageName = Utility.md5(imageName);
			File mfile = new File(path_icon + imageName);
			if (mfile.exists()) {
				bitmap = ImageUtil.getBitmap(path_icon + imageName);
				if (bitmap != null) {
					return bitmap;
				}

			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			bitmap.recycle();
			System.gc();
			e.printStackTrace();
		}

		return null;
	}

	// 去掉某几条无用的礼物显示
	private boolean isNeedItems(String sIndex) {
		// Keeps positive indexes outside the fixed set of excluded ones. A null or empty index
		// gives false, and a non-numeric one throws to the caller's per-item catch.
		boolean needed = false;
		if (sIndex != null && !sIndex.equals("")) {
			int index = Integer.valueOf(sIndex);
			if (index > 0 && index != 560
					&& index != 570
					&& index != 580
					&& index != 822
					&& index != 833
					&& index != 2000
					&& index != 600) {
				needed = true;
			}
		}
		return needed;
	}

	private void initTimer() {
		// Each call schedules a new task counting from 3 on the shared timer. Ticks one second
		// apart post what = i with obj i: 2 and 1 update the "nS" text, and 0 closes the video
		// area and cancels the timer.
		chatroom_Off_line.setVisibility(View.VISIBLE);
		if (timer == null) {
			timer = new Timer();
		}
		TimerTask timerTask = new TimerTask() {
			int i = 3;

			@Override
			public void run() {
				i--;
				if (handler != null) {
					handler.obtainMessage(i, 0, 0, i).sendToTarget();
				}
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	// Handles the close countdown and message 5. A message 5 without obj, as posted by initTimer2,
	// fails the obj test and so also cancels the countdown timer through the last else branch.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				chatroom_layout_tvshow.setVisibility(View.GONE);
				chatroom_layout_liftshow1.setVisibility(View.VISIBLE);
				// 显示底部的布局
				setParamsHeight();
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			} else if (msg.what > 0 && msg.obj != null) {
				// For example, obj 2 shows "主播已下麦，2S后自动关闭视频窗口".
				chatroom_Off_line.setText("主播已下麦，" + msg.obj.toString()
						+ "S后自动关闭视频窗口");
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
			// Message 5 hides the header overlay, shows the praise button and the live badge, and
			// stops timer2 for good.
			if (msg.what == 5) {
				roomHeadLayout.setVisibility(View.GONE);
				roomHeadpraise.setVisibility(View.VISIBLE);
				chatroom_layout_liftshow.setVisibility(View.GONE);
				liveimg.setVisibility(View.VISIBLE);
				if (timer2 != null) {
					timer2.cancel();
					timer2 = null;
				}
			}
		}
	};

	private ImageView playImage;
	private RelativeLayout Chatoffline;

	private Animation animation;
	private TextView textView;
	private RelativeLayout roomHeadpraise;

	private void InitHandTitle(String title) {

		// The header overlay starts hidden, matching AppStatus.isChecked false, which the video
		// area click toggles.
		AppStatus.isChecked = false;
		roomHeadLayout = (RelativeLayout) findViewById(R.id.roomHeadLayout);
		roomhandName = (TextView) findViewById(R.id.roomHandName);
		roomhandName.setText(title);
		roomHandBack = (Button) findViewById(R.id.roomHeadBackButton);
		room_exit = (Button) findViewById(R.id.room_exit);
		// Leaves the room running in the background: the user is marked on hook and MainActivity
		// opens without finishing this activity.
		roomHandBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				roomHeadLayout.setVisibility(View.GONE);
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
				}

				AppStatus.isOnHook = true;
				if (AppStatus.chatroomApplication != null) {
					Intent intent = new Intent(AppStatus.chatroomApplication,
							MainActivity.class);
					startActivity(intent);
				}
			}
		});
		room_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The evaluation dialog appears only when evaluation is on, the pay status is 0
				// and the user counts as recharged. Every other combination closes the room at
				// once.
				if (AppStatus.isshowEvaluate) {
					if (AppStatus.isPaystatus == 0) {
						if (instance.isRecharge) {
							showEvaluate();
						} else {
							AppStatus.isOnHook = false;
							finish();
						}
					} else {
						AppStatus.isOnHook = false;
						finish();
					}
				} else {
					AppStatus.isOnHook = false;
					finish();
				}
			}

		});
		roomHeadpraise = (RelativeLayout) findViewById(R.id.roomHeadpraise);
		roomHeadpraise.setClickable(false);
		roomHeadpraise.setVisibility(View.GONE);
		roomvidioPraise = (ViewImage) findViewById(R.id.roomvidioPraise);
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.applaud_animation);
		roomHeadpraise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				textView.setVisibility(View.VISIBLE);
				textView.startAnimation(animation);
				roomvidioPraise.StartTimer();
				roomvidioPraise.initView();
				roomvidioPraise
						.setBackgroundResource(R.drawable.chatroom_charm);
				Handler init = new Handler();
				init.postDelayed(new Runnable() {
					public void run() {
						textView.setVisibility(View.GONE);
					}
				}, 1000);
				AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
						asynTaskPrise);
				asyncDataLoader.execute(); // 异步启动
				// The count goes up by one locally before any server reply; empty text becomes 1
				// and "41" becomes 42. Non-numeric text would throw.
				int praise = 1;
				if (!TextUtils.isEmpty(Vermicelli.getText())) {
					praise = Integer.valueOf(Vermicelli.getText().toString()) + 1;
				}
				Vermicelli.setText(praise + "");
				// TimeCount is only created after login, so clicks before that skip the 60-second
				// lock.
				if(timeCount != null){
					timeCount.start();
				}
			}
		});
		chatroom_layout_tvshow = (RelativeLayout) findViewById(R.id.chatroom_layout_tvshow);
		chatroom_layout_tvshow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the video area flips between showing the header and back controls
				// and showing the praise button and live badge.
				if (AppStatus.isChecked) {
					roomHeadLayout.setVisibility(View.GONE);
					roomHeadpraise.setVisibility(View.VISIBLE);
					chatroom_layout_liftshow.setVisibility(View.GONE);
					liveimg.setVisibility(View.VISIBLE);
					AppStatus.isChecked = false;
				} else {
					AppStatus.isChecked = true;
					roomHeadLayout.setVisibility(View.VISIBLE);
					roomHeadpraise.setVisibility(View.GONE);
					chatroom_layout_liftshow.setVisibility(View.VISIBLE);
					liveimg.setVisibility(View.GONE);
				}
			}

		});
	}

	private AsyncDataLoader.Callback Data = new AsyncDataLoader.Callback() {

		@Override
		public void onStart() {
			try {
				// Loads the host profile on the worker side. A network error leaves user null, so
				// onFinish leaves the count text unchanged.
				user = ChatRoomAPI.getInstance().getUserInfo(
						hostidx);
				DebugLog.v(TAG, "进房间获取主播信息 =>" + user);
			} catch (NetAPIException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			if (user != null) {
				Vermicelli.setText(user.loveliness + "");
			}
		}
	};

	private AsyncDataLoader.Callback asynTaskPrise = new AsyncDataLoader.Callback() {
		private String result;

		@Override
		public void onStart() {
			// Reports a like for the host; the reply is read only to check that it is non-empty.
			result = ChatRoomAPI.getInstance().getLike(
					hostidx);
		};

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			if (TextUtils.isEmpty(result)) {

				return;
			}
		}
	};

	public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// source must be a decimal drawable resource id; parseInt throws otherwise. The
			// drawable is sized to its own intrinsic bounds.
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();   
			}
			return d;
		}
	};

	/**
	 * 标题栏
	 */
	private void initTitle(String str) {

		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), str, true,
				true, "");
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(
				R.drawable.room_back_button);

		// Same as the header back button, except that when no room activity is registered the room
		// is closed.
		title.getLeftButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) { 
				}
				AppStatus.isOnHook = true;
				if (AppStatus.chatroomApplication != null) {
					Intent intent = new Intent(AppStatus.chatroomApplication,
							MainActivity.class);
					startActivity(intent);
				} else {
					AppStatus.isOnHook = false;
					finish();
				}
			}
		});
		title.getRightButton().setBackgroundResource(R.drawable.room_exit2);

		// Same exit rule as room_exit, with a null check on instance before reading isRecharge.
		title.getRightButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppStatus.isshowEvaluate) {
					if (AppStatus.isPaystatus == 0) {
						if (instance != null && instance.isRecharge) {
							showEvaluate();
						} else {
							AppStatus.isOnHook = false;
							finish();
						}
					} else {
						AppStatus.isOnHook = false;
						finish();
					}
				} else {
					AppStatus.isOnHook = false;
					finish();
				}
			}
		});
	}

	/**
	 * 拦截返回键
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		faceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
		faceTable = (GridView) findViewById(R.id.chatFaceGridView);
		// 判断Back退回截获
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			// Back first closes whichever panel is open: the face or complaint panel, then the
			// gift panel (visibility 0 is VISIBLE). Only when neither is open does it leave,
			// either to MainActivity while on hook or by finishing.
			if (faceLayout.getVisibility() == View.VISIBLE
					&& (faceTable.getVisibility() == View.VISIBLE || room_complain
							.getVisibility() == View.VISIBLE)) {
				faceTable.setVisibility(View.GONE);
				room_complain.setVisibility(View.GONE);
				room_openVIP.setVisibility(View.GONE);
				faceLayout.setVisibility(View.GONE);
				giftView.setVisibility(View.VISIBLE);
			} else if (roomInterMainLayout.getVisibility() == 0) {
				roomInterMainLayout.setVisibility(View.GONE);
				chatoffline.setVisibility(View.VISIBLE);
				giftView.setVisibility(View.VISIBLE);
			} else {
				if (AppStatus.isOnHook) {
					if (AppStatus.chatroomApplication != null) {
						Intent intent = new Intent(
								AppStatus.chatroomApplication,
								MainActivity.class);
						startActivity(intent);

					} else {
						AppStatus.isOnHook = false;
						finish();
					}
				} else {
					AppStatus.isOnHook = false;
					finish();
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 警告非wifi网络
	 */
	private void warningNetwork() {
		// 视频打开时显示提示框
		if (ChatVideo.isVideoOpen) {
			// The dialog is offered only while ChatVideo reports video open. Confirming turns
			// video off, stops audio display for the host and switches to the offline layout.
			try {
				Dialog dialog = new AlertDialog.Builder(ChatRoom.this)
						.setTitle("提示")
						.setMessage(
								"您处于非wifi网络下，视频将在5秒后关闭，如有需要可手动点击视频窗口开启。挂机或后台运行情况下，视频将自动关闭，可省流量。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										ChatVideo.isVideoOpen = false;
										ChatVideo.cancelAudioShow(String
												.valueOf(toUid));

										chatroom_layout_tvshow
												.setVisibility(View.GONE);
										chatroom_layout_liftshow1
												.setVisibility(View.VISIBLE);
										// 显示底部的布局
										setParamsHeight();
										dialog.dismiss();
									}
								}).create();// 创建
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// The task counts down j from 3 and posts message 5 only at 0, three seconds after start. It
	// keeps ticking until handler cancels timer2 on that message.
	private void initTimer2() {
		if (timer2 == null) {
			timer2 = new Timer();
		}
		if (timerTask == null) {
			timerTask = new TimerTask() {
				int j = 3;

				@Override
				public void run() {
					j--;
					if (j == 0 && handler != null) {
						handler.obtainMessage(5).sendToTarget();
					}
				}
			};
		}
		if (timer2 != null && timerTask != null) {
			timer2.schedule(timerTask, 1000, 1000);
		}
	}

	public static Button roomHandBack;
	public static Button room_exit;
	private RelativeLayout roomHeadLayout;
	private TextView roomhandName;
	private TextView room_complain;
	private TextView room_openVIP;

	private ViewImage roomvidioPraise;

	private TextView Vermicelli;

	private LinearLayout chatroom_layout_liftshow1;

	private LinearLayout chatroom_layout_liftshow;

	private RelativeLayout chatroom_layout_tvshow;

	public void showEvaluate() {
		// Built on the registered room activity's context. It can neither be cancelled nor
		// dismissed by an outside touch, so the user must pick one of the two answers.
		final AlertDialog dialog = new AlertDialog.Builder(
				AppStatus.chatroomApplication).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容页面
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialogevaluate);

		ImageView satisfaction = (ImageView) window
				.findViewById(R.id.satisfaction);
		ImageView yawp = (ImageView) window.findViewById(R.id.yawp);

		// 设置满意
		satisfaction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rating 1 is sent for satisfied and 0 for not, but only if the offline socket
				// exists. The room closes 200 ms after the dialog is dismissed.
				if(bindService.mOfflineSocket != null){
					bindService.mOfflineSocket.sendTAVUserappraise(1, hostidx);
				}
				dialog.dismiss();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						AppStatus.isOnHook = false;
						finish();
					}
				}, 200);

			}
		});

		// 设置不满意
		yawp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(bindService.mOfflineSocket != null){
					bindService.mOfflineSocket.sendTAVUserappraise(0, hostidx);
				}
				dialog.dismiss();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						AppStatus.isOnHook = false;
						finish();
					}
				}, 200);
			}
		});
	}

	private RelativeLayout chatFaceLayout;
	private int heightDiff;

	@Override
	protected void onResume() {
		super.onResume();

		// 友盟统计 ：页面跳转统计，在onResume和onPause方法中进行统计 页面的起始时间
		MobclickAgent.onResume(this);

		// Flags put on the launching intent by the binding and recharge screens are passed on to
		// ChatLine as 1928, 1929 and 1925 each time the screen resumes.
		isPayStop = false;
		if (getIntent().hasExtra("BINDFLAG")) { // 标识用户绑定成功
			boolean BINDFLAG = getIntent().getBooleanExtra("BINDFLAG", false);
			chatLinehandler.sendMessage(chatLinehandler.obtainMessage(1928, BINDFLAG));
		}
		if (getIntent().hasExtra("RECHARGEFLAG")) { // 标识用户充值成功
			boolean RECHARGEFLAG = getIntent().getBooleanExtra("RECHARGEFLAG",
					false);
			chatLinehandler.sendMessage(chatLinehandler.obtainMessage(1929, RECHARGEFLAG));
		}
		if (getIntent().hasExtra("fromType")) {
			String fromType = getIntent().getStringExtra("fromType");
			chatLinehandler.sendMessage(chatLinehandler.obtainMessage(
					1925, fromType));
		}
		
		// Stored preferences decide whether host video and audio are opened on resume; when video
		// is off the play button is shown. With both off, the audio display is cancelled as well.
		String isVideo = roomSettings.getString("video", "on");
		String isAudio = roomSettings.getString("voice", "on");
		if(isVideo.equals("on")){
			DebugLog.e("xujian", "系统设置--打开视频");
			ChatVideo.openVideo(String.valueOf(toUid));
			playImage.setVisibility(View.GONE);
		}else{
			DebugLog.e("xujian", "系统设置--关闭视频");
			playImage.setVisibility(View.VISIBLE);
			ChatVideo.cancelVideo(String.valueOf(toUid));
		}
		if(isAudio.equals("on")){
			DebugLog.i("xujian", "系统设置--打开音频");
			ChatVideo.openAudio(String.valueOf(toUid));
		}else{
			DebugLog.i("xujian", "系统设置--关闭");
			ChatVideo.cancelAudio(String.valueOf(toUid));
		}
		
		if(isVideo.equals("off") && isAudio.equals("off")){
			ChatVideo.cancelAudioShow(String.valueOf(toUid));
		}
	}

	@Override
	protected void onPause() {
		// 友盟统计 : 页面跳转统计，在onResume和onPause方法中进行统计, 页面的结束时间。
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStart() {
		DebugLog.e(TAG, "onStart()");
		super.onStart();

	}

	@Override
	protected void onStop() {
		DebugLog.e(TAG, "onStop()");
		super.onStop();
		DebugLog.i(TAG, "挂机时--关闭视频");
		// Video stops whenever the screen is hidden, including when the back buttons send the user
		// to MainActivity while staying in the room.
		ChatVideo.cancelVideo(String.valueOf(toUid));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.e(TAG, "onDestroy()");
		// Pending messages are removed and both handlers set to null, so delayed runnables and
		// timer ticks queued on them do not run after destroy.
		uiHandler.removeCallbacksAndMessages(null);
		uiHandler = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;

		// 解绑服务
		unBindService();

		stopPhoneListenerService();

		AppStatus.unregister(ChatRoom.this);

		AppStatus.hostURl = null;

		AppStatus.isshowEvaluate = false;
		AppStatus.isDeduction = false;

		// Cleared before the room socket is quit, so static readers see no room while teardown
		// finishes.
		instance = null;
		resetDialogTimer();
		
		ChatVideo.cancelAudioShow(ChatVideo.onMicID);

		if (m_Socket != null) {
			m_Socket.QuitRoom();
		}
		System.gc();
	}

	/**
	 * @ClassName: SMSSendResultReceiver
	 * @Description: 接受短信发送结果的消息
	 */
	class SMSSendResultReceiver extends BroadcastReceiver {
		/**
		 * Logs the result of a text message send by result code: RESULT_OK is success, and any
		 * other code is logged as failure.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String phoneNum = intent.getStringExtra("KEY_PHONENUM");
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// 发送短信成功
				DebugLog.i(TAG, "king Send Message to " + phoneNum
						+ " success!");
				break;
			default:
				// 发送短信失败
				DebugLog.i(TAG, "king Send Message to " + phoneNum + " fail!");
				break;
			}
		}
	}

	private TextView roomGiftNum;
	private TextView giftinfo;

	/**
	 * 礼物按钮监听事件
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Handles the complaint, VIP, open-gift, recharge and close-gift buttons.
			switch (v.getId()) {
			case R.id.room_complain:
				// 反馈举报
				Intent intent2 = new Intent(ChatRoom.this,
						ComplainActivity.class);
				startActivity(intent2);
				break;
			case R.id.room_openVIP:
				// 成为VIP
				if (!(Utility.TaostCheckConnection(ChatRoom.this))) {
					// With no network the VIP screens are not opened. VIP users see the
					// introduction page and everyone else the purchase page, both tagged with
					// "from" = "ChatRoom".
					Utility.ToastInfo(ChatRoom.this,
							"网络异常，请稍后重试");
					return;
				}

				if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel())
						.equals("VIP")) {
					// 已是VIP
					intent2 = new Intent(ChatRoom.this,
							VipIntroductionActivity.class);
					intent2.putExtra("from", "ChatRoom");
					startActivity(intent2);
					return;
				}
				// 其他用户 打开VIP页面
				intent2 = new Intent(ChatRoom.this, VipOpenActivity.class);
				intent2.putExtra("from", "ChatRoom");
				startActivity(intent2);
				break;

			case R.id.giftView:
				/** 礼物 **/
				try {

					// The keyboard is hidden first. getCurrentFocus may be null, and the catch
					// absorbs that case.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Asks the room socket for a fresh coin count; the new value arrives later on
				// uiHandler.
				if (m_Socket != null) {
					m_Socket.getRefreshCoinNum();
				}
				roomInterMainLayout.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.left_in);
				LayoutAnimationController lac = new LayoutAnimationController(
						animation);
				// Gift panel rows slide in from the left in reverse order, one delay unit apart.
				lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
				lac.setDelay(1);
				roomInterMainLayout.setLayoutAnimation(lac);

				chatoffline.setVisibility(View.GONE);
				giftView.setVisibility(View.GONE);
				break;
			case R.id.roomRechargeButton:
				/** 充值按钮 **/
				Intent intent = new Intent(ChatRoom.this, RechargeCenter.class);
				startActivity(intent);
				break;
			case R.id.roomPersonCancel:
				// Closing the gift panel restores the gift button and input bar and clears any
				// preview text.
				roomInterMainLayout.setVisibility(View.GONE);
				giftView.setVisibility(View.VISIBLE);
				chatoffline.setVisibility(View.VISIBLE);
				sendOfflineMsg_edit.setText("");
				break;
			}
		}
	};

	@Override
	public void showGiftView() {
		// Called by ChatLine; does the same as the giftView click branch of listener.
		try {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (m_Socket != null) {
			m_Socket.getRefreshCoinNum();
		}
		roomInterMainLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.left_in);
		LayoutAnimationController lac = new LayoutAnimationController(
				animation);
		lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
		lac.setDelay(1);
		roomInterMainLayout.setLayoutAnimation(lac);

		chatoffline.setVisibility(View.GONE);
		giftView.setVisibility(View.GONE);
	}

	@Override
	public void gotoEventRoom(String details) {
		Intent intent = new Intent(ChatRoom.this, MainActivity.class);
		// details go onto the intent of AppStatus.chatroomApplication, which onCreate sets to this
		// activity, not onto the intent being started. This room then finishes.
		AppStatus.chatroomApplication.getIntent().putExtra("gotoEventRoom",
				details);
		startActivity(intent);
		finish();
	}

	private EditText sendOfflineMsg_edit;
	public LinearLayout roomInterMainLayout;
	public LinearLayout chatoffline;
	private LinearLayout tab1_lin;
	private LinearLayout tab2_lin;
	private LinearLayout tab3_lin;

	private TextView tab1;
	private TextView tab2;
	private TextView tab3;

	private Spinner giftNumSpinner;
	public LinearLayout roomFaceLayout;

	private ListView msglist;
	private ChatLine chatLineFragment;
	private ChatVideo chatVideoFragment;
	private ImageView liveimg;
	private ImageView giftView;
	private TextView chatroom_Off_line;
	

	private void startPhoneListenerService() {
		// The receiver is only created here. The controller is built with uiHandler, so phone
		// state events arrive in the same switch as room events.
		if (this.roomPhoneStatReceiver == null) {
			this.roomPhoneStatReceiver = new PhoneStatReceiver();
		}
		// 监听电话状态
		if (this.pCallController == null) {
			this.pCallController = new MyPhoneCallController(this, this.uiHandler);
		}

		if (this.pCallController != null) {
			pCallController.registerPhoneListener();
		}
	}

	private void stopPhoneListenerService() {
		if (this.roomPhoneStatReceiver != null) {
			// Undoes startPhoneListenerService; both members are null-checked because the start
			// may not have created them.
			this.roomPhoneStatReceiver.clearAbortBroadcast();
		}
		if (pCallController != null) {
			pCallController.cancelPhoneListener();
		}
	}

	@Override
	public void onClick(View v) {
		// Only playImage uses this activity as its click listener. Tapping it while visible saves
		// video and voice as "on" and asks ChatVideo to start video with obj 5.
		if(playImage.getVisibility() == View.VISIBLE){
			Editor roomEdit = roomSettings.edit();
			roomEdit.putString("video", "on");
			roomEdit.putString("voice", "on");
			roomEdit.commit();
			playImage.setVisibility(View.GONE);
			videohandler
			.sendMessage(videohandler
					.obtainMessage(
							1134,
							0,
							0, 5));
		}
	}
}
