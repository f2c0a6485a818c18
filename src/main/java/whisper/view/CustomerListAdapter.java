package whisper.view;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalveren.hz.meme.R;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatFont;
import whisper.util.ImageUtil;
import whisper.util.Utility;

/**
 * Adapter for the customer-service chat. Each row picks a left or right layout by sender and
 * shares one holder field across rows, so setItemView must run right after that row's views are
 * bound.
 */
@SuppressLint("NewApi")
public class CustomerListAdapter extends BaseAdapter {
	/**
	 * The adapter keeps its own copy of the messages. Later changes to the list passed into the
	 * constructor are not seen here.
	 */
	private List<ChatFont> list = new ArrayList<ChatFont>();
	private Context con;
	private static final String TAG = "CustomerListAdapter";
	public RelativeLayout tv_chat_bg;
	private Handler customerHandler = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public CustomerListAdapter(Context context, Handler customerHandler, List<ChatFont> msgList) {
		this.con = context;
		this.customerHandler = customerHandler;
		this.list.addAll(msgList);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	private ViewHolder holder = null;
	/**
	 * Html image tags carry a drawable resource id as their source text. A non-numeric source
	 * throws NumberFormatException out of parseInt.
	 */
	public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {

			int id = Integer.parseInt(source);

			Drawable d = null;
			try {

				// On OutOfMemoryError d stays null, and Html then draws no image for that tag.
				d = con.getResources().getDrawable(id);
				// Faces are drawn as fixed 28dp squares whatever the drawable's own size.
				d.setBounds(0, 0, Utility.dip2px(con, 28), Utility.dip2px(con, 28));
			} catch (OutOfMemoryError e) {
				System.gc();
				e.printStackTrace();
			}

			return d;
		}
	};

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		// A fresh view and holder are built for every row and convertView is ignored. This is why
		// the holder field always refers to the row being bound.
		holder = new ViewHolder();

		// A message whose fromID matches the logged-in user's platform index goes on the right.
		// Any other sender goes on the left.
		if (list.get(position).fromID == Integer.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
			view = LayoutInflater.from(con).inflate(R.layout.customer_chat_item_msg_righttext, null);

		} else {
			view = LayoutInflater.from(con).inflate(R.layout.customer_chat_item_msg_lefttext, null);
			tv_chat_bg = (RelativeLayout) view.findViewById(R.id.rl_bgvoice);
		}

		holder.userhead = (CircularImage) view.findViewById(R.id.userhead);
		holder.chat_name = (TextView) view.findViewById(R.id.chat_name);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.op_linear = (LinearLayout) view.findViewById(R.id.op_linear);

		holder.vip_look = (TextView) view.findViewById(R.id.vip_look);
		holder.service_refund = (TextView) view.findViewById(R.id.service_refund);
		holder.service_person = (TextView) view.findViewById(R.id.service_person);

		view.setTag(holder);

		// setItemView reads the shared holder field, so this call must follow the findViewById
		// calls above.
		setItemView(position);

