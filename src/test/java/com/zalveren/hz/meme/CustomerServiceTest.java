/*
 * A guest from an earlier run opens the customer-service contact in the official list and tries
 * the robot line's three buttons. Refund is refused to a non-VIP user with a toast. Person shows
 * the input bar and lets a typed line reach the service host 玲玲. VIP look opens the VIP
 * introduction. The contact is written straight into the database before the app starts, with the
 * guest's uid as its owner.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.db.PDataBase;
import whisper.view.OfficialMsgFragmentAdapter;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

	@Test
	public void theRobotsButtonsRefuseANonVipRefundShowVipAndPutHimThroughToTheServiceHost() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		long uid = Long.parseLong(guest[0]);
		// what the earlier run's first paid chat left in the official list (ChatLine, case 102)
		PDataBase db = new PDataBase(phone.app);
		db.open();
		// The head url caller_headurl serves as a marker: the loop below finds the seeded row by
		// it, whatever order the official list puts its two rows in.
		db.insertContact(uid, 0L, phone.app.getString(R.string.meme_customer), "caller_headurl", "官人，我是您的私人高级客服-小么。", 0, 0,
				0, 0, uid, 0, System.currentTimeMillis());
		db.close();

		try (HostClient service = HostClient.lingling().online().inRoom()) {
			MainActivity main = phone.laterRun(guest);
			assertTrue(phone.runUntilOnline(guest[0]));
			HomeTab.messages(phone, main);
			HomeTab.segment(main, 0);
			phone.runUntil(() -> main.findViewById(R.id.official_listview) != null, 5000);
			ListView official = (ListView) main.findViewById(R.id.official_listview);
			// The official list is expected to hold two rows. The loop walks them until the marker
			// row is found, so get(row) stays within the list only while that row is present.
			phone.runUntil(() -> official.getAdapter() != null && official.getAdapter().getCount() == 2, 5000);
			int row = 0;
			while (!"caller_headurl".equals(((OfficialMsgFragmentAdapter) official.getAdapter()).getList().get(row).getHead_url())) {
				row++;
			}
			official.performItemClick(official.getAdapter().getView(row, null, official), row, row);

			CustomerService chat = phone.runUntilTop(CustomerService.class, 5000);
			assertNotNull(phone.screenText(), chat);
			// The robot's answer counts as ready once a service_person button exists in the chat's
			// view tree; the test waits up to 10000 ms for it.
			boolean robot = phone.runUntil(() -> chat.findViewById(R.id.service_person) != null, 10000);
			assertTrue(phone.screenText(), robot && phone.screenText().contains("[官人，我是您的私人高级客服-小么。]"));

			ListView lines = (ListView) chat.findViewById(R.id.customer_chatlist);
			// The robot line is the last child of the chat list. Its view is kept and reused for
			// all three buttons, so later taps reach this row even after new lines arrive.
			View robotLine = lines.getChildAt(lines.getChildCount() - 1);
			robotLine.findViewById(R.id.service_refund).performClick();
			assertTrue(phone.runUntil(() -> ShadowToast.showedToast("非VIP用户无此特权，欢迎开通VIP特权!"), 5000));

			robotLine.findViewById(R.id.service_person).performClick();
			assertTrue(phone.runUntil(() -> chat.findViewById(R.id.layout_bottom).isShown(), 10000));
			EditText box = (EditText) chat.findViewById(R.id.sendOfflineMsg_edit);
			// Eleven faces exceed the limit of 10, so this send is refused with a toast before the
			// plain line is tried.
			RoomUser.sayWithFaces(phone, chat, box, "好", 11);
			assertEquals("表情数不能超过10个", ShadowToast.getTextOfLatestToast());
			box.setText("我想开通VIP");
			chat.findViewById(R.id.sendBtn).performClick();
			// heard is checked on the service host's client, so the line must travel to the live
			// host, not merely show in the local list.
			assertTrue(phone.runUntil(() -> service.heard("我想开通VIP"), 10000));

			robotLine.findViewById(R.id.vip_look).performClick();
			assertNotNull(phone.screenText(), phone.runUntilTop(VipIntroductionActivity.class, 5000));
		}
	}
}
