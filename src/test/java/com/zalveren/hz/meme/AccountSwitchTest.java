/*
 * Runs one scenario end to end. A phone that stored an earlier account starts under a later one,
 * pages the home list to the end of the province and opens the empty feed. It then switches to the
 * earlier account from the account list and checks that the home list and the feed reload for that
 * account.
 */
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
	public void switchingToAnEarlierAccountLogsItInAndRefreshesTheMainScreen() throws Exception {
		HomeTab.hangzhouHosts(9); // 12 hosts in 浙江省
		Phone phone = new Phone();
		String[] earlier = Phone.guest();
		String[] last = Phone.guest();
		phone.earlierRun(earlier[0], earlier[1]);
		Phone.sleep(10);
		MainActivity main = phone.laterRun(last);
		assertEquals(last[0], AppStatus.m_LoginUserInfo.getUseridx());
		ListView hosts = main.findViewById(R.id.chatlistview);
		// Ten names means the first page of the twelve 浙江省 hosts has loaded.
		assertTrue(phone.runUntil(() -> HomeTab.names(hosts).size() == 10, 30000));
		hosts.setSelection(hosts.getCount() - 1); // the province walked to its end
		HomeTab.provinceWalked(phone);
		main.findViewById(R.id.interactMenu).performClick(); // the feed, loaded for this account
		assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[暂无互动消息]"), 10000));
		AccountSwitchActivity accounts = AccountSteps.accounts(phone, AccountSteps.myInfo(phone, main));

		ListView list = accounts.findViewById(R.id.accountManage_accountList);
		phone.run(200);
		// One row, although two accounts have run: the list shows the earlier account and not the
		// one currently logged in.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(phone.screenText(), phone.screenText().contains("[官人" + earlier[0] + "]"));
		list.performItemClick(list.getChildAt(0), 0, 0);

		AccountSteps.loggedIn(phone, earlier[0]);
		// Beyond the toast and the AppStatus check inside loggedIn, runUntilOnline waits until the
		// earlier idx is online.
		assertTrue(phone.runUntilOnline(earlier[0]));
		assertTrue(phone.screenText(), phone.screenText().contains("官人" + earlier[0]));

		// the home list starts over at its first page and pages on again
		main.findViewById(R.id.chatMenu).performClick();
		assertTrue(phone.runUntil(() -> HomeTab.names(hosts).size() == 10, 30000));
		hosts.setSelection(hosts.getCount() - 1);
		// Reaching twelve after scrolling to the bottom shows that paging works again after the
		// switch, even though the earlier session had already walked the province to its end.
		assertTrue(phone.runUntil(() -> HomeTab.names(hosts).size() == 12, 30000));

		// the feed reloaded for this account: a host going on the mic shows there and her row opens her room
		main.findViewById(R.id.interactMenu).performClick();
		// try-with-resources closes the host client when the block ends, even if an assertion
		// fails.
		try (HostClient host = HostClient.xiaomei().online().inRoom()) {
			ListView feed = main.findViewById(R.id.interactlistview);
			// Exactly one child showing [小美] means the feed holds only her event, where the
			// previous account's feed showed [暂无互动消息].
			assertTrue(phone.screenText(), phone.runUntil(() -> feed.getChildCount() == 1 && phone.screenText().contains("[小美]"), 10000));
			feed.getChildAt(0).findViewById(R.id.status_Linear).performClick();
			RoomUser.hostsRoom(phone, host, 10000);
		}
	}
}
