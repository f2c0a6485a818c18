/*
 * Shows a scripted customer-service chat. After a 500 ms delay a greeting from a fixed service
 * sender appears. Each message the user sends is checked, appended to the shared tFontlist,
 * answered at once by a canned reply, and 2000 ms later by a refund hint naming
 * AppStatus.weixinreturn. Every list change builds a new ComplainListAdapter over tFontlist, and
 * tapping the refund hint row copies that ID and opens the Weixin app. A face button toggles an
 * emoji grid whose picks go into the edit box as inline images.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.entity.Face;
import whisper.util.StringFunction;
import whisper.util.Utility;
import whisper.view.ComplainListAdapter;
import whisper.view.GridAdapter;
import whisper.view.TitleView;

/**
 * One onClick serves both the send button and the face button, told apart by view ID.
 */
public class ComplainActivity extends Activity implements View.OnClickListener {
	private ComplainListAdapter adapter = null;
	private ListView chatlist = null;
	private View title = null;
	private EditText sendOfflineMsg_edit = null;
	private Button sendBtn;
	private ImageView faceView = null;
	private ImageView npc = null;
	private GridView chatFaceGridView = null;
	private GridAdapter faceAdapter = null;
	private RelativeLayout chatFaceLayout;
	/**
	 * Text of the last accepted message; a new message equal to it, ignoring case, is refused.
	 */
	private String priMessage = "";
	private IWXAPI mWeixinAPI;// 微信的接口
	/**
	 * Holds every row shown in chatlist, from the user and from the service sender; each adapter
	 * is built over this list, and the item-click listener indexes it by position.
	 */
	private ArrayList<ChatFont> tFontlist = new ArrayList<ChatFont>();
	private InputMethodManager imm;
	private LinearLayout chatoffline; // 发送私信布局
	private PDataBase db = null;// 微谣数据库操作类

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.complain);
		// Created before any click can reach onButtonSendMessage, which opens and closes it on
		// each send.
		db = new PDataBase(ComplainActivity.this);
		getView();
		initTitle();
	}

	private void getView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		title = findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		chatlist = (ListView) findViewById(R.id.chatlist);// 聊天消息列表
		// 发送私信编辑框
		sendOfflineMsg_edit = (EditText) findViewById(R.id.sendedit);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setVisibility(View.VISIBLE);
		faceView = (ImageView) findViewById(R.id.faceView);
		sendBtn.setOnClickListener(this);
		faceView.setOnClickListener(this);
		chatFaceLayout = (RelativeLayout) findViewById(R.id.chatFaceLayout);
		chatFaceGridView = (GridView) findViewById(R.id.chatFaceGridView);// 获得把表情图片显示到网格上面
		npc = (ImageView) findViewById(R.id.npc);
		npc.setVisibility(View.GONE);
		chatoffline = (LinearLayout) findViewById(R.id.chatoffline);
		chatoffline.setVisibility(View.VISIBLE);

        // The greeting is added on the main thread after 500 ms; until then chatlist has no
        // adapter.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
            	getData(" 您好，么么001客服为您服务。");
				adapter = new ComplainListAdapter(ComplainActivity.this, tFontlist);
				chatlist.setAdapter(adapter);
            }}, 500);

		// 点击退款提示时复制微信号并打开微信
		chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight into tFontlist because every adapter set on chatlist
				// wraps that same list.
				String str = tFontlist.get(position).sChatContent;
				String wxtext = "如果您确实需要退款，请加微信" + AppStatus.weixinreturn + "，我们的客服人员会为您办理退款服务！";
				// Only the refund hint row matches, since this rebuilds the exact text that
				// onClick adds after 2000 ms.
				if (str.contains(wxtext)) {
					// The API object is created on the first matching tap and reused after that.
					if (mWeixinAPI == null) {
						mWeixinAPI = WXAPIFactory.createWXAPI(ComplainActivity.this, "YOUR_WEIXIN_APP_ID", false);
					}
					// When the app is not installed, nothing is copied and only a long toast is
					// shown.
					if (mWeixinAPI.isWXAppInstalled()) {
						Utility.ToastInfo(ComplainActivity.this, "微信号已复制");
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(AppStatus.weixinreturn);
						mWeixinAPI.openWXApp();
						System.gc();
					} else {
						Toast.makeText(ComplainActivity.this, "没有安装微信,无法执行此操作!", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Appends one row from the fixed service sender to the logged-in user, stamped with the
	 * current time, and returns the same shared list.
	 */
	private ArrayList<ChatFont> getData(String content) {
		ChatFont tFont = new ChatFont();

		tFont.fromName = "么么客服001";
		tFont.fromID = 123123;
		tFont.fidx = "10000";
		tFont.toUsername = AppStatus.m_LoginUserInfo.getNickname();
		// Integer.valueOf throws NumberFormatException if the user index text is not a decimal
		// number.
		tFont.toUserID = Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx());

		Long tf = System.currentTimeMillis();
		tFont.sTime = Utility.formatDate(tf, "yyyy-MM-dd HH:mm:ss");
		tFont.sChatContent = content;
		tFontlist.add(tFont);

		return tFontlist;
	}

	/**
	 * The back button on the title bar does the same as the hardware back key: it restarts the
	 * chat room's intent when one is stored, then closes this screen.
	 */
	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "与么么客服001私聊中", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.chatroomApplication != null) {
					startActivity(AppStatus.chatroomApplication.getIntent());
					finish();
				} else {
					ComplainActivity.this.finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is handled; the event is still passed on to the
		// default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (AppStatus.chatroomApplication != null) {
				startActivity(AppStatus.chatroomApplication.getIntent());
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when the
	 * message comes from the worker thread in onClick.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1524:
				// If the panel and the grid are both visible, both are hidden; in every other case
				// both are shown, so repeated taps on the face button toggle the grid.
				if (chatFaceLayout.getVisibility() == View.VISIBLE && chatFaceGridView.getVisibility() == View.VISIBLE) {
					chatFaceLayout.setVisibility(View.GONE);
					chatFaceGridView.setVisibility(View.GONE);
				} else if (chatFaceLayout.getVisibility() == View.VISIBLE) {
					chatFaceLayout.setVisibility(View.VISIBLE);
					chatFaceGridView.setVisibility(View.VISIBLE);
				} else {
					chatFaceLayout.setVisibility(View.VISIBLE);
					chatFaceGridView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.faceView:
			try {
				// The catch also covers a screen with no focused view.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The 100 ms pause gives the keyboard time to start hiding before message 1524 toggles
			// the face grid.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
						handler.sendMessage(handler.obtainMessage(1524));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}).start();
			// The grid adapter is built only on the first tap; later taps only toggle visibility.
			onButtonAddFace();
			break;
		case R.id.sendBtn:
			// Disabled while the send is handled and re-enabled on every exit from this case.
			sendBtn.setEnabled(false);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			String chatContent = sendOfflineMsg_edit.getText().toString().trim();
			chatFaceLayout.setVisibility(View.GONE);
			chatFaceGridView.setVisibility(View.GONE);
			// Whitespace-only input is trimmed to an empty string and refused with a toast.
			if (chatContent == null || chatContent.trim().equals("")) {
				sendOfflineMsg_edit.requestFocus();
				Utility.ToastInfo(ComplainActivity.this, "不能发送空消息....");
				sendOfflineMsg_edit.setText("");
				sendBtn.setEnabled(true);
				break;
			}
			// Only a line that onButtonSendMessage added to the list is answered.
			int count = tFontlist.size();
			// Either appends the user's row or shows a toast and returns without adding it.
			onButtonSendMessage();
			if (tFontlist.size() == count) {
				sendBtn.setEnabled(true);
				break;
			}

			// The canned reply is added at once. The refund hint follows 2000 ms later, so a
			// second quick send can place its rows between them.
			getData("如果您对当前主播不满意，可以尝试联系其他主播。");
			adapter = new ComplainListAdapter(this, tFontlist);
			chatlist.setAdapter(adapter);
			new Handler().postDelayed(new Runnable(){
	            @Override
	            public void run() {
	            	getData("如果您确实需要退款，请加微信"+AppStatus.weixinreturn+"，我们的客服人员会为您办理退款服务！");
					adapter = new ComplainListAdapter(ComplainActivity.this, tFontlist);
					chatlist.setAdapter(adapter);
					// Scrolls to the last row so the newest message shows.
					chatlist.setSelection(adapter.getCount());
	            }}, 2000);
			sendBtn.setEnabled(true);
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void onButtonSendMessage() {
		try {
			ChatFont tFont = new ChatFont();
			tFont.fromID = Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
			tFont.fromIDX = (int) AppStatus.MYIDX;
			tFont.fromName = AppStatus.m_LoginUserInfo.getNickname();
			tFont.toUserID = 10000;
			tFont.toUsername = "10000";
			tFont.roomidx = 10000;
			tFont.fontType = 1;
			tFont.fidx = String.valueOf(AppStatus.MYIDX);

			String str = StringFunction.FilterHtml(Html.toHtml(sendOfflineMsg_edit.getText()));
			str = StringFunction.UnicodeToGBK2(str);
			// Each inserted face becomes one img tag in the HTML, so 10 faces pass and 11 are
			// refused.
			if (StringFunction.CountSubString(str, "<img src=") > 10) {
				Utility.ToastInfo(this, "表情数不能超过10个");
				return;
			}
			// The 400-character limit is checked after FilterFace, on the same text that is stored
			// and shown.
			str = Utility.FilterFace(str);
			if (str.length() > 400) {
				Utility.ToastInfo(this, "聊天内容最多能发送400个字");
				return;
			}

			// After sending "Hi", a next message of "hi" is refused; priMessage changes only when
			// a message is accepted.
			if (priMessage.equalsIgnoreCase(str)) {
				Utility.ToastInfo(this, "前后两句的聊天内容不能相同!");
				return;
			}
			tFont.sChatContent = str;
			priMessage = str;
			tFont.sFacePath = AppStatus.m_LoginUserInfo.getHeadurl();
			tFont.sFontType = "Times New Roman";
			Long tf = System.currentTimeMillis();
			tFont.sTime = Utility.formatDate(tf, "yyyy-MM-dd HH:mm:ss");
			tFontlist.add(tFont);
			adapter = new ComplainListAdapter(this, tFontlist);
			chatlist.setAdapter(adapter);
			chatlist.setSelection(adapter.getCount());
			sendOfflineMsg_edit.setText("");

			// The row text is the two push_meme_to_Money strings joined around
			// AppStatus.weixinreturn; the other arguments are passed as they stand.
			synchronized (this) {
				db.open();
				db.beginTransaction();
				db.insertMeme(-1001, Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), "么么小秘书", 
						"", this.getResources().getString(R.string.push_meme_to_Money).trim() + AppStatus.weixinreturn + this.getResources().getString(R.string.push_meme_to_Money2).trim(), 
						"", 0, "0", "0", "0", "0", 0, -5000);
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs on every exit, including the early returns after a toast.
			db.close();
		}

	}

	/**
	 * Builds the face grid lazily, once per activity.
	 */
	protected void onButtonAddFace() {
		if (faceAdapter == null) {
			initFaceGridView();
		}
	}

	private void initFaceGridView() {
		List<Integer> resIDs = new ArrayList<Integer>();
		for (Face face : AppStatus.faceList) {
			// Drops the last four characters of the file name, so "x.png" looks up the raw
			// resource "x"; getIdentifier gives 0 when none exists, and those faces are skipped.
			int id = getResources().getIdentifier(face.sFilePath.substring(0, face.sFilePath.length() - 4), "raw", getPackageName());
			if (id > 0) {
				resIDs.add(id);
			}
		}
		faceAdapter = new GridAdapter(this, resIDs);
		faceAdapter.setBackColor(0);
		faceAdapter.setImageSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		chatFaceGridView.setAdapter(faceAdapter);
		chatFaceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked item's string form is parsed as the resource ID passed to
				// onClick_InsertFace.
				onClick_InsertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
			}
		});

	}

	/**
	 * 将表情图片显示在编辑框指定位置
	 * 
	 * @param drawResID
	 *            表情图片的资源ID
	 */
	protected void onClick_InsertFace(int drawResID) {
		// The img source is the resource ID as text, which msgImageGetter parses back into a
		// drawable.
		CharSequence cs1 = Html.fromHtml("<img src='" + drawResID + "'/>", msgImageGetter, null);
		int index = sendOfflineMsg_edit.getSelectionStart();
		Editable etb = sendOfflineMsg_edit.getText();
		int length = etb.length();
		// With the cursor in the middle, the text is rebuilt as head, image, tail; "ab" with the
		// cursor at 1 becomes "a", image, "b".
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
		// The image takes one character of text, so the cursor moves just past it; for the example
		// above it lands at 2.
		sendOfflineMsg_edit.setSelection(index + 1);
	}

	/**
	 * Parses the source as a resource ID and sizes the drawable to 45 by 45 pixels; if loading
	 * runs out of memory it returns null.
	 */
	public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = getResources().getDrawable(id);
				d.setBounds(0, 0, 45, 45);
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

}
