/*
 * Checks that once both friend-alert switches are tapped off, host 8001 entering her room and then
 * logging in brings up no dialog that holds the host alert layout. A guest is brought online and
 * follows host 8001 through ChatRoomAPI. The test then walks the my-info, friends and settings
 * screens back to the main screen before the host client connects.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import whisper.util.ChatRoomAPI;

@RunWith(RobolectricTestRunner.class)
public class HostAlertOffTest {

	@Test
	public void withBothFriendAlertsSwitchedOffAFollowedHostRaisesNoAlert() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		ChatRoomAPI.getInstance().postConcern(Long.parseLong(guest[0]), guest[1], "8001");

		MyFriendActivity friends = AccountSteps.friends(phone, AccountSteps.myInfo(phone, main));
		friends.findViewById(R.id.title_right_btn).performClick();
		FrientSetting settings = phone.runUntilTop(FrientSetting.class, 5000);
		assertNotNull(phone.screenText(), settings);
		// Each switch gets one tap. Both start on (MyFriendsTest sees the online switch on by
		// default), so one tap each leaves both alerts off.
		settings.findViewById(R.id.onlineWarn).performClick();
		settings.findViewById(R.id.videoWarn).performClick();
		settings.findViewById(R.id.title_left_btn).performClick();
		friends.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);

		try (HostClient host = HostClient.xiaomei().inRoom().online()) {
			phone.run(3000);
			// Three seconds give both of the host's events time to reach the phone. Every dialog
			// shown so far is checked, so an alert from either event fails the test.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertNull(dialog.findViewById(R.id.host_alert_relative));
			}
		}
	}
}
