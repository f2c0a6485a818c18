/*
 * Runs two refusals from the my-info tab. In the task centre, one online-reward claim raises the
 * free count to x1, and a second claim on the same day is refused by a toast and leaves the count
 * unchanged. Then, with the network removed, each listed button on the ranking screen and on the
 * main screen only shows the offline toast.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoRefusalsTest {

	private static final String OFFLINE = "网络异常，请稍后重试";

	@Test
	public void aSecondOnlineRewardTheSameDayPaysNothingAndWithoutANetworkNoPageOpens() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_item_task_center).performClick();
		SystemTask tasks = phone.runUntilTop(SystemTask.class, 5000);
		TextView free = tasks.findViewById(R.id.freenum);
		// later advances simulated time, so 5 and then 15 more online minutes pass without real
		// waiting.
		phone.later(5 * 60000);
		tasks.findViewById(R.id.onlinetask).performClick();
		assertTrue(phone.runUntil(() -> free.getText().toString().equals("x1"), 5000));
		phone.later(15 * 60000);
		// After 20 minutes the row reads 2/3, yet the claim below is still refused for the day.
		assertTrue(phone.screenText(), phone.screenText().contains("[领取当前在线任务奖励][领取(2/3)]"));
		tasks.findViewById(R.id.onlinetask).performClick();
		assertTrue(phone.runUntil(() -> "您今天的免费次数已领完，谢谢。".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The count still reads x1, so the refused claim paid nothing.
		assertEquals("x1", free.getText().toString());
		tasks.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);

		main.findViewById(R.id.myinfo_item_ranking_list).performClick();
		RankActivity ranks = phone.runUntilTop(RankActivity.class, 5000);
		TextView first = ranks.findViewById(R.id.nick);
		// Waiting for the first nickname makes sure the ranking loaded while the network was still
		// there.
		assertTrue(phone.runUntil(() -> first.getText().length() > 0, 10000));
		// A null active network info is how the shadowed ConnectivityManager tells the app there
		// is no network.
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		refusedOffline(phone, ranks, R.id.payPrevWeek_imageView, R.id.head_icon);
		ranks.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);
		// The main screen's buttons are checked after the return, with the network still off.
		refusedOffline(phone, main, R.id.myinfo_item_vip, R.id.myinfo_item_ranking_list);
	}

	/** Without a network, a tap on each of these buttons says so and the screen stays. */
	private static void refusedOffline(Phone phone, Activity screen, int... buttons) {
		// Each button starts with cleared toasts and gets 200 ms. It must show the offline toast
		// and leave the same screen on top.
		for (int id : buttons) {
			ShadowToast.reset();
			screen.findViewById(id).performClick();
			phone.run(200);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(OFFLINE));
			assertEquals(screen, phone.top());
		}
	}
}
