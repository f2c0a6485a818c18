/*
 * Lists the logged-in user's messages, which are loaded once from the local PDataBase when the
 * activity is created. The adapter renders each row in one of two layouts depending on its type.
 * Tapping a row looks up its tip URL: a non-empty URL opens WebActivity, and an empty one hands
 * off to WeChat. For three specific item ids, a WeChat account string is copied to the clipboard
 * before WeChat opens. onResume scrolls the list toward its end after a short delay.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.memeInfo;
import whisper.util.DebugLog;
import whisper.util.Utility;
import whisper.view.CircularImage;
import whisper.view.TitleView;

public class MemeAssistantActivty extends FragmentActivity {
	private static final String TAG = "MemeAssistantActivty";
	/**
	 * The row widgets below are shared fields: getView assigns them and setData reads them
	 * straight away, so setData must run right after the matching inflate.
	 */
	private ListView list;

	private TextView title;
	private TextView time;
	private ImageView pic;
	private TextView context;
	
	private CircularImage userhead;
	private TextView name;

	private Listadapter adapter = null;
	private PDataBase db = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The adapter keeps this same list instance, so adding to it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private ArrayList<memeInfo> memelist = new ArrayList<memeInfo>(); // 存储数据
	private IWXAPI mWeixinAPI;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meme);
		initTitle();
		try {
			db = new PDataBase(this);
			db.open();
			db.beginTransaction();
			// With no logged-in user id the list stays empty; the id string goes through
			// Integer.valueOf, so a non-numeric id throws and is caught below, again leaving the
			// list empty.
			if(AppStatus.m_LoginUserInfo.getUseridx() != null){
				memelist.addAll(db.getMemeMsg(Integer.valueOf(AppStatus.m_LoginUserInfo.getUseridx())));// 获取本地数据
				
			}
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		list = (ListView) findViewById(R.id.listView1);

		adapter = new Listadapter(this, memelist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each click opens its own database connection and closes it before acting on the
				// result, because the one from onCreate was closed in its finally block.
				db = new PDataBase(MemeAssistantActivty.this);
				db.open();
				db.beginTransaction();
				String tipUrl=db.gettipUrl(memelist.get(position).getnIdx());
				db.endTransaction();
				db.close();
				// An empty tip URL sends the tap to the WeChat path instead of the web page.
				if(!tipUrl.equals(""))
				{
					Intent intent = new Intent(MemeAssistantActivty.this,WebActivity.class);
					intent.putExtra("tipUrl", tipUrl);
					intent.putExtra("title","活动详情");
					startActivity(intent);
				}
				else
				{
					if (mWeixinAPI == null) {
						mWeixinAPI = WXAPIFactory.createWXAPI(MemeAssistantActivty.this, "YOUR_WEIXIN_APP_ID",
								false);
					}
					if (!mWeixinAPI.isWXAppInstalled()) {
						Toast.makeText(MemeAssistantActivty.this, "没有安装微信,无法执行此操作!",Toast.LENGTH_LONG).show();
					} else {
						// Id -1001 copies AppStatus.weixinreturn, and ids -1000 and -1003 both
						// copy AppStatus.weixinstar; any other id opens WeChat without copying
						// anything.
						if(memelist.get(position).getnIdx()==-1001)
						{
							Utility.ToastInfo(MemeAssistantActivty.this, "微信号已复制");
							// "clipboard" is the value of Context.CLIPBOARD_SERVICE;
							// android.content.ClipboardManager is newer API, hence the NewApi
							// suppression on onItemClick.
							ClipboardManager clip = (ClipboardManager)getSystemService("clipboard");
							clip.setText(AppStatus.weixinreturn);
						}
						if(memelist.get(position).getnIdx()==-1000)
						{
							Utility.ToastInfo(MemeAssistantActivty.this, "微信号已复制");
							ClipboardManager clip = (ClipboardManager)getSystemService("clipboard");
							clip.setText(AppStatus.weixinstar);
						}
						if(memelist.get(position).getnIdx()==-1003)
						{
							Utility.ToastInfo(MemeAssistantActivty.this, "微信号已复制");
							ClipboardManager clip = (ClipboardManager)getSystemService("clipboard");
							clip.setText(AppStatus.weixinstar);
						}
						mWeixinAPI.openWXApp();
						System.gc();
					}
				}
			}
		});

	}

	private void initTitle() {
		TitleView title = new TitleView(
				(RelativeLayout) findViewById(R.id.title_layout), "么么小秘书",
				true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 返回键，退出当前界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key finishes the activity; super.onKeyDown still
		// runs afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A new row view is inflated on every getView call and convertView is ignored, so no row state
	 * carries over between positions.
	 */
	private class Listadapter extends BaseAdapter {

		private Context con;
		private ArrayList<memeInfo> listdata;

		public Listadapter(Context context, ArrayList<memeInfo> data) {
			con = context;
			listdata = data;
		}

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return listdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			
			DebugLog.d(TAG, "获取当前消息类型"+listdata.get(position).getnType());
			// Type -5000 selects the left-side chat bubble layout with a fixed launcher-icon
			// avatar; every other type selects the card layout with title, date and picture.
			if (listdata.get(position).getnType() != -5000) {
				v = LayoutInflater.from(MemeAssistantActivty.this).inflate(
						R.layout.meme_item, null);
				title = (TextView) v.findViewById(R.id.title);
				time = (TextView) v.findViewById(R.id.time);
				pic = (ImageView) v.findViewById(R.id.imageView1);
				context = (TextView) v.findViewById(R.id.context);
				
			} else {
				v = LayoutInflater.from(MemeAssistantActivty.this).inflate(
						R.layout.chatting_item_msg_lefttext, null);
				userhead = (CircularImage) v.findViewById(R.id.userhead);
				name = (TextView) v.findViewById(R.id.chat_name);
				context = (TextView) v.findViewById(R.id.tv_content);
			}

			setData(position);

			return v;
		}

		private void setData(int position) {
			if (listdata.get(position).getnType() != -5000) {
				title.setText(listdata.get(position).getSzTitle());
				time.setText(Utility.formatDate(listdata.get(position)
						.getCreated_at(), "yyyy-MM-dd"));
				context.setText(listdata.get(position).getSzsysmsg());
				// An empty picture URL hides the image; since each row is freshly inflated, the
				// image does not need to be made visible again for other rows.
				if(!listdata.get(position).getPicurl().equals("")){
				imageLoader.displayImage(listdata.get(position).getPicurl(),
						pic, AppStatus.options);
				}
				else
				{
					pic.setVisibility(View.GONE);
				}
			}
			else 
			{
				userhead.setImageResource(R.drawable.ic_launcher);
				name.setText(listdata.get(position).getSzTitle().toString());
				context.setText(listdata.get(position).getSzsysmsg().toString());
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 200 ms delay lets the list lay out before the selection is set to the item
				// count, which aims the list at its last rows.
				list.setSelection(adapter.getCount());
			}
		}, 200);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
