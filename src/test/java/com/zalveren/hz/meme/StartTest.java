package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void laterRunLogsTheStoredUserStraightIntoTheMainScreen() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 30000));
		assertEquals(guest[0], AppStatus.m_LoginUserInfo.getUseridx());
		assertTrue(phone.runUntil(() -> AppStatus.isSocketSuccess, 10000));
		assertTrue(Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"));
	}
}
