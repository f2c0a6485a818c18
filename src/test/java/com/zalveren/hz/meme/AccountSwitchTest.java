package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

	@Test
	public void switchingToAnEarlierAccountLogsItInAndRefreshesTheMainScreen() {
		Phone phone = new Phone();
		String[] earlier = Phone.guest();
		String[] last = Phone.guest();
		phone.earlierRun(earlier[0], earlier[1]);
		Phone.sleep(10);
		MainActivity main = phone.laterRun(last);
		assertEquals(last[0], AppStatus.m_LoginUserInfo.getUseridx());
		AccountSwitchActivity accounts = AccountSteps.accounts(phone, AccountSteps.myInfo(phone, main));

		ListView list = accounts.findViewById(R.id.accountManage_accountList);
		phone.run(200);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(phone.screenText(), phone.screenText().contains("[官人" + earlier[0] + "]"));
		list.performItemClick(list.getChildAt(0), 0, 0);

		AccountSteps.loggedIn(phone, earlier[0]);
		assertTrue(phone.runUntilOnline(earlier[0]));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + earlier[0]));
	}
}
