package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstRunGetsAGuestAccountThenShowsTheGuideThenTheMainScreen() {
		Phone phone = new Phone();
		phone.launch();
		GuideActivity guide = phone.runUntilTop(GuideActivity.class, 30000);
		assertNotNull(phone.screenText(), guide);

		String idx = AppStatus.m_LoginUserInfo.getUseridx();
		assertTrue(Phone.admin("user?idx=" + idx).contains("\"guest\":true"));
		boolean shortcut = false;
		for (Intent broadcast : shadowOf(phone.app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
		}
		assertTrue(shortcut);

		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		phone.run(200);
		guide.findViewById(R.id.start_main).performClick();
		assertNotNull(phone.runUntilTop(MainActivity.class, 10000));
	}
}
