/*
 * Walks from the room list to a host's profile and through its three outputs: her details, her
 * related users, and the on-mic button. A greeting sent first must show up in the backend's
 * messages, which makes this user her only related user. Tapping that grid entry opens a second
 * UserOtherInfoActivity for this user, and its back button must return to the same profile. The
 * on-mic button then opens her room, and the profile finishes.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class OtherUserProfileTest {

	@Test
	public void aHostsProfileFromTheListShowsHerInfoHerRelatedUsersAndTakesMeIntoHerRoom() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			// a greeting makes me one of the users she talked with
			RoomUser.row(phone, "小美").findViewById(R.id.chat_alone_btn).performClick();
			// The greeting counts only once the backend holds a message from this user to idx
			// 8001, so the count checked below can depend on it.
			assertTrue(phone.runUntil(() -> Phone.admin("messages?idx=" + AppStatus.MYIDX).contains("\"to\":8001"), 5000));

			RoomUser.row(phone, "小美").findViewById(R.id.head_image).performClick();
			UserOtherInfoActivity profile = phone.runUntilTop(UserOtherInfoActivity.class, 5000);
			assertNotNull(phone.screenText(), profile);
			TextView users = profile.findViewById(R.id.TotalUsers);
			// The related-user count loads after the screen opens, so it is polled for up to 10 s
			// rather than read once.
			assertTrue(phone.runUntil(() -> "1人".equals(users.getText().toString()), 10000));
			String screen = phone.screenText();
			assertTrue(screen, screen.contains("[小美]") && screen.contains("[心意吧(房间: 60001)]")
					&& screen.contains("[西湖边的小美，等你来聊]") && screen.contains("[魅力值：0]"));

			// the related user is me: a tap opens my own profile
			GridView related = profile.findViewById(R.id.gridView1);
			assertTrue(phone.runUntil(() -> related.getChildCount() == 1, 5000));
			// performItemClick fires the grid's item listener as a tap would, with position 0 and
			// id 0.
			related.performItemClick(related.getChildAt(0), 0, 0);
			// A second profile instance is expected on top, so the old one is excluded by
			// identity.
			assertTrue(phone.runUntil(() -> phone.top() != profile && phone.top() instanceof UserOtherInfoActivity, 5000));
			UserOtherInfoActivity mine = (UserOtherInfoActivity) phone.top();
			assertTrue(phone.runUntil(() -> phone.screenText().contains("[官人" + AppStatus.MYIDX + "]"), 10000));
			mine.findViewById(R.id.title_left_btn).performClick();
			assertTrue(phone.runUntil(() -> phone.top() == profile, 5000));

			// she is on the mic: the button takes me into her room
			View onMic = profile.findViewById(R.id.btn1);
			assertTrue(phone.runUntil(() -> onMic.getVisibility() == View.VISIBLE, 10000));
			onMic.performClick();
			ChatRoom room = RoomUser.hostsRoom(phone, host, 10000);
			// A default of 0 makes a missing extra fail the assertion instead of passing silently.
			assertEquals(60001L, room.getIntent().getLongExtra("from_roomid", 0));
			assertEquals(8001L, room.getIntent().getLongExtra("Host_tidx", 0)); // hers, not the related user's
			// The profile is expected to be finishing once the room opens.
			assertTrue(profile.isFinishing());
		}
	}
}
