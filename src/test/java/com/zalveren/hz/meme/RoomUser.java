package com.zalveren.hz.meme;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import whisper.application.AppStatus;

/** What the user does to get into a host's room and to talk there, as the user does it. */
final class RoomUser {

	private RoomUser() {
	}

	/** The host's row in the home list of the main screen, once the list shows her. */
	static View row(Phone phone, String hostName) {
		ListView list = (ListView) phone.top(MainActivity.class).findViewById(R.id.chatlistview);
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
		}, 20000);
		if (row[0] == null) {
			throw new AssertionError("no " + hostName + " in the home list: " + phone.screenText());
		}
		return row[0];
	}

	/** Taps the host's row and waits until her room has let the user in and shows her on the mic. */
	static ChatRoom enterRoom(Phone phone, String hostName) {
		ListView list = (ListView) phone.top(MainActivity.class).findViewById(R.id.chatlistview);
		View row = row(phone, hostName);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		ChatRoom room = phone.runUntilTop(ChatRoom.class, 10000);
		if (room == null || !phone.runUntil(() -> AppStatus.isOnHook && AppStatus.isInRoom, 20000)) {
			throw new AssertionError("not let into " + hostName + "'s room: " + phone.screenText());
		}
		return room;
	}

	/** Types the text into the chat box and taps send. */
	static void say(ChatRoom room, String text) {
		((EditText) room.findViewById(R.id.sendOfflineMsg_edit)).setText(text);
		room.findViewById(R.id.sendBtn).performClick();
	}

	/** The chat lines and hints of the room's chat list, all of them as the list draws them. */
	static String chat(ChatRoom room) {
		ListView list = (ListView) room.findViewById(R.id.chatlist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Phone.texts(list.getAdapter().getView(i, null, list), sb);
		}
		return sb.toString();
	}
}
