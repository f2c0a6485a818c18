/*
 * Puts the phone where no host is in the province list. Both the group greeting and the middle
 * button must then answer with a toast, send no greeting and leave the main screen on top.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoHostsNearbyTest {

	@Test
	public void withNoHostInTheProvinceGroupGreetingAndTheMiddleButtonAskForAnotherProvinceOrAManualGreeting() {
		// The location property is set before the Phone is built. The province it names is where
		// the list comes up empty.
		System.setProperty("standin.location", "29.65,91.13,西藏自治区,拉萨市,城关区,北京中路"); // the phone is in 拉萨
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		HomeTab.provinceWalked(phone);
		assertTrue(HomeTab.names((ListView) main.findViewById(R.id.chatlistview)).isEmpty());

		main.findViewById(R.id.chatAllReply).performClick();
		assertEquals("搜索不到在线主播，建议您切换所在省份", ShadowToast.getTextOfLatestToast());
		// Nobody is in the list to greet, so this button gets the manual-greeting toast instead.
		main.findViewById(R.id.roomhookRelative).performClick(); // no host offered, nobody in the list
		assertEquals("亲，需要手动搭讪一个主播哦", ShadowToast.getTextOfLatestToast());
		phone.run(500);
		// 500 ms later the backend holds no greet message for the guest, so neither tap sent one.
		assertFalse(Phone.admin("messages?idx=" + guest[0]).contains("greet"));
		assertTrue(phone.top() instanceof MainActivity);
	}
}
