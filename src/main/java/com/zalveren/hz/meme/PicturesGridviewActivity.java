/*
 * Shows a user's photo album as a paged grid, fetching pages from ChatRoomAPI on worker threads
 * and handing each result to one Handler that refills photolist and passes it to the adapter. When
 * tid equals AppStatus.MYIDX, the album is the user's own: a long press starts a selection mode
 * kept in isLongClick and selectedImageMap. The delete button joins the selected photo ids into
 * idString and asks for confirmation, then an AsyncDataLoader deletes them and reloads from the
 * first page. Pulling the footer loads the next page, and onResume reloads when
 * AppStatus.sendPhotoSuccessed is set.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import whisper.application.AppStatus;
import whisper.entity.UserPhoto;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.MyPhotoWallAdapter;
import whisper.view.PullToRefreshView;
import whisper.view.TitleView;

/**
 * 我的相册显示Activity 
 *
 */
@TargetApi(9)
public class PicturesGridviewActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private static String TAG = "PicturesGridviewActivity";
	
	private GridView mGridView;//显示图片
	private List<UserPhoto> result;
	private static MyPhotoWallAdapter photoWallAdpter;
	/**
	 * Values of Message.what handled by handler.
	 */
	private static final int RESULT_PHOTOLIST_SHOW = 0;//默认显示照片列表
	private static final int RESUME_USERPHOTO_SHOW = 1;//重新发送时如果有照片显示状态
	/**
	 * Sent with arg1 0 when the request returned null and arg1 1 when it returned an empty list;
	 * either way the handler steps pageindex back.
	 */
	private static final int RESUME_USERPHOTO_FAIL = -1;
	/**
	 * Cleared by the first non-empty list; while still true, onResume reloads through
	 * RESULT_PHOTOLIST_SHOW instead of RESUME_USERPHOTO_SHOW.
	 */
	private boolean isNoSend = true;//是否未发送重新发送过照片
	private RelativeLayout noPhotoLayout;//无照片提示
	private LinearLayout noNetWorkLayout;//无网络
	
	private RelativeLayout topLayout;
	private Button leftBtn,delete_btn,cancel_btn;;
	
	private Button rightBtn = null;
	
	private RelativeLayout delete_pic;
	/**
	 * Replaced in onCreate by the "otherid" extra; comparing it with AppStatus.MYIDX switches the
	 * own-album title, camera button and delete features on or off.
	 */
	private long tid = AppStatus.MYIDX;//照片用户ID
	
	private int pageindex = 1;
	private int pagelimit = 20;
	/**
	 * Derived as (pageindex-1)*pagelimit+1, so page 3 with pagelimit 20 starts at 41.
	 */
	private int startindex = 1;//当前开始索引

	private PullToRefreshView mPullToRefreshView;//自定义的下拉刷新一些特性
	
	private List<UserPhoto> photolist = new ArrayList<UserPhoto>();
	private ProgressDialog pDialog = null;
	
	/**
	 * Stays 1 for other users' albums and becomes -1 for the own album; it is passed to every
	 * photo request and long-press selection is only registered when it is not 1.
	 */
	int isaudit = 1;
	
	private boolean isLongClick = false;//定义是否被长按
	
	/**
	 * Keys are grid positions and values are the overlay views shown on selected cells; cancel and
	 * a finished delete empty it.
	 */
	private HashMap<Integer,ImageView> selectedImageMap = new HashMap<Integer,ImageView>();
	
	/**
	 * Kept so initPhoto can cancel a delete still running before starting another.
	 */
	private AsyncDataLoader userPhotoTask = null;//异步请求图片数据
	
	/**
	 * Comma-separated ids of the selected photos, e.g. "5,9"; reset to "" after a cancelled dialog
	 * or a finished delete.
	 */
	private String idString = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pictures);
		// Without the extra, tid stays AppStatus.MYIDX and the own album is shown.
		tid = this.getIntent().getLongExtra("otherid", AppStatus.MYIDX);
		
		if(tid == AppStatus.MYIDX) {
			isaudit = -1;
		}
		
		// initTitle and initViews must run before setViewListener, which attaches listeners to the
		// buttons and views they look up.
		initTitle();
		
		initViews();

		setViewListener();
		
		photoWallAdpter = new MyPhotoWallAdapter(PicturesGridviewActivity.this);
		mGridView.setAdapter(photoWallAdpter);
		// Dismissed by the handler when RESULT_PHOTOLIST_SHOW arrives.
		pDialog = ProgressDialog.show(PicturesGridviewActivity.this, "","正在加载...");
		
		new Thread() {
			public void run() {
			    // Runs off the UI thread; startindex 1 and pagelimit 20 ask for the first page.
			    result = ChatRoomAPI.getInstance().getUserPhotos(tid,2,isaudit,startindex,pagelimit);
			    // Its arg1 of 0 scrolls the grid to the top.
			    handler.sendMessage(handler.obtainMessage(RESULT_PHOTOLIST_SHOW, 0, 0, result));
			};
		}.start();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		TitleView title = null;
		// Only the own album gets the five-argument TitleView with a right button; rightBtn stays
		// null otherwise.
		if(tid == AppStatus.MYIDX) {
			title = new TitleView((RelativeLayout)findViewById(R.id.title_layout), "我的相册", true,true,"");
		} else {
			title = new TitleView((RelativeLayout)findViewById(R.id.title_layout), "她的相册", true);
		}
		
		this.leftBtn = title.getLeftButton();
		leftBtn.setText("");
		leftBtn.setBackgroundResource(R.drawable.back);
		
		if(tid == AppStatus.MYIDX) {
			this.rightBtn = title.getRightButton();
			rightBtn.setBackgroundResource(R.drawable.top_camera);
		}
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		noNetWorkLayout = (LinearLayout)findViewById(R.id.myphotos_no_network_layout);
		noPhotoLayout = (RelativeLayout)findViewById(R.id.myphotos_no_photo_layout);
		delete_pic = (RelativeLayout)findViewById(R.id.delete_pic);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		delete_btn = (Button)findViewById(R.id.delete_btn);
		mPullToRefreshView = ((PullToRefreshView)findViewById(R.id.main_pull_refresh_view_hall));
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mGridView = (GridView) findViewById(R.id.my_pictures_gridview);
		LinearLayout.LayoutParams gparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Margins are in pixels, leaving a 6-pixel gap above the grid.
		gparams.setMargins(0, 6, 0, 0);
		mGridView.setLayoutParams(gparams);
	}
	
	private void setViewListener() {
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicturesGridviewActivity.this.finish();
			}
		});
		
		// Null for other users' albums, so no camera listener is set.
		if(this.rightBtn != null) {
			rightBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Uploading is blocked while photos are selected for deletion.
					if(isLongClick) {
						Utility.ToastInfo(PicturesGridviewActivity.this, "你正在进行删除照片操作");
					} else {
						Intent intent = new Intent(PicturesGridviewActivity.this, SendPhotosActivity.class);
						startActivity(intent);
					}
				}
			});
		}
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In selection mode a tap toggles the cell's overlay; removing the last selected
				// cell hides the delete bar and leaves the mode.
				if(isLongClick) {
					ImageView selectImage = (ImageView)view.findViewById(R.id.selected_image);
					if(selectImage.getVisibility() == View.VISIBLE) {//已显示
						selectImage.setVisibility(View.GONE);
						selectedImageMap.remove(position);
						if(selectedImageMap.size() <= 0) {
							delete_pic.setVisibility(View.GONE);
					        isLongClick = false;
						}
					} else {
						selectImage.setVisibility(View.VISIBLE);
						selectedImageMap.put(position,selectImage);
					}
				} else {//跳转显示图片浏览器
					//将position传递过去
					Intent intent = new Intent(PicturesGridviewActivity.this,LifeShowPage.class);
					// tid is cast to int for this extra; position is the grid position of the
					// tapped cell.
					intent.putExtra("Host_tidx", (int)tid);
					intent.putExtra("position", position);
					intent.putExtra("type", "1");//展示图片
					startActivity(intent);	
				}
			}
		});
		if(this.isaudit != 1) {
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View view,int position, long id) {
					delete_pic.setVisibility(View.VISIBLE);
					ImageView selectImage = (ImageView)view.findViewById(R.id.selected_image);
					selectImage.setVisibility(View.VISIBLE);
					selectedImageMap.put(position,selectImage);
					isLongClick = true;
					// Returning true consumes the long press so the item click listener does not
					// also fire.
					return true;
				}
			});
		}
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Every overlay is hidden and removed through the iterator, so the map is emptied
				// without a ConcurrentModificationException.
				isLongClick = false;
				if(selectedImageMap.size() > 0) {
				  Set<Integer> keys = selectedImageMap.keySet();
				  Iterator<Integer> it = keys.iterator(); 
				  while(it.hasNext()){
					  Integer key = it.next();  
					  ImageView view = selectedImageMap.get(key);
					  view.setVisibility(View.GONE);
					  it.remove();
				  }
				}
				delete_pic.setVisibility(View.GONE);
			}
		});
		
		delete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens when no cell is selected.
				if(selectedImageMap.size() > 0) {
					 idString = "";
					 Set<Integer> keys = selectedImageMap.keySet();
					 Iterator<Integer> it = keys.iterator(); 
					 while(it.hasNext()){
						 Integer key = it.next();  
						 if(photoWallAdpter != null) {
						     UserPhoto user = (UserPhoto)photoWallAdpter.getItem(key);
						     // Each id gets a trailing comma, e.g. ids 5 and 9 give "5,9,"; the
						     // substring below drops the last character to make "5,9".
						     idString = idString +user.getId()+",";
						 }
					 }
					 idString = idString.substring(0,idString.length()-1);
					 showAlertDialog();
				}
			}
		});
	}
	
	/**
	 * 删除提示框
	 */
	private void showAlertDialog() {
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle("温馨提示").
				setMessage("删除就不可恢复啦，确定删除吗？").
				setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Overlays and the delete bar are cleared later in onFinish.
						isLongClick = false;
						initPhoto();
					}
				}).
				setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The selection is kept, so pressing delete again rebuilds idString from
						// it.
						idString = "";
						dialog.dismiss();
					}
				}).
				create();
	    alertDialog.show();
	}
	
	private void initPhoto() {
    	try {
    		// A task still running is cancelled before a new one replaces userPhotoTask.
    		if(userPhotoTask != null && AsyncTask.Status.RUNNING == userPhotoTask.getStatus()) {
        		userPhotoTask.cancel(true);
        	}
        	// Closed in the callback's onFinish.
        	Utility.showLoadingDialog(PicturesGridviewActivity.this);
    		userPhotoTask = new AsyncDataLoader(asyncShowUserPhotoCallback);
        	userPhotoTask.execute();
    	}catch(Exception e) {
		    e.printStackTrace();
    	}
	}
	
	private AsyncDataLoader.Callback asyncShowUserPhotoCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {}

		@Override
		public void onStart() {
			long uid = AppStatus.MYIDX;
    		// Paging restarts at the first page because the delete call returns a fresh first
    		// page.
    		pageindex = 1;
    		startindex = 1;
    		// Uses the logged-in user's id and credentials with idString; the returned list
    		// becomes the next RESULT_PHOTOLIST_SHOW.
    		result = ChatRoomAPI.getInstance().deleteAfterGetPhoto(uid,2,isaudit,startindex,pagelimit,AppStatus.m_LoginUserInfo.getUsername(),AppStatus.m_LoginUserInfo.getPass(),idString);
		}

		@Override
		public void onFinish() {
			Utility.cancelLoadingDialog();
			delete_pic.setVisibility(View.GONE);
			if(selectedImageMap.size() > 0) {
			  Set<Integer> keys = selectedImageMap.keySet();
			  Iterator<Integer> it = keys.iterator(); 
			  while(it.hasNext()){
				  Integer key = it.next();
				  ImageView view = selectedImageMap.get(key);
				  view.setVisibility(View.GONE);
				  it.remove();
			  }
			}
			idString = "";
			// startindex is 1 here, so the grid scrolls to position 1.
			handler.sendMessage(handler.obtainMessage(RESULT_PHOTOLIST_SHOW,startindex,0,result));
		}
		
	};
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page counter advances before the request and is rolled back by the handler
				// when the request fails or returns nothing.
				pageindex++;
				// E.g. pageindex 2 with pagelimit 20 gives startindex 21.
				startindex = (pageindex-1) * pagelimit +1;
				DebugLog.i(TAG, "获取到下一页相册数据, 从"+startindex+"开始查看");
				new Thread() {
					public void run() {
						// handler was created on the UI thread, so messages sent from this worker
						// run there.
						Looper.prepare();
					    result = ChatRoomAPI.getInstance().getUserPhotos(tid,2,isaudit,startindex,pagelimit);
					    DebugLog.e("devlog", "result =>"+result);
					    // Null and empty results both send RESUME_USERPHOTO_FAIL, which rolls back
					    // pageindex; arg1 picks the toast text.
					    if(result == null) {//获取数据失败
					    	DebugLog.i(TAG, "相册信息获取失败，发送消息重新获取");
							handler.obtainMessage(RESUME_USERPHOTO_FAIL,0,0).sendToTarget();
							return;
						}else if(result.size()>0){
							//显示数据
							DebugLog.i(TAG, "result.size() =>"+result.size());
							handler.obtainMessage(RESULT_PHOTOLIST_SHOW,startindex,0,result).sendToTarget();
						}else{
							//没有数据
							DebugLog.i(TAG, "没有获取到更多照片");
							handler.obtainMessage(RESUME_USERPHOTO_FAIL,1,0).sendToTarget();	
						}
					};
				}.start();
				
				// Called right after the worker starts, not after its data arrives.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 200);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The header pull only closes its indicator after 200 ms and reloads nothing.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 200);
	}
	
	/**
	 * Created during field initialisation on the UI thread, so every case below runs there and may
	 * touch views.
	 */
	Handler handler =  new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case RESUME_USERPHOTO_FAIL://获取失败或没有更多数据
					// Undoes the pageindex++ done in onFooterRefresh.
					pageindex--;
					String msgTip = "";
					if(msg.arg1 == 0) {
						msgTip = "网络异常，照片获取失败";
					}else {
						msgTip = "暂无更多的靓照可供加载";
					}
					Utility.ToastInfo(PicturesGridviewActivity.this,msgTip);
					break;
				case RESULT_PHOTOLIST_SHOW:
					if(pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					
					if(msg.obj != null) {
						 // photolist holds only the latest batch; the adapter gets it together
						 // with pageindex.
						 if(photolist.size() > 0) {
							 photolist.clear();
						 }
						 photolist.addAll((List<UserPhoto>)msg.obj);
						 if(photolist.size() > 0) {
							 mPullToRefreshView.setVisibility(View.VISIBLE);
							 isNoSend = false;
							 noPhotoLayout.setVisibility(View.GONE);
							 noNetWorkLayout.setVisibility(View.GONE);
							 if(photoWallAdpter != null) {
								 photoWallAdpter.addPhotoList(photolist,pageindex);
								 photoWallAdpter.notifyDataSetChanged();
								 // arg1 is 0 for the first load, 1 after a delete and startindex
								 // for a later page, e.g. 21.
								 mGridView.smoothScrollToPosition(msg.arg1);
							 }
						 }else{
							 // An empty batch shows the no-photo hint only on the first page.
							 if(pageindex == 1) {
								 noPhotoLayout.setVisibility(View.VISIBLE);
							 }
						 }
					}else{
						 // A null result clears the adapter's list, hides the grid and adds the
						 // no-network hint when the connection check fails.
						 if(photoWallAdpter != null) {
							 photoWallAdpter.getList().clear();
							 photoWallAdpter.notifyDataSetChanged();
							 mPullToRefreshView.setVisibility(View.GONE);
						 }
						 noPhotoLayout.setVisibility(View.VISIBLE);
						 if(!Utility.TaostCheckConnection(PicturesGridviewActivity.this)) {
							 noNetWorkLayout.setVisibility(View.VISIBLE);
						 }
					}
				    break;
				// Sent only by onResume once isNoSend is false; always scrolls to position 1.
				case RESUME_USERPHOTO_SHOW:
					if(pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
					if(msg.obj != null) {
						noPhotoLayout.setVisibility(View.GONE);
						 if(photolist.size() > 0) {
							 photolist.clear();
						 }
						 photolist.addAll((List<UserPhoto>)msg.obj);
						 if(photoWallAdpter != null) {
							 mPullToRefreshView.setVisibility(View.VISIBLE);
							 photoWallAdpter.addPhotoList(photolist,pageindex);
							 photoWallAdpter.notifyDataSetChanged();
							 mGridView.smoothScrollToPosition(1);
						 }
					}else {
						mPullToRefreshView.setVisibility(View.GONE);
						noPhotoLayout.setVisibility(View.VISIBLE);
						if(!Utility.TaostCheckConnection(PicturesGridviewActivity.this)) {
							 noNetWorkLayout.setVisibility(View.VISIBLE);
						}
					}
					break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if(AppStatus.sendPhotoSuccessed) {
			// The flag is reset first so the reload happens once per set.
			AppStatus.sendPhotoSuccessed = false;
		   pageindex = 1;
		   pDialog.show();
		   new Thread() {
				public void run() {
					
				    // pageindex, now 1, is passed where the other requests pass startindex;
				    // startindex itself is not reset.
				    result = ChatRoomAPI.getInstance().getUserPhotos(tid,2,isaudit,pageindex,pagelimit);
				    if(isNoSend) {
					   // This obtainMessage form leaves arg1 at 0, so the grid scrolls to the top.
					   handler.sendMessage(handler.obtainMessage(RESULT_PHOTOLIST_SHOW, result));
				    }else{
					   handler.sendMessage(handler.obtainMessage(RESUME_USERPHOTO_SHOW, result));
				    }
				};
			}.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dropped on destroy so a late message finds pDialog null and skips dismiss.
		if(pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

}
