/*
 * The host is online and in her room before the phone enters it. Once she leaves the room, the
 * room's show panel must hide. A line the user then says must reach her client, and the backend's
 * message log for the user must record it on the offline channel.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessageTest {

	@Test
	public void onceTheHostHasLeftHerRoomALineReachesHerThroughTheOfflineServer() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			// leaveRoom closes only the room socket, so she stays logged in on the offline server
			// that the line must go through.
			host.leaveRoom();
			assertTrue(phone.runUntil(() -> room.findViewById(R.id.chatroom_layout_tvshow).getVisibility() == View.GONE, 5000));

			RoomUser.say(room, "小美你去哪儿了");
			assertTrue(phone.runUntil(() -> host.heard("小美你去哪儿了"), 5000));
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			assertTrue(Phone.admin("messages?idx=" + me).contains("\"channel\":\"offline\",\"text\":\"小美你去哪儿了\""));
		}
	}
}
