/*
 * Checks what the my-info tab shows for a first-run guest, then that its coin line refreshes from
 * the backend. The level icon on the name is the sign that the profile has loaded. A mission
 * completion posted outside the app then changes the balance, and a round trip to the task centre
 * and back must bring the backend's coin value into the coin line.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class MyInfoSummaryTest {

	@Test
	public void theMyInfoTabShowsNameLevelTasksTheBalanceAndTheTopHost() throws Exception {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		TextView tasks = main.findViewById(R.id.taskcaunt);
		TextView name = main.findViewById(R.id.myinfo_loginin_name);
		// Index 2 of getCompoundDrawables is the right-hand drawable. The test waits for it before
		// reading anything else.
		assertTrue(phone.screenText(), phone.runUntil(() -> name.getCompoundDrawables()[2] != null, 10000));

		assertEquals("官人" + AppStatus.MYIDX, name.getText().toString());
		Drawable level = name.getCompoundDrawables()[2];
		assertEquals(R.drawable.myinfo_iconuser, shadowOf(level).getCreatedFromResId());
		assertEquals("1", tasks.getText().toString());
		assertTrue(phone.screenText().contains("[1元=2000币，充值即时到账]"));
		ImageView topHost = main.findViewById(R.id.myinfo_hostpic);
		// The top host's picture must replace the placeholder drawable within 5 s.
		assertTrue(phone.runUntil(() -> shadowOf(topHost.getDrawable()).getCreatedFromResId() != R.drawable.user_no_woman, 5000));

		// the balance changes after login (the profile mission, completed from elsewhere); back from the task
		// centre, the 金币 line shows the backend's balance
		Phone.post("http://api.chatservice.example/api/Mission/getCompleteMession", "idx", String.valueOf(AppStatus.MYIDX), "missionID", "2");
		String balance = new JSONObject(Phone.admin("user?idx=" + AppStatus.MYIDX)).getString("coin");
		// The balance must differ from the one the app holds, or the final check could pass
		// without any refresh.
		assertNotEquals(String.valueOf(AppStatus.m_LoginUserInfo.getCoin()), balance);
		main.findViewById(R.id.myinfo_item_task_center).performClick();
		// The task centre is opened and left at once; only the return to the main screen matters.
		phone.runUntilTop(SystemTask.class, 5000).findViewById(R.id.title_left_btn).performClick();
		assertEquals(main, phone.runUntilTop(MainActivity.class, 5000));
		TextView coin = main.findViewById(R.id.myinfo_coin);
		assertTrue(coin.getText().toString(), phone.runUntil(() -> balance.equals(coin.getText().toString()), 5000));
	}
}
