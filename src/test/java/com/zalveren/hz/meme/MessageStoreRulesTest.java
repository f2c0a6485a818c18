/*
 * Exercises PDataBase directly, with open() before and close() after every test. The tests insert
 * chat rows, interaction rows and notices, then check the counts and lists that the message and
 * interaction tabs read from them.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import whisper.db.PDataBase;
import whisper.entity.InteractionEntity;

/** The stored messages the message and interaction tabs show (PDataBase). */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreRulesTest {
	static final int ME = 10001;
	/**
	 * ME's platidx: 10001 + 1000000.
	 */
	static final int MY_PLATIDX = 1010001;
	PDataBase db;

	@Before
	public void open() {
		db = new PDataBase(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void aContactsUnreadCountIsHerUnreadLinesToMeAndItsLastLineIsTheNewestEitherWay() {
		// Three lines reach ME: two from 1008001, differing in the flag before the time, and one
		// from 1008002. ME answers 1008001 last, at time 3000.
		db.insertChat(MY_PLATIDX, "", "", 1008001, "小美", "8001", 60001, 1, 0, "在吗", 1, 1000);
		db.insertChat(MY_PLATIDX, "", "", 1008001, "小美", "8001", 60001, 1, 0, "人呢", 0, 2000);
		db.insertChat(MY_PLATIDX, "", "", 1008002, "玲玲", "8002", 60002, 1, 0, "你好", 0, 2500);
		db.insertChat(1008001, "", "小美", MY_PLATIDX, "我", String.valueOf(ME), 60001, 1, 0, "来了", 0, 3000);

		// Only one of the two lines from 8001 counts as unread. The line from 8002 is not counted
		// for 8001.
		assertEquals(1, db.getUnreadMessageCount(8001, MY_PLATIDX));
		// ME's reply at 3000 is newer than her lines, so it is the last message even though ME
		// sent it. It comes back as a JSON string of msg and time.
		assertEquals("{\"msg\":\"来了\",\"time\":\"3000\"}", db.getLastMessage(8001, MY_PLATIDX, ME, 1008001));
	}

	@Test
	public void theFeedLeavesOutWorldChatWhichHasItsOwnListBothOldestFirst() throws Exception {
		db.insertIneraction(ME, 8001, 1008001, "小美", "", 0, 0, 2, "浙江省", "", 0, 0, "");
		// The inserts are 5 ms apart so that each row gets a distinct time for the oldest-first
		// order.
		Thread.sleep(5);
		db.insertIneraction(ME, 10002, 1010002, "官人10002", "", 1, 1, 4, "浙江", "", 0, 0, "大家好");
		Thread.sleep(5);
		db.insertIneraction(ME, 8003, 1008003, "雨雨", "", 0, 0, 3, "宁波", "官人", 1, 1, "");

		// Asking with 0 returns the type-2 and type-3 rows oldest first and leaves out the type-4
		// row, which only a request for 4 returns.
		List<InteractionEntity> feed = db.getInteractionInfo(ME, 0);
		assertEquals(2, feed.size());
		assertEquals("小美", feed.get(0).getSzName());
		assertEquals("雨雨", feed.get(1).getSzName());
		List<InteractionEntity> world = db.getInteractionInfo(ME, 4);
		assertEquals(1, world.size());
		assertEquals("大家好", world.get(0).getContent());
	}

	@Test
	public void readingTheAssistantsNoticesMarksThemRead() {
		db.insertMeme(1, ME, "周末活动", "", "充值送双倍金币", "", 1, "", "", "", "", 0, 1);
		db.insertMeme(2, ME, "新主播", "", "玲玲来了", "", 1, "", "", "", "", 0, 1);
		// getHasReadMeme counts the unread notices: 2 right after the inserts.
		assertEquals(2, db.getHasReadMeme(ME));

		// Reading the list marks both notices read, so the count drops to 0.
		assertEquals(2, db.getMemeMsg(ME).size());
		assertEquals(0, db.getHasReadMeme(ME));
	}
}
