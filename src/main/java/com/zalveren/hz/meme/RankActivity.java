/*
 * Shows a leaderboard screen. onCreate sets up the title bar and every view, then starts an
 * AsyncRankTask; when it completes, the callback copies the task's list into listInfo and fills
 * the views. setView sends each RankInfo, by rank_type, to one of five groups: the top-three
 * header (avatar, nickname, number) or the first three rows of the weekly or monthly charge and
 * spend boards. The top three uids and head URLs stay in fields, so tapping an avatar opens that
 * user's profile. The four expand icons open RankDetailActivity with a board type string, and
 * either navigation stops with a toast when Utility.TaostCheckConnection returns false.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.RankInfo;
import whisper.entity.UserDisplayInfo;
import whisper.task.AsyncRankTask;
import whisper.util.Utility;
import whisper.view.CircularImage;
import whisper.view.TitleView;
import whisper.view.ViewRankItem;

/**
 * The activity itself handles clicks for the three avatars and the four expand icons; the back
 * button has its own listener.
 */
public class RankActivity extends Activity implements View.OnClickListener{

	/**
	 * Kept so the completion callback can read the loaded list back from the same task instance it
	 * started.
	 */
	private AsyncRankTask task;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Assigned only in afterAsyncTask and read by setData right after.
	 */
	public List<RankInfo> listInfo;
	//用户资料
	private CircularImage head_icon,head_icon2,head_icon3;
	private TextView nick,nick2,nick3,number,number2,number3;
	private ViewRankItem chargeWeekFirst,chargeWeekSecond,chargeWeekThird,chargeMonthFirst,chargeMonthSecond,chargeMonthThird;
	private ViewRankItem spendWeekFirst,spendWeekSecond,spendWeekThird,spendMonthFirst,spendMonthSecond,spendMonthThird;
	//拓展按钮
	private ImageView chargeWeekIcon,chargeMonthIcon,spendWeekIcon,spendMonthIcon;
	//记录三个用户id
	private long firstuid = 0;
	/**
	 * The uid and URL fields start at 0 and null and change only when a rank_type 0 entry fills
	 * that place, so an avatar tapped before data arrives opens the profile with uid 0 and a null
	 * URL.
	 */
	private long twouid = 0;
	private long threeuid = 0;
	
	private String firstUrl = null;
	private String twoUrl = null;
	private String threeUrl = null;
	
