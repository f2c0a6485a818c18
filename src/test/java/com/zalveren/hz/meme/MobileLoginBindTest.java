/*
 * Binds a new number to the guest's account from the add-account login screen. The app offers to
 * bind the number, the SMS code is requested and typed in, and the bind must end in a success
 * toast with the number on the guest's backend record.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginBindTest {

	@Test
	public void aNumberBoundToNoAccountIsBoundToTheCurrentOneWithTheSmsCode() {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		Login login = AccountSteps.addAccount(phone, AccountSteps.myInfo(phone, me));

		// The guest idx's last four digits keep the number distinct per guest: idx 10023 gives
		// 13900230001.
		String number = "139" + me[0].substring(me[0].length() - 4) + "0001";
		login.findViewById(R.id.mobile_title).performClick();
		((EditText) login.findViewById(R.id.moblie_edit)).setText(number);
		login.findViewById(R.id.login_mobile_btn).performClick();
		// The number belongs to no account, so the app asks whether to bind it, and confirm
		// accepts.
		phone.confirm("该手机账号未绑定么么账号,是否立即绑定!", 15000);
		phone.run(200);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_mobile_btn2).getVisibility());
		assertEquals("立即绑定", ((TextView) login.findViewById(R.id.login_mobile_btn2)).getText().toString());

		login.findViewById(R.id.validate_btn).performClick();
		assertTrue(phone.runUntil(() -> AccountSteps.smsCode(number) != null, 5000));
		// 1.1 s into the countdown, the code button shows the seconds-left text instead of its
		// label.
		phone.run(1100);
		assertTrue(((TextView) login.findViewById(R.id.validate_btn)).getText().toString().endsWith("秒后可重新发送"));
		((EditText) login.findViewById(R.id.validate_edit)).setText(AccountSteps.smsCode(number));
		login.findViewById(R.id.login_mobile_btn2).performClick();

		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("绑定成功"), 10000));
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"phone\":\"" + number + "\""));
	}
}
