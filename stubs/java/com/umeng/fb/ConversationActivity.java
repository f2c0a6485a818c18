// Stand-in for the Umeng feedback SDK's screen com.umeng.fb.ConversationActivity (discontinued,
// not served by any registry here): the user writes a line and sends it; it is posted to the
// Umeng feedback service's stand-in (POST http://fb.umeng.com/feedback, form app, content) and,
// once the service took it, shown in the conversation above the input. Its views are built in
// code, as the SDK's own resources are not part of the app.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import standin.Web;

public class ConversationActivity extends Activity {

	private static final String FEEDBACK_URL = "http://fb.umeng.com/feedback";

	private LinearLayout mConversation;
	private EditText mInput;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("意见反馈");
		root.addView(title);
		mConversation = new LinearLayout(this);
		mConversation.setOrientation(LinearLayout.VERTICAL);
		root.addView(mConversation);
		mInput = new EditText(this);
		mInput.setHint("请输入您的反馈意见");
		root.addView(mInput);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(mInput.getText().toString().trim());
			}
		});
		root.addView(send);
		setContentView(root);
	}

	/**
	 * Only sends: unlike the SDK's conversation screen, developer replies are never fetched or
	 * shown.
	 */
	private void send(final String content) {
		if (content.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sent = post(content);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (sent) {
							TextView line = new TextView(ConversationActivity.this);
							line.setText(content);
							mConversation.addView(line);
							mInput.setText("");
						} else {
							Toast.makeText(ConversationActivity.this, "发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}, "UmengFeedback").start();
	}

	private boolean post(String content) {
		try {
			Web.request(FEEDBACK_URL, "app=" + URLEncoder.encode(getPackageName(), "UTF-8") + "&content="
					+ URLEncoder.encode(content, "UTF-8"));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
