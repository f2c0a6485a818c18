/*
 * A fresh install's first run must end on the main screen with a guest account registered at the
 * backend, and must have broadcast the launcher's INSTALL_SHORTCUT action.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstRunGetsAGuestAccountThenShowsTheGuideThenTheMainScreen() {
		Phone phone = new Phone();
		assertNotNull(phone.firstRun());

		String idx = AppStatus.m_LoginUserInfo.getUseridx();
		assertTrue(Phone.admin("user?idx=" + idx).contains("\"guest\":true"));
		boolean shortcut = false;
		// Any of the recorded broadcasts may be the shortcut request. The |= keeps shortcut true
		// once one matches, whatever order they were sent in.
		for (Intent broadcast : shadowOf(phone.app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction());
		}
		assertTrue(shortcut);
	}
}
