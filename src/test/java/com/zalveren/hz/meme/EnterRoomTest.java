/*
 * After 小美 enters her room and posts one photo, a first-run user opens her room from the home
 * list. The video area must get exactly one VideoPlay child, and the fans count shown must equal
 * her loveliness at the backend. Tapping the video shows her photo card with one page, and tapping
 * that page opens LifeShowPage.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.NordaTra.VideoPlay;

/** The AV module paints the video as RGB 565, which only the native graphics of the simulated phone draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnterRoomTest {

	@Test
	public void aTapOnAHostInTheHomeListEntersHerRoomWithHerVideoCardAndPhotos() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			host.postPhoto();
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");

			View video = room.findViewById(R.id.chatroom_layout_tvshow);
			assertEquals(View.VISIBLE, video.getVisibility());
			ViewGroup output = (ViewGroup) room.findViewById(R.id.roomVideoLinearLayout);
			// The count of exactly 1 plus the instanceof check means one player was attached, and
			// nothing else.
			assertTrue(phone.runUntil(() -> output.getChildCount() == 1 && output.getChildAt(0) instanceof VideoPlay, 5000));
			TextView fans = (TextView) room.findViewById(R.id.roomvidioVermicelli);
			assertTrue(phone.runUntil(() -> fans.isShown() && fans.getText().length() > 0, 10000));
			// The trailing comma bounds the match. A fans text of 12 cannot pass against a
			// loveliness of 123, because "\"loveliness\":12," is not in "\"loveliness\":123,".
			assertTrue(Phone.admin("user?idx=8001").contains("\"loveliness\":" + fans.getText() + ","));

			video.performClick();
			phone.run(500);
			assertTrue(phone.screenText(), phone.screenText().contains("[小美][靓照]"));
			ViewPager photos = (ViewPager) room.findViewById(R.id.fragment_liftShow).findViewById(R.id.view_pager);
			// There is one page because postPhoto was called once before the user entered.
			assertEquals(1, photos.getAdapter().getCount());
			photos.getChildAt(0).performClick();
			assertNotNull(phone.runUntilTop(LifeShowPage.class, 5000));
		}
	}
}
