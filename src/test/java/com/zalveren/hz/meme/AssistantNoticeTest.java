package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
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
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + guest[0]).contains("\"online\":true"), 10000));
		String url = "http://pages.example/vip/explain.html";
		assertTrue(Phone.admin("notice?to=" + guest[0] + "&title=" + URLEncoder.encode("周末活动", "UTF-8") + "&text="
				+ URLEncoder.encode("充值送双倍金币", "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8")).contains("\"delivered\":1"));

		main.findViewById(R.id.msgMenu).performClick();
		phone.runUntil(() -> main.findViewById(R.id.my_segmentControlView) != null, 5000);
		ViewGroup segments = (ViewGroup) main.findViewById(R.id.my_segmentControlView);
		segments.getChildAt(0).performClick();
		boolean unread = phone.runUntil(() -> phone.screenText().matches(".*\\[1\\]\\[[0-9:]+\\]\\[么么小秘书\\].*"), 10000);
		assertTrue(phone.screenText(), unread);

		ListView official = (ListView) main.findViewById(R.id.official_listview);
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
