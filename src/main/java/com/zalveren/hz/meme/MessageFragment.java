/*
 * Hosts a three-tab message screen: a segment control switches a single frame between official,
 * chat and friend message child fragments, each created lazily and kept by tag, then hidden or
 * shown rather than replaced. curIndex remembers the open tab. When the fragment becomes visible
 * again, a child whose static unread flag is set takes priority. mHandler takes incoming message
 * 1125 and, after a database status lookup, forwards it to the friend or chat child's handler.
 * onActivityCreated must run before any tab switch or message, since it sets db and
 * fragmentManager.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatFont;
import whisper.view.SegmentControlView;
import whisper.view.TitleView;

/**
 * 
 * Description:消息
 */
public class MessageFragment extends Fragment {
	private final String TAG = "MessageFragment";
	private static Context mContext = null;
	private PDataBase db = null;
	private View view = null;

	private SegmentControlView my_segmentControlView = null;

	private FragmentManager fragmentManager = null;
	private OfficialMsgFragment officialMsgFragment = null; // 官方
	private ChatMsgFragment chatMsgFragment = null; //聊天消息
	private FriendMsgFragment friendMsgFragment = null; //好友消息

	/**
	 * Open tab: 0 official, 1 chat, 2 friend; the same numbers are passed to
	 * setSegmentBackgroundStyle so the highlighted segment matches the shown child.
	 */
	private int curIndex = 0;

	/**
	 * On becoming visible, opens the first existing child with unread messages in the order
	 * friend, chat, official; otherwise it reopens the child recorded in curIndex.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Set once a tab has been chosen, so a lower-priority unread tab cannot override it; with
		// friend and chat both unread, friend wins and curIndex becomes 2.
		boolean isRet = false;
		if (!hidden) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			hideFragments(transaction);

			if (null != friendMsgFragment && FriendMsgFragment.isHasUnreadMsg) {
				transaction.show(friendMsgFragment);
				my_segmentControlView.setSegmentBackgroundStyle(2);
				isRet = true;
				curIndex = 2;
			}
			if (null != chatMsgFragment && !isRet
					&& ChatMsgFragment.isHasUnreadMsg) {
				transaction.show(chatMsgFragment);
				my_segmentControlView.setSegmentBackgroundStyle(1);
				isRet = true;
				curIndex = 1;
			}
			if (null != officialMsgFragment && !isRet
					&& OfficialMsgFragment.isHasUnreadMsg) {
				transaction.show(officialMsgFragment);
				my_segmentControlView.setSegmentBackgroundStyle(0);
				isRet = true;
				curIndex = 0;
			}
			
			// No unread child: reshow the last tab; a child that was never created stays hidden.
			if (!isRet) {
				switch (curIndex) {
				case 0:
					if (null != officialMsgFragment)
						transaction.show(officialMsgFragment);
					curIndex = 0;
					break;
				case 1:
					if (null != chatMsgFragment)
						transaction.show(chatMsgFragment);
					curIndex = 1;
					break;
				case 2:
					if (null != friendMsgFragment)
						transaction.show(friendMsgFragment);
					curIndex = 2;
					break;
				}
			}

			// commitAllowingStateLoss does not throw after the state has been saved, but such a
			// transaction can be lost if the activity is restored.
			transaction.commitAllowingStateLoss();
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.messagefragment, container, false);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * db and fragmentManager must exist before initView, which commits the first transaction with
	 * fragmentManager.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.db = new PDataBase(getActivity());
		this.fragmentManager = getFragmentManager();
		initTitle();
		initView();
	}

	/**
	 * initTitle:(标题栏)
	 */
	private void initTitle() {
		// 设置标题
		new TitleView((RelativeLayout) view.findViewById(R.id.title_layout), "消息", false);
	}

