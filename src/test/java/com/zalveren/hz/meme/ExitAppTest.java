/*
 * A first-run user presses back on the main screen, gets the exit dialog and confirms. The test
 * then polls the backend until it reports the user offline, and finally expects no activity on
 * top. provinceWalked first dismisses the province dialog the home list offers, so the back key
 * goes to MainActivity and not to that dialog.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class ExitAppTest {

	@Test
	public void theBackKeyAsksThenLeavingTellsTheServerOfflineAndClosesTheApp() {
		Phone phone = new Phone();
		MainActivity main = phone.firstRun();
		String me = "user?idx=" + AppStatus.MYIDX;
		assertTrue(phone.runUntilOnline(String.valueOf(AppStatus.MYIDX)));
		HomeTab.provinceWalked(phone);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出么么吗？", ((TextView) dialog.findViewById(R.id.exit_str)).getText().toString());
		dialog.findViewById(R.id.btn_exit).performClick();
		// the offline connection is still open until the phone stops the service: offline is what the app said
		long end = System.currentTimeMillis() + 5000;
		while (!Phone.admin(me).contains("\"online\":false") && System.currentTimeMillis() < end) {
			Phone.sleep(50);
		}
		assertTrue(Phone.admin(me).contains("\"online\":false"));

		// The 500 ms lets the app finish closing before top() is expected to be null.
		phone.run(500);
		assertNull(phone.top());
	}
}
