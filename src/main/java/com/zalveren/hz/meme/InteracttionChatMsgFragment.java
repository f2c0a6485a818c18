/*
 * Lists the logged-in user's chat interaction messages from the local database and appends live
 * chat pushes. onActivityCreated binds the views, then getChatList reads type 4 rows under
 * AppStatus.SQL_LOCK and either creates chatAdapter or refills its list. mHandler reloads on what
 * 0, and on 1530 it turns the s_ JSON fields into an InteractionEntity added at the end.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.InteractionEntity;
import whisper.view.InteractChatFragmentAdapter;

/**
 * 互动的聊天消息
 *
 */
@SuppressLint("HandlerLeak")
public class InteracttionChatMsgFragment extends Fragment{
	private final String TAG = "InteracttionAllMsgFragment";
	private PDataBase db = null;
	private View view = null;
	private ListView chatlistview = null;
	private RelativeLayout nodata_chat_relative = null;
	private InteractChatFragmentAdapter chatAdapter = null;
	/**
	 * Holds the rows from the latest database read; after the first load, the adapter's list is
	 * refilled from it rather than replaced.
	 */
	private List<InteractionEntity> listChatEntity = new ArrayList<InteractionEntity>();
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes and scrolls to the last row only once chatAdapter exists; the target fragment
		// must be an InteractionFragment for the cast.
		if (hidden == false && chatAdapter != null ) {
			//通知外层的互动页面
			((InteractionFragment)getTargetFragment()).getmHandler().obtainMessage(-1).sendToTarget();
			chatAdapter.notifyDataSetChanged();
			chatlistview.setSelection(chatAdapter.getCount());
		}
	}
	/**
	 * Built without a Looper, so messages run on the thread that constructs the fragment, where
	 * the views are changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getChatList();
				break;
			// A 1530 arriving before getChatList has created chatAdapter is ignored here.
			case 1530:
				if (chatAdapter == null) {
					break;
				}
				try {
					JSONObject jsonChat = new JSONObject(msg.obj.toString());
					// The user index must parse as an integer; any missing s_ key throws
					// JSONException, which is caught below, and no row is added. The followed flag
					// and item fields are fixed at 0 and empty.
					InteractionEntity chatEntity = new InteractionEntity(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonChat.getInt("s_useridx"), jsonChat.getInt("s_platidx"), 
							jsonChat.getString("s_name"), jsonChat.getString("s_headurl"), jsonChat.getInt("s_sex"),jsonChat.getInt("s_level"),jsonChat.getString("s_province"), msg.arg1, 0, "", 0, 0, jsonChat.getString("s_content"), System.currentTimeMillis());
					if(InteracttionChatMsgFragment.this.nodata_chat_relative.getVisibility() == View.VISIBLE){
						InteracttionChatMsgFragment.this.nodata_chat_relative.setVisibility(View.GONE);
						InteracttionChatMsgFragment.this.chatlistview.setVisibility(View.VISIBLE);
					}
					chatAdapter.getList().add(chatEntity);
					chatAdapter.notifyDataSetChanged();
					chatlistview.setSelection(chatAdapter.getCount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public InteracttionChatMsgFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		db = new PDataBase(getActivity());
		view = inflater.inflate(R.layout.interactionchatmsgfrag, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be found before getChatList, which sets the adapter and visibility on them.
		initView();
		getChatList();
	}

	private void getChatList() {
		// Loads only when the user index is non-null and is not the text null.
		if (AppStatus.m_LoginUserInfo.getUseridx() != null && !(AppStatus.m_LoginUserInfo.getUseridx().equals("null")) && AppStatus.m_LoginUserInfo.getUseridx().length() >= 0) {
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				// Type 4 selects chat messages; the all-messages fragment asks for 0.
				listChatEntity = db.getInteractionInfo(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()),
					4);
				db.endTransaction();
				db.close();
			}
			if(chatAdapter != null){
				chatAdapter.getList().clear();
				chatAdapter.getList().addAll(listChatEntity);
				chatAdapter.notifyDataSetChanged();
			}else{
				// This adapter gets the activity as context and no handler.
				chatAdapter = new InteractChatFragmentAdapter(getActivity(), listChatEntity);
				chatlistview.setAdapter(chatAdapter);
				if(listChatEntity.size()>0){
					chatlistview.setSelection(chatAdapter.getList().size());
				}
			}
			// An empty list shows the no-data layout instead of the ListView.
			if(chatAdapter != null && chatAdapter.getList().size() > 0){
				nodata_chat_relative.setVisibility(View.GONE);
				chatlistview.setVisibility(View.VISIBLE);
			}else{
				nodata_chat_relative.setVisibility(View.VISIBLE);
				chatlistview.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		chatlistview = (ListView) view.findViewById(R.id.chatlistview);
		// A row click only sends what -1 to the outer page's handler.
		chatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				((InteractionFragment)getTargetFragment()).getmHandler().obtainMessage(-1).sendToTarget();
			}
		});
		nodata_chat_relative = (RelativeLayout) view.findViewById(R.id.nodata_chat_relative);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
