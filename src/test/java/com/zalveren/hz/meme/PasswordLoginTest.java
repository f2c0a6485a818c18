/*
 * Creates two guest accounts and starts the app logged in as the first. It then logs the second
 * account in through AccountSteps.tianGeLogin from the my-info screen and checks that the backend
 * reports it online. The screen must also show the account's default name, which is 官人 followed by
 * its idx.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

	@Test
	public void tianGeLoginOnMyInfoLogsInAnotherAccountAndBringsItOnline() {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		String[] other = Phone.guest();
		AccountSteps.tianGeLogin(phone, AccountSteps.myInfo(phone, me), other[0], other[1], other[0]);
		assertTrue(phone.runUntilOnline(other[0]));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + other[0]));
	}
}
