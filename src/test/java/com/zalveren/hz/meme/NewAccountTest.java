/*
 * Asks for a new account from a refused login screen through the title's right button. After the
 * confirm, the phone must reach the main screen within 30 s as a user other than the guest. The
 * backend must mark that user as a guest, and the user must come online.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {

	@Test
	public void getNewAccountOnTheLoginScreenLogsInAFreshGuest() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		Login login = AccountSteps.refusedLogin(phone, guest);

		login.findViewById(R.id.title_right_btn).performClick();
		phone.confirm("是否获取么么新账号?", 15000);

		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 30000));
		String idx = AppStatus.m_LoginUserInfo.getUseridx();
		assertNotEquals(guest[0], idx);
		assertTrue(Phone.admin("user?idx=" + idx).contains("\"guest\":true"));
		assertTrue(phone.runUntilOnline(idx));
	}
}
