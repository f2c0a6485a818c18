/*
 * Runs the shared third-party login steps through the WeChat button; before each attempt
 * WXAPIFactory.nextLogin gets "wx" plus the attempt's index, and the WeChat bind prompt is
 * expected.
 */
package com.zalveren.hz.meme;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {

	@Test
	public void anUnboundWechatIsBoundToTheCurrentAccountAndABoundWechatLogsIntoItsAccount() {
		AccountSteps.thirdPartyLogin(idx -> WXAPIFactory.nextLogin("wx" + idx), R.id.iv_btn_login_wechat, "该微信账号未绑定么么账号,是否立即绑定!", 2, "wx");
	}
}
