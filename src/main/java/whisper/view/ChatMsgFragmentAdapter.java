/*
 * Binds a list of ChatEntity conversations to list rows showing avatar, name, unread badge, time
 * and message preview. getView inflates or reuses a row with its CacheView holder, and setItemView
 * then refills the widgets it uses from the entry at that position, since recycled rows still hold
 * another entry's values. Message text goes through FaceOrItemUtil and Html.fromHtml, whose img
 * tags faceImageGetter turns into local drawables, and tapping an avatar opens that user's
 * profile.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

public class ChatMsgFragmentAdapter extends BaseAdapter {
	/**
	 * Filled by copying the constructor's list with addAll, so later adds to or removals from the
	 * caller's list do not show here; getList returns this copy.
	 */
	private List<ChatEntity> mList = new ArrayList<ChatEntity>();
	private Context mContext;
	/**
	 * Shared by every instance: empty or failed avatar URLs show user_no_woman, and images are
	 * kept unscaled, cached in memory and on disk, follow EXIF orientation and decode as RGB_565
	 * at two bytes per pixel.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_no_woman)
			.showImageOnFail(R.drawable.user_no_woman)
			.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private  PDataBase db=null;

	public List<ChatEntity> getList() {
		return mList;
	}

	public ChatMsgFragmentAdapter(Context paramContext, List<ChatEntity> paramList) {
		this.mContext = paramContext;
		this.mList.addAll(paramList);
		db=new PDataBase(paramContext);
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int paramInt) {
		return paramInt;
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	static class CacheView {
		private CircularImage head_image;// 头像
		private ImageView pay_status;// 付费状态
		private TextView name;// 名字
		private TextView num;// 未读信件数量
		private TextView text;// 信息
		private TextView time;// 时间
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CacheView cacheView;
		// A null convertView means no row is available for reuse, so one is inflated and its
		// holder is stored with setTag; otherwise the stored holder spares the findViewById
		// lookups.
		if (convertView == null) {
			cacheView = new CacheView();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.messagefragment_item, null);
			cacheView.head_image = (CircularImage) convertView.findViewById(R.id.head_image);// 头像
			cacheView.pay_status = (ImageView) convertView.findViewById(R.id.pay_status);// 付费状态
			cacheView.name = (TextView) convertView.findViewById(R.id.tv_name);// 名字
			cacheView.num = (TextView) convertView.findViewById(R.id.tv_msg_num);// 未读信件数量
			cacheView.text = (TextView) convertView.findViewById(R.id.tv_text);// 信息
			cacheView.time = (TextView) convertView.findViewById(R.id.tv_time);// 时间
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}
		setItemView(cacheView,position);
		return convertView;
	}

	private void setItemView(final CacheView cacheView,final int position) {
		// 头像
		
		String photoUrl = this.mList.get(position).getHead_url();
		
		if (photoUrl != null && !photoUrl.equals("")) {
			if (!photoUrl.regionMatches(true, 0, "http", 0, 4)) {
				photoUrl = "http://" + photoUrl;
			}			
			imageLoader.displayImage(photoUrl.trim(),cacheView.head_image, options,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					 // Shows the placeholder at once so a recycled row does not keep the previous
					 // entry's avatar while the new one loads.
					 cacheView.head_image.setImageResource(R.drawable.user_no_woman);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					 cacheView.head_image.setImageResource(R.drawable.user_no_woman);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
		} else {
			// With no URL, the fallback depends on the logged-in user's sex value and not on the
			// row's: 1 gives user_no_woman and any other value gives user_no.
			if(AppStatus.m_LoginUserInfo.getSex()==1){
				cacheView.head_image.setImageResource(R.drawable.user_no_woman);
			}else{
				cacheView.head_image.setImageResource(R.drawable.user_no);
			}			
		}
		// 名字
		cacheView.name.setText(this.mList.get(position).getName());

		// 未读信件数量
		if (this.mList.get(position).getUnreadSum() > 0) {
			// The badge must be hidden explicitly when the count is zero or less, because a
			// recycled row may still show an earlier entry's count.
			cacheView.num.setText(this.mList.get(position).getUnreadSum() + "");
			cacheView.num.setVisibility(View.VISIBLE);
		} else {
			cacheView.num.setVisibility(View.GONE);
		}

		// 时间处理
		long timestemp = Long.valueOf(this.mList.get(position).getCreatetime());
		// The create time is read as epoch milliseconds, and Long.valueOf throws on non-numeric
		// text; one Calendar then splits that moment and now into year, month and day in the
		// default time zone.
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(timestemp));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		int cur_year = mCalendar.get(Calendar.YEAR);
		int cur_month = mCalendar.get(Calendar.MONTH);
		int cur_day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		// 当公元年小于当前年份
		if (year < cur_year) {
			// A message from any earlier calendar day shows yyyy-MM-dd, and one from today or
			// later shows HH:mm. For example, a message sent at 08:05 today shows 08:05.
			cacheView.time.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
		} else if (year == cur_year) {
			// 当月份小于当前月份
			if (month < cur_month) {
				cacheView.time.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));

			} else if (month == cur_month) {
				// 当号份小于当前号数
				if (day < cur_day) {
					cacheView.time.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
				} else {
					cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
				}
			} else {
				cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
			}
		} else {
			cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
		}
		Spanned spannedTitleText = null;
		String msg = this.mList.get(position).getMsg();
		// The match is greedy and stops at line ends, so it strips everything up to and including
		// the last .bmp, on a line; the sample below becomes the text after EX:04.bmp, .
		String regStr = ".+\\.bmp,";		
		//EX:01.bmp,EX:02.bmp,EX:04.bmp,您哎你的话,过来看看呗,
		String txt = msg.replaceAll(regStr, "");
		
		try {
			// If replaceFace or the HTML parse throws, spannedTitleText stays null and the row
			// shows no text.
			msg=FaceOrItemUtil.replaceFace(mContext, txt);
			spannedTitleText = Html.fromHtml(msg, faceImageGetter, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cacheView.text.setText(spannedTitleText);
		
		// The listener is set again on each bind, so a recycled row opens the profile of the entry
		// now at this position.
		cacheView.head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the entry with this fixed name do nothing.
				if( mList.get(position).getName().equals("么么小秘书")){	
					
				}else{
					//网络判断***
					if(!Utility.TaostCheckConnection(mContext)){
						Utility.ToastInfo(mContext, "网络异常，请稍后重试");
					}else{
						// This branch runs only when a connection exists, and it passes type 1,
						// the raw head URL and the entry's tid.
						Intent intent = new Intent(mContext, UserOtherInfoActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("to_faceurl", mList.get(position).getHead_url());
						intent.putExtra("Host_tidx", mList.get(position).getTid());
						mContext.startActivity(intent);
					}								
				}
			}
		});
	}

	/**
	 * Html.fromHtml calls this for each img tag; the source must be a decimal resource ID, which
	 * is loaded and sized to a 28 dp square. A non-numeric source throws NumberFormatException
	 * into setItemView's catch, and an OutOfMemoryError requests garbage collection and returns
	 * null.
	 */
	private Html.ImageGetter faceImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source); // 由于由字符串转为整形，不能为 0x7f02...要转为 2130...
			Drawable d = null;
			Resources res = mContext.getResources();
			try {
				d = res.getDrawable(id);
				d.setBounds(0, 0, Utility.dip2px(mContext, 28), Utility.dip2px(mContext, 28));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};
}
