/*
 * Shows a task center screen: it loads, through ChatRoomAPI, which tasks are completed and the
 * coin figure, restyles each finished task row, and runs a tiered online-time reward whose
 * progress is saved per user in shared preferences. onCreate binds the views and the preferences.
 * onStart then rebuilds the countdown from the saved record, and onResume refreshes completion
 * state; both depend on onCreate having run first. When a countdown ends the row becomes
 * clickable, and a click claims the reward through an AsyncFreeTalk request, saves the next stage
 * and starts its longer countdown. The phone binding and profile rows open other activities, and a
 * binding result comes back through onActivityResult.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.User;
import whisper.task.AsyncDataLoader;
import whisper.task.AsyncFreeTalk;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.CountDownTimer;
import whisper.view.TitleView;

/**
 * 任务中心
 */
public class SystemTask extends FragmentActivity implements OnClickListener{
	
	private static final String TAG = "SystemTask";
	/**
	 * Result of getCompletedMessions, filled in the loader callback's onStart and read in its
	 * onFinish. Its Datas holds a JSON array of completed task ids and its Description holds the
	 * coin figure.
	 */
	private User task = null;
	/**
	 * Id sent with the completed-tasks request. initGetView sets it from the login user's useridx,
	 * or to 1 when that string is empty.
	 */
	private long uid = 0;
	private LinearLayout Logintask,informationtask,attendancetask;
	private LinearLayout onlinetask;
	private TextView textview_task0,textview_task1,textview_task2,textview_task3;
	private Button received0,received1,received2,received3;
	private TextView coinnum,freenum;
	/**
	 * Attendance day count from getDatenum, read in onResume and -1 until then. At 1 or more the
	 * attendance row shows completed, and showdialog uses it to pick which day card to highlight.
	 */
	private int datatype = -1;
	/**
	 * Caller tag from the launching intent; the value "chatroom" makes back navigation reopen the
	 * chat room intent before finishing.
	 */
	private String from;
	private AsyncFreeTalk freeTalk1,freeTalk2,freeTalk4;
	/**
	 * taskIndex is the online stage whose countdown last finished (1 to 3), set by the timer's
	 * onFinish or by onStart, and onClick uses it to choose the next stage. freeTalkNum holds the
	 * last count parsed from an AsyncFreeTalk reply.
	 */
	private int taskIndex = 0,freeTalkNum = 0;
	/**
	 * Preferences file "onlinetask" holds one JSON record per user key MYIDX, with index, tasktime
	 * and expiretime. putOnlineTaskData writes it and onStart reads it.
	 */
	private SharedPreferences onlinetasksp = null;
	/**
	 * Running stage countdown. It is cancelled in onStop and rebuilt from the saved record in
	 * onStart.
	 */
	private CountDownTimer onlineTask;
	
