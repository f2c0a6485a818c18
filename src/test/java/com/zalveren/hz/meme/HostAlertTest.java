/*
 * Drives the alert path for a followed host. The guest follows host 8001, then the host client
 * enters her room first and logs in second. Each step must bring up its own dialog within ten
 * seconds, and a click on the second dialog's alert layout must open her room.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.util.ChatRoomAPI;

@RunWith(RobolectricTestRunner.class)
public class HostAlertTest {

	@Test
	public void aFollowedHostGoingOnTheMicAndComingOnlineRaisesAnAlertThatOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		// he follows 小美, as his first line to her in her room does (ChatLine)
		ChatRoomAPI.getInstance().postConcern(Long.parseLong(guest[0]), guest[1], "8001");

		try (HostClient host = HostClient.xiaomei().inRoom()) {
			phone.runUntilDialog("[小美][您关注的美女主播已经上麦]", 10000);
			host.online();
			phone.runUntilDialog("[小美][您关注的美女主播已经上线]", 10000).findViewById(R.id.host_alert_relative).performClick();
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
