/*
 * Shows the logged-in user's friend list and lets a friend be deleted. onCreate builds the title
 * bar and list, then starts an AsyncDataLoader whose callback fetches the list in onStart and
 * binds it in onFinish. Deleting is message driven: mHandler is given to MySubscribeAdapter, and
 * message 0 stores the target id and row, then asks for confirmation. After confirmation, a second
 * loader calls the server, and a success reply sends message 1, which removes the stored row. tidx
 * and position are the state shared between these steps.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatEntity;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.MySubscribeAdapter;
import whisper.view.TitleView;

/**
 * 
 * Description:我的好友
 */
@SuppressLint("HandlerLeak")
public class MyFriendActivity extends Activity {
	private String TAG = "MySubscribe";
	private ListView mysubscribe_listview = null;
	private RelativeLayout nodata_relative = null;
	private MySubscribeAdapter mysubscribeAdapter = null;
	private List<ChatEntity> mysubscribelist = new ArrayList<ChatEntity>();
	private AsyncDataLoader loadAnchorListTask = null;
	/**
	 * Set by message 0 and read by the delete request in asyncTakeOffOrderCallback.
	 */
	private long tidx = 0;	//tidx索引
	/**
	 * Row index from message 0; message 1 removes this index, so it must still match the adapter
	 * list when the delete succeeds.
	 */
	private int position = 0;
	private AsyncDataLoader takeOffOrderTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysubscribe);
		initTitle();
		initView();
		initAnchorInfo();
	}

	/**
	 * 
	 * initTitle:(标题栏)
	 */
	private void initTitle() {
		//初始化标题栏
		TitleView title=new TitleView((RelativeLayout) findViewById(R.id.title_layout), "我的好友", true, true, "");
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyFriendActivity.this.finish();
			}
		});
		title.getRightButton().setBackgroundResource(R.drawable.top_set);
		title.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyFriendActivity.this, FrientSetting.class));
			}
		});
	}

	/**
	 * 
	 * initView:(获取控件)
	 */
	private void initView() {
		mysubscribe_listview = (ListView) findViewById(R.id.orderlistview);
		nodata_relative = (RelativeLayout) findViewById(R.id.nodata_relative);
		mysubscribe_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks before the first successful load, when no adapter exists yet, do
						// nothing.
						if (null != mysubscribeAdapter) {
							if (!Utility.TaostCheckConnection(MyFriendActivity.this)) {
								Utility.ToastInfo(MyFriendActivity.this, "网络异常，请稍后重试");
								return;
							}
							// The row is read from the adapter's list, so it follows rows removed
							// by message 1.
							ChatEntity ce = (ChatEntity) mysubscribeAdapter
									.getList().get(position);
							Intent i = new Intent(MyFriendActivity.this, UserOtherInfoActivity.class);
							i.putExtra("type","1");
							i.putExtra("Host_tidx", ce.getUid());
							i.putExtra("to_userid", ce.getPlatidx());
							i.putExtra("to_faceurl", ce.getHead_url());
							startActivity(i);
						}
					}
				});
	}

	/**
	 * 获取好友列表
	 */
	private void initAnchorInfo() {
		Utility.showLoadingDialog(this);
		try {
			// A still-running earlier load is cancelled so only the newest task's result is bound.
			if (null != loadAnchorListTask
					&& loadAnchorListTask.getStatus() == AsyncTask.Status.RUNNING) {
				loadAnchorListTask.cancel(true);
			}
			loadAnchorListTask = new AsyncDataLoader(asyncShowAnchorCallback);
			loadAnchorListTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友列表
	 */
	private AsyncDataLoader.Callback asyncShowAnchorCallback = new AsyncDataLoader.Callback() {
		private List<ChatEntity> result;
		
		@Override
		public void onStart() {
			// The fetched list stays in a field that onFinish reads; a null result leaves the
			// screen unchanged apart from closing the loading dialog.
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			result = ChatRoomAPI.getInstance().getAnchorList(uid, 1);
		}
		
		@Override
		public void onPrepare() {
		}
		
		@Override
		public void onFinish() {
			Utility.cancelLoadingDialog();
			try {
				if (null != result) {
					// The list is also published to AppStatus.friendlist for use elsewhere.
					AppStatus.friendlist = result;
					mysubscribelist = result;
					DebugLog.i(TAG,"主播anchor："+mysubscribelist.toString());
					initContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void initContent() {
		// The adapter is built only from a non-empty first result; an empty list shows the no-data
		// view and leaves the adapter null, so a later call takes this branch again.
		if (null == mysubscribeAdapter) {
			if (mysubscribelist.size() > 0) {
				DebugLog.i(TAG,"主播列表 size ："+mysubscribelist.size());
				mysubscribe_listview.setVisibility(View.VISIBLE);
				nodata_relative.setVisibility(View.GONE);
				mysubscribeAdapter = new MySubscribeAdapter(MyFriendActivity.this, mHandler,mysubscribelist);
				mysubscribe_listview.setAdapter(mysubscribeAdapter);
			} else {
				mysubscribe_listview.setVisibility(View.GONE);
				nodata_relative.setVisibility(View.VISIBLE);
			}
		} else {
			mysubscribeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * showAlertDialog:(提示是否删除好友)
	 */
	private void showAlertDialog() {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("你确定要删除好友吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								takeOffOrder();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	
	/**
	 * 
	 * takeOffOrder:(删除好友)
	 */
	private void takeOffOrder() {
		try {
			// As with the list load, a running earlier delete is cancelled before a new one
			// starts.
			if (null != takeOffOrderTask && takeOffOrderTask.getStatus() == AsyncTask.Status.RUNNING) {
				takeOffOrderTask.cancel(true);
			}
			takeOffOrderTask = new AsyncDataLoader(asyncTakeOffOrderCallback);
			takeOffOrderTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private AsyncDataLoader.Callback asyncTakeOffOrderCallback = new AsyncDataLoader.Callback() {
		private Object result;
		
		@Override
		public void onStart() {
			String uid = AppStatus.m_LoginUserInfo.getUseridx();
			// The password goes to the server only as its MD5 hash.
			String hashpwd = Utility.md5(AppStatus.m_LoginUserInfo.getPass());
			DebugLog.i(TAG,"取消主播 params =>  uid:"+uid+",tidx:"+tidx);
			result = ChatRoomAPI.getInstance().takeOffOrder(uid, hashpwd, tidx);	
		}
		
		@Override
		public void onPrepare() {
		}
		
		@Override
		public void onFinish() {
			try {
				// Only a String reply is handled: the exact success text also removes the row, and
				// every String reply is shown as a toast. Other result types are ignored.
				if(result instanceof String){
					if(result.equals("成功取消订阅")){
						 DebugLog.i(TAG,"成功取消订阅");
						 mHandler.obtainMessage(1).sendToTarget();
					}
					Toast.makeText(MyFriendActivity.this, (String)result, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:{
				// Message 0 must carry a boxed Long in obj and the row index in arg1; any other
				// obj type fails this cast.
				tidx = (Long)msg.obj;
				position = msg.arg1;
				showAlertDialog();
				break;
			}
			case 1:{
				if (null != mysubscribeAdapter) {
					// Removes the row in place; an emptied list switches to the no-data view
					// instead of refreshing.
					mysubscribeAdapter.getList().remove(position);
					if (mysubscribeAdapter.getList().size() > 0) {
						mysubscribe_listview.setVisibility(View.VISIBLE);
						nodata_relative.setVisibility(View.GONE);
						mysubscribeAdapter.notifyDataSetChanged();
					} else {
						mysubscribe_listview.setVisibility(View.GONE);
						nodata_relative.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			}
		};
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
