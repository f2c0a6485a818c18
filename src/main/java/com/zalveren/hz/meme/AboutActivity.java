/*
 * Shows a static about page with a back button in its title bar, and makes the phone and website
 * text views open the dialer and the browser. onCreate must inflate the layout before initView
 * looks up the views, and initView must run before setListener attaches click handlers to them.
 */
package com.zalveren.hz.meme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import whisper.util.DebugLog;
import whisper.view.TitleView;

public class AboutActivity extends FragmentActivity {
	private static final String TAG="AboutActivity";
	private TextView m_about_website,m_about_tel,m_about_ver, m_about_update_btn;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.i(TAG, "onCreate");
		this.setContentView(R.layout.aboutpage);
		initTitle();
		initView();
		setListener();
		
	}

	/**
	 * Builds the title bar over title_layout. The left button's text is cleared so only the back
	 * drawable shows, and tapping it finishes the activity.
	 */
	private void initTitle() {
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "关于我们",
				true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView(){
		m_about_ver = (TextView)findViewById(R.id.about_ver);
		m_about_tel = (TextView)findViewById(R.id.about_tel);
		m_about_website = (TextView)findViewById(R.id.about_website);
		m_about_update_btn = (TextView)findViewById(R.id.about_update_btn);
	}
	
	private void setListener(){
		m_about_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so the user still
				// has to place the call.
				Intent intent_tel = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
				intent_tel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent_tel);
			}
		});
		
		m_about_website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_website = new Intent("android.intent.action.VIEW", Uri.parse("http://app-site.example/"));
				startActivity(intent_website);
			}
		});
		
		m_about_update_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});		
	}
}
