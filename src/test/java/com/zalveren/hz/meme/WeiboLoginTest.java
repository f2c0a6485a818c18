/*
 * Runs the shared third-party login steps through the Weibo button; SsoHandler.nextLogin gets uid
 * "5" plus the index, so the stub's tokens begin with "wb_5", the last argument.
 */
package com.zalveren.hz.meme;

import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {

	@Test
	public void anUnboundWeiboIsBoundToTheCurrentAccountAndABoundWeiboLogsIntoItsAccount() {
		AccountSteps.thirdPartyLogin(idx -> SsoHandler.nextLogin("5" + idx), R.id.btn_login_sinablog, "该新浪微博账号未绑定么么账号,是否立即绑定!", 3, "wb_5");
	}
}
