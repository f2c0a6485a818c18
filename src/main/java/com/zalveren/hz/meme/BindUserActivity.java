/*
 * Binds either an account given by user name and password (bindType 4) or a mobile number checked
 * by SMS code (bindType 5) to the current user; a missing or other bindType closes the screen at
 * once. onCreate reads bindType and bindFrom from the intent, sets up the title and the form for
 * that type, and submissions are forwarded to UserBindOperation. A 60-second countdown gates
 * repeated code requests. Leaving by back or the title button posts message 1927 with false, and
 * the handler reports that to the screen named by bindFrom before finishing.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import whisper.application.AppStatus;
import whisper.util.UserBindOperation;
import whisper.util.Utility;
import whisper.view.TitleView;

public class BindUserActivity extends Activity implements View.OnClickListener {
	// 账号绑定 4：天歌账号，5：手机号
	private int bindType = 0;
	// 绑定来源
	private String bindFrom;
	private final String TAG = "BindUserActivity";
	private InputMethodManager imm;
	private TextView tv_bind_title1, tv_bind_title2;
	private ImageView bindPlatIcon;

	private LinearLayout bindMobileWrapper, bindZalveRenWrapper, varifywrapper;
	private EditText et_bind_username, et_bind_password;

	private EditText et_bind_mobile, et_bind_varify;
	private Button btn_bind_get_varify, btn_bind;

	/**
	 * 60 s countdown with 1 s ticks; the code button becomes clickable again only when it
	 * finishes.
	 */
	private TimeCount time;

	private UserBindOperation mUBO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binduserpage);
		if (getIntent().hasExtra("bindType")) {
			this.bindType = getIntent().getExtras().getInt("bindType");
			if (getIntent().hasExtra("bindFrom")) {
				this.bindFrom = getIntent().getStringExtra("bindFrom");
			}

			initTitle();
			initView();

			time = new TimeCount(60000, 1000);

			// The same handler that takes message 1927 is also handed to UserBindOperation.
			mUBO = new UserBindOperation(this, UserBindOperation.OPERATION_TYPE_BIND, handler);

		} else {
			finish();
		}
	}

	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "账号绑定", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports an unbound result (false) before closing, the same as onBackPressed.
				handler.sendMessage(handler.obtainMessage(1927, false));
				finish();
			}
		});
	}

	private void initView() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		tv_bind_title1 = (TextView) findViewById(R.id.tv_bind_title1);
		tv_bind_title2 = (TextView) findViewById(R.id.tv_bind_title2);
		bindPlatIcon = (ImageView) findViewById(R.id.bindPlatIcon);

		bindZalveRenWrapper = (LinearLayout) findViewById(R.id.bindZalveRenWrapper);
		bindMobileWrapper = (LinearLayout) findViewById(R.id.bindMobileWrapper);
		varifywrapper = (LinearLayout) findViewById(R.id.varifywrapper);

		et_bind_username = (EditText) findViewById(R.id.et_bind_username);
		et_bind_password = (EditText) findViewById(R.id.et_bind_password);

		et_bind_mobile = (EditText) findViewById(R.id.et_bind_mobile);
		et_bind_varify = (EditText) findViewById(R.id.et_bind_varify);
		btn_bind_get_varify = (Button) findViewById(R.id.btn_bind_get_varify);

		btn_bind = (Button) findViewById(R.id.btn_bind);

		btn_bind.setOnClickListener(this);
		btn_bind_get_varify.setOnClickListener(this);

		// Only the wrapper for the chosen type is visible, matching the branch onClick takes for
		// that type.
		switch (bindType) {
		case 4:
			tv_bind_title1.setText("授权天歌移动社区");
			tv_bind_title2.setText("(绑定后将允许您使用天歌移动社区登录么么移动APP)");
			bindPlatIcon.setImageResource(R.drawable.icon_bind_zalveren);
			bindMobileWrapper.setVisibility(View.GONE);
			bindZalveRenWrapper.setVisibility(View.VISIBLE);
			break;
		case 5:
			tv_bind_title1.setText("授权使用手机号码");
			tv_bind_title2.setText("(绑定后将允许您使用手机号码登录么么移动APP)");
			bindPlatIcon.setImageResource(R.drawable.icon_bind_mobile);
			bindMobileWrapper.setVisibility(View.VISIBLE);
			bindZalveRenWrapper.setVisibility(View.GONE);
			break;

		default:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_bind_get_varify:
			String mobiles = et_bind_mobile.getText().toString().trim();
			// The button is disabled and the countdown started before the request, so taps during
			// the 60 s do nothing; an invalid number only marks the field and leaves the button
			// active.
			if (Utility.isMobileNO(mobiles)) {
				btn_bind_get_varify.setClickable(false);
				time.start();

				mUBO.getVarifyCode(mobiles);

				// Clears any earlier code so an old one is not submitted after a new request.
				et_bind_varify.setText("");
			} else {
				et_bind_mobile.setError("手机号码不合法!");
			}
			break;
		case R.id.btn_bind:
			// 提交绑定
			if (bindType == 4) {
				if (TextUtils.isEmpty(et_bind_username.getText().toString().trim())) {
					et_bind_username.setError("请输入天歌账号名!");
					return;
				}
				if (TextUtils.isEmpty(et_bind_password.getText().toString().trim())) {
					et_bind_password.setError("请输入天歌账号密码!");
					return;
				}

				mUBO.bindZalveRen(et_bind_username.getText().toString().trim(), et_bind_password.getText().toString()
						.trim());
			} else if (bindType == 5) {
				String mobile = et_bind_mobile.getText().toString().trim();
				if (!Utility.isMobileNO(mobile)) {
					et_bind_mobile.setError("手机号码不合法!");
					return;
				}

				if (TextUtils.isEmpty(et_bind_varify.getText().toString().trim())) {
					et_bind_varify.setError("请输入收到的短信验证码!");
					return;
				}

				mUBO.bindMobile(mobile, et_bind_varify.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_bind_get_varify.setText("重新获取验证码");
			btn_bind_get_varify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Reasserted on every tick so the button stays disabled for the whole countdown.
			btn_bind_get_varify.setClickable(false);
			// Integer division of the remaining milliseconds: 45300 ms shows 45.
			btn_bind_get_varify.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 绑定
			case 1927:
				// msg.obj is the bind result as a Boolean, true when bound.
				boolean flag = (Boolean) msg.obj;
				// isEmpty is checked first so a null bindFrom skips both targets and the screen
				// just finishes.
				if (!TextUtils.isEmpty(bindFrom) && bindFrom.equals("ChatRoom")) {
					if (AppStatus.chatroomApplication != null) {
						// Restarts the chat room with its own intent, adding the result as
						// BINDFLAG.
						Intent intent = AppStatus.chatroomApplication.getIntent();
						intent.putExtra("BINDFLAG", flag);
						startActivity(intent);
					}
				} else if (!TextUtils.isEmpty(bindFrom) && bindFrom.equals("task")) {
					if (flag) {
						// A task caller gets result code 1 on success and 0 otherwise.
						setResult(1);
					} else {
						setResult(0);
					}
				}
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onBackPressed() {
		// Posts the unbound result before the default back handling closes the screen.
		handler.sendMessage(handler.obtainMessage(1927, false));
		super.onBackPressed();
	}
}
