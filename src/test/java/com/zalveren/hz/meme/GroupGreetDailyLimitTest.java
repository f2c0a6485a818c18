/*
 * Seeds the shared preferences an earlier run today would leave: recordDay as today's yyyyMMdd
 * digits in a long, and a group-greet sum of 20 for the guest. It then taps group greet. The
 * refusal toast must show, and no greet message may reach the backend.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupGreetDailyLimitTest {

	@Test
	public void afterTwentyGroupGreetingsTodayTheNextIsRefused() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		// an earlier run today that group-greeted 20 times
		phone.app.getSharedPreferences("whisperProperties", 0).edit()
				.putLong("recordDay", Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()))).commit();
		// The preferences file name carries the guest id, so the sum of 20 counts for this account
		// only.
		phone.app.getSharedPreferences("chatsum" + guest[0], 0).edit().putInt("sum", 20).commit();
		MainActivity main = phone.laterRun(guest);
		HomeTab.provinceWalked(phone);

		main.findViewById(R.id.chatAllReply).performClick();
		assertEquals("您今天已经认识了许多美女主播，休息一下吧", ShadowToast.getTextOfLatestToast());
		phone.run(1000);
		assertFalse(Phone.admin("messages?idx=" + guest[0]).contains("greet"));
	}
}
