/*
 * Shows a host's photos as a swipeable strip and opens the full-screen viewer when one is tapped.
 * onCreateView reads the host id from the hosting activity's intent and binds the views.
 * onActivityCreated then starts an AsynTaskSingList whose callback fetches the photo list into
 * result and, in onFinish, installs MyPagerAdapter over it. The adapter, the page listener and the
 * callback share result, hostidx and the bound views, so the views must be bound before the load
 * finishes. The adapter's count also decides whether the whole photo section is shown.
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
import whisper.util.DebugLog;

public class LifePictures extends Fragment {

	/**
	 * Passed to getUserPhotos; onStart sets it to -1 when the host is the current user
	 * (AppStatus.MYIDX), otherwise it stays 1.
	 */
	int isaudit = 1;
	List<Bitmap> bm = null;
	private List<UserPhoto> result = null;
	private TextView textprogressBar;
	private RelativeLayout viewPagerContainer;
	private ViewPager viewPager;
	private ImageView imageView;
	private int hostidx;
	private ImageView image_next;

	private View view;
	private LinearLayout linearlayout_lifeShow;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private AsynTaskSingList asyncDataLoader;

	public LifePictures() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
			view = inflater.inflate(R.layout.page_lifeshow, container, false);
			
			// The host id and views are set only while attached, since both need getActivity();
			// the extra is read as a long and narrowed to int.
			if(isAdded()){
				hostidx = (int) getActivity().getIntent().getExtras()
						.getLong("Host_tidx");
				getView(view);
			}
				return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (asyncDataLoader != null
				&& asyncDataLoader.getStatus() == AsyncTask.Status.RUNNING)
			asyncDataLoader.cancel(true);
		// Started here, after onCreateView has bound viewPager, because onFinish sets the adapter
		// on it; an earlier load still running is cancelled first.
		asyncDataLoader = new AsynTaskSingList(asynTaskSingList);
		asyncDataLoader.execute();
	}
	
	
	private void getView(View view){
		linearlayout_lifeShow = (LinearLayout) view
				.findViewById(R.id.linearlayout_lifeShow);
		textprogressBar = (TextView) view
				.findViewById(R.id.textprogressBar);
		textprogressBar.setVisibility(View.GONE);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		viewPagerContainer = (RelativeLayout) view
				.findViewById(R.id.pager_layout);
		viewPagerContainer.setVisibility(View.VISIBLE);
		viewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));

		MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener(); // 页卡切换监听
		viewPager.setOnPageChangeListener(myOnPageChangeListener);
		// touches on the viewPagerContainer are forwarded to the viewPager
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return viewPager.dispatchTouchEvent(event);
			}
		});
		image_next = (ImageView) view.findViewById(R.id.lifeshow_next);
		image_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the pager one page forward, the same as swiping to the next photo.
				viewPager.arrowScroll(View.FOCUS_FORWARD);

			}
		});
	}

	public class MyPagerAdapter extends PagerAdapter {

		private Context mContext; // 上下文

		public MyPagerAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Counting also toggles the section: a null result gives 0 and leaves visibility
			// alone, an empty list hides linearlayout_lifeShow and gives 0, and three photos show
			// it and give 3.
			int ncount = 0;
			if (result != null) {
				if (result.size() == 0) {
					linearlayout_lifeShow.setVisibility(View.GONE);
				} else {
					linearlayout_lifeShow.setVisibility(View.VISIBLE);
					ncount = result.size();
				}
			}
			return ncount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets its own ImageView and click listener; the fragment's imageView field
			// only keeps the most recently built one.
			imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the full-screen viewer at the tapped photo; type "1" makes its back
					// handling simply finish, and the host id goes in as an int, which
					// LifeShowPage reads with getInt.
					Intent intent = new Intent(getActivity(),
							LifeShowPage.class);
					intent.putExtra("type", "1");
					intent.putExtra("Host_tidx", hostidx);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			((ViewPager) container).addView(imageView, position);

			String photourl = result.get(position).getPhotourl();
			
			// The URL is trimmed so surrounding whitespace from the server does not break loading.
			imageLoader.displayImage(photourl.trim(), imageView,
					AppStatus.options, null, null);
			
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if (viewPagerContainer != null) {
				viewPagerContainer.invalidate(); // make the viewPagerContainer
													// to request the onDraw
													// method
			}
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

	private AsynTaskSingList.Callback asynTaskSingList = new AsynTaskSingList.Callback() {

		@Override
		public void onStart() {
			try {
				if (hostidx == (int) AppStatus.MYIDX) {
					isaudit = -1;
				}
				result = ChatRoomAPI.getInstance().getUserPhotos(hostidx,
						2, isaudit, 1, 20);

				// A null list is only logged; the adapter then reports 0 pages.
				if (result == null) {
					DebugLog.i("LifePictures", "获取 gallery 相片失败");
				}
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}

		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			try {
				viewPager.setAdapter(new MyPagerAdapter(getActivity()));
				// Keeps every page alive so swiping back does not rebuild images; a null result
				// throws here after the adapter is already set, and the catch leaves an empty
				// pager.
				viewPager.setOffscreenPageLimit(result.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};


}
