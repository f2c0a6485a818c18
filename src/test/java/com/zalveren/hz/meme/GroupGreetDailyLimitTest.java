package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupGreetDailyLimitTest {

	@Test
	public void afterTwentyGroupGreetingsTodayTheNextIsRefused() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		// an earlier run today that group-greeted 20 times
		phone.app.getSharedPreferences("whisperProperties", 0).edit()
				.putLong("recordDay", Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()))).commit();
		phone.app.getSharedPreferences("chatsum" + guest[0], 0).edit().putInt("sum", 20).commit();
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> HomeTab.WALKED_THE_PROVINCE.equals(ShadowToast.getTextOfLatestToast()), 30000));
		ShadowDialog.getLatestDialog().cancel(); // the province dialog, tapped away

		main.findViewById(R.id.chatAllReply).performClick();
		assertEquals("您今天已经认识了许多美女主播，休息一下吧", ShadowToast.getTextOfLatestToast());
		phone.run(1000);
		assertFalse(Phone.admin("messages?idx=" + guest[0]).contains("greet"));
	}
}