	/**
	 * Loader callback that fetches completed tasks into the task field in onStart and applies them
	 * to the views in onFinish.
	 */
	private AsyncDataLoader.Callback asyncData = new AsyncDataLoader.Callback() {
		// Parsed task ids, cleared at the start of each onFinish so a repeat load from onResume
		// does not keep old entries.
		private ArrayList<String> data = new ArrayList<String>();
        @Override
        public void onStart() {
        	task = ChatRoomAPI.getInstance().getCompletedMessions(uid);
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onFinish() {
            data.clear();
            try {
				// A null Datas or a JSONException leaves data empty, so no row is marked, but the
				// coin count below is still shown.
				if(task.Datas != null){
					JSONArray jArray = new JSONArray(task.Datas);
					for(int j=0;j<jArray.length();j++){
			           data.add(jArray.getString(j));
			        }
			 	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            // Id "1" marks the phone binding row and "2" marks the profile row. With one id,
            // either may be the only entry; for example ["2"] marks only the profile row.
            if (data.size() == 1) {
            	if(data.get(0).equals("1")){
            		Logintask.setEnabled(false);
        			received1.setText("已完成");
        			received1.setTextColor(Color.parseColor("#59b500"));
        			received1.setBackgroundResource(R.drawable.btn_bg_white);
        			textview_task1.setText("已完成");
        			textview_task1.setTextColor(Color.parseColor("#59b500"));
            	}
    			if(data.get(0).equals("2")){
    				informationtask.setEnabled(false);
            		received2.setText("已完成");
        			received2.setTextColor(Color.parseColor("#59b500"));
        			received2.setBackgroundResource(R.drawable.btn_bg_white);
            		textview_task2.setText("已完成");
            		textview_task2.setTextColor(Color.parseColor("#59b500"));
            	}
            }
            // With two ids the order is fixed: "1" is expected first and "2" second. So ["1","2"]
            // marks both rows, while ["2","1"] marks neither.
            if (data.size() == 2) {
            	if(data.get(0).equals("1")){
            		Logintask.setEnabled(false);
        			received1.setText("已完成");
        			received1.setTextColor(Color.parseColor("#59b500"));
        			received1.setBackgroundResource(R.drawable.btn_bg_white);
        			textview_task1.setText("已完成");
        			textview_task1.setTextColor(Color.parseColor("#59b500"));
            	}
    			if(data.get(1).equals("2")){
            		informationtask.setEnabled(false);
        			received2.setText("已完成");
        			received2.setTextColor(Color.parseColor("#59b500"));
        			received2.setBackgroundResource(R.drawable.btn_bg_white);
            		textview_task2.setText("已完成");
            		textview_task2.setTextColor(Color.parseColor("#59b500"));
            	}
            }
            // Any non-guest login also marks the attendance row completed, apart from the day
            // count checked in onResume.
            if (!AppStatus.isGuest) {
            	textview_task3.setText("已完成");
            	textview_task3.setTextColor(Color.parseColor("#59b500"));
            	received3.setText("已完成");
            	received3.setTextColor(Color.parseColor("#59b500"));
            	received3.setBackgroundResource(R.drawable.btn_bg_white);
			} 
            DebugLog.d(TAG, "完成任务返回的金币" + task.Description);
            // Description is the user's current coin balance, returned with the completed tasks.
            coinnum.setText("x" + task.Description);
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taskcenter);
        initTitle();
		// initGetView binds the views and onlinetasksp that onStart and onResume read right after
		// onCreate. getFreeNum runs once per creation, not on each resume.
		initGetView();
        getFreeNum();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// The day count arrives as a string and is parsed on every resume, so the attendance row
		// follows the latest login data.
		datatype = Integer.valueOf(AppStatus.m_LoginUserInfo.getDatenum());
		if(datatype >= 1){
			textview_task3.setText("已完成");
			textview_task3.setTextColor(Color.parseColor("#59b500"));
			received3.setText("已完成");
			received3.setTextColor(Color.parseColor("#59b500"));
			received3.setBackgroundResource(R.drawable.btn_bg_white);
			attendancetask.setFocusable(false);
		}
		
        // A new loader on each resume re-reads completed tasks, so returning from the profile or
        // binding screens refreshes the rows.
        AsyncDataLoader loader = new AsyncDataLoader(asyncData);
        loader.execute();
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The saved-record branch runs when a record exists whose expiretime is not before the
			// login time, or when at least 5 minutes (300000 ms) have passed since login.
			// Otherwise the first 5-minute stage is still counting from login.
			if ((!TextUtils.isEmpty(onlinetasksp.getString(String.valueOf(AppStatus.MYIDX), ""))
					&& AppStatus.logintime <= new JSONObject(onlinetasksp.getString(String.valueOf(AppStatus.MYIDX), "")).getLong("expiretime"))
					|| System.currentTimeMillis() - AppStatus.logintime >= 300000L) {
				if (!TextUtils.isEmpty(onlinetasksp.getString(String.valueOf(AppStatus.MYIDX), ""))) {
					JSONObject jb = new JSONObject(onlinetasksp.getString(String.valueOf(AppStatus.MYIDX), ""));
					long expiretime = jb.getLong("expiretime");
					long tasktime = jb.getLong("tasktime");
					// A stage recorded before the current login restarts from the login time; for
					// example, a tasktime an hour before login is raised to logintime.
					if (tasktime < AppStatus.logintime) {
						tasktime = AppStatus.logintime;
					}
					// expiretime is the end of the day the record was written, so a record from an
					// earlier day falls to the else branch.
					if (AppStatus.logintime < expiretime) {
						int index = jb.getInt("index");
						// Remaining time is the stage length minus the time since tasktime. Stage
						// 2 with a tasktime 10 minutes ago gives 900000 - 600000 = 300000 ms left.
						switch (index) {
						case 1:
							onlineTask = new OnlineTaskCountDownTimer(300000L - (System.currentTimeMillis() - tasktime), 1000, 1);
							onlineTask.start();
							break;
						case 2:
							onlineTask = new OnlineTaskCountDownTimer(900000L - (System.currentTimeMillis() - tasktime), 1000, 2);
							onlineTask.start();
							break;
						case 3:
							onlineTask = new OnlineTaskCountDownTimer(1800000L - (System.currentTimeMillis() - tasktime), 1000, 3);
							onlineTask.start();
							break;
						// Index 4 is written after the third reward is claimed, so all stages are
						// done for the day.
						case 4:
							textview_task0.setText("今日在线任务已经完成");
							received0.setText(String.format(getString(R.string.task_online_btn), 3));
							received0.setTextColor(Color.parseColor("#59b500"));
				            received0.setBackgroundResource(R.drawable.btn_bg_white);
							onlinetask.setEnabled(false);
							break;
						}
					} else {
						// Expired record: with more than 5 minutes online, the first reward can be
						// claimed straight away, and taskIndex 1 lets onClick start stage 2.
						if (System.currentTimeMillis() - AppStatus.logintime > 300000L) {
							textview_task0.setText("领取当前在线任务奖励");
							received0.setText(String.format(getString(R.string.task_online_btn), 1));
							received0.setTextColor(Color.parseColor("#FFFFFF"));
				            received0.setBackgroundResource(R.drawable.btn_bg_green);
							onlinetask.setEnabled(true);
							taskIndex = 1;
						}
					}
				} else if (System.currentTimeMillis() - AppStatus.logintime > 300000L) {					
					textview_task0.setText("领取当前在线任务奖励");
					received0.setText(String.format(getString(R.string.task_online_btn), 1));
					received0.setTextColor(Color.parseColor("#FFFFFF"));
		            received0.setBackgroundResource(R.drawable.btn_bg_green);
					onlinetask.setEnabled(true);
					taskIndex = 1;
				}
			} else {
				// Still inside the first 5 minutes: the message shows the login time plus 5
				// minutes, and the countdown covers what is left; 2 minutes after login gives
				// 180000 ms.
				textview_task0.setText(String.format(getString(R.string.task_online_msg), Utility.getShortTime(AppStatus.logintime + 300000L)));
				received0.setText(String.format(getString(R.string.task_online_btn), 1));
				onlineTask = new OnlineTaskCountDownTimer(300000L - (System.currentTimeMillis() - AppStatus.logintime), 1000, 1);
				onlineTask.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The countdown updates views, so it stops with the screen; onStart recreates it from the
		// saved record.
		if (onlineTask != null) {
			onlineTask.cancel();
		}
		// Only the free-count request is cancelled here; the claim and binding requests keep
		// running until onDestroy.
		if (freeTalk4 != null && freeTalk4.getStatus() != AsyncTask.Status.FINISHED) {
			freeTalk4.cancel(true);
		}
	}
	
	/**
	 * Requests the current free count with AsyncFreeTalk type 4 and shows it. A reply counts only
	 * when ret is "1" and num is present and non-empty.
	 */
	private void getFreeNum() {
		freeTalk4 = new AsyncFreeTalk(this, 4, AppStatus.MYIDX, "", new AsyncFreeTalk.Callback() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onPrepare() {
			}
			
			@Override
			public void onFinish(Object result) {
				if (!TextUtils.isEmpty(result.toString())) {
					try {
						JSONObject jb = new JSONObject(result.toString());
						if(jb.has("ret") && TextUtils.equals(jb.getString("ret"), "1") && jb.has("num")){
							String data = jb.getString("num");
							if(!TextUtils.isEmpty(data)){
								freeTalkNum = Integer.valueOf(jb.getString("num"));
								freenum.setText("x" + freeTalkNum);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SystemTask.this, "解析异常!!!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, "正在请求中，请稍等...", false);
		freeTalk4.execute();
	}
	
	/**
	 * Saves the stage index, the current time as the stage start, and the day's expiry, keyed by
	 * the user id so each account on the device has its own record.
	 */
	private void putOnlineTaskData(int index) {
		try {
			SharedPreferences.Editor editor = onlinetasksp.edit();
			JSONObject json = new JSONObject();
			json.put("index", index);
			json.put("tasktime", System.currentTimeMillis());
			json.put("expiretime", Utility.getTodayZero() + 24 * 60 * 60 * 1000); // 今天24点
			editor.putString(String.valueOf(AppStatus.MYIDX), json.toString()); 
			// commit writes synchronously, so the record is stored before the caller starts the
			// new countdown.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "任务中心", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When opened from the chat room, the chat room's intent is started again before
				// this screen finishes; otherwise the button only finishes.
				if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "chatroom")) {
					if (AppStatus.chatroomApplication != null) {
						startActivity(AppStatus.chatroomApplication.getIntent());
					}
				}
				finish();
			}
		});
	}
	
	private void initGetView() {
		// An empty useridx falls back to uid 1 instead of reaching the Long parse.
		if (AppStatus.m_LoginUserInfo.getUseridx().length()>0) {
			uid = Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx());
		} else {
			uid = 1;
		}
		if (getIntent().hasExtra("from")) {
			from = getIntent().getStringExtra("from");
		}
		// Mode 0 makes the file private to the app.
		onlinetasksp = getSharedPreferences("onlinetask", 0);
		Logintask = (LinearLayout) findViewById(R.id.Logintask);
		informationtask = (LinearLayout) findViewById(R.id.informationtask);
		attendancetask = (LinearLayout) findViewById(R.id.attendancetask);
		onlinetask = (LinearLayout) findViewById(R.id.onlinetask);
		// The online row stays disabled until a stage countdown finishes or onStart finds a reward
		// ready.
		onlinetask.setEnabled(false);
		textview_task0 = (TextView) findViewById(R.id.textview_task0);
		textview_task1 = (TextView) findViewById(R.id.textview_task1);
		textview_task2 = (TextView) findViewById(R.id.textview_task2);
		textview_task3 = (TextView) findViewById(R.id.textview_task3);
		received0 = (Button) findViewById(R.id.received0);
		received1 = (Button) findViewById(R.id.received1);
		received2 = (Button) findViewById(R.id.received2);
		received3 = (Button) findViewById(R.id.received3);
		// The coin count is shown in the view with id lovenum.
		coinnum = (TextView) findViewById(R.id.lovenum);
		freenum = (TextView) findViewById(R.id.freenum);
		Logintask.setOnClickListener(this);
		informationtask.setOnClickListener(this);
		attendancetask.setOnClickListener(this);
		onlinetask.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Claiming a stage saves the next index before starting its countdown, so a restart
		// resumes the new stage. Stage 1 leads to a 15-minute (900000 ms) stage 2, stage 2 leads
		// to a 30-minute (1800000 ms) stage 3, and stage 3 records 4 to end the day.
		case R.id.onlinetask:
			onlinetask.setEnabled(false);
			switch (taskIndex) {
			case 1:
				putOnlineTaskData(taskIndex + 1);
				onlineTask = new OnlineTaskCountDownTimer(900000L, 1000, taskIndex + 1);
				onlineTask.start();
				break;
			case 2:
				putOnlineTaskData(taskIndex + 1);
				onlineTask = new OnlineTaskCountDownTimer(1800000L, 1000, taskIndex + 1);
				onlineTask.start();
				break;				
			case 3:
				textview_task0.setText("今日在线任务已经完成");
				received0.setText(String.format(getString(R.string.task_online_btn), 3));
				received0.setTextColor(Color.parseColor("#59b500"));
				received0.setBackgroundResource(R.drawable.btn_bg_white);
				putOnlineTaskData(taskIndex+1);
				break;
			}
			
			// Every claim sends AsyncFreeTalk type 2, whatever the stage. A positive num updates
			// the free count; zero or less shows a toast that today's free uses are all claimed.
			freeTalk2 = new AsyncFreeTalk(this, 2, AppStatus.MYIDX, new AsyncFreeTalk.Callback() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onPrepare() {
				}
				
				@Override
				public void onFinish(Object result) {
					if (!TextUtils.isEmpty(result.toString())) {
						try {
							JSONObject jb = new JSONObject(result.toString());
							if(jb.has("ret") && TextUtils.equals(jb.getString("ret"), "1") && jb.has("num")){
								String data = jb.getString("num");
								if(!TextUtils.isEmpty(data)){
									freeTalkNum = Integer.valueOf(jb.getString("num"));
									if (freeTalkNum > 0) {
										freenum.setText("x" + freeTalkNum);
									} else {
										Toast.makeText(SystemTask.this, "您今天的免费次数已领完，谢谢。", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SystemTask.this, "验证异常!!!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, "正在绑定中，请稍等...", false);
			freeTalk2.execute();
			break;
		case R.id.Logintask:
			// Accounts already bound only get a toast. Others open BindUserActivity with bindType
			// 5 and bindFrom "task", and the result arrives in onActivityResult.
			if (AppStatus.m_LoginUserInfo.getmUserBindInfo().getHasBindMobile()) {
				Toast.makeText(SystemTask.this, "您已绑定过手机", Toast.LENGTH_SHORT).show();
			} else {
				Intent tgIntent = new Intent(SystemTask.this, BindUserActivity.class);
				tgIntent.putExtra("bindType", 5);
				tgIntent.putExtra("bindFrom", "task");
				startActivityForResult(tgIntent, 0);
			}
			break;
		case R.id.informationtask:
			intent.setClass(SystemTask.this, Myinfo.class);
			startActivity(intent);
			break;
		case R.id.attendancetask:
			// Shows the attendance dialog, styled from the datatype set in onResume.
			showdialog();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked. Activity.RESULT_CANCELED is 0, so backing out of the binding
		// screen without a result also shows the failure toast.
		switch (resultCode) {
		case 0:
			Toast.makeText(SystemTask.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// Code 1 sends AsyncFreeTalk type 1. Only a positive num marks the binding row
			// completed and updates the free count.
			freeTalk1 = new AsyncFreeTalk(this, 1, AppStatus.MYIDX, new AsyncFreeTalk.Callback() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onPrepare() {
				}
				
				@Override
				public void onFinish(Object result) {
					if (!TextUtils.isEmpty(result.toString())) {
						try {
							JSONObject jb = new JSONObject(result.toString());
							if(jb.has("ret") && TextUtils.equals(jb.getString("ret"), "1") && jb.has("num")){
								String data = jb.getString("num");
								if(!TextUtils.isEmpty(data)){
									freeTalkNum = Integer.valueOf(jb.getString("num"));
									if (freeTalkNum > 0) {
										freenum.setText("x" + freeTalkNum);
										Logintask.setEnabled(false);
										received1.setText("已完成");
										received1.setTextColor(Color.parseColor("#59b500"));
										received1.setBackgroundResource(R.drawable.btn_bg_white);
										textview_task1.setText("已完成");
										textview_task1.setTextColor(Color.parseColor("#59b500"));
									} else {
										Toast.makeText(SystemTask.this, "您今天的免费次数已领完，谢谢。", Toast.LENGTH_SHORT).show();
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SystemTask.this, "验证异常!!!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}, "正在绑定中，请稍等...", false);
			freeTalk1.execute();
			break;
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void showdialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		// Window features must be requested before content is added, so this call comes before
		// show.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The custom layout is set after show, once the dialog has built its own content, so the
		// custom layout replaces it.
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_firstlogin); // 设置弹出框加载的布局
		ImageView img_one =  (ImageView) window.findViewById(R.id.date_one);
		ImageView img_two =  (ImageView) window.findViewById(R.id.date_two);
		ImageView img_three =  (ImageView) window.findViewById(R.id.date_three);
		TextView img_one_title = (TextView)window.findViewById(R.id.date_one_title);
		TextView img_one_coin =  (TextView)window.findViewById(R.id.date_one_coin);
		TextView img_two_title = (TextView)window.findViewById(R.id.date_two_title);
		TextView img_two_coin =  (TextView)window.findViewById(R.id.date_two_coin);
		TextView img_three_title = (TextView)window.findViewById(R.id.date_three_title);
		TextView img_three_coin =  (TextView)window.findViewById(R.id.date_three_coin);
		
		// In the datatype 2 case, the third card keeps the look its layout gives it.
		if(datatype == 2){
			img_one.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_off));
			img_one_title.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_one_coin.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_two.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_on));
			img_two_title.setTextColor(getResources().getColor(R.color.login_bg_black));
			img_two_coin.setTextColor(getResources().getColor(R.color.login_bg_black));
		}else if(datatype > 2){
			img_one.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_off));
			img_one_title.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_one_coin.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_two.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_off));
			img_two_title.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_two_coin.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_three.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_on));
			img_three_title.setTextColor(getResources().getColor(R.color.login_bg_black));
			img_three_coin.setTextColor(getResources().getColor(R.color.login_bg_black));
		}else if(datatype <= 1){
			img_one.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_on));
			img_one_title.setTextColor(getResources().getColor(R.color.login_bg_black));
			img_one_coin.setTextColor(getResources().getColor(R.color.login_bg_black));
			img_two.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_off));
			img_two_title.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_two_coin.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_three.setImageDrawable(getResources().getDrawable(R.drawable.login_bg_off));
			img_three_title.setTextColor(getResources().getColor(R.color.login_bg_tint));
			img_three_coin.setTextColor(getResources().getColor(R.color.login_bg_tint));
		}
		Button btn = (Button) window.findViewById(R.id.dialog_btn_confirm);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When opened from the chat room, its intent is started and finish is called before the
		// default back handling runs.
		if (!TextUtils.isEmpty(from) && TextUtils.equals(from, "chatroom")) {
			if (AppStatus.chatroomApplication != null) {
				startActivity(AppStatus.chatroomApplication.getIntent());
			}
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any AsyncFreeTalk request that has not finished before the activity is torn
		// down.
		if (freeTalk1 != null && freeTalk1.getStatus() != AsyncTask.Status.FINISHED) {
			freeTalk1.cancel(true);
		}
		if (freeTalk2 != null && freeTalk2.getStatus() != AsyncTask.Status.FINISHED) {
			freeTalk2.cancel(true);
		}
		if (freeTalk4 != null && freeTalk4.getStatus() != AsyncTask.Status.FINISHED) {
			freeTalk4.cancel(true);
		}
		super.onDestroy();
	}
	
	/**
	 * Countdown for one online stage. type is the stage number shown on the button, and it is
	 * handed to taskIndex when time runs out.
	 */
	class OnlineTaskCountDownTimer extends CountDownTimer{
		
		private int type ;
		
		public OnlineTaskCountDownTimer(long millisInFuture, long countDownInterval, int type) {
			super(millisInFuture, countDownInterval);
			this.type = type;
			
			// Constructing a timer already restyles the button and disables the row, so callers
			// only need to call start.
			received0.setText(String.format(getString(R.string.task_online_btn), type));
			received0.setTextColor(Color.parseColor("#59b500"));
			received0.setBackgroundResource(R.drawable.btn_bg_white);
			onlinetask.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick, every 1000 ms as callers pass it, rewrites the message with the remaining
			// time.
			textview_task0.setText(String.format(getString(R.string.task_online_msg), formatTime(millisUntilFinished)));
		}

		@Override
		public void onFinish() {
			textview_task0.setText("领取当前在线任务奖励");
			received0.setText(String.format(getString(R.string.task_online_btn), type));
			received0.setTextColor(Color.parseColor("#FFFFFF"));
			received0.setBackgroundResource(R.drawable.btn_bg_green);
			onlinetask.setEnabled(true);
			// Stores the finished stage so the next click on the row knows which reward to claim.
			taskIndex = type;
		}
		
		/**
		 * Formats milliseconds as mm:ss, or as hh:mm:ss when there is an hour or more, padding
		 * each part to two digits. 900000 gives "15:00" and 3725000 gives "01:02:05".
		 */
		private String formatTime(long mss) {
			String h = String.valueOf((mss / (1000 * 60 * 60)) % 60 );
			String m = String.valueOf((mss / (1000 * 60)) % 60);
			String s = String.valueOf((mss / 1000 % 60));
			String time;
			if (TextUtils.equals(h, "0")) {
				if (m.length() == 1) {
					m = "0" + m;
				}
				if (s.length() == 1) {
					s = "0" + s;
				}
				time = m + ":" + s;
			} else {
				if (h.length() == 1) {
					h = "0" + h;
				}
				if (m.length() == 1) {
					m = "0" + m;
				}
				if (s.length() == 1) {
					s = "0" + s;
				}
				time = h + ":" + m + ":" + s;
			}
			return time;
		}
	}
	
}
