/*
 * Checks that a host's room can open two other screens and return from each: the VIP offer reached
 * through the npc panel, and the recharge centre reached through the gift view. After each title
 * back button, Phone.runUntilTop must find the very same ChatRoom instance on top.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenFromRoomTest {

	@Test
	public void theRoomOpensTheVipOfferAndTheRechargeCentreAndComesBack() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");

			room.findViewById(R.id.npc).performClick();
			View openVip = room.findViewById(R.id.room_openVIP);
			// isShown also requires every ancestor to be visible, so this waits until the panel
			// the npc tap opens is really on screen.
			assertTrue(phone.runUntil(() -> openVip.isShown(), 3000));
			openVip.performClick();
			VipOpenActivity vip = phone.runUntilTop(VipOpenActivity.class, 5000);
			assertNotNull(vip);
			vip.findViewById(R.id.title_left_btn).performClick();
			// assertEquals compares instances, so going back must resume the existing room rather
			// than start a new one.
			assertEquals(room, phone.runUntilTop(ChatRoom.class, 5000));

			room.findViewById(R.id.giftView).performClick();
			room.findViewById(R.id.roomRechargeButton).performClick();
			RechargeCenter recharge = phone.runUntilTop(RechargeCenter.class, 5000);
			assertNotNull(recharge);
			recharge.findViewById(R.id.title_left_btn).performClick();
			assertEquals(room, phone.runUntilTop(ChatRoom.class, 5000));
		}
	}
}
