/*
 * Binds a list of CommentListEntity comments to rows with the author's avatar, sex icon, name,
 * relative time and text, plus an optional quoted comment. getView reuses rows through a CacheView
 * holder and setItemView fills them; when a comment is the viewer's own, its avatar comes from a
 * local file whose path the constructor builds. Replies and deletes report to the owning screen
 * through the Handler: a reply posts message 1, and a confirmed delete runs DeleteCommentTask,
 * which on success removes the entry from the shared list and posts message 0. showTimeStr turns
 * elapsed seconds into the relative time labels.
 */
package whisper.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.CommentListEntity;
import whisper.exception.ImagePathException;
import whisper.util.ChatRoomAPI;
import whisper.util.ImageUtil;
import whisper.util.Utility;

/**
 * @ClassName: CommentImageAdapter
 * @Description: 评论图片适配器
 * 
 */

@SuppressLint("SimpleDateFormat")
public class CommentImageAdapter extends BaseAdapter {
	/**
	 * This is the idx of the author of the item being commented on; when it equals
	 * AppStatus.MYIDX, the viewer may delete any comment.
	 */
	private long ownerid = 0;// 发布者的用户idx
	// 删除评论列表信息任务
	private DeleteCommentTask deleteCommentTask = null;

	LayoutInflater inflater;
	/**
	 * Holds the caller's own list, not a copy, so clearList and successful deletes change the
	 * caller's list as well.
	 */
	private List<CommentListEntity> list;

	private Context con;
	/**
	 * The adapter sends what 1 for a reply request and what 0 after a delete succeeds; it does not
	 * handle these messages itself.
	 */
	private Handler cHandler = null;

	// 用来设置头像
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 本地头像全名
	private String imageFullPath = null;

	public CommentImageAdapter(Context context, Handler handler, long _ownerid, List<CommentListEntity> commentlist) {
		this.con = context;
		this.list = commentlist;
		this.ownerid = _ownerid;
		this.cHandler = handler;
		this.inflater = LayoutInflater.from(context);

		// 获取本地头像路径
		String romPath = con.getFilesDir().getAbsolutePath();
		// If initImagePath throws, iconPath stays null and string concatenation yields a path
		// starting with the text null. The file name is the MD5 of headurl_, MYIDX and _temp.
		String iconPath = null;

		try {
			// 获取本地目录路径
			iconPath = ImageUtil.initImagePath("/meme/icon/", romPath + "/icon/");
		} catch (ImagePathException e1) {
			e1.printStackTrace();
			// 获取本地目录路径失败
		}

		// 构建头像名称
		String imageName = Utility.md5("headurl_" + AppStatus.MYIDX + "_temp");
		// 构建完整路径名称
		imageFullPath = iconPath + imageName;
	}

	public List<CommentListEntity> getList() {
		return this.list;
	}

	public void clearList() {
		this.list.clear();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class CacheView {
		// 头像
		private CircularImage tv_photo;
		// 性别
		private ImageView tv_sex;
		// 用户名
		private TextView tv_username;
		// 时间
		private TextView tv_time;
		// 评论内容
		private TextView tv_content;

		// 回复是否为回复回复评论容器
		private TextView tv_quote_text;
		// 回复回复评论容器
		private LinearLayout tv_quote_Linear;
		// 回复被评论者性别
		private ImageView tv_quote_sex;
		// 回复被评论者用户名
		private TextView tv_quote_username;
		// 回复被评论时间
		private TextView tv_quote_time;
		// 回复被评论内容
		private TextView tv_quote_content;
		// 回复评论按钮容器
		private RelativeLayout tv_reply_relative;
		// 删除评论按钮容器
		private RelativeLayout tv_delete_reply_relative;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		CacheView cacheView;

		// When a row is reused, its holder comes back from the tag and findViewById is skipped.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commentimage_item, null);
			cacheView = new CacheView();
			cacheView.tv_photo = (CircularImage) convertView.findViewById(R.id.head_url);
			cacheView.tv_sex = (ImageView) convertView.findViewById(R.id.sex);
			cacheView.tv_username = (TextView) convertView.findViewById(R.id.username);
			cacheView.tv_time = (TextView) convertView.findViewById(R.id.time);
			cacheView.tv_content = (TextView) convertView.findViewById(R.id.content);
			cacheView.tv_quote_text = (TextView) convertView.findViewById(R.id.quote_text);
			cacheView.tv_quote_Linear = (LinearLayout) convertView.findViewById(R.id.quote_Linear);
			cacheView.tv_quote_sex = (ImageView) convertView.findViewById(R.id.quote_sex);
			cacheView.tv_quote_username = (TextView) convertView.findViewById(R.id.quote_username);
			cacheView.tv_quote_time = (TextView) convertView.findViewById(R.id.quote_time);
			cacheView.tv_quote_content = (TextView) convertView.findViewById(R.id.quote_content);
			cacheView.tv_reply_relative = (RelativeLayout) convertView.findViewById(R.id.reply_relative);
			cacheView.tv_delete_reply_relative = (RelativeLayout) convertView.findViewById(R.id.delete_reply_relative);
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}
		setItemView(cacheView, position);

		return convertView;
	}

