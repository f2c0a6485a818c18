/*
 * Activity that lists a photo's comments page by page and posts new comments or replies to them.
 * onCreate reads the photo and owner ids from the intent, builds the title, list and input, and
 * loads page 1. Loads and posts go through AsyncDataLoader callbacks (onPrepare, onStart,
 * onFinish); the load callback fills the shared commentlist field, and initContent either wraps it
 * in a new adapter or appends it to the adapter's list. mHandler receives refresh (0),
 * set-reply-target (1) and post-succeeded (2) messages, the last of which clears the list and
 * reloads page 1. Header pulls restart at page 1 and footer pulls fetch the next page.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.CommentListEntity;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.CommentImageAdapter;
import whisper.view.PullToRefreshView;
import whisper.view.TitleView;

/**
 * 图片频道评论页
 */
public class CommentImageActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private InputMethodManager imm;
	private String TAG = "CommentImageActivity";

	// 照片id
	private int photoid = 0;
	// 作者id
	private long ownerid = 0;
	// 自己id
	private String useridx = "";
	// 回复id
	private String replyid = "0";
	// 回复内容
	private String content = "";

	private ListView commentlistview = null;
	private TextView commentNoData = null;
	// 回复
	private EditText replyEdit = null;
	private Button sendBtn = null;
	// 评论列表适配器
	private CommentImageAdapter commentlistAdapter = null;
	// 评论列表数据列表
	private List<CommentListEntity> commentlist = new ArrayList<CommentListEntity>();

	// 获取评论后台任务
	private AsyncDataLoader commentListTask = null;

	// 回复评论后台任务
	private AsyncDataLoader addCommentTask = null;

	/**
	 * One-based page number; footer pulls raise it, and an empty later page steps it back.
	 */
	private int pageindex = 1;
	// 分页条数
	private int pagelimit = 20;

	private PullToRefreshView mPullToRefreshView;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 刷新user容器
			case 0:
				// Shows the empty label instead of the list once the adapter holds no rows.
				if (commentlistAdapter != null) {
					if (commentlistAdapter.getCount() == 0) {
						commentNoData.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
					}
					commentlistAdapter.notifyDataSetChanged();
				}
				break;
			// 设置回复对象
			case 1:
				// arg1 is the user to reply to and obj the name shown in the hint; an arg1 of 0
				// only shows a toast and keeps the current target.
				if (msg.arg1 != 0) {
					replyid = String.valueOf(msg.arg1);
					replyEdit.setHint("回复 " + msg.obj.toString() + ":");
				} else if (msg.arg1 == 0) {
					Utility.ToastInfo(CommentImageActivity.this, "该用户异常，无法评论");
				} else {
					replyEdit.setHint("请输入文字...");
				}
				break;

			case 2:
				// After a successful post, the reply target and input are cleared and page 1 is
				// reloaded so the new comment appears.
				replyid = "0";
				replyEdit.setText("");
				replyEdit.setHint("请输入文字...");
				if (commentlistAdapter != null && commentlistAdapter.getCount() > 0) {
					commentlistAdapter.getList().clear();
				}
				pageindex = 1;
				getCommentListInfo();
				break;
			}
		};
	};

	/**
	 * 获取handler
	 */
	public Handler getHandler() {

		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commentimage);
		// 获取传递过来的图片id
		Intent intent = getIntent();
		// Missing extras leave photoid and ownerid at 0.
		photoid = intent.getIntExtra("photoid", 0);
		ownerid = intent.getLongExtra("ownerid", 0);
		useridx = String.valueOf(AppStatus.MYIDX);
		initTitle();
		initView();
		setListener();
		// 获取评论的内容
		getCommentListInfo();

	}

	private void setListener() {

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Kept in a field because the post callback reads it; blank input and more than
				// 140 counted words each stop with a toast before addComment.
				content = replyEdit.getText().toString().trim();
				if (content == null || content.equals("")) {
					Toast.makeText(CommentImageActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();

				} else {
					Float lenght = Utility.countWords(content);
					if (lenght > 140) {
						// 评论最多只能140个字
						Toast.makeText(CommentImageActivity.this, "评论最多只能140个字", Toast.LENGTH_SHORT).show();
					} else {
						// 评论
						addComment();
					}
				}

			}
		});
	}

	private void initView() {
		commentlistview = (ListView) findViewById(R.id.comment_list);
		commentlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping any row drops the reply target, so the next send comments on the photo.
				replyid = "0";
				replyEdit.setHint("请输入文字...");
			}
		});
		commentNoData = (TextView) findViewById(R.id.comment_nodata);
		replyEdit = (EditText) findViewById(R.id.reply_text);
		sendBtn = (Button) findViewById(R.id.send_btn);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_hall);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private void initTitle() {

		TitleView mTitleView = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "评论", true, false, "");
		mTitleView.getLeftButton().setText("");
		mTitleView.getLeftButton().setBackgroundResource(R.drawable.back);
		mTitleView.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 获取评论列表
	 */
	private void getCommentListInfo() {
		try {
			// A load still running is cancelled before a new one starts, so only the latest
			// request's callback is meant to deliver results.
			if (commentListTask != null && commentListTask.getStatus() == AsyncTask.Status.RUNNING) {
				commentListTask.cancel(true);
			}
			commentListTask = new AsyncDataLoader(asyncGetCommentListCallback);
			commentListTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取评论后台任务
	private AsyncDataLoader.Callback asyncGetCommentListCallback = new AsyncDataLoader.Callback() {

		@Override
		public void onPrepare() {
			// 准备提交数据
			Utility.showLoadingDialog(CommentImageActivity.this, "获取评论列表...");

		}

		@Override
		public void onStart() {
			// 执行中 在这里进行提交动作
			DebugLog.i(TAG, "获取评论列表");
			DebugLog.i(TAG, "pageindex=>" + pageindex);
			DebugLog.i(TAG, "photoid=>" + photoid);
			DebugLog.i(TAG, "useridx=>" + useridx);

			// Replaces commentlist with page pageindex of up to pagelimit (20) rows for this
			// photo.
			commentlist = ChatRoomAPI.getInstance().getCommentList(photoid, useridx, pageindex, pagelimit);
		}

		@Override
		public void onFinish() {
			Utility.cancelLoadingDialog();

			// 完成 主要是更新ＵＩ
			if (commentlist.size() > 0) {

				// Only the first page toggles visibility; later pages just append.
				if (pageindex == 1) {
					commentNoData.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);					
				}

				DebugLog.i(TAG, "commentlist =>" + commentlist.toString());
				initContent();
			} else {
				if (pageindex == 1) {
					commentNoData.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				} else {
					// An empty later page steps the index back, e.g. page 3 empty gives 2, so the
					// next footer pull asks for page 3 again.
					CommentImageActivity.this.pageindex--;
				}
			}
		}
	};

	// 填充评论数据
	private void initContent() {
		// The first non-empty page creates the adapter on commentlist; later pages are appended to
		// the adapter's own list.
		if (commentlistAdapter == null) {
			commentlistAdapter = new CommentImageAdapter(CommentImageActivity.this, getHandler(), ownerid, commentlist);
			commentlistview.setAdapter(commentlistAdapter);
		} else {
			commentlistAdapter.getList().addAll(commentlist);
			commentlistAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 回复评论
	 */
	private void addComment() {
		try {
			// Same cancel-then-start pattern as the list load.
			if (addCommentTask != null && addCommentTask.getStatus() == AsyncTask.Status.RUNNING) {
				addCommentTask.cancel(true);
			}

			addCommentTask = new AsyncDataLoader(asyncAddCommentListCallback);
			addCommentTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 回复评论后台任务
	private AsyncDataLoader.Callback asyncAddCommentListCallback = new AsyncDataLoader.Callback() {
		private String msg = null;

		@Override
		public void onPrepare() {
			// 准备提交数据
			if (imm.isActive()) {
				// Hides the keyboard from the focused view before the post is sent.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		@Override
		public void onStart() {
			// 执行中 在这里进行提交动作
			msg = ChatRoomAPI.getInstance().replyComment(photoid, useridx, replyid, content, Utility.getSignDate());
		}

		@Override
		public void onFinish() {
			// 完成 主要是更新ＵＩ
			Toast.makeText(CommentImageActivity.this, msg, Toast.LENGTH_SHORT).show();
			// Success is recognised only by this exact text; any other message is just shown.
			if (msg.equals("评论成功")) {
				getHandler().obtainMessage(2).sendToTarget();
			}

		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After 200 ms the next page is requested, and the footer indicator closes as soon as the
		// load starts rather than when it finishes.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageindex++;
				getCommentListInfo();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 200);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Header refresh discards loaded rows and restarts from page 1.
				if (commentlistAdapter != null && commentlistAdapter.getList().size() > 0) {
					commentlistAdapter.getList().clear();
				}
				pageindex = 1;
				getCommentListInfo();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 200);

	}

}
