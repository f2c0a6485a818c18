/*
 * Opens the task centre for a new user and pays out its tasks in turn: the daily check-in, the
 * online-time reward after five simulated minutes, phone binding, and completing the profile. Coin
 * and free-chat counts are read from phone.screenText, which joins the visible texts in brackets,
 * so each assertion matches an exact run of labels.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {

	@Test
	public void checkInOnlineTimeBindPhoneAndProfileTasksPayTheirRewards() {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_item_task_center).performClick();
		SystemTask tasks = phone.runUntilTop(SystemTask.class, 5000);
		// A new user starts with 1000 coins and no free chats.
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[当前金币][x1000][免费搭讪][x0]"), 5000));
		// Check-in is already shown as completed, so the dialog below only has to open and close.
		assertTrue(phone.screenText(), phone.screenText().contains("[每日签到][已完成][已完成]"));
		tasks.findViewById(R.id.attendancetask).performClick();
		Dialog checkIn = ShadowDialog.getLatestDialog();
		assertTrue(checkIn.isShowing());
		checkIn.findViewById(R.id.dialog_btn_confirm).performClick();
		assertFalse(checkIn.isShowing());

		// five minutes online
		phone.later(5 * 60000);
		assertTrue(phone.screenText(), phone.screenText().contains("[领取当前在线任务奖励][领取(1/3)]"));
		tasks.findViewById(R.id.onlinetask).performClick();
		// Claiming adds one free chat and moves the counter to the second of three.
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[免费搭讪][x1]"), 5000));
		assertTrue(phone.screenText(), phone.screenText().contains("[领取(2/3)]"));

		tasks.findViewById(R.id.Logintask).performClick();
		phone.runUntilTop(BindUserActivity.class, 5000).findViewById(R.id.title_left_btn).performClick();
		// Backing out of the binding screen counts as a failed binding and is reported in a toast.
		assertTrue(phone.runUntil(() -> "绑定失败，请重试".equals(ShadowToast.getTextOfLatestToast()), 5000));
		tasks.findViewById(R.id.Logintask).performClick();
		AccountSteps.bindPhone(phone, phone.runUntilTop(BindUserActivity.class, 5000), "13800000044");
		assertEquals(tasks, phone.runUntilTop(SystemTask.class, 10000));
		// Binding adds 2000 coins and one free chat, so 1000 becomes 3000 and x1 becomes x2.
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[当前金币][x3000][免费搭讪][x2]"), 5000));
		assertTrue(phone.screenText(), phone.screenText().contains("[绑定手机][已完成]"));

		tasks.findViewById(R.id.informationtask).performClick();
		Myinfo profile = phone.runUntilTop(Myinfo.class, 5000);
		EditText name = profile.findViewById(R.id.userinfo_screen_name);
		// Waits for the loaded name before saving, so the form is not submitted with an empty
		// name.
		assertTrue(phone.runUntil(() -> name.getText().length() > 0, 5000));
		profile.findViewById(R.id.title_right_btn).performClick();
		assertTrue(phone.runUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		profile.findViewById(R.id.title_left_btn).performClick();
		phone.runUntilTop(SystemTask.class, 5000);
		// The profile task adds another 1000 coins, so 3000 becomes 4000.
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[当前金币][x4000]"), 5000));
		assertTrue(phone.screenText(), phone.screenText().contains("[完善资料][已完成]"));
	}
}
