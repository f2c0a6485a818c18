package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class NewAccountTest {

	@Test
	public void getNewAccountOnTheLoginScreenLogsInAFreshGuest() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1] + "x", Long.parseLong(guest[0]));
		phone.launch();
		Login login = phone.runUntilTop(Login.class, 30000);
		assertNotNull(phone.screenText(), login);

		login.findViewById(R.id.title_right_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否获取么么新账号?", shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 30000));
		String idx = AppStatus.m_LoginUserInfo.getUseridx();
		assertNotEquals(guest[0], idx);
		assertTrue(Phone.admin("user?idx=" + idx).contains("\"guest\":true"));
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + idx).contains("\"online\":true"), 10000));
	}
}
