/*
 * Runs a full-screen photo pager for one host, fed by an AsynTaskSingList whose callback fetches
 * the photo list and then fills the header and installs the adapter. initView reads the intent
 * extras "Host_tidx", "type" and "position"; type decides what the back button and back key do.
 * initTitle must run before initView, because the load started in initView enables the title's
 * comment button when it finishes. OnPageListener runs last since it uses views bound in initView.
 * Taps on a photo toggle the header through myHandler, and a delayed post hides it three seconds
 * after creation.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.UserPhoto;
import whisper.exception.NetAPIException;
import whisper.task.AsynTaskSingList;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.FaceOrItemUtil;
import whisper.util.Utility;
import whisper.view.TitleView;

/**
 * Full-screen viewer for a host's photos, opened at the intent's "position". The header (name,
 * avatar) comes from the first photo, while date, location and description follow the selected
 * page.
 */
public class LifeShowPage extends FragmentActivity {

	private RelativeLayout viewPagerContainer = null;
	private ViewPager view_pager;
	private String type = null;
	private long hostidx;
	private List<UserPhoto> result = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int isaudit = 1;
	private static TitleView title = null;
	private Button lookmore = null;
	private RelativeLayout head;
	private ImageView photoIcon;
	private TextView username;
	private TextView time;
	private ImageView locationImage;
	private TextView locationInfo;
	private TextView personalIntroduction;
	private ProgressBar progressBar;
	/**
	 * False means the next photo tap shows the header and description, true means it hides them.
	 */
	private boolean isClick = false;
	/**
	 * Page to open on, taken from the intent and applied in onFinish once the adapter exists.
	 */
	private int Itemposition = 0;
	private AsynTaskSingList asyncDataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lifeshowpage);
		initTitle();
		initView();
		OnPageListener();
	}

	private void OnPageListener() {
		viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return view_pager.dispatchTouchEvent(event);
			}
		});
		// onFinish fills the header from photo 0, so details for other photos appear only when a
		// page change is reported here.
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * Points the comment button at the selected photo and shows its details.
			 */
			@Override
			public void onPageSelected(final int position) {
				// Replaces the listener set in initTitle, so the comment button targets the
				// selected photo; position is captured per selection.
				title.getRightButton().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("photoid", result.get(position).getId());
						intent.putExtra("ownerid", hostidx);
						intent.setClass(LifeShowPage.this,
								CommentImageActivity.class);
						startActivity(intent);
					}
				});

				// Location and date follow the selected page.
				if (result.get(position).getPlace() != null) {
					locationImage.setVisibility(View.VISIBLE);
					locationInfo.setText(""
							+ result.get(position).getPlace());
				} else {
					locationImage.setVisibility(View.GONE);
					locationInfo.setText("");
				}
				
				// If parsing throws NetAPIException, ct stays the current time, so today's date is
				// shown.
				if (result.get(position).getDatecreated() != null
						&& !result.get(position).getDatecreated().equals("null")) {

					Date ct = new Date();
					try {
						ct = Utility.parseDate(result.get(position).getDatecreated()
								.toString(), "yyyy-mm-dd");

					} catch (NetAPIException e) {
						e.printStackTrace();
					}
					String ctime = Utility.formatDate(ct, "yyyy-mm-dd");
					time.setText(ctime);
				} else {
					time.setText("2015-01-20");
				}

				// The server's literal string "null" counts as no description and clears the text.
				if (!result.get(position).getDescription().toString()
						.equals("null")
						&& !result.get(0).getDescription().toString()
								.equals(null)) {
					Spanned spannedTitleText = null;

					try {
						String txt = result.get(position).getDescription()
								.toString();
						DebugLog.e("LifeShowPage", "====" + txt);
						String str = FaceOrItemUtil.replaceFace(
								LifeShowPage.this, txt);
						// faceImageGetter turns each image source in the replaced text into a
						// drawable; if anything here throws, spannedTitleText stays null and the
						// view is cleared.
						spannedTitleText = Html.fromHtml(str, faceImageGetter,
								null);
						DebugLog.e("LifeShowPage", "spannedTitleText :"
								+ spannedTitleText.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					personalIntroduction.setText(spannedTitleText);
				} else {
					personalIntroduction.setText("");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (viewPagerContainer != null) {
					viewPagerContainer.invalidate(); // make the
														// viewPagerContainer
														// to request the onDraw
														// method
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The adapter is set only in onFinish after the list is checked non-empty, so result
			// is present here.
			return result.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getApplicationContext());

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Alternates per tap: with isClick false the tap sends 1 to show the header;
					// the next tap sends 0 to hide it.
					if (isClick) {
						isClick = false;
						myHandler.obtainMessage(0).sendToTarget();
					} else {
						isClick = true;
						myHandler.obtainMessage(1).sendToTarget();
					}
				}
			});
			((ViewPager) container).addView(imageView);

			String photourl = result.get(position).getPhotourl();

			imageLoader.displayImage(photourl.trim(), imageView,
					AppStatus.options, null, null);

			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((ImageView) object);
		}
	}

	private AsynTaskSingList.Callback asynTaskSingList = new AsynTaskSingList.Callback() {

		@Override
		public void onStart() {
			try {
				result = ChatRoomAPI.getInstance().getUserPhotos(hostidx,
						2, isaudit, 1, 20);

				if (result != null) {
					result.size();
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
			// On a failed or empty load the comment button stays unclickable and no adapter is
			// set, so the pager stays empty.
			if (result == null || result.isEmpty()) {
				return;
			}
			// Undoes the setClickable(false) from initTitle now that result.get(0) exists for the
			// comment button.
			title.getRightButton().setClickable(true);
			if (result.get(0) != null
					&& !TextUtils.isEmpty(result.get(0).getNickname())) {
				username.setText(result.get(0).getNickname().toString());
			}

			if (result.get(0).getDatecreated() != null
					&& !result.get(0).getDatecreated().equals("null")) {

				Date ct = new Date();
				try {
					ct = Utility.parseDate(result.get(0).getDatecreated()
							.toString(), "yyyy-mm-dd");

				} catch (NetAPIException e) {
					e.printStackTrace();
				}
				String ctime = Utility.formatDate(ct, "yyyy-mm-dd");
				time.setText(ctime);
			} else {
				time.setText("2015-01-20");
			}

			lookmore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the grid of that user's photos, passing the owner's id as "otherid".
					Intent picIntent = new Intent();
					picIntent.setClass(LifeShowPage.this,
							PicturesGridviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("otherid", Long.valueOf(result.get(0).getUseridx()));
					picIntent.putExtras(bundle);
					startActivity(picIntent);

				}
			});

			if (result.get(0).getPlace() != null) {
				locationImage.setVisibility(View.VISIBLE);
				locationInfo.setText(""
						+ result.get(0).getPlace());
			} else {
				locationImage.setVisibility(View.GONE);
				locationInfo.setText("");
			}

			String faceUrl = result.get(0).getFaceurl().toString();
			if (faceUrl != null && !faceUrl.equals("")) {
				if (!faceUrl.regionMatches(true, 0, "http", 0, 4)) {
					faceUrl = "http://" + faceUrl;
				}
				imageLoader.displayImage(faceUrl.trim(), photoIcon,
						AppStatus.options);

			} else {
				// With no avatar URL, sex 1 gets user_no and any other value gets user_no_woman.
				if (result.get(0).getSex() == 1) {
					photoIcon.setImageResource(R.drawable.user_no);
				} else {
					photoIcon.setImageResource(R.drawable.user_no_woman);
				}
			}

			if (!result.get(0).getDescription().toString().equals("null")
					&& !result.get(0).getDescription().toString()
							.equals(null)) {
				Spanned spannedTitleText = null;

				try {
					String txt = result.get(0).getDescription().toString();
					String str = FaceOrItemUtil.replaceFace(LifeShowPage.this,
							txt);
					spannedTitleText = Html.fromHtml(str, faceImageGetter, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				personalIntroduction.setText(spannedTitleText);
			} else {
				personalIntroduction.setText("");
			}

			view_pager.setAdapter(new MyPagerAdapter());
			// Keeps all pages alive; then the pager jumps to the tapped position, which reports a
			// page change only if it differs from page 0.
			view_pager.setOffscreenPageLimit(result.size());
			view_pager.setCurrentItem(Itemposition);
		}

	};

	// Face Image Getter
	private Html.ImageGetter faceImageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source text is read as a drawable resource id and drawn as a 28 dp square; on
			// OutOfMemoryError it asks for a GC and returns null.
			int id = Integer.parseInt(source);
			Drawable drawable = null;
			try {
				drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, Utility.dip2px(LifeShowPage.this, 28.0F),
						Utility.dip2px(LifeShowPage.this, 28.0F));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return drawable;
		}
	};

	private void initView() {
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		viewPagerContainer = (RelativeLayout) findViewById(R.id.pager_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		view_pager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.page_margin));
		// Read as an int, matching the int that LifePictures puts under this key.
		hostidx = getIntent().getExtras().getInt("Host_tidx");
		type = getIntent().getExtras().getString("type");
		// Viewing one's own photos passes -1 as isaudit to getUserPhotos; everyone else's use 1.
		if (hostidx == AppStatus.MYIDX) {
			isaudit = -1;
		}
		Itemposition = getIntent().getExtras().getInt("position");
		head = (RelativeLayout) findViewById(R.id.userinfo_Head);
		photoIcon = (ImageView) findViewById(R.id.item_head_icon);
		username = (TextView) findViewById(R.id.item_username);
		time = (TextView) findViewById(R.id.item_time);
		locationImage = (ImageView) findViewById(R.id.item_location_image);
		locationInfo = (TextView) findViewById(R.id.item_location);
		lookmore = (Button) findViewById(R.id.look_more);
		personalIntroduction = (TextView) findViewById(R.id.person_introduction);
		// Stops a load still running before starting a new one, so only one callback fills result.
		if (asyncDataLoader != null
				&& asyncDataLoader.getStatus() == AsyncTask.Status.RUNNING)
			asyncDataLoader.cancel(true);
		// The progress bar is handed to the task, which owns its display during loading.
		asyncDataLoader = new AsynTaskSingList(asynTaskSingList, progressBar);
		asyncDataLoader.execute();

		// Hides the header and description three seconds after creation whether or not the load is
		// done; isClick stays false, so the next tap shows them again.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				head.setVisibility(View.GONE);
				personalIntroduction.setVisibility(View.GONE);

			}
		}, 3000);
	}

	private void initTitle() {
		title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "靓照"
						.toString(), true, true, "评论");
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getRightButton().setBackgroundResource(R.drawable.top_right);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title
				.getRightButton().getLayoutParams();
		// The comment button is pinned right and centred, sized in dp: at density 2.0 it becomes
		// 102 by 72 pixels.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		float density = this.getResources().getDisplayMetrics().density;
		params.width = (int) (51 * density);
		params.height = (int) (36 * density);
		title.getRightButton().setTextSize((float) (18));
		title.getRightButton().setLayoutParams(params);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "chatroom" relaunches the chat room's intent before finishing, and still
				// finishes if that throws; "1" just finishes.
				if (type.equals("chatroom")) {
					try {
						startActivity(AppStatus.chatroomApplication
								.getIntent());
						LifeShowPage.this.finish();
					} catch (Exception e) {
						LifeShowPage.this.finish();
					}
				} else if (type.equals("1")) {
					LifeShowPage.this.finish();
				}
			}

		});
		// Until a page is selected, comments go to the first photo; this stays unclickable until
		// onFinish has a non-empty list.
		title.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("photoid", result.get(0).getId());
				intent.putExtra("ownerid", hostidx);
				intent.setClass(LifeShowPage.this, CommentImageActivity.class);
				startActivity(intent);
			}
		});
		title.getRightButton().setClickable(false);
	}

	// shows (1) or hides (0) the user header and description
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 hides and 1 shows both views; onClick in the adapter sends these, and other codes
			// are ignored.
			switch (msg.what) {
			case 0:
				head.setVisibility(View.GONE);
				personalIntroduction.setVisibility(View.GONE);
				break;
			case 1:
				head.setVisibility(View.VISIBLE);
				personalIntroduction.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is handled; the event still goes on to super, so
		// default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (type.equals("chatroom")) {
				try {
					startActivity(AppStatus.chatroomApplication.getIntent());
					finish();
				} catch (Exception e) {
					finish();
				}
			} else if (type.equals("1")) {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
