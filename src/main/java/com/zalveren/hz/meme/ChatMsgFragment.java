package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.service.BackgroudService;
import whisper.task.AsyncDataLoader;
import whisper.util.Utility;
import whisper.view.ChatMsgFragmentAdapter;

/**
 * 聊天消息: the recent contacts (contact rows with status 1), each with its newest message and its
 * unread count. Tapping a row asks for the host's room (type 7) and opens ChatRoom on the reply.
 * FriendMsgFragment is the same list for another status, room-info type, layout and adapter.
 */
@SuppressLint("HandlerLeak")
public class ChatMsgFragment extends MsgListFragment {
	/** Unread messages over all rows of this list; reset by MainActivity on an account change. */
	public static int chatUnreadNum = 0;
	public static boolean isHasUnreadMsg = false;

	private List<ChatEntity> rows = new ArrayList<ChatEntity>();
	private final int status;
	private final int roomInfoType;
	/** The tapped row whose room info was asked for; null when no request is pending. */
	private ChatEntity mChatEntity = null;

	/**
	 * 1125 (from MessageFragment): a chat message was stored, reload the list. 1260 / 1261 (from
	 * BackgroudService): the room info of the tapped row, or the host being unavailable.
	 */
	public Handler mChatMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1125:
				getData();
				break;
			case 1260:
				if (mChatEntity == null || !isAdded()) {
					break;
				}
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					Intent room = new Intent(getActivity(), ChatRoom.class);
					room.putExtra("from_roomid", (long) jsonObj.getInt("roomidx"));
					if (AppStatus.netServerName != null && AppStatus.netServerName.equals("网通")) {
						room.putExtra("from_roomip", jsonObj.getString("wroomip"));
					} else {
						room.putExtra("from_roomip", jsonObj.getString("roomip"));
					}
					room.putExtra("from_roomport", (long) jsonObj.getInt("roomport"));
					room.putExtra("ReceiveType", jsonObj.getInt("fromtype"));
					ChatEntity entity = mChatEntity;
					mChatEntity = null;
					// As in InteracttionAllMsgFragment: with a room open, the same host's room is
					// brought back; another host's room is finished first, unless the rating
					// dialog has to be shown.
					if (AppStatus.isOnHook) {
						if (AppStatus.RoomHostidx > 0 && AppStatus.RoomHostidx == entity.getTid() && AppStatus.chatroomApplication != null) {
							startActivity(AppStatus.chatroomApplication.getIntent());
						} else {
							if (AppStatus.isshowEvaluate && ChatRoom.instance != null && AppStatus.isPaystatus == 0 && ChatRoom.instance.isRecharge) {
								ChatRoom.instance.showEvaluate();
							} else {
								AppStatus.chatroomApplication = null;
								if (ChatRoom.instance != null) {
									ChatRoom.instance.finish();
								}
								enterRoom(room, entity);
							}
						}
					} else {
						enterRoom(room, entity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1261:
				// BackgroudService sends 1261 to both message lists; only the one that asked reacts.
				if (mChatEntity != null && isAdded()) {
					mChatEntity = null;
					Utility.ToastInfo(getActivity(), "对方不在线，无法聊天");
				}
				break;
			default:
				break;
			}
		}
	};

	public ChatMsgFragment() {
		this(1, 7, R.layout.chat_msg);
	}

	ChatMsgFragment(int status, int roomInfoType, int layout) {
		super(layout, R.id.messagelistview);
		this.status = status;
		this.roomInfoType = roomInfoType;
	}

	BaseAdapter newAdapter(List<ChatEntity> list) {
		return new ChatMsgFragmentAdapter(getActivity(), list);
	}

	/** Registers the handler that gets the room info this list asked for. */
	void listen(BackgroudService service, Handler handler) {
		service.setChatMsgHandler(handler);
	}

	@Override
	void setUnread(int num) {
		chatUnreadNum = num;
		isHasUnreadMsg = num > 0;
	}

	/** Opens the room of the tapped row, with the room info of the server's answer already in the intent. */
	private void enterRoom(Intent intent, ChatEntity entity) {
		intent.putExtra("to_userid", entity.getPlatidx());
		intent.putExtra("to_user", entity.getName());
		intent.putExtra("to_faceurl", entity.getHead_url());
		intent.putExtra("Host_tidx", entity.getTid());
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		if (getActivity() != null && ((MainActivity) getActivity()).bindService != null) {
			listen(((MainActivity) getActivity()).bindService, null);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChatEntity = rows.get(position);
		AsyncDataLoader asyncData = new AsyncDataLoader(roomInfoLoader);
		asyncData.execute();
	}

	/**
	 * The recent contacts with their unread counts and newest messages.
	 */
	@Override
	void read(PDataBase db, List<ChatEntity> list) {
		long myPlatidx = Long.valueOf(AppStatus.m_LoginUserInfo.getPlatidx());
		list.addAll(db.selectContact(AppStatus.MYIDX, status));
		for (ChatEntity entity : list) {
			entity.setUnreadSum(db.getUnreadMessageCount(entity.getTid(), myPlatidx));
			setLastMessage(entity, db.getLastMessage(entity.getTid(), myPlatidx, AppStatus.MYIDX, entity.getPlatidx()));
		}
	}

	@Override
	void show(List<ChatEntity> list) {
		rows = list;
		listview.setAdapter(newAdapter(rows));
		View nodata_relative = view.findViewById(R.id.nodata_relative);
		if (rows.size() > 0) {
			nodata_relative.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			nodata_relative.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}

	/**
	 * lastMessage is PDataBase.getLastMessage's {"msg":..,"time":..} (null when there is none). A
	 * value that is not that JSON leaves the contact row's own text and time.
	 */
	private static void setLastMessage(ChatEntity entity, String lastMessage) {
		if (lastMessage == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(lastMessage);
			entity.setMsg(json.getString("msg"));
			entity.setCreatetime(json.getString("time"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the offline socket for the tapped host's room; the reply comes back to mChatMsgHandler
	 * as 1260 (or 1261).
	 */
	private AsyncDataLoader.Callback roomInfoLoader = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			ChatEntity entity = mChatEntity;
			MainActivity activity = (MainActivity) getActivity();
			if (entity != null && activity != null && activity.bindService != null
					&& activity.bindService.mOfflineSocket != null) {
				listen(activity.bindService, mChatMsgHandler);
				activity.bindService.mOfflineSocket.getOnMicRoomInfo((int) entity.getTid(), roomInfoType);
			} else {
				mChatEntity = null;
			}
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
		}
	};
}
