/*
 * Binds QQ to a newly registered user, then taps the coin row on the main screen. It fetches the
 * page that the resulting WebView loaded and checks that the page names the user with his index
 * and lists the registration bonus of 1000.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.tencent.tauth.Tencent;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class TransactionHistoryTest {

	@Test
	public void aBoundUsersCoinLineOpensTheLedgerPageOfHisAccount() throws Exception {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		main.findViewById(R.id.myinfo_loginin_btn).performClick();
		AccountBindingActivity binding = phone.runUntilTop(AccountBindingActivity.class, 5000);
		Tencent.nextLogin("qq_history");
		binding.findViewById(R.id.QQaccount).performClick();
		// The result is not asserted; this only holds the test until the bound flag is set.
		phone.runUntil(() -> AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindQQ(), 10000);
		// finish closes the binding screen directly rather than through its back button.
		binding.finish();
		phone.runUntilTop(MainActivity.class, 5000);

		View coins = main.findViewById(R.id.coin_linear);
		assertTrue(coins.isShown());
		coins.performClick();
		WebActivity web = phone.runUntilTop(WebActivity.class, 5000);
		assertTrue(phone.screenText(), phone.screenText().contains("交易详情"));
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		// The shadowed WebView does not render anything, so the recorded URL is fetched again over
		// HTTP and the HTML checked instead.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains(AppStatus.m_LoginUserInfo.getNickname() + "（" + AppStatus.MYIDX + "）"));
		assertTrue(page, page.contains("注册赠送</td><td>+1000"));
	}
}
