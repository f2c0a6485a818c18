/*
 * Shared base of the message lists. Subclasses supply read, show and setUnread, and getData runs
 * them in order. It reads under the SQL lock, shows the rows, then totals the rows' unread sums
 * for the tab badge.
 */
package com.zalveren.hz.meme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;

/**
 * A list of the message centre (OfficialMsgFragment, ChatMsgFragment): reads its contact rows again
 * on every resume and whenever it is shown, shows them and keeps its unread total for the message
 * tab's badge. Tapping a row calls onItemClick.
 */
public abstract class MsgListFragment extends Fragment implements AdapterView.OnItemClickListener {
	View view = null;
	/**
	 * Set in onActivityCreated; until then getData does nothing.
	 */
	ListView listview = null;
	private PDataBase db = null;
	private final int layout;
	private final int listId;

	MsgListFragment(int layout, int listId) {
		this.layout = layout;
		this.listId = listId;
	}

	/** Reads this list's rows into list; db is open, within a transaction. */
	abstract void read(PDataBase db, List<ChatEntity> list);

	/** Shows the rows read. */
	abstract void show(List<ChatEntity> list);

	/** Keeps this list's unread total for the message tab's badge. */
	abstract void setUnread(int num);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// One PDataBase is created per view creation, and it is opened and closed around each
		// read.
		db = new PDataBase(getActivity());
		view = inflater.inflate(layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) view.findViewById(listId);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			getData();
		}
	}

	/**
	 * Reads the rows, shows them and updates the unread counter and the message tab's badge.
	 */
	void getData() {
		if (listview == null) {
			return;
		}
		List<ChatEntity> list = new ArrayList<ChatEntity>();
		try {
			// AppStatus.SQL_LOCK serializes this read with any other code that holds the same
			// lock.
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				read(db, list);
				db.endTransaction();
			}
		} catch (Exception e) {
			// On any failure, the rows read so far are still shown and counted, and the finally
			// block closes the database either way.
			e.printStackTrace();
		} finally {
			db.close();
		}

		// show and the count use the same list, so the badge matches the rows displayed.
		show(list);
		int num = 0;
		// The unread total is the sum of the rows' counts; for example, rows with 2, 0 and 3 give
		// 5.
		for (ChatEntity entity : list) {
			num += entity.getUnreadSum();
		}
		setUnread(num);
		showMsgTip();
	}

	/**
	 * Shows the unread total of the three message lists on the message tab, or hides the badge when
	 * there is nothing unread.
	 */
	private static void showMsgTip() {
		if (MainActivity.msgTipView == null) {
			return;
		}
		// All three static counters are added whichever list changed, so the badge reflects the
		// latest value each list has stored.
		int num = OfficialMsgFragment.officiaUnreadNum + ChatMsgFragment.chatUnreadNum + FriendMsgFragment.friendUnreadNum;
		MainActivity.msgTipView.setText(String.valueOf(num));
		MainActivity.msgTipView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
}
