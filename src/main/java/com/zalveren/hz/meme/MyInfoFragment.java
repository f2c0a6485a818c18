/*
 * Shows the logged-in user's profile screen (nickname, coin count, cash text, avatar, task count
 * and the first ranked host's picture) and routes taps on its entries to other activities.
 * onCreateView inflates the layout, onActivityCreated binds widgets and listeners through
 * initView, and each onResume first paints values already held in AppStatus.m_LoginUserInfo, then
 * starts an AsyncDataLoader. Its callback fetches completed missions, the rank list and the user
 * level in onStart and applies them to the views in onFinish. The fields size and meiliRank carry
 * data between those two callbacks, so onFinish depends on onStart having run first.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import whisper.application.AppStatus;
import whisper.entity.RankInfo;
import whisper.entity.User;
import whisper.exception.ImagePathException;
import whisper.exception.NetAPIException;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.ImageUtil;
import whisper.util.Utility;
import whisper.view.CircularImage;

public class MyInfoFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView loginout_name = null;
	private TextView myinfo_name = null;
	private TextView myphotos = null;
	private TextView myinformation = null;
	private TextView myfriend = null;
	private TextView myinfo_coin = null;
	private TextView taskcaunt = null;
	private TextView cashinfo = null;
	private LinearLayout coin_linear = null;
	private CircularImage myinfo_handerpic;
	private CircularImage myinfo_hostpic;
	
	private LinearLayout myinfo_item_voucher_center,myinfo_item_task_center,myinfo_item_vip,
		myinfo_item_ranking_list,myinfo_item_setting,myinfo_loginin, myinfo_login,myinfo_item_account, myinfo_item_binding;
	private Button btn_login,TGlogin;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Result of getCompletedMessions; onFinish uses its Datas JSON array for the task count and
	 * its Description for the coin text.
	 */
	private User size = null;
	private SharedPreferences onlinetasksp = null;

	/**
	 * Returns a new fragment on every call, because the local variable is always null when it is
	 * checked.
	 */
	public static MyInfoFragment getInstance() {
		MyInfoFragment fragment = null;
		if (fragment == null)
			fragment = new MyInfoFragment();
		return fragment;
	}

	@SuppressLint("HandlerLeak") private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int nCommand = msg.what;
			switch (nCommand) {
			default:
				break;
			}
		}
	};

	/**
	 * The handler's switch has only a default case, so every message goes to super.handleMessage
	 * and nothing else happens.
	 */
	public Handler getHandler()
	{
		return m_Handler;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because initView, which runs later from onActivityCreated, looks up
		// every child widget through it.
		view = inflater.inflate(R.layout.myinfofragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so page time is counted only while the fragment is
		// resumed.
		MobclickAgent.onPageStart("MyInfoFragment");
		// Cached values are shown at once; a fresh loader is then created on every resume to
		// refresh level, tasks and rank from the network.
		setInformation();
		AsyncDataLoader asyncDataLoader = new AsyncDataLoader(asyncdataloader);
		asyncDataLoader.execute();
	}
	
	/**
	 * 设置个人信息
	 */
	protected void setInformation() {
		
		// Only plattype 0 shows the TGlogin button; any other platform type hides it.
		if (AppStatus.m_LoginUserInfo.getPlattype() != 0)
			TGlogin.setVisibility(View.GONE);
		else
			TGlogin.setVisibility(View.VISIBLE);
		// At 1 or more the task count shows "1"; below that the label keeps its layout or previous
		// text.
		if(Integer.valueOf(AppStatus.m_LoginUserInfo.getDatenum()) >= 1){
			taskcaunt.setText("1");
		}
		cashinfo.setText(AppStatus.cashinfo);
		myinfo_coin.setText(""+AppStatus.m_LoginUserInfo.getCoin());
		// An unbound account shows the myinfo_loginin panel, which holds the bind button handled
		// in onClick; a bound account shows myinfo_login instead.
		if (!AppStatus.m_LoginUserInfo.mUserBindInfo.getBindState()) {
			myinfo_loginin.setVisibility(View.VISIBLE);
			myinfo_login.setVisibility(View.GONE);			
		}else{
			myinfo_loginin.setVisibility(View.GONE);
			myinfo_login.setVisibility(View.VISIBLE);
		}
		loginout_name.setText(AppStatus.m_LoginUserInfo.getNickname());
		myinfo_name.setText(AppStatus.m_LoginUserInfo.getNickname());
		/* 获取头像 */
		String photoUrl = AppStatus.m_LoginUserInfo.getHeadurl();
		String Rom_Path = getActivity().getFilesDir().getAbsolutePath();
		String path_icon = null;
		try {
			// If this throws, path_icon stays null and string concatenation makes the full path
			// start with "null", so the exists check below fails and the avatar is loaded from the
			// network.
			path_icon = ImageUtil.initImagePath("/meme/icon/", Rom_Path + "/icon/");
		} catch (ImagePathException e1) {
			e1.printStackTrace();
		}
		// The cached file name is the md5 of "headurl_" + MYIDX + "_temp", so each user id maps to
		// one cached avatar file in the icon folder.
		String imageName = Utility.md5("headurl_" + AppStatus.MYIDX + "_temp");
		String imageFullPath = path_icon + imageName;

		// No avatar URL: sex 1 gets user_no, every other sex value gets user_no_woman.
		if(TextUtils.isEmpty(photoUrl)){
				if(AppStatus.m_LoginUserInfo.getSex() == 1){
					myinfo_handerpic.setImageResource(R.drawable.user_no);
				}else{
					myinfo_handerpic.setImageResource(R.drawable.user_no_woman);
				}
				
			}else{
				if(new File(imageFullPath).exists()){
					myinfo_handerpic.setImageBitmap(ImageUtil.getBitmap(imageFullPath));
				}else{
					if (!photoUrl.regionMatches(true, 0, "http", 0, 4))
						photoUrl = "http://" + photoUrl;
					// This clears the loader's whole disc cache, not just this image, before every
					// network avatar load.
					imageLoader.clearDiscCache();
					imageLoader.displayImage(photoUrl.trim(), myinfo_handerpic, AppStatus.options, null,null);
				}
			}
	}
	
	private void initView() {
		onlinetasksp = getActivity().getSharedPreferences("onlinetask", Activity.MODE_PRIVATE);
		coin_linear = (LinearLayout) view.findViewById(R.id.coin_linear);
		myinfo_handerpic = (CircularImage) view.findViewById(R.id.myinfo_handerpic);
		myinfo_hostpic = (CircularImage) view.findViewById(R.id.myinfo_hostpic);
		loginout_name = (TextView) view.findViewById(R.id.myinfo_loginin_name);
		myinfo_name = (TextView) view.findViewById(R.id.myinfo_name);
		myinfo_coin = (TextView) view.findViewById(R.id.myinfo_coin);
		// setFlags replaces the paint's flags with underline alone rather than adding to the
		// existing flags.
		myinfo_coin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		myphotos = (TextView) view.findViewById(R.id.myinfo_photos);
		myinformation = (TextView) view.findViewById(R.id.myinfo_information);
		myfriend = (TextView) view.findViewById(R.id.myinfo_friend);
		cashinfo = (TextView) view.findViewById(R.id.cashinfo);
		btn_login = (Button) view.findViewById(R.id.myinfo_loginin_btn);
		myinfo_loginin = (LinearLayout) view.findViewById(R.id.myinfo_loginin);
		myinfo_login = (LinearLayout) view.findViewById(R.id.myinfo_login);
		myinfo_item_voucher_center = (LinearLayout) view.findViewById(R.id.myinfo_item_voucher_center);
		myinfo_item_task_center = (LinearLayout) view.findViewById(R.id.myinfo_item_task_center);
		myinfo_item_vip = (LinearLayout) view.findViewById(R.id.myinfo_item_vip);
		myinfo_item_ranking_list = (LinearLayout) view.findViewById(R.id.myinfo_item_ranking_list);
		myinfo_item_setting = (LinearLayout) view.findViewById(R.id.myinfo_item_setting);
		myinfo_item_account = (LinearLayout) view.findViewById(R.id.myinfo_item_account);
		myinfo_item_binding = (LinearLayout) view.findViewById(R.id.myinfo_item_binding);
		
		taskcaunt = (TextView) view.findViewById(R.id.taskcaunt);
		TGlogin = (Button) view.findViewById(R.id.TGlogin);

		// Every listener here is this fragment, so each view id must have a matching case in
		// onClick to do anything.
		myinfo_handerpic.setOnClickListener(this);
		coin_linear.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		myphotos.setOnClickListener(this);
		myinformation.setOnClickListener(this);
		myfriend.setOnClickListener(this);
		myinfo_item_binding.setOnClickListener(this);
		myinfo_item_voucher_center.setOnClickListener(this);
		myinfo_item_vip.setOnClickListener(this);
		myinfo_item_task_center.setOnClickListener(this);
		myinfo_item_ranking_list.setOnClickListener(this);
		myinfo_item_setting.setOnClickListener(this);
		myinfo_item_account.setOnClickListener(this);
		TGlogin.setOnClickListener(this);
	}
	
	/**
	 * Rank list fetched in onStart; only its first entry's headUrl is used, for myinfo_hostpic.
	 */
	private RankInfo meiliRank;
	/**
	 * 装载资料
	 */
	private AsyncDataLoader.Callback asyncdataloader = new AsyncDataLoader.Callback() {

		@Override
		public void onStart() {
				// Only getUserInfo sits inside the try, so a NetAPIException there leaves the
				// stored level unchanged while the two calls above keep their results.
				size = ChatRoomAPI.getInstance().getCompletedMessions(AppStatus.MYIDX);
				
				meiliRank = ChatRoomAPI.getInstance().GetMeiliRank();

			try {
				User userinfo = ChatRoomAPI.getInstance().getUserInfo(AppStatus.MYIDX);
				if(userinfo != null){
					AppStatus.m_LoginUserInfo.setLevel(userinfo.level);
			}
			} catch (NetAPIException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			// Skips the level icons when the fragment is no longer attached; a level string other
			// than the three matched leaves the name drawables unchanged.
			if(getActivity()!=null){
				if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("普通用户")) {
					myinfo_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconuser), null);
				    loginout_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconuser), null);
				} else if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("VIP")) {
					myinfo_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconvip), null);
					 loginout_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconvip), null);
				}else if(Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("美女主持")){
					myinfo_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconhost), null);
					loginout_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getActivity().getResources().getDrawable(R.drawable.myinfo_iconhost), null);
				}
			}
			// When no mission data came back, task count, coin text and host picture all keep
			// their earlier state.
			if (size != null) {
				ArrayList<String> data = new ArrayList<String>();
				try {
					if(size.Datas != null){
						// Datas is parsed as a JSON array of strings. Example: "[\"a\",\"b\"]"
						// gives two entries and the count below shows "3"; null Datas gives zero
						// entries and shows "1".
						JSONArray array = new JSONArray(size.Datas);
						for (int i = 0; i < array.length(); i++) {
							data.add(array.getString(i));
					}
					}
					// Inside the try, so a JSONException in parsing skips this coin text while the
					// count below still uses whatever entries were added.
					myinfo_coin.setText(size.Description);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// data is created just above and is never null, so the task count is set whenever
				// size is non-null.
				if(data != null){
					taskcaunt.setText(String.valueOf(data.size()+1));
				}
				// A null list changes nothing; an empty list leaves photoUrl null, which hides
				// myinfo_hostpic below.
				if (meiliRank.list != null) {
					String photoUrl = null;
					if (meiliRank.list.size() > 0) {
					photoUrl = meiliRank.list.get(0).headUrl;
					}
						if (photoUrl != null && !photoUrl.equals("") && photoUrl.length() > 0){
							if (!photoUrl.regionMatches(true, 0, "http", 0, 4))
								photoUrl = "http://" + photoUrl;
								imageLoader.displayImage(photoUrl.trim(), myinfo_hostpic, AppStatus.options, null,null);
					}else{
						// No code here makes the host picture visible again, so once hidden it
						// stays hidden for later resumes of this view.
						myinfo_hostpic.setVisibility(View.GONE);
					}
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// One intent is shared by the branches that use it; most branches first check connectivity
		// and show a toast instead of navigating when offline.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.myinfo_handerpic:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				// The upHeadPic extra is what sets this entry apart from the myinfo_information
				// entry, which opens the same Myinfo activity without it.
				intent.putExtra("upHeadPic", 1);
				intent.setClass(getActivity(), Myinfo.class);
				startActivity(intent);
			}
			break;

		case R.id.myinfo_loginin_btn:
			// Acts only for an unbound account; for a bound one the tap does nothing.
			if(!AppStatus.m_LoginUserInfo.getmUserBindInfo().getBindState()){
				intent.setClass(getActivity(), AccountBindingActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.TGlogin:
			intent.setClass(getActivity(), Login.class);
			// The extra is the string "1", not an int, so the receiver must read it as a string.
			intent.putExtra("type", "1");
			startActivity(intent);
			break;

		case R.id.coin_linear:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("title", "交易详情");
			    // The page URL carries the login username as the userid query parameter.
			    intent.putExtra("tipUrl", "http://pay.example/newpay/meme/memeUserLog.aspx?userid=" + AppStatus.m_LoginUserInfo.getUsername());
			    startActivity(intent);
			}
			break;
		case R.id.myinfo_photos:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				getActivity().startActivity(new Intent(getActivity(), PicturesGridviewActivity.class));
			}
			break;
		case R.id.myinfo_information:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				intent.setClass(getActivity(), Myinfo.class);
				startActivity(intent);
			}
			break;
		case R.id.myinfo_friend:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				getActivity().startActivity(new Intent(getActivity(), MyFriendActivity.class));
			}
			break;
		// The voucher, task center, binding, account and setting entries open without a
		// connectivity check.
		case R.id.myinfo_item_voucher_center:
			intent.setClass(getActivity(), RechargeCenter.class);	
			startActivity(intent);
			break;
		case R.id.myinfo_item_vip:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				Intent jumpIntent;
				// VIP users go to the introduction screen; every other level goes to the screen
				// for opening VIP.
				if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("VIP")) {
					jumpIntent = new Intent(getActivity(), VipIntroductionActivity.class);
				}else{
					jumpIntent = new Intent(getActivity(), VipOpenActivity.class);
				}
				startActivity(jumpIntent);
			}
			break;
		case R.id.myinfo_item_task_center:
			intent.setClass(getActivity(), SystemTask.class);
			startActivity(intent);
			break;
		case R.id.myinfo_item_ranking_list:
			if(!Utility.TaostCheckConnection(getActivity())){
				Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
			}else{
				intent.setClass(getActivity(), RankActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myinfo_item_binding:
			intent.setClass(getActivity(), AccountBindingActivity.class);
			startActivity(intent);
			break;
		case R.id.myinfo_item_account:
			// Hides the static message tip view on MainActivity before the account switch screen
			// opens.
			if(MainActivity.msgTipView.getVisibility() == View.VISIBLE){
				MainActivity.msgTipView.setVisibility(View.GONE);
			}
			intent.setClass(getActivity(), AccountSwitchActivity.class);
			startActivity(intent);
			break;
		case R.id.myinfo_item_setting:
			intent.setClass(getActivity(), Setting.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing started in onResume.
		MobclickAgent.onPageEnd("MyInfoFragment");
	}
}
