/*
 * Follows host 8001 through ChatRoomAPI before the phone opens the friends screen, then checks her
 * row and turns off the on-mic alert. The host then enters her room and logs in, and at the end
 * the row is deleted. The settings step decides which of the two alert dialogs may appear. The
 * delete step must empty both the screen list and the backend's following list.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.util.ChatRoomAPI;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

	@Test
	public void myFriendsListsTheHostIFollowHerAlertFollowsTheSwitchesAndDeleteUnfollows() throws Exception {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		assertNotNull(ChatRoomAPI.getInstance().postConcern(Long.parseLong(me[0]), me[1], "8001")); // he followed 小美 earlier
		MyFriendActivity friends = AccountSteps.friends(phone, AccountSteps.myInfo(phone, me));
		ListView list = friends.findViewById(R.id.orderlistview);
		// One child is the one row for the one host followed.
		assertTrue(phone.runUntil(() -> list.getChildCount() == 1, 10000));
		assertTrue(phone.screenText(), phone.screenText().contains("[小美][165cm ]"));

		// the on-mic alert switched off, the online alert left on
		friends.findViewById(R.id.title_right_btn).performClick();
		FrientSetting setting = phone.runUntilTop(FrientSetting.class, 5000);
		assertNotNull(phone.screenText(), setting);
		ImageView onMic = setting.findViewById(R.id.videoWarn);
		onMic.performClick();
		// getCreatedFromResId tells which drawable each switch shows: the on-mic switch is now
		// off, the online switch still on.
		assertEquals(R.drawable.btn_setting_off, shadowOf(onMic.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_setting_on,
				shadowOf(((ImageView) setting.findViewById(R.id.onlineWarn)).getDrawable()).getCreatedFromResId());
		setting.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(MyFriendActivity.class, 5000));

		// she goes on the mic, then comes online: only the online alert shows
		try (HostClient host = HostClient.xiaomei().inRoom().online()) {
			phone.runUntilDialog("您关注的美女主播已经上线", 10000);
			// The on-mic event came first, but with its switch off no dialog with that text may be
			// found.
			assertNull(phone.dialog("您关注的美女主播已经上麦"));
		}

		list.getChildAt(0).findViewById(R.id.tv_delete_fd).performClick();
		// The row's delete control asks for confirmation before it unfollows.
		phone.confirm("你确定要删除好友吗？", 5000);
		assertTrue(phone.runUntil(() -> friends.findViewById(R.id.nodata_relative).getVisibility() == View.VISIBLE, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("成功取消订阅"));
		// The backend's following list is empty afterwards.
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"following\":[]"));
	}
}
