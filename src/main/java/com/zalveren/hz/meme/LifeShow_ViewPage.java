/*
 * Fetches a host's photo list and shows each photo as a swipeable page; tapping a page opens
 * LifeShowPage at that photo. onCreateView reads the host id from the activity's intent and binds
 * the views, then onActivityCreated starts an AsynTaskSingList whose callback does the work. Its
 * onStart fills the shared result list from ChatRoomAPI, and its onFinish builds MyPagerAdapter
 * from that list. viewPager must already be bound by getView before onFinish runs, since onFinish
 * sets the adapter on it.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.UserPhoto;
import whisper.task.AsynTaskSingList;
import whisper.util.ChatRoomAPI;

public class LifeShow_ViewPage extends Fragment {

	private ViewPager viewPager; // 页卡内容
	private View view;
	private RelativeLayout viewPagerContainer;

	int isaudit = 1;
	/**
	 * Read from the long extra "Host_tidx" and cast to int, then sent back to LifeShowPage as an
	 * int extra under the same key.
	 */
	private int hostidx; // 当前主播id

	private TextView textprogressBar;

	List<Bitmap> bm = null;
	/**
	 * Shared between the loader callback and the adapter; null means the fetch failed or has not
	 * finished, and the adapter then reports zero pages.
	 */
	private List<UserPhoto> result = null;

	private ImageView image_next;

	private LinearLayout linearlayout_lifeShow;

	private ImageView imageView;// 主播图片

	private AsynTaskSingList asyncDataLoader;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private AsynTaskSingList.Callback asynTaskSingList = new AsynTaskSingList.Callback() {

		@Override
		public void onPrepare() {

		}

		// 访问网络获取直播间主播图片
		@Override
		public void onStart() {
			try {
				// Any exception here resets result to null, so the pager ends up empty instead of
				// showing a partial list.
				result = ChatRoomAPI.getInstance().getUserPhotos(hostidx, 2,
						isaudit, 1, 20);
				if (result != null) {
				}

			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
		}

		@Override
		public void onFinish() {
			try {
				// The offscreen limit equals the page count, so every page stays instantiated (for
				// example, 5 photos gives a limit of 5); a null result makes this throw, which is
				// caught and only logged.
				viewPager.setAdapter(new MyPagerAdapter(getActivity()));

				viewPager.setOffscreenPageLimit(result.size());

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.page_lifeshow, container, false);

		// The host id is read only while the fragment is attached, because it comes from the
		// hosting activity's intent extras.
		if (isAdded()) {

			// 当前主播id
			hostidx = (int) this.getActivity().getIntent().getExtras()
					.getLong("Host_tidx");

			getView(view);

		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A loader still running from an earlier call is cancelled first, so only one callback
		// writes result at a time.
		if (asyncDataLoader != null
				&& asyncDataLoader.getStatus() == AsyncTask.Status.RUNNING) {
			asyncDataLoader.cancel(true);
		}

		asyncDataLoader = new AsynTaskSingList(asynTaskSingList);

		asyncDataLoader.execute();

	}

	/**
	 * 获取页面view
	 * 
	 * @param view
	 */
	private void getView(View view) {
		linearlayout_lifeShow = (LinearLayout) view
				.findViewById(R.id.linearlayout_lifeShow);

		textprogressBar = (TextView) view.findViewById(R.id.textprogressBar);

		textprogressBar.setVisibility(View.GONE);

		viewPager = (ViewPager) view.findViewById(R.id.view_pager);

		viewPagerContainer = (RelativeLayout) view
				.findViewById(R.id.pager_layout);
		viewPagerContainer.setVisibility(View.VISIBLE); // 设置页卡外部的布局可见

		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));

		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();

		viewPager.setOnPageChangeListener(myOnPageChangeListener);

		// Touches anywhere in the surrounding container are forwarded to the pager, so a swipe on
		// the container's area also changes pages.
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return viewPager.dispatchTouchEvent(event);
			}
		});

		image_next = (ImageView) view.findViewById(R.id.lifeshow_next);
		image_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves exactly one page to the right, the same as a swipe.
				viewPager.arrowScroll(View.FOCUS_RIGHT);
			}
		});

	}

	/**
	 * 页卡改变Listener
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当前显示的是第几页
		public void onPageSelected(int position) {

		}

		/**
		 * The container is redrawn on every scroll step so that content it draws around the pager
		 * stays in step with the pages.
		 */
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate();// 重绘 父组件
			}

		}

		// ViewPager切换事件
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * PagerAdapter
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {
		private Context mContext;

		public MyPagerAdapter(Context context) {
			super();
			this.mContext = context;
		}

		/**
		 * 返回页卡的个数
		 */
		@Override
		public int getCount() {
			// Besides counting, this hides linearlayout_lifeShow when the list is empty and shows
			// it otherwise; a null list returns 0 and leaves visibility unchanged.
			if (result != null) {

				if (result.size() == 0) {

					linearlayout_lifeShow.setVisibility(View.GONE);

					return 0;

				} else {

					linearlayout_lifeShow.setVisibility(View.VISIBLE);

					return result.size();

				}

			}

			return 0;

		}

		/**
		 * 判断视图
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 页卡初始化
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// The imageView field is overwritten for every page created, so it only ever refers to
			// the latest page; the click listener uses the final position captured here.
			imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LifeShowPage.class);
					intent.putExtra("type", "chatroom");

					intent.putExtra("Host_tidx", hostidx);
					intent.putExtra("position", position);
					startActivity(intent);

				}
			});

			// The URL is trimmed before loading, and the view is inserted at the index equal to
			// its page position.
			imageLoader.displayImage(
					result.get(position).getPhotourl().trim(), imageView,
					AppStatus.options, null, null);

			((ViewPager) container).addView(imageView, position);

			// The returned view itself is the page key, which is why isViewFromObject compares by
			// identity.
			return imageView;
		}

		// 删除图片
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

	}

}
