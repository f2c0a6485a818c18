/*
 * Lists one full ranking board chosen by the RankType extra. onCreate reads that extra, finds the
 * list and the no-data layout, starts an AsyncDetailRankTask with the type and then sets the title
 * from the same type. The task's callbacks show and cancel a loading dialog. afterTask takes the
 * task's RankInfo, and setView either reveals the no-data layout when its list is null or binds a
 * ViewAdapter over mRankInfo.list. Each row shows a nickname, a uid, a place badge and an avatar
 * loaded through the shared ImageLoader.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import whisper.entity.RankInfo;
import whisper.task.AsyncDetailRankTask;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.CircularImage;
import whisper.view.TitleView;

public class RankDetailActivity extends FragmentActivity {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts as an empty RankInfo and is replaced in afterTask; the adapter reads its list on
	 * every call, so it is created only after that replacement.
	 */
	private RankInfo mRankInfo;
	private ListView detailListView;
	private ViewAdapter viewAdapter;
	private RelativeLayout nodata_relative;
	private String mRankType;
	private AsyncDetailRankTask task;
	private static final String PayRankPrevWeek_Type = "PayRankPrevWeek";
	private static final String PayRankPrevMonth_Type = "PayRankPrevMonth";
	private static final String ConsumptionRankPrevWeek_Type = "ConsumptionRankPrevWeek";
	private static final String ConsumptionRankPrevMonth_Type = "ConsumptionRankPrevMonth";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_detail_view);
		mRankInfo = new RankInfo();
		// Compared in initTitle against the four type constants and also handed to the task to
		// choose which board is fetched.
		mRankType = getIntent().getExtras().getString("RankType");
		detailListView = (ListView)findViewById(R.id.list_detail_view);
		nodata_relative = (RelativeLayout)findViewById(R.id.nodata_relative);
		// The title depends only on mRankType, not on loaded data, so calling it after getData
		// still sets it before any result arrives.
		getData();
		initTitle();
	}

	private void initTitle() {
		String titleStr = null;
		// A type matching none of the four constants leaves titleStr null, and that null goes to
		// TitleView unchanged.
		if(mRankType.equals(PayRankPrevWeek_Type)){
			titleStr = "本周充值榜";
		}else if(mRankType.equals(PayRankPrevMonth_Type)){
			titleStr = "本月充值榜";
		}else if(mRankType.equals(ConsumptionRankPrevWeek_Type)){
			titleStr = "本周消费榜";
		}else if(mRankType.equals(ConsumptionRankPrevMonth_Type)){
			titleStr = "本月消费榜";
		}
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), titleStr, true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void getData(){
		 task = new AsyncDetailRankTask(this,mRankType,new TaskCallback() {
			
			@Override
			public void beforeTask() {
				Utility.showLoadingDialog(RankDetailActivity.this);
			}
			
			@Override
			public void afterTask() {
				Utility.cancelLoadingDialog();
				mRankInfo = task.getRankList();
				DebugLog.e("rankdebug", "mRankInfo.list =>"+mRankInfo.list);
				setView();
			}
		});
		this.task.execute(10);
	}
	
	public void setView(){
		// Only a null list shows the no-data layout; an empty but non-null list still gets an
		// adapter and yields an empty ListView.
		if(mRankInfo.list==null){
			detailListView.setVisibility(View.GONE);
			nodata_relative.setVisibility(View.VISIBLE);
		}else{
			viewAdapter = new ViewAdapter();
			detailListView.setAdapter(viewAdapter);
			viewAdapter.notifyDataSetChanged();
		}
	}
	
	public class ViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount and getItem read mRankInfo.list directly each time, so the adapter follows
			// whatever list that field currently holds.
			return mRankInfo.list.size();
		}

		@Override
		public Object getItem(int position) {
			return mRankInfo.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates rank_detail_item and keeps its child views in
			// a Viewhodler tag, a reused row takes the holder back from its tag, and setItemView
			// then rewrites every shown field so nothing from the earlier position lingers.
			final Viewhodler viewhodler; 
			if(convertView == null){
				viewhodler = new Viewhodler();
				convertView = LayoutInflater.from(RankDetailActivity.this).inflate(R.layout.rank_detail_item, null);
				viewhodler.nick = (TextView) convertView.findViewById(R.id.nick);
				viewhodler.uid = (TextView) convertView.findViewById(R.id.uid);
				viewhodler.head = (CircularImage) convertView.findViewById(R.id.head);
				viewhodler.image_num = (TextView)convertView.findViewById(R.id.image_num);
				viewhodler.taskimage_num = (ImageView)convertView.findViewById(R.id.taskimage_num);
				convertView.setTag(viewhodler);
			}else{
				viewhodler = (Viewhodler)convertView.getTag();
			}
			setItemView(viewhodler, position);
			return convertView;
		}
		private void setItemView(final Viewhodler viewhodler, int position) {
			if(mRankInfo.list.get(position).nick_name!=null
					&&mRankInfo.list.get(position).nick_name.length() > 0&&!mRankInfo.list.get(position).nick_name.equals("null")){
				viewhodler.nick.setText(""+mRankInfo.list.get(position).nick_name);
			}else{
				viewhodler.nick.setText("神秘人");
			}
			viewhodler.uid.setText("IDX："+mRankInfo.list.get(position).uid);
			// Places 0 to 2 show the rank_1 to rank_3 drawables and hide the text badge; from
			// position 3 on, the text shows position+1, e.g. position 3 shows 4.
			if(position == 0){
				viewhodler.image_num.setVisibility(View.GONE);
				viewhodler.taskimage_num.setImageDrawable(RankDetailActivity.this.getResources().getDrawable(R.drawable.rank_1));
				viewhodler.taskimage_num.setVisibility(View.VISIBLE);
			}else if(position==1){
				viewhodler.image_num.setVisibility(View.GONE);
				viewhodler.taskimage_num.setImageDrawable(RankDetailActivity.this.getResources().getDrawable(R.drawable.rank_2));
				viewhodler.taskimage_num.setVisibility(View.VISIBLE);
			}else if(position==2){
				viewhodler.image_num.setVisibility(View.GONE);
				viewhodler.taskimage_num.setImageDrawable(RankDetailActivity.this.getResources().getDrawable(R.drawable.rank_3));
				viewhodler.taskimage_num.setVisibility(View.VISIBLE);
			}else if(position > 2){
				viewhodler.taskimage_num.setVisibility(View.GONE);
				viewhodler.image_num.setVisibility(View.VISIBLE);
				viewhodler.image_num.setText(""+(position+1));
			}
			// The null and length checks cover the empty case; the equals("") test adds nothing.
			if (mRankInfo.list.get(position).headUrl != null
					&& mRankInfo.list.get(position).headUrl.length() > 0&&!mRankInfo.list.get(position).headUrl.equals("")) {
				if(!mRankInfo.list.get(position).headUrl.regionMatches(true, 0, "http", 0, 4)){
					mRankInfo.list.get(position).headUrl ="http://"+mRankInfo.list.get(position).headUrl; 
				}
				// The listener sets user_no when loading starts and when it fails, so a recycled
				// row never keeps the previous row's avatar while waiting; on completion the
				// loader's image stays.
				imageLoader.displayImage(mRankInfo.list.get(position).headUrl, viewhodler.head,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						viewhodler.head.setImageResource(R.drawable.user_no);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						viewhodler.head.setImageResource(R.drawable.user_no);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
			} else {
				// Without a URL the placeholder is always user_no, with no gender choice here.
				viewhodler.head.setImageResource(R.drawable.user_no);
			}
		}

		/**
		 * Holds a row's child views so a recycled row can be refilled without looking them up
		 * again.
		 */
		class Viewhodler {
			private TextView image_num;
			private ImageView taskimage_num;
			private TextView nick;// 昵称
			private CircularImage head;// 头像
			private TextView uid;// uid
			private TextView number;
		}
		
	}
	
	/**
	 * getData implements this: beforeTask shows the loading dialog, and afterTask cancels it,
	 * stores the result and binds the list.
	 */
	public interface TaskCallback {
		public void beforeTask();
		
		public void afterTask();
	}
}
