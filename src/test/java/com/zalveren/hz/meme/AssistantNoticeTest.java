/*
 * Sends an operator notice to one guest through the admin surface and follows it through the app.
 * The assistant row on the official segment shows one unread notice, the assistant list shows its
 * title and text, and tapping the notice opens a WebActivity that carries the notice's URL.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssistantNoticeTest {

	@Test
	public void anOperatorsNoticeWaitsUnderTheAssistantRowAndOpensItsPage() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		MainActivity main = phone.laterRun(guest);
		assertTrue(phone.runUntilOnline(guest[0]));
		String url = "http://pages.example/vip/explain.html";
		// Each parameter is URL-encoded because the title and text are Chinese and the URL holds
		// reserved characters. The reply must report delivered as 1.
		assertTrue(Phone.admin("notice?to=" + guest[0] + "&title=" + URLEncoder.encode("周末活动", "UTF-8") + "&text="
				+ URLEncoder.encode("充值送双倍金币", "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8")).contains("\"delivered\":1"));

		HomeTab.messages(phone, main);
		HomeTab.segment(main, 0);
		// The pattern expects, in this order in the screen text: the unread count [1], a time made
		// of digits and colons, then the assistant's name.
		boolean unread = phone.runUntil(() -> phone.screenText().matches(".*\\[1\\]\\[[0-9:]+\\]\\[么么小秘书\\].*"), 10000);
		assertTrue(phone.screenText(), unread);

		ListView official = (ListView) main.findViewById(R.id.official_listview);
		// The row is built by getView with no convertView, so the click does not depend on the
		// list having laid out its children.
		official.performItemClick(official.getAdapter().getView(0, null, official), 0, 0);
		MemeAssistantActivty notices = phone.runUntilTop(MemeAssistantActivty.class, 5000);
		assertTrue(phone.screenText(), phone.screenText().contains("[周末活动]") && phone.screenText().contains("[充值送双倍金币]"));

		ListView list = (ListView) notices.findViewById(R.id.listView1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		WebActivity page = phone.runUntilTop(WebActivity.class, 5000);
		assertNotNull(phone.screenText(), page);
		assertEquals(url, page.getIntent().getStringExtra("tipUrl"));
	}
}
