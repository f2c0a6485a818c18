/*
 * Runs the one-to-one chat screen between the logged-in user and one host. It loads stored history
 * into a ChatListAdapter, checks and sends typed messages over the room socket or an offline
 * socket, and appends prompt lines under the newest message based on pay state, VIP level and a
 * per-host free-message count. Socket, payment and callback results arrive as message codes on
 * uiHandler, which saves incoming chat, applies pay results, toggles panels and starts the
 * follow-up timers. State is shared through static AppStatus fields and ChatRoom.instance. Each
 * database access here runs open, beginTransaction and endTransaction inside AppStatus.SQL_LOCK
 * and closes in a finally block.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.Face;
import whisper.entity.UserInfo;
import whisper.task.AsyncDataLoader;
import whisper.task.AsyncFreeTalk;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.PayCenter;
import whisper.util.SIMCardInfo;
import whisper.util.StringFunction;
import whisper.util.Utility;
import whisper.view.ChatListAdapter;
import whisper.view.CountDownTimer;
import whisper.view.GridAdapter;

/**
 * 一对一单聊界面类
 */
@SuppressLint("NewApi")
public class ChatLine extends Fragment {

	private static final String TAG = "ChatLine";
	/**
	 * The host activity, cast in onAttach. It is used to show the gift view for the "gift" prompt
	 * and to hand a room target from a pushed event to the activity.
	 */
	private ChatLineListener chatLineListener;
	private GridAdapter faceAdapter;
	/**
	 * Created by getData over AppStatus.data. Many methods append a prompt to the last item's
	 * show-message list with list.get(size - 1), so they need a non-empty list. getView provides
	 * one by adding a placeholder item when the history is empty.
	 */
	public ChatListAdapter chatListAdapter = null;
	private PDataBase db = null;
	/**
	 * fromid is the user's platform id parsed from platidx. toUid, hostidx, roomidx and
	 * receiveType come from the launching Intent in onActivityCreated. toUid is compared with the
	 * user map and with incoming fromID, and hostidx keys the contact and free-count records.
	 */
	private int fromid, toUid, roomidx, hostidx, receiveType;
	/**
	 * Set by the two tier buttons in showTransactVIP and passed to CreateSystemOrder by that
	 * dialog's pay buttons. They keep their old values, 0 at first, until a tier is picked.
	 */
	private int transactPayCash, transactPayAmount, transactVvtext; // 集合充值金额值
	private String toName;
	private String host_head_url;
	/**
	 * Last text that passed the filters, set by showMsgs and onButtonSendOfflineMessage. A new
	 * send is refused when it equals this text ignoring case. onButtonSendMessage(int) resends
	 * exactly this text.
	 */
	private String priMessage = "";
	public ListView msglist;
	private EditText sendOfflineMsg_edit;
	private Button sendBtn;
	/**
	 * Shared ChatFont used for offline sends and flag-driven resends. initTextFont resets its
	 * style fields on each send click, then the send methods overwrite the addressing and content
	 * fields. The adapter may therefore hold this same object more than once.
	 */
	private ChatFont tFont = new ChatFont();
	private GridView faceTable;
	private RelativeLayout faceLayout;
	private InputMethodManager imm;
	private ImageView faceView, giftView;
	private ImageView openVIP;
	private SIMCardInfo mSimCardInfo;
	private PayCenter mPayCenter;
	private IWXAPI mWeixinAPI;
	/**
	 * Fifth argument to CreateSystemOrder in smsPay. It is 0 unless SIM-card recharge is enabled,
	 * in which case the provider id picks 5, 6 or 7.
	 */
	private int paytype = 0; // 支付类型
	private int status = 0;
	private String userid = ""; // 用户名id
	/**
	 * Payment follow-up timers. TimePaycount starts when the host first replies and starts
	 * TimePayLast when it finishes. Both are cancelled by onDestroy or by the insufficient-coins
	 * notice in case 1926.
	 */
	private TimePaycount timePaycount = null;
	private TimePayLast timePayLast = null;
	/**
	 * True until the first message actually goes out. It guards the one-time 60 s host-record
	 * check and the automatic follow request, which both run once per screen.
	 */
	private boolean isFistSendMsg = true;
	/**
	 * Set in case 1125 when a message from toUid to this user arrives. insertHostRuunnable reads
	 * it to decide whether to write the host record.
	 */
	private boolean hasResponse = false; // 是否已经收到主播回复信息
	private Resources res;
	/**
	 * Set only by setFreeFlag. Once true, case 1263 stops overwriting AppStatus.isPaystatus and
	 * the discount flags with server query results.
	 */
	private boolean payStateChange = false;// 支付状态有变化，禁止去掉免费标志。
	private LinearLayout inform_layout, check_layout; // 系统通知文字提示框,系统通知框
	private String orderID = "";
	private TextView inform, room_complain, room_openVIP;
	private ImageView check_close;
	private TimeLine timeLine;
	private MsgReply msgReply;
	/**
	 * Exposes uiHandler so other components can post the message codes handled at the end of this
	 * class. PayCenter also receives this handler in onActivityCreated.
	 */
	public Handler getMsgHandler() {
		return uiHandler;
	}
	private TextView check_msg_tv, check_operation_tv;
	/**
	 * JSON text read from the offline socket in case 1263. pushEvent and gotoEvent parse it, and
	 * it is empty when no event is pending.
	 */
	private String events = "";// 事件任务信息
	private AsyncFreeTalk freeTalk2, freeTalk3, freeTalk4, freeTalk5, freeTalk1;
	/**
	 * Static, so the value is shared by every ChatLine and survives between screens. It is
	 * refreshed from the num field of each successful AsyncFreeTalk reply and read by showMsgs.
	 */
	private static int freeTalkNum = 0;
	private SharedPreferences onlinetasksp = null;
	private SharedPreferences firstChatSP = null, freeSP = null;
	/**
	 * Free messages left for this user and host pair. It is loaded from freeSP in
	 * onActivityCreated, then decremented and saved by showMsgs on each passing send.
	 */
	private int freeNum = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the host activity implements ChatLineListener, so only
		// such activities can host this fragment.
		chatLineListener = ((ChatLineListener) activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates and keeps the root. Widget lookup waits for onActivityCreated because
		// setup needs the activity's Intent extras, the database and the resources first.
		view = inflater.inflate(R.layout.chat_offline, container, false);
		return view;
	}

