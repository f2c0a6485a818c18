/*
 * Walks an unpaid user through each room rule while a HostClient listens. Each refusal is read
 * from the latest toast. Between attempts, phone.later(4000) lets the 4-second gap pass so that
 * one rule's refusal does not mask the next rule. The list of what the host heard then shows that
 * only two lines got through. After leaving, which must open no rating, the same room is entered
 * as another host account, and her gift reaches the coin check instead of the payment check.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

/**
 * The rules of a room for a user who has not paid: a line to the host must not be empty, have at most
 * 650 characters and 10 emoticons, not repeat the last line and come 4 s after it; gifts are for
 * paying users, and a host counts as paying in another host's room; leaving asks for no rating.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRulesTest {

	@Test
	public void whatBreaksTheRoomRulesIsRefusedWithItsReason() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			EditText box = (EditText) room.findViewById(R.id.sendOfflineMsg_edit);

			RoomUser.say(room, "   ");
			assertEquals("不能发送空消息....", ShadowToast.getTextOfLatestToast());

			// A char array starts filled with '\0', so the replace gives 651 copies of one
			// character, one past the 650 limit.
			RoomUser.say(room, new String(new char[651]).replace('\0', '哈'));
			assertEquals("聊天内容最多能发送650个字", ShadowToast.getTextOfLatestToast());
			phone.later(4000);

			// Eleven picks from the panel is one past the ten-emoticon limit.
			RoomUser.sayWithFaces(phone, room, box, "笑", 11);
			assertEquals("表情数不能超过10个", ShadowToast.getTextOfLatestToast());
			phone.later(4000);

			RoomUser.sayWithFaces(phone, room, box, "笑", 1);
			// The first accepted line, checked as the host receives it.
			assertTrue(phone.runUntil(() -> host.heard("/[MRF_01笑"), 5000));
			phone.later(4000);
			// Identical to the accepted line above, so it is refused as a repeat even after the 4
			// s gap.
			RoomUser.sayWithFaces(phone, room, box, "笑", 1);
			assertEquals("前后两句的聊天内容不能相同!", ShadowToast.getTextOfLatestToast());
			phone.later(4000);

			RoomUser.say(room, "我先走了");
			// Sent straight after the previous line, inside the 4 s gap, so it is refused. Only
			// the first line reaches the host.
			RoomUser.say(room, "明天见");
			assertEquals("亲，你太快了，让我喘息下！", ShadowToast.getTextOfLatestToast());
			assertTrue(phone.runUntil(() -> host.heard("我先走了"), 5000));
			phone.run(1000);
			// Exactly two lines reached the host, so none of the refused lines were sent.
			assertEquals("[/[MRF_01笑, 我先走了]", host.heard.toString());

			room.findViewById(R.id.giftView).performClick();
			GridView gifts = (GridView) room.findViewById(R.id.roomGiftGridView);
			// Cell 0 is built through the adapter instead of taken from the drawn children, so the
			// click works before the grid is laid out.
			gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
			assertEquals("只有付费用户才能赠送礼物哦~", ShadowToast.getTextOfLatestToast());
			phone.run(1000);
			// The refused gift leaves the server coin count at the starting 1000.
			assertTrue(Phone.admin("user?idx=" + AppStatus.m_LoginUserInfo.getUseridx()).contains("\"coin\":1000,"));

			RoomUser.exit(phone, room);
			MainActivity main = phone.runUntilTop(MainActivity.class, 5000);
			assertNotNull(main);
			// Leaving goes straight back to the main screen with no rating dialog, because this
			// user paid nothing.
			assertTrue(room.isFinishing());

			// a host (level 20) pays nothing in another host's room: her gift goes on to the coin check
			AccountSteps.tianGeLogin(phone, AccountSteps.myInfo(phone, main), "host_yuyu", "yu8003", "8003");
			main.findViewById(R.id.chatMenu).performClick();
			ChatRoom hostsVisit = RoomUser.enterRoom(phone, "小美");
			// Waits for the room to mark the visiting host as paying. Its result is not asserted,
			// and the gift check below depends on it.
			phone.runUntil(() -> hostsVisit.isRecharge, 5000);
			hostsVisit.findViewById(R.id.giftView).performClick();
			GridView hostsGifts = (GridView) hostsVisit.findViewById(R.id.roomGiftGridView);
			hostsGifts.performItemClick(hostsGifts.getAdapter().getView(0, null, hostsGifts), 0, 0);
			assertEquals("金币不足，不能送心爱的她礼物了T.T", ShadowToast.getTextOfLatestToast());
		}
	}
}
