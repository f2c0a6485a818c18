package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
		AccountSteps.myInfo(phone, me).findViewById(R.id.TGlogin).performClick();
		Login login = phone.runUntilTop(Login.class, 5000);
		assertNotNull(phone.screenText(), login);

		((EditText) login.findViewById(R.id.account_edit)).setText(other[0]);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(other[1]);
		login.findViewById(R.id.login_btn).performClick();

		AccountSteps.loggedIn(phone, other[0]);
		assertTrue(phone.runUntilOnline(other[0]));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + other[0]));
	}
}
