package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomVideoSettingTest {

	@Test
	public void withRoomVideoSwitchedOffInSettingsTheRoomOffersToPlayIt() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
			main.findViewById(R.id.myinfo_item_setting).performClick();
			Setting setting = phone.runUntilTop(Setting.class, 5000);
			assertNotNull(setting);
			setting.findViewById(R.id.roomvideobtn).performClick();
			setting.findViewById(R.id.title_left_btn).performClick();
			assertEquals(main, phone.runUntilTop(MainActivity.class, 5000));
			main.findViewById(R.id.chatMenu).performClick();

			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			View play = room.findViewById(R.id.playImage);
			assertTrue(play.isShown());
			play.performClick();
			assertEquals(View.GONE, play.getVisibility());
			assertEquals("on", phone.app.getSharedPreferences("RoomSetting", 0).getString("video", ""));
		}
	}
}
