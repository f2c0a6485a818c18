package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

	@Test
	public void anUnboundWechatIsBoundToTheCurrentAccountAndABoundWechatLogsIntoItsAccount() {
		String[] owner = Phone.guest();
		AccountSteps.boundElsewhere(owner, 2, "wx" + owner[0]);
		Phone phone = new Phone();
		String[] me = Phone.guest();
		MainActivity main = AccountSteps.myInfo(phone, me);

		WXAPIFactory.nextLogin("wx" + me[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.iv_btn_login_wechat).performClick();
		phone.confirm("该微信账号未绑定么么账号,是否立即绑定!", 15000);
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 10000));
		assertTrue(ShadowToast.showedToast("绑定成功"));
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[2]"));

		WXAPIFactory.nextLogin("wx" + owner[0]);
		AccountSteps.addAccount(phone, main).findViewById(R.id.iv_btn_login_wechat).performClick();
		AccountSteps.loggedIn(phone, owner[0]);
	}
}
