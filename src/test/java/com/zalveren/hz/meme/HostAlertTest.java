package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import whisper.util.ChatRoomAPI;

@RunWith(RobolectricTestRunner.class)
public class HostAlertTest {

	@Test
	public void aFollowedHostGoingOnTheMicAndComingOnlineRaisesAnAlertThatOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		// he follows 小美, as his first line to her in her room does (ChatLine)
		ChatRoomAPI.getInstance().postConcern(Long.parseLong(guest[0]), guest[1], "8001");

		try (HostClient host = HostClient.xiaomei().inRoom()) {
			assertTrue(phone.runUntil(() -> alert("[小美][您关注的美女主播已经上麦]") != null, 10000));
			host.online();
			assertTrue(phone.runUntil(() -> alert("[小美][您关注的美女主播已经上线]") != null, 10000));

			alert("[小美][您关注的美女主播已经上线]").findViewById(R.id.host_alert_relative).performClick();
			ChatRoom room = phone.runUntilTop(ChatRoom.class, 10000);
			assertNotNull(phone.screenText(), room);
			assertEquals(host.platidx, room.getIntent().getLongExtra("to_userid", 0));
		}
	}

	/** The alert on show with these texts, or null. */
	private static Dialog alert(String texts) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			StringBuilder sb = new StringBuilder();
			Phone.texts(dialog.getWindow().getDecorView(), sb);
			if (dialog.isShowing() && sb.toString().contains(texts)) {
				return dialog;
			}
		}
		return null;
	}
}
