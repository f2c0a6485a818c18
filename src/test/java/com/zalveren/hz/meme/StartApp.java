/*
 * Polls the phone in half-second steps and prints the top activity and its texts whenever either
 * changes. It stops after ten seconds without a change and asserts nothing, so it passes whenever
 * the launch throws no exception.
 */
package com.zalveren.hz.meme;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a phone does it (`mvn test -Dtest=StartApp`): the launcher intent, a first-time
 * user tapping through the guide, each screen printed with its visible texts until the app settles.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Phone phone = new Phone();
		phone.launch();
		Activity shown = null;
		String texts = "";
		// Reset on every change, so the ten-second limit counts quiet time, not total time.
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 10000) {
			phone.run(500);
			if (phone.top() != shown || !phone.screenText().equals(texts)) {
				shown = phone.top();
				texts = phone.screenText();
				quietSince = System.currentTimeMillis();
				System.out.println("== " + shown.getClass().getSimpleName() + " == " + texts);
			}
			// Checked on every pass: the guide's pager is moved to index 2 and given a moment
			// before its start button is clicked.
			if (shown instanceof GuideActivity) {
				((android.support.v4.view.ViewPager) shown.findViewById(R.id.viewpager)).setCurrentItem(2);
				phone.run(100);
				shown.findViewById(R.id.start_main).performClick();
			}
		}
	}
}
