package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Test
	public void aHostsLineShowsInTheChatListAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		main.findViewById(R.id.msgMenu).performClick();
		assertTrue(phone.runUntil(() -> phone.screenText().contains("暂无聊天消息"), 5000));

		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			host.tell(Long.parseLong(guest[0]), Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "官人在吗");
			boolean shown = phone.runUntil(() -> phone.screenText().contains("[小美][官人在吗]"), 10000);
			assertTrue(phone.screenText(), shown);

			ListView list = (ListView) main.findViewById(R.id.messagelistview);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			ChatRoom room = phone.runUntilTop(ChatRoom.class, 10000);
			assertNotNull(phone.screenText(), room);
			assertEquals(host.platidx, room.getIntent().getLongExtra("to_userid", 0));
		}
	}
}
