package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class ContactOffMicTest {

	@Test
	public void aContactWhoIsNotOnTheMicCannotBeChattedWith() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		main.findViewById(R.id.msgMenu).performClick();

		try (HostClient host = HostClient.xiaomei().online()) {
			host.tell(Long.parseLong(guest[0]), Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "我先下线啦");
			boolean shown = phone.runUntil(() -> phone.screenText().contains("[小美][我先下线啦]"), 10000);
			assertTrue(phone.screenText(), shown);

			ListView list = (ListView) main.findViewById(R.id.messagelistview);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(phone.runUntil(() -> "对方不在线，无法聊天".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertEquals(MainActivity.class, phone.top().getClass());
		}
	}
}
