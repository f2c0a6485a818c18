package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

	@Test
	public void anUnboundQqIsBoundToTheCurrentAccountAndABoundQqLogsIntoItsAccount() {
		String[] owner = Phone.guest();
		AccountSteps.boundElsewhere(owner, 1, "qq" + owner[0]);
		Phone phone = new Phone();
		String[] me = Phone.guest();
		MainActivity main = AccountSteps.myInfo(phone, me);

		Tencent.nextLogin("qq" + me[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.iv_btn_login_qq).performClick();
		phone.confirm("该QQ账号未绑定么么账号,是否立即绑定!", 15000);
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 10000));
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[1]"));

		Tencent.nextLogin("qq" + owner[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.iv_btn_login_qq).performClick();
		AccountSteps.loggedIn(phone, owner[0]);
	}
}
