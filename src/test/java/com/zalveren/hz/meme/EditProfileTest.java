/*
 * A first-run guest edits nickname, signature and sex on the profile screen and saves. The user is
 * then read back from the backend admin endpoint, which must hold nickname 小明 and "sex":0 after 女
 * was picked, and must record mission "2". Back on the main screen, the task count badge must
 * reach "2" and the new nickname must show.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	@Test
	public void aGuestSavesNicknameSignatureAndSexAndCompletesTheProfileTask() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		String idx = String.valueOf(AppStatus.MYIDX);
		Myinfo myinfo = AccountSteps.profile(phone, main);
		EditText name = myinfo.findViewById(R.id.userinfo_screen_name);
		TextView sex = myinfo.findViewById(R.id.sex_name);
		// A new guest starts as 男, so picking the woman row in the dialog makes a visible change.
		assertEquals("男", sex.getText().toString());

		name.setText("小明");
		((EditText) myinfo.findViewById(R.id.userinfo_signature_edit)).setText("西湖边散步");
		sex.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selected_woman_relative).performClick();
		assertEquals("女", sex.getText().toString());
		myinfo.findViewById(R.id.title_right_btn).performClick();
		assertTrue(phone.runUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

		String user = Phone.admin("user?idx=" + idx);
		assertTrue(user, user.contains("\"nickname\":\"小明\"") && user.contains("\"sex\":0"));
		// The profile fields are read once, but the mission record is polled for up to 5000 ms,
		// since it may be written after the save toast.
		assertTrue(user, phone.runUntil(() -> Phone.admin("user?idx=" + idx).contains("\"missions\":[\"2\"]"), 5000));
		myinfo.findViewById(R.id.title_left_btn).performClick();
		TextView tasks = main.findViewById(R.id.taskcaunt);
		assertTrue(phone.screenText(), phone.runUntil(() -> "2".equals(tasks.getText().toString()), 10000));
		assertTrue(phone.screenText().contains("[小明]"));
	}
}
