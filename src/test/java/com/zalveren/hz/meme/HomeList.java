package com.zalveren.hz.meme;

import android.view.View;
import android.widget.ListView;

import whisper.application.AppStatus;

/** The home list's way into a host's room, as the user takes it. */
final class HomeList {

	private HomeList() {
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
}
