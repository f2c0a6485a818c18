/*
 * Follows an ordinary guest from the my-info VIP item to a paid plan and then to the members'
 * page. The offer screen's WebView must have loaded the explain page. Picking the 100 plan shows
 * its summary text, and paying through PayTask ends in the success toast and a vip flag on the
 * backend. Going back and tapping the same item again must then open VipIntroductionActivity
 * instead of the offer.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class OpenVipTest {

	@Test
	public void anOrdinaryUserPaysAVipPlanAndThenGetsTheVipUsersPage() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_item_vip).performClick();
		VipOpenActivity open = phone.runUntilTop(VipOpenActivity.class, 5000);
		assertNotNull(phone.screenText(), open);
		// Robolectric's WebView shadow records the last loaded URL, and only its path suffix is
		// compared, so the host part may be anything.
		assertTrue(shadowOf((WebView) open.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/vip/explain.html"));

		open.findViewById(R.id.ll_pay_vip_100).performClick();
		phone.run(200);
		assertTrue(phone.screenText(), phone.screenText().contains("[您选择了VIP套餐：赠送10万币，需支付100元]"));
		// Called before the pay tap, because the test expects the payment that tap starts to come
		// back as paid.
		PayTask.nextPayPaid();
		open.findViewById(R.id.payAlipay).performClick();
		assertTrue(phone.runUntil(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Phone.admin("user?idx=" + AppStatus.MYIDX).contains("\"vip\":true"));

		open.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);
		// The result is not asserted: this only gives the refreshed user info up to 5 s to report
		// level 11 before the VIP item is tapped again.
		phone.runUntil(() -> AppStatus.m_LoginUserInfo.getLevel() == 11, 5000);
		main.findViewById(R.id.myinfo_item_vip).performClick();
		assertNotNull(phone.screenText(), phone.runUntilTop(VipIntroductionActivity.class, 5000));
		assertTrue(phone.screenText(), phone.screenText().contains("尊贵的VIP会员"));
	}
}
