/*
 * Clickable span for the button word in chat-room prompts: the word comes from the chat_room extra
 * of the held Intent, and a click compares it with button-label string resources to pick an
 * action. Most labels reuse the Intent from AppStatus.chatroomApplication, first setting a
 * fromType extra such as smspay, transactVIP, freeTalk, gift or refund. The mobile-binding labels
 * open BindUserActivity unless a mobile number is already bound, and one label opens
 * RechargeCenter. updateDrawState colours the text with the given colour, or with the paint's link
 * colour when the colour is -1, and always underlines it.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.zalveren.hz.meme.BindUserActivity;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.RechargeCenter;

import whisper.application.AppStatus;

public class ChatMsgClickableSpan extends ClickableSpan {
	/**
	 * -1 means "use the link colour", so opaque white (0xFFFFFFFF, which is also -1) cannot be
	 * chosen as an explicit colour.
	 */
	private int color = -1;
	private Context context;
	private Intent intent;

	public ChatMsgClickableSpan(int color, Context context, Intent intent) {
		if (color != -1) {
			this.color = color;
		}
		this.context = context;
		this.intent = intent;
	}

	public ChatMsgClickableSpan(Context context, Intent intent) {
		this(-1, context, intent);
	}

	@Override
	public void onClick(View widget) {
		// A null or empty word does nothing, and so does a word that matches no label.
		String chat_room_msg = intent.getStringExtra("chat_room");
		Resources res = context.getResources();
		if (!TextUtils.isEmpty(chat_room_msg)) {
			if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_1_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_12_btn))) {
				// No screen is launched when the chat-room application has no Intent to reuse.
				if (AppStatus.chatroomApplication.getIntent() != null) {
					Intent tgIntent = AppStatus.chatroomApplication.getIntent();
					tgIntent.putExtra("fromType", "smspay");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_2_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_12_vip_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_5_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_27_btn))) {
				if (AppStatus.chatroomApplication.getIntent() != null) {
					Intent tgIntent = AppStatus.chatroomApplication.getIntent();
					tgIntent.putExtra("fromType", "transactVIP");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_3_btn))) {
				// no action
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_6_btn))) {
				if (AppStatus.chatroomApplication.getIntent() != null) {
					Intent tgIntent = AppStatus.chatroomApplication.getIntent();
					tgIntent.putExtra("fromType", "freeTalk");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_8_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_17_btn))
					|| chat_room_msg.equals(res.getString(R.string.chat_room_msg_26_btn))) {
				// Users who already have a mobile number bound only see a toast; everyone else
				// opens binding with bindType 5 and origin ChatRoom.
				if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindMobile()) {
					Toast.makeText(context, res.getString(R.string.chat_room_validate_mobile_msg1),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent tgIntent = new Intent(context, BindUserActivity.class);
					tgIntent.putExtra("bindType", 5);
					tgIntent.putExtra("bindFrom", "ChatRoom");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_9_btn))) {
				// no action
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_10_btn))) {
				if (AppStatus.chatroomApplication.getIntent() != null) {
					Intent tgIntent = AppStatus.chatroomApplication.getIntent();
					tgIntent.putExtra("fromType", "gift");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_11_btn))) {
				if (AppStatus.chatroomApplication.getIntent() != null) {
					Intent tgIntent = AppStatus.chatroomApplication.getIntent();
					tgIntent.putExtra("fromType", "refund");
					context.startActivity(tgIntent);
				}
			} else if (chat_room_msg.equals(res.getString(R.string.chat_room_msg_13_btn))) {
				// Recharge opens directly, without depending on the chat-room Intent.
				Intent tgIntent = new Intent(context, RechargeCenter.class);
				tgIntent.putExtra("rechargeFrom", "ChatRoom");
				context.startActivity(tgIntent);
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		if (color == -1) {
			ds.setColor(ds.linkColor);
		} else {
			ds.setColor(color);
		}
		/**
		 * If you do not want to display underline, the following line is unnecessary.
		 */
		ds.setUnderlineText(true);
	}

	/**
	 * Passing -1 here switches later draws back to the paint's link colour.
	 */
	public void setColor(int color) {
		this.color = color;
	}
}
