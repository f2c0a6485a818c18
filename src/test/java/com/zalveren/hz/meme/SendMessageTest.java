package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;
import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class SendMessageTest {

	/** The host's first reply also makes the app send her a rose (10 coins) unasked. */
	@Test
	public void aLineToTheHostInHerRoomReachesHerAndHerReplyShows() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			// her line of an hour ago is in the history
			PDataBase db = new PDataBase(phone.app).open();
			db.insertChat(Integer.parseInt(AppStatus.m_LoginUserInfo.getPlatidx()), "", "", 1008001, "小美", "8001", 60001, 1,
					AppStatus.m_LoginUserInfo.getPlattype(), "官人好久不见", 1, System.currentTimeMillis() - 3600000);
			db.close();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();

			// so the time shows above the user's line
			RoomUser.say(room, "晚上好，小美");
			assertTrue(phone.runUntil(() -> host.heard("晚上好，小美"), 5000));
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).matches(
					".*\\[官人好久不见\\].*\\[\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]\\[官人" + me + "\\]\\[晚上好，小美\\]\\[您正在使用免费聊天次数 绑定手机送次数 \\].*"));
			assertTrue(phone.runUntil(() -> "您已经自动加她为好友".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertTrue(Phone.admin("user?idx=" + me).contains("\"following\":[8001]"));

			host.say(Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "你好呀，官人");
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[小美][你好呀，官人]"), 5000));
			host.say(Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "发张bmp图给我");
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[小美][发张bmp图给我]"), 5000));
			assertTrue(phone.runUntil(() -> RoomUser.chat(room).contains("[玫瑰×1朵]"), 5000));
			assertTrue(Phone.admin("user?idx=" + me).contains("\"coin\":990,"));
		}
	}
}
