/*
 * In 小美's room a first-run user says a line, pays for chat, and sends 18 chocolates from the gift
 * panel's second tab. The test checks the chat line, the panel closing, and the backend's coin and
 * host score. A second try with rings costs more than is left, so the room server refuses it. A
 * toast and a recharge hint appear, the coins stay unchanged, and the hint leads to the recharge
 * centre.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	@Test
	public void aPaidUserSendsTheHost18ChocolatesFromTheGiftPanel() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "给你送礼物");
			RoomUser.payForChat(phone, room);

			room.findViewById(R.id.giftView).performClick();
			View panel = room.findViewById(R.id.roomInterMainLayout);
			assertEquals(View.VISIBLE, panel.getVisibility());
			TextView coins = (TextView) room.findViewById(R.id.roomGiftNum);
			// The balance is 13000 before the gift and 7600 after it, so the 18 chocolates cost
			// 5400, which is 300 each. The same 5400 is the host's score asserted below.
			assertTrue(coins.getText().toString(), phone.runUntil(() -> coins.getText().toString().equals("13000"), 5000));
			room.findViewById(R.id.tab2).performClick();
			Spinner count = (Spinner) room.findViewById(R.id.roomGiftNumSpinner);
			// Spinner index 1 is the count of 18, as the ×18 in the chat line shows. The 300 ms
			// lets the selection apply before the cell tap.
			count.setSelection(1);
			phone.run(300);
			GridView gifts = (GridView) room.findViewById(R.id.roomGiftGridView);
			RoomUser.tapCell(gifts, "巧克力");

			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[巧克力×18盒]"), 5000));
			assertEquals(View.GONE, panel.getVisibility());
			assertTrue(Phone.admin("user?idx=" + me).contains("\"coin\":7600,"));
			assertTrue(Phone.admin("user?idx=8001").contains("\"score\":5400,"));

			// 18 rings cost 36000: the room server refuses, the room offers the recharge centre
			room.findViewById(R.id.giftView).performClick();
			room.findViewById(R.id.tab2).performClick();
			RoomUser.tapCell(gifts, "钻戒");
			assertTrue(phone.runUntil(() -> "您的币不足，请充值!".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[您的币不足，送不了礼物了 去充值 ]"), 5000));
			// The coin is still 7600, which shows the refused rings charged nothing.
			assertTrue(Phone.admin("user?idx=" + me).contains("\"coin\":7600,"));
			RoomUser.tapHint(room, "去充值");
			assertTrue(phone.runUntilTop(RechargeCenter.class, 5000) != null);
		}
	}
}
