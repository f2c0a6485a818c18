package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatFont;
import whisper.exception.ImagePathException;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.Utility;

/**
 * List adapter for chat messages: rows sent by the logged-in user use the right-hand layout, all
 * others the left-hand one, and each row may append system notices built from the item's show
 * messages.
 */
public class ChatListAdapter extends BaseAdapter {
	private Context con;
	private Resources res;
	public RelativeLayout tv_chat_bg;
	private static final String TAG = "ChatListAdapter";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ChatFont> list;
	private ViewHolder holder = null;
	private String imageFullPath = null;
	/**
	 * Treats the img source in message HTML as a drawable resource id, so a non-numeric source
	 * throws NumberFormatException here. Each image is scaled to a 28dp square.
	 */
	public Html.ImageGetter msgImageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = null;
			try {
				d = con.getResources().getDrawable(id);

				d.setBounds(0, 0, Utility.dip2px(con, 28),
						Utility.dip2px(con, 28));

			} catch (OutOfMemoryError e) {
				// On out-of-memory the getter returns null, and Html.fromHtml then renders that
				// image as a placeholder.
				System.gc();
				e.printStackTrace();
			}
			return d;
		}
	};

	private int showFlag = 0;

	public ChatListAdapter(Context context, List<ChatFont> msgList) {
		con = context;
		list = msgList;
		res = con.getResources();
		String Rom_Path = con.getFilesDir().getAbsolutePath();

		String path_icon = null;
		try {
			path_icon = ImageUtil.initImagePath("/meme/icon/", Rom_Path
					+ "/icon/");
		} catch (ImagePathException e) {
			e.printStackTrace();
		}
		// The cached avatar file name depends only on AppStatus.MYIDX, so it must match the name
		// used wherever that file is written.
		String imageName = Utility.md5("headurl_" + AppStatus.MYIDX + "_temp");
		// If initImagePath failed, path_icon stays null and this becomes "null" plus the hash, a
		// file that will not exist.
		imageFullPath = path_icon + imageName;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder and view are inflated for every row and convertView is never reused.
		// setItemView copies the holder field into a local, so its listeners keep their own row.
		holder = new ViewHolder();
		View view = null;
		// getPlatidx() is parsed as an integer on every call. A non-numeric value throws, and a
		// null m_LoginUserInfo throws NullPointerException here, before the null check in
		// setItemView.
		if (list.get(position).fromID == Integer
				.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
			view = LayoutInflater.from(con).inflate(
					R.layout.chatting_item_msg_righttext, null);
			// failure_flag exists only in the right-hand layout; setItemView touches it only under
			// the same fromID test.
			holder.failure_flag = (CircularImage) view
					.findViewById(R.id.failure_flag);
		} else {
			view = LayoutInflater.from(con).inflate(
					R.layout.chatting_item_msg_lefttext, null);
			// tv_chat_bg is shared and public, so it points at the most recently inflated
			// left-hand row.
			tv_chat_bg = (RelativeLayout) view.findViewById(R.id.rl_bgvoice);
		}
		holder.chat_msgs = (LinearLayout) view.findViewById(R.id.chating_msgs);
		holder.userhead = (CircularImage) view.findViewById(R.id.userhead);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.chat_name = (TextView) view.findViewById(R.id.chat_name);
		holder.imageView = (ImageView) view.findViewById(R.id.tv_img);
		holder.rl_msg = (RelativeLayout) view.findViewById(R.id.rl_msg);
		view.setTag(holder);
		setItemView(position);
		return view;
	}

	private void setItemView(final int position) {
		final ViewHolder holder = this.holder;
		try {
			if (AppStatus.m_LoginUserInfo != null) {
				String photoUrl = AppStatus.m_LoginUserInfo.getHeadurl();
				// Own messages are detected by fidx here but by fromID in getView, so the avatar
				// and the layout side can disagree.
				if (!TextUtils.isEmpty(list.get(position).fidx)
						&& Integer.valueOf(list.get(position).fidx)
								.intValue() == (int) AppStatus.MYIDX) {// 消息是自己发的

					// A null head URL throws and is swallowed by the catch below, leaving the
					// default image from the layout.
					if (photoUrl.equals("")) {
						if (AppStatus.m_LoginUserInfo.getSex() == 1) {
							holder.userhead.setImageResource(R.drawable.user_no);
						} else {
							holder.userhead
									.setImageResource(R.drawable.user_no_woman);
						}

					} else {
						// 判断当前图片是否存在，如此存在就不再去下载了
						if (new File(imageFullPath).exists()) {

							holder.userhead.setImageBitmap(ImageUtil
									.getBitmap(imageFullPath));
						} else {
							String str = photoUrl.substring(0, 4);
							if (!str.equalsIgnoreCase("http")) {
								photoUrl = "http://" + photoUrl;
							}
							imageLoader.displayImage(photoUrl.trim(),
									holder.userhead, AppStatus.options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											// The placeholder is chosen by sex: 1 uses user_no,
											// anything else user_no_woman. It is shown both while
											// loading and on failure.
											if (AppStatus.m_LoginUserInfo
													.getSex() == 1) {
												holder.userhead
														.setImageResource(R.drawable.user_no);
											} else {
												holder.userhead
														.setImageResource(R.drawable.user_no_woman);
											}

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											if (AppStatus.m_LoginUserInfo
													.getSex() == 1) {
												holder.userhead
														.setImageResource(R.drawable.user_no);
											} else {
												holder.userhead
														.setImageResource(R.drawable.user_no_woman);
											}

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						}

					}// 发送消息头像

				} else {// 消息是别人发的
					// Other users always fall back to the woman placeholder, whatever their sex.
					if (list.get(position).hostfaceurl.equals("")) {
						holder.userhead
								.setImageResource(R.drawable.user_no_woman);
					} else {

						String str = list.get(position).hostfaceurl.substring(
								0, 4);
						if (!str.equalsIgnoreCase("http")) {
							list.get(position).hostfaceurl = "http://"
									+ list.get(position).hostfaceurl;
						}
						imageLoader.displayImage(list.get(position).hostfaceurl
								.trim(), holder.userhead, AppStatus.options,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

										holder.userhead
												.setImageResource(R.drawable.user_no_woman);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

										holder.userhead
												.setImageResource(R.drawable.user_no_woman);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {

									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set outside the try, so it runs even when avatar loading throws. The click parses fidx
		// again and ignores taps when fidx is empty.
		holder.userhead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utility.TaostCheckConnection(con)) {
					Utility.ToastInfo(con, "网络异常，请稍后重试");
				} else if (!TextUtils.isEmpty(list.get(position).fidx)) {
					if (Integer.valueOf(list.get(position).fidx).intValue() == (int) AppStatus.MYIDX) {
						DebugLog.d(TAG, "房间自己跳转");
						Intent intent = new Intent(con,
								UserOtherInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("type", "2.1");
						intent.putExtra("Host_tidx", (long) (int) AppStatus.MYIDX);
						intent.putExtra("to_faceurl",
								AppStatus.m_LoginUserInfo.getHeadurl());
						con.startActivity(intent);
					} else {
						DebugLog.d(TAG, "他人个人跳转");
						Intent intent = new Intent(con,
								UserOtherInfoActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("type", "1.1");
						intent.putExtra("Host_tidx",
								Long.valueOf(list.get(position).fidx));
						intent.putExtra("to_faceurl", AppStatus.hostURl);
						con.startActivity(intent);
					}
				}

			}
		});
		// Type -99 hides the message bubble but still binds its name, time and notices.
		if (list.get(position).getType() == -99) {
			holder.rl_msg.setVisibility(View.GONE);
		} else {
			holder.rl_msg.setVisibility(View.VISIBLE);
		}
		holder.chat_name.setText(list.get(position).fromName);

		String sChatContent = list.get(position).sChatContent;
		// Content containing "bmp" and a comma is split as "imageName,caption"; a missing caption
		// is shown as empty text.
		if (sChatContent.indexOf("bmp") != -1 && sChatContent.indexOf(",") != -1) {
			String[] result = sChatContent.split(",", -1);
			holder.imageView.setImageBitmap(getItemBitmap(result[0], con));
			holder.imageView.setVisibility(View.VISIBLE);
			holder.tv_content.setText(result[1]);
		} else {
			holder.imageView.setVisibility(View.GONE);
			sChatContent = Utility.replaceFace(sChatContent, con);

			Spanned spannedText = Html.fromHtml(sChatContent, msgImageGetter,
					null);

			final String str = String.valueOf(spannedText);
			if (AppStatus.weixinreturn != null
					&& str.contains(AppStatus.weixinreturn)) {// 说明有返回关键字

				SpannableString sp = new SpannableString(spannedText);
				// Colours the keyword blue where it occurs in the text.
				int start = str.indexOf(AppStatus.weixinreturn);
				sp.setSpan(new ForegroundColorSpan(Color.BLUE), start,
						start + AppStatus.weixinreturn.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				// append adds to the TextView's existing text rather than replacing it; the view
				// is freshly inflated, so it starts from the layout's text.
				holder.tv_content.append(sp);

			} else {
				holder.tv_content.append(spannedText);
			}
		}
		try {
			if (!TextUtils.isEmpty(list.get(position).sTime)) {
				if (position == 0) {
					String showStr = "";
					// Values of 13 characters or fewer are treated as epoch milliseconds and
					// formatted; longer values are used as an already formatted date string.
					if (list.get(position).sTime.length() <= 13) {// 判断是本地还是服务器传回的消息
						showStr = Utility.formatDate(Long.valueOf(
								list.get(position).sTime).longValue());
					} else {
						showStr = list.get(position).sTime;
					}
					// substring(5) drops the first five characters of the formatted date; for a
					// "yyyy-MM-dd HH:mm" form that removes "yyyy-".
					holder.tv_time.setText(showStr.substring(5));
					holder.tv_time.setVisibility(View.VISIBLE);
				} else if (position > 0) {
					String tm1 = "";
					if (list.get(position).sTime.length() <= 13) {// 判断是本地还是服务器传回的消息
						tm1 = Utility.formatDate(Long.valueOf(
								list.get(position).sTime).longValue());
					} else {
						tm1 = list.get(position).sTime;
					}
					String tm2 = "";
					if (list.get(position - 1).sTime.length() <= 13) {// 判断是本地还是服务器传回的消息
						tm2 = Utility.formatDate(Long.valueOf(
								list.get(position - 1).sTime).longValue());
					} else {
						tm2 = list.get(position - 1).sTime;
					}

					String tm = tm1.substring(5);
					// The time shows when this line comes more than 5 minutes after the previous
					// one: 10:07 after 10:01 shows, 10:07 after 10:03 does not. Parse errors are
					// swallowed by the catch below.
					if (Timestamp.valueOf(tm1).getTime() - Timestamp.valueOf(tm2).getTime() > 5 * 60 * 1000) {
						holder.tv_time.setText(tm);
						holder.tv_time.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tv_time.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (list.get(position).getShowMsgs().size() > 0) {
			List<String> showList = list.get(position).getShowMsgs();
			int size = showList.size();
			for (int i = 0; i < size; i++) {
				List<String> textList = new ArrayList<String>();
				List<Intent> intentList = new ArrayList<Intent>();
				Intent intent = new Intent();

				String showMsg = showList.get(i);
				if (!TextUtils.isEmpty(showMsg)) {
					// For "text btn", every word becomes a segment and only the last word carries
					// the intent, whose "chat_room" extra is that word. The extra intentList.add
					// after the loop leaves intentList one longer than textList.
					if (showMsg.contains(" ")) {
						String[] showMsgItem = showMsg.split(" ");
						for (int j = 0; j < showMsgItem.length; j++) {
							textList.add(showMsgItem[j]);
							if (j == showMsgItem.length - 1) {
								intent.putExtra("chat_room", showMsgItem[j]);
								intentList.add(intent);
							} else {
								intentList.add(null);
							}
						}
						intentList.add(intent);
					} else {
						textList.add(showMsg);
						intentList.add(null);
					}
					holder.chat_msgs.addView(createChatMsgView(con, res,
							textList, intentList));
				}
			}
		}

		if (list.get(position).fromID == Integer
				.valueOf(AppStatus.m_LoginUserInfo.getPlatidx())) {
			if (list.get(position).isShowFailure()) {
				holder.failure_flag.setVisibility(View.VISIBLE);
			} else {
				holder.failure_flag.setVisibility(View.GONE);
			}
		}
	}

	public static Bitmap getItemBitmap(String imageName, Context mContext) {

		Bitmap bitmap = null;
		try {
			String Rom_Path = mContext.getFilesDir().getAbsolutePath();
			String path_icon = null;
			path_icon = ImageUtil.initImagePath(Rom_Path + "/item/");

			String temp_imageName = Utility.md5(imageName);

			// The bitmap is cached in files/item/ under the md5 of the image name. Null is
			// returned when the file is missing or unreadable, and other exceptions are silently
			// ignored.
			if (new File(path_icon + temp_imageName).exists()) {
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

	private TextView createChatMsgTV(Context context, Resources res,
			List<String> textList, List<Intent> intentList) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				Utility.dip2px(context, 50));
		lp.setMargins(0, Utility.dip2px(context, 12), 0, 0);
		int tv_padding = Utility.dip2px(context, 2);
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		textView.setTextColor(res.getColor(android.R.color.black));
		textView.setBackgroundResource(R.drawable.bg_chatline_msg);
		textView.setPadding(tv_padding, 0, tv_padding, 0);
		textView.setLayoutParams(lp);
		CustomTextView.setClickableTextView(context, textView, textList,
				intentList);
		return textView;
	}

	/**
	 * Each notice is rendered as a robot-style row using the launcher icon as its avatar.
	 */
	private View createChatMsgView(Context context, Resources res,
			List<String> textList, List<Intent> intentList) {
		View robotView = LayoutInflater.from(con).inflate(
				R.layout.chatting_item_msg_leftrobottext, null);
		CircularImage robotImage = (CircularImage) robotView
				.findViewById(R.id.userhead);
		robotImage.setImageResource(com.getui.R.drawable.ic_launcher);
		TextView content = (TextView) robotView.findViewById(R.id.tv_content);
		CustomTextView.setClickableTextView(context, content, textList,
				intentList);

		return robotView;
	}

	public List<ChatFont> getList() {
		return list;
	}

	public void addList(ChatFont font) {
		list.add(font);
		notifyDataSetChanged();
	}

	public boolean isListEmpty() {
		return list.isEmpty();
	}

	/**
	 * A pending showFlag from 1 to 4 appends a notice plus the "msg_10 btn" action line to the
	 * last item, then resets to 0 so it is applied only once. This throws if the list is empty.
	 */
	@Override
	public void notifyDataSetChanged() {
		showFlag = getShowFlag();
		if (showFlag != 0) {
			list.size();
			List<String> msg;
			switch (showFlag) {
			case 1:
				msg = list.get(list.size() - 1).getShowMsgs();
				msg.add(res.getString(R.string.chat_room_msg_14));
				msg.add(res.getString(R.string.chat_room_msg_10) + " "
						+ res.getString(R.string.chat_room_msg_10_btn));
				break;
			case 2:
				msg = list.get(list.size() - 1).getShowMsgs();
				msg.add(res.getString(R.string.chat_room_msg_16));
				msg.add(res.getString(R.string.chat_room_msg_10) + " "
						+ res.getString(R.string.chat_room_msg_10_btn));
				break;
			case 3:
				msg = list.get(list.size() - 1).getShowMsgs();
				msg.add(res.getString(R.string.chat_room_msg_7));
				msg.add(res.getString(R.string.chat_room_msg_10) + " "
						+ res.getString(R.string.chat_room_msg_10_btn));
				break;
			case 4:
				msg = list.get(list.size() - 1).getShowMsgs();
				msg.add(res.getString(R.string.chat_room_msg_14));
				msg.add(res.getString(R.string.chat_room_msg_10) + " "
						+ res.getString(R.string.chat_room_msg_10_btn));
				break;
			default:
				break;
			}
			showFlag = 0;
		}
		super.notifyDataSetChanged();
	}

	public int getShowFlag() {
		return showFlag;
	}

	public void setShowFlag(int showFlag) {
		this.showFlag = showFlag;
	}

	private static class ViewHolder {
		public CircularImage userhead;
		public TextView tv_content;
		public TextView tv_time;
		public TextView chat_name;
		private ImageView imageView;
		private LinearLayout chat_msgs;
		private RelativeLayout rl_msg;
		private CircularImage failure_flag;
	}

	/**
	 * This listener has no behaviour, so clicks on it do nothing.
	 */
	class ItemListener implements View.OnClickListener {
		private int position;

		ItemListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {

		}
	}
}
