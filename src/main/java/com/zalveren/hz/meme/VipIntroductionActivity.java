/*
 * Screen with a title bar, a text line computed once from the login's expiry time, and a WebView
 * that loads a fixed explanation page. Links stay inside the WebView. Back, from the title button
 * or the key, walks the page history before leaving. When the screen was opened from a chat room,
 * back relaunches the recorded room first.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import whisper.application.AppStatus;
import whisper.exception.NetAPIException;
import whisper.util.Utility;
import whisper.view.TitleView;

/**
 * The page VIP users get instead of VipOpenActivity: the days left of their membership and the
 * VIP explanation page. Opened with "from" = "ChatRoom", going back returns to that room.
 */
public class VipIntroductionActivity extends Activity {
	private WebView mWebView = null;
	private TextView vipDaysText = null;
	/**
	 * Null unless the intent carried the from extra; goBack compares it to ChatRoom.
	 */
	private String from = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_webview);
		if (getIntent().hasExtra("from")) {
			from = getIntent().getExtras().getString("from");
		}
		initTitle();

		vipDaysText = (TextView) findViewById(R.id.tv_text);
		vipDaysText.setText(getExpireText());

		mWebView = (WebView) findViewById(R.id.webView1);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.loadUrl("http://pages.example/vip/explain.html");
	}

	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "VIP特权", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * The same reading of expireTime ("yyyy-MM-dd HH:mm:ss") as ChatLine's VIP notice: whole days
	 * left, "365" when the server sent no expiry time, the VIP-expired notice once it has passed.
	 */
	private String getExpireText() {
		String expireTime = AppStatus.m_LoginUserInfo.getExpireTime();
		String days = "365";
		if (!TextUtils.isEmpty(expireTime)) {
			try {
				Date expireDate = Utility.parseDate(expireTime, "yyyy-MM-dd HH:mm:ss");
				long nowTime = System.currentTimeMillis();
				if (nowTime >= expireDate.getTime()) {
					return getResources().getString(R.string.chat_room_msg_5);
				}
				// Whole days come from integer division: an expiry 2.5 days ahead gives 2, and one
				// 20 hours ahead gives 0.
				days = String.valueOf((expireDate.getTime() - nowTime) / (1000 * 3600 * 24));
			} catch (NetAPIException e) {
				e.printStackTrace();
				// An expiry time that cannot be parsed is shown as its raw text in place of the
				// day count.
				days = expireTime;
			}
		}
		// chat_room_msg_4 is used as a format string with the days text as its single argument.
		return String.format(getResources().getString(R.string.chat_room_msg_4), days);
	}

	/**
	 * Back goes through the page history first; then, when opened from a chat room that is still
	 * recorded, that room is brought back before this screen finishes.
	 */
	private void goBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			// TextUtils.equals treats a null from as not equal, so without the extra the room is
			// not relaunched.
			if (AppStatus.chatroomApplication != null && TextUtils.equals(from, "ChatRoom")) {
				Intent intent = AppStatus.chatroomApplication.getIntent();
				startActivity(intent);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the activity never takes the default finish path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links are swallowed without loading, and every other link loads in this
			// WebView; returning true keeps navigation out of other apps.
			if (url.indexOf("tel:") < 0) {
				view.loadUrl(url);
			}
			return true;
		}
	}
}
