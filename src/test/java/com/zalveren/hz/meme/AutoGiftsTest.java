/*
 * Checks the automatic gifts by reading the user's coin balance from the backend after each step,
 * with the clock moved forward between steps.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class AutoGiftsTest {

	/** Coins spent with no tap: a rose (10) and a 么么哒 (100), then 2 and 3 么么哒 two and four minutes on. */
	@Test
	public void afterPayingTheHostsFirstReplyStartsGiftsTheUserNeverTapped() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "在干嘛");
			RoomUser.payForChat(phone, room);
			// 13000 is the balance right after paying for the chat; each later check subtracts the
			// gifts sent since.
			assertTrue(Phone.admin("user?idx=" + me).contains("\"coin\":13000,"));

			// The host answers to the user's platform idx, not to the account idx.
			host.say(Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "在等你呀");
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[在等你呀]"), 5000));
			phone.later(2500);
			// 13000 − 10 for the rose − 100 for one 么么哒 = 12890.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"coin\":12890,"), 5000));
			phone.later(120000);
			// 12890 − 2 × 100 = 12690.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"coin\":12690,"), 5000));
			phone.later(120000);
			// 12690 − 3 × 100 = 12390; the chat must also show this third batch as ×3.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + me).contains("\"coin\":12390,"), 5000));
			assertTrue(RoomUser.chat(room), phone.runUntil(() -> RoomUser.chat(room).contains("[么么哒×3个]"), 5000));
		}
	}
}
