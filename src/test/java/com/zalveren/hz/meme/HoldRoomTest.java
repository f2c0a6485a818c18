/*
 * Leaving 小美's room by its head bar back button must put the room on hold. MainActivity comes on
 * top, AppStatus.isOnHook is set, and the room activity is not destroyed. The main screen's hold
 * row must then bring back the very same ChatRoom instance with isInRoom set.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class HoldRoomTest {

	@Test
	public void backFromTheRoomHoldsItAndTheMainScreenLeadsBackIntoIt() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			// The back button sits in the head bar, which has to be shown before it can be tapped.
			RoomUser.showHeadBar(phone, room);
			room.findViewById(R.id.roomHeadBackButton).performClick();

			MainActivity main = phone.runUntilTop(MainActivity.class, 5000);
			assertNotNull(main);
			assertTrue(AppStatus.isOnHook);
			assertFalse(room.isDestroyed());

			main.findViewById(R.id.roomhookRelative).performClick();
			assertSame(room, phone.runUntilTop(ChatRoom.class, 5000));
			assertTrue(AppStatus.isInRoom && !room.isFinishing());
		}
	}
}
