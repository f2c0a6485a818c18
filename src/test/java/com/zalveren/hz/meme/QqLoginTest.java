/*
 * Runs the shared third-party login flow for QQ: an unbound QQ identity is offered for binding to
 * the current account, and later logs straight into it.
 */
package com.zalveren.hz.meme;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

	@Test
	public void anUnboundQqIsBoundToTheCurrentAccountAndABoundQqLogsIntoItsAccount() {
		// The lambda arms the Tencent stub with a QQ identity derived from the account idx, so
		// each run gets its own identity. The button id, prompt text, 1 and "qq" are handed on to
		// AccountSteps as they stand.
		AccountSteps.thirdPartyLogin(idx -> Tencent.nextLogin("qq" + idx), R.id.iv_btn_login_qq, "该QQ账号未绑定么么账号,是否立即绑定!", 1, "qq");
	}
}
