/*
 * Reaches the login screen through a refused login, opens the user agreement from it, and returns
 * with the agreement's back button.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {

	@Test
	public void theAgreementLinkOnTheLoginScreenShowsTheAgreementAndBackReturns() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		Login login = AccountSteps.refusedLogin(phone, guest);

		login.findViewById(R.id.user_agreement).performClick();
		UserAgreement agreement = phone.runUntilTop(UserAgreement.class, 5000);
		assertNotNull(phone.screenText(), agreement);
		// screenText begins with the title bar text, so startsWith checks that the agreement's
		// title is the first visible text.
		assertTrue(phone.screenText(), phone.screenText().startsWith("[用户协议]"));
		assertTrue(phone.screenText(), phone.screenText().contains("么么用户协议"));

		agreement.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.screenText(), phone.runUntilTop(Login.class, 5000));
	}
}
