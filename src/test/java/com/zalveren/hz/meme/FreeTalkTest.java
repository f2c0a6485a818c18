/*
 * A user chats in 小美's room and then binds a phone number from the room's binding screen. He must
 * come back to the same room instance, and his earlier line must be sent to the host a second
 * time. The room shows the free-talk notice, and the backend holds the number with freeTalk used
 * up at 0.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class FreeTalkTest {

	@Test
	public void bindingAPhoneFromTheRoomEarnsAFreeTalkThatResendsTheLine() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "小美在吗");
			assertTrue(phone.runUntil(() -> host.heard("小美在吗"), 5000));

			AccountSteps.bindPhone(phone, RoomUser.openBinding(phone, room), "13912345678");

			assertEquals(room, phone.runUntilTop(ChatRoom.class, 10000));
			// Counting heard lines that contain the text to exactly 2 proves the resend: one from
			// the first say, one after binding.
			assertTrue(phone.runUntil(() -> host.heard.stream().filter(l -> l.contains("小美在吗")).count() == 2, 10000));
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[您已获得一对一激情私聊机会，消息已发送 ]"));
			String user = Phone.admin("user?idx=" + me);
			assertTrue(user, user.contains("\"phone\":\"13912345678\"") && user.contains("\"freeTalk\":0,"));
		}
	}
}
