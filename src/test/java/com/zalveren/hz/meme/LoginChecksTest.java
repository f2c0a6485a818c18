package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginChecksTest {

	/** Empty fields and a malformed number are refused on the screen; a wrong password by the hall. */
	@Test
	public void theLoginScreenRefusesEmptyFieldsABadNumberAndAWrongPassword() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		Login login = AccountSteps.refusedLogin(phone, guest);
		EditText account = login.findViewById(R.id.account_edit);
		EditText pwd = login.findViewById(R.id.pwd_edit);
		EditText number = login.findViewById(R.id.moblie_edit);

		login.findViewById(R.id.login_btn).performClick();
		assertEquals("用户名不能为空", String.valueOf(account.getError()));
		account.setText(guest[0]);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", String.valueOf(pwd.getError()));

		login.findViewById(R.id.mobile_title).performClick();
		number.setText("1234567");
		login.findViewById(R.id.validate_btn).performClick();
		assertEquals("手机号码不合法!", String.valueOf(number.getError()));
		number.setError(null);
		login.findViewById(R.id.login_mobile_btn).performClick();
		assertEquals("手机号码不合法!", String.valueOf(number.getError()));
		phone.run(200);
		assertEquals("获取验证码", ((Button) login.findViewById(R.id.validate_btn)).getText().toString());

		ShadowToast.reset();
		login.findViewById(R.id.bairen_title).performClick();
		pwd.setText(guest[1] + "y");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("账号或密码错误"), 15000));
		assertSame(login, phone.top());

		// another app's broadcast with the login screen's action and an owner's WeChat openid logs no one in
		String[] owner = Phone.guest();
		AccountSteps.boundElsewhere(owner, 2, "wx" + owner[0]);
		phone.app.sendBroadcast(new Intent(Login.loginaction).putExtra("openid", "wx" + owner[0]).putExtra("access_token", "at_wx" + owner[0]));
		phone.run(3000);
		assertNull(phone.dialog("努力登录中..."));
		assertSame(login, phone.top());
	}
}
