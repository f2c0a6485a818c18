package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

/** Myinfo's rules: no avatar without an SD card, no empty nickname, a nickname of at most 10, a signature of at most 20, the sex changed once. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	@Test
	public void profileEditsKeepToTheRules() {
		Phone phone = new Phone();
		Myinfo myinfo = AccountSteps.profile(phone, AccountSteps.myInfo(phone, phone.firstRun()));
		String idx = String.valueOf(AppStatus.MYIDX);
		EditText name = myinfo.findViewById(R.id.userinfo_screen_name);

		// no SD card in this phone: no new avatar
		myinfo.findViewById(R.id.userinfo_layout_headimg).performClick();
		assertEquals("sd卡不存在", ShadowToast.getTextOfLatestToast());
		assertNull(phone.dialog("设置头像"));

		// an empty nickname is not saved
		name.setText("");
		myinfo.findViewById(R.id.title_right_btn).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		phone.run(500);
		assertTrue(Phone.admin("user?idx=" + idx).contains("\"nickname\":\"官人" + idx + "\""));

		// a nickname of 11 set with the cursor at the start loses its last character
		name.setText("一二三四五六七八九十一");
		assertEquals("昵称不能超过10个汉字或20个字母", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八九十", name.getText().toString());

		// the 21st character of a signature is refused
		name.setText("小明");
		EditText signature = myinfo.findViewById(R.id.userinfo_signature_edit);
		signature.setText("一二三四五六七八九十一二三四五六七八九十");
		signature.setSelection(20);
		signature.getText().insert(20, "多");
		assertEquals("个性签名最长20个字", ShadowToast.getTextOfLatestToast());
		assertEquals("一二三四五六七八九十一二三四五六七八九十", signature.getText().toString());

		// the sex can be changed once
		TextView sex = myinfo.findViewById(R.id.sex_name);
		sex.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.selected_woman_relative).performClick();
		myinfo.findViewById(R.id.title_right_btn).performClick();
		assertTrue(phone.runUntil(() -> "资料修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		String user = Phone.admin("user?idx=" + idx);
		assertTrue(user, user.contains("\"sex\":0"));
		sex.performClick();
		assertEquals("性别只能修改一次", ShadowToast.getTextOfLatestToast());
		assertEquals("女", sex.getText().toString());
	}
}
