package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

	@Test
	public void switchingToAnEarlierAccountLogsItInAndRefreshesTheMainScreen() {
		Phone phone = new Phone();
		String[] earlier = Phone.guest();
		String[] last = Phone.guest();
		phone.earlierRun(earlier[0], earlier[1], Long.parseLong(earlier[0]));
		Phone.sleep(10);
		phone.earlierRun(last[0], last[1], Long.parseLong(last[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertNotNull(phone.screenText(), main);
		assertEquals(last[0], AppStatus.m_LoginUserInfo.getUseridx());
		main.findViewById(R.id.myinfoMenu).performClick();
		phone.run(500);
		main.findViewById(R.id.myinfo_item_account).performClick();
		AccountSwitchActivity accounts = phone.runUntilTop(AccountSwitchActivity.class, 5000);
		assertNotNull(phone.screenText(), accounts);

		ListView list = accounts.findViewById(R.id.accountManage_accountList);
		phone.run(200);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(phone.screenText(), phone.screenText().contains("[官人" + earlier[0] + "]"));
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 20000));
		assertTrue(ShadowToast.showedToast("登录成功!"));
		assertEquals(earlier[0], AppStatus.m_LoginUserInfo.getUseridx());
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + earlier[0]).contains("\"online\":true"), 10000));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + earlier[0]));
	}
}
