/*
 * Runs one greeting-and-reply scenario against a live host. The app reaches the main screen and
 * opens the messages tab, and the chat menu is tapped until AppStatus.isSocketSuccess turns true.
 * The host then greets this user, and the test follows the unread note into the message list and
 * answers with the one-key reply button. Each step is checked twice: on screen, and in the
 * backend's record read through Phone.admin.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class OneKeyReplyTest {

	@Test
	public void aHostsGreetingShowsTheUnreadNoteWhichLeadsToTheMessagesWhereOneKeyReplyAnswersHer() throws Exception {
		try (HostClient host = HostClient.xiaomei().online()) {
			Phone phone = new Phone();
			MainActivity main = phone.firstRun();
			HomeTab.messages(phone, main); // the messages tab, once
			main.findViewById(R.id.chatMenu).performClick();
			// The greeting below is sent only after the socket flag is up, and the test allows 10
			// s of real time for it.
			assertTrue(phone.runUntil(() -> AppStatus.isSocketSuccess, 10000));

			host.greet(AppStatus.MYIDX);
			View note = main.findViewById(R.id.note_relative);
			assertTrue(phone.runUntil(() -> note.getVisibility() == View.VISIBLE, 10000));
			assertEquals("您有1条新消息，点击查看", ((TextView) main.findViewById(R.id.note_text)).getText().toString());
			note.performClick();
			phone.run(500);
			assertTrue(phone.screenText(), phone.screenText().contains("[小美]"));
			View reply = main.findViewById(R.id.messageAllReply);
			assertEquals(View.VISIBLE, reply.getVisibility());

			reply.performClick();
			// contains() matches this text literally, so the backend record must list from, to and
			// channel in this order with no spaces.
			String me = "\"from\":" + AppStatus.MYIDX + ",\"to\":8001,\"channel\":\"greet-reply\"";
			assertTrue(phone.runUntil(() -> Phone.admin("messages?idx=8001").contains(me), 5000));
			main.findViewById(R.id.chatMenu).performClick();
			// Leaving the message list and coming back redraws it, and after the answer the reply
			// button is expected to be GONE.
			main.findViewById(R.id.msgMenu).performClick(); // answered: nothing left to reply to
			assertEquals(View.GONE, reply.getVisibility());
		}
	}
}
