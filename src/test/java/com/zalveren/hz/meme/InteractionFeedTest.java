package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InteractionFeedTest {

	@Test
	public void aHostGoingOnTheMicShowsInTheFeedAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		main.findViewById(R.id.interactMenu).performClick();
		boolean empty = phone.runUntil(() -> phone.screenText().contains("[暂无互动消息]"), 10000);
		assertTrue(phone.screenText(), empty);

		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			boolean shown = phone.runUntil(() -> phone.screenText().contains("[小美]") && phone.screenText().contains("我要和她视频连线"), 10000);
			assertTrue(phone.screenText(), shown);

			ListView feed = (ListView) main.findViewById(R.id.interactlistview);
			feed.getChildAt(feed.getChildCount() - 1).findViewById(R.id.status_Linear).performClick();
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
