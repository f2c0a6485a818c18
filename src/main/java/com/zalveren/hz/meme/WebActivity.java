/*
 * Shows a web page in a WebView, loading the address passed in the "tipUrl" intent extra and using
 * the optional "title" and "from" extras. onCreate reads the extras, builds the title bar, turns
 * on JavaScript and zoom, exposes a bridge object to page script under the name "Android", and
 * loads the page. The title's back button and the hardware back key follow the same rule: go back
 * through web history first. When there is no history left, they reopen the chat room's intent if
 * the page came from "ChatRoom", then close the activity.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import whisper.application.AppStatus;
import whisper.util.DebugLog;
import whisper.view.TitleView;

@SuppressLint("JavascriptInterface")
public class WebActivity extends Activity
{

	private WebView mWebView = null;

	private String tipUrl;

	private String titleString = null;

	private String from = null;
	
	private long exitTime = 0;
	
	private String TAG = "WebActivity";

	@SuppressLint({ "SetJavaScriptEnabled"
	})
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);

		titleString = getIntent().getStringExtra("title");

		initTitle();

		// getExtras() is dereferenced directly, so the launching intent must carry at least one
		// extra.
		tipUrl = getIntent().getExtras().getString("tipUrl");
		// from stays null unless the extra is present; it is read only by the back handling.
		if (getIntent().hasExtra("from"))
		{
			from = getIntent().getExtras().getString("from");
		}

		 DebugLog.d("webdebug", "tipUrl" + tipUrl);

	
		mWebView = (WebView) findViewById(R.id.webView1);

		DebugLog.d("webdebug" +
				Build.MODEL + "," +
				Build.VERSION.SDK+ "," +
				Build.VERSION.RELEASE);
		 WebSettings webSettings = mWebView.getSettings();
		 webSettings.setJavaScriptEnabled(true); //可用JS
		 webSettings.setSupportZoom(true); //可以缩放                
		 webSettings.setBuiltInZoomControls(false); //设置不显示放大缩小                
		 webSettings.setPluginState(WebSettings.PluginState.ON); //设置插件支持
		 webSettings.setSavePassword(false); //不保存密码
		 webSettings.setSaveFormData(false); //不保存填入数据
		 mWebView.getSettings().setSupportMultipleWindows(true);
		 
		 // Page script can call window.Android.registOpenUrl(); only methods marked
		 // @JavascriptInterface are reachable from the page.
		 mWebView.addJavascriptInterface(new MyJavaScriptInterface(this), "Android");

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		mWebView.getSettings().setSupportMultipleWindows(true);
		// With a WebViewClient installed, link clicks and redirects go through HelloWebViewClient
		// and stay inside this WebView rather than opening an external browser.
		mWebView.setWebViewClient(new HelloWebViewClient());
		mWebView.loadUrl(tipUrl);
	}

	private void initTitle()
	{
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), titleString,
				true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);

		title.getLeftButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Web history takes priority, so the activity only closes once there is no page
				// left to go back to.
				if (mWebView != null && mWebView.canGoBack())
				{
					mWebView.goBack();
				}
				else
				{
					// The chat room is reopened only when AppStatus.chatroomApplication exists and
					// from is exactly "ChatRoom"; any other or missing origin simply finishes.
					if (AppStatus.chatroomApplication!=null&&!TextUtils.isEmpty(from) &&TextUtils.equals(from, "ChatRoom"))
					{
						startActivity(AppStatus.chatroomApplication.getIntent());
					}
					finish();
				}
			
				
			}
		});
	}

	/**
	 * Returning true claims every navigation. URLs containing "tel:" anywhere are not loaded and
	 * are not passed to the system either.
	 */
	private class HelloWebViewClient extends WebViewClient
	{
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{ 
			if( url.indexOf("tel:") < 0)
			{
				view.loadUrl(url); 
			}
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The back key is consumed in both branches by returning true, so the default Activity
		// back handling never also runs; all other keys fall through to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if (mWebView.canGoBack())
			{
				mWebView.goBack();
			}
			else
			{
				if (AppStatus.chatroomApplication!=null&&!TextUtils.isEmpty(from) &&TextUtils.equals(from, "ChatRoom"))
				{
					startActivity(AppStatus.chatroomApplication.getIntent());
				}
				finish();

			}

			return true;

		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Bridge object injected into the page as "Android"; it reads tipUrl and calls startActivity
	 * on the enclosing activity.
	 */
	public class MyJavaScriptInterface {   
		  
  		Context mContext;   
  		  
  	    /** Instantiate the interface and set the context */  
  	    public MyJavaScriptInterface(Context con) {   
  	         mContext = con;   
  	    }   

  		    @JavascriptInterface
  		    public void registOpenUrl() {   
  		    	
  		    	DebugLog.i(TAG, "从 webview 向网页注册JS");
   
  				// Re-opens the same tipUrl as an ACTION_VIEW intent, so the system chooses an
  				// outside app to show the page the WebView already loaded.
  				Uri uri = Uri.parse(tipUrl);
  				Intent it = new Intent(Intent.ACTION_VIEW, uri);
  				startActivity(it);
  		    }   
    } 


}
