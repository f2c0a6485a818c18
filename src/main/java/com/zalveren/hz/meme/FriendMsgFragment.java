/*
 * Friend-message list that reuses ChatMsgFragment's loading, tap and room flow. It overrides only
 * the status, room-info type, layout, adapter, handler registration and unread counter.
 */
package com.zalveren.hz.meme;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.List;

import whisper.entity.ChatEntity;
import whisper.service.BackgroudService;
import whisper.view.FriendMsgFragmentAdapter;

/**
 * 好友消息: ChatMsgFragment's list for the contact rows with status 2 (ChatLine sets it once this user
 * has written to the host or paid in her room); tapping a row asks for the host's room with type 8.
 */
public class FriendMsgFragment extends ChatMsgFragment {
	/** Unread messages over all rows of this list; reset by MainActivity on an account change. */
	public static int friendUnreadNum = 0;
	/**
	 * Hides ChatMsgFragment.isHasUnreadMsg, so each list keeps its own flag.
	 */
	public static boolean isHasUnreadMsg = false;

	/**
	 * The same Handler object as mChatMsgHandler, exposed under this name.
	 */
	public Handler mFriendMsgHandler = mChatMsgHandler;

	public FriendMsgFragment() {
		super(2, 8, R.layout.friend_msg);
	}

	@Override
	BaseAdapter newAdapter(List<ChatEntity> list) {
		return new FriendMsgFragmentAdapter(getActivity(), list);
	}

	@Override
	void listen(BackgroudService service, Handler handler) {
		// Registers through the service's friend setter, a slot separate from the one
		// ChatMsgFragment uses.
		service.setFriendMsgHandler(handler);
	}

	@Override
	void setUnread(int num) {
		friendUnreadNum = num;
		isHasUnreadMsg = num > 0;
	}
}
