/*
 * Lists friend conversations from a private copy of ChatEntity items, one recycled row per entry.
 * getView reuses convertView together with its CacheView tag, and setItemView fills the row. It
 * loads the avatar through the shared image loader and sets the name, the unread badge and a date
 * or time stamp. The last message is shown with face images resolved by faceImageGetter. Tapping
 * an avatar opens UserOtherInfoActivity for that contact once a network check passes.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.util.FaceOrItemUtil;
import whisper.util.Utility;

public class FriendMsgFragmentAdapter extends BaseAdapter
{

	private List<ChatEntity> mList = new ArrayList<ChatEntity>();
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by all instances. Empty or failed URIs show user_no_woman, and RGB_565 uses half the
	 * memory per pixel of ARGB_8888 but has no alpha.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_no_woman)
			.showImageOnFail(R.drawable.user_no_woman)
			.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public FriendMsgFragmentAdapter(Context context, List<ChatEntity> mList)
	{
		this.mContext = context;
		this.mList.addAll(mList);
		db = new PDataBase(mContext);
	}

	private PDataBase db = null;

	public List<ChatEntity> getList()
	{
		return mList;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CacheView cacheView;
		// Only a new row is inflated and has its views looked up; a recycled row takes them from
		// its tag, so setItemView has to reset every shown field to avoid stale data.
		if (convertView == null)
		{
			cacheView = new CacheView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.messagefragment_item, null);
			cacheView.head_image = (CircularImage) convertView
					.findViewById(R.id.head_image);
			cacheView.pay_status = (ImageView) convertView
					.findViewById(R.id.pay_status);
			cacheView.name = (TextView) convertView.findViewById(R.id.tv_name);
			cacheView.num = (TextView) convertView
					.findViewById(R.id.tv_msg_num);
			cacheView.text = (TextView) convertView.findViewById(R.id.tv_text);
			cacheView.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(cacheView);
		} else
		{
			cacheView = (CacheView) convertView.getTag();
		}
		setItemView(cacheView, position);
		return convertView;
	}

	private void setItemView(final CacheView cacheView, final int position)
	{
		// 主页头像设置
		String photoUrl = mList.get(position).getHead_url();

		// A null or empty URL shows a default head chosen by the logged-in user's sex, not the
		// contact's: sex 1 gets user_no_woman, others get user_no.
		if (photoUrl == null || photoUrl.equals(""))
		{
			if (AppStatus.m_LoginUserInfo.getSex() == 1)
				cacheView.head_image.setImageResource(R.drawable.user_no_woman);
			else
				cacheView.head_image.setImageResource(R.drawable.user_no);
		} else
		{
			// A URL shorter than four characters makes substring throw here, and nothing in this
			// method catches it.
			String scheme = photoUrl.substring(0, 4);

			if (!scheme.equalsIgnoreCase("http"))
			{
				photoUrl = "http://" + photoUrl;
			}

			imageLoader.displayImage(photoUrl.trim(), cacheView.head_image,
					options, new ImageLoadingListener()
					{
						// The placeholder is shown while loading and on failure; on success the
						// loader sets the bitmap itself.
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							cacheView.head_image.setImageResource(R.drawable.user_no_woman);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
							cacheView.head_image.setImageResource(R.drawable.user_no_woman);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap arg2)
						{

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1)
						{

						}
					});
		}

		cacheView.name.setText(mList.get(position).getName());

		// The badge is hidden for zero or negative counts, which also clears it on a recycled row.
		if (mList.get(position).getUnreadSum() > 0)
		{
			cacheView.num.setText(mList.get(position).getUnreadSum() + "");
			cacheView.num.setVisibility(View.VISIBLE);
		} else
		{
			cacheView.num.setVisibility(View.GONE);
		}

		// createtime must be a decimal string of epoch milliseconds; anything else throws
		// NumberFormatException.
		long timestemp = Long.valueOf((mList.get(position).getCreatetime()));
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(timestemp));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);

		mCalendar.setTime(new Date(System.currentTimeMillis()));
		int curYear = mCalendar.get(Calendar.YEAR);
		int curMonth = mCalendar.get(Calendar.MONTH);
		int curDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		// Earlier days get the full date, while today and any later time get only hours and
		// minutes: yesterday at 09:30 shows as that date in yyyy-MM-dd, and today at 09:30 shows
		// 09:30. Year is compared first, then month, then day; comparing days alone would treat
		// the 5th of a later month as earlier than the 20th.
		if (year < curYear)
		{
			cacheView.time.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
		} else if (year == curYear)
		{
			if (month < curMonth)
			{
				cacheView.time
						.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
			} else if (month == curMonth)
			{
				if (day < curDay)
				{
					cacheView.time.setText(Utility.formatDate(timestemp,
							"yyyy-MM-dd"));
				} else
				{
					cacheView.time
							.setText(Utility.formatDate(timestemp, "HH:mm"));
				}
			} else
			{
				cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
			}
		} else
		{
			cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
		}

		Spanned spannedTitleText = null;
		String msg = mList.get(position).getMsg();
		// The greedy pattern removes everything from a line's start through its last ".bmp,", so
		// "a.bmp,b.bmp,hi" becomes "hi". A null msg throws before the try.
		String regStr = ".+\\.bmp,";
		String txt = msg.replaceAll(regStr, "");

		try
		{
			// If conversion fails, spannedTitleText stays null and the text view is cleared.
			msg = FaceOrItemUtil.replaceFace(mContext, txt);
			spannedTitleText = Html.fromHtml(msg, faceImageGetter, null);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		cacheView.text.setText(spannedTitleText);

		// A new listener is set on every bind, so a recycled row opens the contact at its current
		// position.
		cacheView.head_image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Clicks on the entry with this fixed name do nothing.
				if (mList.get(position).getName()
						.equals("么么小秘书"))
				{

				} else
				{
					if (!Utility
							.TaostCheckConnection(mContext))
					{
						Utility.ToastInfo(mContext,
								"网络异常，请稍后重试");
					} else
					{
						Intent intent = new Intent(mContext,
								UserOtherInfoActivity.class);
						// getHead_url is read again here, not the prefixed local photoUrl; tid
						// goes along as Host_tidx.
						intent.putExtra("type", "1");
						intent.putExtra("to_faceurl", mList.get(position)
								.getHead_url());
						intent.putExtra("Host_tidx", mList.get(position)
								.getTid());
						mContext.startActivity(intent);
					}
				}
			}
		});
	}

	// 消息的表情以及图片等的处理
	private android.text.Html.ImageGetter faceImageGetter = new android.text.Html.ImageGetter()
	{

		@Override
		public Drawable getDrawable(String source)
		{
			// The source must parse as an int resource id. The face is bounded to 28 dp square,
			// and null is returned on OutOfMemoryError.
			int id = Integer.parseInt(source);
			Drawable d = null;
			try
			{
				d = mContext.getResources().getDrawable(id);
				d.setBounds(0, 0, Utility.dip2px(mContext, 28),
						Utility.dip2px(mContext, 28));
			} catch (OutOfMemoryError e)
			{
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	static class CacheView
	{
		private CircularImage head_image;
		private ImageView pay_status;
		private TextView name;
		private TextView num;
		private TextView text;
		private TextView time;
	}
}
