/*
 * Exercises PDataBase directly, with no screens, on the records behind greetings: the hosts an
 * account has greeted, and the contacts awaiting a one-key reply. The tests check that every
 * record is keyed by its owning account, so a query or delete for one account leaves another's
 * rows alone. The database is opened before each test and closed after it.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;

/** The records the greetings rest on, kept per account in the app's database. */
@RunWith(RobolectricTestRunner.class)
public class GreetingRecordsTest {
	/**
	 * The instance is built from the Robolectric application; open and close around each test are
	 * what make it usable.
	 */
	private final PDataBase db = new PDataBase(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void greetedHostsAreTheAccountsOwnAndAreClearedForItAlone() {
		db.insertHost(8001, 10001, 1, 1L);
		db.insertHost(8002, 10002, 1, 1L);
		// chatedHostArray is static app state. Clearing it first means the size checked below
		// counts only what selectChatedHost loaded for 10001: host 8001, not 8002, which belongs
		// to 10002.
		AppStatus.chatedHostArray.clear();
		db.selectChatedHost(10001, 1);
		assertEquals(1, AppStatus.chatedHostArray.size());
		assertEquals(8001, AppStatus.chatedHostArray.keyAt(0));

		db.deleteChatedHost(10001, 1); // a new day
		assertFalse(db.selectIsHasHost(8001, 10001, 1));
		assertTrue(db.selectIsHasHost(8002, 10002, 1));
	}

	@Test
	public void oneKeyReplyAnswersTheAccountsUnansweredGreetingsOnly() {
		db.insertContact(8001, 1008001, "小美", "", "", 1, 0, 3, 1, 10001, 0, 1L);
		db.insertContact(8002, 1008002, "玲玲", "", "", 1, 0, 0, 1, 10001, 0, 1L);
		// 8001 and 8003 have a nonzero eighth argument (3 and 4), while 8002 has 0. So
		// selectHasRandchatid(10001) yields only 8001, since 8003 belongs to 10002.
		db.insertContact(8003, 1008003, "雨雨", "", "", 1, 0, 4, 1, 10002, 0, 1L);
		List<ChatEntity> toAnswer = db.selectHasRandchatid(10001);
		assertEquals(1, toAnswer.size());
		assertEquals(8001, toAnswer.get(0).getTid());
		assertEquals(1008001, toAnswer.get(0).getPlatidx());

		// Setting 8001's fields to 0 removes it from 10001's unanswered set, while 10002's 8003
		// still counts.
		db.updateContact(8001, 10001, 0, 0); // answered
		assertTrue(db.selectHasRandchatid(10001).isEmpty());
		assertEquals(1, db.selectHasRandchatid(10002).size());
	}
}
