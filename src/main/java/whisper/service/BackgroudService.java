package whisper.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalveren.hz.meme.ChatRoom;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.StartActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.NotificationConfig;
import whisper.entity.PushEntity;
import whisper.entity.ServerGroups;
import whisper.entity.User;
import whisper.socket.LoginSocket;
import whisper.socket.OfflineSocket;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.FaceOrItemUtil;
import whisper.util.ImageUtil;
import whisper.util.NotificationUtil;
import whisper.util.Utility;

@SuppressLint("NewApi")
public class BackgroudService extends Service {
	private final String TAG = "BackgroudService";

	public LoginSocket mLoginSocket;
	public boolean HasLogined = false;
	public boolean IsOfflineSocketConnected = false;
	public OfflineSocket mOfflineSocket = null;
    private MyBinder myBinder = new MyBinder();

	private Handler mLoginHandler;
	private Handler mMainActHandler = null;
	private Handler chatlineHandler = null;
	private Handler mInteractionHandler = null;
	private Handler m_MessageHandler = null;
	private Handler m_ChatMsgHandler = null;
	private Handler m_FriendMsgHandler = null;
	private Handler m_CustomerHandler = null;
	private Handler mUserOtherHandler = null;
	public static List<ServerGroups> m_sServer_Group = new ArrayList<ServerGroups>();
	public static List<ServerGroups> m_BackServer_Group = new ArrayList<ServerGroups>();
	private Timer m_HeartTimer = null;
	private Timer m_LoginTimer = null;
	private TimerTask m_HeartTimerTask = null;
	private TimerTask m_LoginTimerTask = null;
	private Thread m_ThreadHeart;
	
	private int fromtype = 0;
	private String photoUrl = null;
	private String platidx = null;
	private String nickName = null;
	private NotificationManager mNotificationManager;
	private SharedPreferences tipSettings = null;
	private boolean isShowHostAlert = false;
	private PDataBase db = null;
	public static final String RECOMMENDID_TEST = "90150";// 测试版推荐环境
	
	 /**
	 * 正式版推荐ID
	 */
	public static final String RECOMMENDID = "90509";
	
	/** 保存上次成功登录用户信息 */
	public static User user = null;
	public static boolean isHook = false;
	/**
	 * 是否在登陆loading,true代表正在登陆,false代表未登陆
	 */
	public static boolean isStartLoginLoading = false;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@SuppressLint("HandlerLeak")
	public Handler backGroundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int nCommand = msg.what;

