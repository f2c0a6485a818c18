/*
 * Checks the like button's one-minute limit on simulated time. The host is in her room before the
 * phone enters it, so the button starts unclickable with a fan count of 0, and phone.later moves
 * the clock past each minute.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeTest {

	@Test
	public void theHostCanBeLikedOnceAMinute() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			View like = room.findViewById(R.id.roomHeadpraise);
			TextView fans = (TextView) room.findViewById(R.id.roomvidioVermicelli);
			assertTrue(phone.runUntil(() -> like.isShown() && fans.getText().toString().equals("0"), 10000));
			assertFalse(like.isClickable());

			phone.later(61000);
			assertTrue(like.isClickable());
			like.performClick();
			assertEquals("1", fans.getText().toString());
			// The backend's aos field for user 8001 must read 1, which shows the like reached the
			// server and not just the label.
			assertTrue(phone.runUntil(() -> Phone.admin("user?idx=8001").contains("\"aos\":1,"), 5000));
			phone.later(1000);
			assertFalse(like.isClickable());

			// The like came at 61 s. One second later the button is locked, and after 60 s more,
			// 61 s past the like, it is clickable again.
			phone.later(60000);
			assertTrue(like.isClickable());
		}
	}
}
