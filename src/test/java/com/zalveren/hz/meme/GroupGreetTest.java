/*
 * Signs up nine 杭州 hosts so that, with 小美, the home list reaches ten names. The first group
 * greeting asks the sex; the woman choice must be stored as "sex":0. The join-us dialog that
 * follows is cancelled, and exactly ten greets are sent. A second tap within five seconds is
 * refused as too frequent. After 5500 ms, with all ten greeted, a tap reports that more hosts are
 * fetched.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class GroupGreetTest {

	@Test
	public void theFirstGroupGreetingAsksTheSexThenGreetsTenHostsAndWantsFiveSecondsBeforeTheNext() throws Exception {
		HomeTab.hangzhouHosts(9);
		Phone phone = new Phone();
		MainActivity main = phone.firstRun();
		ListView list = main.findViewById(R.id.chatlistview);
		assertTrue(phone.runUntil(() -> HomeTab.names(list).size() == 10, 30000));

		main.findViewById(R.id.chatAllReply).performClick();
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.select_woman).performClick();
		Dialog joinUs = ShadowDialog.getLatestDialog();
		assertTrue(joinUs != sex && joinUs.isShowing());
		joinUs.findViewById(R.id.cancel_op).performClick();
		phone.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("您已成功给10位美女发送了群搭讪消息"));
		String me = "user?idx=" + AppStatus.MYIDX;
		assertTrue(phone.runUntil(() -> Phone.admin(me).contains("\"sex\":0"), 5000));
		String greetings = Phone.admin("messages?idx=" + AppStatus.MYIDX);
		// Splitting on the channel marker gives one more piece than there are matches: ten greets
		// give 11 pieces, and 11 − 1 = 10.
		assertEquals(greetings, 10, greetings.split("\"channel\":\"greet\"").length - 1);
		assertEquals(View.VISIBLE, RoomUser.row(phone, "小美").findViewById(R.id.chated_btn).getVisibility());

		main.findViewById(R.id.chatAllReply).performClick();
		assertEquals("点击太频繁，不要心急哦", ShadowToast.getTextOfLatestToast());
		// 5500 ms passes the five-second interval with 500 ms to spare.
		phone.run(5500);
		main.findViewById(R.id.chatAllReply).performClick(); // all ten greeted: more hosts are fetched
		assertEquals("更多美女如泉水涌出，快来群搭讪了，亲", ShadowToast.getTextOfLatestToast());
	}
}
