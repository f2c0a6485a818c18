/*
 * Checks the home screen's middle "random host" offer while a host client is online and sitting in
 * her room. The offer must appear, a tap must open that host's room, and leaving with back must
 * keep the on-hook state. A second tap then returns to the same room. The HostClient is closed by
 * try-with-resources, so it goes offline even when an assertion fails.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class RandomHostTest {

	@Test
	public void theMiddleButtonOffersAHostOnTheMicOpensHerRoomAndLaterGoesBackToIt() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			MainActivity main = phone.firstRun();
			View offer = main.findViewById(R.id.roomhookimage_bg);
			assertTrue(phone.runUntil(() -> offer.getVisibility() == View.VISIBLE, 30000)); // polled 10 s after start

			main.findViewById(R.id.roomhookRelative).performClick();
			// hostsRoom fails unless the room on top was opened for this host's platform idx.
			ChatRoom room = RoomUser.hostsRoom(phone, host, 10000);
			assertEquals(60001L, room.getIntent().getLongExtra("from_roomid", 0));

			room.findViewById(R.id.title_left_btn).performClick(); // leaves the room on hold
			assertNotNull(phone.runUntilTop(MainActivity.class, 5000));
			// The flag stays set after leaving by back, which is why the middle button can reopen
			// her room.
			assertTrue(AppStatus.isOnHook);
			main.findViewById(R.id.roomhookRelative).performClick();
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
