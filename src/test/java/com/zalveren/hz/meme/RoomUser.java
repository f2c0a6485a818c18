/*
 * Holds the shared in-room steps used by the room tests, done through views the way a user would
 * do them. The home list is searched by host name, the province dialog re-runs the list when
 * needed, and room entry waits for the app's on-hook and in-room flags. In the room, the helpers
 * type and send lines and emoticons, and they find and tap the clickable hint spans under chat
 * lines. The payment paths go through phone binding first: the user backs out of it, then takes
 * the hint the room offers and pays with an armed Alipay stub. Every wait is bounded, and a
 * missing view fails with the screen text.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.robolectric.shadows.ShadowDialog;

import whisper.application.AppStatus;

/** What the user does to get into a host's room and to talk there, as the user does it. */
final class RoomUser {

	private RoomUser() {
	}

	/**
	 * The host's row in the home list of the main screen, once the list shows her. When the list
	 * came up without her (its first search can run before the offline login has handed out the
	 * search key), the user picks the province again, as the list itself suggests.
	 */
	static View row(Phone phone, String hostName) {
		MainActivity main = phone.top(MainActivity.class);
		// The first search allows 8 s. After re-picking the province already shown in the title, a
		// second search allows 15 s.
		View row = find(phone, main, hostName, 8000);
		if (row == null) {
			pickProvince(phone, ((TextView) main.findViewById(R.id.title_province)).getText().toString());
			row = find(phone, main, hostName, 15000);
		}
		if (row == null) {
			throw new AssertionError("no " + hostName + " in the home list: " + phone.screenText());
		}
		return row;
	}

	/** Opens the home list's province choice and picks the province: the list shows its hosts. */
	static void pickProvince(Phone phone, String province) {
		phone.top(MainActivity.class).findViewById(R.id.province_wrapper).performClick();
		phone.run(300);
		// The dialog is read through ShadowDialog, so the province dialog must be the latest one
		// shown.
		tapCell((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.province_gridview), province);
	}

