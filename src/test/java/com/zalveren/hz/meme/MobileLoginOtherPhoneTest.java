/*
 * Binds a number to one guest account away from this phone, then logs in by that number on a
 * refused login screen. The app asks to rebind, the SMS code is typed in, and after the rebind
 * toast the phone must reach the main screen.
 */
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
public class MobileLoginOtherPhoneTest {

	@Test
	public void aNumberBoundOnAnotherPhoneIsReboundHereWithTheSmsCodeAndLogsIn() {
		String[] owner = Phone.guest();
		// 137, the owner idx's last four digits and 0002: distinct per owner, and distinct from
		// the 139 numbers in the bind test.
		String number = "137" + owner[0].substring(owner[0].length() - 4) + "0002";
		AccountSteps.numberBoundElsewhere(owner, number);

		Phone phone = new Phone();
		String[] guest = Phone.guest();
		Login login = AccountSteps.refusedLogin(phone, guest);

		login.findViewById(R.id.mobile_title).performClick();
		((EditText) login.findViewById(R.id.moblie_edit)).setText(number);
		login.findViewById(R.id.login_mobile_btn).performClick();
		phone.confirm("该手机号码所绑定么么账号非当前设备,是否重新绑定!", 15000);
		phone.run(200);
		login.findViewById(R.id.validate_btn).performClick();
		assertTrue(phone.runUntil(() -> AccountSteps.smsCode(number) != null, 5000));
		((EditText) login.findViewById(R.id.validate_edit)).setText(AccountSteps.smsCode(number));
		login.findViewById(R.id.login_mobile_btn3).performClick();

		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("重绑成功"), 10000));
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 20000));
		// The logged-in idx is the owner's, not this phone's guest, so the login follows the
		// number.
		assertEquals(owner[0], AppStatus.m_LoginUserInfo.getUseridx());
	}
}
