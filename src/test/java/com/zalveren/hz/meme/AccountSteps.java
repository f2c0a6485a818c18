/*
 * Shared UI steps for Robolectric tests. Each helper taps a view, waits through Phone until the
 * expected activity is on top or a condition holds, and asserts with the screen text as the
 * failure message, so a timeout shows what was on screen. Each helper returns the screen it
 * reaches, so the next step can start from there. Phone.admin and Phone.post reach the backend
 * directly to read or prepare state the app does not show. boundElsewhere and numberBoundElsewhere
 * only talk to the backend; every other helper needs a Phone that is running the app.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

/** The user's steps on his account and his my-info tab that the tests share. */
final class AccountSteps {

	private AccountSteps() {
	}

	/** Launches the app with a stored guest account and opens the my-info tab of the main screen. */
	static MainActivity myInfo(Phone phone, String[] guest) {
		// laterRun returns the main screen for the stored guest, and the my-info tab is then
		// opened on that screen.
		return myInfo(phone, phone.laterRun(guest));
	}

	/** Opens the my-info tab of the main screen. */
	static MainActivity myInfo(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfoMenu).performClick();
		// A fixed 500 ms run lets the tab switch settle before its account row is looked up.
		phone.run(500);
		assertNotNull(phone.screenText(), main.findViewById(R.id.myinfo_item_account));
		return main;
	}

	/** My info -> 切换账号: the stored accounts. */
	static AccountSwitchActivity accounts(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_item_account).performClick();
		AccountSwitchActivity accounts = phone.runUntilTop(AccountSwitchActivity.class, 5000);
		assertNotNull(phone.screenText(), accounts);
		return accounts;
	}

	/** My info -> 切换账号 -> 添加账号: the login screen of an added account (type "2"). */
	static Login addAccount(Phone phone, MainActivity main) {
		accounts(phone, main).findViewById(R.id.add_account).performClick();
		Login login = phone.runUntilTop(Login.class, 5000);
		assertNotNull(phone.screenText(), login);
		return login;
	}

	/** A later run with a stored password the backend refuses: the login screen comes up. */
	static Login refusedLogin(Phone phone, String[] guest) {
		// Whatever guest[1] is, the stored password gets an extra trailing x, so it can never
		// equal the real one.
		phone.earlierRun(guest[0], guest[1] + "x");
		phone.launch();
		Login login = phone.runUntilTop(Login.class, 30000);
		assertNotNull(phone.screenText(), login);
		return login;
	}

	/**
	 * A QQ (1), WeChat (2) or Weibo (3) sign-in by its button on 添加账号, twice: the user's own one,
	 * which no account has, is bound to his current account once he says yes to the question; the one
	 * the owner bound earlier (as openidPrefix + the owner's idx) logs into the owner's account.
	 * nextLogin arms the SDK stand-in to sign in as the one of the user with this idx.
	 */
	static void thirdPartyLogin(Consumer<String> nextLogin, int button, String question, int type, String openidPrefix) {
		// The owner's binding is made first, directly on the backend, so it already exists before
		// the user's phone asks.
		String[] owner = Phone.guest();
		boundElsewhere(owner, type, openidPrefix + owner[0]);
		Phone phone = new Phone();
		String[] me = Phone.guest();
		MainActivity main = myInfo(phone, me);

		// Arming with me[0] makes the sign-in return an identity that no account holds yet, and
		// that is what brings up the bind question.
		nextLogin.accept(me[0]);
		addAccount(phone, main).findViewById(button).performClick();
		phone.confirm(question, 15000);
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 10000));
		assertTrue(ShadowToast.showedToast("绑定成功"));
		// The match is on exactly [type], so any other bind already on the account fails this
		// check.
		assertTrue(Phone.admin("user?idx=" + me[0]).contains("\"binds\":[" + type + "]"));

		// Armed with the owner's idx, the sign-in now returns openidPrefix plus the owner's idx,
		// the identity bound above, so loggedIn expects the owner's idx rather than a second bind.
		nextLogin.accept(owner[0]);
		addAccount(phone, main).findViewById(button).performClick();
		loggedIn(phone, owner[0]);
	}

	/** My info -> 天歌登录: logs in with a login name and password; the main screen is back with account idx. */
	static void tianGeLogin(Phone phone, MainActivity main, String name, String password, String idx) {
		main.findViewById(R.id.TGlogin).performClick();
		Login login = phone.runUntilTop(Login.class, 5000);
		assertNotNull(phone.screenText(), login);
		((EditText) login.findViewById(R.id.account_edit)).setText(name);
		((EditText) login.findViewById(R.id.pwd_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		loggedIn(phone, idx);
	}

	/** The login went through: the main screen is back with this account. */
	static void loggedIn(Phone phone, String idx) {
		assertNotNull(phone.screenText(), phone.runUntilTop(MainActivity.class, 20000));
		assertTrue(ShadowToast.showedToast("登录成功!"));
		// The idx is read from AppStatus, so this proves the app's global login state switched,
		// not just that a screen came back.
		assertEquals(idx, AppStatus.m_LoginUserInfo.getUseridx());
	}

	/** My info -> 账号绑定: the binding screen. */
	static AccountBindingActivity binding(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_item_binding).performClick();
		AccountBindingActivity binding = phone.runUntilTop(AccountBindingActivity.class, 5000);
		assertNotNull(phone.screenText(), binding);
		return binding;
	}

	/** On the phone binding screen: the number, the SMS code the backend sent to it, then 绑定. */
	static void bindPhone(Phone phone, BindUserActivity bind, String number) {
		((EditText) bind.findViewById(R.id.et_bind_mobile)).setText(number);
		bind.findViewById(R.id.btn_bind_get_varify).performClick();
		// The code is polled because it appears on the backend only after the tap; smsCode returns
		// null until then.
		assertTrue(phone.runUntil(() -> smsCode(number) != null, 5000));
		((EditText) bind.findViewById(R.id.et_bind_varify)).setText(smsCode(number));
		bind.findViewById(R.id.btn_bind).performClick();
	}

	/** My info -> 我的资料: the profile screen, once it shows his nickname. */
	static Myinfo profile(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_information).performClick();
		Myinfo myinfo = phone.runUntilTop(Myinfo.class, 5000);
		assertNotNull(phone.screenText(), myinfo);
		EditText name = myinfo.findViewById(R.id.userinfo_screen_name);
		// The wait is on the nickname text, not only on the screen. The expected name is 官人
		// followed by AppStatus.MYIDX, e.g. 官人10001 for idx 10001.
		assertTrue(phone.runUntil(() -> name.getText().toString().equals("官人" + AppStatus.MYIDX), 10000));
		return myinfo;
	}

	/** My info -> 我的好友: the friend list. */
	static MyFriendActivity friends(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_friend).performClick();
		MyFriendActivity friends = phone.runUntilTop(MyFriendActivity.class, 5000);
		assertNotNull(phone.screenText(), friends);
		return friends;
	}

	/** My info -> 我的相册: the album. */
	static PicturesGridviewActivity album(Phone phone, MainActivity main) {
		main.findViewById(R.id.myinfo_photos).performClick();
		PicturesGridviewActivity album = phone.runUntilTop(PicturesGridviewActivity.class, 5000);
		assertNotNull(phone.screenText(), album);
		return album;
	}

	/** A tap on the first photo of the album: it opens full screen, with its text. */
	static LifeShowPage firstPhoto(Phone phone, PicturesGridviewActivity album, String description) {
		return photo(phone, album, 0, description);
	}

	/** A tap on the photo at this position of the album: it opens full screen, with its text. */
	static LifeShowPage photo(Phone phone, PicturesGridviewActivity album, int position, String description) {
		GridView grid = album.findViewById(R.id.my_pictures_gridview);
		// The same position is passed as the view index, the position and the id. getChildAt
		// counts only laid-out children, so the position must be on screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		LifeShowPage show = phone.runUntilTop(LifeShowPage.class, 5000);
		assertNotNull(phone.screenText(), show);
		TextView text = show.findViewById(R.id.person_introduction);
		// Passing the description to compare here lets one helper both open the photo and check
		// its text.
		assertTrue(phone.runUntil(() -> text.getText().toString().equals(description), 10000));
		return show;
	}

	/** The SMS code the backend sent to this number, read on the operator surface; null before one is sent. */
	static String smsCode(String number) {
		String json;
		try {
			// Phone.admin throws IllegalStateException while no code exists. Returning null here
			// lets runUntil keep polling instead of failing.
			json = Phone.admin("sms?phone=" + number);
		} catch (IllegalStateException e) {
			return null;
		}
		// The regex keeps only the digits of the code field, e.g. {"code":"123456"} gives 123456.
		return json.replaceAll(".*\"code\":\"(\\d+)\".*", "$1");
	}

	/** What the owner did earlier on his own phone: bound this QQ (1), WeChat (2) or Weibo (3) openid to his account. */
	static void boundElsewhere(String[] owner, int type, String openid) {
		// The signed string joins useridx, openid, bindtype, the sex value 1 and pwd in that
		// order. Changing any of those fields means changing this concatenation too.
		assertTrue(Phone.post("https://api.example/api/Account/Bind", "useridx", owner[0], "pwd", owner[1], "bindtype", "" + type,
				"openid", openid, "nickname", "", "face", "", "sex", "1",
				"sign", Phone.sign(owner[0] + openid + type + "1" + owner[1])).contains("\"Code\":1")); // nickname and face are empty
	}

	/** What the owner did earlier on his own phone: bound this number to his account there. */
	static void numberBoundElsewhere(String[] owner, String number) {
		// Only the check call's reply is asserted. The send is confirmed indirectly by the code
		// that smsCode reads next.
		Phone.post("https://api.example/api/Sms/SendIdentifyingCode", "telephone", number, "sign", Phone.sign(number));
		String code = smsCode(number);
		// The signature covers telephone, code, key, idx and pwd in that order, and the key value
		// is sent as well as signed.
		assertTrue(Phone.post("https://api.example/api/Sms/CheckIdentifyingCode", "telephone", number, "identifyingCode", code,
				"introducer", "", "intronum", "", "key", "his-own-phone", "idx", owner[0], "pwd", owner[1],
				"sign", Phone.sign(number + code + "his-own-phone" + owner[0] + owner[1])).contains("\"Code\":1"));
	}
}
