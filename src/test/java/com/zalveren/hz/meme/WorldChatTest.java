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
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		main.findViewById(R.id.interactMenu).performClick();
		phone.runUntil(() -> main.findViewById(R.id.send_msg_image) != null, 5000);

		main.findViewById(R.id.send_msg_image).performClick();
		phone.run(200);
		EditText input = (EditText) main.findViewById(R.id.sendOfflineMsg_edit);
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
	}
}
