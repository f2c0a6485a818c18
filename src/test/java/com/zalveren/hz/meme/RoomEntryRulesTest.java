/*
 * Tests who may enter which room. An ordinary first-run user is turned away from a VIP-only room
 * and sent back to the home list, with no chat room created. In a room whose host is away, the
 * user is let in but sees photos instead of video, and any line they say is refused and never
 * stored on the server. No HostClient is started, so the absent host has no client online.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
/** Who gets into which room: a VIP-only room turns others away; in a room whose host is away nobody is heard. */
public class RoomEntryRulesTest {

	@Test
	public void aVipOnlyRoomTurnsAnOrdinaryUserAwayAndAnEmptyRoomTakesNoLines() throws Exception {
		Phone phone = new Phone();
		phone.firstRun();
		// Waits for the home list first, since picking a province needs the list screen up.
		RoomUser.row(phone, "小美"); // the home list is up
		RoomUser.pickProvince(phone, "广东省");
		RoomUser.tapRow(phone, "薇薇");

		// The refusal comes as a toast after the tap, and the main screen must be back on top
		// afterwards.
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("该房间只有VIP以上可以进入！"), 10000));
		assertNotNull(phone.runUntilTop(MainActivity.class, 5000));
		// No ChatRoom instance is left behind from the refused entry.
		assertNull(ChatRoom.instance);

		// 玲玲 is not on the mic: her room shows her photos instead of video, and a line to her is refused
		RoomUser.pickProvince(phone, "浙江省");
		RoomUser.tapRow(phone, "玲玲");
		ChatRoom room = phone.runUntilTop(ChatRoom.class, 5000);
		// The user is still let in and on hook even though the host is absent.
		assertTrue(phone.runUntil(() -> AppStatus.isOnHook, 10000));
		assertEquals(View.GONE, room.findViewById(R.id.chatroom_layout_tvshow).getVisibility());
		assertTrue(room.findViewById(R.id.chatroom_layout_liftshow1).isShown());
		RoomUser.say(room, "玲玲你好");
		assertEquals("抱歉，美女不在家，换个房间吧！", ShadowToast.getTextOfLatestToast());
		// The refused line must not appear among the messages the server holds for that host.
		assertFalse(Phone.admin("messages?idx=8002").contains("玲玲你好"));
	}
}
