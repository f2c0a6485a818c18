/*
 * Shows that an upgrade paid inside a room triggers the host rating on exit. The user enters the
 * online host's room, says a first line so that the VIP offer appears, buys VIP there and leaves.
 * The rating dialog must appear before the room finishes. After the choice, the room closes and
 * the server records the rating against the host.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
			RoomUser.buyVip(phone, room);

			RoomUser.exit(phone, room);
			Dialog rating = phone.runUntilDialog(R.id.satisfaction, 5000);
			// The room stays open while the dialog is up, so the rating is asked before the room
			// finishes.
			assertFalse(room.isFinishing());
			rating.findViewById(R.id.satisfaction).performClick();
			assertNotNull(phone.runUntilTop(MainActivity.class, 5000));
			assertTrue(room.isFinishing());
			// The rating is sent after the room closes, so the server copy is polled rather than
			// read once.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"ratings\":{\"8001\":1}"), 5000));
		}
	}
}
