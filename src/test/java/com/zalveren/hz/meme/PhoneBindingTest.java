/*
 * Binds a phone number to a fresh guest account with an SMS code and then unbinds it. The get-code
 * button must show a 60-second countdown and stay unclickable until Phone.later jumps past it. The
 * code the backend sent is read through AccountSteps.smsCode. Both the binding screen's tip and
 * the backend's phone field are checked after binding and again after unbinding.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

	@Test
	public void aPhoneIsBoundWithTheSmsCodeAfterTheCountdownAndUnboundAgain() {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		AccountBindingActivity binding = AccountSteps.binding(phone, AccountSteps.myInfo(phone, me));
		binding.findViewById(R.id.phoneAccount).performClick();
		BindUserActivity bind = phone.runUntilTop(BindUserActivity.class, 5000);
		assertNotNull(phone.screenText(), bind);

		// Built from 138, the last four digits of the idx and 0003, so idx 10001 gives
		// 13800010003, eleven digits unique per account.
		String number = "138" + me[0].substring(me[0].length() - 4) + "0003";
		((EditText) bind.findViewById(R.id.et_bind_mobile)).setText(number);
		Button getCode = bind.findViewById(R.id.btn_bind_get_varify);
		getCode.performClick();
		phone.run(100);
		// 100 ms after the tap, the button is expected to show the countdown text and to be
		// unclickable.
		assertEquals("60秒后可重新发送", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		// One jump of 60 s phone time ends the countdown without waiting for it in real time.
		phone.later(60 * 1000);
		assertEquals("重新获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		// Polled, because the code exists only once the backend has handled the send request.
		assertTrue(phone.runUntil(() -> AccountSteps.smsCode(number) != null, 5000));
		((EditText) bind.findViewById(R.id.et_bind_varify)).setText(AccountSteps.smsCode(number));
		bind.findViewById(R.id.btn_bind).performClick();
		assertTrue(phone.runUntil(() -> binding == phone.top(), 10000));
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertEquals("已绑定", ((TextView) binding.findViewById(R.id.phoneAccount_tips)).getText().toString());
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"phone\":\"" + number + "\""));

		binding.findViewById(R.id.phoneAccount).performClick();
		// Unbinding asks for confirmation first, and confirm taps the positive button once the
		// question shows.
		phone.confirm("是否取消绑定？", 15000);
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("解绑成功"), 10000));
		assertEquals("立即绑定", ((TextView) binding.findViewById(R.id.phoneAccount_tips)).getText().toString());
		// After unbinding, the backend's phone field is expected to be the empty string.
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"phone\":\"\""));
	}
}
