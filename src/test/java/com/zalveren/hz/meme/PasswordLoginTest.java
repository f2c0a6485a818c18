package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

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

		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 20000));
		assertTrue(ShadowToast.showedToast("登录成功!"));
		assertEquals(other[0], AppStatus.m_LoginUserInfo.getUseridx());
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + other[0]).contains("\"online\":true"), 10000));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + other[0]));
	}
}
