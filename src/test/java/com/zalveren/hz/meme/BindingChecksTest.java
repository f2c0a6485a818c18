/*
 * Tries three refusals on the binding screens for one guest: a taken QQ, an empty code and a wrong
 * code. The backend then confirms that none of them bound anything.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingChecksTest {

	/** A QQ held by another account, an empty and a wrong SMS code are refused; nothing gets bound. */
	@Test
	public void theBindingScreenRefusesATakenQqAnEmptyCodeAndAWrongCode() {
		String[] owner = Phone.guest();
		// The QQ openid is bound to the owner first, so when the guest's sign-in returns that same
		// openid it is already taken.
		AccountSteps.boundElsewhere(owner, 1, "qq" + owner[0]);
		Phone phone = new Phone();
		String[] me = Phone.guest();
		AccountBindingActivity binding = AccountSteps.binding(phone, AccountSteps.myInfo(phone, me));

		Tencent.nextLogin("qq" + owner[0]);
		binding.findViewById(R.id.QQaccount).performClick();
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("绑定帐号失败:该账号已绑定其他么么账号"), 10000));
		// The tip still reads 立即绑定, so the screen did not mark QQ as bound.
		assertEquals("立即绑定", ((TextView) binding.findViewById(R.id.QQaccount_tips)).getText().toString());

		binding.findViewById(R.id.phoneAccount).performClick();
		BindUserActivity bind = phone.runUntilTop(BindUserActivity.class, 5000);
		// 136, then the last four digits of the guest idx, then 0004, gives an 11-digit number
		// that differs for each guest; e.g. idx 10001234 gives 13612340004.
		String number = "136" + me[0].substring(me[0].length() - 4) + "0004";
		((EditText) bind.findViewById(R.id.et_bind_mobile)).setText(number);
		bind.findViewById(R.id.btn_bind_get_varify).performClick();
		assertTrue(phone.runUntil(() -> AccountSteps.smsCode(number) != null, 5000));
		// With the code field empty, 绑定 is refused on the form itself, and the refusal shows as
		// the field's error.
		bind.findViewById(R.id.btn_bind).performClick();
		assertEquals("请输入收到的短信验证码!", String.valueOf(((EditText) bind.findViewById(R.id.et_bind_varify)).getError()));

		String code = AccountSteps.smsCode(number);
		((EditText) bind.findViewById(R.id.et_bind_varify)).setText(code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
		bind.findViewById(R.id.btn_bind).performClick();
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("手机号码绑定失败:验证码错误"), 10000));
		// After the failure, the phone-binding screen is gone and the binding screen is on top
		// again.
		assertTrue(phone.runUntil(() -> binding == phone.top(), 5000));
		assertEquals("立即绑定", ((TextView) binding.findViewById(R.id.phoneAccount_tips)).getText().toString());
		// The exact match on an empty phone and an empty binds list shows that no attempt changed
		// the account.
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"phone\":\"\",\"binds\":[]"));
	}
}
