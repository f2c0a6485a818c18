package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;

import whisper.application.AppStatus;
import whisper.util.GetJson;
import whisper.util.Utility;

/** The user's steps the account job tests share. */
final class AccountSteps {

	private AccountSteps() {
	}

	/** Launches the app with a stored guest account and opens the my-info tab of the main screen. */
	static MainActivity myInfo(Phone phone, String[] guest) {
		phone.earlierRun(guest[0], guest[1], Long.parseLong(guest[0]));
		phone.launch();
		MainActivity main = phone.runUntilTop(MainActivity.class, 30000);
		assertNotNull(phone.screenText(), main);
		main.findViewById(R.id.myinfoMenu).performClick();
		phone.run(300);
		return main;
	}

	/** My info -> 切换账号 -> 添加账号: the login screen of an added account (type "2"). */
	static Login addAccount(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_item_account).performClick();
		phone.runUntilTop(AccountSwitchActivity.class, 5000).findViewById(R.id.add_account).performClick();
		Login login = phone.runUntilTop(Login.class, 5000);
		assertNotNull(phone.screenText(), login);
		return login;
	}

	/** Waits for the alert dialog with this title. */
	static AlertDialog dialog(Phone phone, String title) {
		assertTrue(title, phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 15000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The SMS code the backend sent to this number, read on the operator surface; null before one is sent. */
	static String smsCode(String number) {
		String json;
		try {
			json = Phone.admin("sms?phone=" + number);
		} catch (IllegalStateException e) {
			return null;
		}
		return json.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
	}

	/** What the owner did earlier on his own phone: bound this QQ (1), WeChat (2) or Weibo (3) openid to his account. */
	static void boundElsewhere(String[] owner, int type, String openid) {
		Map<String, String> bind = new HashMap<String, String>();
		bind.put("useridx", owner[0]);
		bind.put("pwd", owner[1]);
		bind.put("bindtype", "" + type);
		bind.put("openid", openid);
		bind.put("nickname", "");
		bind.put("face", "");
		bind.put("sex", "1");
		bind.put("sign", sign(owner[0] + openid + type + "1" + owner[1])); // nickname and face are empty
		assertTrue(GetJson.postRequest("https://api.example/api/Account/Bind", bind).contains("\"Code\":1"));
	}

	/** What the owner did earlier on his own phone: bound this number to his account there. */
	static void numberBoundElsewhere(String[] owner, String number) {
		Map<String, String> send = new HashMap<String, String>();
		send.put("telephone", number);
		send.put("sign", sign(number));
		GetJson.postRequest("https://api.example/api/Sms/SendIdentifyingCode", send);
		String code = smsCode(number);
		Map<String, String> bind = new HashMap<String, String>();
		bind.put("telephone", number);
		bind.put("identifyingCode", code);
		bind.put("introducer", "");
		bind.put("intronum", "");
		bind.put("key", "his-own-phone");
		bind.put("idx", owner[0]);
		bind.put("pwd", owner[1]);
		bind.put("sign", sign(number + code + "his-own-phone" + owner[0] + owner[1]));
		assertTrue(GetJson.postRequest("https://api.example/api/Sms/CheckIdentifyingCode", bind).contains("\"Code\":1"));
	}

	/** The backend's request signature: md5(md5(fields + key)). */
	private static String sign(String joined) {
		return Utility.md5(Utility.md5(joined + AppStatus.Key));
	}
}
