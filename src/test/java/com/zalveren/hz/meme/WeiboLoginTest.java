package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {

	@Test
	public void anUnboundWeiboIsBoundToTheCurrentAccountAndABoundWeiboLogsIntoItsAccount() {
		String[] owner = Phone.guest();
		AccountSteps.boundElsewhere(owner, 3, "wb_5" + owner[0]);
		Phone phone = new Phone();
		String[] me = Phone.guest();
		MainActivity main = AccountSteps.myInfo(phone, me);

		SsoHandler.nextLogin("5" + me[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.btn_login_sinablog).performClick();
		phone.confirm("该新浪微博账号未绑定么么账号,是否立即绑定!", 15000);
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 10000));
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[3]"));

		SsoHandler.nextLogin("5" + owner[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.btn_login_sinablog).performClick();
		AccountSteps.loggedIn(phone, owner[0]);
	}
}
