/*
 * Signs a guest in, opens the world chat and tries three lines that must each be refused with
 * their own toast: blank spaces, 101 characters and eleven emoticons. At the end the chat must
 * still show its empty placeholder.
 */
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
	public void anEmptyLineOneOverAHundredCharactersAndOneWithElevenEmoticonsAreNotSent() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		EditText input = HomeTab.worldChat(phone, main);

		input.setText("   ");
		main.findViewById(R.id.sendBtn).performClick();
		phone.run(200);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("不能发送空消息...."));

		// A new char array is all '\0', so the replace yields 101 copies of 好, one more than the
		// 100-character limit the toast names.
		input.setText(new String(new char[101]).replace('\0', '好'));
		main.findViewById(R.id.sendBtn).performClick();
		phone.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("消息不能超过100个字"));

		RoomUser.sayWithFaces(phone, main, input, "好", 11);
		phone.run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("表情数不能超过10个"));
		assertTrue(phone.screenText(), phone.screenText().contains("[暂无聊天消息]"));
	}
}
