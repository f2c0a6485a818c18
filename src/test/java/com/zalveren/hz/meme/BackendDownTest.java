/*
 * Runs the app with the backend unreachable and checks that the start screen never moves on. A
 * fresh install shows the toast saying the guest account could not be fetched, and a stored
 * account shows the login failure text.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendDown;

@BackendDown
@RunWith(RobolectricTestRunner.class)
public class BackendDownTest {

	@Test
	public void withTheServersUnreachableTheSplashSaysSoAndStays() {
		Phone phone = new Phone();
		phone.launch();
		assertTrue(phone.runUntil(() -> "获取游客账号失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 30000));
		// The extra second checks that the app is still on StartActivity after the toast.
		phone.run(1000);
		assertEquals(StartActivity.class, phone.top().getClass());
	}

	@Test
	public void withTheServersUnreachableTheDaysFirstStartOfAStoredAccountSaysTheLoginFailed() {
		Phone phone = new Phone();
		phone.earlierRun("10001", "pwd10001");
		phone.launch();
		assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[服务器登录失败]"), 30000));
		assertEquals(StartActivity.class, phone.top().getClass());
	}
}