	/**
	 * 一对一激情私聊
	 */
	private void makeFreeTalk() {
		// Pay status 2 means free chat is already unlocked, so the request is skipped and only a
		// toast is shown.
		if (AppStatus.isPaystatus == 2) {
			Toast.makeText(getActivity(),
					res.getString(R.string.chat_room_freetalk_msg),
					Toast.LENGTH_LONG).show();
		} else {
			// repeatOnclik blocks a second request while one is pending. It is set back to true
			// only in onFinish, so a repeated tap before the reply just toasts.
			if (repeatOnclik) {
				repeatOnclik = false;
				freeTalk5 = new AsyncFreeTalk(getActivity(), 5, AppStatus.MYIDX,
						String.valueOf(hostidx),
						new AsyncFreeTalk.Callback() {

							@Override
							public void onStart() {
							}

							@Override
							public void onPrepare() {
							}

							@Override
							public void onFinish(Object result) {
								repeatOnclik = true;
								// Nothing is applied unless ret is "1". Then num replaces
								// freeTalkNum, free == "1" switches to the free-chat state, and
								// onButtonSendMessage(4) resends priMessage with flag 4, which
								// starts a type 4 MsgReply if none runs.
								if (!TextUtils.isEmpty(result.toString())) {
									try {
										JSONObject jb = new JSONObject(result
												.toString());
										if (jb.has("ret")
												&& TextUtils.equals(
														jb.getString("ret"),
														"1")) {
											if (jb.has("num")) {
												String num = jb
														.getString("num");
												if (!TextUtils.isEmpty(num)) {
													freeTalkNum = Integer
															.valueOf(jb
																	.getString("num"));
												}
											}
											if (jb.has("free")) {
												String free = jb
														.getString("free");
												if (!TextUtils.isEmpty(free)
														&& TextUtils.equals(
																free, "1")) {
													setFreeFlag();
												}
											}
											onButtonSendMessage(4);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(
												getActivity(),
												"使用异常!!!",
												0).show();
									}

								}
							}
						}, "正在开启一对一激情私聊中，请稍等...", false);
				freeTalk5.execute();
			} else {
				Toast.makeText(getActivity(), "请勿重复点击", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// db and res must be set before getView below, because getView loads history through db
		// and builds the opening prompt from res.
		db = new PDataBase(getActivity());
		res = getActivity().getResources();
		// to_userid, Host_tidx and from_roomid are read as longs and narrowed to int. The
		// AppStatus copies of the partner ids are reset to 0 in onDestroy.
		toName = getActivity().getIntent().getExtras().getString("to_user");
		toUid = (int) getActivity().getIntent().getExtras().getLong("to_userid");
		hostidx = (int) getActivity().getIntent().getExtras().getLong("Host_tidx");
		AppStatus.ChatRoomTouid = (int) getActivity().getIntent().getExtras().getLong("to_userid");
		AppStatus.ChatRoomHostidx = (int) getActivity().getIntent().getExtras().getLong("Host_tidx");
		roomidx = (int) getActivity().getIntent().getExtras().getLong("from_roomid");
		receiveType = getActivity().getIntent().getExtras().getInt("ReceiveType");

		// fromid stays 0 when platidx is null or the literal text "null".
		if (AppStatus.m_LoginUserInfo.getPlatidx() != null
				&& !AppStatus.m_LoginUserInfo.getPlatidx().equals("null")) {
			fromid = Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
		}
		userid = AppStatus.m_LoginUserInfo.getUsername();
		host_head_url = getActivity().getIntent().getExtras().getString("to_faceurl");
		getView(view);
		mPayCenter = new PayCenter(getActivity(), uiHandler);
		mSimCardInfo = new SIMCardInfo(getActivity());
		onlinetasksp = getActivity().getSharedPreferences("onlinetask", 0);
		firstChatSP = getActivity().getSharedPreferences("firstChat", 0);
		freeSP = getActivity().getSharedPreferences("freeChat", 0);
		// The key is MYIDX followed by hostidx as text; for example, MYIDX 1001 and hostidx 57
		// give "100157". A pair with no stored value starts with 5 free messages.
		freeNum = freeSP.getInt(new StringBuilder(
				String.valueOf(AppStatus.MYIDX)).append(hostidx).toString(), 5);
		// VIP用户第一次和该主播聊天时赠送礼物
		if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals(
				"VIP")) {
			// firstChat holds a per-pair boolean that defaults to true. Case 1125 writes it false
			// after the gift is sent, so giftFlag starts true only for a VIP user's first chat
			// with this host.
			if (firstChatSP.getBoolean(new StringBuilder(
					String.valueOf(AppStatus.MYIDX)).append(hostidx).toString(),
					true)) {
				giftFlag = true;

			}
		}

	}

	private void setFreeFlag() {
		// Pay status 2 makes makeFreeTalk and smsPay only toast and takes the user out of the
		// pay-prompt branches of showMsgs. payStateChange then stops case 1263 from undoing it.
		AppStatus.isPaystatus = 2;
		AppStatus.isDis6 = true;
		payStateChange = true;
	}

	/**
	 * 推送任务提示,根据推送任务类型不同,对任务弹框是否显示进行处理
	 */
	private void pushEvent() {
		try {
			// All seven keys must be present: getInt and getString throw JSONException on a
			// missing key, the catch only logs it, and no notice is shown. ToUser picks the
			// audience: 1 only VIP users, 2 only ordinary users, 3 only hosts, and any other value
			// everyone. The title becomes the notice text.
			JSONObject json = new JSONObject(events);
			String title = json.getString("title");
			int touser = json.getInt("ToUser");
			json.getInt("type");
			json.getString("Details");
			json.getString("stime");
			json.getString("etime");
			json.getString("updateTime");
			if (touser == 1) {
				if (TextUtils.equals(
						Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()),
						"VIP")) {
					check_msg_tv.setText(title);
					check_layout.setVisibility(View.VISIBLE);
				}
			} else if (touser == 2) {
				if (TextUtils.equals(
						Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()),
						"普通用户")) {
					check_msg_tv.setText(title);
					check_layout.setVisibility(View.VISIBLE);
				}
			} else if (touser == 3) {
				if (TextUtils.equals(
						Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()),
						"美女主持")) {
					check_msg_tv.setText(title);
					check_layout.setVisibility(View.VISIBLE);
				}
			} else {
				check_msg_tv.setText(title);
				check_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳转推送指定的地址
	 * 
	 * @param events
	 */
	private void gotoEvent(String events) {
		try {
			// type -1 opens WebActivity with Details as the page address. A type of 0 or more
			// passes Details to the activity as a room target. Other negative types open nothing.
			// In each case ifShowTask then re-arms the default notice.
			JSONObject json = new JSONObject(events);
			json.getInt("ToUser");
			String title = json.getString("title");
			int type = json.getInt("type");
			String details = json.getString("Details");
			json.getString("stime");
			json.getString("etime");
			json.getString("updateTime");

			if (type == -1) {// webActivity
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("tipUrl", details);
				intent.putExtra("from", "ChatRoom");

				startActivity(intent);
			} else if (type >= 0) {
				// 跳转房间逻辑处理
				chatLineListener.gotoEventRoom(details);
			}
			ifShowTask();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据会员类型任务是否下次显示
	 */
	private void ifShowTask() {
		// Both branches set chat_room_check_msg3 and show check_layout 5 s later. The click
		// listener only hides a notice with that text. The runnable is kept in taksRunnable so
		// onDestroy can remove it.
		String status = Utility
				.getStatus(AppStatus.m_LoginUserInfo.getLevel());
		try {
			if (TextUtils.equals(status, "普通用户") && AppStatus.isPaystatus != 2) {
				check_msg_tv.setText(getString(R.string.chat_room_check_msg3));
				uiHandler.postDelayed(
						taksRunnable = new Runnable() {

							@Override
							public void run() {
								check_layout.setVisibility(View.VISIBLE);
							}
						}, 5 * 1000);

			} else {
				check_msg_tv.setText(getString(R.string.chat_room_check_msg3));
				uiHandler.postDelayed(
						taksRunnable = new Runnable() {

							@Override
							public void run() {
								check_layout.setVisibility(View.VISIBLE);
							}
						}, 5 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getView(View view) {
		// Overloads Fragment.getView() with a View parameter. It binds widgets from the fragment
		// layout, except giftView, which comes from the activity's layout. It wires one shared
		// click listener, loads the history and appends an opening prompt.
		imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard hidden when the screen opens and resizes the window when it does
		// open, so the input row is not covered.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		sendOfflineMsg_edit = (EditText) view
				.findViewById(R.id.sendOfflineMsg_edit);
		inform_layout = (LinearLayout) view.findViewById(R.id.inform_layout);
		check_layout = (LinearLayout) view.findViewById(R.id.check_layout);

		inform_layout.setVisibility(View.GONE);
		check_msg_tv = (TextView) view.findViewById(R.id.check_msg);
		check_operation_tv = (TextView) view.findViewById(R.id.check_operation);
		faceLayout = (RelativeLayout) view.findViewById(R.id.chatFaceLayout);
		faceTable = (GridView) view.findViewById(R.id.chatFaceGridView);
		room_complain = (TextView) view.findViewById(R.id.room_complain);
		room_openVIP = (TextView) view.findViewById(R.id.room_openVIP);
		giftView = (ImageView) getActivity().findViewById(R.id.giftView);
		faceView = (ImageView) view.findViewById(R.id.faceView);
		check_close = (ImageView) view.findViewById(R.id.check_close);
		openVIP = (ImageView) view.findViewById(R.id.openVIP);
		msglist = (ListView) view.findViewById(R.id.chatlist);// 聊天内容listview
		sendBtn = (Button) view.findViewById(R.id.sendBtn);// 发送按钮
		inform = (TextView) view.findViewById(R.id.inform);
		npc = (ImageView) view.findViewById(R.id.npc);
		
		
		check_layout.setOnClickListener(listener);
		check_close.setOnClickListener(listener);
		openVIP.setOnClickListener(listener);
		npc.setOnClickListener(listener);
		faceView.setOnClickListener(listener);
		sendBtn.setOnClickListener(listener);
		
		
		// 读取数据库聊天内容
		getData();
		// Any touch on the list closes the face panel, swaps ChatRoom's two layouts and shows the
		// gift icon. If the keyboard is active, the result of hiding it is returned; otherwise
		// true is returned, which marks the touch as consumed.
		msglist.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceLayout.setVisibility(View.GONE);
				((ChatRoom) getActivity()).roomInterMainLayout
						.setVisibility(View.GONE);
				((ChatRoom) getActivity()).chatoffline
						.setVisibility(View.VISIBLE);

				giftView.setVisibility(View.VISIBLE);
				try {
					InputMethodManager cc = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (null != cc) {
						if (cc.isActive()) {
							// 隐藏输入法,当输入法是打开的时候隐藏
							return cc
									.hideSoftInputFromWindow(
											getActivity()
													.getCurrentFocus()
													.getWindowToken(),
											0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
		});

		// 编辑框监听
		sendOfflineMsg_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows npc and hides sendBtn, and any text swaps them, so sendBtn is
				// reachable only with something typed.
				if (s.length() >= 1) {
					npc.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				} else {
					npc.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}

			}
		});

		// Picks a prompt for the newest stored message. Type 83 items get msg_19 or msg_20 by
		// content prefix, and get nothing when neither prefix matches. The user's own messages get
		// msg_24, and other messages get msg_21 or msg_25 depending on a prefix.
		if (chatListAdapter.getList().size() > 0) {
			List<ChatFont> list = chatListAdapter.getList();
			ChatFont chatFont = list.get(list.size() - 1);
			if (chatFont.getType() == 83) {
				if (chatFont.getsChatContent().startsWith("【一键回复】")) {
					List<String> msg = list.get(list.size() - 1).getShowMsgs();
					msg.add(res.getString(R.string.chat_room_msg_19));
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else if (chatFont.getsChatContent().startsWith("【群搭讪】")) {
					List<String> msg = list.get(list.size() - 1).getShowMsgs();
					msg.add(res.getString(R.string.chat_room_msg_20));
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			} else {
				if (chatFont.getFromID() == Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
					List<String> msg = list.get(list.size() - 1).getShowMsgs();
					msg.add(res.getString(R.string.chat_room_msg_24));
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					if (chatFont.getsChatContent().startsWith("【一键欢迎】")) {
						List<String> msg = list.get(list.size() - 1).getShowMsgs();
						msg.add(res.getString(R.string.chat_room_msg_21));
						chatListAdapter.notifyDataSetChanged();
						msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

					} else {
						List<String> msg = list.get(list.size() - 1).getShowMsgs();
						msg.add(res.getString(R.string.chat_room_msg_25));
						chatListAdapter.notifyDataSetChanged();
						msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}

			}
			openInput();

		} else {
			// With no history, a type -99 item carrying msg_22 is added. This also gives later
			// code a last item to append prompts to.
			ChatFont font = new ChatFont();
			font.setType(-99);
			font.getShowMsgs().add(res.getString(R.string.chat_room_msg_22));
			chatListAdapter.addList(font);
			chatListAdapter.notifyDataSetChanged();
			msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			openInput();
		}

	}

	private void openInput() {
	}

	/**
	 * 点击短信支付按钮
	 */
	private void smsPay() {
		// Scrolls the list to the bottom after 200 ms, chooses paytype, then places an order only
		// while the user is in a room.
		if (AppStatus.isPaystatus == 2) {
			Toast.makeText(getActivity(),
					res.getString(R.string.chat_room_freetalk_msg),
					Toast.LENGTH_LONG).show();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}, 200);
			// Provider ids 3, 2 and 1 map to paytype 5, 6 and 7. Id 0 leaves the field as it was,
			// and any other id only toasts and also leaves it unchanged. Without SIM-card
			// recharge, paytype is 0.
			if (!AppStatus.isSIMCardRecharge) {
				paytype = 0;
			} else {
				try {
					if (mSimCardInfo.getProvidersID() != 0) {
						if (mSimCardInfo.getProvidersID() == 3)
							paytype = 5;
						else if (mSimCardInfo.getProvidersID() == 2)
							paytype = 6;
						else if (mSimCardInfo.getProvidersID() == 1)
							paytype = 7;
						else {
							Utility.ToastInfo(getActivity(),
									"目前短信支付不支持此手机所属运营商");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// isDis4 selects arguments 2 and 4000 instead of 6 and 12000, and the last argument
			// repeats the chosen pair as "2;4000" or "6;12000". The hostidx text identifies the
			// host.
			if (AppStatus.isInRoom) {
				if (AppStatus.isDis4) {
					mPayCenter.CreateSystemOrder(userid, 2, 4000, 2,
							paytype, 0, String.valueOf(hostidx), "送他1个丘比特之箭",
							"2;4000");
				} else {
					mPayCenter.CreateSystemOrder(userid, 6, 12000, 2,
							paytype, 0, String.valueOf(hostidx), "送他1个丘比特之箭",
							"6;12000");
				}
			}
		}

	}

	/**
	 * Called by MsgReply with its type and a flag. Types 2 and 3 append msg_10 for flag 1 and
	 * msg_11 for flag 0, while type 4 appends msg_10 only for flag 1. Flags 2 and 3 from
	 * MsgReply.onTick match no branch. Each append goes to the last list item.
	 */
	private void msgReplyAction(int type, int flag) {
		switch (type) {
		case 2:
			if (flag == 1) {
				if (chatListAdapter != null) {
					List<ChatFont> list = chatListAdapter.getList();
					int size = list.size();
					List<String> msg = list.get(size - 1).getShowMsgs();
					msg.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_10)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_10_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			} else if (flag == 0) {
				if (chatListAdapter != null) {
					List<ChatFont> list = chatListAdapter.getList();
					int size = list.size();
					List<String> msg = list.get(size - 1).getShowMsgs();
					msg.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_11)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_11_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}

			}
			break;
		case 3:
			if (flag == 1) {
				if (chatListAdapter != null) {
					List<ChatFont> list = chatListAdapter.getList();
					int size = list.size();
					List<String> msg = list.get(size - 1).getShowMsgs();
					msg.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_10)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_10_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			} else if (flag == 0) {
				if (chatListAdapter != null) {
					List<ChatFont> list = chatListAdapter.getList();
					int size = list.size();
					List<String> msg = list.get(size - 1).getShowMsgs();
					msg.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_11)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_11_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
			break;
		case 4:
			if (flag == 1) {
				if (chatListAdapter != null) {
					List<ChatFont> list = chatListAdapter.getList();
					int size = list.size();
					List<String> msg = list.get(size - 1).getShowMsgs();
					msg.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_10)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_10_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
			break;
		}

	}

	/**
	 * nextInt(welInfoCount) gives an index from 0 to welInfoCount - 1 and throws when the count is
	 * not positive; the catch below only logs that. The greeting is stored, then shown as a
	 * message from the host to the user: fromID is toUid and toUserID is fromid.
	 */
	private void hello() {
		Random random = new Random();
		String hello = AppStatus.welInfo.get(random.nextInt(AppStatus.welInfoCount));
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				db.insertChat(fromid, host_head_url,
						AppStatus.m_LoginUserInfo.getNickname(), toUid, toName,
						new StringBuilder(String.valueOf(hostidx)).toString(),
						roomidx, -2, AppStatus.m_LoginUserInfo.getPlattype(),
						hello, 1, System.currentTimeMillis());
				db.endTransaction();

				ChatFont cf = new ChatFont();
				cf.fidx = String.valueOf(hostidx);
				cf.fromID = toUid;
				cf.toUserID = fromid;
				cf.fromIDX = hostidx;
				cf.toUsername = AppStatus.m_LoginUserInfo.getNickname();
				cf.toUserIDX = (int) AppStatus.MYIDX;
				cf.fromName = toName;
				cf.fontType = AppStatus.m_LoginUserInfo.getPlattype();
				cf.sfontType = receiveType;
				cf.sChatContent = hello;
				cf.hostfaceurl = host_head_url;

				cf.roomidx = roomidx;
				// ChatRoom.instance must exist here. A mobile chat stores an empty room address
				// and port 0 instead of the room's.
				if (!ChatRoom.instance.isMobileChat) {
					
					cf.roomip = ChatRoom.instance.roomip;
					cf.roomport = ChatRoom.instance.roomport;
				} else {
					cf.roomip = "";
					cf.roomport = 0;
				}

				cf.sTime = new StringBuilder(String.valueOf(System
						.currentTimeMillis())).toString();
				cf.slevel = AppStatus.m_LoginUserInfo.getLevel();
				if (chatListAdapter != null) {
					chatListAdapter.addList(cf);
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Loads the stored offline history between toUid and fromid into the static AppStatus.data and
	 * wraps it in a new adapter scrolled to the end. If the query throws, the exception is logged
	 * and chatListAdapter stays null.
	 */
	private void getData() {

		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				AppStatus.data = db.getOfflineMessagesHistory(toUid, fromid,
						receiveType, AppStatus.m_LoginUserInfo.getPlattype());
				
				db.endTransaction();
				chatListAdapter = new ChatListAdapter(getActivity(),
						AppStatus.data);
				msglist.setAdapter(chatListAdapter);
				msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 选择支付宝充值
	 */
	public void showPayAlipay(Context con_room) {
		// Builds the dialog on AppStatus.chatroomApplication rather than con_room. It is stored in
		// both dialog and AppStatus.dialog, so case 101 can reshow it and case 102 and onDestroy
		// can dismiss it. The two pay buttons differ in the fifth CreateSystemOrder argument: 3
		// for one and 8 for the other.
		if (AppStatus.chatroomApplication != null || con_room == null) {
			dialog = new AlertDialog.Builder(AppStatus.chatroomApplication)
					.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			dialog.setCancelable(false);
			dialog.show();
			AppStatus.dialog = dialog;
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_payalipay);

			Button btn_ailpay = (Button) window.findViewById(R.id.btn_ailpay);
			Button btn_weixinpay = (Button) window
					.findViewById(R.id.btn_weixinpay);
			Button dialog_close = (Button) window
					.findViewById(R.id.dialog_close);

			userid = AppStatus.m_LoginUserInfo.getUsername();
			btn_ailpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPayCenter == null) {
						mPayCenter = new PayCenter(
								AppStatus.chatroomApplication, uiHandler);
					}
					// In a room, isDis4 picks 2/4000, otherwise 6/12000. Outside a room an order
					// is placed only when isDis4 is false, with 4/8000, so with isDis4 set the
					// click does nothing.
					if (AppStatus.isInRoom) {
						if (AppStatus.isDis4) {
							mPayCenter.CreateSystemOrder(userid, 2, 4000, 2, 3,
									0, String.valueOf(AppStatus.ChatRoomHostidx),
									"么么充值", "2;4000");

						} else {
							mPayCenter.CreateSystemOrder(userid, 6, 12000, 2, 3,
									0, String.valueOf(AppStatus.ChatRoomHostidx),
									"么么充值", "6;12000");
						}

					} else {
						if (!AppStatus.isDis4) {
							mPayCenter.CreateSystemOrder(userid, 4, 8000, 2, 3,
									0, String.valueOf(AppStatus.ChatRoomHostidx),
									"么么充值", "4;8000");

						} 
					}
				}
			});

			btn_weixinpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPayCenter == null) {
						mPayCenter = new PayCenter(
								AppStatus.chatroomApplication, uiHandler);
					}
					// The IWXAPI instance is created lazily on first use and kept. When the app is
					// not installed, only a toast is shown and no order is placed.
					if (mWeixinAPI == null) {
						mWeixinAPI = WXAPIFactory
								.createWXAPI(
										AppStatus.chatroomApplication,
										"WEIXIN_APP_ID_PLACEHOLDER",
										false);// 注册到微信
					}
					if (!mWeixinAPI.isWXAppInstalled()) {
						Toast.makeText(AppStatus.chatroomApplication,
								"没有安装微信,无法执行此操作!", Toast.LENGTH_LONG).show();
					} else {
						if (AppStatus.isInRoom) {
							if (AppStatus.isDis4) {
								mPayCenter.CreateSystemOrder(userid, 2, 4000, 2,
										8, 0, String.valueOf(AppStatus.ChatRoomHostidx),
										"么么充值", "2;4000");
							} else {
								mPayCenter.CreateSystemOrder(userid, 6, 12000, 2,
										8, 0, String.valueOf(AppStatus.ChatRoomHostidx),
										"么么充值", "6;12000");
							}

						} else {
							if (!AppStatus.isDis4) {
								mPayCenter.CreateSystemOrder(userid, 4, 8000, 2, 8,
										0, String.valueOf(AppStatus.ChatRoomHostidx),
										"么么充值", "4;8000");

							} 
						}
					}
				}
			});

			dialog_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing appends msg_12 with its button text under the last message. dialog
					// is then set to null so the next case 101 builds a fresh dialog instead of
					// reshowing this one.
					if (chatListAdapter != null) {
						List<ChatFont> list = chatListAdapter.getList();
						int size = list.size();
						List<String> showMsg = list.get(size - 1).getShowMsgs();
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_12)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_12_btn))
								.toString());
						chatListAdapter.notifyDataSetChanged();
						msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}

					dialog.dismiss();
					dialog.cancel();
					dialog = null;
				}
			});
		}
	}

	/**
	 * 集合充值弹出框
	 */
	private void showTransactVIP(Context con_room) {
		// Two-step dialog with a tier view and a pay-way view. Picking a tier stores amount, cash
		// and an index. The pay buttons pass them with fourth argument 1, where showPayAlipay
		// passes 2. Example: the 200 tier stores 200, 200000 and 2 and formats the summary with 20
		// and 200.
		if (AppStatus.chatroomApplication != null || con_room == null) {
			final Resources res = con_room.getResources();

			transactVIPDialog = new AlertDialog.Builder(con_room).create();
			transactVIPDialog.setCanceledOnTouchOutside(false);
			
			
			transactVIPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			transactVIPDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(0));
			transactVIPDialog.setCancelable(false);
			transactVIPDialog.show();

			Window window = transactVIPDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			window.setContentView(R.layout.dialog_transactvip);

			final LinearLayout vipLayout = (LinearLayout) window
					.findViewById(R.id.dialog_vip_ll);
			final LinearLayout paywayLayout = (LinearLayout) window
					.findViewById(R.id.dialog_payway_ll);
			LinearLayout vip100 = (LinearLayout) window
					.findViewById(R.id.ll_pay_vip_100);
			LinearLayout vip200 = (LinearLayout) window
					.findViewById(R.id.ll_pay_vip_200);
			Button btn_ailpay = (Button) window.findViewById(R.id.btn_ailpay);
			Button btn_weixinpay = (Button) window
					.findViewById(R.id.btn_weixinpay);
			Button btn_reselection = (Button) window
					.findViewById(R.id.dialog_reselection);
			Button dialog_close = (Button) window
					.findViewById(R.id.dialog_close);
			final TextView tv_selectmsg = (TextView) window
					.findViewById(R.id.dialog_select_msg);
			final WebView mWebView = (WebView) window
					.findViewById(R.id.webview1);
			userid = AppStatus.m_LoginUserInfo.getUsername();
			WebSettings webSettings = mWebView.getSettings();
			// 支持缩放
			webSettings.setSupportZoom(true);
			// 不显示内置缩放控件
			webSettings.setBuiltInZoomControls(false);
			// 允许多窗口
			mWebView.getSettings().setSupportMultipleWindows(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setSupportMultipleWindows(true);


			// 设置Web视图

			mWebView.setWebViewClient(new WebViewClient());
			// The page loads inside the dialog. A plain WebViewClient makes link clicks load in
			// this WebView rather than leave the app.
			mWebView.loadUrl("http://mroom.example/MeMe/explain.html");

			vip100.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vipLayout.setVisibility(View.GONE);
					paywayLayout.setVisibility(View.VISIBLE);
					tv_selectmsg.setText(String.format(
							res.getString(R.string.chat_room_transactvip_msg1),
							10, 100));
					transactPayAmount = 100;
					transactPayCash = 100000;
					transactVvtext = 1;
				}
			});

