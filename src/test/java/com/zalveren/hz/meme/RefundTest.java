/*
 * Covers the refund offer in a paid chat the host leaves unanswered. The user pays for the chat
 * and waits out a minute, then asks for a refund. They accept the swap offered in the dialog's
 * link, which the server records as a coin and free-talk change. A second refund request opens a
 * new dialog, and its other link switches the button to copying the service's WeChat id. The
 * HostClient stays online for the whole flow and is closed when it ends.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class RefundTest {

	@Test
	public void aPaidChatTheHostLeavesUnansweredIsExchangedForAFreeTalkAnd2000Coins() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "在吗在吗");
			RoomUser.payForChat(phone, room);

			// askRefund advances the phone's clock past a minute before the hint can appear.
			RoomUser.askRefund(phone, room);
			Dialog refund = phone.runUntilDialog(R.id.refund_msg, 5000);
			TextView text = (TextView) refund.findViewById(R.id.refund_msg);
			assertTrue(text.getText().toString(), text.getText().toString().contains("更换一次一对一激情私聊的机会"));
			RoomUser.tapLink(text, "马上领取");
			// The credit is applied on the server asynchronously, so the coin field is polled.
			// freeTalk is read once the coins have arrived.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"coin\":15000,"), 10000));
			assertTrue(Phone.admin("user?idx=" + me).contains("\"freeTalk\":1,"));
			// The same dialog's text is replaced with the confirmation, so it is read again from
			// the same view.
			assertTrue(text.getText().toString().contains("您已成功更换了一次一对一激情私聊的机会"));
			refund.findViewById(R.id.dialog_close).performClick();

			// asked again, the user takes the other way: the service's WeChat id
			RoomUser.tapHint(room, "申请退款");
			Dialog again = phone.runUntilDialog(R.id.refund_msg, 5000);
			// Asking again builds a new dialog instead of reshowing the closed one.
			assertNotSame(refund, again);
			// The contact link changes the dialog's button, which is only checked and tapped after
			// this tap.
			RoomUser.tapLink(again.findViewById(R.id.refund_msg), "联系客服");
			Button toWeChat = (Button) again.findViewById(R.id.dialog_goto);
			assertEquals("去微信添加客服", toWeChat.getText().toString());
			toWeChat.performClick();
			assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast());
			assertEquals("meme_kefu", ((ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		}
	}
}
