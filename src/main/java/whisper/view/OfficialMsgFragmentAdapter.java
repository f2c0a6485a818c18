/*
 * Lists official message conversations in messagefragment_item rows, reusing recycled rows through
 * a CacheView tag. The constructor copies the given entries into the adapter's own list. Binding
 * picks a built-in avatar from a few fixed head-URL keys, shows the unread count, and prints the
 * creation time as a date or a clock time depending on whether it falls before today. The message
 * text has a ".bmp," prefix stripped, goes through FaceOrItemUtil.replaceFace, and is rendered
 * with Html.fromHtml, whose image tags faceImageGetter resolves as drawable resource ids.
 */
package whisper.view;

import android.content.Context;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalveren.hz.meme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.util.FaceOrItemUtil;
import whisper.util.Utility;

public class OfficialMsgFragmentAdapter extends BaseAdapter {

	private Context mContext;

	private List<ChatEntity> mList = new ArrayList<ChatEntity>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Shared display options: an empty URI or a failed load shows user_no_woman, and bitmaps are
	 * decoded as RGB_565 (2 bytes per pixel instead of 4) and cached in memory and on disc.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_no_woman).showImageOnFail(R.drawable.user_no_woman)
			.imageScaleType(ImageScaleType.NONE).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	private PDataBase db = null;

	public OfficialMsgFragmentAdapter(Context context,List<ChatEntity> list) {
		super();
		this.mContext = context;
		this.mList.addAll(list);
		db = new PDataBase(context);
	}

	/** get the list **/
	public List<ChatEntity> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the boxed position, not the ChatEntity; the entity is reached through
	 * getList().get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CacheView cacheView;
		if (view == null) {
			cacheView = new CacheView();
			view = LayoutInflater.from(mContext).inflate(R.layout.messagefragment_item, null);
			cacheView.head_image = (CircularImage) view.findViewById(R.id.head_image);
			cacheView.pay_status = (ImageView) view.findViewById(R.id.pay_status);
			cacheView.name = (TextView) view.findViewById(R.id.tv_name);
			cacheView.num = (TextView) view.findViewById(R.id.tv_msg_num);
			cacheView.text = (TextView) view.findViewById(R.id.tv_text);
			cacheView.time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(cacheView);
		} else {
			cacheView = (CacheView) view.getTag();
		}
		setItemView(cacheView, position);
		return view;
	}

	private void setItemView(CacheView cacheView, int position) {
		/** set headimage **/
		String photoUrl = mList.get(position).getHead_url();
		// Only these four exact keys set an icon; any other value, including a real URL, sets
		// nothing on the image here.
		if (photoUrl != null && !photoUrl.equals("")) {
			if (photoUrl.equals("么么头像")) {
				cacheView.head_image.setImageResource(R.drawable.icon_assistant);
				
			}else if(photoUrl.equals("feedback_headurl")){
				cacheView.head_image.setImageResource(R.drawable.icon_feedback);
			}else if(photoUrl.equals("caller_headurl")){
				cacheView.head_image.setImageResource(R.drawable.icon_customer);
			}else if(photoUrl.equals("recharge_headurl")){
				cacheView.head_image.setImageResource(R.drawable.icon_ordering);
			}
		}
		/** set name **/
		cacheView.name.setText(mList.get(position).getName());
		/** set unreadnum **/
		if (mList.get(position).getUnreadSum() > 0) {
			// A positive count is shown; zero or less hides the badge so a recycled row does not
			// keep an old count.
			cacheView.num.setText(mList.get(position).getUnreadSum() + "");
			cacheView.num.setVisibility(View.VISIBLE);
		}else {
			cacheView.num.setVisibility(View.GONE);
		}
		/** set createtime **/
		long timestemp = Long.valueOf(mList.get(position).getCreatetime());
		// createtime must be a numeric string of epoch milliseconds; anything else makes
		// Long.valueOf throw NumberFormatException.
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(new Date(timestemp));
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH);
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		// Year, then month, then day of the row's time are compared with now: any earlier calendar
		// day (yesterday, last month) shows "yyyy-MM-dd", while today or any later date shows
		// "HH:mm". Months are zero-based on both sides, so the comparison is unaffected.
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		int curYear = mCalendar.get(Calendar.YEAR);
		int curMonth = mCalendar.get(Calendar.MONTH);
		int curDay = mCalendar.get(Calendar.DAY_OF_MONTH);
		// 与当前时间比较
		if (year < curYear) {
			cacheView.time.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
		} else if (year == curYear) {
			if (month < curMonth) {
				cacheView.time
						.setText(Utility.formatDate(timestemp, "yyyy-MM-dd"));
			} else if (month == curMonth) {
				if (day < curDay) {
					cacheView.time.setText(Utility.formatDate(timestemp,
							"yyyy-MM-dd"));
				} else {
					cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
				}
			} else {
				cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
			}
		} else {
			cacheView.time.setText(Utility.formatDate(timestemp, "HH:mm"));
		}
		
		//更新表情
		Spanned spannedTitleText = null;
		String str = mList.get(position).getMsg();
		//去掉.bmp前缀
		String regStr = ".+\\.bmp,";
		// The greedy ".+" removes everything from the start of a line up to its last ".bmp,", so
		// "a.bmp,b.bmp,hi" becomes "hi"; text without ".bmp," is unchanged.
		str = str.replaceAll(regStr, "");
		// If replaceFace or fromHtml throws, spannedTitleText stays null and the row shows empty
		// text.
		try {
			str = FaceOrItemUtil.replaceFace(mContext, str);
			spannedTitleText = Html.fromHtml(str, faceImageGetter, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/** set text **/
		cacheView.text.setText(spannedTitleText);
	}

	/**
	 * Resolves the src of each image tag in the converted message to a face drawable.
	 */
	private Html.ImageGetter faceImageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id; any other text throws
			// NumberFormatException, which reaches the catch in setItemView.
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = mContext.getResources().getDrawable(id);
				// Without bounds a drawable keeps its default empty bounds, so each face gets a
				// square of Utility.dip2px(mContext, 28) pixels per side.
				d.setBounds(0, 0, Utility.dip2px(mContext, 28), Utility.dip2px(mContext, 28));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	/**
	 * 缓存View
	 */
	static class CacheView {
		private CircularImage head_image;
		private ImageView pay_status;
		private TextView name;
		private TextView time;
		private TextView num;
		private TextView text;
	}
}
