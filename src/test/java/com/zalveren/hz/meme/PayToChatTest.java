/*
 * Checks the room's pay-to-chat path when no phone is bound. A line said in the room must first
 * reach the host. After binding is refused, the room shows the binding and SMS hints, and the SMS
 * hint opens the pay dialog. A cancelled Alipay result leaves the dialog open. A paid one resends
 * the last line, posts the success hint and leaves the expected coin balance on the backend.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class PayToChatTest {

	@Test
	public void payingForTheChatWithTheHostResendsTheLastLine() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "你好小美");
			assertTrue(phone.runUntil(() -> host.heard("你好小美"), 5000));

			// no phone bound: the user backs out of binding, and the room offers the text-message payment
			RoomUser.refuseBinding(phone, room);
			assertEquals(room, phone.top());
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[手机绑定没有完成 重新绑定 ][发送一条短信即可与她一对一激情私聊 短信开通 ]"), 5000));

			RoomUser.tapHint(room, "短信开通");
			Dialog pay = phone.runUntilDialog(R.id.btn_ailpay, 10000);
			pay.findViewById(R.id.btn_ailpay).performClick();
			// Before nextPayPaid, the tap is expected to end in the cancelled toast, with the
			// dialog still showing so the user can retry.
			assertTrue(phone.runUntil(() -> "支付宝支付结果：用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertTrue(pay.isShowing());

			PayTask.nextPayPaid();
			pay.findViewById(R.id.btn_ailpay).performClick();
			// The host must hear the line twice: once when it was said, and once more when it is
			// resent after payment.
			assertTrue(phone.runUntil(() -> host.heard.stream().filter(l -> l.contains("你好小美")).count() == 2, 10000));
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[支付成功，您已开通与她的一对一激情私聊 ]"));
			// The trailing comma makes this an exact match, so a balance such as 130000 would not
			// pass.
			assertTrue(Phone.admin("user?idx=" + me).contains("\"coin\":13000,"));
		}
	}
}