	/**
	 * 
	 * initView:(view)
	 */
	private void initView() {
		my_segmentControlView = (SegmentControlView) view.findViewById(R.id.my_segmentControlView);
		my_segmentControlView.setOnSegmentControlViewClickListener(new SegmentControlView.onSegmentControlViewClickListener() {
			public void onSegmentControlViewClick(View v, int index) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// 隐藏所有fragment
				hideFragments(transaction);
				switch (index) {
				case 0:
					if (null == officialMsgFragment) {
						officialMsgFragment = new OfficialMsgFragment();
						transaction.add(R.id.msg_frame, officialMsgFragment,
								"official");
					} else {
						transaction.show(officialMsgFragment);
					}
					curIndex = 0;
					break;
				case 1:
					if (null == chatMsgFragment) {
						chatMsgFragment = new ChatMsgFragment();
						transaction.add(R.id.msg_frame,
								chatMsgFragment, "chatMsg");
					} else {
						transaction.show(chatMsgFragment);
					}
					curIndex = 1;
					break;
				case 2:
					if (null == friendMsgFragment) {
						friendMsgFragment = new FriendMsgFragment();
						transaction.add(R.id.msg_frame,
								friendMsgFragment, "friendMsg");
					} else {
						transaction.show(friendMsgFragment);
					}
					curIndex = 2;
					break;
				}
				transaction.commitAllowingStateLoss();
			}
		});

		// 默认显示聊天消息
		officialMsgFragment = (OfficialMsgFragment) fragmentManager.findFragmentByTag("official");
		// These lookups, with the "official" one above, reuse children the FragmentManager already
		// holds, so a recreated fragment does not add a second copy under the same tag.
		chatMsgFragment = (ChatMsgFragment) fragmentManager.findFragmentByTag("chatMsg");
		friendMsgFragment = (FriendMsgFragment) fragmentManager.findFragmentByTag("friendMsg");
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		// Chat is the default tab, so segment style 1 and curIndex 1 are set to match.
		if (null == chatMsgFragment) {
			chatMsgFragment = new ChatMsgFragment();
			transaction.add(R.id.msg_frame, chatMsgFragment,
					"chatMsg");
		} else {
			transaction.show(chatMsgFragment);
		}
		transaction.commitAllowingStateLoss();
		my_segmentControlView.setSegmentBackgroundStyle(1);
		curIndex = 1;
	}

	/**
	 * 
	 * hideFragments:(隐藏Fragment)
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Children are created lazily on first click, so any of them may still be null here.
		if (null != officialMsgFragment) {
			transaction.hide(officialMsgFragment);
		}
		if (null != chatMsgFragment) {
			transaction.hide(chatMsgFragment);
		}
		if (null != friendMsgFragment) {
			transaction.hide(friendMsgFragment);
		}
	}

	/**
	 * Handles only what 1125; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1125:
			{
				final ChatFont tFont = (ChatFont) msg.obj;
				final long uid = tFont.fromIDX;
				// 接收到人人聊个人消息
				if (1 == msg.arg1) {
					// Stays 0 if the query throws, so a failed lookup routes the message to the
					// chat tab.
					int status = 0;
					try {
						// The lookup runs under AppStatus.SQL_LOCK, and close happens in finally
						// so the database is closed even when the query fails.
						synchronized (AppStatus.SQL_LOCK) {
							db.open();
							db.beginTransaction();
							status = db.selectHostStatus(uid,
									AppStatus.MYIDX, tFont.fontType);
							db.endTransaction();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						db.close();
					}
					// status为2时转给好友消息页
					if (2 == status) {
						// Status 2 goes only to the friend tab and returns; if that tab was never
						// opened, the message is dropped rather than falling through to chat.
						if (null != friendMsgFragment) {
							friendMsgFragment.mFriendMsgHandler.obtainMessage(
									1125, msg.obj)
									.sendToTarget();
						}
						return;
					}
				}
				// 接收到人人聊聊天消息
				if (null != chatMsgFragment) {
					// Messages with arg1 other than 1, and status-1 messages whose status is not
					// 2, reach the chat tab if it exists.
					chatMsgFragment.mChatMsgHandler.obtainMessage(
							1125, msg.obj)
							.sendToTarget();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under TAG, paired across onResume and onPause.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
