package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Test
	public void aHostsLineShowsInTheChatListAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		HomeTab.messages(phone, main);
		assertTrue(phone.runUntil(() -> phone.screenText().contains("暂无聊天消息"), 5000));

		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			host.tell(Long.parseLong(guest[0]), "官人在吗");
			boolean shown = phone.runUntil(() -> phone.screenText().contains("[小美][官人在吗]"), 10000);
			assertTrue(phone.screenText(), shown);
			// her next line, with quotes, takes its place
			host.tell(Long.parseLong(guest[0]), "说\"好\"就来");
			assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[小美][说\"好\"就来]"), 10000));

			ListView list = (ListView) main.findViewById(R.id.messagelistview);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
