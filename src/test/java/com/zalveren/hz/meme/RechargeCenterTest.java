/*
 * Follows one coin pack through the recharge centre. The balance starts at 1000, and a cancelled
 * Alipay attempt must leave it unchanged both on screen and on the server. A WeChat payment armed
 * as paid must credit it. The VIP tab's WeChat button then shows a dialog and copies the service
 * id to the clipboard. Payment stubs are armed right before the matching tap, because each arming
 * covers one payment.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class RechargeCenterTest {

	@Test
	public void aCoinPackStaysUnpaidWhenBackedOutOfAlipayIsCreditedWhenPaidWithWeChatAndTheVipTabGivesTheStaffWeChatId() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_item_voucher_center).performClick();
		RechargeCenter centre = phone.runUntilTop(RechargeCenter.class, 5000);
		TextView balance = centre.findViewById(R.id.tvAmount);
		assertTrue(phone.runUntil(() -> balance.getText().toString().equals("1000"), 5000));

		centre.findViewById(R.id.ll_pay_coin_50).performClick();
		// Picking the pack switches the centre to its second step, which shows the pack's coins
		// and price.
		phone.run(200);
		assertTrue(phone.screenText(), phone.screenText().contains("[第二步：选择支付方式]"));
		assertTrue(phone.screenText().contains("[您已选择充值：10万币，合计￥50]"));
		// Nothing is armed for Alipay, so the stub reports a user cancel.
		centre.findViewById(R.id.payAlipay).performClick();
		assertTrue(phone.runUntil(() -> "支付宝支付结果：用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(Phone.admin("user?idx=" + AppStatus.MYIDX).contains("\"coin\":1000,"));

		WXAPIFactory.nextPayPaid();
		centre.findViewById(R.id.payWechat).performClick();
		assertTrue(phone.runUntil(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// 1000 plus the pack's 100000 coins gives 101000.
		assertTrue(phone.runUntil(() -> balance.getText().toString().equals("101000"), 10000));
		// After paying, the centre stays on top and resets to step one instead of closing.
		assertEquals(centre, phone.top());
		assertTrue(phone.screenText().contains("[第一步：选择充值金额]"));

		centre.findViewById(R.id.payForVip).performClick();
		assertTrue(centre.findViewById(R.id.ll_pay_vip_100).isShown());
		centre.findViewById(R.id.weixin).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.str)).getText().toString().contains("meme_kefu"));
		// The dialog's confirm button is the one that copies the id to the clipboard.
		ask.findViewById(R.id.satisfaction).performClick();
		ClipboardManager clip = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("meme_kefu", clip.getText().toString());
	}
}