	private void setItemView(CacheView cacheView, final int position) {
		// 发布者idx
		final long useridx = Long.valueOf(list.get(position).getUserIdx());
		// 头像
		String photoUrl = this.list.get(position).getPhoto();
		// When a comment is the viewer's own and the local avatar file exists, the picture is
		// decoded from disk. Other rows download it with AppStatus.options.
		if (photoUrl != null && photoUrl.length() > 0) {
			// 判断是不是本地持有的图片
			if (useridx == AppStatus.MYIDX && (new File(imageFullPath).exists())) {
				cacheView.tv_photo.setImageBitmap(ImageUtil.getBitmap(imageFullPath));
			} else {
				String imgage_url = photoUrl.substring(0, 4);
				if (!imgage_url.equalsIgnoreCase("http")) {
					photoUrl = "http://" + photoUrl;
				}
				// 用异步线程加载图片
				imageLoader.displayImage(photoUrl.trim(), cacheView.tv_photo, AppStatus.options, null, null);

			}
		} else {
			// Without a URL, the fallback follows the logged-in user's sex value: 1 gives user_no
			// and any other value gives user_no_woman.
			if(AppStatus.m_LoginUserInfo.getSex()==1){
				cacheView.tv_photo.setImageResource(R.drawable.user_no);
			}else{
				cacheView.tv_photo.setImageResource(R.drawable.user_no_woman);
			}
		}
		// Keeps the URL, with any added prefix, for the click listener, which needs a final
		// variable.
		final String photoUrlTarget = photoUrl;
		// 点击查看其他人信息
		cacheView.tv_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 网络判断***
				if (!Utility.TaostCheckConnection(con)) {
					Utility.ToastInfo(con, "网络异常，请稍后重试");
				} else {
					Intent lookin = new Intent(con, UserOtherInfoActivity.class);
					lookin.putExtra("Host_tidx", useridx);
					lookin.putExtra("to_faceurl", photoUrlTarget);
					// Type 2 opens the viewer's own profile and type 1 opens another user's;
					// Host_tidx carries the comment author's idx.
					if (useridx == AppStatus.MYIDX) {
						lookin.putExtra("type", "2");
					} else {
						// 跳转到查看他人
						lookin.putExtra("type", "1");
					}
					con.startActivity(lookin);
				}

			}
		});
		// 根据评论类型显示引用区域
		if (list.get(position).getType() == 0) {
			// Type 0 is a plain comment with no quote area. Type 1 fills the quote block with the
			// quoted comment's sex, name, time and text, and type 2 shows only the quote label.
			cacheView.tv_quote_text.setVisibility(View.GONE);
			cacheView.tv_quote_Linear.setVisibility(View.GONE);
		} else if (list.get(position).getType() == 1) {
			cacheView.tv_quote_text.setVisibility(View.GONE);
			cacheView.tv_quote_Linear.setVisibility(View.VISIBLE);

			// 0是女 1是男
			if (list.get(position).getQuotesex() == 0) {
				cacheView.tv_quote_sex.setImageResource(R.drawable.icon_woman);
			} else {
				cacheView.tv_quote_sex.setImageResource(R.drawable.icon_man);
			}

			cacheView.tv_quote_username.setText(list.get(position).getQuotenickName());

			if (list.get(position).getQuotetime() != null && !list.get(position).getQuotetime().equals("")) {
				Date quotedate;
				try {
					// The text is parsed as yyyy-MM-dd HH:mm:ss in the device time zone and turned
					// into seconds elapsed for showTimeStr; text that cannot be parsed leaves the
					// time blank.
					quotedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getQuotetime());
					long quoteTimeStemp = (System.currentTimeMillis() - quotedate.getTime()) / 1000;
					cacheView.tv_quote_time.setText(showTimeStr(quoteTimeStemp));
				} catch (ParseException e) {
					cacheView.tv_quote_time.setText("");
					e.printStackTrace();
				}

			} else {
				cacheView.tv_quote_time.setText("");
			}
			cacheView.tv_quote_content.setText(list.get(position).getQuotecontent());
		} else if (list.get(position).getType() == 2) {
			cacheView.tv_quote_text.setVisibility(View.VISIBLE);
			cacheView.tv_quote_Linear.setVisibility(View.GONE);
		}

		// 性别 0女 1男

		if (list.get(position).getSex() == 0) {
			cacheView.tv_sex.setImageResource(R.drawable.icon_woman);
		} else {
			cacheView.tv_sex.setImageResource(R.drawable.icon_man);
		}

		cacheView.tv_username.setText(list.get(position).getNickName());

		if (list.get(position).getTime() != null && !list.get(position).getTime().equals("")) {
			Date date;
			try {
				// The comment's own time is converted the same way. For example, 7,500 seconds ago
				// gives 125 minutes, then 2 hours, and so the two-hours-ago label.
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(list.get(position).getTime());

				long timeStemp = (System.currentTimeMillis() - date.getTime()) / 1000;

				cacheView.tv_time.setText(showTimeStr(timeStemp));
			} catch (ParseException e) {
				cacheView.tv_time.setText("");
				e.printStackTrace();
			}

		} else {
			cacheView.tv_time.setText("");
		}

		cacheView.tv_content.setText(list.get(position).getContent());

		cacheView.tv_reply_relative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发消息给handler 然后判断刷新布局
				// 被回复的id以及被回复的内容
				if (list.get(position).getNickName() != null && list.get(position).getNickName().length() > 0) {
					// arg1 carries the id of the comment being answered and obj carries its
					// author's nickname; with no nickname, it sends id 0 and no object.
					cHandler.obtainMessage(1, list.get(position).getId(), 0,
							list.get(position).getNickName()).sendToTarget();
				} else {
					cHandler.obtainMessage(1, 0, 0).sendToTarget();
				}

			}
		});

		// Delete is offered when the viewer owns the commented item or wrote this comment.
		// Otherwise the button is hidden, since a recycled row may still show it.
		if (ownerid == AppStatus.MYIDX || list.get(position).getUserIdx().equals(String.valueOf(AppStatus.MYIDX))) {
			cacheView.tv_delete_reply_relative.setVisibility(View.VISIBLE);
			cacheView.tv_delete_reply_relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Dialog dialog = new AlertDialog.Builder(con).setTitle("温馨提示").setMessage("是否删除该评论")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									deleteCommentListInfo(list.get(position).getId(), position);
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).create();
					dialog.show();
				}
			});
		} else {
			cacheView.tv_delete_reply_relative.setVisibility(View.GONE);
		}

	}

	/**
	 * @Title: deleteCommentListInfo
	 * @Description: 删除评论列表
	 * @param commentid
	 * @param pos
	 * @return void
	 */
	private void deleteCommentListInfo(int commentid, int pos) {
		try {

			// A delete that is still running is cancelled first; its onPostExecute is then not
			// called, so it neither removes an entry nor posts message 0. An AsyncTask instance
			// runs only once, so each delete needs a new one.
			if (deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
				// 如果Task还在运行，则先取消它
				deleteCommentTask.cancel(true);
			}
			deleteCommentTask = new DeleteCommentTask(con, commentid, pos);
			deleteCommentTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除评论列表信息
	 * 
	 * @ClassName: DeleteCommentTask
	 */
	class DeleteCommentTask extends AsyncTask<Void, Void, String> {
		// 环境上下文
		private Context con = null;
		// 评论id
		private int comid = 0;
		private int pos = 0;

		/**
		 * 初始化
		 * 
		 * @param context
		 */
		public DeleteCommentTask(Context context, int id, int pos) {
			this.con = context;
			this.comid = id;
			this.pos = pos;
		}

		protected void onPreExecute() {
		}

		protected String doInBackground(Void... aparams) {

			// 初始化返回值
			String msg = "";

			// Runs the network call off the main thread; the returned string is both the success
			// signal and the toast text.
			msg = ChatRoomAPI.getInstance().deleteCommentList(comid);

			return msg;
		}

		protected void onPostExecute(String msg) {
			// 删除成功
			if (msg.equals("删除成功")) {
				// Success is recognised only by an exact match with the fixed success text, and
				// the size check keeps remove from throwing if the list has shrunk to pos or fewer
				// entries.
				if (list.size() > pos) {
					list.remove(pos);
				}
				cHandler.obtainMessage(0).sendToTarget();
			}
			// Shows the returned message whether the delete succeeded or not.
			Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Title: showTimeStr
	 * @Description: 显示时间
	 * @param time
	 *            距今的秒数
	 * @return 时间描述
	 */
	public String showTimeStr(long time) {
		// Zero or negative input, and anything under 60 seconds, gives the just-now label. From 60
		// to 3,599 seconds it gives whole minutes, so 150 s is 2 minutes; after that come whole
		// hours below 24 and whole days below 30. Anything longer gives the long-ago label:
		// 2,678,400 s is 44,640 minutes, 744 hours and 31 days.
		String result = "刚刚";
		if (time > 0) {
			// time / 60 is already integer division, so floor changes nothing; 119 s gives 1.
			long min = (long) Math.floor(time / 60);
			if (min < 0) {
				result = "刚刚";
			} else if (min < 60 && min > 0) {
				result = min + "分钟前";
			} else if (min >= 60) {
				long h = (long) Math.floor(min / 60);
				if (h < 24) {
					result = h + "小时前";
				} else if (h >= 24) {
					long day = (long) Math.floor(h / 24);
					if (day < 30) {
						result = day + "天前";
					} else
						result = "很久以前";
				}
			}
		}
		return result;
	}
}
