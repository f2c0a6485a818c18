/*
 * Lists the logged-in user's interaction messages read from the local database, and appends live
 * pushes that arrive as messages on mHandler. After the activity is created, an AsyncDataLoader
 * first replaces AppStatus.friendlist with the user's followed anchors and then calls initData.
 * initData loads rows into listEntity and binds the adapter, which also receives mHandler. Pushes
 * 1527 to 1529 and 1530 turn JSON into InteractionEntity rows added at the end of the list.
 * Message 1 stores a row index in mposition and requests room info through the offline socket; a
 * 1260 reply fills the room fields and opens ChatRoom for that same row.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.InteractionEntity;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.view.InteractFragmentAdapter;

/**
 * 互动消息的所有消息
 *
 */
@SuppressLint("HandlerLeak")
public class InteracttionAllMsgFragment extends Fragment{
	private final String TAG = "InteracttionAllMsgFragment";
	private PDataBase db;
	private View view;
	private InteractFragmentAdapter adapter = null;
	private ListView interactlistview = null;
	private RelativeLayout nodata_relative;
	/**
	 * Rows indexed by mposition in enterRoom, LoaderDate and the 1260 branch; getData reassigns it
	 * on every load, so an index saved earlier is read against whatever list is current.
	 */
	private List<InteractionEntity> listEntity = new ArrayList<InteractionEntity>();
	/**
	 * Row index from the last message 1; it stays 0 until one arrives.
	 */
	private int mposition = 0;
	/**
	 * Room address, port, id and fromtype come from the latest 1260 reply and are read only by
	 * enterRoom.
	 */
	private String roomip;
	private int roomport;
	private int roomidx;
	private int fromtype = 0;
	private LinearLayout status_Linear = null;
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs only once the adapter exists; on being shown it refreshes the rows and scrolls to
		// the end, so pushes added while hidden become visible.
		if (hidden == false && adapter != null ) {
			//通知外层的互动页面
			((InteractionFragment)getTargetFragment()).getmHandler().obtainMessage(-1).sendToTarget();
			adapter.notifyDataSetChanged();
			interactlistview.setSelection(adapter.getCount());
		}
	}

	/**
	 * Built with no Looper argument, so messages run on the looper of the thread that constructs
	 * the fragment, where the list and views are updated.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getData();
				break;

			case 1527:
			case 1528:
			case 1529:
				// Pushes that arrive before the adapter exists are dropped, since getData has not
				// yet bound a list to add them to.
				if (adapter != null) {
					nodata_relative.setVisibility(View.GONE);
					interactlistview.setVisibility(View.VISIBLE);
					InteractionEntity entity = null;
					JSONObject jsonObjpush = null;
					try {
						jsonObjpush = new JSONObject(msg.obj.toString());
						// arg1 picks the JSON key set: 1 reads nIdx, oldidx and szName, 2 reads
						// nMemIdx, oldIdx and strMyName, and 3 reads useridx, platidx and nickname
						// plus fromname, itemidx and itemnum; arg1 is also passed into the entity.
						switch (msg.arg1) {
						case 1:
							// isConner1 becomes 1 when the sender's nIdx equals any uid in
							// AppStatus.friendlist after an int cast; for example, nIdx 1005 and a
							// friend uid of 1005 give 1, otherwise it stays 0.
							int isConner1 = 0;
							for (int i = 0; i < AppStatus.friendlist.size(); i++) {
								if(jsonObjpush.has("nIdx") && jsonObjpush.getInt("nIdx") ==(int) (AppStatus.friendlist.get(i).getUid())){
									isConner1 = 1;
									break;
								}
							}
							// The login user index must parse as an integer; a missing or wrongly
							// typed JSON key throws JSONException, which the catch below handles
							// by adding no row.
							entity = new InteractionEntity(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonObjpush.getInt("nIdx"), jsonObjpush.getInt("oldidx"), 
									jsonObjpush.getString("szName"), jsonObjpush.getString("szUrl"), jsonObjpush.getInt("sex"), 0,jsonObjpush.getString("province"), msg.arg1, isConner1, "", 0, 0, "", System.currentTimeMillis());
							break;
						case 2:
							int isConner2 = 0;
							for (int i = 0; i < AppStatus.friendlist.size(); i++) {
								if(jsonObjpush.has("nMemIdx") && jsonObjpush.getInt("nMemIdx") ==(int) (AppStatus.friendlist.get(i).getUid())){
									isConner2 = 1;
									break;
								}
							}
							entity = new InteractionEntity(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonObjpush.getInt("nMemIdx"), jsonObjpush.getInt("oldIdx"), 
									jsonObjpush.getString("strMyName"), jsonObjpush.getString("strHeadUrl"), jsonObjpush.getInt("nSex"), 0,jsonObjpush.getString("strProvince"), msg.arg1, isConner2, "", 0, 0, "", System.currentTimeMillis());
							break;
						case 3:
							int isConner3 = 0;
							for (int i = 0; i < AppStatus.friendlist.size(); i++) {
								if(jsonObjpush.has("useridx") && jsonObjpush.getInt("useridx") ==(int) (AppStatus.friendlist.get(i).getUid())){
									isConner3 = 1;
									break;
								}
							}
							entity = new InteractionEntity(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonObjpush.getInt("useridx"), jsonObjpush.getInt("platidx"), 
									jsonObjpush.getString("nickname"), jsonObjpush.getString("headurl"), jsonObjpush.getInt("sex"), 0,jsonObjpush.getString("city"), msg.arg1, isConner3, jsonObjpush.getString("fromname"), jsonObjpush.getInt("itemidx"), jsonObjpush.getInt("itemnum"), "", System.currentTimeMillis());
							break;
						}
						if(InteracttionAllMsgFragment.this.nodata_relative.getVisibility() == View.VISIBLE){
							InteracttionAllMsgFragment.this.nodata_relative.setVisibility(View.GONE);
							InteracttionAllMsgFragment.this.interactlistview.setVisibility(View.VISIBLE);
						}
						// The row goes at the end and the list scrolls to it, the same placement
						// getData uses after a reload.
						adapter.getList().add(entity);
						adapter.notifyDataSetChanged();
						interactlistview.setSelection(adapter.getCount());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// As with 1527 to 1529, a 1530 arriving before getData has created the adapter is
			// ignored.
			case 1530:
				if (adapter == null) {
					break;
				}
				try {
					JSONObject jsonChat = new JSONObject(msg.obj.toString());
					// Chat pushes use the s_ keys, carry a level and content, and are passed 0 for
					// the followed flag.
					InteractionEntity chatEntity = new InteractionEntity(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), jsonChat.getInt("s_useridx"), jsonChat.getInt("s_platidx"), 
							jsonChat.getString("s_name"), jsonChat.getString("s_headurl"), jsonChat.getInt("s_sex"), jsonChat.getInt("s_level"),jsonChat.getString("s_province"), msg.arg1, 0, "", 0, 0, jsonChat.getString("s_content"), System.currentTimeMillis());
					if(InteracttionAllMsgFragment.this.nodata_relative.getVisibility() == View.VISIBLE){
						InteracttionAllMsgFragment.this.nodata_relative.setVisibility(View.GONE);
						InteracttionAllMsgFragment.this.interactlistview.setVisibility(View.VISIBLE);
					}
					adapter.getList().add(chatEntity);
					adapter.notifyDataSetChanged();
					interactlistview.setSelection(adapter.getCount());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// arg1 is the clicked row index. It is saved in mposition because LoaderDate and the
			// 1260 reply both read listEntity, the list the rows are in, at that index later.
			case 1:
				mposition = msg.arg1;
				AsyncDataLoader asyncData = new AsyncDataLoader(LoaderDate);  
				asyncData.execute();  
				break;
			case 1260:
				// msg.obj must be a String here, unlike the push branches, which call toString.
				String roomJson = (String) msg.obj;
				try {
					JSONObject jsonObj = new JSONObject(roomJson);
					roomidx = jsonObj.getInt("roomidx");
					// wroomip is used when netServerName equals one specific value; null or any
					// other name selects roomip.
					if (AppStatus.netServerName != null && AppStatus.netServerName.equals("网通")) {
						roomip = jsonObj.getString("wroomip");
					} else {
						roomip = jsonObj.getString("roomip");
					}
					roomport = jsonObj.getInt("roomport");
					fromtype = jsonObj.getInt("fromtype");
					// While on hook, if the running room's host equals the selected row's nIdx,
					// the existing room activity's intent is started again instead of entering
					// anew.
					if (AppStatus.isOnHook) {
						if(AppStatus.RoomHostidx > 0 && AppStatus.RoomHostidx==listEntity.get(mposition).getnIdx() && AppStatus.chatroomApplication != null){
							startActivity(AppStatus.chatroomApplication.getIntent());
						}else{
							// With isshowEvaluate set, an open ChatRoom that has isRecharge and
							// isPaystatus 0 shows its evaluation instead, and the selected room is
							// not entered; otherwise the old room is cleared and finished before
							// the new one is entered.
							if(AppStatus.isshowEvaluate){
								if(ChatRoom.instance != null && AppStatus.isPaystatus == 0 && ChatRoom.instance.isRecharge){
									ChatRoom.instance.showEvaluate();
								}else{
									AppStatus.chatroomApplication = null;
									if(ChatRoom.instance != null){
										ChatRoom.instance.finish();
										}
									enterRoom(mposition);
								}
							}else{
								AppStatus.chatroomApplication = null;
								
								if(ChatRoom.instance != null){
									ChatRoom.instance.finish();
								}
								enterRoom(mposition);
							}
						}
					} else {
						enterRoom(mposition);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * position must be a valid index into listEntity; int ids are widened to long extras, with
	 * oldidx sent as to_userid and nIdx as Host_tidx.
	 */
	private void enterRoom(int position) {
		Intent intent = new Intent(getActivity(), ChatRoom.class);
		intent.putExtra("to_userid", (long) listEntity.get(position).getOldidx());
		intent.putExtra("to_user", listEntity.get(position).getSzName());
		intent.putExtra("to_faceurl", listEntity.get(position).getSzUrl());
		intent.putExtra("from_roomid", (long) roomidx);
		intent.putExtra("from_roomip", roomip);
		intent.putExtra("from_roomport", (long) roomport);
		intent.putExtra("Host_tidx", (long) listEntity.get(position).getnIdx());
		intent.putExtra("ReceiveType", fromtype);
		startActivity(intent);
	}
	
	/**
	 * Exposes the handler that the message codes above are posted to.
	 */
	public Handler getHandler() {
		return mHandler;
	}

	public InteracttionAllMsgFragment() {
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
		// A new PDataBase is made for each view, and getData opens and closes it around each read.
		db = new PDataBase(getActivity());
		view = inflater.inflate(R.layout.interactionallmsgfrag, container,false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(TAG, "onActivityCreated");
		// initView must run first because getData, reached through the loader's onFinish, uses
		// interactlistview and nodata_relative.
		initView();
		AsyncDataLoader asyncData = new AsyncDataLoader(interactionDataLoader);
		asyncData.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under the outer page's name; onPause ends it with the same name.
		MobclickAgent.onPageStart("InteractionFragment");
	}
	
	private AsyncDataLoader.Callback interactionDataLoader = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			// Fetches the followed list (isconcern 1) and replaces the global
			// AppStatus.friendlist, which the 1527 to 1529 branches read.
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			int isconcern = 1;
			AppStatus.friendlist = ChatRoomAPI.getInstance().getAnchorList(uid,
					isconcern);
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			initData();
		}
	};

	private void initData() {
		getData();
		if(adapter != null && adapter.getList().size() > 0){
			nodata_relative.setVisibility(View.GONE);
			interactlistview.setVisibility(View.VISIBLE);
		}else{
			nodata_relative.setVisibility(View.VISIBLE);
			interactlistview.setVisibility(View.GONE);
		}
	}

	private void getData() {
		// Loads only when the user index is non-null and is not the text null.
		if (AppStatus.m_LoginUserInfo.getUseridx() != null && !(AppStatus.m_LoginUserInfo.getUseridx().equals("null")) && AppStatus.m_LoginUserInfo.getUseridx().length() >= 0) {
			// AppStatus.SQL_LOCK keeps this open, read and close sequence from interleaving with
			// other code that synchronizes on the same lock.
			synchronized (AppStatus.SQL_LOCK) {
				db.open();
				db.beginTransaction();
				// Type 0 selects the full interaction list; the chat fragment asks for 4.
				listEntity = db.getInteractionInfo(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), 0);
				db.endTransaction();
				db.close();
			}
			if(adapter != null){
				// The adapter keeps its own list after the first load. Later loads refill that
				// list instead of replacing the adapter, which keeps the ListView bound to one
				// adapter, and listEntity names that list again, as the rows' indexes read it.
				adapter.getList().clear();
				adapter.getList().addAll(listEntity);
				listEntity = adapter.getList();
				adapter.notifyDataSetChanged();
			}else{
				// The adapter receives mHandler, so it can post to this fragment's handler.
				adapter = new InteractFragmentAdapter(MainActivity.mContext, listEntity, mHandler);
				interactlistview.setAdapter(adapter);
				if(listEntity.size()>0){
					interactlistview.setSelection(adapter.getList().size());
				}
			}
			// An empty list shows the no-data layout and hides the ListView.
			if(adapter != null && adapter.getList().size() > 0){
				nodata_relative.setVisibility(View.GONE);
				interactlistview.setVisibility(View.VISIBLE);
			}else{
				nodata_relative.setVisibility(View.VISIBLE);
				interactlistview.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		nodata_relative = (RelativeLayout)view.findViewById(R.id.nodata_relative);
		interactlistview = (ListView) view.findViewById(R.id.interactlistview);
		// A row click only notifies the outer page with what -1; room entry goes through message
		// 1.
		interactlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				((InteractionFragment)getTargetFragment()).getmHandler().obtainMessage(-1).sendToTarget();
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		((MainActivity) getActivity()).bindService.setInteractionHandler(null);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("InteractionFragment");
	}
	
	private AsyncDataLoader.Callback LoaderDate = new AsyncDataLoader.Callback() {
		@Override
		public void onStart() {
			// Asks the offline socket for on-mic room info for the row at mposition, with argument
			// 3; if mOfflineSocket is null, no request is made.
			if (((MainActivity) getActivity()).bindService.mOfflineSocket != null) {
				((MainActivity) getActivity()).bindService.mOfflineSocket.getOnMicRoomInfo(listEntity.get(mposition).getnIdx(), 3);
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
