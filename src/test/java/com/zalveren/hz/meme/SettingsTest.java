/*
 * Walks the settings screen end to end. The four toggle icons are flipped, then the screen is left
 * and reopened to prove the new state was stored. After that come the cache clear, the feedback
 * form, the about page's dial and website intents and, last, the room's video toggle. Each section
 * starts from the screen the one before it returned to, so the order matters. find searches a
 * window's view tree for controls that the test reaches by type instead of by id.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.umeng.fb.ConversationActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each toggle is clicked once, and afterwards every icon must show the off drawable, so all
	 * four must start on; any id added here must also start on.
	 */
	private static final int[] SWITCHES = { R.id.shakebtn, R.id.voicebtn, R.id.roomvideobtn, R.id.roomvoicebtn };

	@Test
	public void switchesAreKeptAndObeyedCacheClearsFeedbackIsSentAndAboutLinksOut() throws Exception {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_item_setting).performClick();
		Setting first = phone.runUntilTop(Setting.class, 5000);
		assertNotNull(first);
		for (int id : SWITCHES) {
			first.findViewById(id).performClick();
		}
		// Leaving and reopening builds a new Setting instance, so the check below reads the stored
		// state rather than the views that were just clicked.
		first.findViewById(R.id.title_left_btn).performClick();
		assertEquals(main, phone.runUntilTop(MainActivity.class, 5000));
		main.findViewById(R.id.myinfo_item_setting).performClick();
		Setting setting = phone.runUntilTop(Setting.class, 5000);
		for (int id : SWITCHES) {
			ImageView icon = setting.findViewById(id);
			// Robolectric's drawable shadow records which resource the drawable was created from,
			// which lets the test compare resource ids.
			assertEquals(R.drawable.btn_setting_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		setting.findViewById(R.id.clear_linear).performClick();
		phone.confirm("是否清空用户头像", 5000);
		assertTrue(phone.runUntil(() -> "已清除".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After clearing, the size label must read exactly 0kb.
		assertEquals("0kb", ((TextView) setting.findViewById(R.id.cachestr)).getText().toString());

		setting.findViewById(R.id.feedback_linear).performClick();
		Activity feedback = phone.runUntilTop(ConversationActivity.class, 5000);
		// The feedback screen is a library activity, so its input and send button are located by
		// type with find rather than by id.
		EditText input = find(feedback.getWindow().getDecorView(), EditText.class);
		input.setText("房间视频有点卡");
		find(feedback.getWindow().getDecorView(), Button.class).performClick();
		// An emptied input is taken as the sign that the message was sent, and the admin query
		// then confirms the server stored its text.
		assertTrue(phone.runUntil(() -> input.getText().length() == 0, 5000));
		assertTrue(Phone.admin("feedback").contains("\"content\":\"房间视频有点卡\""));
		feedback.onBackPressed();
		phone.runUntilTop(Setting.class, 5000);

		setting.findViewById(R.id.aboutus_linear).performClick();
		AboutActivity about = phone.runUntilTop(AboutActivity.class, 5000);
		about.findViewById(R.id.about_tel).performClick();
		// The started intent is only recorded by Robolectric, so its action and data are inspected
		// instead of a dialer screen.
		Intent dial = shadowOf(phone.app).peekNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		phone.run(100);
		about.findViewById(R.id.about_website).performClick();
		assertEquals("http://app-site.example/", shadowOf(phone.app).peekNextStartedActivity().getDataString());
		about.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(Setting.class, 5000).findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(MainActivity.class, 5000);

		// The room section needs a host online, so it runs inside a HostClient that is closed when
		// the block ends.
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			main.findViewById(R.id.chatMenu).performClick();
			ListView hosts = main.findViewById(R.id.chatlistview);
			// Waits until the list adapter exists and holds more than one row, allowing ten
			// seconds for the load.
			assertTrue(phone.runUntil(() -> hosts.getAdapter() != null && hosts.getAdapter().getCount() > 1, 10000));
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			assertTrue(phone.runUntil(() -> room.findViewById(R.id.playImage).getVisibility() == View.VISIBLE, 10000));
			View play = room.findViewById(R.id.playImage);
			assertTrue(play.isShown());
			play.performClick();
			// The button is hidden as soon as the click returns, and the choice is stored as
			// video=on in the RoomSetting preferences.
			assertEquals(View.GONE, play.getVisibility());
			assertEquals("on", phone.app.getSharedPreferences("RoomSetting", 0).getString("video", ""));
		}
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root itself included.
	 * Children are visited in index order, so with several matches the earliest in the tree wins,
	 * and null is returned when nothing matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
