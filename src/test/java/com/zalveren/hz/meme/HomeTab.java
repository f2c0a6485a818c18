package com.zalveren.hz.meme;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** What the home tab's host list shows, and hosts the operators sign up (tests of the home tab jobs). */
final class HomeTab {
	static final String WALKED_THE_PROVINCE = "亲，切换省份试试，更多异地美女在等你哦！";

	private HomeTab() {
	}

	/** The host names of the list, top to bottom, as the user reads them scrolling through it. */
	static List<String> names(ListView list) {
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

	/** The row of the host with this name among the rows on screen. */
	static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " on screen");
	}

	/** Signs up hosts named 杭州主播1..n in 杭州 at the backend (off the mic). */
	static void hangzhouHosts(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			Phone.admin("host?nick=" + URLEncoder.encode("杭州主播" + i, "UTF-8") + "&province=" + URLEncoder.encode("浙江省", "UTF-8")
					+ "&city=" + URLEncoder.encode("杭州市", "UTF-8"));
		}
	}
}