            switch (nCommand) {
                case 1125: {// 离线消息
                    DebugLog.i(TAG, "离线消息聊天界面更新");
                    ChatFont tFont = (ChatFont) msg.obj;
                    if (mMainActHandler != null) {
                        DebugLog.i(TAG, "实时更新界面气泡");
                        mMainActHandler.obtainMessage(1125, msg.arg1, 0, tFont).sendToTarget();
                        break;
                    }
                    // The notification fetches her head picture, so it is built off the UI thread.
                    new Thread() {
                        public void run() {
                            sendNotification(tFont.fromIDX, tFont.hostfaceurl, tFont.fromName, tFont.sChatContent);
                        }
                    }.start();
                    break;
                }
                case 1258://主播上线提醒
                	if(AppStatus.startApp){

                			DebugLog.i(TAG, "主播上线提醒，显示弹框");
                			SharedPreferences userSettings = getSharedPreferences("HostOnlineSetting", Context.MODE_PRIVATE);
                			String isOpen = userSettings.getString("switch", "");//取开关
                			if (!isOpen.equals("off")){//如果是打开状态
                        		AppStatus.hostOnlineAlertSum++;
                           	 	Intent intent = new Intent("showHostAlertSumReceiver");
                				sendBroadcast(intent);
                        		
                        		try{
                        			String jsonStr = (String) msg.obj;
                        			JSONObject jsonObj = new JSONObject(jsonStr);
                        			photoUrl = jsonObj.getString("szUrl");
                        			platidx = jsonObj.getString("oldidx");
                        			nickName = jsonObj.getString("szName");
                        			String hostidx = jsonObj.getString("nIdx");
                        			fromtype = jsonObj.getInt("fromtype");
                        			mOfflineSocket.getOnMicRoomInfo(Integer.valueOf(hostidx), 6);
                        			
                        		}catch (JSONException e){
                        			e.printStackTrace();
                        		}
                        	}

                	}
                	break;
                case 1259://主播上麦提醒
                	
                	if(AppStatus.startApp){

	            			DebugLog.i(TAG, "主播上麦提醒，显示弹框");
	                     	SharedPreferences userSettings = getSharedPreferences("HostOnMicSetting", Context.MODE_PRIVATE);
	                 		String isOnMic = userSettings.getString("switch", "");//取开关
	                 		if (!isOnMic.equals("off") ){
	                 			AppStatus.hostOnlineAlertSum++;
		                   	 	Intent showintent = new Intent("showHostAlertSumReceiver");
		            			sendBroadcast(showintent);
	                     		try {
	                     			String jsStr = (String) msg.obj;
	                     			JSONObject jsonObj = new JSONObject(jsStr);
	                     			photoUrl = jsonObj.getString("szHeadUrl");
	                     			platidx = jsonObj.getString("oldIdx");
	                     			nickName = jsonObj.getString("szMyName");
	                     			String hostidx = jsonObj.getString("nIdx");
	                     			mOfflineSocket.getOnMicRoomInfo(Integer.valueOf(hostidx), 4);
	                     			
	                     			isShowHostAlert = true;
	                 			}catch (JSONException e){
	                 				e.printStackTrace();
	                 			}
	             		} else {
	             			DebugLog.i(TAG, "主播上麦提醒已关闭");
	             		}
                	}
                	break;
                case 1260: {//获取到房间信息后按来源分发
                        	String json = (String)msg.obj;
                        	 String roomidx = null; 
         			         String roomip = null;
         			         String roomport = null;
                        	int isFriend = msg.arg2;
         					try {
         						JSONObject jsonObj = new JSONObject(json);
         						roomidx = jsonObj.getString("roomidx");
         						if(AppStatus.netServerName != null && AppStatus.netServerName.equals("网通")){
         						roomip = jsonObj.getString("wroomip");
         						}else{
         						roomip = jsonObj.getString("roomip");
         						}
         						roomport = jsonObj.getString("roomport");
         						fromtype = jsonObj.getInt("fromtype");
         					} catch (JSONException e1) {
         						e1.printStackTrace();
         					}
         					if ((isShowHostAlert || isFriend == 6) && (roomidx == null || roomport == null)) {
         						isShowHostAlert = false;
         						break;
         					}
         					 if (isShowHostAlert){
                                 if(chatlineHandler!=null){
                                	 DebugLog.i(TAG, "主播离线手机聊天时，主播上麦，发送视频参数");
                                	 chatlineHandler.obtainMessage(1260, msg.arg1,Integer.valueOf(platidx), json).sendToTarget();
                                 }
					         	if(!AppStatus.isOnHook&&AppStatus.startApp){
					         		showHostOnlineAlert(photoUrl, nickName,msg.arg1, Long.valueOf(platidx), Long.valueOf(roomidx),roomip,Long.valueOf(roomport),"您关注的美女主播已经上麦");
					         	}
                             	 
							     isShowHostAlert = false;
					         }else if (isFriend == 0){//大厅跳转
        	         		   if(mMainActHandler != null){
        	         			DebugLog.e("devtrace", "大厅 MainActivity 接受");
        						mMainActHandler.obtainMessage(1260, json).sendToTarget();
        					}
					         }else if (isFriend == 2) {//用户信息点击时,当前主播已经在线,跳转
					             if(mUserOtherHandler != null){
                                     mUserOtherHandler.obtainMessage(1260, json).sendToTarget();
 					            }
                             }else if (isFriend == 3) {//回复互动区消息点击时、关注跳转
                                 if(mInteractionHandler != null){
                                     mInteractionHandler.obtainMessage(1260, json).sendToTarget();
                                 }
					         }else if (isFriend == 5) {//站长消息
					             if(chatlineHandler != null){
                                     chatlineHandler.obtainMessage(1267, json).sendToTarget();
                                 }
					         }else if (isFriend == 6) {//消息页面上线提醒切换房间
					        	 if(!AppStatus.isOnHook&&AppStatus.startApp){
					        		 showHostOnlineAlert(photoUrl, nickName,msg.arg1, Long.valueOf(platidx), Long.valueOf(roomidx),roomip,Long.valueOf(roomport),"您关注的美女主播已经上线");
					        	 }
					         }else if (isFriend == 7) {//最近联系人(消息)切换房间
					        	if(m_ChatMsgHandler != null){
					        		 m_ChatMsgHandler.obtainMessage(1260, msg.arg1, fromtype, json).sendToTarget();
					        	}
					         }else if (isFriend == 8) {//电话本切换房间
					            if(m_FriendMsgHandler != null){
					            	m_FriendMsgHandler.obtainMessage(1260, msg.arg1, fromtype, json).sendToTarget();
					            }
					         }else if (isFriend == 9) {//主动接受在线客服切换房间
					             if(m_CustomerHandler != null){
					            	 m_CustomerHandler.obtainMessage(1260, 0, fromtype, json).sendToTarget();
					        	}
		                    }
					break;
                }
				case 1261:
					if (isShowHostAlert) {
						isShowHostAlert = false;
						break;
					}
					if (m_ChatMsgHandler != null) {
						m_ChatMsgHandler.obtainMessage(1261).sendToTarget();
					}
					if (m_FriendMsgHandler != null) {
						m_FriendMsgHandler.obtainMessage(1261).sendToTarget();
					}
					break;
                case 1263://房间扣费
                	if(chatlineHandler!=null){
                		chatlineHandler.obtainMessage(1263, msg.arg1, msg.arg2, msg.obj).sendToTarget();
                	} else {
	                	DebugLog.d(TAG, "房间扣费出错 "+ "  chatlineHandler = null");
	                }
                	break;
				case 1264: {
								  DebugLog.i(TAG, "接受么么小秘书"+msg.obj);
									String json1 = (String) msg.obj;
			                     	try {
			                 			JSONObject object = new JSONObject(json1);
			                 		  synchronized (AppStatus.SQL_LOCK){
			                     		 db.open();
			                     		 db.beginTransaction();
			                     		 db.insertMeme(Integer.valueOf(object.getString("nIdx")), Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), object.getString("szTitle"),
					                      object.getString("picurl"), object.getString("szsysmsg"), object.getString("tipUrl"), Integer.valueOf(object.getString("nStata")),
					                      object.getString("showDate"), object.getString("beginDate"), object.getString("endDate"), object.getString("updateDate"), 0, Integer.valueOf(object.getString("nType")));
			                     		 db.endTransaction();
						                 }
			                 		} catch (JSONException e) {
			                 			e.printStackTrace();
			                 		} finally{
			                 		  db.close();
			                 		}
					break;
				}
				case 1266:
					if (mMainActHandler != null) {
						mMainActHandler.obtainMessage(1266, msg.obj).sendToTarget();
					}
					break;
				case 1270: {
					String roomJsonObj = (String) msg.obj;	
					String push_headurl = null;
					String push_nickname = null;
					String push_roomip = null;
					long push_hostidx = 0;
					long push_platidx = 0;
					long push_roomid = 0;
					long push_roomport = 0;
					int push_fromtype = 0;
					String push_content = null;
					try {
						JSONObject json = new JSONObject(roomJsonObj);
						if(!json.isNull("info")){
							JSONArray jsonArray = json.getJSONArray("info");
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							push_headurl = jsonObj.getString("headurl");
							push_nickname = jsonObj.getString("nickname");
							push_roomip = jsonObj.getString("roomip");
							push_hostidx = Long.valueOf(jsonObj.getString("useridx"));
							push_platidx = Long.valueOf(jsonObj.getString("platidx"));
							push_roomport = Long.valueOf(jsonObj.getString("roomport"));
							push_roomid = Long.valueOf(jsonObj.getString("roomid"));
							push_fromtype = jsonObj.getInt("fromtype");
							push_content = jsonObj.getString("content");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					if(mMainActHandler != null){
						DebugLog.i(TAG,"应用启动后，推送改为弹框");
						fromtype=push_fromtype;
						if(!AppStatus.isOnHook&&AppStatus.startApp){
	                		showHostOnlineAlert(push_headurl, push_nickname,push_hostidx, push_platidx,push_roomid,push_roomip,push_roomport,push_content);
	                	}
					}else{
						DebugLog.i(TAG, "应用没启动，走通知栏推送");
						// The notification fetches her head picture, so it is built off the UI thread.
						final String headurl = push_headurl, nickname = push_nickname, roomip = push_roomip, content = push_content;
						final long hostidx = push_hostidx, platidx = push_platidx, roomport = push_roomport, roomid = push_roomid;
						final int pushFromtype = push_fromtype;
						new Thread() {
							public void run() {
								sendNotificationPush(headurl,nickname,roomip,hostidx,platidx,roomport,roomid,pushFromtype,content);
							}
						}.start();
					}
					break;
				}
				case 1527:
					try {
						if (mInteractionHandler != null) {
							JSONObject jsonObj = new JSONObject((String) msg.obj);
							synchronized (AppStatus.SQL_LOCK){
								db.open();
								db.beginTransaction();
								db.insertIneraction(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonObj.getInt("nIdx"),
										jsonObj.getInt("oldidx"), jsonObj.getString("szName"), jsonObj.getString("szUrl"), jsonObj.getInt("sex"), 0, 1, jsonObj.getString("province"), "", 0, 0, "");
								db.endTransaction();
								db.close();
							}
							mInteractionHandler.obtainMessage(1527, 1, 0, jsonObj).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1528: {
					String jsonpush = (String)msg.obj;
					try {
						if(mInteractionHandler!=null) {

								JSONObject jsonObjpush = new JSONObject(jsonpush);
								synchronized (AppStatus.SQL_LOCK){
									  db.open();
									   db.beginTransaction();
											 db.insertIneraction(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonObjpush.getInt("nMemIdx"),
													 jsonObjpush.getInt("oldIdx"), jsonObjpush.getString("strMyName"), jsonObjpush.getString("strHeadUrl"), jsonObjpush.getInt("nSex"), 0, 2, jsonObjpush.getString("strProvince"), "", 0, 0, "");
									 db.endTransaction();
									 db.close();
								}
								mInteractionHandler.obtainMessage(1528, 2, 0, jsonpush).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (mMainActHandler != null) {
						mMainActHandler.obtainMessage(1265, jsonpush).sendToTarget();
					}
					break;
				}
				case 1529:
					try {
						String jsoninfo = (String) msg.obj;
						 if ((mInteractionHandler != null) && !TextUtils.isEmpty(jsoninfo)) {
								JSONObject data = new JSONObject(jsoninfo);
								 JSONArray array = data.getJSONArray("info");
								JSONObject jsonObject = new JSONObject(array.get(0).toString());
								synchronized (AppStatus.SQL_LOCK){
									 db.open();
									  db.beginTransaction();

								db.insertIneraction(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),jsonObject.getInt("useridx"),
												    jsonObject.getInt("platidx"),jsonObject.getString("nickname"), jsonObject.getString("headurl"),
											        jsonObject.getInt("sex"), 0, 3, jsonObject.getString("city"),
											        jsonObject.getString("fromname"), jsonObject.getInt("itemidx"), jsonObject.getInt("itemnum"), "");
									 db.endTransaction();
									 db.close();
								}
								mInteractionHandler.obtainMessage(1529, 3, 0, jsonObject).sendToTarget();
						 }
					}	catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1530: {
					String jsonWorldMsg = (String) msg.obj;
					 try {
							if (mInteractionHandler != null) {
								JSONObject jsonChat = new JSONObject(jsonWorldMsg);
								synchronized (AppStatus.SQL_LOCK){
									 db.open();
									 db.beginTransaction();
									 db.insertIneraction(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),jsonChat.getInt("s_useridx") , jsonChat.getInt("s_platidx"), jsonChat.getString("s_name"),
												 jsonChat.getString("s_headurl"), jsonChat.getInt("s_sex"), jsonChat.getInt("s_level"), 4, jsonChat.getString("s_province"), "", 0, 0, jsonChat.getString("s_content"));
									 db.endTransaction();
									 db.close();
								}
								 mInteractionHandler.obtainMessage(1530, 4, 0, jsonChat).sendToTarget();
							}

					 } catch (JSONException e) {
							e.printStackTrace();
					 }
					 break;
				}
				case 1825://离线断线重连
					DebugLog.e(TAG, "接收断线重连的消息---开始断线重连");
					stopHeart();
					startOffline();
					break;
				case 1826: {//离线服务器登录成功
					AppStatus.isSocketSuccess = true;
					DebugLog.i(TAG, "离线消息登录成功,开始心跳,并设置百度KEY");
					sendHeart();
					AsyncDataLoader loader = new AsyncDataLoader(asyncShowAnchorCallback);
					loader.execute(new Void[0]);
					break;
				}
				case 1875:
					if (mLoginHandler != null) {
						mLoginHandler.obtainMessage(1041).sendToTarget();
					}
					break;
				case 1876://登陆失败
					isStartLoginLoading = false;
					if (mLoginHandler != null) {
						mLoginHandler.obtainMessage(1043, msg.arg1, msg.arg2, msg.obj.toString()).sendToTarget();
					}
					if (m_LoginTimer != null) {
						m_LoginTimer.cancel();
						m_LoginTimer = null;
					}
					if (m_LoginTimerTask != null) {
						m_LoginTimerTask.cancel();
						m_LoginTimerTask = null;
					}
					break;
				case 1877://登陆成功
					if (isHook) {
						startOffline();
					}
					HasLogined = true;
					DebugLog.i(TAG, "大厅登陆成功   ===>HasLogined：" + HasLogined);
					isStartLoginLoading = false;
					if (mLoginHandler != null) {
						synchronized (AppStatus.SQL_LOCK) {
							try {
								db.open();
								db.beginTransaction();
								db.insertLogin(AppStatus.m_LoginUserInfo.getPlatusername(), AppStatus.m_LoginUserInfo.getPass(),
										AppStatus.m_LoginUserInfo.getNickname(), AppStatus.MYIDX, 0,
										System.currentTimeMillis(), System.currentTimeMillis());
								db.endTransaction();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								db.close();
							}
						}
						mLoginHandler.obtainMessage(1042).sendToTarget();
					}
					if (m_LoginTimer != null) {
						m_LoginTimer.cancel();
						m_LoginTimer = null;
					}
					if (m_LoginTimerTask != null) {
						m_LoginTimerTask.cancel();
						m_LoginTimerTask = null;
					}
					break;
				case 1884:
					if (mLoginHandler != null) {
						mLoginHandler.obtainMessage(1886, msg.arg1, msg.arg2, msg.obj).sendToTarget();
					}
					break;
				case 1885:
					if (mLoginHandler != null) {
						mLoginHandler.obtainMessage(1887, msg.arg1, msg.arg2, msg.obj).sendToTarget();
					}
					break;
				default:
					break;
            }

        }
    };

	private String serverIP1 = null;
	private int port1 = 0;

	private AsyncDataLoader.Callback asyncShowAnchorCallback = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			if (AppStatus.netServerName == null) {
				AppStatus.netServerName = Utility.getConnServerName(BackgroudService.this);
			}
			DebugLog.i(TAG, "联网类型  =>" + AppStatus.netServerName);
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			int isconcern = 1;
			AppStatus.friendlist = ChatRoomAPI.getInstance().getAnchorList(uid, isconcern);
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
		}
	};
	
    public void setInteractionHandler(Handler mHandler){
		mInteractionHandler = mHandler;
	}
    public void setUserOtherHandler(Handler mHandler){
    	mUserOtherHandler = mHandler;
    }
	public void setMessageHandler(Handler mHandler) {
		m_MessageHandler = mHandler;
	}

	public void setChatMsgHandler(Handler mHandler) {
		m_ChatMsgHandler = mHandler;
	}

	public void setFriendMsgHandler(Handler mHandler) {
		m_FriendMsgHandler = mHandler;
	}

	public void setMainActHandler(Handler mHandler) {
		mMainActHandler = mHandler;
	}

	public void setChatLineHandler(Handler mHandler) {
		chatlineHandler = mHandler;
	}
	public void setCustomerHandler(Handler mHandler) {
		m_CustomerHandler = mHandler;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		db = new PDataBase(getApplicationContext());//初始化数据库对象
		if(StartActivity.isStarting){
			DebugLog.e(TAG,"onCreate  -----后台服务检测到被杀死后重新启动-----冲突");
		}else{
			AppStatus.mBackGroundService = this;
			tipSettings = getSharedPreferences("TipSetting", Context.MODE_PRIVATE);
			if(AppStatus.isTest){
				AppStatus.recommendID = RECOMMENDID_TEST;//测试版的推荐ID
			}else {
				AppStatus.recommendID = RECOMMENDID;//正式版的推荐ID
			}
			DebugLog.i(TAG,"后台服务创建成功");
			// 允许在主线程中进行网络访问
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			IntentFilter sMsgFilter = new IntentFilter();
			sMsgFilter.addAction(MSG_ACTION);
			this.registerReceiver(mMessageReceiver, sMsgFilter);
		}
		
	}

	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent,startId);
		DebugLog.i(TAG,"后台服务被调用");
		if(StartActivity.isStarting){
			DebugLog.e(TAG,"onStart ----------后台服务检测到被杀死后重新启动----------------冲突");
		}else{//启动应用
			if(StartActivity.user!=null){
				DebugLog.i(TAG,"启动应用  在后台服务给 user赋值");
				user = StartActivity.user;
			}
			if (user == null) {DebugLog.i(TAG,"应用外挂机，获取 user 信息");
				isHook = true;
				getAccountFromDB();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					if(!isStartLoginLoading){
						
						DebugLog.i(TAG,"开始登陆大厅");
						isStartLoginLoading = true;
						if(user!=null){
							startLogin(BackgroudService.user.login_name, BackgroudService.user.password);
						}
						
					}
					
					if(HasLogined && !IsOfflineSocketConnected){
						startOffline();
					}
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		DebugLog.i(TAG,"onBind");
		return myBinder;
	}

	public class MyBinder extends Binder {
		public BackgroudService getBackgroudService() {
			return BackgroudService.this;
		}
	}
	@Override
	public void onRebind(Intent intent) {
		DebugLog.i(TAG,"onRebind");
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		DebugLog.i(TAG,"onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		DebugLog.i(TAG,"onDestroy");
		super.onDestroy();
		if(mMessageReceiver != null) {
			try {
				unregisterReceiver(mMessageReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		if(mOfflineSocket!=null){
			DebugLog.i(TAG,"销毁----离线重连的定时器和异步任务对象");
			if(mOfflineSocket.connTimer!=null){
				mOfflineSocket.connTimer.cancel();
				mOfflineSocket.connTimer=null;
			}
			if(mOfflineSocket.connTimerTask!=null){
				mOfflineSocket.connTimerTask.cancel();
				mOfflineSocket.connTimerTask=null;
			}
			mOfflineSocket.closeSocket();
		}
	}

	public static final String MSG_EXTRA = "extra";
	public static final String MSG_ACTION = "com.msg.push.action";
	
	
	public static final int MSG_NOTIFY_CLIENT = 1;
	public static final int MSG_NOTIFY_ACTIVITY = 2;
	public static final int MSG_NOTIFY_BROWSER = 3;
	

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(MSG_ACTION)) {
				DebugLog.i(TAG, "收到---------- 发送通知栏广播 ");
				PushEntity sPushEntity = (PushEntity) intent.getParcelableExtra(MSG_EXTRA);
				int type = sPushEntity.getmTargetJump();
				String title = sPushEntity.getmTitle();
				String content = sPushEntity.getmContent();
				String url = sPushEntity.getmUrl();
				String maxPicurl = sPushEntity.getmMaxPushImageUrl();
				DebugLog.i(TAG, "PC对用户发离线消息时 ， 通知栏准备显示的内容 => title :"+title+", content :"+content+", url ："+url+", maxPicurl :"+maxPicurl);
				ComponentName sComponentName = getTopActivityComponentName(BackgroudService.this);
				String topActivityClassName = null;
				if (sComponentName != null)
					topActivityClassName = sComponentName.getPackageName() + "."+ sComponentName.getClassName();
				switch (type) {
				case MSG_NOTIFY_CLIENT:
					DebugLog.i("点击通知栏 ---跳转到客户端");
					Intent i2 = null;
					if (isRunningForeground(topActivityClassName)) {
						i2 = new Intent();
						i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i2.setComponent(sComponentName);
					} else {
						i2 = getPackageManager().getLaunchIntentForPackage(getPackageName());// 启动主Activity
					}
					PendingIntent sPendingIntent2 = PendingIntent.getActivity(
							BackgroudService.this, 1, i2, 0);
					sendNotificationNotify(sPendingIntent2, title, content, Integer.valueOf(sPushEntity.getmId()),maxPicurl);
					break;
					case MSG_NOTIFY_BROWSER:
						if (url == null)
							break;
						Uri uri = Uri.parse(url);
						Intent i1 = new Intent(Intent.ACTION_VIEW, uri);
						PendingIntent sPendingIntent1 = PendingIntent.getActivity(
								BackgroudService.this, 1, i1, 0);
						sendNotificationNotify(sPendingIntent1, title, content, 1,maxPicurl);
						break;
					}
			}
		}
	};
	
	/**
	 * 显示新消息通知栏
	 * @param ssPendingIntent
	 * @param sTitle
	 * @param sContent
	 * @param url
	 */
	private void sendNotificationNotify(PendingIntent ssPendingIntent,final String sTitle, final String sContent, final int tag,final String url) {
		Spanned spannedTitleText = null;
		try {
			String str = FaceOrItemUtil.replaceFace(this, sContent);
			spannedTitleText = Html.fromHtml(str, faceImageGetter, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		final NotificationConfig config = NotificationConfig.getDefault(this,ssPendingIntent, sTitle,spannedTitleText != null ? spannedTitleText.toString() : sContent);
		final String isTipShake = tipSettings.getString("tipshake", "on");
		String isTipVoice = tipSettings.getString("tipvoice", "on");
		DebugLog.i(TAG, "通知栏大图  url=>"+url);
		if(url!=null && url.length()>0){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DebugLog.i(TAG, "显示通知栏大图 ");
					Bitmap bitPic = ImageUtil.getImageFromUrl(url);
					config.setContentBitmap(bitPic);
					Notification ssNotification = NotificationUtil.getBigPicNotifaction(BackgroudService.this,ssPendingIntent, config,isTipShake, isTipVoice);
					RemoteViews rv = showDIYRemoteViews(null, sTitle, sContent);
					ssNotification.contentView = rv;
					mNotificationManager.notify(tag, ssNotification);
				}
			}).start();
		}else{
			Notification ssNotification = NotificationUtil.getBigPicNotifaction(BackgroudService.this,ssPendingIntent, config,isTipShake, isTipVoice);
			RemoteViews rv = showDIYRemoteViews(null, sTitle, sContent);
			ssNotification.contentView = rv;
			mNotificationManager.notify(tag, ssNotification);
		}
	}

	/**
	 * 获取当前栈顶的Activity
	 */
	private ComponentName getTopActivityComponentName(Context context) {
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return runningTaskInfos != null ? runningTaskInfos.get(0).topActivity : null;
	}
	
	/**
	 * 是否正在前台运行
	 * 
	 * @return
	 */
	private boolean isRunningForeground(String topActivityClassName) {
		String packageName = getPackageName();
		DebugLog.i("devlog packageName="+packageName+",topActivityClassName="+topActivityClassName);
		boolean isRunningForegroundFlag = false;
		if (packageName != null && topActivityClassName != null
				&& topActivityClassName.startsWith(packageName))
			isRunningForegroundFlag = true;
		return isRunningForegroundFlag;
	}
	
	/**
	 * 显示主播头像与昵称的提醒弹框
	 */
	@SuppressLint("NewApi")
	private void showHostOnlineAlert(String photoUrl,String nickName,long idx,long platidx,long roomidx,String roomip,long roomport,String msg){
		
		String isTipShake = tipSettings.getString("tipshake", "on");//震动提醒
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);// 在dialog外不能dismiss，不能取消对话框
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 去除（这里传入0表示完全透明）
			dialog.getWindow().setDimAmount(0.0f); 
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
			
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.y = Utility.dip2px(this.getApplicationContext(),45);
		window.setAttributes(layoutParams);
		window.setContentView(R.layout.dialog_hostonlie_page);
		
		final String headurl = photoUrl;
		RelativeLayout hostAlertRelative = (RelativeLayout) window.findViewById(R.id.host_alert_relative);
		hostAlertRelative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppStatus.chatroomApplication!=null){
					AppStatus.chatroomApplication.finish();
				}
				dialog.dismiss();
				Intent intent = new Intent(BackgroudService.this.getApplicationContext(),ChatRoom.class);
					intent.putExtra("to_userid", platidx);
					intent.putExtra("to_user", nickName);
					intent.putExtra("to_faceurl", headurl);
					intent.putExtra("from_roomid", roomidx);
					intent.putExtra("from_roomip", roomip);
					intent.putExtra("from_roomport", roomport);
					intent.putExtra("Host_tidx", idx);
					intent.putExtra("ReceiveType",fromtype);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//没有这句，无法利用Intent启动Activity
					startActivity(intent);
			}
		});
		
		final ImageView headUrlView = (ImageView) window.findViewById(R.id.userinfo_layout_headimg);
		TextView descripeView = (TextView) window.findViewById(R.id.describe);//弹框文字描述
		descripeView.setText(msg);
		
				if(photoUrl!=null && !photoUrl.equals("")) {
					if (!photoUrl.regionMatches(true, 0, "http", 0, 4)) {
						photoUrl = "http://" + photoUrl;
					}
	
						imageLoader.displayImage(photoUrl.trim(), headUrlView, AppStatus.options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								 if(AppStatus.m_LoginUserInfo.getSex()==1){
									 headUrlView.setImageResource(R.drawable.user_no);
								 }else{
									 headUrlView.setImageResource(R.drawable.user_no_woman); 
								 }
							}
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
								if(AppStatus.m_LoginUserInfo.getSex()==1){
									 headUrlView.setImageResource(R.drawable.user_no);
								 }else{
									 headUrlView.setImageResource(R.drawable.user_no_woman); 
								 }
							}
							@Override
							public void onLoadingComplete(String imageUri, View view,
														  Bitmap loadedImage) {
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				}else{
					if(AppStatus.m_LoginUserInfo.getSex()==1){
						headUrlView.setImageResource(R.drawable.user_no);
					}else{
						headUrlView.setImageResource(R.drawable.user_no_woman); 
					}
				}
		
		TextView hostNameView = (TextView) window.findViewById(R.id.hostname);
		hostNameView.setText(nickName);
		
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask(){
			@Override
			public void run(){
				dialog.dismiss();
			}
			};
		timer.schedule(timerTask,4000);
		
		if(isTipShake.equals("on")){
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}
	public void startOffline() {

        if(judgeNetWork()){

			new Thread() {
				@Override
				public void run() {
					DebugLog.i(TAG,"接收离线消息");
					if (AppStatus.m_LoginUserInfo.getUseridx() == null && user != null) {
						startLogin(BackgroudService.user.login_name, BackgroudService.user.password);
					}
					boolean result = startOfflineConnection();
					if (result) {
						DebugLog.i(TAG,"连接离线服务器成功"+AppStatus.m_LoginUserInfo.getUseridx()+"|"+(mOfflineSocket != null ? true : false));
						IsOfflineSocketConnected = true;
						if (AppStatus.m_LoginUserInfo != null && mOfflineSocket != null) {
							DebugLog.i(TAG,AppStatus.m_LoginUserInfo.getUseridx() + " 准备登录离线服务器");
							if (AppStatus.m_LoginUserInfo.getUseridx() != null){
								mOfflineSocket.offlineLogin(Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()));
							}
						}
					} else {// 离线服务器断开，重新启动
						DebugLog.i(TAG,"backservice 连接离线服务器失败----------15秒后重新连接离线服务器");
						IsOfflineSocketConnected = false;
						//在offline失败后重启
						OfflineSocket.isHasConnectOffline = false;
						if(mOfflineSocket!=null && mOfflineSocket.connTimer==null){
							mOfflineSocket.connTimer=new Timer();
							mOfflineSocket.connTimerTask=new TimerTask() {
								@Override
								public void run() {
									if(!OfflineSocket.isHasConnectOffline){
										DebugLog.e(TAG, "backservice 中离线重连");
										if(Utility.TaostCheckConnection(getApplicationContext())){
											backGroundHandler.obtainMessage(1825).sendToTarget();
										}else{
											Utility.ToastInfo(getApplicationContext(), "暂无网络，离线重连失败");
										}
									}
								}
							};
							//安卓终端等待加载时间为15秒
							mOfflineSocket.connTimer.schedule(mOfflineSocket.connTimerTask, 15*1000);
						}
					}
				}
	
			}.start();

        } else {
             DebugLog.i(TAG,"无网络,取消连接离线服务器");
        }
	}
	public boolean startOfflineConnection() {
		AppStatus.isSocketCount++;

		DebugLog.d(TAG, "连接离线服务次数"+AppStatus.isSocketCount);
		boolean result = false;
		try {
			if(mOfflineSocket!=null){
				if(mOfflineSocket.connTimer!=null){
	    			DebugLog.i(TAG,"connTimer.cancel()");
	    			mOfflineSocket.connTimer.cancel();
	    			mOfflineSocket.connTimer = null;
	    		}
	    		if(mOfflineSocket.connTimerTask!=null){
	    			DebugLog.i(TAG,"connTimerTask.cancel()");
	    			mOfflineSocket.connTimerTask.cancel();
	    			mOfflineSocket.connTimerTask = null;
	    		}
	    		mOfflineSocket.closeSocket();
	    		mOfflineSocket=null;
	    		IsOfflineSocketConnected = false;
			}
			mOfflineSocket =new OfflineSocket(this,backGroundHandler);
			
			if(m_BackServer_Group.size()<1){
				Utility.initBackServerGroups(this);
			}
			SharedPreferences ipSettings = getSharedPreferences("ipSetting"+user.login_name, Context.MODE_PRIVATE);//	 取出port
			int port = ipSettings.getInt("port", 0);
			
			if(AppStatus.netServerName!=null&&AppStatus.netServerName.equals("网通")){//在网通上走指定服务器
				long oldTime = System.currentTimeMillis();
				result= mOfflineSocket.connectServer(m_BackServer_Group.get(1).ServerIP1,
						m_BackServer_Group.get(1).ServerPort);
				if(result){
					long curTime = System.currentTimeMillis();
					long value =curTime-oldTime;
					if(value>1000){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								ChatRoomAPI.uploadTimeReason("根据网络类型，连接离线成功,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
							}
						}).start();
					}
					
					SharedPreferences.Editor edit = ipSettings.edit();//记录port
					edit.putString("wip", m_BackServer_Group.get(1).ServerIP1);
					edit.putInt("port", m_BackServer_Group.get(1).ServerPort);
			    	edit.commit();
					
				}else{
					long curTime = System.currentTimeMillis();
					long value =curTime-oldTime;
					if(value>1000){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								ChatRoomAPI.uploadTimeReason("根据网络类型，连接离线失败,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
							}
						}).start();
					}
					/*------------------离线服务器---------------*/
					 if(port!=0){
						 String wip = ipSettings.getString("wip", "");
						 if(wip.length()>0){
							 long oldTime1 = System.currentTimeMillis();
								if(mOfflineSocket.connectServer(wip,port)){
									 long value1 =System.currentTimeMillis()-oldTime1;
									if(value1>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("根据网络类型，连接离线失败; 根据记录的上次登陆点，连接离线成功,共耗时"+ value1 +"毫秒,ip:"+serverIP1+",port:"+port1);
											}
										}).start();
									}
									return true;
								}else{
									long value1 =System.currentTimeMillis()-oldTime1;
									if(value1>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("根据网络类型，连接离线失败; 根据记录的上次登陆点，连接离线也失败,共耗时"+ value1 +"毫秒,ip:"+serverIP1+",port:"+port1);
											}
										}).start();
									}
								}
						 }
					 }
					 return false;
				}

			}else{
				long oldTime = System.currentTimeMillis();
				if(port!=0){
					String ip = ipSettings.getString("wip", "");
					if(ip.length()>0){
						if(mOfflineSocket.connectServer(ip,port)){
							long value =System.currentTimeMillis()-oldTime;
							if(value>1000){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ChatRoomAPI.uploadTimeReason("根据记录的上次登陆点，连接离线成功,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
									}
								}).start();
							}
							return true;
						}else{
							long value =System.currentTimeMillis()-oldTime;
							if(value>1000){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ChatRoomAPI.uploadTimeReason("根据记录的上次登陆点，连接离线失败,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
									}
								}).start();
							}
						}
					}
				}
				for(int i=0;i<m_BackServer_Group.size();i++){
					long oldTime2 = System.currentTimeMillis();
					serverIP1 = m_BackServer_Group.get(i).ServerIP1;
					port1 = m_BackServer_Group.get(i).ServerPort;
					result= mOfflineSocket.connectServer(serverIP1,port1);
					if(result){
						SharedPreferences.Editor edit = ipSettings.edit();
						edit.putString("wip", serverIP1);
						edit.putInt("port", port1);
				    	edit.commit();
				    	
				    	long curTime = System.currentTimeMillis();
				    	long value =curTime-oldTime2;
				    	 if(value>1000){
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									ChatRoomAPI.uploadTimeReason("遍历离线服务器的各网点，连接离线成功,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
								}
							}).start();
				    	 }
				    	
						break;
					}else{
						
						long curTime = System.currentTimeMillis();
				    	long value =curTime-oldTime2;
				    	 if(value>1000){
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									ChatRoomAPI.uploadTimeReason("遍历离线服务器的各网点，连接离线失败,共耗时"+ value +"毫秒,ip:"+serverIP1+",port:"+port1);
								}
							}).start();
				    	 }
						if(i>=m_BackServer_Group.size()-1){
							DebugLog.i(TAG, "离线服务器连接失败");
							return false;
						}
					}
				}
			}
			
			DebugLog.i(TAG,"离线服务器连接成功.");
			result = true;
		} catch (Exception e) {
			AppStatus.isSocketSuccess = false;
			DebugLog.e(TAG,"Connect offline Server Failed.");
			result = false;
		}
		return result;
	}
	private void sendHeart() {
		if (m_HeartTimerTask != null) {
			m_HeartTimerTask.cancel();
			m_HeartTimerTask = null;
		}
		if (m_HeartTimer != null) {
			m_HeartTimer.cancel();
			m_HeartTimer = null;
		}

		m_ThreadHeart = new Thread() {
			@Override
			public void run() {
				m_HeartTimerTask = new TimerTask() {
					@Override
					public void run() {
						if (mOfflineSocket != null) {
							DebugLog.i(TAG,"发送挂机心跳包");
							mOfflineSocket.doHeartBeat();
						}
					}
				};
				m_HeartTimer = new Timer(true);
				if (m_HeartTimer != null) {
					m_HeartTimer.schedule(m_HeartTimerTask, 10 * 1000,60*1000);
				}
			}
		};
		m_ThreadHeart.start();
	}

	private void stopHeart(){
		if (m_HeartTimerTask != null) {
			m_HeartTimerTask.cancel();
			m_HeartTimerTask = null;
		}
		if (m_HeartTimer != null) {
			m_HeartTimer.cancel();
			m_HeartTimer = null;
		}
	}
	
	public void setLoginHandler(Handler mHandler){
		mLoginHandler = mHandler;
		DebugLog.i(TAG,"setLoginHandler");
	}
	
	public void startLogin(String sUser, String sPassword) {
		HasLogined = false;
		DebugLog.i(TAG,"startLogin:" + sUser);
		mLoginSocket = new LoginSocket(this,backGroundHandler);
		mLoginSocket.SetLoginInfo("0", sUser, sPassword, 1, AppStatus.IMEI, AppStatus.recommendID);
		if (AppStatus.isTest) {
			DebugLog.i(TAG,"测试环境");
			if (!mLoginSocket.ConnectServer("203.0.113.10", 7532, 0) && mLoginHandler != null) {
				mLoginHandler.obtainMessage(1041).sendToTarget();
			}

		} else {
			DebugLog.i(TAG,"生产环境");
			if(m_sServer_Group.size()<1){
				Utility.initServerGroups(this);
			}
			SharedPreferences ipLoginSetting = getSharedPreferences("ipLoginSetting"+user.login_name, Context.MODE_PRIVATE);//	 取出port
			int port = ipLoginSetting.getInt("port", 0);
			if(port!=0){
				 String ip = ipLoginSetting.getString("ip", "");
				 if(ip.length()>0){
					 long oldTime = System.currentTimeMillis();
					 if(mLoginSocket.ConnectServer(ip, port, 0)){
						   long curTime = System.currentTimeMillis();
						   long value =curTime-oldTime;
						   if(value>1000){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ChatRoomAPI.uploadTimeReason("根据上次记录的登陆点，连接登陆大厅成功,共耗时"+value+"毫秒,ip:"+ip+",port:"+port);
									}
								}).start();
							}
							return;
					   }else{
						   long curTime = System.currentTimeMillis();
						   long value =curTime-oldTime;
						   if(value>1000){
										new Thread(new Runnable() {
										
										@Override
										public void run() {
											ChatRoomAPI.uploadTimeReason("根据上次记录的登陆点，连接登陆大厅失败,共耗时"+value+"毫秒,ip:"+ip+",port:"+port);
										}
									}).start();
						   }
					   }
				 }
			}
			if (m_LoginTimerTask == null) {
				m_LoginTimerTask = new TimerTask() {
					int num = -1;
					@Override
					public void run() {
						if (!HasLogined) {
							num++;
							if (num >= m_sServer_Group.size()) {
								if (mLoginHandler != null) {
									DebugLog.i(TAG,"登录超时");
									mLoginHandler.obtainMessage(1041).sendToTarget();
								}
								return;
							} else {
								DebugLog.i(TAG,"开始连接并登录大厅");
								long oldTime = System.currentTimeMillis();
								if (!mLoginSocket.ConnectServer(m_sServer_Group.get(num).ServerIP1,
										m_sServer_Group.get(num).ServerPort, 0)) {
									long curTime = System.currentTimeMillis();
									 long value =curTime-oldTime;
									if(value>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("启应用动，连接登陆大厅失败,共耗时"+value+"毫秒,ip:"+m_sServer_Group.get(num).ServerIP1+",port:"+m_sServer_Group.get(num).ServerPort);
											}
										}).start();
									}
									return;
								}else{
									long curTime = System.currentTimeMillis();
									 long value =curTime-oldTime;
									if(value>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("启应用动，连接登陆大厅成功,共耗时"+value+"毫秒,ip:"+m_sServer_Group.get(num).ServerIP1+",port:"+m_sServer_Group.get(num).ServerPort);
											}
										}).start();
									}
								}
								
								SharedPreferences.Editor edit = ipLoginSetting.edit();
								edit.putString("ip", m_sServer_Group.get(num).ServerIP1);
								edit.putInt("port", m_sServer_Group.get(num).ServerPort);
						    	edit.commit();
								
								
							}
						}
						if (m_LoginTimer != null) {
							m_LoginTimer.cancel();
							m_LoginTimer = null;
						}
						if (m_LoginTimerTask != null) {
							m_LoginTimerTask.cancel();
							m_LoginTimerTask = null;
						}
					}
				};
			}
			if (m_LoginTimer == null) {
				m_LoginTimer = new Timer(true);
				m_LoginTimer.schedule(m_LoginTimerTask, AppStatus.loginWaitingTime, AppStatus.loginWaitingTime);
			}
		}

	}
	
	/**
	 * 切换账号时调用的第三方平台登陆方法
	 * 
	 * @param thirdPlatType
	 * @param nOpenID
	 * @param nMobileNum
	 * @param nExtData
	 */
	public void startThirdPlatFormLogin(int thirdPlatType,String nOpenID, String nMobileNum,String nExtData) {
		DebugLog.i(TAG,"startThirdPlatFormLogin:" + thirdPlatType + "," + nOpenID + "," + nMobileNum + "," + nExtData);
		mLoginSocket = new LoginSocket(this,backGroundHandler);
		mLoginSocket.SetThirdPlatLoginInfo(thirdPlatType, nOpenID, nMobileNum, nExtData);
		if(AppStatus.isTest){
			if (!mLoginSocket.ConnectServer("203.0.113.10", 7532, thirdPlatType)) {
				mLoginHandler.obtainMessage(1041).sendToTarget();
			}
		}else{
			if(m_sServer_Group.size()<1){
				Utility.initServerGroups(this);
			}
			SharedPreferences ipLoginSetting = getSharedPreferences("ipLoginSetting"+user.login_name, Context.MODE_PRIVATE);//	 取出port
			int port = ipLoginSetting.getInt("port", 0);
			if(port!=0){
				 String ip = ipLoginSetting.getString("ip", "");
				 if(ip.length()>0){
					 long oldTime = System.currentTimeMillis();
					 if(mLoginSocket.ConnectServer(ip, port, thirdPlatType)){
						   long curTime = System.currentTimeMillis();
						   long value =curTime-oldTime;
						   if(value>1000){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ChatRoomAPI.uploadTimeReason("切换账号----根据上次记录的登陆点，连接登陆大厅成功,共耗时"+value+"毫秒,ip:"+ip+",port:"+port);
									}
								}).start();
							}
							return;
					   }else{
						   long curTime = System.currentTimeMillis();
						   long value =curTime-oldTime;
						   if(value>1000){
										new Thread(new Runnable() {
										
										@Override
										public void run() {
											ChatRoomAPI.uploadTimeReason("切换账号----根据上次记录的登陆点，连接登陆大厅失败,共耗时"+value+"毫秒,ip:"+ip+",port:"+port);
										}
									}).start();
						   }
					   }
				 }
			}
			if (m_LoginTimerTask == null) {
				m_LoginTimerTask = new TimerTask() {
					int num = -1;
					@Override
					public void run() {
						if (!HasLogined) {
							num++;
							if (num >= m_sServer_Group.size()) {
								if (mLoginHandler != null) {
									DebugLog.i(TAG,"切换账号------登录超时");
									mLoginHandler.obtainMessage(1041).sendToTarget();
								}
								return;
							} else {
								DebugLog.i(TAG,"切换账号------开始连接并登录大厅");
								long oldTime = System.currentTimeMillis();
								if (!mLoginSocket.ConnectServer(m_sServer_Group.get(num).ServerIP1,
										m_sServer_Group.get(num).ServerPort, thirdPlatType)) {
									long curTime = System.currentTimeMillis();
									long value =curTime-oldTime;
									if(value>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("切换账号------，连接登陆大厅失败,共耗时"+value+"毫秒,ip:"+m_sServer_Group.get(num).ServerIP1+",port:"+m_sServer_Group.get(num).ServerPort);
											}
										}).start();
									}
									return;
								}else{
									long curTime = System.currentTimeMillis();
									long value =curTime-oldTime;
									if(value>1000){
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												ChatRoomAPI.uploadTimeReason("切换账号------，连接登陆大厅成功,共耗时"+value+"毫秒,ip:"+m_sServer_Group.get(num).ServerIP1+",port:"+m_sServer_Group.get(num).ServerPort);
											}
										}).start();
									}
								}
								
								SharedPreferences.Editor edit = ipLoginSetting.edit();
								edit.putString("ip", m_sServer_Group.get(num).ServerIP1);
								edit.putInt("port", m_sServer_Group.get(num).ServerPort);
						    	edit.commit();
								
								
							}
						}
						if (m_LoginTimer != null) {
							m_LoginTimer.cancel();
							m_LoginTimer = null;
						}
						if (m_LoginTimerTask != null) {
							m_LoginTimerTask.cancel();
							m_LoginTimerTask = null;
						}
					}
				};
			}
			if (m_LoginTimer == null) {
				m_LoginTimer = new Timer(true);
				m_LoginTimer.schedule(m_LoginTimerTask, AppStatus.loginWaitingTime, AppStatus.loginWaitingTime);
			}
		}
	}

