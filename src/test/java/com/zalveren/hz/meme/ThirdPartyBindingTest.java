/*
 * Binds QQ, WeChat and Weibo to one guest through their SDK classes, then unbinds WeChat. Before
 * each click the SDK is primed with nextLogin, so its next authorisation returns the chosen
 * account. tips reads each row's label as the visible state, and the server's binds list holds the
 * stored state.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindingTest {

	@Test
	public void qqWechatAndWeiboAreBoundOnTheBindingScreenAndOneIsUnbound() {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		AccountBindingActivity binding = AccountSteps.binding(phone, AccountSteps.myInfo(phone, me));
		assertEquals("立即绑定", tips(binding, R.id.QQaccount_tips));

		Tencent.nextLogin("qq" + me[0]);
		binding.findViewById(R.id.QQaccount).performClick();
		assertTrue(phone.runUntil(() -> "已绑定".equals(tips(binding, R.id.QQaccount_tips)), 10000));
		WXAPIFactory.nextLogin("wx" + me[0]);
		binding.findViewById(R.id.weixinAccount).performClick();
		// Also requires the binding screen to be on top again before the WeChat row counts as
		// bound.
		assertTrue(phone.runUntil(() -> binding == phone.top() && "已绑定".equals(tips(binding, R.id.weixinAccount_tips)), 10000));
		SsoHandler.nextLogin("5" + me[0]);
		binding.findViewById(R.id.sinaAccount).performClick();
		assertTrue(phone.runUntil(() -> "已绑定".equals(tips(binding, R.id.sinaAccount_tips)), 10000));
		// The list has one entry per bound account, 1, 2 and 3 after all three bindings; unbinding
		// WeChat below leaves 1 and 3.
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[1,2,3]"));

		binding.findViewById(R.id.weixinAccount).performClick();
		// Clicking a row that is already bound asks for confirmation to unbind instead of binding
		// again.
		phone.confirm("是否取消绑定？", 15000);
		// showedToast checks every toast shown so far, not only the latest.
		assertTrue(phone.runUntil(() -> ShadowToast.showedToast("解绑成功"), 10000));
		assertEquals("立即绑定", tips(binding, R.id.weixinAccount_tips));
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[1,3]"));
	}

	private static String tips(AccountBindingActivity binding, int id) {
		return ((TextView) binding.findViewById(id)).getText().toString();
	}
}
