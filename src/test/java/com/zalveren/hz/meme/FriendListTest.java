package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;
import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Test
	public void aLineFromAHostHeWroteToShowsUnderFriendsAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		long uid = Long.parseLong(guest[0]);
		phone.earlierRun(guest[0], guest[1], uid);
		// what his line to 小美 in her room left in an earlier run (ChatLine makes her a friend, status 2)
		PDataBase db = new PDataBase(phone.app);
		db.open();
		db.insertContact(8001, 1008001, "小美", "", "", 1, 0, 0, 2, uid, 0, System.currentTimeMillis());
		db.close();
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		main.findViewById(R.id.msgMenu).performClick();
		phone.runUntil(() -> main.findViewById(R.id.my_segmentControlView) != null, 5000);

		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			host.tell(uid, Long.parseLong(AppStatus.m_LoginUserInfo.getPlatidx()), "想你了");
			phone.run(2000);
			assertTrue(phone.screenText(), phone.screenText().contains("[暂无聊天消息]"));
			((ViewGroup) main.findViewById(R.id.my_segmentControlView)).getChildAt(2).performClick();
			boolean shown = phone.runUntil(() -> phone.screenText().matches(".*\\[1\\]\\[[0-9:]+\\]\\[小美\\]\\[想你了\\].*"), 5000);
			assertTrue(phone.screenText(), shown);

			ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("friendMsg").getView()
					.findViewById(R.id.messagelistview);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			ChatRoom room = phone.runUntilTop(ChatRoom.class, 10000);
			assertNotNull(phone.screenText(), room);
			assertEquals(host.platidx, room.getIntent().getLongExtra("to_userid", 0));
		}
	}
}
