package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefusedLoginTest {

	@Test
	public void aRefusedPasswordOpensTheLoginScreen() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1] + "x", Long.parseLong(guest[0]));
		phone.launch();
		Login login = phone.runUntilTop(Login.class, 30000);
		assertNotNull(phone.screenText(), login);
		assertEquals("0", login.getIntent().getStringExtra("type"));
	}
}