	/** Taps the cell of a grid (provinces, gifts) that shows this text. */
	static void tapCell(GridView grid, String text) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh through the adapter, so cells not yet drawn can be found
			// too.
			View cell = grid.getAdapter().getView(i, null, grid);
			StringBuilder sb = new StringBuilder();
			Phone.texts(cell, sb);
			// The bracketed form needs the whole text of one view to match. Searching for "广东"
			// does not match a cell reading "[广东省]".
			if (sb.toString().contains("[" + text + "]")) {
				// The adapter's own item id is passed, so listeners that use it get the real
				// value.
				grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Searches only the rows currently drawn and returns null if none matches before the timeout.
	 */
	private static View find(Phone phone, MainActivity main, String hostName, long millis) {
		ListView list = (ListView) main.findViewById(R.id.chatlistview);
		// A one-slot array, because the lambda cannot assign a local variable.
		View[] row = new View[1];
		phone.runUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder sb = new StringBuilder();
				Phone.texts(list.getChildAt(i), sb);
				if (sb.toString().contains("[" + hostName + "]")) {
					row[0] = list.getChildAt(i);
					return true;
				}
			}
			return false;
		}, millis);
		return row[0];
	}

	/** Taps the host's row in the home list of the main screen. */
	static void tapRow(Phone phone, String hostName) {
		// The list is taken before row() runs, because that call may re-pick the province but
		// keeps the same list view.
		ListView list = (ListView) phone.top(MainActivity.class).findViewById(R.id.chatlistview);
		View row = row(phone, hostName);
		// The position comes from the row's view, so the click works wherever the host sits in the
		// list.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Taps the host's row and waits until her room has let the user in and shows her on the mic. */
	static ChatRoom enterRoom(Phone phone, String hostName) {
		tapRow(phone, hostName);
		ChatRoom room = phone.runUntilTop(ChatRoom.class, 10000);
		// Entering needs both flags within 20 s. A room that opens but does not let the user in
		// fails here, the same as one that never opens.
		if (room == null || !phone.runUntil(() -> AppStatus.isOnHook && AppStatus.isInRoom, 20000)) {
			throw new AssertionError("not let into " + hostName + "'s room: " + phone.screenText());
		}
		return room;
	}

	/** Runs until the host's room is on screen, opened for her (by a row, an alert, a notification...). */
	static ChatRoom hostsRoom(Phone phone, HostClient host, long millis) {
		ChatRoom room = phone.runUntilTop(ChatRoom.class, millis);
		assertNotNull(phone.screenText(), room);
		// The room's intent must target this host's platidx, so a room opened for someone else
		// fails.
		assertEquals(host.platidx, room.getIntent().getLongExtra("to_userid", 0));
		return room;
	}

	/** Taps the chat box, types the text and taps send. */
	static void say(ChatRoom room, String text) {
		EditText box = (EditText) room.findViewById(R.id.sendOfflineMsg_edit);
		// Tapping first gives the box focus, as a user would, before the text is set.
		Phone.tapInto(box);
		box.setText(text);
		room.findViewById(R.id.sendBtn).performClick();
	}

	/** Types the text into the box, picks the first emoticon of the screen's emoticon panel this many times, and sends. */
	static void sayWithFaces(Phone phone, Activity screen, EditText box, String text, int faces) {
		Phone.tapInto(box);
		box.setText(text);
		screen.findViewById(R.id.faceView).performClick();
		GridView panel = (GridView) screen.findViewById(R.id.chatFaceGridView);
		// The panel's adapter loads after it is shown, so the helper waits for at least one
		// emoticon before picking.
		assertTrue(phone.runUntil(() -> panel.isShown() && panel.getAdapter() != null && panel.getAdapter().getCount() > 0, 3000));
		for (int i = 0; i < faces; i++) {
			// Always picks item 0, so repeated picks add the same emoticon.
			panel.performItemClick(panel.getAdapter().getView(0, null, panel), 0, 0);
		}
		screen.findViewById(R.id.sendBtn).performClick();
	}

	/** The chat lines and hints of the room's (or the service's) chat list, all of them as the list draws them. */
	static String chat(Activity room) {
		ListView list = (ListView) room.findViewById(R.id.chatlist);
		StringBuilder sb = new StringBuilder();
		// Every item is rendered through the adapter, not only the visible rows. A null adapter
		// gives an empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Phone.texts(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}

	/** Taps the newest hint link (the red word under a chat line) that reads the given word. */
	static void tapHint(ChatRoom room, String word) {
		ListView list = (ListView) room.findViewById(R.id.chatlist);
		Object[] found = null;
		// Later positions overwrite earlier matches, so the match at the highest position is the
		// one tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object[] f = link(list.getAdapter().getView(i, null, list), word);
			found = f != null ? f : found;
		}
		if (found == null) {
			throw new AssertionError("no hint " + word + " in " + chat(room));
		}
		((ClickableSpan) found[0]).onClick((View) found[1]);
	}

	/** Taps the link in a text on this screen (or dialog) that reads the given word. */
	static void tapLink(View screen, String word) {
		Object[] found = link(screen, word);
		if (found == null) {
			throw new AssertionError("no link " + word);
		}
		((ClickableSpan) found[0]).onClick((View) found[1]);
	}

	/**
	 * Walks the view tree depth first and returns the span and its TextView as a pair. The span's
	 * text must equal word exactly, and a later match in tree order replaces an earlier one.
	 */
	private static Object[] link(View view, String word) {
		Object[] found = null;
		if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
			Spanned text = (Spanned) ((TextView) view).getText();
			for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
				if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
					found = new Object[] { span, view };
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Object[] f = link(((ViewGroup) view).getChildAt(i), word);
				found = f != null ? f : found;
			}
		}
		return found;
	}

	/** Once the room's head bar has hidden itself, a tap on the video shows it again (back and exit). */
	static void showHeadBar(Phone phone, ChatRoom room) {
		View headBar = room.findViewById(R.id.roomHeadLayout);
		// The head bar must first hide itself; only then does the tap on the video show it again.
		assertTrue(phone.runUntil(() -> !headBar.isShown(), 5000));
		room.findViewById(R.id.chatroom_layout_tvshow).performClick();
	}

	/** Leaves the room by 退出 in its head bar. */
	static void exit(Phone phone, ChatRoom room) {
		showHeadBar(phone, room);
		// The exit button is asserted visible, so a head bar that did not come back fails here.
		assertTrue(room.findViewById(R.id.room_exit).isShown());
		room.findViewById(R.id.room_exit).performClick();
	}

	/** A minute passes without her answer: the room offers a refund, which the user asks for. */
	static void askRefund(Phone phone, ChatRoom room) {
		// 61 s puts the clock just past the minute the room waits for an answer.
		phone.later(61000);
		assertTrue(chat(room), chat(room).contains("[MM长时间没有回复您 申请退款 ]"));
		tapHint(room, "申请退款");
	}

	/**
	 * The way to the chat payment after a first line: the user backs out of binding a phone, takes
	 * the text-message payment the room then offers and picks Alipay, after the helper has armed one
	 * payment to be paid (PayTask.nextPayPaid()): the room says it is paid.
	 */
	static void payForChat(Phone phone, ChatRoom room) {
		refuseBinding(phone, room);
		tapHint(room, "短信开通");
		// The pay dialog is found by its Alipay button once it is up. The stub is armed only then,
		// right before that tap.
		Dialog pay = phone.runUntilDialog(R.id.btn_ailpay, 10000);
		PayTask.nextPayPaid();
		pay.findViewById(R.id.btn_ailpay).performClick();
		assertTrue(phone.runUntil(() -> chat(room).contains("支付成功"), 10000));
	}

	/**
	 * The way to the VIP bundle after a first line: the user backs out of binding a phone, takes the
	 * VIP offer the room then makes, picks the ¥100 plan and Alipay, after the helper has armed one
	 * payment to be paid (PayTask.nextPayPaid()): the room says he is VIP.
	 */
	static void buyVip(Phone phone, ChatRoom room) {
		refuseBinding(phone, room);
		tapHint(room, "开通VIP");
		Dialog bundle = phone.runUntilDialog(R.id.ll_pay_vip_100, 10000);
		bundle.findViewById(R.id.ll_pay_vip_100).performClick();
		// Armed after the plan is picked and just before the Alipay tap, so it covers this one
		// payment.
		PayTask.nextPayPaid();
		bundle.findViewById(R.id.btn_ailpay).performClick();
		assertTrue(phone.runUntil(() -> chat(room).contains("恭喜您成为VIP会员"), 10000));
	}

	/** The hint 绑定手机送次数 under his line: the phone binding screen. */
	static BindUserActivity openBinding(Phone phone, ChatRoom room) {
		tapHint(room, "绑定手机送次数");
		BindUserActivity bind = phone.runUntilTop(BindUserActivity.class, 5000);
		assertNotNull(bind);
		return bind;
	}

	/** The user backs out of binding a phone: back in the room, which says the binding is not done. */
	static void refuseBinding(Phone phone, ChatRoom room) {
		openBinding(phone, room).findViewById(R.id.title_left_btn).performClick();
		// The wait's result is not asserted, so this step never fails if the message is missing. A
		// later step fails instead.
		phone.runUntil(() -> phone.top() == room && chat(room).contains("手机绑定没有完成"), 5000);
	}
}
