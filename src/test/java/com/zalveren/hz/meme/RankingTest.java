/*
 * Builds ranking data, then reads it back through the boards. A first-run user buys the 50 coin
 * pack with a stubbed WeChat payment, which should put them on top of the recharge boards but on
 * none of the spending boards. The test then checks the weekly and monthly recharge leaders, the
 * detail lists behind the previous-week buttons, and that avatars on the boards open the matching
 * profile screens. Each step returns to the ranking screen with back before the next one.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class RankingTest {

	@Test
	public void theBoardsShowTheLedgerAndTheirAvatarsOpenProfiles() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		// The nickname is taken after login, since it is the text the boards should show for this
		// user.
		String me = AppStatus.m_LoginUserInfo.getNickname();
		main.findViewById(R.id.myinfo_item_voucher_center).performClick();
		RechargeCenter centre = phone.runUntilTop(RechargeCenter.class, 5000);
		centre.findViewById(R.id.ll_pay_coin_50).performClick();
		// Armed between choosing the pack and tapping pay, so only this payment is reported as
		// paid.
		WXAPIFactory.nextPayPaid();
		centre.findViewById(R.id.payWechat).performClick();
		assertTrue(phone.runUntil(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		centre.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);

		main.findViewById(R.id.myinfo_item_ranking_list).performClick();
		RankActivity ranks = phone.runUntilTop(RankActivity.class, 5000);
		TextView weekFirst = ranks.findViewById(R.id.chargeWeekfirstUser).findViewById(R.id.nick);
		// The board loads asynchronously, so the test waits for the weekly name. The monthly one
		// is read directly once that has arrived.
		assertTrue(phone.runUntil(() -> weekFirst.getText().toString().equals(me), 10000));
		assertEquals(me, ((TextView) ranks.findViewById(R.id.chargeMonthfirstUser).findViewById(R.id.nick)).getText().toString());
		// A plain findViewById returns the first nick in the view tree. Here that is the host's
		// entry, outside the recharge winner blocks.
		assertEquals("小美", ((TextView) ranks.findViewById(R.id.nick)).getText().toString());

		ranks.findViewById(R.id.payPrevWeek_imageView).performClick();
		RankDetailActivity detail = phone.runUntilTop(RankDetailActivity.class, 5000);
		ListView list = detail.findViewById(R.id.list_detail_view);
		// The adapter is null until the detail list loads, hence the null check before the count.
		assertTrue(phone.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
		assertTrue(phone.screenText(), phone.screenText().contains("[本周充值榜][" + me + "][IDX：" + AppStatus.MYIDX + "]"));
		detail.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(RankActivity.class, 5000);
		ranks.findViewById(R.id.consumptionprevweek_imageView).performClick();
		RankDetailActivity spend = phone.runUntilTop(RankDetailActivity.class, 5000);
		// The user only recharged, so the spending board has no entry and shows its no-data view.
		assertTrue(phone.runUntil(() -> spend.findViewById(R.id.nodata_relative).getVisibility() == View.VISIBLE, 10000));
		spend.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(RankActivity.class, 5000);

		// As with nick, the first head_icon in the tree belongs to the host entry.
		ranks.findViewById(R.id.head_icon).performClick();
		UserOtherInfoActivity host = phone.runUntilTop(UserOtherInfoActivity.class, 5000);
		assertEquals(8001L, host.getIntent().getLongExtra("Host_tidx", 0));
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[小美]"), 10000));
		host.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(RankActivity.class, 5000);
		ranks.findViewById(R.id.chargeWeekfirstUser).findViewById(R.id.head_icon).performClick();
		UserOtherInfoActivity mine = phone.runUntilTop(UserOtherInfoActivity.class, 5000);
		assertNotNull(mine);
		// The recharge winner's avatar opens the user's own profile, passing their useridx.
		assertEquals(Long.parseLong(AppStatus.m_LoginUserInfo.getUseridx()), mine.getIntent().getLongExtra("Host_tidx", 0));
	}
}
