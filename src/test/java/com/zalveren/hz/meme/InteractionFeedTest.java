package com.zalveren.hz.meme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class InteractionFeedTest {

	@Test
	public void aHostOfTheUsersProvinceComingOnlineOrGoingOnTheMicShowsInTheFeedAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		// the user is 雨雨, a host of 浙江省 (guests have no province), logged in from 天歌登录
		AccountSteps.tianGeLogin(phone, AccountSteps.myInfo(phone, Phone.guest()), "host_yuyu", "yu8003", "8003");
		assertTrue(phone.runUntilOnline("8003"));
		MainActivity main = phone.top(MainActivity.class);
		// with no downloaded gift list the feed names gifts from the one the app ships
		phone.app.deleteFile("itemconfig.xml");
		main.findViewById(R.id.interactMenu).performClick();
		assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[暂无互动消息]"), 10000));
		assertFalse(AppStatus.m_ItemsList.isEmpty());

		// 薇薇 (广东省), then 小美 (浙江省) come online: a row for 小美 alone
		try (HostClient weiwei = new HostClient(8004, "vivi8004", "薇薇", 60004).online(); HostClient host = HostClient.xiaomei().online()) {
			String row = "[小美][浙江省][她已经上线了，我要和她视频连线]";
			assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains(row), 10000));
			// she takes the mic, which adds a row that reads the same (131641) after hers; 薇薇's would be before both
			host.inRoom();
			assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains(row + row), 10000));
			assertFalse(phone.screenText(), phone.screenText().contains("薇薇"));
			ListView feed = (ListView) main.findViewById(R.id.interactlistview);
			feed.getChildAt(0).findViewById(R.id.status_Linear).performClick();
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
