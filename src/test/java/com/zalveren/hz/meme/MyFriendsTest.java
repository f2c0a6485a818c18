package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.util.Utility;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

	@Test
	public void myFriendsListsTheHostIFollowHerAlertFollowsTheSwitchesAndDeleteUnfollows() throws Exception {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		follow(me, 8001);
		phone.earlierRun(me[0], me[1], Long.parseLong(me[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertNotNull(phone.screenText(), main);
		main.findViewById(R.id.myinfoMenu).performClick();
		assertTrue(phone.runUntil(() -> main.findViewById(R.id.myinfo_friend) != null, 5000));
		main.findViewById(R.id.myinfo_friend).performClick();
		MyFriendActivity friends = phone.runUntilTop(MyFriendActivity.class, 5000);
		ListView list = friends.findViewById(R.id.orderlistview);
		assertTrue(phone.runUntil(() -> list.getChildCount() == 1, 10000));
		assertTrue(phone.screenText(), phone.screenText().contains("[小美][165cm ]"));

		// the on-mic alert switched off, the online alert left on
		friends.findViewById(R.id.title_right_btn).performClick();
		FrientSetting setting = phone.runUntilTop(FrientSetting.class, 5000);
		assertNotNull(phone.screenText(), setting);
		ImageView onMic = setting.findViewById(R.id.videoWarn);
		onMic.performClick();
		assertEquals(R.drawable.btn_setting_off, shadowOf(onMic.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_setting_on,
				shadowOf(((ImageView) setting.findViewById(R.id.onlineWarn)).getDrawable()).getCreatedFromResId());
		setting.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(MyFriendActivity.class, 5000));

		// she goes on the mic, then comes online: only the online alert shows
		try (HostClient host = HostClient.xiaomei().inRoom().online()) {
			assertTrue(phone.runUntil(() -> phone.dialog("您关注的美女主播已经上线") != null, 10000));
			assertNull(phone.dialog("您关注的美女主播已经上麦"));
		}

		list.getChildAt(0).findViewById(R.id.tv_delete_fd).performClick();
		assertTrue(phone.runUntil(() -> phone.dialog("你确定要删除好友吗？") != null, 5000));
		((AlertDialog) phone.dialog("你确定要删除好友吗？")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> friends.findViewById(R.id.nodata_relative).getVisibility() == View.VISIBLE, 10000));
		assertEquals("成功取消订阅", ShadowToast.getTextOfLatestToast());
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"following\":[]"));
	}

	/** The user followed this host in an earlier run (the app's Concern/Concern call). */
	private static void follow(String[] user, int host) throws Exception {
		String hash = Utility.md5(user[1]);
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.chatservice.example/api/Concern/Concern").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("uidx=" + user[0] + "&hashpwd=" + hash + "&tidx=" + host + "&sign="
				+ Utility.md5(Utility.md5(user[0] + hash + host + "whisper_meme_key"))).getBytes("UTF-8"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"Code\":\"1\""));
	}
}
