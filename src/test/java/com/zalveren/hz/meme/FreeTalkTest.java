package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class FreeTalkTest {

	@Test
	public void bindingAPhoneFromTheRoomEarnsAFreeTalkThatResendsTheLine() throws Exception {
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			Phone phone = new Phone();
			phone.firstRun();
			ChatRoom room = RoomUser.enterRoom(phone, "小美");
			String me = AppStatus.m_LoginUserInfo.getUseridx();
			RoomUser.say(room, "小美在吗");
			assertTrue(phone.runUntil(() -> host.heard("小美在吗"), 5000));

			RoomUser.tapHint(room, "绑定手机送次数");
			BindUserActivity bind = phone.runUntilTop(BindUserActivity.class, 5000);
			assertNotNull(bind);
			((EditText) bind.findViewById(R.id.et_bind_mobile)).setText("13912345678");
			bind.findViewById(R.id.btn_bind_get_varify).performClick();
			String[] code = new String[1];
			assertTrue(phone.runUntil(() -> {
				try {
					code[0] = Phone.admin("sms?phone=13912345678").replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
					return true;
				} catch (IllegalStateException e) {
					return false;
				}
			}, 5000));
			((EditText) bind.findViewById(R.id.et_bind_varify)).setText(code[0]);
			bind.findViewById(R.id.btn_bind).performClick();

			assertEquals(room, phone.runUntilTop(ChatRoom.class, 10000));
			assertTrue(phone.runUntil(() -> host.heard.stream().filter(l -> l.contains("小美在吗")).count() == 2, 10000));
			assertTrue(RoomUser.chat(room), RoomUser.chat(room).contains("[您已获得一对一激情私聊机会，消息已发送 ]"));
			String user = Phone.admin("user?idx=" + me);
			assertTrue(user, user.contains("\"phone\":\"13912345678\"") && user.contains("\"freeTalk\":0,"));
		}
	}
}
