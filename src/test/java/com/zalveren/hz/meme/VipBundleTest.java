/*
 * Spends a new user's five free chat lines in a host's room and sees the sixth blocked. It then
 * buys the VIP bundle from the blocked line's hint. A cancelled payment leaves the user non-VIP,
 * and a paid one makes him VIP and resends the blocked line to the host.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class VipBundleTest {

	@Test
	public void afterFiveFreeLinesTheVipBundleBoughtInTheRoomResendsTheBlockedLine() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			for (int i = 1; i <= 5; i++) {
				String line = "第" + i + "句话";
				RoomUser.say(room, line);
				assertTrue(line, phone.runUntil(() -> host.heard(line), 5000));
				phone.later(4000);
			}
			RoomUser.say(room, "第六句话");
			// A blocked line never reaches the host, so there is nothing to wait for; a fixed
			// second lets the failure hint appear.
			phone.run(1000);
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[第六句话][免费聊天次数已用完，消息发送失败 开通VIP畅聊 ]"));
			assertFalse(host.heard("第六句话"));

			RoomUser.tapHint(room, "开通VIP畅聊");
			Dialog bundle = phone.runUntilDialog(R.id.ll_pay_vip_100, 5000);
			bundle.findViewById(R.id.ll_pay_vip_100).performClick();
			bundle.findViewById(R.id.btn_ailpay).performClick();
			// Left unprimed, PayTask reports a cancel, and the server must not have made the user
			// VIP.
			assertTrue(phone.runUntil(() -> "支付宝支付结果：用户取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
			assertTrue(Phone.admin("user?idx=" + me).contains("\"vip\":false"));

			// Primes the next payment to succeed, so the same button now completes the purchase.
			PayTask.nextPayPaid();
			bundle.findViewById(R.id.btn_ailpay).performClick();
			assertTrue(phone.runUntil(() -> host.heard("第六句话"), 10000));
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[恭喜您成为VIP会员，消息已重新发送 ]"));
			assertFalse(bundle.isShowing());
			String user = Phone.admin("user?idx=" + me);
			// Level and VIP flag are matched as one adjacent run of the server's JSON, and the
			// trailing comma stops a longer coin count from matching.
			assertTrue(user, user.contains("\"level\":11,\"vip\":true") && user.contains("\"coin\":101000,"));
			// a VIP's VIP button in the room shows what VIP brings
			room.findViewById(R.id.openVIP).performClick();
			assertNotNull(phone.runUntilTop(VipIntroductionActivity.class, 5000));
		}
	}
}