			vip200.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vipLayout.setVisibility(View.GONE);
					paywayLayout.setVisibility(View.VISIBLE);
					tv_selectmsg.setText(String.format(
							res.getString(R.string.chat_room_transactvip_msg1),
							20, 200));
					transactPayAmount = 200;
					transactPayCash = 200000;
					transactVvtext = 2;
				}
			});

			btn_ailpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPayCenter == null) {
						mPayCenter = new PayCenter(
								AppStatus.chatroomApplication, uiHandler);
					}
					mPayCenter.CreateSystemOrder(userid,
					transactPayAmount, transactPayCash, 1, 3, transactVvtext,
					String.valueOf(AppStatus.ChatRoomHostidx),
					"么么充值", "么么充值");

				}
			});

			btn_weixinpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mPayCenter == null) {
						mPayCenter = new PayCenter(
								AppStatus.chatroomApplication, uiHandler);
					}
					if (mWeixinAPI == null) {
						mWeixinAPI = WXAPIFactory
								.createWXAPI(
										AppStatus.chatroomApplication,
										"WEIXIN_APP_ID_PLACEHOLDER",
										false);// 注册到微信
					}
					if (!mWeixinAPI.isWXAppInstalled()) {
						Toast.makeText(AppStatus.chatroomApplication,
								"没有安装微信,无法执行此操作!", Toast.LENGTH_LONG).show();
					} else {
						mPayCenter.CreateSystemOrder(userid,  
								transactPayAmount, transactPayCash, 1,
								8, transactVvtext,
								String.valueOf(AppStatus.ChatRoomHostidx),
								"么么充值", "么么充值");
					}

				}
			});
			// Returns to the tier view. The stored tier values stay until another tier is picked.
			btn_reselection.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vipLayout.setVisibility(View.VISIBLE);
					paywayLayout.setVisibility(View.GONE);
				}
			});
			dialog_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing appends two prompts, msg_12 with the VIP button text and msg_8,
					// under the last message, then drops the dialog reference.
					if (chatListAdapter != null) {
						List<ChatFont> list = chatListAdapter.getList();
						int size = list.size();
						List<String> showMsg = list.get(size - 1).getShowMsgs();
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_12)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_12_vip_btn))
								.toString());
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_8)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_8_btn))
								.toString());
						// 刷新列表
						chatListAdapter.notifyDataSetChanged();
						msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}

					transactVIPDialog.dismiss();
					transactVIPDialog.cancel();
					transactVIPDialog = null;
				}
			});
		}
	}

	/**
	 * 退款弹出框
	 */
	private void showRefund(final Context con) {
		// VIP users are split by selectHostRec(MYIDX): a count of 0 to 9 shows the failure dialog,
		// and any other value, 10 or more or negative, fetches a refund order through
		// getOrderAsynTask. Non-VIP users get the offer dialog with two action links.
		if (AppStatus.chatroomApplication != null || con == null) {
			int num = 0;
			if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals(
					"VIP")) {
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						num = db.selectHostRec(AppStatus.MYIDX);
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				if (num >= 0 && num < 10) {
					final Context con_refund = con;
					final AlertDialog dialog = new AlertDialog.Builder(con)
							.create();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					dialog.show();
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setContentView(R.layout.dialog_refund_fail);

					TextView color_text = (TextView) window
							.findViewById(R.id.color_text); // 快速退款的提示文案
					SpannableStringBuilder builder = new SpannableStringBuilder(
							color_text.getText().toString());
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							Color.RED);
					// Colors characters 12 up to 25 of the layout's text red. setSpan throws
					// IndexOutOfBoundsException if that text is shorter than 25 characters.
					builder.setSpan(redSpan, 12, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					color_text.setText(builder); // 红色文案

					// 找新的MM
					final Button find_mm_btn = (Button) window
							.findViewById(R.id.find_mm_btn);
					find_mm_btn.setText("再找个MM"
							+ getResources().getString(
									R.string.chat_hot));
					find_mm_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The chat room is finished, with isOnHook cleared in both branches,
							// before MainActivity starts, so the user does not return to this
							// chat.
							Intent jumpIntent = new Intent(con_refund,
									MainActivity.class);
							dialog.dismiss();
							if (ChatRoom.instance != null) {
								AppStatus.isOnHook = false;
								ChatRoom.instance.finish();
							} else {
								DebugLog.e(
										"ChatLine",
										"房间对象为null ，房间内出错");
								AppStatus.isOnHook = false;
							}
							startActivity(jumpIntent);
						}
					});
					// 关闭退款弹窗
					ImageView cancel_image = (ImageView) window
							.findViewById(R.id.cancel_image);
					cancel_image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					AsyncDataLoader getOrderAsyn = new AsyncDataLoader(
							getOrderAsynTask);
					getOrderAsyn.execute();
				}

			} else {

				final Resources res = con.getResources();

				final AlertDialog refundDialog = new AlertDialog.Builder(con)
						.create();
				refundDialog.setCanceledOnTouchOutside(false);
				refundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				refundDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
				refundDialog.setCancelable(false);
				refundDialog.show();
				Window window = refundDialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setContentView(R.layout.dialog_refund);
				final TextView refundMsg = (TextView) window
						.findViewById(R.id.refund_msg);
				Button dialog_close = (Button) window
						.findViewById(R.id.dialog_close);
				final Button dialog_goto = (Button) window
						.findViewById(R.id.dialog_goto);
				userid = AppStatus.m_LoginUserInfo.getUsername();
				
				
				// The href values lingqu and kefu are not real addresses. MyURLSpan.onClick
				// matches them as action keys.
				String refund = "<h3>官人，</h3>" + "<p>抱歉让您久等了！这位MM可能正在美美地补妆中哦~</p>"
						+ "<p>您可以</p>"
						+ "<p>更换一次一对一激情私聊的机会，我们额外赠送您2000币&nbsp;&nbsp;&nbsp;"
						+ "<a style=\"color:blue;\"" + "href='lingqu'>"
						+ "马上领取</a></p>" + "<p>或者联系我们的微信客服进行退费流程&nbsp;&nbsp;&nbsp;"
						+ "<a style=\"color:blue;\"" + "href='kefu'>"
						+ "联系客服</a></p>";

				refundMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				refundMsg.setText(Html.fromHtml(refund));
				dialog_goto.setVisibility(View.GONE);
				// 添加点击事件
				refundMsg.setMovementMethod(
						LinkMovementMethod.getInstance());
				// Html.fromHtml turns each a tag into a URLSpan, whose own click would try to view
				// the href as a link. Each one is removed from a copy, and a MyURLSpan is set over
				// the same start and end so clicks run the local actions. LinkMovementMethod is
				// what makes the spans respond to taps.
				CharSequence text = refundMsg.getText();
				if (text instanceof Spannable) {
					int end = text.length();
					Spannable sp = (Spannable) refundMsg.getText();
					URLSpan[] urls = sp
							.getSpans(0, end, URLSpan.class);
					SpannableStringBuilder style = new SpannableStringBuilder(
							text);
					// 把链接替换为自定义的MyURLSpan
					for (int i = 0; i < urls.length; i++) {
						style.removeSpan(urls[i]);
					}
					for (URLSpan url : urls) {
						MyURLSpan myURLSpan = new MyURLSpan(con,
								refundDialog, refundMsg, dialog_goto,
								url.getURL());
						style.setSpan(myURLSpan, sp.getSpanStart(url),
								sp.getSpanEnd(url),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					refundMsg.setText(style);
				}
				// dialog_goto starts hidden and MyURLSpan reveals it. Its current label picks the
				// action: chat_room_gotomm leaves for MainActivity, and chat_room_gotowx copies
				// AppStatus.weixinreturn to the clipboard and opens the messaging app's launcher
				// activity. If that start fails, a toast is shown instead.
				dialog_goto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String btnString = dialog_goto.getText().toString();
						if (TextUtils.equals(btnString,
								res.getString(R.string.chat_room_gotomm))) {
							Intent jumpIntent = new Intent(con,
									MainActivity.class);
							refundDialog.dismiss();
							if (ChatRoom.instance != null) {
								AppStatus.isOnHook = false;
								ChatRoom.instance.finish();
							} else {
								DebugLog.e(
										"ChatLine",
										"房间对象为null ，房间内出错");
								AppStatus.isOnHook = false;
							}
							startActivity(jumpIntent);
						} else if (TextUtils.equals(btnString,
								res.getString(R.string.chat_room_gotowx))) {
							try {
								Intent intent = new Intent();
								ComponentName cmp = new ComponentName(
										"com.tencent.mm",
										"com.tencent.mm.ui.LauncherUI");
								intent.setAction(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_LAUNCHER);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setComponent(cmp);
								// 获取剪贴板管理器：
								ClipboardManager clip = (ClipboardManager) con
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// 设置内容到剪贴板
								clip.setText(AppStatus.weixinreturn);
								Utility.ToastInfo(con,
										"微信号已复制");
								startActivity(intent);
								refundDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										con,
										res.getString(R.string.chat_room_gotowx_wan),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

				dialog_close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						refundDialog.dismiss();
					}
				});
			}
		}
	}

	private void initTextFont() {
		tFont.bIsBold = false; // 是否加粗
		tFont.bIsItalics = false; // 是否斜体
		tFont.bIsUnderLine = false; // 是否下划线
		tFont.color = 0x000000; // 字体颜色
		tFont.fromID = Integer
				.parseInt(AppStatus.m_LoginUserInfo.getPlatidx()); // 字体设置的用户ID
		tFont.nFontSize = 12; // 字体的大小
		tFont.nLevel = AppStatus.m_LoginUserInfo.getLevel(); // 字体用户的等级
		tFont.sFacePath = ""; // 字体用户的头像地址
		tFont.sFontType = "Times New Roman"; // 字体的类型
		tFont.fromName = AppStatus.m_LoginUserInfo.getNickname(); // 字体用户的昵称
		tFont.managerReply = true; // 是否为管理员回复
	}

	/**
	 * Used when the partner is not in the room's user map. It filters the text like the online
	 * send, fills the shared tFont and hands it with mHandler to the offline socket. If that
	 * socket is missing and not connected, a reconnect starts and the method returns with the text
	 * left in the box.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onButtonSendOfflineMessage(Handler mHandler) {

		try {
			tFont.fromID = fromid; // 字体设置的用户ID
			tFont.toUserID = toUid; // 字体接受的用户ID

			tFont.fromIDX = (int) AppStatus.MYIDX; // 用户的idx
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname(); // 字体用户的昵称

			tFont.toUserIDX = hostidx; // 接受用户的idx
			tFont.toUsername = toName; // 接受用户的昵称
			tFont.fontType = receiveType;
			tFont.sfontType = AppStatus.m_LoginUserInfo.getPlattype(); // 字体类型
			// Editor spans become HTML, FilterHtml strips it, and the result is trimmed and
			// converted by UnicodeToGBK2. Faces are counted as "<img src=" occurrences before
			// FilterFace rewrites them. Example: 11 face images toast and stop, and a result of
			// 651 characters is refused.
			String str = StringFunction.FilterHtml(Html.toHtml(sendOfflineMsg_edit
					.getText())).trim(); // 发送消息转换为带格式的字符串
			str = StringFunction.UnicodeToGBK2(str);
			if (StringFunction.CountSubString(str, "<img src=") > 10) {
				Utility.ToastInfo(getActivity(),
						"表情数不能超过10个");
			} else {
				str = Utility.FilterFace(str);
				if (str.length() > 650) // 验证聊天内容是否太长
				{
					Utility.ToastInfo(getActivity(), "聊天内容最多能发送650个字");
				} else if (priMessage.equalsIgnoreCase(str)) {
					Utility.ToastInfo(getActivity(), "前后两句的聊天内容不能相同!");
				} else {
					priMessage = str;
					tFont.sChatContent = str; // 发送的信息内容
					tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl(); // 用户的头像地址
					tFont.roomidx = roomidx; // 用户聊天时候所处的房间
					// ChatRoom.instance must be set. A mobile chat stores an empty room address
					// and port 0.
					if (!ChatRoom.instance.isMobileChat) {
						tFont.roomip = ChatRoom.instance.roomip;
						tFont.roomport = ChatRoom.instance.roomport;
					} else {
						tFont.roomip = "";
						tFont.roomport = 0;
					}
					tFont.sTime = new StringBuilder(String.valueOf(System
							.currentTimeMillis())).toString(); // 本用户当前时间
					tFont.slevel = AppStatus.m_LoginUserInfo.getLevel(); // 自己的等级

					// 通过离线socket发送信息
					if (ChatRoom.bindService.mOfflineSocket != null) {
						DebugLog.i(TAG, "bindService.mOfflineSocket 不等于 null");
						ChatRoom.bindService.mOfflineSocket.sendOfflineMessage(
								mHandler, tFont, str);
					} else {
						DebugLog.i(TAG, "bindService.mOfflineSocket == null");
						if (!ChatRoom.bindService
								.IsOfflineSocketConnected) {
							DebugLog.i(TAG, "重新创建离线socket");

							ChatRoom.bindService.startOffline();

							return;
						}
					}

					// The box is cleared after the socket branch in every case except when a
					// reconnect was started above.
					sendOfflineMsg_edit.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一对一聊天发送消息按钮监听事件
	 */
	@SuppressLint("SimpleDateFormat")
	private void onButtonSendMessage() {
		// Online send. It refuses when toUid is missing from the room's user map. showMsgs builds
		// the ChatFont and its prompts. Only when it did not mark a failure is the contact row
		// inserted or set to status 2 and the message sent. The item is added to the list either
		// way, so a refused send still shows its prompts.
		try {

			UserInfo info;
			// An exception during the partner lookup is only logged, and sending continues as if
			// the partner were present.
			try {
				info = ChatRoom.instance.m_RoomInfo2.m_mapUserList
						.get(String.valueOf(toUid));
				if (info == null) {
					Utility.ToastInfo(getActivity(),
							"您聊天的用户对象已不在房间内");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String str = StringFunction.FilterHtml(Html.toHtml(
					sendOfflineMsg_edit.getText())); // 发送消息转换为带格式的字符串
			str = StringFunction.UnicodeToGBK2(str).trim();
			if (StringFunction.CountSubString(str, "<img src=") > 10) {
				Utility.ToastInfo(getActivity(),
						"表情数不能超过10个");
			} else {
				str = Utility.FilterFace(str);
				if (str.length() > 650) // 验证聊天内容是否太长
				{
					Utility.ToastInfo(getActivity(), "聊天内容最多能发送650个字");
				} else if (priMessage.equalsIgnoreCase(str)) {
					Utility.ToastInfo(getActivity(), "前后两句的聊天内容不能相同!");
				} else {

					ChatFont tf = showMsgs(str);// 提醒逻辑处理方法

					if (!tf.isShowFailure()) {
						try {
							synchronized (AppStatus.SQL_LOCK) {
								db.open();
								db.beginTransaction();
								boolean isHasContactRec = db
										.selectIsHasContactRec(hostidx,
												AppStatus.MYIDX);
								DebugLog.i(TAG,
										"是否添加最近联系记录  isHasContactRec=>"
												+ isHasContactRec);
								if (!isHasContactRec) {
									db.insertContact(
											hostidx,
											toUid,
											toName,
											host_head_url,
											"",
											1,
											0,
											0,
											2,
											Long.valueOf(AppStatus.m_LoginUserInfo
													.getUseridx()), receiveType,
											System.currentTimeMillis());

								} else {
									db.updateContactStatus(hostidx,
											AppStatus.MYIDX, 2);
								}
								db.endTransaction();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.close();
						}
						ChatRoom.instance.m_Socket.sendMessage(tf, str, true);// 发送消息
						// On the first real send, insertHostRuunnable is posted for 60 s later and
						// asynTaskFriends follows the host once.
						if (isFistSendMsg) {
							isFistSendMsg = false;
							uiHandler.postDelayed(insertHostRuunnable,
									60 * 1000);
							AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
									asynTaskFriends);
							asyncDataLoader.execute();

						}

					}
					
					// For a VIP user's first send, a 60 s MsgReply of type 3 starts if none
					// exists. firstSendFlag is cleared only in this VIP branch and in
					// onButtonSendMessage(int), so for other users it stays true.
					if (firstSendFlag
							&& TextUtils
									.equals(Utility
											.getStatus(AppStatus.m_LoginUserInfo
													.getLevel()), "VIP")) {
						if (msgReply == null) {
							msgReply = new MsgReply(60 * 1000, 1000, 3);
							msgReply.start();
						}
						firstSendFlag = false;
					}

					chatListAdapter.addList(tf);
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					AppStatus.islook = false;
					sendOfflineMsg_edit.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 一对一聊天发送消息按钮监听事件
	 */
	@SuppressLint("SimpleDateFormat")
	private void onButtonSendMessage(int flag) {
		// Resends priMessage through tFont after a pay result (flag 2 or 3) or a free-talk grant
		// (flag 4). Unlike the plain send, it skips showMsgs, always saves and sends, and passes
		// the flag to the adapter. It starts a MsgReply of that type if none exists, which also
		// sets giftFlag for the host's next reply.
		try {

			UserInfo info;
			try {
				info = ChatRoom.instance.m_RoomInfo2.m_mapUserList
						.get(String.valueOf(toUid));
				if (info == null) {
					Utility.ToastInfo(getActivity(),
							"您聊天的用户对象已不在房间内");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			tFont.fromID = fromid; // 字体设置的用户ID
			tFont.fromIDX = (int) AppStatus.MYIDX; // 字体设置的用户的idx
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname(); // 字体用户的昵称
			tFont.toUserID = toUid; // 字体接受的用户ID
			tFont.toUsername = toName; // 接受用户的昵称
			tFont.roomidx = roomidx; // 用户聊天时候所处的房间
			tFont.fontType = receiveType;
			tFont.fidx = AppStatus.m_LoginUserInfo.getUseridx(); // 发送用户的idx
			tFont.sChatContent = priMessage; // 发送的信息内容
			tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl(); // 用户的头像地址
			tFont.sFontType = "Times New Roman"; // 字体的类型
			tFont.sTime = new StringBuilder(String.valueOf(System
					.currentTimeMillis())).toString(); // 本用户当前时间

			try {
				synchronized (AppStatus.SQL_LOCK) {
					db.open();
					db.beginTransaction();
					boolean isHasContactRec = db.selectIsHasContactRec(hostidx,
							AppStatus.MYIDX);
					DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>"
							+ isHasContactRec);
					if (!isHasContactRec) {
						db.insertContact(hostidx, toUid, toName, host_head_url,
								"", 1, 0, 0, 2,
								Long.valueOf(AppStatus.m_LoginUserInfo
										.getUseridx()), receiveType,
								System.currentTimeMillis());

					} else {
						db.updateContactStatus(hostidx, AppStatus.MYIDX, 2);
					}
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			// saveChat runs before the list update and the socket send, so the row is stored even
			// when sendMessage throws.
			saveChat(tFont);
			chatListAdapter.setShowFlag(flag);// 设置flag
			chatListAdapter.addList(tFont);
			msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			ChatRoom.instance.m_Socket.sendMessage(tFont, priMessage, true);// 发送消息

			if (isFistSendMsg) {
				isFistSendMsg = false;
				uiHandler.postDelayed(insertHostRuunnable, 60 * 1000);
				AsyncDataLoader asyncDataLoader = new AsyncDataLoader(
						asynTaskFriends);
				asyncDataLoader.execute();
			}
			if (msgReply == null) {
				msgReply = new MsgReply(60 * 1000, 1000, flag);
				msgReply.start();
				firstSendFlag = false;
				giftFlag = true;
			}

			AppStatus.islook = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 消息后面的提示语逻辑，以及跳出的框
	 * 
	 * @param str
	 *            输入框内容
	 */
	private ChatFont showMsgs(String str) {
		// Builds the outgoing ChatFont and chooses the prompts that follow it. str is recorded as
		// priMessage here even when the result is a failure, so typing the same text again is
		// refused next time.
		ChatFont tf = new ChatFont();
		tf.fromID = fromid; // 字体设置的用户ID
		tf.fromIDX = (int) AppStatus.MYIDX; // 字体设置的用户的idx
		tf.fromName = AppStatus.m_LoginUserInfo.getNickname(); // 字体用户的昵称
		tf.toUserID = toUid; // 字体接受的用户ID
		tf.toUsername = toName; // 接受用户的昵称
		tf.roomidx = roomidx; // 用户聊天时候所处的房间
		tf.fontType = receiveType;
		tf.fidx = AppStatus.m_LoginUserInfo.getUseridx(); // 发送用户的idx
		tf.sChatContent = str; // 发送的信息内容
		priMessage = str;
		tf.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl(); // 用户的头像地址
		tf.sFontType = "Times New Roman"; // 字体的类型
		tf.sTime = new StringBuilder(String.valueOf(System.currentTimeMillis()))
				.toString(); // 本用户当前时间
		String level = Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()); // 判断用户是不是VIP

		String expireTime = AppStatus.m_LoginUserInfo.getExpireTime();
		long nowTime = System.currentTimeMillis();
		long expTime = 0;
		// expireTime is parsed as yyyy-MM-dd HH:mm:ss in the default locale. A blank or unparsable
		// value leaves expTime at 0.
		try {
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss",
					Locale.getDefault()); // 24小时制
			if (!TextUtils.isEmpty(expireTime)) {
				Date expireData = df
						.parse(expireTime);
				expTime = expireData.getTime();
			}
			
		} catch (ParseException e1) {			
			e1.printStackTrace();
		}
		
		

		// 一对一免费次数
		if (!TextUtils.isEmpty(level)
				&& AppStatus.isPaystatus != 2
				&& !level.equals("VIP")) {

			if (freeNum > 0) {
				if (isFistSendMsg) {
					// 是否已绑定手机
					if (AppStatus.m_LoginUserInfo.mUserBindInfo
							.getHasBindMobile()) {
						tf.getShowMsgs()
								.add(res.getString(R.string.chat_room_msg_26));
					} else {
						tf.getShowMsgs()
								.add(new StringBuilder(String.valueOf(res
										.getString(R.string.chat_room_msg_26)))
										.append(" ")
										.append(res.getString(R.string.chat_room_msg_26_btn))
										.toString());
					}

				}
				freeNum--;
				SharedPreferences.Editor et = freeSP.edit();
				et.putInt(
						new StringBuilder(String.valueOf(AppStatus.MYIDX))
								.append(hostidx).toString(), freeNum);
				et.commit();

			} else {
				tf.getShowMsgs()
						.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_27)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_27_btn))
								.toString());
				tf.setShowFailure(true);
			}

		
		} else if (!TextUtils.isEmpty(level)
				&& !AppStatus.m_LoginUserInfo.mUserBindInfo
						.getHasBindMobile() && AppStatus.isPaystatus != 2 && 
						!level.equals("VIP")) {
			if (freeTalkNum > 0) {
				tf.getShowMsgs()
						.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_18)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_18_btn))
								.toString());
			} else {
				tf.getShowMsgs()
						.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_8)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_8_btn))
								.toString());
			}
			tf.setShowFailure(true);
		} else if (freeTalkNum > 0 && AppStatus.isPaystatus != 2 && !level.equals("VIP") ) {
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(String.format(
							res.getString(R.string.chat_room_msg_6),
							freeTalkNum)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_6_btn))
							.toString());
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_2)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_2_btn))
							.toString());
			tf.setShowFailure(true);

		} else if (!TextUtils.isEmpty(level)
				&& AppStatus.isPaystatus != 2
				&& level.equals("普通用户")
				&& expTime != 0
				&& nowTime > expTime) {
				tf.getShowMsgs()
						.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_5)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_5_btn))
								.toString());
	
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_1)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_1_btn))
							.toString());
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_2)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_2_btn))
							.toString());
			tf.setShowFailure(true);

		} else if (!TextUtils.isEmpty(level)
				&& AppStatus.isPaystatus != 2
				&& !level.equals("VIP")) {
			tf.getShowMsgs().add(
					new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_1)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_1_btn))
							.toString());
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_2)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_2_btn))
							.toString());
			tf.setShowFailure(true);
		}
		else if (level.equals("VIP") && firstSendFlag) {
			if (TextUtils.isEmpty(expireTime)) {
				expireTime = "365";
			} else {
				// 到期时间减当前时间
				if (nowTime < expTime) {
					try {
						expireTime = String
								.valueOf((expTime - nowTime)
										/ (1000 * 3600 * 24));
					} catch (Exception e) {
						e.printStackTrace();
						expireTime = "null";
					}
				}
			}

			tf.getShowMsgs().add(
					String.format(res.getString(R.string.chat_room_msg_4),
							expireTime));
			tf.getShowMsgs()
					.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_10)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_10_btn))
							.toString());
		}
		return tf;
	}

	/**
	 * The face grid and its adapter are built once, on the first press of the face button, and
	 * reused afterwards.
	 */
	protected void onButtonAddFace() {
		// 首次使用时初始化表情网格
		if (faceAdapter == null) {
			initFaceGridView();
		}
	}

	/**
	 * Turns each Face file name into a raw resource id by dropping its last four characters; for
	 * example, "smile.gif" looks up raw/smile. getIdentifier returns 0 for unknown names, and
	 * those are skipped. The grid items are the ids themselves, which onItemClick parses back from
	 * their text.
	 */
	private void initFaceGridView() {
		DebugLog.d(TAG, "进入initFaceGridView");
		List<Integer> resIDs = new ArrayList<Integer>();

		for (Face m_Face : AppStatus.faceList) {
			int id = getResources()
					.getIdentifier(
							m_Face.sFilePath.substring(0,
									m_Face.sFilePath.length() - 4), "raw",
							getActivity().getPackageName());
			if (id > 0)
				resIDs.add(id);
		}

		faceAdapter = new GridAdapter(getActivity(), resIDs);
		faceAdapter.setBackColor(0x00000000);
		faceAdapter.setImageSize(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		faceTable.setAdapter(faceAdapter);
		faceTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClick_InsertFace(Integer.parseInt(parent
						.getItemAtPosition(position).toString()));
			}

		});
	}

	/**
	 * 在光标处插入表情
	 */
	protected void onClick_InsertFace(int drawResID) {
		// The face becomes an img tag whose source is the resource id, and msgImageGetter resolves
		// it. Html.fromHtml renders it as a single object character. With the cursor inside the
		// text, the box is rebuilt as head, face, tail; for example, length 5 and cursor 3 give
		// "abc", face, "de", with the cursor at 4.
		CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>",
				msgImageGetter, null);
		// 获得光标和字符串数据
		int index = sendOfflineMsg_edit.getSelectionStart();
		Editable etb = sendOfflineMsg_edit.getText();
		int length = etb.length();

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

	/**
	 * source is the resource id written by onClick_InsertFace. The getter returns null when the
	 * fragment is detached or loading runs out of memory; otherwise the drawable is bounded to 28
	 * dp square.
	 */
	public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			// 根据id从资源文件中获取图片对象
			Drawable d = null;
			try {
				if (isAdded()) {
					d = getResources().getDrawable(id);
					d.setBounds(0, 0,
							Utility.dip2px(getActivity(), 28),
							Utility.dip2px(getActivity(), 28));
				}

			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	/**
	 * Chooses the idx column from the addressing. A font sent neither to toUid nor to hostidx,
	 * such as an incoming one, stores its fromIDX, or hostidx when fromIDX is 0. Any other font,
	 * such as an outgoing one to this partner, stores the user's own useridx.
	 */
	private void saveChat(ChatFont tFont) {
		try {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				if (tFont != null
						&& (tFont.toUserID != toUid && tFont.toUserIDX != hostidx)) {
					if (tFont.fromIDX != 0) {
						db.insertChat(
								tFont.toUserID,
								host_head_url,
								tFont.toUsername,
								tFont.fromID,
								tFont.fromName,
								String.valueOf(tFont.fromIDX),
								roomidx, 1, tFont.fontType,
								tFont.sChatContent, 1, System.currentTimeMillis());
					} else {
						db.insertChat(
								tFont.toUserID,
								host_head_url,
								tFont.toUsername,
								tFont.fromID,
								tFont.fromName,
								String.valueOf(hostidx),
								roomidx, 1, tFont.fontType,
								tFont.sChatContent, 1, System.currentTimeMillis());
					}

				} else if (tFont != null) {
					db.insertChat(
							tFont.toUserID,
							host_head_url,
							tFont.toUsername,
							tFont.fromID,
							tFont.fromName,
							AppStatus.m_LoginUserInfo.getUseridx(),
							roomidx, 1, tFont.fontType,
							tFont.sChatContent, 1, System.currentTimeMillis());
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
	 * 从离线socket中获取事件信息
	 * 
	 * @return
	 */
	private String getEventMsg() {
		// Returns an empty string while the offline socket has not been created yet.
		if (ChatRoom.bindService.mOfflineSocket != null
				&& !TextUtils.isEmpty(ChatRoom.bindService.mOfflineSocket.getEventMsg())) {
			return ChatRoom.bindService.mOfflineSocket.getEventMsg();
		} else {
			return "";
		}
	}

	/**
	 * Each resume starts a new AsyncFreeTalk query of type 4 for this host. It refreshes
	 * freeTalkNum and, when free is "1", switches to the free-chat state, without sending
	 * anything.
	 */
	@Override
	public void onResume() {
		freeTalk4 = new AsyncFreeTalk(getActivity(), 4, AppStatus.MYIDX,
				String.valueOf(hostidx),
				new AsyncFreeTalk.Callback() {

					@Override
					public void onStart() {}

					@Override
					public void onPrepare() {}

					@Override
					public void onFinish(Object result) {
						if (!TextUtils.isEmpty(result.toString())) {
							try {
								JSONObject jb = new JSONObject(result.toString());
								if (jb.has("ret")
										&& TextUtils.equals(
												jb.getString("ret"), "1")) {
									if (jb.has("num")) {
										String num = jb.getString("num");
										if (!TextUtils.isEmpty(num)) {
											freeTalkNum = Integer
													.valueOf(jb
															.getString("num"));
										}
									}
									if (jb.has("free")) {
										String free = jb.getString("free");
										if (!TextUtils.isEmpty(free)
												&& TextUtils.equals(free,
														"1")) {
											setFreeFlag();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(getActivity(),
										"解析异常!!!",
										0).show();
							}

						}
					}
				}, "正在请求中，请稍等...", false);
		freeTalk4.execute();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Undoes the state this screen set. It removes pending runnables, dismisses the global pay
	 * dialog, resets pay flags and partner ids, cancels the four timers and any unfinished
	 * AsyncFreeTalk tasks, and clears the chat-line handler held by the bind service.
	 */
	@Override
	public void onDestroy() {		
		super.onDestroy();
		uiHandler.removeCallbacks(insertHostRuunnable);
		uiHandler.removeCallbacks(welcomRunnable);
		if (AppStatus.dialog != null) {
			AppStatus.dialog.dismiss();
			AppStatus.dialog = null;
		}
		// isPaystatus and isDis6 are global, so they are reset here and the next chat screen
		// starts from the unpaid state until case 1263 reports otherwise.
		AppStatus.isPaystatus = 0;
		AppStatus.isDis6 = false;
		if (timeLine != null) {
			timeLine.cancel();
			timeLine = null;
		}
		if (timePaycount != null) {
			timePaycount.cancel();
			timePaycount = null;
		}

		if (timePayLast != null) {
			timePayLast.cancel();
			timePayLast = null;
		}

		if (msgReply != null) {
			msgReply.cancel();
			msgReply = null;
		}

		if (freeTalk1 != null) {
			if (freeTalk1.getStatus() != AsyncTask.Status.FINISHED) {
				freeTalk1.cancel(true);
			}
		}
		if (freeTalk2 != null) {
			if (freeTalk2.getStatus() != AsyncTask.Status.FINISHED) {
				freeTalk2.cancel(true);
			}
		}
		if (freeTalk3 != null) {
			if (freeTalk3.getStatus() != AsyncTask.Status.FINISHED) {
				freeTalk3.cancel(true);
			}
		}
		if (freeTalk4 != null) {
			if (freeTalk4.getStatus() != AsyncTask.Status.FINISHED) {
				freeTalk4.cancel(true);
			}
		}

		if (freeTalk5 != null) {
			if (freeTalk5.getStatus() != AsyncTask.Status.FINISHED) {
				freeTalk5.cancel(true);
			}
		}
		if (taksRunnable != null) {
			uiHandler.removeCallbacks(taksRunnable);
		}
		
		AppStatus.ChatRoomTouid = 0;
		AppStatus.ChatRoomHostidx = 0;
		ChatRoom.bindService.setChatLineHandler(null);

	}

	private Runnable taksRunnable;
	/**
	 * Stores and shows a random greeting through hello, then asks the input method to show the
	 * keyboard for the message box. onDestroy removes it from uiHandler.
	 */
	private Runnable welcomRunnable = new Runnable() {

		@Override
		public void run() {

			hello();
			try {
				InputMethodManager im = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(sendOfflineMsg_edit, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private boolean repeatOnclik = true;
	private AlertDialog transactVIPDialog = null;
	private AlertDialog dialog = null;
	/**
	 * Posted 60 s after the first send. If no reply from the partner arrived in that time
	 * (hasResponse stays false), it inserts a host row with status 0 unless selectIsHasHost finds
	 * one.
	 */
	private Runnable insertHostRuunnable = new Runnable() {

		@Override
		public void run() {
			if (!hasResponse) {
				try {
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						boolean isHasHostRec = db
								.selectIsHasHost(hostidx, AppStatus.MYIDX, 0);
						if (!isHasHostRec) {
							db.insertHost(hostidx, Long
									.valueOf(AppStatus.m_LoginUserInfo
											.getUseridx()), 0, System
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
				DebugLog.i(TAG, "主播有回复，不插入不良记录");
			}
		}
	};
	private boolean refundFlag = false;

	/**
	 * 查询订单并展示订单信息
	 */
	private AsyncDataLoader.Callback getOrderAsynTask = new AsyncDataLoader.Callback() {
		// onStart stores the order JSON text, and onFinish treats null as "no refund order".
		// billno, isvip and amount must all be present, or the JSONException is only logged and no
		// dialog appears. An isvip of "0" labels the amount as non-VIP.
		String orderInfo = null;

		@Override
		public void onStart() {
			orderInfo = ChatRoomAPI.getOrder(AppStatus.MYIDX,
					System.currentTimeMillis());
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {

			if (orderInfo == null) {
				if (getActivity() != null) {
					Utility.ToastInfo(getActivity(),
							"抱歉，您暂无退款订单哦！");
				}

			} else {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(orderInfo);
					final String order_num = jsonObject.getString("billno");
					final String order_type = jsonObject.getString("isvip");
					final String order_money = jsonObject.getString("amount");
					final AlertDialog dialog = new AlertDialog.Builder(
							getActivity()).create();
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(0));
					dialog.show();
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					window.setContentView(R.layout.dialog_refund_success);

					final TextView color_text_success = (TextView) window
							.findViewById(R.id.color_text_success);
					SpannableStringBuilder builder = new SpannableStringBuilder(
							color_text_success.getText().toString());
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							Color.RED);
					// Colors characters 29 up to 36 of the success text red. setSpan throws if
					// that text is shorter than 36 characters.
					builder.setSpan(redSpan, 29, 36,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					color_text_success.setText(builder); // 红色文案
					// 订单编号
					TextView order_num_text = (TextView) window
							.findViewById(R.id.order_num_text);
					order_num_text.setText(order_num);
					// 充值用户类型
					TextView order_type_text = (TextView) window
							.findViewById(R.id.order_type_text);
					if (order_type.equals("0")) {
						order_type_text.setText("非VIP用户：" + order_money + " 元");
					} else {
						order_type_text.setText("VIP用户：" + order_money + " 元");
					}

					// 提交订单
					Button submit_btn = (Button) window
							.findViewById(R.id.submit_btn);
					// 重新挑选
					Button try_btn = (Button) window.findViewById(R.id.try_btn);
					submit_btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Thread orderThread = new Thread(new Runnable() {
								@Override
								public void run() {
									// The order is submitted on a plain background thread, and its
									// result is not checked.
									ChatRoomAPI.submitOrder(AppStatus.MYIDX,
											order_num,
											System.currentTimeMillis());
								}
							});
							orderThread.start();

							// The local refund notice is added right after the thread starts,
							// without waiting for the submission. It is not written to the
							// database, so it does not reappear in reloaded history.
							ChatFont cf = new ChatFont();
							cf.fidx = String.valueOf(hostidx);
							cf.fromName = toName;
							cf.sChatContent = "官人，您已成功提交退款申请，请加微信"
									+ AppStatus.weixinreturn
									+ "，退款金额会通过微信红包发还给您。";
							cf.isRefund = true;
							cf.sTime = String.valueOf(System.currentTimeMillis());
							chatListAdapter.addList(cf);
							dialog.dismiss();
						}
					});
					try_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens MainActivity but leaves this dialog and the chat room open,
							// unlike the refund-failure path, which finishes the room first.
							Intent jumpIntent = new Intent(getActivity(),
									MainActivity.class);
							startActivity(jumpIntent);
						}
					});
					// 关闭退款弹窗
					ImageView cancel_image = (ImageView) window
							.findViewById(R.id.cancel_image);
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
	 * 自动添加主播为好友
	 */
	private AsyncDataLoader.Callback asynTaskFriends = new AsyncDataLoader.Callback() {
		// onStart posts the follow request with the user's idx and password. onFinish treats any
		// non-empty reply as success and puts hostidx into AppStatus.myFriendsArray only when it
		// is not already a key; both branches below amount to that check.
		private String result;

		@Override
		public void onStart() {
			long userid = Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx());
			String pwd = AppStatus.m_LoginUserInfo.getPass();
			result = ChatRoomAPI.getInstance().postConcern(userid, pwd,
					String.valueOf(hostidx));

		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			if (!TextUtils.isEmpty(result)) {

				if (AppStatus.myFriendsArray.size() == 0) {
					AppStatus.myFriendsArray.put(hostidx, hostidx);
				} else {
					if (AppStatus.myFriendsArray.indexOfKey(hostidx) < 0) {
						AppStatus.myFriendsArray.put(hostidx, hostidx);
					}

				}
				if (null != ChatRoom.instance)
					Utility.ToastInfo(getActivity(),
							"您已经自动加她为好友");
			}
		}
	};

	private boolean firstSendFlag = true;// 是否第一次点击事件
	private boolean giftFlag = false;// 是否免费赠送第一次发消息礼物
	private ImageView npc;

	/**
	 * Click target that replaces the URLSpans in the refund offer. It keeps the dialog, the
	 * message view and the hidden goto button, so a click can rewrite the message and reveal the
	 * button.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Context context;
		private Dialog dialog;
		private TextView textView;
		private Button button;
		private Resources res;

		MyURLSpan(Context context, Dialog dialog, TextView textView,
				Button button, String url) {
			this.context = context;
			this.dialog = dialog;
			this.mUrl = url;
			this.textView = textView;
			this.button = button;
			res = context.getResources();

		}

		@Override
		public void onClick(View widget) {
			// Clears the highlight background that the tapped widget may keep.
			widget.setBackgroundColor(Color.parseColor("#00000000"));

			// The first click on lingqu starts AsyncFreeTalk type 3 with orderID, which case 102
			// sets. The message text changes at once, before any reply. refundFlag is set only on
			// a ret of "1"; after that, further clicks just toast and close the dialog.
			if (TextUtils.equals(mUrl, "lingqu")) {
				button.setVisibility(View.VISIBLE);
				if (!refundFlag) {
					freeTalk3 = new AsyncFreeTalk((Activity) context, 3, AppStatus.MYIDX,orderID,
							new AsyncFreeTalk.Callback() {

								@Override
								public void onStart() {
								}

								@Override
								public void onPrepare() {
								}

								@Override
								public void onFinish(Object result) {
									if (!TextUtils.isEmpty(result.toString())) {
										try {
											JSONObject jb = new JSONObject(
													result.toString());
											if (jb.has("ret")
													&& TextUtils.equals(
															jb.getString("ret"),
															"1")) {
												if (jb.has("num")) {
													String num = jb
															.getString("num");
													if (!TextUtils
															.isEmpty(num)) {
														freeTalkNum = Integer
																.valueOf(jb
																		.getString("num"));
													}
												}

												refundFlag = true;
											
											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(
													(Activity) context,
													"退币异常!!!",
													0).show();
										}
										
									}
								}
							}, "正在退币中，请稍等...", false);
					freeTalk3.execute();
					textView.setText(Html
							.fromHtml("<h3>官人，</h3>"
									+ "<p>&nbsp;&nbsp;&nbsp;&nbsp;您已成功更换了一次一对一激情私聊的机会，额外赠送给您的2000币也会马上到账，请注意查收！</p>"));
				} else {
					Toast.makeText((Activity) context,
							"您已经成功申请退币，请勿重复操作！", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();

				}
			} else if (TextUtils.equals(mUrl, "kefu")) {
				// Relabels the goto button as chat_room_gotowx. Its handler in showRefund then
				// copies the service id and opens the messaging app.
				button.setText(res.getString(R.string.chat_room_gotowx));
				button.setVisibility(View.VISIBLE);
				textView.setText(Html
						.fromHtml("<h3>官人，</h3>"
								+ "<p>&nbsp;&nbsp;&nbsp;&nbsp;您已复制了我们的客服微信号，接下去要麻烦您去微信上添加她为好友再继续联系啦。给您带来的不便我们深表歉意。</p>"));

			}
		}
	};

	/**
	 * One listener shared by six widgets and dispatched on view id. Widgets it does not know fall
	 * into the empty default branch.
	 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.check_layout:// 点击任务信息框监听
				check_layout.setVisibility(View.GONE);
				// The notice text decides the action: chat_room_check_msg opens SystemTask,
				// chat_room_check_msg2 opens showRefund, and chat_room_check_msg3 only hides the
				// notice. Any other text, such as a pushed event title, runs gotoEvent on the
				// stored events JSON.
				if (TextUtils.equals(check_msg_tv.getText().toString(), getString(R.string.chat_room_check_msg))) {
					// 去系统任务页面
					Intent intent = new Intent(getActivity(), SystemTask.class);

					intent.putExtra("from", "chatroom");
					startActivity(intent);
				} else if (TextUtils.equals(check_msg_tv.getText().toString(), getString(R.string.chat_room_check_msg2))) {
					// 弹出退款
					showRefund(getActivity());// 退款框
				} else if (!TextUtils.equals(check_msg_tv.getText().toString(), getString(R.string.chat_room_check_msg3))) {
					// 验证是否需要点击操作任务
					gotoEvent(events);

				}

				break;

			case R.id.check_close:// 删除框监听
				check_layout.setVisibility(View.GONE);
				break;

			case R.id.openVIP:// openVIP 会员监听
				// Without a connection only a toast is shown. VIP users get the introduction page
				// and others the opening page, both tagged as coming from ChatRoom.
				if (Utility.TaostCheckConnection(getActivity())) {

					Intent jumpIntent;
					if (Utility
							.getStatus(AppStatus.m_LoginUserInfo.getLevel())
							.equals("VIP")) {
						jumpIntent = new Intent(getActivity(),
								VipIntroductionActivity.class);
						jumpIntent.putExtra("from", "ChatRoom");

					} else {
						jumpIntent = new Intent(getActivity(),
								VipOpenActivity.class);
						jumpIntent.putExtra("from", "ChatRoom");

					}
					startActivity(jumpIntent);

				} else {
					Utility.ToastInfo(getActivity(),
							"网络异常，请稍后重试");
				}
				break;

			case R.id.faceView:// 表情按钮监听
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The panel toggle is sent as message 1524 from a thread after 100 ms, so
				// uiHandler handles it after the keyboard hide request has been issued.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
							uiHandler.sendMessage(uiHandler
									.obtainMessage(1524));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				onButtonAddFace();
				break;
			case R.id.sendBtn:// 发送按钮监听
				if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					giftView.setVisibility(View.VISIBLE);
				}
				initTextFont();// 初始化字体信息
				
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!AppStatus.isInRoom) {
					Utility.ToastInfo(getActivity(),
							"抱歉，美女不在家，换个房间吧！");
				}else{
					// sendBtn is disabled during the attempt and enabled again right after. The
					// 500 ms offline send below runs after it is enabled again.
					sendBtn.setEnabled(false);
					String chatContent = sendOfflineMsg_edit.getText().toString();
					if(chatContent == null || chatContent.trim().equals("")){
						sendOfflineMsg_edit.requestFocus();
						Utility.ToastInfo(getActivity(),
								"不能发送空消息....");
						sendOfflineMsg_edit.setText("");
						sendBtn.setEnabled(true);
						
					}else{
						try {
							if (null != ChatRoom.instance)

								if (!ChatRoom.instance.m_RoomInfo2.m_mapUserList
										.containsKey(String.valueOf(toUid))) {
									new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											onButtonSendOfflineMessage(uiHandler);
										}
									}, 500);
								} else {
									if (timeLine == null) {
										timeLine = new TimeLine(4000, 1000);
										timeLine.start();
										onButtonSendMessage();
									} else {
										Utility.ToastInfo(getActivity(),
												"亲，你太快了，让我喘息下！");
									}

								}
							else {
								Utility.ToastInfo(getActivity(),
										"房间加载出错，请退出重新进入");
							}
						} catch (Exception e) {
							e.printStackTrace();

						}
						sendBtn.setEnabled(true);
					}
				}

				break;
			case R.id.npc:
				
				try {
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Same 100 ms pattern as the face button, posting 1525 to toggle the extra-actions
				// panel instead.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(100);
							uiHandler.sendMessage(uiHandler
									.obtainMessage(1525));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Made with the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the fragment. Each message first calls getActivity() to open the per-user
	 * recharge_opera preferences, so the fragment must still be attached when a message arrives.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final SharedPreferences rechargeShare = getActivity()
					.getSharedPreferences(
							"recharge_opera" + AppStatus.MYIDX,
							Context.MODE_PRIVATE);

			switch (msg.what) {
			// 收到视频参数
			case 1260:
				// Acts only when arg1 equals hostidx. obj must be JSON with roomidx, roomip and
				// roomport, and arg2 becomes the partner id used for the video room.
				if (msg.arg1 == hostidx) {
					DebugLog.i(TAG, "收到视频参数，在手机聊天界面准备显示视频");
					String roomJsonStr = (String) msg.obj;
					try {
						JSONObject roomJson = new JSONObject(roomJsonStr);
						String roomidx = roomJson.getString("roomidx");
						String roomip = roomJson.getString("roomip");
						String roomport = roomJson.getString("roomport");
						ChatRoom.instance.toUid = msg.arg2;

						ChatVideo.Roomid = Integer.valueOf(roomidx);
						ChatVideo.onMicID = msg.arg2 + "";
						// 跳转到视频页面
						((ChatRoom) getActivity()).enterRoom(roomip,
								Integer.valueOf(roomport), roomidx);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1125:
				DebugLog.d(TAG, "接受到服务器返回过来的消息");
				ChatFont privateFont = (ChatFont) msg.obj;
				DebugLog.i(
						TAG,
						"ChatLine uiHandler 显示私聊信息 --"
								+ privateFont.fromName
								+ ","
								+ privateFont.toUsername
								+ ","
								+ privateFont.hostfaceurl
								+ ","
								+ privateFont.sChatContent
								+ "\nfromtype:"
								+ privateFont.fontType);
				// A message from toUid to this user sets hasResponse, which stops
				// insertHostRuunnable, and inserts a contact row with status 1 if none exists.
				// Every incoming font is then stamped with hostidx and host_head_url and saved,
				// but only fonts from toUid are shown in the list.
				if (privateFont.fromID == toUid
						&& privateFont.toUserID == Integer
								.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
					hasResponse = true;
					try {
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();
							boolean isHasContactRec = db
									.selectIsHasContactRec(hostidx,
											AppStatus.MYIDX);
							DebugLog.i(TAG, "是否添加最近联系记录  isHasContactRec=>"
									+ isHasContactRec);
							if (!isHasContactRec) {
								db.insertContact(hostidx, privateFont.fromID,
										privateFont.fromName,
										privateFont.sFacePath,
										privateFont.sChatContent, 1, 0, 0, 1,
										Long.valueOf(AppStatus.m_LoginUserInfo
												.getUseridx()), receiveType,
										System.currentTimeMillis());
							}
							db.endTransaction();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
				}
				privateFont.fidx = String.valueOf(hostidx); // 接受的用户idx
				privateFont.hostfaceurl = host_head_url; // 主持人聊天头像地址 即接受聊天人的头像url

				saveChat(privateFont);
				if (privateFont.fromID == toUid) {
					// A reply while MsgReply runs tells it the host answered. If giftFlag is set,
					// it is cleared, item 25 is requested with 1 after 2 s, and TimePaycount
					// starts the 120 s chain. The per-pair firstChat flag is written false so
					// later chats with this host skip the gift.
					if (msgReply != null) {
						msgReply.setReplyFlag(true);// 主播已经回复
						if (giftFlag) {
						    giftFlag = false;
							if (null != ChatRoom.instance.m_Socket
									&& AppStatus.isInRoom) {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if (null != ChatRoom.instance
												&& ChatRoom.instance.m_Socket != null
												&& AppStatus.isInRoom)
											ChatRoom.instance.m_Socket
													.conferItem(25,
															AppStatus.ChatRoomTouid,
															1);
									}
								}, 2000);
							}
							
							timePaycount = new TimePaycount(120 * 1000, 1000);
							timePaycount.start();
							
							// 成功送过以后,就改变标志位,不再免费送过
							SharedPreferences.Editor edit = firstChatSP.edit();
							edit.putBoolean(new StringBuilder(String
									.valueOf(AppStatus.MYIDX)).append(hostidx)
									.toString(), false);
							edit.commit();
						}
						

					}
				}
				if (privateFont.fromID == toUid && chatListAdapter != null) {
					chatListAdapter.addList(privateFont);
					// 刷新列表
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}

				break;

			// 点击充值响应
			case 101:

				// room_exit is made clickable again. The payment-record contact is inserted once
				// per user, guarded by isHasRecharge, and the flag is written only after the
				// insert. Pay type 2 builds or reshows the recharge dialog, and other types show
				// nothing.
				if (!ChatRoom.room_exit.isClickable()) {
					ChatRoom.room_exit.setClickable(true);
				}

				Context con_room = (Context) msg.obj;
				// 首次充值时添加支付记录联系人
				if (!rechargeShare.getBoolean("isHasRecharge", false)) {
					try {
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();
							db.insertContact(
									AppStatus.MYIDX,
									0L,
									"支付记录",
									"recharge_headurl",
									"点击查看您的支付记录！",
									0,
									0,
									0,
									0,
									AppStatus.MYIDX,
									0,
									System.currentTimeMillis());

							db.endTransaction();
							SharedPreferences.Editor et = rechargeShare.edit();
							et.putBoolean("isHasRecharge", true);
							et.commit();
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
				}
				switch (AppStatus.mPayInfo.type) {

				case 2:// 弹出聊天内容充值窗
					
					if (dialog == null) {
						showPayAlipay(con_room);
					} else {
						if (!dialog.isShowing()) {
							dialog.show();
						}
					}
					break;
				}
				break;
			// 充值成功
			case 102:
				if (!ChatRoom.room_exit.isClickable()) {
					ChatRoom.room_exit.setClickable(true);
				}

				// Acts only while isOnHook. Type 1 sets level 11 and type 2 sets pay status 2. The
				// contact status becomes 2, and the payment-record and customer-service contacts
				// are each inserted once. The matching dialog closes before onButtonSendMessage
				// resends with flag 3 or 2.
				if (AppStatus.isOnHook) {
					if (AppStatus.dialog != null) {
						AppStatus.dialog.dismiss();
						AppStatus.dialog = null;
					}
					
					ChatRoom.instance.isRecharge = true;
					//payType = 1,Vip充值
					if (AppStatus.mPayInfo.type == 1) {						
						AppStatus.m_LoginUserInfo.setLevel(11);
						
					} else if (AppStatus.mPayInfo.type == 2) {// 充值成功
						AppStatus.isPaystatus = 2;
					}
					
					if (ChatRoom.instance != null && ChatRoom.instance.m_Socket != null
							&& AppStatus.isInRoom)
						ChatRoom.instance.m_Socket.getRefreshCoinNum();
				
					try {
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();
							db.updateContactStatus(ChatRoom.hostidx,
									AppStatus.MYIDX, 2);
							db.endTransaction();
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}

					if (!rechargeShare.getBoolean("isHasRecharge", false)) {
						try {
							synchronized (AppStatus.SQL_LOCK) {
								db.open();
								db.beginTransaction();
								db.insertContact(AppStatus.MYIDX,
										0L,
										"支付记录",
										"recharge_headurl",
										"点击查看您的支付记录！",
										0,
										0,
										0,
										0,
										AppStatus.MYIDX,
										0,
										System.currentTimeMillis());

								db.endTransaction();
								SharedPreferences.Editor et = rechargeShare
										.edit();
								et.putBoolean("isHasRecharge", true);
								
								et.commit();
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.close();
						}
					}

					if (!rechargeShare.getBoolean("isHasCustomer", false)) {
						try {
							synchronized (AppStatus.SQL_LOCK) {
								db.open();
								db.beginTransaction();
								db.insertContact(AppStatus.MYIDX,
										0L,
										getResources().getString(
												R.string.meme_customer),
										"caller_headurl",
										"官人，我是您的私人高级客服-小么。",
										0,
										0,
										0,
										0,
										AppStatus.MYIDX,
										0,
										System.currentTimeMillis());

								db.endTransaction();
								SharedPreferences.Editor et = rechargeShare
										.edit();
								et.putBoolean("isHasCustomer", true);
								et.commit();
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.close();
						}
					}
					if (AppStatus.mPayInfo.type == 1) {
						if (transactVIPDialog != null
								&& transactVIPDialog.isShowing()) {
							transactVIPDialog.dismiss();
							transactVIPDialog.cancel();
							transactVIPDialog = null;
						}
						onButtonSendMessage(3);
					} else if (AppStatus.mPayInfo.type == 2) {
						// Kept for the lingqu action in MyURLSpan, which sends this order id with
						// its AsyncFreeTalk type 3 request.
						orderID = AppStatus.mPayInfo.orderID;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog.cancel();
							dialog = null;
						}
						onButtonSendMessage(2);
					}
					
					if (ChatRoom.instance != null && ChatRoom.instance.m_Socket != null
							&& AppStatus.isInRoom) {
						ChatRoom.instance.m_Socket.getRefreshCoinNum();
					}
				}

				break;

			case 1136:
				if (!AppStatus.isInRoom) {
					Utility.ToastInfo(getActivity(),
							"抱歉，美女不在家，换个房间吧！");
				}
				break;
			case 1134:
				if (null != ChatRoom.instance) {
					if (null != ChatRoom.instance.user) {
						if (Utility
								.getStatus(ChatRoom.instance.user.level)
								.equals("美女主持")) {
							if (hostidx != (int) AppStatus.MYIDX) {
								try {
									synchronized (AppStatus.SQL_LOCK) {
										db.open();
										db.beginTransaction();
										boolean isHasContactRec = db
												.selectIsHasContactRec(
														hostidx,
														AppStatus.MYIDX);
										DebugLog.i(
												TAG,
												"是否添加最近联系记录  isHasContactRec=>"
														+ isHasContactRec);
										if (isHasContactRec) {
											db.updateContactTime(hostidx,
													AppStatus.MYIDX);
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
					}
				}
				break;
			// 房间扣费查询结果
			case 1263:
				DebugLog.e(
						"devtrace",
						msg.arg2 + "房间扣费查询" + "===>" + msg.arg1
								+ "当前登录的账号"
								+ AppStatus.m_LoginUserInfo.getUsername());
				// Unless setFreeFlag has run, arg1 sets the pay state directly: 0 clears isDis6
				// and isDis4, 1 sets pay status 1 and isDis4, and 2 sets pay status 2 and isDis6.
				// Any other arg1 changes nothing. Afterwards a pending event notice is shown, or
				// the default notice is scheduled.
				if (!payStateChange) {
					if (msg.arg1 == 0) {
						AppStatus.isPaystatus = 0;
						AppStatus.isDis6 = false;
						AppStatus.isDis4 = false;
					} else if (msg.arg1 == 1) {
						AppStatus.isPaystatus = 1;
						AppStatus.isDis6 = false;
						if (ChatRoom.instance != null) {
							ChatRoom.instance.isRecharge = true;
						}
						AppStatus.isDis4 = true;
					} else if (msg.arg1 == 2) {
						if (ChatRoom.instance != null) {
							ChatRoom.instance.isRecharge = true;
						}
						AppStatus.isPaystatus = 2;
						AppStatus.isDis6 = true;
					}
				}
				events = getEventMsg();
				if (!TextUtils.isEmpty(events)) {
					pushEvent();
				} else {
					ifShowTask();
				}
				break;
			case 1268:
				Utility.ToastInfo(getActivity(),
						"对方不在线，无法聊天");
				break;

			case 1267:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only stores the status field. A reply without it throws JSONException, which
					// is logged, and the old value is kept.
					status = jsonObject.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1524:// 表情按钮点击

				// If both the panel and the face grid are showing, everything closes and the gift
				// icon returns. Otherwise the grid is shown, the extra actions are hidden and the
				// gift icon is hidden.
				if (faceLayout.getVisibility() == View.VISIBLE
						&& faceTable.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
					room_complain.setVisibility(View.GONE);
					room_openVIP.setVisibility(View.GONE);
					giftView.setVisibility(View.VISIBLE);
				} else if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.VISIBLE);
					room_complain.setVisibility(View.GONE);
					room_openVIP.setVisibility(View.GONE);
					giftView.setVisibility(View.GONE);
				} else {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.VISIBLE);
					room_complain.setVisibility(View.GONE);
					room_openVIP.setVisibility(View.GONE);
					giftView.setVisibility(View.GONE);
				}
				break;

			case 1525://特殊功能
				// If the panel shows with both extra actions, everything closes. Otherwise the
				// panel shows the complaint and VIP actions in place of the face grid, and the
				// gift icon is hidden.
				if (faceLayout.getVisibility() == View.VISIBLE
						&& room_complain.getVisibility() == View.VISIBLE
						&& room_openVIP.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
					faceTable.setVisibility(View.GONE);
					room_complain.setVisibility(View.GONE);
					room_openVIP.setVisibility(View.GONE);
					giftView.setVisibility(View.VISIBLE);
				} else if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.GONE);
					room_complain.setVisibility(View.VISIBLE);
					room_openVIP.setVisibility(View.VISIBLE);
					giftView.setVisibility(View.GONE);
				} else {
					faceLayout.setVisibility(View.VISIBLE);
					faceTable.setVisibility(View.GONE);
					room_complain.setVisibility(View.VISIBLE);
					room_openVIP.setVisibility(View.VISIBLE);
					giftView.setVisibility(View.GONE);
				}
				break;

			case 1928: // 回调绑定手机的状态
				// Result of binding a mobile number. The BINDFLAG extra is removed from the
				// activity's Intent. On success, AsyncFreeTalk type 1 refreshes freeTalkNum and
				// runs makeFreeTalk while it is positive. On failure, three prompts are appended
				// to the last message.
				boolean bindflag = (Boolean) msg.obj;
				if (null != AppStatus.chatroomApplication.getIntent()
						&& AppStatus.chatroomApplication.getIntent().hasExtra(
								"BINDFLAG")) {
					AppStatus.chatroomApplication.getIntent().removeExtra(
							"BINDFLAG");
				}
				if (bindflag) {
					freeTalk1 = new AsyncFreeTalk(getActivity(), 1, AppStatus.MYIDX,
							new AsyncFreeTalk.Callback() {

								@Override
								public void onStart() {
								}

								@Override
								public void onPrepare() {
								}

								@Override
								public void onFinish(Object result) {
									if (!TextUtils.isEmpty(result.toString())) {
										try {
											JSONObject jb = new JSONObject(
													result.toString());
											if (jb.has("ret")
													&& TextUtils.equals(
															jb.getString("ret"),
															"1")) {
												if (jb.has("num")) {
													String num = jb
															.getString("num");
													if (TextUtils
															.isEmpty(num)) {
														return;
													}
													freeTalkNum = Integer
															.valueOf(jb
																	.getString("num"));
													if (freeTalkNum > 0) {
														makeFreeTalk();
													} else {

														Toast.makeText(
																getActivity(),
																"您今天的免费次数已用完，谢谢。",
																Toast.LENGTH_SHORT)
																.show();
													}

												}

											}
										} catch (JSONException e) {
											e.printStackTrace();
											Toast.makeText(
													getActivity(),
													"验证异常!!!",
													0)
													.show();
										}

									}
								}
							}, "正在绑定中，请稍等...", false);
					freeTalk1.execute();
				} else {
					if (null != chatListAdapter) {
						List<ChatFont> list = chatListAdapter.getList();
						List<String> showMsg = list
								.get(list.size() - 1).getShowMsgs();
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_17)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_17_btn))
								.toString());
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_1)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_1_btn))
								.toString());
						showMsg.add(new StringBuilder(String.valueOf(res
								.getString(R.string.chat_room_msg_2)))
								.append(" ")
								.append(res.getString(R.string.chat_room_msg_2_btn))
								.toString());
						chatListAdapter.notifyDataSetChanged();
						msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}
				break;

			case 1925: // 规定的回调msg.what号，便于统一管理和查阅
				// Dispatches a prompt button by the string in obj: smspay, transactVIP, refund,
				// gift and freeTalk each open their flow, and any other string does nothing. The
				// fromType extra is removed first.
				String fromType = (String) msg.obj; // 回调返回的参数

				if (null != AppStatus.chatroomApplication
						.getIntent()
						&& AppStatus.chatroomApplication.getIntent()
								.hasExtra("fromType")) {
					AppStatus.chatroomApplication.getIntent()
							.removeExtra("fromType");

				}
				if (TextUtils.equals(fromType, "smspay")) {
					smsPay();
				} else if (TextUtils.equals(fromType, "transactVIP")) {
					showTransactVIP(getActivity());
				} else if (TextUtils.equals(fromType, "refund")) {
					showRefund(getActivity());// 弹出退款
				} else if (TextUtils.equals(fromType, "gift")) {
					chatLineListener.showGiftView();
				} else if (TextUtils.equals(fromType, "freeTalk")) {
					makeFreeTalk();
				}
				break;
			case 1926: // 规定的回调msg.what号，便于统一管理和查阅
				String sysinfo = (String) msg.obj; // 回调返回的参数

				if (null != AppStatus.chatroomApplication
						.getIntent()
						&& AppStatus.chatroomApplication.getIntent()
								.hasExtra("fromType")) {
					AppStatus.chatroomApplication.getIntent()
							.removeExtra("fromType");

				}
				// Only this exact insufficient-coins notice stops both payment timers, so no
				// further item 25 requests follow, and appends msg_13 under the last message.
				if (TextUtils.equals(sysinfo, "您的币不足，请充值!")) {
					if (timePaycount != null) {
						timePaycount.cancel();
						timePaycount = null;
					}
					if (timePayLast != null) {
						timePayLast.cancel();
						timePayLast = null;
					}
					List<ChatFont> list = chatListAdapter.getList();
					List<String> msg1 = list.get(list.size() - 1)
							.getShowMsgs();
					msg1.add(new StringBuilder(String.valueOf(res
							.getString(R.string.chat_room_msg_13)))
							.append(" ")
							.append(res.getString(R.string.chat_room_msg_13_btn))
							.toString());
					chatListAdapter.notifyDataSetChanged();
					msglist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				break;
			case 1929: // 规定的回调msg.what号，便于统一管理和查阅
				((Boolean) msg.obj).booleanValue();

				if (null != AppStatus.chatroomApplication
						.getIntent()
						&& AppStatus.chatroomApplication.getIntent()
								.hasExtra("RECHARGEFLAG")) {
					AppStatus.chatroomApplication.getIntent()
							.removeExtra("RECHARGEFLAG");

				}
				break;
			}
		}
	};

	public interface ChatLineListener {
		public void showGiftView();

		public void gotoEventRoom(String roomid);
	}

	/**
	 * Started with 120000 ms when the host first replies. Its finish requests item 25 with 2 and
	 * starts TimePayLast, so if the timers run their full length, requests 1, 2 and 3 go out about
	 * 2 s, 120 s and 240 s after the reply.
	 */
	class TimePaycount extends CountDownTimer {

		public TimePaycount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (null != ChatRoom.instance && ChatRoom.instance.m_Socket != null
					&& AppStatus.isInRoom)
				ChatRoom.instance.m_Socket.conferItem(25, AppStatus.ChatRoomTouid,
						2);
			try {
				if (timePayLast == null) {
					timePayLast = new TimePayLast(120 * 1000, 1000);
					timePayLast.start();
				}
			} catch (Exception e) {
				if (timePayLast != null) {
					timePayLast.cancel();
					timePayLast = null;
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
		}
	}

	class TimePayLast extends CountDownTimer {

		public TimePayLast(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Sends the third and last item 25 request, then clears its own field so nothing else
			// refers to the finished timer.
			if (ChatRoom.instance.m_Socket != null
					&& AppStatus.isInRoom)
				ChatRoom.instance.m_Socket.conferItem(25, AppStatus.ChatRoomTouid,
						3);
			if (timePayLast != null) {
				timePayLast.cancel();
				timePayLast = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
		}
	}

	/**
	 * Send throttle. onFinish clears timeLine so the send click accepts the next message once the
	 * 4 s have run out.
	 */
	class TimeLine extends CountDownTimer {

		public TimeLine(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			timeLine.cancel();
			timeLine = null;
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
		}
	}

	/**
	 * Watches a 60 s window for a host reply. Before a reply, the tick with 30 whole seconds left
	 * calls msgReplyAction with flag 1. After setReplyFlag(true), the first tick sends flag 2 or 3
	 * and records the seconds left in replyTime. At finish, flag 0 is sent only if replyTime is
	 * still 0.
	 */
	class MsgReply extends CountDownTimer {
		private boolean flag = false;
		private int replyTime = 0;
		private int type = -1;

		public MsgReply(long millisInFuture, long countDownInterval, int type) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.type = type;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (replyTime == 0) {
				msgReplyAction(type, 0);
			}

		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			if (flag) {
				if (replyTime == 0) {
					// Example: a reply with 45 s left sends flag 2 and stores 45, and one with 12
					// s left sends flag 3. A reply on a tick with under 1 s left stores 0, so
					// onFinish also sends flag 0.
					if ((millisUntilFinished / 1000) >= 30) {
						msgReplyAction(type, 2);
					} else if ((millisUntilFinished / 1000) <= 30) {
						msgReplyAction(type, 3);
					}
					replyTime = (int) (millisUntilFinished / 1000);

				}
			} else {
				if ((millisUntilFinished / 1000) == 30) {
					msgReplyAction(type, 1);
				}
			}

		}

		private void setReplyFlag(boolean flag) {
			this.flag = flag;
		}
	}

}
