/*
 * Shows another user's profile and lets the viewer enter that user's live room or open related
 * users. onCreate binds to BackgroudService; when it connects, the handler is registered and the
 * service is asked for this user's on-mic room, and the reply arrives as message 1260. That
 * message fills the room fields and reveals the enter button. In parallel, the AsyncDataLoader
 * callback fetches the user and the related-user list in onStart, and onFinish renders them,
 * including the grid fed by faceurl through Myadapter. Back navigation and the enter button branch
 * on the "type" extra and on flags in AppStatus.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.User;
import whisper.exception.ImagePathException;
import whisper.exception.NetAPIException;
import whisper.service.BackgroudService;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.Utility;
import whisper.view.CircularImage;
import whisper.view.TitleView;

/**
 * {@link UserOtherInfoActivity}用户详细资料
 */

public class UserOtherInfoActivity extends FragmentActivity {
	/**
	 * roomidx, roomip, roomport and fromtype are written only by the 1260 handler branch and read
	 * by enterRoom when building the ChatRoom intent.
	 */
	public int roomidx;
	private String roomip;
	/**
	 * Static, set in onCreate; enterRoom uses it both to build and to start the ChatRoom intent.
	 */
	private static Context mcontext = null;
	public int roomport;
	private LinearLayout lifeShow = null;
	private LinearLayout lin_data = null;
	private LinearLayout isEmpty = null;
	private LinearLayout chatLin = null;
	/**
	 * Target user id from the "Host_tidx" extra, used for both API calls, the on-mic room request
	 * and the comparison with the logged-in user.
	 */
	private long idx;
	/**
	 * Navigation code from the "type" extra, forced to "2" when the profile is the viewer's own;
	 * the back handlers branch on it.
	 */
	private String type = null;
	/**
	 * Filled by onStart; null after a failed or empty fetch, which makes onFinish show the empty
	 * view.
	 */
	private User result = null;
	/**
	 * Its Datas string carries the JSON for the related-user grid, parsed in onFinish.
	 */
	private User PickupUsers = null;
	private int gender = 0;
	private String host_head_url; // 用户头像地址
	private RelativeLayout roomid_relative = null;
	/**
	 * Overwritten in onFinish by the user's platform type, so the initial 88 is only seen before
	 * loading completes.
	 */
	private int plattype = 88;

	private ImageView imageView2;
	// 个人信息
	private TextView name = null; // 用户name
	private TextView address = null; // 用户地址
	private TextView otherinfo_roomid = null; // 房间号
	private TextView signature = null; // 个性签名
	private TextView charm = null; // 魅力值
	private TextView TotalUsers = null; // 人数
	private Button btn = null;
	private int fromtype = 0;

	// 用户头像
	private CircularImage hosturl = null; // 用户头像

	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;

	// 关联用户列表
	private GridView mGridView;
	/**
	 * Backing list of the grid: onFinish appends to it, Myadapter reads it directly, and item
	 * clicks index it by position.
	 */
	private List<Rankinfo> faceurl = new ArrayList<Rankinfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Myadapter adapter = null;

