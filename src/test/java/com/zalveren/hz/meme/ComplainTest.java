/*
 * Drives a room user's complaint from start to finish. With 小美 online in her room, a fresh install
 * enters the room and taps the npc view, then opens the complaint screen. It sends one line and
 * waits for the service's canned replies. The last reply carries a WeChat id. Tapping that row
 * must copy the id to the clipboard, show a toast, and store the id as the newest system message
 * for the logged-in account in the local database. The test then checks that refused lines add no
 * row, and that the back button returns to the very same room instance.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;
import whisper.db.PDataBase;

@RunWith(RobolectricTestRunner.class)
public class ComplainTest {

	@Test
	public void aComplaintFromTheRoomGetsTheServiceRepliesAndTheRefundWeChatId() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			room.findViewById(R.id.npc).performClick();
			View complain = room.findViewById(R.id.room_complain);
			// The complain button is only tapped once it is shown after the npc tap; the test
			// allows up to 3000 ms for that.
			assertTrue(phone.runUntil(() -> complain.isShown(), 3000));
			complain.performClick();

			ComplainActivity service = phone.runUntilTop(ComplainActivity.class, 5000);
			assertNotNull(service);
			ListView list = (ListView) service.findViewById(R.id.chatlist);
			assertTrue(phone.runUntil(() -> RoomUser.chat(service).contains("您好，么么001客服为您服务。"), 3000));
			EditText box = (EditText) service.findViewById(R.id.sendedit);
			Phone.tapInto(box);
			box.setText("主播一直不理我");
			service.findViewById(R.id.sendBtn).performClick();
			assertTrue(RoomUser.chat(service), RoomUser.chat(service).contains("[主播一直不理我]"));
			assertTrue(RoomUser.chat(service).contains("如果您对当前主播不满意，可以尝试联系其他主播。"));
			assertTrue(phone.runUntil(() -> RoomUser.chat(service).contains("如果您确实需要退款，请加微信meme_kefu，我们的客服人员会为您办理退款服务！"), 5000));

			// The refund reply is expected as the last row, so with, say, 4 rows the click goes to
			// index 3, passed as both position and id.
			int last = list.getAdapter().getCount() - 1;
			list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
			assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast());
			assertEquals("meme_kefu", ((ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
			PDataBase db = new PDataBase(phone.app);
			db.open();
			// Entry 0 of getMemeMsg for the account whose id parses from getUseridx is taken as
			// the message the refund row just stored.
			assertTrue(db.getMemeMsg(Integer.parseInt(AppStatus.m_LoginUserInfo.getUseridx())).get(0).getSzsysmsg().contains("meme_kefu"));
			db.close();

			// a line refused (more than 10 emoticons, the same line again) is not answered
			int lines = list.getAdapter().getCount();
			// The row count taken just above is the baseline: 11 faces exceed the limit of 10, and
			// each refusal must leave the count as it is.
			RoomUser.sayWithFaces(phone, service, box, "笑", 11);
			assertEquals("表情数不能超过10个", ShadowToast.getTextOfLatestToast());
			// This text is exactly the line sent before, so the duplicate check refuses it with a
			// toast instead of sending it.
			box.setText("主播一直不理我");
			service.findViewById(R.id.sendBtn).performClick();
			assertEquals("前后两句的聊天内容不能相同!", ShadowToast.getTextOfLatestToast());
			// The 2500 ms gives any late reply time to arrive before the row count is compared
			// with the baseline.
			phone.later(2500);
			assertEquals(RoomUser.chat(service), lines, list.getAdapter().getCount());

			service.findViewById(R.id.title_left_btn).performClick();
			assertEquals(room, phone.runUntilTop(ChatRoom.class, 5000));
		}
	}
}
