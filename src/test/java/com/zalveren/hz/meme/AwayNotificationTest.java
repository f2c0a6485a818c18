/*
 * Imitates a closed app. The test writes only the files and preferences an earlier run would
 * leave, starts the background service directly and then watches the notification manager. It
 * checks that a host's line raises a notification titled with her name that vibrates but makes no
 * sound, since sound is off, and that her later room push does not add a second notification.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.service.BackgroudService;

@RunWith(RobolectricTestRunner.class)
public class AwayNotificationTest {

	@Test
	public void aLineWhileTheAppIsClosedRaisesANotificationThatVibratesButKeepsQuietWhenSoundIsOff() throws Exception {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		phone.earlierRun(guest[0], guest[1]);
		// the earlier run also left the server list it downloaded and the sound switched off in Setting
		try (InputStream in = new URL("http://im.platform.example/tgurl/baseconfig.xml").openStream();
				OutputStream out = phone.app.openFileOutput("baseconfig.xml", Context.MODE_PRIVATE)) {
			// The downloaded config is copied into the app's private files under the name
			// baseconfig.xml.
			in.transferTo(out);
		}
		// commit writes synchronously, so the sound setting is stored before the service starts.
		phone.app.getSharedPreferences("TipSetting", Context.MODE_PRIVATE).edit().putString("tipvoice", "off").commit();

		try (HostClient host = HostClient.xiaomei().online()) {
			host.tell(Long.parseLong(guest[0]), "官人怎么不理我");
			// the system brings the app's service back by itself, with no screen open
			phone.app.startService(new Intent(phone.app, BackgroudService.class));

			NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(phone.runUntil(() -> shadowOf(notifications).size() > 0, 30000));
			Notification n = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("小美", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("官人怎么不理我", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Masking with both flags checks that vibrate is set and sound is not; any other
			// default bits are ignored.
			assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND));

			// her room push takes the place of her line's notification, once
			Phone.admin("roompush?to=" + guest[0] + "&host=8001&content=" + URLEncoder.encode("我在房间等你", "UTF-8"));
			assertTrue(phone.runUntil(() -> shadowOf(notifications).getAllNotifications().stream()
					.anyMatch(p -> "我在房间等你".equals(p.extras.getCharSequence(Notification.EXTRA_TEXT).toString())), 10000));
			// A size of exactly 1 after the push means it did not add a notification alongside the
			// line's one.
			assertEquals(1, shadowOf(notifications).size());
		}
	}
}
