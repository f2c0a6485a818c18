/*
 * Shared steps the tests use on the main screen. They read names off the home host list, wait for
 * the list's province-walked toast, open the messages tab and its segments, open the world-chat
 * box, and sign up hosts at the backend through Phone.admin. The methods are static and keep no
 * state. Those that wait use phone.runUntil, so callers carry on once the expected view or toast
 * is there.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's tabs: what the home tab's host list shows, hosts the operators sign up (tests of
 * the home tab jobs), and the way into the messages and the world chat.
 */
final class HomeTab {
	/**
	 * The exact toast text provinceWalked waits for; any other latest toast keeps it waiting.
	 */
	static final String WALKED_THE_PROVINCE = "亲，切换省份试试，更多异地美女在等你哦！";

	private HomeTab() {
	}

	/** The host names of the list, top to bottom, as the user reads them scrolling through it. */
	static List<String> names(ListView list) {
		// Each row is built through adapter.getView with no recycled view, so rows off screen are
		// read too. Rows without tv_name are skipped, and a missing adapter gives an empty list.
		List<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView name = adapter.getView(i, null, list).findViewById(R.id.tv_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/**
	 * The home list has walked every city of the province (it says so with a toast) and offers the
	 * province dialog, which the user taps away.
	 */
	static void provinceWalked(Phone phone) {
		// The wait allows 30000 ms, since the list walks the whole province first. cancel() then
		// dismisses the dialog shown last.
		assertTrue(phone.runUntil(() -> WALKED_THE_PROVINCE.equals(ShadowToast.getTextOfLatestToast()), 30000));
		ShadowDialog.getLatestDialog().cancel();
	}

	/** Opens the messages tab of the main screen, once its segments (官方, 聊天, 好友) show. */
	static void messages(Phone phone, MainActivity main) {
		main.findViewById(R.id.msgMenu).performClick();
		// The segment control's presence is taken as the sign that the messages tab is built; the
		// wait allows up to 5000 ms.
		phone.runUntil(() -> main.findViewById(R.id.my_segmentControlView) != null, 5000);
	}

	/** Taps a segment of the messages tab: 0 官方, 1 聊天, 2 好友. */
	static void segment(MainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.my_segmentControlView)).getChildAt(index).performClick();
	}

	/** Opens the interaction tab of the main screen and its box for a world chat line. */
	static EditText worldChat(Phone phone, MainActivity main) {
		main.findViewById(R.id.interactMenu).performClick();
		// The send icon is waited for and tapped, then 200 ms are given for the input box to
		// appear before it is returned.
		phone.runUntil(() -> main.findViewById(R.id.send_msg_image) != null, 5000);
		main.findViewById(R.id.send_msg_image).performClick();
		phone.run(200);
		return (EditText) main.findViewById(R.id.sendOfflineMsg_edit);
	}

	/** Signs up hosts named 杭州主播1..n in 杭州 at the backend (off the mic). */
	static void hangzhouHosts(int n) throws Exception {
		// hangzhouHosts(9) signs up 杭州主播1 through 杭州主播9; an n of 0 signs up none.
		for (int i = 1; i <= n; i++) {
			host("杭州主播" + i, "浙江省", "杭州市");
		}
	}

	/** Signs up a host at the backend (off the mic). */
	static void host(String nick, String province, String city) throws Exception {
		// Each parameter is URL-encoded as UTF-8 because the values are Chinese; the reply from
		// Phone.admin is not checked.
		Phone.admin("host?nick=" + URLEncoder.encode(nick, "UTF-8") + "&province=" + URLEncoder.encode(province, "UTF-8")
				+ "&city=" + URLEncoder.encode(city, "UTF-8"));
	}
}
