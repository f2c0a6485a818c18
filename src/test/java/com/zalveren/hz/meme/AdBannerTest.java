/*
 * Checks the home header ad on a first run. The picture loads, a tap sends a guest to
 * VipOpenActivity, its title back button returns to the main screen, and the header's cancel
 * button hides the whole header row.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

	@Test
	public void theAdBannerShowsTheAdPictureOpensTheVipOfferAndClosesWithItsCross() {
		Phone phone = new Phone();
		MainActivity main = phone.firstRun();
		ImageView ad = main.findViewById(R.id.header_ad);
		assertTrue(phone.runUntil(() -> ad.getDrawable() != null, 10000));

		ad.performClick(); // a guest is no VIP: the purchase screen
		VipOpenActivity vip = phone.runUntilTop(VipOpenActivity.class, 5000);
		assertNotNull(phone.screenText(), vip);
		vip.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(MainActivity.class, 5000));

		main.findViewById(R.id.header_cancel).performClick();
		// The check is for GONE rather than INVISIBLE, so the row must also give up its space in
		// the list.
		assertEquals(View.GONE, main.findViewById(R.id.list_head_relative).getVisibility());
	}
}
