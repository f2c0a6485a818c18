package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorldChatRulesTest {

	@Test
	public void anEmptyLineAndOneOverAHundredCharactersAreNotSent() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		main.findViewById(R.id.interactMenu).performClick();
		phone.runUntil(() -> main.findViewById(R.id.send_msg_image) != null, 5000);
		main.findViewById(R.id.send_msg_image).performClick();
		phone.run(200);
		EditText input = (EditText) main.findViewById(R.id.sendOfflineMsg_edit);

		input.setText("   ");
		main.findViewById(R.id.sendBtn).performClick();
		phone.run(200);
		assertEquals("不能发送空消息....", ShadowToast.getTextOfLatestToast());

		input.setText(new String(new char[101]).replace('\0', '好'));
		main.findViewById(R.id.sendBtn).performClick();
		phone.run(1000);
		assertEquals("消息不能超过100个字", ShadowToast.getTextOfLatestToast());
		assertTrue(phone.screenText(), phone.screenText().contains("[暂无聊天消息]"));
	}
}
