/*
 * With 小美 online but not in her room, a first-run user taps the greet button on her home-list row.
 * The button must hide and the greeted mark must show. The backend must hold an immediate greet
 * message from the user to 8001, and the local database must mark 8001 as greeted for this user.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;
import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class GreetHostTest {

	@Test
	public void greetingAHostSendsHerAGreetingAndMarksHerRowGreeted() throws Exception {
		try (HostClient host = HostClient.xiaomei().online()) {
			Phone phone = new Phone();
			phone.firstRun();
			HomeTab.provinceWalked(phone);
			phone.run(100);

			View row = RoomUser.row(phone, "小美");
			row.findViewById(R.id.chat_alone_btn).performClick();
			phone.run(1000);

			assertEquals(View.GONE, row.findViewById(R.id.chat_alone_btn).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.chated_btn).getVisibility());
			String greetings = Phone.admin("messages?idx=" + host.idx);
			// from, to and channel are matched as one substring, so their order in the backend's
			// JSON is part of the check.
			assertTrue(greetings, greetings.contains("\"from\":" + AppStatus.MYIDX + ",\"to\":8001,\"channel\":\"greet\""));
			assertTrue(greetings, greetings.contains("\"immediate\":true"));
			PDataBase db = new PDataBase(phone.app);
			db.open();
			assertTrue(db.selectIsHasHost(host.idx, AppStatus.MYIDX, 1));
			db.close();
		}
	}
}
