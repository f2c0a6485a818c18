/*
 * Checks that a guest whose password is refused ends up on the login screen, opened with type "0".
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefusedLoginTest {

	@Test
	public void aRefusedPasswordOpensTheLoginScreen() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		Login login = AccountSteps.refusedLogin(phone, guest);
		assertEquals("0", login.getIntent().getStringExtra("type"));
	}
}