	/**
	 * Sent as the RankType extra; RankDetailActivity compares against identical strings to pick
	 * its title, so the two sets must stay in step.
	 */
	private static final String PayRankPrevWeek_Type = "PayRankPrevWeek";
	private static final String PayRankPrevMonth_Type = "PayRankPrevMonth";
	private static final String ConsumptionRankPrevWeek_Type = "ConsumptionRankPrevWeek";
	private static final String ConsumptionRankPrevMonth_Type = "ConsumptionRankPrevMonth";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_view);
		initTitle();
		initView();
		// getData runs last so every view field is already assigned before any result can reach
		// setView.
		getData();
	}
	
	private void initView() {
		head_icon2 = (CircularImage)findViewById(R.id.head_icon2);
		head_icon2.setOnClickListener(this);
		head_icon = (CircularImage)findViewById(R.id.head_icon);
		head_icon.setOnClickListener(this);
		head_icon3 = (CircularImage)findViewById(R.id.head_icon3);
		head_icon3.setOnClickListener(this);
		
		nick2 = (TextView)findViewById(R.id.nick2);
		nick = (TextView)findViewById(R.id.nick);
		nick3 = (TextView)findViewById(R.id.nick3);
		
		number2 = (TextView)findViewById(R.id.number2);
		number= (TextView)findViewById(R.id.number);
		number3 = (TextView)findViewById(R.id.number3);
		
		chargeWeekFirst = (ViewRankItem)findViewById(R.id.chargeWeekfirstUser);
		chargeWeekSecond = (ViewRankItem)findViewById(R.id.chargeWeeksecondUser);
		chargeWeekThird = (ViewRankItem)findViewById(R.id.chargeWeekthirdUser);
		
		chargeMonthFirst = (ViewRankItem)findViewById(R.id.chargeMonthfirstUser);
		chargeMonthSecond = (ViewRankItem)findViewById(R.id.chargeMonthsecondUser);
		chargeMonthThird = (ViewRankItem)findViewById(R.id.chargeMonththirdUser);
		
		spendWeekFirst = (ViewRankItem)findViewById(R.id.spendWeekfirstUser);
		spendWeekSecond = (ViewRankItem)findViewById(R.id.spendWeeksecondUser);
		spendWeekThird = (ViewRankItem)findViewById(R.id.spendWeekthirdUser);
		
		spendMonthFirst = (ViewRankItem)findViewById(R.id.spendMonthfirstUser);
		spendMonthSecond = (ViewRankItem)findViewById(R.id.spendMonthsecondUser);
		spendMonthThird = (ViewRankItem)findViewById(R.id.spendMonththirdUser);
		
		chargeWeekIcon = (ImageView)findViewById(R.id.payPrevWeek_imageView);
		chargeWeekIcon.setOnClickListener(this);
		chargeMonthIcon = (ImageView)findViewById(R.id.payPrevMonth_imageView);
		chargeMonthIcon.setOnClickListener(this);
		spendWeekIcon = (ImageView)findViewById(R.id.consumptionprevweek_imageView);
		spendWeekIcon.setOnClickListener(this);
		spendMonthIcon = (ImageView)findViewById(R.id.consumptionprevmonth_imageView);
		spendMonthIcon.setOnClickListener(this);
	}
	private void initTitle() {
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "排行榜", true);
		// The left button shows only the back drawable, with its text cleared, and closing the
		// activity is its whole action.
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * beforeAsyncTask does nothing here; afterAsyncTask is the single point where the list is read
	 * from the task and pushed to the views.
	 */
	public void getData() {
		this.task = new AsyncRankTask(this, new RankCallback() {

			@Override
			public void beforeAsyncTask() {

			}

			@Override
			public void afterAsyncTask() {

				listInfo = task.getList();
				setData();
			}
		}, "加载中...", false);
		this.task.execute();
	}

	public void setData() {
		// An empty list leaves every view as the layout inflated it; each entry is handled
		// independently by setView.
		if(listInfo.size()!=0){
			for(int i=0;i<listInfo.size();i++){
				RankInfo info = listInfo.get(i);
				setView(info);
			}
		}
	}

	public void setView(RankInfo info){
		// Any rank_type outside 0 to 4 matches no case and is ignored, as is a null list in any
		// case.
		switch (info.rank_type) {//0：前三名头像，1：周充值，2：月充值，3：周消费，4：月消费
		case 0:				
			if(info.list!=null){
				// Entries past index 2 are visited but match no branch, so only three fill views;
				// a list of two fills first and second and leaves the third slot and
				// threeuid/threeUrl as they were.
				for(int i=0;i<info.list.size();i++){
					if(i == 0){
						UserDisplayInfo userInfo = info.list.get(0);
						firstuid = userInfo.uid;
						firstUrl = userInfo.headUrl;
						putView(userInfo,head_icon,nick,number);
					}
					if(i == 1){
						UserDisplayInfo userInfo = info.list.get(1);
						twouid = userInfo.uid;
						twoUrl = userInfo.headUrl;
						putView(userInfo,head_icon2,nick2,number2);
					}
					if(i == 2){
						UserDisplayInfo userInfo = info.list.get(2);
						threeuid = userInfo.uid;
						threeUrl = userInfo.headUrl;
						putView(userInfo,head_icon3,nick3,number3);
					}
				}
			}
			break;		
		case 1:
			if(info.list!=null){
				// Same place-by-place pattern as case 0, but the row widgets fill themselves
				// through ViewRankItem.setView and no uid or URL is stored for clicks.
				for(int i=0;i<info.list.size();i++){
					if(i == 0){
						UserDisplayInfo userInfo = info.list.get(0);
						chargeWeekFirst.setView(userInfo);
					}
					else if(i == 1){
						UserDisplayInfo userInfo = info.list.get(1);
						chargeWeekSecond.setView(userInfo);
					}else if(i == 2){
						UserDisplayInfo userInfo = info.list.get(2);
						chargeWeekThird.setView(userInfo);
					}
				}
			}
			break;		
		case 2:
			if(info.list!=null){
				for(int i=0;i<info.list.size();i++){
					if(i == 0){
						UserDisplayInfo userInfo = info.list.get(0);
						chargeMonthFirst.setView(userInfo);
					}
					else if(i == 1){
						UserDisplayInfo userInfo = info.list.get(1);
						chargeMonthSecond.setView(userInfo);
					}else if(i == 2){
						UserDisplayInfo userInfo = info.list.get(2);
						chargeMonthThird.setView(userInfo);
					}
				}
			}
			break;		
		case 3:
			if(info.list!=null){
				for(int i=0;i<info.list.size();i++){
					if(i == 0){
						UserDisplayInfo userInfo = info.list.get(0);
						spendWeekFirst.setView(userInfo);
					}
					else if(i == 1){
						UserDisplayInfo userInfo = info.list.get(1);
						spendWeekSecond.setView(userInfo);
					}else if(i == 2){
						UserDisplayInfo userInfo = info.list.get(2);
						spendWeekThird.setView(userInfo);
					}
				}
			}
			break;		
		case 4:
			if(info.list!=null){
				for(int i=0;i<info.list.size();i++){
					if(i == 0){
						UserDisplayInfo userInfo = info.list.get(0);
						spendMonthFirst.setView(userInfo);
					}
					else if(i == 1){
						UserDisplayInfo userInfo = info.list.get(1);
						spendMonthSecond.setView(userInfo);
					}else if(i == 2){
						UserDisplayInfo userInfo = info.list.get(2);
						spendMonthThird.setView(userInfo);
					}
				}		
			}
			break;		
		}
	
	}

	@Override
	public void onClick(View v) {
		// Avatar ids pass the stored uid and head URL for that place; icon ids pass their board's
		// type string; any other id does nothing.
		switch (v.getId()) {		
		case R.id.head_icon2://单击二榜用户头像执行动作
			openUserOtherInfo(twouid,twoUrl);
			break;		
		case R.id.head_icon://单击一榜用户头像执行动作
			openUserOtherInfo(firstuid,firstUrl);
			break;		
		case R.id.head_icon3://单击三榜用户头像执行动作
			openUserOtherInfo(threeuid,threeUrl);
			break;
		case R.id.payPrevWeek_imageView:
			openRankDetailView(PayRankPrevWeek_Type);
			break;
		case R.id.payPrevMonth_imageView:
			openRankDetailView(PayRankPrevMonth_Type);
			break;
		case R.id.consumptionprevweek_imageView:
			openRankDetailView(ConsumptionRankPrevWeek_Type);
			break;
		case R.id.consumptionprevmonth_imageView:
			openRankDetailView(ConsumptionRankPrevMonth_Type);
			break;
		default:
			break;
		}	
	}
	public void putView(UserDisplayInfo userInfo,CircularImage head_icon,TextView nick,TextView number){
		if(!userInfo.headUrl.equals("")){
			if(!userInfo.headUrl.regionMatches(true, 0, "http", 0, 4)){
				userInfo.headUrl ="http://"+userInfo.headUrl; 
			}
			imageLoader.displayImage(userInfo.headUrl.trim(), head_icon,AppStatus.options, null,null);				
		}else{
			if (userInfo.gender == 1) {
				head_icon.setImageResource(R.drawable.user_no);
			} else {
				head_icon.setImageResource(R.drawable.user_no_woman);
			}
		}	
		// A null, empty or literal "null" nickname is replaced by the fixed placeholder name.
		if(userInfo.nick_name!=null&&userInfo.nick_name.length() > 0&&!userInfo.nick_name.equals("null")){
			nick.setText(""+userInfo.nick_name);
		}else{
			nick.setText("神秘人");
		} 
		// num is shown as its plain decimal string.
		number.setText(String.valueOf(userInfo.num));
	}
		@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	/**
	 * getData implements this; afterAsyncTask is where the finished list is read from the task.
	 */
	public interface RankCallback {
		public void beforeAsyncTask();

		public void afterAsyncTask();
	}
	
	/**
	 * rankType becomes the RankType extra that RankDetailActivity reads in onCreate for both its
	 * title and its data request.
	 */
	public void openRankDetailView(String rankType){
	  if(!Utility.TaostCheckConnection(this)){
			Utility.ToastInfo(this, "网络异常，请稍后重试");
			return;
	   }else{
		    Intent intent = new Intent(this, RankDetailActivity.class);
		    intent.putExtra("RankType", rankType);
		    startActivity(intent);
		}
	}
	/**
	 * Type carries the user's uid, sent as Host_tidx, together with the head URL as to_faceurl and
	 * a fixed type string.
	 */
	public void openUserOtherInfo(long Type,String head_url){
 	  if(!Utility.TaostCheckConnection(this)){
	    Utility.ToastInfo(this, "网络异常，请稍后重试");
		return;
	   }else{
	  	 Intent intent = new Intent(this, UserOtherInfoActivity.class);
		 intent.putExtra("Host_tidx", Type);
		 intent.putExtra("to_faceurl", head_url);
		 intent.putExtra("type", "2.3");
		 startActivity(intent);
	   }
	}

}