		return view;
	}

	private void setItemView(final int position) {
		final ViewHolder holder = this.holder;

		try {
			// Here the own-user test uses fidx against MYIDX, which is a different field from the
			// fromID used to pick the layout.
			if (Integer.valueOf(list.get(position).fidx) == (int) AppStatus.MYIDX) {
				String photoUrl = AppStatus.m_LoginUserInfo.getHeadurl();
				// An empty head URL falls back to a default avatar chosen by sex, where 1 gets
				// user_no.
				if (photoUrl.equals("")) {
					if (AppStatus.m_LoginUserInfo.getSex() == 1)
						holder.userhead.setImageResource(R.drawable.user_no);
					else
						holder.userhead.setImageResource(R.drawable.user_no_woman);
				} else {
					// This treats any URL not starting with "http", in any case, as schemeless. A
					// URL shorter than 4 characters throws, and the catch below swallows it.
					String scheme = photoUrl.substring(0, 4);
					if (!scheme.equalsIgnoreCase("http"))
						photoUrl = "http://" + photoUrl;

					imageLoader.displayImage(photoUrl.trim(), holder.userhead, AppStatus.options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// The default avatar shows while loading and stays if loading
									// fails.
									if (AppStatus.m_LoginUserInfo.getSex() == 1)
										holder.userhead.setImageResource(R.drawable.user_no);
									else
										holder.userhead.setImageResource(R.drawable.user_no_woman);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									if (AppStatus.m_LoginUserInfo.getSex() == 1)
										holder.userhead.setImageResource(R.drawable.user_no);
									else
										holder.userhead.setImageResource(R.drawable.user_no_woman);

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap arg2) {

								}

								@Override
								public void onLoadingCancelled(String arg0, View arg1) {

								}
							});
				}

			} else {
				holder.userhead.setImageResource(R.drawable.icon_customer);

				// Only robot-customer messages show the three action links. Each link posts a bare
				// message of 98, 99 or 100 to customerHandler, and the handler owns what each one
				// does.
				if (list.get(position).isRobotCustomer) {
					holder.op_linear.setVisibility(View.VISIBLE);

					holder.vip_look.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.vip_look.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							customerHandler.obtainMessage(98)
									.sendToTarget();
						}
					});
					holder.service_refund.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.service_refund.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customerHandler.obtainMessage(99)
									.sendToTarget();
						}
					});
					holder.service_person.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					holder.service_person.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							customerHandler.obtainMessage(100)
									.sendToTarget();
						}
					});

				} else {
					holder.op_linear.setVisibility(View.GONE);
				}

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		holder.chat_name.setText(list.get(position).fromName);

		String sChatContent = list.get(position).sChatContent;

		if (list.get(position).isRefund) {
			SpannableStringBuilder builder = new SpannableStringBuilder(sChatContent);
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
			// Characters 18 to 27 are colored blue. Content shorter than 28 characters makes
			// setSpan throw, and nothing here catches it.
			builder.setSpan(blueSpan, 18, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_content.setText(builder);

			holder.tv_content.setClickable(true);
			holder.tv_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utility.ToastInfo(con, "客服微信号复制已到剪贴板");
					ClipboardManager clip = (ClipboardManager) con
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// The text in AppStatus.weixinreturn is copied to the clipboard before the
					// WeChat check, so it is copied even when WeChat is missing.
					clip.setText(AppStatus.weixinreturn);

					try {
						// If the package is not installed, a toast is shown and WeChat is not
						// launched.
						con.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
					} catch (PackageManager.NameNotFoundException e) {
						Utility.ToastInfo(con, "请先安装微信，再添加好友！");
						e.printStackTrace();
						return;
					}

					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					intent.setComponent(cmp);
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK is set because con may not be an Activity context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					con.startActivity(intent);
				}
			});

		} else {
			String content = Utility.replaceFace(sChatContent, con);
			// 将表情加载到字符上
			Spanned spannedText = Html.fromHtml(content, msgImageGetter, null);
			String tempText = String.valueOf(spannedText);
			if (tempText.contains(AppStatus.weixinreturn)) {

				SpannableString sp = new SpannableString(spannedText);
				// The keyword is colored blue where it occurs in the rendered text.
				int start = tempText.indexOf(AppStatus.weixinreturn);
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + AppStatus.weixinreturn.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// append is used rather than setText. Every view here is newly inflated, so the
				// TextView starts out empty.
				holder.tv_content.append(sp);
			} else {
				holder.tv_content.append(spannedText);
			}
			holder.tv_content.setClickable(false);
		}

		if (!TextUtils.isEmpty(list.get(position).sTime)) {
			if (position == 0) {
				String showStr = "";
				// A sTime of up to 13 characters is taken as epoch milliseconds and formatted. A
				// longer sTime is taken as already formatted. substring(5) removes the first five
				// characters.
				if (list.get(position).sTime.length() <= 13) {
					showStr = Utility.formatDate(Long.valueOf(list.get(position).sTime));
				} else {
					showStr = list.get(position).sTime;
				}
				holder.tv_time.setText(showStr.substring(5));
				holder.tv_time.setVisibility(View.VISIBLE);
			} else if (position > 0) {

				String tm1;
				if (list.get(position).sTime.length() <= 13) {
					tm1 = Utility.formatDate(Long.valueOf(list.get(position).sTime));
				} else {
					tm1 = list.get(position).sTime;
				}

				String tm2;
				if (list.get(position - 1).sTime.length() <= 13) {
					tm2 = Utility.formatDate(Long.valueOf(list.get(position - 1).sTime));
				} else {
					tm2 = list.get(position - 1).sTime;
				}

				String tm = tm1.substring(5);

				// The time is shown only when this row comes more than 5 minutes after the
				// previous one.
				if (Timestamp.valueOf(tm1).getTime() - Timestamp.valueOf(tm2).getTime() > 5 * 60 * 1000) {
					holder.tv_time.setText(tm);
					holder.tv_time.setVisibility(View.VISIBLE);
				}
			} else {
				// This branch runs only for a negative position.
				holder.tv_time.setVisibility(View.GONE);
			}
		}
	}

	private static class ViewHolder {

		public TextView chat_name;
		public TextView tv_content;
		public TextView tv_time;
		public CircularImage userhead;

		public LinearLayout op_linear;
		public TextView vip_look;
		public TextView service_refund;
		public TextView service_person;

	}

	public List<ChatFont> getList() {
		return list;
	}

	/**
	 * Loads a cached item bitmap from files/item/, stored under the md5 of imageName. It returns
	 * null when the file is missing, the decode fails, or any exception or OutOfMemoryError
	 * occurs.
	 */
	public static Bitmap getItemBitmap(String imageName, Context mContext) {
		Bitmap bitmap = null;
		try {
			String Rom_Path = mContext.getFilesDir().getAbsolutePath();
			String path_icon = ImageUtil.initImagePath(Rom_Path + "/item/");
			String temp_imageName = Utility.md5(imageName);
			File file = new File(path_icon + temp_imageName);
			if (file.exists()) {
				bitmap = ImageUtil.getBitmap(path_icon + temp_imageName);
				if (bitmap != null) {
					return bitmap;
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc();
			e.printStackTrace();
		}
		return null;
	}

	public boolean isListEmpty() {

		return list.isEmpty();
	}

}