/**
 * 从数据库中获取上次登录的账号信息
 */
	private void getAccountFromDB(){
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				user = db.getLastLoginUser();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}
	
	@SuppressLint("NewApi")
	private void sendNotification(int id,String headurl, String title, String content) {
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		CharSequence contentTitle = title;  
		Spanned spannedTitleText = null;
		try {
			String str = FaceOrItemUtil.replaceFace(this, content);
			spannedTitleText = Html.fromHtml(str, faceImageGetter, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CharSequence contentText = spannedTitleText != null ? spannedTitleText.toString() : content;
		 
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		
		ComponentName sComponentName = getTopActivityComponentName(this);
		String topActivityClassName = null;
		if (sComponentName != null)
			topActivityClassName = sComponentName.getPackageName() + "."+ sComponentName.getClassName();
		if (isRunningForeground(topActivityClassName)) {
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.setComponent(sComponentName);
		} else {
			notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());// 启动主Activity
		}
        
        PendingIntent contentItent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
        
        String isTipShake = tipSettings.getString("tipshake", "on");
		String isTipVoice = tipSettings.getString("tipvoice", "on");
        
        if (Build.VERSION.SDK_INT >  11) {  
            	Notification.Builder builder = new Notification.Builder(this);
    		 
        		builder.setContentIntent(contentItent)
    	            .setSmallIcon(com.getui.R.drawable.ic_launcher)
    	            .setWhen(System.currentTimeMillis()).setAutoCancel(true)
    	            .setOngoing(false).setContentTitle(contentTitle)
    	            .setContentText(contentText);
            
        		Notification notification = builder.getNotification(); 
        		
        		RemoteViews rv = showDIYRemoteViews(headurl, contentTitle, contentText);
        		notification.contentView = rv;
        		
        		if(isTipShake.equals("on")){
        			notification.defaults |= Notification.DEFAULT_VIBRATE;
        		}
        		if(isTipVoice.equals("on")){
        			notification.defaults |= Notification.DEFAULT_SOUND;
        		}
        		
	            notification.flags |= Notification.FLAG_AUTO_CANCEL;  
	            notificationManager.notify(id, notification);
        }else{
            Notification notification = new Notification(R.drawable.ic_notification, getString(com.getui.R.string.app_name), System.currentTimeMillis());
            
            RemoteViews rv = showDIYRemoteViews(headurl, contentTitle, contentText);
    		notification.contentView = rv;
            
            notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
            
            if(isTipShake.equals("on")){
	    			notification.defaults |= Notification.DEFAULT_VIBRATE;
	    	}
	    	if(isTipVoice.equals("on")){
	    			notification.defaults |= Notification.DEFAULT_SOUND;
	    	}
            
            //点击Notification以后自动删除
            notification.flags |= Notification.FLAG_AUTO_CANCEL;   
            
            notificationManager.notify(id, notification);
        }
	}
	
	@SuppressLint("NewApi")
	private void sendNotificationPush(String push_headurl, String push_nickname,String push_roomip, long push_hostidx, 
			long push_platidx, long push_roomport, long push_roomid, int push_fromtype,String push_content) {
		int id = (int)push_hostidx;
		String title = push_nickname;
		String content = push_content;
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) this.getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		CharSequence contentTitle = title;  
		Spanned spannedTitleText = null;
		try {
			String str = FaceOrItemUtil.replaceFace(this, content);
			spannedTitleText = Html.fromHtml(str, faceImageGetter, null);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CharSequence contentText = spannedTitleText != null ? spannedTitleText.toString() : content;
		 
		
		Intent notificationIntent = new Intent(this,StartActivity.class);
		
		notificationIntent.putExtra("headurl", push_headurl);
		notificationIntent.putExtra("nickname", push_nickname);
		notificationIntent.putExtra("roomip", push_roomip);
		notificationIntent.putExtra("hostidx", push_hostidx);
		notificationIntent.putExtra("platidx", push_platidx);
		notificationIntent.putExtra("roomport", push_roomport);
		notificationIntent.putExtra("roomid", push_roomid);
		notificationIntent.putExtra("fromtype", push_fromtype);
		notificationIntent.putExtra("opentype", 1);
        
        PendingIntent contentItent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String isTipShake = tipSettings.getString("tipshake", "on");
		String isTipVoice = tipSettings.getString("tipvoice", "on");
        
        Notification notification = null;
        if (Build.VERSION.SDK_INT >  11) {  
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentIntent(contentItent)
    	            .setSmallIcon(com.getui.R.drawable.ic_launcher)
    	            .setWhen(System.currentTimeMillis()).setAutoCancel(true)
    	            .setOngoing(false).setContentTitle(contentTitle)
    	            .setContentText(contentText);
            
            notification = builder.getNotification(); 
        		
            RemoteViews rv = showDIYRemoteViews(push_headurl, contentTitle, contentText);
            notification.contentView = rv;
        		
    		notification.defaults |= Notification.DEFAULT_VIBRATE;
    		notification.defaults |= Notification.DEFAULT_SOUND;
    		
            notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        }else{
            notification = new Notification(R.drawable.ic_notification, getString(com.getui.R.string.app_name), System.currentTimeMillis());
            RemoteViews rv = showDIYRemoteViews(push_headurl, contentTitle, contentText);
    		notification.contentView = rv;
            notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
        }
    	if(isTipShake.equals("on")){
    		notification.defaults |= Notification.DEFAULT_VIBRATE;
    	}
    	if(isTipVoice.equals("on")){
    		notification.defaults |= Notification.DEFAULT_SOUND;
    	}
        
        //点击Notification以后自动删除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;  
        
        notificationManager.notify(id, notification);
	}
	
	private RemoteViews showDIYRemoteViews(String push_headurl,CharSequence contentTitle,CharSequence contentText){
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_item);
		if(!TextUtils.isEmpty(push_headurl)){
			URL url = null;
			try {
				url = new URL(push_headurl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			Bitmap bitmap = ImageUtil.getImageFromUrlScale(url);
			if(bitmap!=null){
				rv.setImageViewBitmap(R.id.noti_large_icon, bitmap);
			}else{
				rv.setImageViewResource(R.id.noti_large_icon, com.getui.R.drawable.ic_launcher);
			}
		}else{
			rv.setImageViewResource(R.id.noti_large_icon, com.getui.R.drawable.ic_launcher);
		}
		rv.setTextViewText(R.id.noti_title, contentTitle);
		rv.setTextViewText(R.id.noti_text, contentText);
		return rv;
	}

	  private Html.ImageGetter faceImageGetter = new Html.ImageGetter() {  
	        @Override  
	        public Drawable getDrawable(String source) { 
	            int id = Integer.parseInt(source);  
	            Drawable d = null;
	            try {
	            	d = getResources().getDrawable(id);  
	                d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 1.6), (int)(d.getIntrinsicHeight() * 1.6));  
				} catch (OutOfMemoryError e) {
					System.gc();
					e.printStackTrace();
				}
	            return d;  
	        }  
	    };
	    /**
	     * 判断网络连通情况
	     * @return
	     */
	    public Boolean judgeNetWork(){
	    	Application app = getApplication();
	    	boolean netSataus = false;
	    	ConnectivityManager mConnMa = (ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE);
	    	NetworkInfo resultss = mConnMa.getActiveNetworkInfo();
	    	if (resultss != null && resultss.isAvailable()) { // 有网络可以联网
	    		DebugLog.i(TAG, "有网络，可以连接");
		    	IntentFilter sMsgFilter = new IntentFilter();
				sMsgFilter.addAction(MSG_ACTION);
				this.registerReceiver(mMessageReceiver, sMsgFilter);
		    	netSataus=true;
	    	} else { // 无网络
	    		DebugLog.i(TAG, "无网络，不可以连接");
	    		netSataus=false;
	    	}
	    	return netSataus;
	    }
}
