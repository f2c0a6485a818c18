package com.zalveren.hz.meme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class RateHostTest {

	/** The rating is asked of a user who paid in this room while the server had him unpaid: here one who became VIP. */
	@Test
	public void aUserWhoPaidInTheRoomRatesTheHostOnTheWayOut() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "我想当VIP");
			PayTask.nextPayPaid();
			RoomUser.buyVip(phone, room);
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("恭喜您成为VIP会员"), 10000));

			assertTrue(phone.runUntil(() -> !room.findViewById(R.id.roomHeadLayout).isShown(), 5000));
			room.findViewById(R.id.chatroom_layout_tvshow).performClick();
			assertTrue(room.findViewById(R.id.room_exit).isShown());
			room.findViewById(R.id.room_exit).performClick();
			assertTrue(phone.runUntil(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.satisfaction) != null, 5000));
			assertFalse(room.isFinishing());
			ShadowDialog.getLatestDialog().findViewById(R.id.satisfaction).performClick();
			assertNotNull(phone.runUntilTop(MainActivity.class, 5000));
			assertTrue(room.isFinishing());
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"ratings\":{\"8001\":1}"), 5000));
		}
	}
}
