package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldChatTest {

	@Test
	public void aLineWithAnEmoticonGoesToEverybodyAndShowsInTheWorldChat() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));

		EditText input = HomeTab.worldChat(phone, main);
		input.setText("大家晚上好");
		input.setSelection(input.length());
		main.findViewById(R.id.faceView).performClick();
		phone.run(200);
		GridView faces = (GridView) main.findViewById(R.id.chatFaceGridView);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		main.findViewById(R.id.sendBtn).performClick();

		String line = "[官人" + guest[0] + "][大家晚上好\uFFFC]";
		boolean shown = phone.runUntil(() -> phone.screenText().contains(line), 10000);
		assertTrue(phone.screenText(), shown);

		// a line with quotes reads the same
		main.findViewById(R.id.send_msg_image).performClick();
		input.setText("说\"好\"就来");
		main.findViewById(R.id.sendBtn).performClick();
		assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[官人" + guest[0] + "][说\"好\"就来]"), 10000));
	}
}
