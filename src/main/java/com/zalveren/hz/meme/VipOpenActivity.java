/*
 * Shows a VIP explanation page in a WebView and lets the user pick one of two packages, then a
 * payment method that creates an order through PayCenter. Choosing a package stores payAmount,
 * payCash and payExt and swaps the package panel for the payment panel; cancelling zeroes them and
 * swaps back. Back navigation, from the title button or the back key, first walks the WebView
 * history. Next it returns to the chat room when opened with from set to "ChatRoom" and
 * AppStatus.chatroomApplication exists, and then finishes.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import whisper.application.AppStatus;
import whisper.util.PayCenter;
import whisper.view.TitleView;

@SuppressLint({"SetJavaScriptEnabled", "NewApi" })
public class VipOpenActivity extends Activity implements View.OnClickListener {
	
	private String TAG = "VipOpenActivity";
	private WebView mWebView=null;	
	private LinearLayout vip_open_linearlayout = null;
	private LinearLayout ll_pay_vip_100 = null;
	private LinearLayout ll_pay_vip_200 = null;
	private LinearLayout vip_pay_method_linearlayout = null;
	private LinearLayout payAlipay = null;
	private LinearLayout payWechat = null ;
	private TextView vip_payinfo_text = null;
	private TextView payCancel = null;	
	private PayCenter mPayCenter;
	private IWXAPI mWeixinAPI;

	// payType stays 1 throughout; the other three stay zero until a package is chosen, and
	// payCancel resets them to zero.
	private int payType = 1;
	private int payAmount = 0;
	private int payCash = 0;
	private int payExt	= 0; 
	// Filled from the optional "from" extra; it stays null when the extra is absent, and the back
	// checks treat null as not coming from the chat room.
	private String from=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.vip_open_webview);
		mPayCenter = new PayCenter(this, null);
		
		initTitle();	
		
		if(getIntent().hasExtra("from")){
			from=getIntent().getExtras().getString("from");
		}
		
		mWebView =(WebView)findViewById(R.id.webView1);
		WebSettings webSettings= mWebView.getSettings();
		webSettings.setSupportZoom(true);       
		webSettings.setBuiltInZoomControls(false); 
		mWebView.getSettings().setSupportMultipleWindows(true); 
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		mWebView.getSettings().setSupportMultipleWindows(true);
		// Links go through HelloWebViewClient so they stay inside this WebView.
		mWebView.setWebViewClient(new HelloWebViewClient());
	     mWebView.loadUrl("http://pages.example/vip/explain.html");
		vip_open_linearlayout = (LinearLayout) findViewById(R.id.vip_open_linearlayout);
		ll_pay_vip_100 = (LinearLayout) findViewById(R.id.ll_pay_vip_100);
		ll_pay_vip_100.setOnClickListener(this);
		ll_pay_vip_200 = (LinearLayout) findViewById(R.id.ll_pay_vip_200);
		ll_pay_vip_200.setOnClickListener(this);
		vip_pay_method_linearlayout = (LinearLayout) findViewById(R.id.vip_pay_method_linearlayout);
		vip_payinfo_text = (TextView) findViewById(R.id.vip_payinfo_text);
		payAlipay= (LinearLayout) findViewById(R.id.payAlipay);
		payAlipay.setOnClickListener(this);
		payWechat = (LinearLayout)findViewById(R.id.payWechat);
		payWechat.setOnClickListener(this);
		payCancel = (TextView)findViewById(R.id.payCancel);
		payCancel.setOnClickListener(this);
	}

	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "开通VIP", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same back logic as onKeyDown: web history first, then an optional return to the
				// chat room, then finish.
				if (mWebView.canGoBack()) {
					mWebView.goBack();				
				}
				else
				{
					if (AppStatus.chatroomApplication != null && !TextUtils.isEmpty(from) && TextUtils.equals(from, "ChatRoom")) {//如果是从房间进来的，则返回房间
						// Reuses the chat room activity's own Intent to bring that screen back
						// before this one finishes.
						Intent intent = AppStatus.chatroomApplication.getIntent();
						VipOpenActivity.this.startActivity(intent);
					}
					VipOpenActivity.this.finish();
				}
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		// Both package buttons share this panel swap; the switch below then sets each package's
		// values and fills the summary from the format string with two numbers.
		if (v.getId() == R.id.ll_pay_vip_100 || v.getId() == R.id.ll_pay_vip_200)
		{
			vip_open_linearlayout.setVisibility(View.GONE);
			vip_pay_method_linearlayout.setVisibility(View.VISIBLE);
		}
		switch (v.getId()) {
			case R.id.ll_pay_vip_100:
				payAmount = 100;
				payExt = 1;
				payCash = 100000;
				vip_payinfo_text.setText(String.format(getResources().getString(
						R.string.chat_room_transactvip_msg1), 10, 100));
				break;
			case R.id.ll_pay_vip_200:
				payAmount = 200;
				payExt = 2;
				payCash = 200000;
				vip_payinfo_text.setText(String.format(getResources().getString(
						R.string.chat_room_transactvip_msg1), 20, 200));
				break;
			case R.id.payAlipay:
				// Uses the username from AppStatus.m_LoginUserInfo and the package values set
				// above. The two payment buttons differ only in the method code passed, 3 here and
				// 8 below, and in the installed-app check.
				mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 3, payExt,"0", "么么充值", "么么充值");
				break;
			case R.id.payWechat:
				// The IWXAPI instance is created on first use and kept; if its app is not
				// installed, a toast is shown and no order is created.
				if (mWeixinAPI == null) {
					mWeixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
				}
				if (!mWeixinAPI.isWXAppInstalled()) {
					Toast.makeText(this, "没有安装微信,无法执行此操作!", Toast.LENGTH_LONG).show();
				} else {
					mPayCenter.CreateSystemOrder(AppStatus.m_LoginUserInfo.getUsername(), payAmount, payCash, payType, 8, payExt,"0", "么么充值", "么么充值");
				}
				break;
			case R.id.payCancel:
				payAmount = 0;
				payExt = 0;
				payCash = 0;
				vip_open_linearlayout.setVisibility(View.VISIBLE);
				vip_pay_method_linearlayout.setVisibility(View.GONE);
				break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtv = false;
		// Back is always consumed by returning true, whether the page went back or the activity
		// finished; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
	          if (mWebView.canGoBack()) {
	        	  mWebView.goBack();	        
	          } else {
	        	  if (AppStatus.chatroomApplication != null && !TextUtils.isEmpty(from) && TextUtils.equals(from, "ChatRoom")) {//如果是从房间进来的，则返回房间
		    			Intent intent = AppStatus.chatroomApplication.getIntent();
		    			VipOpenActivity.this.startActivity(intent);
		    		}
	        	  VipOpenActivity.this.finish();
	          }
	          rtv = true;
	          
	        }
		else{
			rtv = super.onKeyDown(keyCode, event);
		}	
        return rtv;		
        
	}
	// These lifecycle overrides only call through to the superclass.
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
		super.onDestroy();
	}
	private class HelloWebViewClient extends WebViewClient {     
	       @Override     
	       public boolean shouldOverrideUrlLoading(WebView view, String url) {     
	           // Every URL without "tel:" in it is loaded into this same view, and returning true
	           // stops the WebView's own handling, so tel: links are simply dropped.
	           if(url.indexOf("tel:")<0){     
	               view.loadUrl(url);     
	           }     
	           return true;      
	       }          
	}
}
