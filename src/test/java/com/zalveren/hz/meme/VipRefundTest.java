/*
 * With only the current host unanswered, asking for a refund shows the refusal dialog instead of
 * an order. Its button returns to the main screen and closes the room.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipRefundTest {

	/** A quick refund needs 10 hosts who left the VIP unanswered; with one, he is sent to find another. */
	@Test
	public void aVipLeftUnansweredByOneHostIsSentToFindAnother() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			RoomUser.say(room, "我想当VIP");
			RoomUser.buyVip(phone, room);

			RoomUser.askRefund(phone, room);
			Dialog refused = phone.runUntilDialog(R.id.find_mm_btn, 5000);
			assertTrue(((TextView) refused.findViewById(R.id.color_text)).getText().toString().contains("快速退款需要10位MM超时未回复您"));
			refused.findViewById(R.id.find_mm_btn).performClick();
			assertNotNull(phone.runUntilTop(MainActivity.class, 5000));
			// isFinishing confirms that the room was closed, not just covered by the main screen.
			assertTrue(room.isFinishing());
		}
	}
}