	private BackgroudService bindService = null;
	private PDataBase db = null;
	private String TAG = "UserOtherInfoActivity";

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1260, the on-mic room reply, is handled; any other what value is
			// ignored.
			switch (msg.what) {
			case 1260: // 麦上房间信息
				String roomJson = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(roomJson);
					roomidx = jsonObj.getInt("roomidx");
					// The room address key depends on the global server name: "wroomip" when it
					// equals the specific name compared here, "roomip" otherwise.
					if (AppStatus.netServerName != null
							&& AppStatus.netServerName.equals("网通")) {
						roomip = jsonObj.getString("wroomip");
					} else {
						roomip = jsonObj.getString("roomip");
					}

					roomport = jsonObj.getInt("roomport");
					fromtype = jsonObj.getInt("fromtype");
					// The button is shown only after every key has parsed; if a later key is
					// missing, the JSONException skips this line while fields assigned before it
					// keep their new values.
					btn.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service handler is set before the request is sent, so the 1260 reply can be
			// routed back to mhandler.
			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			bindService = binder.getBackgroudService();
			bindService.setUserOtherHandler(mhandler);
			if (bindService != null && bindService.mOfflineSocket != null) {
				// Requests room info for idx narrowed to int, with mode 2, and only once the
				// offline socket exists.
				bindService.mOfflineSocket.getOnMicRoomInfo((int) idx, 2);
			}
		}

	};
	private String imageFullPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_otherinfo);
		db = new PDataBase(this);
		mcontext = this;
		// Builds the path of the viewer's own locally cached avatar, which onFinish prefers over
		// the network when the profile shown is the viewer's own.
		String Rom_Path = this.getFilesDir().getAbsolutePath();
		String path_icon = null;
		try {
			path_icon = ImageUtil.initImagePath("/meme/icon/", Rom_Path
					+ "/icon/");
		} catch (ImagePathException e1) {
			e1.printStackTrace();
		}
		String imageName = Utility.md5("headurl_" + AppStatus.MYIDX + "_temp");
		imageFullPath = path_icon + imageName;

		// The loading dialog is cancelled in onFinish, or earlier in onStart when an API call
		// throws.
		Utility.showLoadingDialog(this);
		initTitle();
		init();
		bindService();

		type = this.getIntent().getExtras().getString("type");
		idx = this.getIntent().getExtras().getLong("Host_tidx");
		host_head_url = this.getIntent().getExtras().getString("to_faceurl");
		// Viewing one's own profile is treated as type "2", so back returns to the chat room when
		// AppStatus.isOnHook is set.
		if (idx == Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx())) {
			type = "2";
		}
		// Started after idx is read from the extras, because onStart passes idx to both API calls.
		AsyncDataLoader async = new AsyncDataLoader(asyncDataLoader);
		async.execute();
	}

	private void bindService() {
		Intent intent = new Intent(this, BackgroudService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	private void unBindService() {
		unbindService(conn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db = null;
		// Releases the binding made in onCreate through the same conn object.
		unBindService();
	}

	private void init() {
		chatLin = (LinearLayout) findViewById(R.id.chatLin);
		lin_data = (LinearLayout) findViewById(R.id.lin_data);
		isEmpty = (LinearLayout) findViewById(R.id.isEmpty);
		hosturl = (CircularImage) findViewById(R.id.hosturl);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		imageView2.setVisibility(View.GONE);
		lifeShow = (LinearLayout) findViewById(R.id.linearlayout_lifeShow);
		// Color 0 is fully transparent, clearing the layout's background.
		lifeShow.setBackgroundColor(0);

		name = (TextView) findViewById(R.id.userother_name);
		roomid_relative = (RelativeLayout) findViewById(R.id.roomid_relative);
		otherinfo_roomid = (TextView) findViewById(R.id.otherinfo_roomid);
		signature = (TextView) findViewById(R.id.otherinfo_signature);

		// 显示关联用户的头像
		mGridView = (GridView) findViewById(R.id.gridView1);
		TotalUsers = (TextView) findViewById(R.id.TotalUsers);

		charm = (TextView) findViewById(R.id.charm);

		star1 = (ImageView) findViewById(R.id.tv_star1);
		star2 = (ImageView) findViewById(R.id.tv_star2);
		star3 = (ImageView) findViewById(R.id.tv_star3);
		star4 = (ImageView) findViewById(R.id.tv_star4);
		star5 = (ImageView) findViewById(R.id.tv_star5);

		btn = (Button) findViewById(R.id.btn1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When on hook and the open chat room belongs to this host, the existing room is
				// brought back; otherwise any open room is finished and a new one entered. When
				// not on hook, a pending evaluation with isPaystatus 0 shows the evaluation
				// instead of entering.
				if (AppStatus.isOnHook) {
					if (AppStatus.chatroomApplication != null
							&& ChatRoom.instance != null
							&& ChatRoom.hostidx == (int) idx) {
						startActivity(AppStatus.chatroomApplication.getIntent());
					} else {
						AppStatus.chatroomApplication = null;
						if (ChatRoom.instance != null) {
							ChatRoom.instance.finish();
						}
						enterRoom();
					}
				} else {
					if (AppStatus.isshowEvaluate) {
						if (AppStatus.isPaystatus == 0) {
							ChatRoom.instance.showEvaluate();
						} else {
							AppStatus.chatroomApplication = null;
							if (ChatRoom.instance != null) {
								ChatRoom.instance.finish();
							}
							enterRoom();
						}

					} else {
						AppStatus.chatroomApplication = null;
						if (ChatRoom.instance != null) {
							ChatRoom.instance.finish();
						}
						enterRoom();
					}
				}
				// Reached on every branch, so this profile screen always closes after a tap.
				finish();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping a related user opens another instance of this activity, with its own idx.
				if (Utility.TaostCheckConnection(UserOtherInfoActivity.this)) {
					Intent intent = new Intent(UserOtherInfoActivity.this,
							UserOtherInfoActivity.class);
					// UserIdx is widened to long because onCreate reads this extra with getLong; a
					// long read of an int extra would not find it.
					intent.putExtra("Host_tidx",
							(long) faceurl.get(position).UserIdx);
					intent.putExtra("to_faceurl", faceurl.get(position).faceUrl);
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
					Utility.ToastInfo(UserOtherInfoActivity.this, "网络异常，请稍后重试");
				}

			}
		});
	}

	private void enterRoom() {
		// Without loaded user info nothing starts; the room fields passed come from the 1260
		// reply, with roomidx and roomport widened to long.
		if (result != null) {
			Intent intent = new Intent(mcontext, ChatRoom.class);
			intent.putExtra("to_userid", result.platidx);
			intent.putExtra("to_user", result.screen_name);
			intent.putExtra("to_faceurl", host_head_url);
			intent.putExtra("from_roomid", (long) roomidx);
			intent.putExtra("from_roomip", roomip);
			intent.putExtra("from_roomport", (long) roomport);
			intent.putExtra("Host_tidx", idx);
			intent.putExtra("ReceiveType", fromtype);
			mcontext.startActivity(intent);
		}
	}

	/**
	 * 加载用户资料及关联用户列表
	 */
	private AsyncDataLoader.Callback asyncDataLoader = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			try {
				// The second GetPickupUsers argument is 1 when the user's level status is the host
				// label and 0 for any other status or a null result.
				result = ChatRoomAPI.getInstance().getUserInfo(idx);
				if (result != null
						&& Utility.getStatus(result.level).equals("美女主持")) {
					PickupUsers = ChatRoomAPI.getInstance().GetPickupUsers(
							idx, 1);
				} else {
					PickupUsers = ChatRoomAPI.getInstance().GetPickupUsers(idx,
							0);
				}
			} catch (NetAPIException e) {
				// If getUserInfo succeeds but GetPickupUsers throws, result is set and PickupUsers
				// stays null, so onFinish renders the profile without the grid.
				Utility.cancelLoadingDialog();
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			Utility.cancelLoadingDialog();
			if (result == null) {
				isEmpty.setVisibility(View.VISIBLE);
				lin_data.setVisibility(View.GONE);
			} else {
				DebugLog.i("UserOtherActivity", "获取用户信息 ："
						+ result.toString());
				// A platform type of 0 falls back to the login platform id.
				plattype = result.getPlattype();
				if (plattype == 0) {
					plattype = result.getLoginplatid();
				}
				// Room id 0 hides the room row; any other id shows it with the platform name and
				// room number.
				if (result.getRoomid() == 0) {
					roomid_relative.setVisibility(View.GONE);
				} else {
					roomid_relative.setVisibility(View.VISIBLE);
					String packageName;
					String loadUrl;
					String titleString;
					String platname;

					// Platform types 1, 3 and 11 each pick their own package, download page, title
					// and name; every other value is logged and falls back to the same values as
					// type 1.
					switch (plattype) {
					case 1:
						packageName = "com.zalveren.hz.paopao8";
						loadUrl = "http://m.site-a.example";
						titleString = "心意吧下载专区";
						platname = "心意吧";
						break;
					case 3:
						packageName = "com.zalveren.hz.happy88";
						loadUrl = "http://m.site-b.example/index_android.htm";
						titleString = "欢乐吧下载专区";
						platname = "欢乐吧";
						break;
					case 11:
						packageName = "com.zalveren.hz.xliao";
						loadUrl = "http://m.site-c.example";
						titleString = "真想聊下载专区";
						platname = "真想聊";
						break;

					default:
						DebugLog.i(TAG, "plattype =>" + plattype);
						packageName = "com.zalveren.hz.paopao8";
						loadUrl = "http://m.site-a.example";
						titleString = "心意吧下载专区";
						platname = "心意吧";
						break;
					}
					otherinfo_roomid.setText(platname + "(房间: "
							+ result.getRoomid() + ")");
					// The values chosen above are captured by the row's click listener, which
					// jumpToPlat installs.
					jumpToPlat(plattype, packageName, loadUrl, titleString);
				}
				// Expected Datas shape: an array whose first object holds "TotalUsers" and a
				// "Users" string that is itself an array of objects with faceUrl, useridx and
				// gender given as a string. With TotalUsers "3", the count label reads 3 followed
				// by the person suffix.
				if (PickupUsers != null
						&& !TextUtils.isEmpty(PickupUsers.Datas)) {
					// 字符串转换json数组
					try {
						JSONArray array = new JSONArray(PickupUsers.Datas);
						JSONObject object = new JSONObject(
								array.get(0).toString());
						// 获取人数
						TotalUsers.setText(object.getString("TotalUsers")
								+ "人");
						array = new JSONArray(object.getString("Users"));
						for (int i = 0; i < array.length(); i++) {
							Rankinfo rankinfo = new Rankinfo();
							JSONObject object2 = new JSONObject(array.get(i)
									.toString());
							rankinfo.faceUrl = object2.getString("faceUrl");
							rankinfo.UserIdx = object2.getInt("useridx");
							rankinfo.gender = Integer.valueOf(object2
									.getString("gender"));
							faceurl.add(rankinfo);
						}
					} catch (JSONException e) {
						// Parsing stops at the first bad entry; entries already appended stay in
						// faceurl and the adapter is still installed below.
						e.printStackTrace();
					}
					adapter = new Myadapter();
					mGridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

				// The ordinary-user status hides the chat row and charm, the host status shows
				// both, and any other status leaves them as the layout set them.
				if (Utility.getStatus(result.level).equals("普通用户")) {
					chatLin.setVisibility(View.GONE);
					charm.setVisibility(View.GONE);
				} else if (Utility.getStatus(result.level).equals("美女主持")) {
					chatLin.setVisibility(View.VISIBLE);
					charm.setVisibility(View.VISIBLE);
				}

				if (result.screen_name != null) {
					name.setText(result.screen_name);
				}
				gender = result.gender;
				// Only gender 1 gets the male icon beside the name; other values leave the name
				// without a drawable.
				if (gender == 1) {
					Drawable img_sex = getResources().getDrawable(
							R.drawable.icon_man);
					img_sex.setBounds(0, 0, img_sex.getMinimumWidth(),
							img_sex.getMinimumHeight());
					name.setCompoundDrawables(img_sex, null, null, null);
				}
				if (host_head_url != null && !host_head_url.equals("")) {
					// The own cached file is used only when it exists on disk; otherwise the URL
					// is loaded remotely.
					if (idx == AppStatus.MYIDX && new File(imageFullPath).exists()) {
						hosturl.setImageBitmap(ImageUtil
								.getBitmap(imageFullPath));
					} else {
						String prefix = host_head_url.substring(0, 4);
						if (!prefix.equalsIgnoreCase("http")) {
							host_head_url = "http://" + host_head_url;
						}
						imageLoader.displayImage(host_head_url.trim(),
								hosturl, AppStatus.options,
								new ImageLoadingListener() {

									@Override
									public void onLoadingCancelled(String imageUri,
											View view) {
									}

									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										// Failure and load start both show the female placeholder,
										// whatever the user's gender.
										hosturl.setImageResource(R.drawable.user_no_woman);
									}

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										hosturl.setImageResource(R.drawable.user_no_woman);
									}
								});

					}

				} else {
					// With no avatar URL, the placeholder follows gender: 1 gives the male image,
					// anything else the female one.
					if (gender == 1) {
						hosturl.setImageDrawable(getResources().getDrawable(
								R.drawable.user_no));
					} else {
						hosturl.setImageDrawable(getResources().getDrawable(
								R.drawable.user_no_woman));
					}
				}
				if (result.signature != null) {
					signature.setText(result.signature);
				}
				charm.setText("魅力值：" + result.loveliness);
				// Score to stars: above 90 gives five, 76 to 90 four, 61 to 75 three, 41 to 60
				// two, 21 to 40 one, 20 or less none. For example, 80 falls in the second branch
				// and lights four stars.
				if (result.getAOS() > 90) {
					star1.setImageResource(R.drawable.icon_star_select);
					star2.setImageResource(R.drawable.icon_star_select);
					star3.setImageResource(R.drawable.icon_star_select);
					star4.setImageResource(R.drawable.icon_star_select);
					star5.setImageResource(R.drawable.icon_star_select);
				} else if (75 < result.getAOS() && result.getAOS() <= 90) {
					star1.setImageResource(R.drawable.icon_star_select);
					star2.setImageResource(R.drawable.icon_star_select);
					star3.setImageResource(R.drawable.icon_star_select);
					star4.setImageResource(R.drawable.icon_star_select);
					star5.setImageResource(R.drawable.icon_star_unselect);
				} else if (60 < result.getAOS() && result.getAOS() <= 75) {
					star1.setImageResource(R.drawable.icon_star_select);
					star2.setImageResource(R.drawable.icon_star_select);
					star3.setImageResource(R.drawable.icon_star_select);
					star4.setImageResource(R.drawable.icon_star_unselect);
					star5.setImageResource(R.drawable.icon_star_unselect);
				} else if (40 < result.getAOS() && result.getAOS() <= 60) {
					star1.setImageResource(R.drawable.icon_star_select);
					star2.setImageResource(R.drawable.icon_star_select);
					star3.setImageResource(R.drawable.icon_star_unselect);
					star4.setImageResource(R.drawable.icon_star_unselect);
					star5.setImageResource(R.drawable.icon_star_unselect);
				} else if (20 < result.getAOS() && result.getAOS() <= 40) {
					star1.setImageResource(R.drawable.icon_star_select);
					star2.setImageResource(R.drawable.icon_star_unselect);
					star3.setImageResource(R.drawable.icon_star_unselect);
					star4.setImageResource(R.drawable.icon_star_unselect);
					star5.setImageResource(R.drawable.icon_star_unselect);
				} else if (result.getAOS() <= 20) {
					star1.setImageResource(R.drawable.icon_star_unselect);
					star2.setImageResource(R.drawable.icon_star_unselect);
					star3.setImageResource(R.drawable.icon_star_unselect);
					star4.setImageResource(R.drawable.icon_star_unselect);
					star5.setImageResource(R.drawable.icon_star_unselect);
				}

			}

		}

		private void jumpToPlat(int plattype, final String packageName,
				final String loadUrl, final String titleString) {
			roomid_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Scans every installed package for an exact name match and stops at the first
					// hit.
					List<PackageInfo> packages = getPackageManager()
							.getInstalledPackages(0);
					boolean isInstallApp = false;
					for (int i = 0; i < packages.size(); i++) {
						PackageInfo packageInfo = packages.get(i);
						if (packageName.equals(packageInfo.packageName)) {
							isInstallApp = true;
							break;
						}
					}
					if (isInstallApp) {
						PackageManager pm = getPackageManager();
						// An installed app is launched through its launcher intent in a new task;
						// otherwise WebActivity opens the platform's download page with the chosen
						// title.
						Intent intent = pm
								.getLaunchIntentForPackage(packageName);
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Intent intent = new Intent(UserOtherInfoActivity.this,
								WebActivity.class);
						intent.putExtra("title", titleString);
						intent.putExtra("tipUrl", loadUrl);
						startActivity(intent);
					}

				}
			});
		}
	};

	/**
	 * The title's left button mirrors the hardware back key handled in onKeyDown.
	 */
	private void initTitle() {
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "详细资料",
				true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types "2", "2.1" and "1.1" reopen the chat room when on hook before finishing;
				// every other type only finishes.
				if (type.equals("2")) {
					if (AppStatus.isOnHook) {
						startActivity(AppStatus.chatroomApplication.getIntent());
						finish();
					} else {
						finish();
					}
				} else if (type.equals("2.1")) {
					if (AppStatus.isOnHook) {
						startActivity(AppStatus.chatroomApplication.getIntent());
						finish();
					} else {
						finish();
					}
				} else if (type.equals("1.1")) {
					if (AppStatus.isOnHook) {
						startActivity(AppStatus.chatroomApplication.getIntent());
						finish();
					} else {
						finish();
					}
				} else if (type.equals("2.3")) {
					finish();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Same branching as the title back button, applied only to the first back event, whose
			// repeat count is 0.
			if (type.equals("2")) {
				if (AppStatus.isOnHook) {
					startActivity(AppStatus.chatroomApplication.getIntent());
					finish();
				} else {
					finish();
				}
			} else if (type.equals("2.1")) {
				if (AppStatus.isOnHook) {
					startActivity(AppStatus.chatroomApplication.getIntent());
					finish();
				} else {
					finish();
				}
			} else if (type.equals("1.1")) {
				if (AppStatus.isOnHook) {
					startActivity(AppStatus.chatroomApplication.getIntent());
					finish();
				} else {
					finish();
				}
			} else if (type.equals("2.3")) {
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One related-user grid cell, filled from a "Users" entry in onFinish.
	 */
	class Rankinfo {
		public String faceUrl;
		public int UserIdx;
		public int gender;
	}

	/**
	 * Reads faceurl directly, so the count and items always match the list as it currently stands.
	 */
	private class Myadapter extends BaseAdapter {
		private CircularImage handimg;

		@Override
		public int getCount() {
			return faceurl.size();
		}

		@Override
		public Object getItem(int index) {
			return faceurl.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint({ "InflateParams", "NewApi" })
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused and only inflated when none is given; inflating with a
			// null parent skips layout params from the grid.
			if (convertView == null) {
				convertView = LayoutInflater.from(UserOtherInfoActivity.this)
						.inflate(R.layout.facerul, null);
			}
			handimg = (CircularImage) convertView
					.findViewById(R.id.faceUrl);
			String url = faceurl.get(position).faceUrl.trim().toString();
			if (url != null || !url.equals("")) {
				// Sets a gender placeholder before the remote load: 1 gives the male image, 0 the
				// female one, and any other value keeps whatever a recycled view last showed.
				if (faceurl.get(position).gender == 1) { // 1为帅哥
					handimg.setImageDrawable(getResources().getDrawable(
							R.drawable.user_no));
				} else if (faceurl.get(position).gender == 0) { // 0为美女
					handimg.setImageDrawable(getResources().getDrawable(
							R.drawable.user_no_woman));
				}
			}
			if (url != null && !url.equals("")) {
				String prefix = url.substring(0, 4);
				if (!prefix.equalsIgnoreCase("http")) {
					url = "http://" + url;
				}
				imageLoader.displayImage(url, handimg, AppStatus.options, null,
						null);
			}

			return convertView;

		}
	}
}
