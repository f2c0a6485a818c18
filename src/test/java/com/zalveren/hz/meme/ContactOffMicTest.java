/*
 * Checks that a message contact who is off the mic cannot be chatted with. A guest from an earlier
 * run gets a line from 小美, who is online but not in her room. Tapping that row must only show the
 * not-online toast, and MainActivity must stay on top.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactOffMicTest {

	@Test
	public void aContactWhoIsNotOnTheMicCannotBeChattedWith() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		HomeTab.messages(phone, main);

		try (HostClient host = HostClient.xiaomei().online()) {
			host.tell(Long.parseLong(guest[0]), "我先下线啦");
			boolean shown = phone.runUntil(() -> phone.screenText().contains("[小美][我先下线啦]"), 10000);
			assertTrue(phone.screenText(), shown);

			ListView list = (ListView) main.findViewById(R.id.messagelistview);
			// Row 0 is expected to be the conversation the host's line just created.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(phone.runUntil(() -> "对方不在线，无法聊天".equals(ShadowToast.getTextOfLatestToast()), 5000));
			assertEquals(MainActivity.class, phone.top().getClass());
		}
	}
}
