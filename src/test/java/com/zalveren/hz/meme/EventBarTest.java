/*
 * With 小美 and 玲玲 both in their rooms, the admin endpoint pushes an event to the first-run user;
 * its url is a JSON description of 玲玲's room. The event must show in the bar of 小美's room. Tapping
 * the bar must finish that room and open a new ChatRoom whose toUid is 1008002, where the bar
 * shows the same title until it is closed.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class EventBarTest {

	@Test
	public void anEventPushedToTheUserShowsInTheRoomBarAndLeadsToTheEventRoom() throws Exception {
		try (HostClient xiaomei = HostClient.xiaomei().online().inRoom();
				HostClient lingling = HostClient.lingling().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			// The event's url is the room info itself, one info entry. Its platidx 1008002 is what
			// the new room's toUid must equal, and its roomip is the test backend.
			String room2 = "{\"info\":[{\"roomid\":\"60002\",\"platidx\":\"1008002\",\"useridx\":\"8002\",\"roomip\":\"" + Phone.BACKEND + "\","
					+ "\"nickname\":\"玲玲\",\"roomport\":\"7534\",\"headurl\":\"\",\"fromtype\":\"0\"}]}";
			// Title and url are URL-encoded as UTF-8 for the query string. "delivered":1 confirms
			// one push went out before the room is entered.
			assertTrue(Phone.admin("event?to=" + me + "&touser=0&type=0&title=" + URLEncoder.encode("玲玲开派对啦", "UTF-8") + "&url="
					+ URLEncoder.encode(room2, "UTF-8")).contains("\"delivered\":1"));

			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			View bar = room.findViewById(R.id.check_layout);
			assertTrue(phone.runUntil(() -> bar.isShown(), 5000));
			assertEquals("玲玲开派对啦", ((TextView) room.findViewById(R.id.check_msg)).getText().toString());
			bar.performClick();

			// Both rooms are ChatRoom, so the new one is told apart from the old one by identity.
			assertTrue(phone.runUntil(() -> phone.top() instanceof ChatRoom && phone.top() != room, 10000));
			ChatRoom party = (ChatRoom) phone.top();
			assertEquals(1008002, party.toUid);
			assertTrue(room.isFinishing());

			// the event's room shows the event too, until the user closes the bar
			View partyBar = party.findViewById(R.id.check_layout);
			assertTrue(phone.runUntil(() -> partyBar.isShown(), 5000));
			assertEquals("玲玲开派对啦", ((TextView) party.findViewById(R.id.check_msg)).getText().toString());
			party.findViewById(R.id.check_close).performClick();
			assertEquals(View.GONE, partyBar.getVisibility());
		}
	}
}
