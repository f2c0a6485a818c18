/*
 * A VIP asks for a refund after nine other hosts' rooms are recorded as unanswered in the app's
 * local database. Together with the current host that makes ten, so an order dialog is offered.
 * Submitting it posts instructions into the chat, and asking again finds no order.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;
import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class VipRefundOrderTest {

	/** With ten hosts who left him unanswered, a VIP gets his paid order and submits it: the room tells him the next step, and the order is not offered again. */
	@Test
	public void aVipLeftUnansweredByTenHostsSubmitsHisOrderForARefund() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			// what nine other hosts' rooms left earlier (ChatLine's insertHostRuunnable)
			PDataBase db = new PDataBase(phone.app);
			db.open();
			// Indexes 9001 to 9009 give nine rows, each paired with this user's index and the
			// current time.
			for (int other = 9001; other <= 9009; other++) {
				db.insertHost(other, AppStatus.MYIDX, 0, System.currentTimeMillis());
			}
			db.close();
			RoomUser.say(room, "我想当VIP");
			RoomUser.buyVip(phone, room);

			RoomUser.askRefund(phone, room);
			Dialog order = phone.runUntilDialog(R.id.submit_btn, 10000);
			assertTrue(((TextView) order.findViewById(R.id.order_type_text)).getText().toString().startsWith("VIP用户："));
			order.findViewById(R.id.submit_btn).performClick();
			// A fixed two-second run instead of a wait, after which the chat must already hold the
			// confirmation.
			phone.run(2000);
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[官人，您已成功提交退款申请，请加微信meme_kefu，退款金额会通过微信红包发还给您。]"));

			RoomUser.tapHint(room, "申请退款");
			assertTrue(phone.runUntil(() -> "抱歉，您暂无退款订单哦！".equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
	}
}
