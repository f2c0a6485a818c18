/*
 * Settings screen with two image switches, each backed by its own preferences file that holds one
 * string key. On create, each switch is drawn from its stored value. On tap, the value is flipped
 * and committed, and the image is redrawn from the stored value again.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import whisper.view.TitleView;

/**
 * Friend alert settings, opened from MyFriendActivity: the switches BackgroudService reads before
 * showing a followed host's alerts. "HostOnlineSetting" (host came online, 1258) and
 * "HostOnMicSetting" (host went on the mic, 1259), key "switch"; only "off" turns an alert off.
 */
public class FrientSetting extends Activity implements View.OnClickListener {
	private ImageView onlineWarn = null;
	private ImageView videoWarn = null;
	private SharedPreferences onlineSettings = null;
	private SharedPreferences onMicSettings = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendsetting);
		onlineSettings = getSharedPreferences("HostOnlineSetting", Context.MODE_PRIVATE);
		onMicSettings = getSharedPreferences("HostOnMicSetting", Context.MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "好友设置", true);
		// The title's left button shows only the back drawable and closes this screen.
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrientSetting.this.finish();
			}
		});
	}

	private void initView() {
		onlineWarn = (ImageView) findViewById(R.id.onlineWarn);
		onlineWarn.setOnClickListener(this);
		showSwitch(onlineWarn, onlineSettings);
		videoWarn = (ImageView) findViewById(R.id.videoWarn);
		videoWarn.setOnClickListener(this);
		showSwitch(videoWarn, onMicSettings);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onlineWarn:
			toggleSwitch(onlineWarn, onlineSettings);
			break;
		case R.id.videoWarn:
			toggleSwitch(videoWarn, onMicSettings);
			break;
		}
	}

	/**
	 * On a first run with no stored value, both switches show as on.
	 */
	private boolean isOn(SharedPreferences settings) {
		return !settings.getString("switch", "").equals("off");
	}

	private void showSwitch(ImageView view, SharedPreferences settings) {
		view.setImageResource(isOn(settings) ? R.drawable.btn_setting_on : R.drawable.btn_setting_off);
	}

	/**
	 * Stores the opposite of what isOn reports, so from the unset state the first tap writes off.
	 */
	private void toggleSwitch(ImageView view, SharedPreferences settings) {
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("switch", isOn(settings) ? "off" : "on");
		// commit updates the stored value before showSwitch reads it back, so the image always
		// matches what was saved.
		edit.commit();
		showSwitch(view, settings);
	}
}
