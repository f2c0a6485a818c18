/*
 * Runs a chat screen between the logged-in user and a customer-service host, with local history
 * and refund-order dialogs. onCreate starts and binds the background offline service and reads the
 * host's ids from a stored JSON string. When the service connects, it is handed uiHandler and
 * asked for the host's room; the room JSON that comes back through uiHandler fills roomidx, roomip
 * and roomport and loads the history list. A later message enters that room through a RoomSocket
 * on an AsyncDataLoader, and once entry is reported the input bar appears and sending is allowed.
 * uiHandler is the single message sink shared by the service, the socket, the list adapter and
 * this activity's own clicks.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.Face;
import whisper.entity.RoomInfo;
import whisper.entity.UserInfo;
import whisper.service.BackgroudService;
import whisper.socket.RoomSocket;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.StringFunction;
import whisper.util.Utility;
import whisper.view.CustomerListAdapter;
import whisper.view.GridAdapter;
import whisper.view.TitleView;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class CustomerService extends Activity {
	private static final String TAG = "CustomerService";
	/**
	 * 和 客服 对话 的 房间号
	 */
	private int roomidx;

	/**
	 * 与哪一个客服聊天的房间
	 */
	private String roomip;
	// Filled together with roomip from the room JSON handled in uiHandler, and read by
	// enterRoomAsycTask.
	private int roomport;

	private Context con = null;
	// Opened and closed around each use, always inside a block synchronized on AppStatus.SQL_LOCK.
	private PDataBase db = null;
	/**
	 * 客服服务房間連接狀態
	 */
	private boolean isConnectCustomer = false;

	/**
	 * 当前用户的平台id
	 */
	private int fromid;
	/** 客服名称 */
	private String toName;
	/**
	 * 客服人员的id
	 */
	private int hostidx;
	// Stays null until getData runs; every later append to the chat list goes through its
	// getList().
	public CustomerListAdapter customerListAdapter = null;
	// Made visible only when room entry is reported, so the send controls appear only after the
	// socket is in the room.
	private LinearLayout layout_bottom;
	private EditText sendOfflineMsg_edit;
	private RelativeLayout faceLayout;
	private GridView faceTable;
	private ImageView faceView;
	private ListView msglist;
	private Button sendBtn;
	/**
	 * 选择的表情列表
	 */
	private GridAdapter faceAdapter;
	private InputMethodManager imm;
	// Replaced wholesale by each getData call, so it is not the same list object across reloads.
	public List<ChatFont> chatDataList = new ArrayList<ChatFont>();
	// Holds the last content handed to the socket; an equal next message, compared ignoring case,
	// is refused.
	private String priMessage = "";
	// A single reused outgoing message: initTextFont resets its style before each send and
	// onButtonSendMessage fills its addressing and content.
	private ChatFont tFont = new ChatFont();
	// The host's platform id from the stored JSON key "platidx"; it is compared with incoming
	// fromID and used as the lookup key in the room's user map.
	private int toUid;

	// Set from each incoming message and written with every saved chat row, so stored rows carry
	// the latest known host avatar.
	private String host_head_url = null;

	// Taken from the room JSON key "fromtype"; it filters the history query and is sent as
	// fontType on outgoing messages.
	private int receiveType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppStatus.register(this);
		con = this;
		db = new PDataBase(this);
		setContentView(R.layout.customer_chat);
		initTitle();
		initView();
		// 开启离线服务
		if (AppStatus.mBackGroundService != null) {
			DebugLog.i(TAG, "离线服务已开启");
		} else {
			DebugLog.i(TAG, "开启离线服务，大厅里绑定离线服务");
			Intent serIntent = new Intent(this, BackgroudService.class);
			startService(serIntent);
		}
		// Binding before hostidx is parsed is fine: onServiceConnected is delivered on the main
		// thread after onCreate returns, so hostidx and toUid are already set when it reads them.
		bindService();
		// The stored platform id may be the literal text "null"; in that case fromid keeps its
		// default of 0.
		if (AppStatus.m_LoginUserInfo.getPlatidx() != null
				&& !AppStatus.m_LoginUserInfo.getPlatidx().equals("null")) {
			fromid = Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
		}
		toName = getResources().getString(R.string.meme_customer);

		// If this JSON fails to parse or lacks a key, hostidx and toUid stay at 0, or only hostidx
		// is set if "platidx" is the missing key.
		String msg = Utility.getCustomerMsg(con);
		try {
			JSONObject obj = new JSONObject(msg);
			hostidx = obj.getInt("hostidx");
			toUid = obj.getInt("platidx");
			DebugLog.e("tester", "hostidx :" + hostidx + ", toUid:" + toUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Builds the title bar so that its left button shows only the back image and closes this
	// screen.
	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), getResources().getString(R.string.meme_customer), true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Binds the views, routes the three clickable views to the shared listener, and makes touches
	// on the message list close the keyboard.
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window resizes when the keyboard opens, so the bottom bar stays above it, and the
		// keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		sendOfflineMsg_edit = (EditText) findViewById(R.id.sendOfflineMsg_edit);
		faceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
		faceTable = (GridView) findViewById(R.id.chatFaceGridView);
		faceView = (ImageView) findViewById(R.id.faceView);
		msglist = (ListView) findViewById(R.id.customer_chatlist);
		sendBtn = (Button) findViewById(R.id.sendBtn);

		faceView.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
		sendOfflineMsg_edit.setOnClickListener(listener);
		msglist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The result of hideSoftInputFromWindow is returned, so a touch that actually
				// closes the keyboard is consumed and does not scroll the list; if an exception is
				// caught, the touch is consumed too.
				boolean returnCode = true;
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					returnCode = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return returnCode;

			}
		});
	}

	// At most one room connection is held: enterRoom quits the old socket before making a new one,
	// and onDestroy quits the last.
	private RoomSocket m_Socket = null;
	/**
	 * 客服房间的信息
	 */
	private RoomInfo m_RoomInfo2 = new RoomInfo();

	/**
	 * 进入到指定的聊天室中
	 */
	public boolean enterRoom(String RoomIP, int Roomprot, String Roomid) {
		// Returns true only when the TCP connect succeeded and the login details plus toUid were
		// set on the socket; a failed connect or any exception returns false, and
		// enterRoomAsycTask ignores the result.
		boolean result = false;
		try {
			DebugLog.i(TAG, "正在登录房间...");
			if (m_Socket != null) {
				m_Socket.QuitRoom();
				m_Socket = null;
			}

			// uiHandler is passed in so that the socket can report back through the same switch
			// that handles the service's messages.
			m_Socket = new RoomSocket(con, uiHandler);
			DebugLog.i(TAG, "RoomIP: " + RoomIP + ", Roomprot: " + Roomprot + ", Roomid: " + Roomid);
			m_Socket.SetRoomInfo(RoomIP, Roomprot, Roomid, null);
			DebugLog.i(TAG, "ConnectServer." + RoomIP + Roomprot + Roomid);
			if (!m_Socket.connectServer(RoomIP, Roomprot)) {
				DebugLog.i(TAG, "Connect Server Failed.");
			} else {
				DebugLog.i(TAG, "Connect Server Successed.");
				m_Socket.setUserInfo(AppStatus.m_LoginUserInfo.getPlatidx(), AppStatus.m_LoginUserInfo.getPass(), toUid);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 进入房间成功之后返回的消息，存在m_RoomInfo2中
	 */
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each case is keyed by a message code; codes not listed are ignored.
			switch (msg.what) {
			case 99:
				// Only VIP users reach the refund path; the balance decides between the fail
				// dialog and an order lookup.
				if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("VIP")) {
					int balance = 0;
					try {
						// The same lock guards every database use in this class; close runs in
						// finally even if open or the query throws.
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();
							balance = db.selectHostRec(AppStatus.MYIDX);
							db.endTransaction();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
					// Only a balance from 0 to 9 shows the fail dialog; 10, or a negative value,
					// starts the order lookup instead.
					if (balance >= 0 && balance < 10) {
						final AlertDialog dialog = new AlertDialog.Builder(con).create();
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 去悬浮窗的背景设置透明的背景
						dialog.show();
						Window window = dialog.getWindow();
						window.setGravity(Gravity.CENTER);
						window.setContentView(R.layout.dialog_refund_fail);

						TextView color_text = (TextView) window.findViewById(R.id.color_text);
						SpannableStringBuilder builder = new SpannableStringBuilder(color_text.getText().toString());
						ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
						// Colors characters 12 to 24 of the layout's text red; that text must be
						// at least 25 characters long or setSpan throws.
						builder.setSpan(redSpan, 12, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						color_text.setText(builder);

						Button find_mm_btn = (Button) window.findViewById(R.id.find_mm_btn);
						find_mm_btn.setText("再找个MM" + getResources().getString(R.string.chat_hot));
						find_mm_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Leaves for MainActivity and closes this screen as well as the
								// dialog.
								Intent jumpIntent = new Intent(con, MainActivity.class);
								startActivity(jumpIntent);
								finish();
								dialog.dismiss();
							}
						});

						ImageView cancel_image = (ImageView) window.findViewById(R.id.cancel_image);
						cancel_image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						AsyncDataLoader getOrderAsyn = new AsyncDataLoader(getOrderAsynTask);
						getOrderAsyn.execute();
					}
				} else {
					Utility.ToastInfo(con, "非VIP用户无此特权，欢迎开通VIP特权!");
				}

				break;

			case 98:
				startActivity(new Intent(con, VipIntroductionActivity.class));
				break;
			case 100:
				// Room entry runs only when a network check passes; the actual connect happens in
				// enterRoomAsycTask.
				if (Utility.TaostCheckConnection(con)) {
					AsyncDataLoader enterRoomAsyn = new AsyncDataLoader(enterRoomAsycTask);
					enterRoomAsyn.execute();
				} else
					Utility.ToastInfo(con, "暂无网络，请检查网络");
				break;
			case 1134:
				DebugLog.i(TAG, "成功进入么么高级客服房间");
				// Room entry is confirmed: the room info is stored, isConnectCustomer unlocks the
				// send button's path, and the input bar is shown.
				m_RoomInfo2 = (RoomInfo) msg.obj;
				isConnectCustomer = true;
				layout_bottom.setVisibility(View.VISIBLE);
				break;
			case 1125:
				DebugLog.i(TAG, "接受到服务器返回过来的消息");
				// An incoming chat is always saved to the database, but shown only if it came from
				// the host or is the user's own echo, and only if the list exists and is not
				// empty. Because getData always adds two local lines, messages arrive unseen only
				// before the history has loaded.
				ChatFont privateFont = (ChatFont) msg.obj;
				// fidx is rebuilt from fromIDX; the avatar falls back to hostfaceurl when
				// sFacePath is empty.
				privateFont.fidx = privateFont.fromIDX + "";
				if (!TextUtils.isEmpty(privateFont.sFacePath)) {
					host_head_url = privateFont.sFacePath;
				} else {
					host_head_url = privateFont.hostfaceurl;
				}
				saveChat(privateFont);
				if (privateFont.fromID == toUid || privateFont.fromIDX == AppStatus.MYIDX) {
					if (customerListAdapter != null) {
						if (customerListAdapter.getList().size() > 0) {
							customerListAdapter.getList().add(privateFont);
							customerListAdapter.notifyDataSetChanged();
							msglist.setSelection(customerListAdapter.getCount());
						}
					}
				}
				break;
			case 1260: {
				// The room JSON fills roomidx, the ip, the port and receiveType in that order,
				// then reloads history. A missing key throws before getData, leaving the fields
				// set before the failing key updated and the rest unchanged.
				String roomJson = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(roomJson);
					roomidx = jsonObj.getInt("roomidx");
					// The "wroomip" address is used only when the stored server name equals that
					// exact string; in any other case, including null, "roomip" is used.
					if (AppStatus.netServerName != null && AppStatus.netServerName.equals("网通")) {
						roomip = jsonObj.getString("wroomip");
					} else {
						roomip = jsonObj.getString("roomip");
					}
					roomport = jsonObj.getInt("roomport");
					receiveType = jsonObj.getInt("fromtype");
					getData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
				break;
			case 1268:
				Utility.ToastInfo(con, "客服不在线，无法聊天");
				break;
			case 1524:
				// Toggles the emoji panel: when both views are visible both are hidden, and in
				// every other state both are shown.
				if (faceLayout.getVisibility() == View.VISIBLE && faceTable.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
				} else if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

	};

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog.i(TAG, "onServiceDisconnected()");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroudService.MyBinder binder = (BackgroudService.MyBinder) service;
			bindService = binder.getBackgroudService();
			if (!bindService.IsOfflineSocketConnected) {
				DebugLog.e(TAG, "--------------重新登陆离线");
				bindService.startOffline();
			}
			if (bindService.mOfflineSocket != null) {
				bindService.setCustomerHandler(uiHandler);
				bindService.mOfflineSocket.getOnMicRoomInfo(hostidx, 9);
			}
		}
	};

	// Set only in onServiceConnected; this field shares its name with the bindService() method
	// below.
	private BackgroudService bindService = null;

	private void bindService() {
		Intent intent = new Intent(con, BackgroudService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	// Called from onDestroy to undo the binding made in onCreate.
	private void unBindService() {
		unbindService(conn);
	}

	// Stores one message and chooses the user index saved with it. A message addressed to the
	// host, matched by toUserID or toUserIDX, stores the current user's index. Otherwise a nonzero
	// fromIDX stores the sender, and a fromIDX of 0 stores hostidx; for example, a host reply with
	// fromIDX 0 is filed under hostidx. A null message still opens and ends an empty transaction.
	private void saveChat(ChatFont tFont) {
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				if (tFont != null) {
					if (tFont.toUserID == toUid || tFont.toUserIDX == hostidx) {
						db.insertChat(tFont.toUserID, host_head_url, tFont.toUsername, tFont.fromID, tFont.fromName, AppStatus.m_LoginUserInfo.getUseridx(), roomidx, 1, tFont.fontType, tFont.sChatContent, 1,
								System.currentTimeMillis());
					} else if (tFont.fromIDX != 0) {
						db.insertChat(tFont.toUserID, host_head_url, tFont.toUsername, tFont.fromID, tFont.fromName, tFont.fromIDX + "", roomidx, 1, tFont.fontType, tFont.sChatContent, 1,
								System.currentTimeMillis());
					} else {
						db.insertChat(tFont.toUserID, host_head_url, tFont.toUsername, tFont.fromID, tFont.fromName, hostidx + "", roomidx, 1, tFont.fontType, tFont.sChatContent, 1,
								System.currentTimeMillis());
					}
				}
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	// Loads the stored conversation for this host, user, type and platform type, appends the two
	// local host lines, and installs a new adapter scrolled to the end. The list and view work
	// happen inside the database lock, and every call rebuilds the whole list.
	private void getData() {
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				chatDataList = db.getOfflineMessagesHistory(toUid, fromid, receiveType, AppStatus.m_LoginUserInfo.getPlattype());
				robotEntity(chatDataList);
				customerListAdapter = new CustomerListAdapter(con, uiHandler, chatDataList);
				msglist.setAdapter(customerListAdapter);
				customerListAdapter.notifyDataSetChanged();
				msglist.setSelection(customerListAdapter.getCount());
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 对于客服房间的聊天记录中，增加 两条 自动回复的 客服聊天信息， 仅仅是本地的
	 * 
	 * @param list
	 */
	private void robotEntity(List<ChatFont> list) {
		// These lines are never written to the database, so each reload adds exactly two fresh
		// ones rather than piling them up. The second is stamped 10 ms later and is the only one
		// flagged isRobotCustomer.
		ChatFont cf1 = new ChatFont();
		cf1.fidx = String.valueOf(hostidx);
		cf1.fromName = toName;
		cf1.sChatContent = "官人，我是您的私人高级客服-小么。";
		cf1.sTime = String.valueOf(System.currentTimeMillis());
		list.add(cf1);

		ChatFont cf2 = new ChatFont();
		cf2.fidx = String.valueOf(hostidx);
		cf2.fromName = toName;
		cf2.sChatContent = "您可以通过点击下面的链接选择您所需要的专属服务。";
		cf2.sTime = String.valueOf(System.currentTimeMillis() + 10);
		cf2.isRobotCustomer = true;
		list.add(cf2);
	}

	/**
	 * 发送消息
	 */
	private void onButtonSendMessage() {
		// Sending is refused with a toast when the host's id is not a key in the room's user list.
		try {
			UserInfo info = m_RoomInfo2.m_mapUserList.get(toUid + "");
			if (info == null) {
				Utility.ToastInfo(con, "对不起，该客服不在线，请稍后联系");
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			tFont.fromID = fromid;
			tFont.fromIDX = (int) AppStatus.MYIDX;
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
			tFont.toUserID = toUid;// 被发送人的id
			tFont.toUsername = toName;// 被发送用户名
			tFont.roomidx = roomidx;// 用户所在的房间id
			tFont.fontType = receiveType;
			tFont.fidx = AppStatus.m_LoginUserInfo.getUseridx();
			// Converting the editable to HTML turns inserted emoji spans into img tags. The text
			// is then filtered, trimmed and converted before any limit is checked.
			String str = Html.toHtml(sendOfflineMsg_edit.getText());
			tFont.sChatContent = str;
			tFont.sChatContent = StringFunction.FilterHtml(tFont.sChatContent).trim();
			tFont.sChatContent = StringFunction.UnicodeToGBK2(tFont.sChatContent);

			// More than 10 image tags is rejected; for example, 11 emoji produce a toast and
			// nothing is sent.
			int sFaceNum = StringFunction.CountSubString(tFont.sChatContent, "<img src=");
			if (sFaceNum > 10) {
				Utility.ToastInfo(con, "表情数不能超过10个");
				return;
			}
			tFont.sChatContent = Utility.FilterFace(tFont.sChatContent);
			// The 650-character limit is measured after FilterFace has rewritten the emoji, not on
			// the visible text.
			if (tFont.sChatContent.length() > 650) {
				Utility.ToastInfo(con, "聊天内容最多能发送650个字");
				return;
			}
			if (priMessage.equalsIgnoreCase(tFont.sChatContent)) {
				Utility.ToastInfo(con, "前后两句的聊天内容不能相同!");
				return;
			}
			// priMessage is updated before the socket call, so if sendMessage throws, the same
			// text is still refused as a repeat next time.
			priMessage = tFont.sChatContent;
			tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
			tFont.sFontType = "Times New Roman";
			tFont.sTime = System.currentTimeMillis() + "";
			m_Socket.sendMessage(tFont, tFont.sChatContent, true);
			AppStatus.islook = false;
			sendOfflineMsg_edit.setText("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化私聊信息
	 */
	private void initTextFont() {
		// Resets the style of the shared outgoing message before each send; sFacePath is cleared
		// here and then overwritten with the user's avatar in onButtonSendMessage.
		tFont.bIsBold = false;
		tFont.bIsItalics = false;
		tFont.bIsUnderLine = false;
		tFont.color = 0;
		tFont.nFontSize = 12;
		tFont.nLevel = AppStatus.m_LoginUserInfo.getLevel();
		tFont.sFacePath = "";
		tFont.sFontType = "Times New Roman";
		tFont.managerReply = true;
	}

	// Maps each face's file name, minus its last four characters, to a raw resource id; names with
	// no resource give 0 and are skipped, so grid positions need not match AppStatus.faceList
	// indexes. For example, a name like a.png would be looked up as a.
	private void initFaceGridView() {
		DebugLog.i(TAG, "进入initFaceGridView");
		int drawResID;
		List<Integer> resIDs = new ArrayList<Integer>();
		for (Face face : AppStatus.faceList) {
			drawResID = getResources().getIdentifier(face.sFilePath.substring(0, face.sFilePath.length() - 4), "raw", con.getPackageName());
			if (drawResID > 0) {
				resIDs.add(drawResID);
			}
		}
		faceAdapter = new GridAdapter(con, resIDs);
		faceAdapter.setBackColor(0);
		faceAdapter.setImageSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		faceTable.setAdapter(faceAdapter);
		faceTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item's string form is parsed as the drawable resource id to insert.
				onClick_InsertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});
	}

	// Inserts one emoji span at the cursor. Html.fromHtml renders an img tag as a single
	// object-replacement character, so the cursor moves to index + 1. For example, with text "ab"
	// and the cursor at 1, the result is a, the image, then b, with the cursor at 2.
	protected void onClick_InsertFace(int drawResID) {

		CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>", msgImageGetter, null);

		// 获得光标的位置
		int index = sendOfflineMsg_edit.getSelectionStart();

		Editable etb = sendOfflineMsg_edit.getText();
		int length = etb.length();
		// A mid-text cursor forces the text to be rebuilt from its two halves around the image; a
		// cursor at the end just appends.
		if (index < length) {
			CharSequence cs = etb.subSequence(0, length);

			CharSequence cs2 = cs.subSequence(0, index);
			CharSequence cs3 = cs.subSequence(index, length);

			sendOfflineMsg_edit.setText(null);

			sendOfflineMsg_edit.append(cs2);
			sendOfflineMsg_edit.append(cs1);
			sendOfflineMsg_edit.append(cs3);
		} else {
			sendOfflineMsg_edit.append(cs1);
		}
		sendOfflineMsg_edit.setSelection(index + 1);

	}

	private Html.ImageGetter msgImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source is the resource id written by onClick_InsertFace; the image is sized 28
			// dp square, and null is returned if loading runs out of memory.
			int id = Integer.parseInt(source);

			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
				d.setBounds(0, 0, Utility.dip2px(con, 28), Utility.dip2px(con, 28));
			} catch (OutOfMemoryError o) {
				System.gc();
				o.printStackTrace();
			}
			return d;

		}
	};
	/**
	 * 获取退款订单的asyn
	 */
	private AsyncDataLoader.Callback getOrderAsynTask = new AsyncDataLoader.Callback() {

		// onStart fetches the refund order, and onFinish shows either a "no order" toast (when the
		// result is null) or a dialog built from the billno, isvip and amount keys.
		String orderInfo = null;

		@Override
		public void onStart() {
			orderInfo = ChatRoomAPI.getOrder(AppStatus.MYIDX, System.currentTimeMillis());
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			if (orderInfo == null) {
				Utility.ToastInfo(con, "抱歉，您暂无退款订单哦！");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(orderInfo);
					final String order_num = jsonObject.getString("billno");
					String order_type = jsonObject.getString("isvip");
					String order_money = jsonObject.getString("amount");

					final AlertDialog dialog = new AlertDialog.Builder(con).create();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));// 去悬浮窗的背景设置透明的背景
					dialog.show();
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setContentView(R.layout.dialog_refund_success);

					TextView color_text_success = (TextView) window.findViewById(R.id.color_text_success);
					SpannableStringBuilder builder = new SpannableStringBuilder(color_text_success.getText().toString());
					final ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
					// Colors characters 29 to 35 red; the layout text must be at least 36
					// characters long.
					builder.setSpan(redSpan, 29, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					color_text_success.setText(builder);

					final TextView order_num_text = (TextView) window.findViewById(R.id.order_num_text);
					order_num_text.setText(order_num);

					TextView order_type_text = (TextView) window.findViewById(R.id.order_type_text);

					// An isvip value of "0" labels the amount as non-VIP; any other value gets the
					// VIP label.
					if (order_type.equals("0")) {
						order_type_text.setText("非VIP用户：" + order_money + " 元");
					} else {
						order_type_text.setText("VIP用户：" + order_money + " 元");
					}

					Button submit_btn = (Button) window.findViewById(R.id.submit_btn);
					final Button try_btn = (Button) window.findViewById(R.id.try_btn);
					submit_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The order is submitted on its own thread, and a local refund notice
							// is added to the list at once, without waiting for the result and
							// without being saved. customerListAdapter must already exist here.
							Thread orderThread = new Thread(new Runnable() {
								@Override
								public void run() {
									ChatRoomAPI.submitOrder(AppStatus.MYIDX, order_num, System.currentTimeMillis());
								}
							});
							orderThread.start();

							ChatFont cf = new ChatFont();
							cf.fidx = String.valueOf(hostidx);
							cf.fromName = toName;
							cf.sChatContent = "官人，您已成功提交退款申请，请加微信" + AppStatus.weixinreturn + "，退款金额会通过微信红包发还给您。";
							cf.isRefund = true;
							cf.sTime = String.valueOf(System.currentTimeMillis());
							customerListAdapter.getList().add(cf);
							customerListAdapter.notifyDataSetChanged();

							dialog.dismiss();
						}
					});

					try_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent jumpIntent = new Intent(con, MainActivity.class);
							startActivity(jumpIntent);
							finish();
						}
					});

					ImageView cancel_image = (ImageView) window.findViewById(R.id.cancel_image);
					cancel_image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 进入房间
	 */
	private AsyncDataLoader.Callback enterRoomAsycTask = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			// A roomidx of 0 means no room JSON has been applied yet, so entry is not attempted.
			if (roomidx != 0)
				enterRoom(roomip, roomport, roomidx + "");
			else
				Utility.ToastInfo(con, "客服暂时不在线，请稍后联系！");
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
		}

	};
	/** 点击事件 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All clicks from the input bar arrive here, and the view id selects the action.
			switch (v.getId()) {
			case R.id.sendOfflineMsg_edit:
				if (faceLayout.getVisibility() == View.VISIBLE && faceTable.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
				}
				break;
			case R.id.faceView:// 表情选择面板
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The toggle is posted to the handler, so it runs after this click returns, by
				// which time initFaceGridView has filled the grid on first use.
				uiHandler.obtainMessage(1524).sendToTarget();

				if (faceAdapter == null) {
					initFaceGridView();
				}
				break;
			case R.id.sendBtn:// 发送私聊信息
				// Only faceLayout is hidden, so the grid keeps its visibility; the next toggle
				// then finds faceLayout hidden and shows both views.
				if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
				}
				initTextFont();
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (!isConnectCustomer) {
					// 未连接到客服房间
					Utility.ToastInfo(con, "对不起，该客服不在线，请稍后联系");
				} else {
					// 连接到客服房间
					sendBtn.setEnabled(false);
					String chatContent = sendOfflineMsg_edit.getText().toString();
					if (chatContent != null && !chatContent.trim().equals("")) {
						onButtonSendMessage();
						sendBtn.setEnabled(true);
					} else {
						sendOfflineMsg_edit.requestFocus();
						Utility.ToastInfo(con, "不能发送空消息....");
						sendOfflineMsg_edit.setText("");
						sendBtn.setEnabled(true);
					}
				}

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the connection flag and quits the room before dropping the handler and unbinding
		// the service.
		super.onDestroy();
		isConnectCustomer = false;
		if (m_Socket != null) {
			m_Socket.QuitRoom();
		}
		uiHandler = null;
		unBindService();
	}
}
