/*
 * Seeds a contact row for 小美 with status 2, owned by a guest from an earlier run, then has 小美 send
 * him a line. The chat segment must stay empty. The friends segment must show the line with an
 * unread count of 1 and a time. Tapping that row must take him into her room.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Test
	public void aLineFromAHostHeWroteToShowsUnderFriendsAndHerRowOpensHerRoom() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		long uid = Long.parseLong(guest[0]);
		// what his line to 小美 in her room left in an earlier run (ChatLine makes her a friend, status 2)
		PDataBase db = new PDataBase(phone.app);
		db.open();
		// The 1 before the status 2 and the owner uid tie this row to the guest; the names of
		// these positional arguments are not shown here.
		db.insertContact(8001, 1008001, "小美", "", "", 1, 0, 0, 2, uid, 0, System.currentTimeMillis());
		db.close();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		HomeTab.messages(phone, main);

		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			host.tell(uid, "想你了");
			phone.run(2000);
			assertTrue(phone.screenText(), phone.screenText().contains("[暂无聊天消息]"));
			HomeTab.segment(main, 2);
			// The pattern reads the row's fields in order: unread count [1], a time made of digits
			// and colons, the name, then the line.
			boolean shown = phone.runUntil(() -> phone.screenText().matches(".*\\[1\\]\\[[0-9:]+\\]\\[小美\\]\\[想你了\\].*"), 5000);
			assertTrue(phone.screenText(), shown);

			// The list is looked up inside the fragment tagged friendMsg, because the messages tab
			// also has a list with the id messagelistview, as the off-mic test reaches directly.
			ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("friendMsg").getView()
					.findViewById(R.id.messagelistview);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
