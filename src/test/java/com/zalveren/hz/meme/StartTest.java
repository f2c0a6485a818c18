/*
 * Stores a guest account created on the server as if it came from an earlier session. The app must
 * then log that user in directly, open its socket, and show as online on the server.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		phone.laterRun(guest);
		// guest[0] is the user index, and it is checked right after laterRun with no wait, so the
		// stored user must already be logged in by then.
		assertEquals(guest[0], AppStatus.m_LoginUserInfo.getUseridx());
		assertTrue(phone.runUntil(() -> AppStatus.isSocketSuccess, 10000));
		assertTrue(Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"));
	}
}
