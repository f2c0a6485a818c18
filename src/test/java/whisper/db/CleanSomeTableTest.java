/*
 * Puts one row for user 10001 into the login, contact, chat, interaction and notice tables and
 * runs cleanSomeTable inside a transaction. It then checks that everything but the stored login is
 * gone.
 */
package whisper.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanSomeTableTest {

	@Test
	public void clearingTheCacheDropsContactsChatsInteractionsAndNoticesButKeepsTheStoredAccounts() {
		PDataBase db = new PDataBase(RuntimeEnvironment.getApplication());
		db.open();
		long now = System.currentTimeMillis();
		db.insertLogin("10001", "pw10001", "官人10001", 10001, 1, now, now);
		db.insertContact(8001, 1008001, "小美", "", "你好", 0, 1, 0, 1, 10001, 0, now);
		db.insertChat(1010001, "", "官人10001", 1008001, "小美", "8001", 60001, 0, 0, "在吗", 0, now);
		db.insertIneraction(10001, 8001, 1008001, "小美", "", 0, 20, 1, "浙江省", "小美", 0, 0, "上线了");
		db.insertMeme(1, 10001, "公告", "", "欢迎", "", 1, "", "", "", "", 0, 1);

		db.beginTransaction();
		db.cleanSomeTable();
		db.endTransaction();

		// Each query uses the ids the inserts used (owner 10001, contact 1008001, chat 1010001),
		// so an empty answer means the row was dropped, not missed.
		assertTrue(db.selectContact(10001, 1).isEmpty());
		assertTrue(db.getOfflineMessagesHistory(1008001, 1010001, 0, 0).isEmpty());
		assertTrue(db.getInteractionInfo(10001, 1).isEmpty());
		assertTrue(db.getMemeMsg(10001).isEmpty());
		assertEquals(1, db.getLoginHistory().size());
		assertEquals("10001", db.getLastLoginUser().login_name);
		db.close();
	}
}
