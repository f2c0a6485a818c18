/*
 * Shows a list of nearby hosts found by location, loading it page by page and city by city, and
 * lets the user switch province or open a host's chat room. On start the location listener picks
 * the province and city; the located city is searched first (searchCurrentLocAnchor), then each
 * city of the province in turn (searchAnchor). Results arrive in onGetSearchResult, which buffers
 * entries in mChatList and either asks for more or posts message 1 so mHandler appends them to the
 * adapter. The fields pageindex, cityIndex, isSeachCurrentLoc, isScrollBottom and loadfinish hold
 * the search position shared by the search methods, the handler, the province dialog and the
 * scroll listener.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudManager;
import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.cloud.LocalSearchInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.ChatEntity;
import whisper.task.AsyncDataLoader;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.MyBase64;
import whisper.util.Utility;
import whisper.view.ChatFragmentAdapter;
import whisper.view.ProvinceAdapter;

/** 
 * Description:附近列表聊天
 */
@SuppressLint({ "HandlerLeak", "InflateParams", "ClickableViewAccessibility", "CutPasteId" })
public class ChatFragment extends Fragment implements CloudListener {
	// Used both as the log tag and as the analytics page name in onPause and onResume.
	private final String TAG = "ChatFragment";

	private View view;
	public RelativeLayout note_relative = null;
	private RelativeLayout nodataRelative = null;
	private TextView title_province = null, note_text = null;
	private LinearLayout province_wrapper;
	private ImageView icon_province = null;
	private ImageView note_cancel = null;
	private ListView chatlistview = null;
	// Buffer for the current search round: onGetSearchResult adds to it across several pages or
	// cities, and handler message 1 hands it to the adapter and clears it.
	private List<ChatEntity> mChatList = new ArrayList<ChatEntity>();

	private BDLocation mLocation = null;
	public String mProvince = null;
	public String mCity = null;
	// Index of the located city within childCity; it stays 999 when no city matched, so
	// comparisons with cityIndex then never succeed.
	private int mCityIndex = 999;
	/* 是否搜索当前定位 */
	public boolean isSeachCurrentLoc = true; // 默认true
	// Position in childCity of the city being searched; once it reaches childCity.length,
	// searchAnchor treats the province as exhausted.
	private int cityIndex = 0;
	// Incremented after every non-empty result and reset to 0 when a region returns nothing, so
	// each new city starts from its first page.
	private int pageindex = 0; // 搜索页面Index 默认从0开始
	// Also the threshold in onGetSearchResult: the buffer is shown only once it holds at least
	// this many entries.
	private int pagesize = 10; // 每页总数

	private LocationClient mLocationClient = null;
	public ChatFragmentAdapter chatFragmentAdapter = null;

	private GridView provinceGridView;
	private TextView currentProvinceTV;
	private ProvinceAdapter mProvinceAdapter;
	// City names of the province being searched, indexed by cityIndex.
	public String[] childCity;
	// Grid items for the province dialog, each a map with "text" (the name) and "type" (1 marks
	// the current province, 0 the others); built lazily on the first dialog opening.
	private List<Map<String, Object>> provinceList = null;
	private String currentProvince = null; // 当前省份

	private PDataBase db = null;

	private RelativeLayout header = null;
	// Loading row at the list end; added in initView and on each scroll-triggered load, removed
	// when handler message 1 delivers data.
	private View footer = null;
	private ImageView header_ad = null;
	private ImageView header_cancel = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// Set once every city of the province has been searched; it stops scroll-triggered loading and
	// makes the idle scroll state prompt for another province.
	private boolean isScrollBottom = false;
	// Reused search request; created in onActivityCreated before location starts, because every
	// search method writes into it.
	private LocalSearchInfo info = null;

	// Lets other classes post the message codes that mHandler handles below.
	public Handler getChatFragmentHandler() {
		return mHandler;
	}

	/**
	 * 对会话列表进行排序
	 */
	public void compareChatEntityList(List<ChatEntity> mChatList) {
		// Orders entries by online status: the comparator returns -1 only when the first entry's
		// status is higher, pulling higher-status entries forward.
		Collections.sort(mChatList, new Comparator<ChatEntity>() {
			@Override
			public int compare(ChatEntity arg0, ChatEntity arg1) {
				int state_2 = arg0.getOnlineStatus();
				int state_1 = arg1.getOnlineStatus();
				return state_2 > state_1 ? -1 : 0;
			}
		});
	}

	// Runs on the main thread; codes 0 to 5 drive list refresh, restart, offline messaging, room
	// entry and the message banner.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Province switch: shows the new province in the title and empties the displayed list
			// before the new search fills it.
			case 0:
				title_province.setText(currentProvince);
				if (chatFragmentAdapter != null) {
					chatFragmentAdapter.getList().clear();
					chatFragmentAdapter.notifyDataSetChanged();
				}
				break;
			// Appends the buffered entries; on the first call the adapter is created around
			// mChatList itself.
			case 1:
				if (chatFragmentAdapter == null) {
					chatFragmentAdapter = new ChatFragmentAdapter(getActivity(), mChatList, mHandler);
					chatlistview.setAdapter(chatFragmentAdapter);
					chatlistview.removeFooterView(footer);
				} else {
					if (chatlistview.getFooterViewsCount() > 0 && footer != null) {
						chatlistview.removeFooterView(footer);
					}
					// Old row count becomes the scroll target so the first new row is selected,
					// e.g. 10 rows plus 10 new ones selects row 10.
					int targetPosition = 0;
					if (chatFragmentAdapter.getList().size() > 0) {
						targetPosition = chatFragmentAdapter.getList().size();
					}
					chatFragmentAdapter.getList().addAll(mChatList);// 添加新数据
					if (chatFragmentAdapter.getList().size() <= 0) {
						nodataRelative.setVisibility(View.VISIBLE);
					} else {
						nodataRelative.setVisibility(View.GONE);
						chatFragmentAdapter.notifyDataSetChanged();
						chatlistview.setSelection(targetPosition);
					}
				}
				// Empties the buffer for the next round and sets loadfinish so the scroll listener
				// may request more.
				mChatList.clear();
				loadfinish = true;
				break;
			// Restarts with the located province: clears everything and searches the located city
			// again from page 0.
			case 2:
				mChatList.clear();
				if (chatFragmentAdapter != null) {
					chatFragmentAdapter.getList().clear();// 清空列表
					chatFragmentAdapter.notifyDataSetChanged();
				}
				// Start over from page 0 of the first city and search the located city first, with
				// loading at the bottom allowed again.
				pageindex = 0;
				cityIndex = 0;
				isScrollBottom = false;
				isSeachCurrentLoc = true;
				title_province.setText(mProvince);
				childCity = Utility.getCitys(Utility.getProvince(mProvince));
				// Re-marks the located province in the grid; skipped until the dialog has built
				// provinceList.
				if (provinceList != null) {
					for (int i = 0; i < provinceList.size(); i++) {
						provinceList.get(i).put("type", 0);
						if (provinceList.get(i).get("text").equals(mProvince)) {
							provinceList.get(i).put("type", 1);
							currentProvince = (String) provinceList.get(i).get("text");
							currentProvinceTV.setText(currentProvince);
						}
					}
					mProvinceAdapter.notifyDataSetChanged();
				}
				searchCurrentLocAnchor();
				break;
			case 3:
				// msg.arg1 is a row position in the adapter's list; the entry there gets an
				// offline message sent through MainActivity and is recorded as chatted.
				int positionChat = msg.arg1;
				((MainActivity) getActivity()).onButtonSendOfflineMessage(chatFragmentAdapter.getList().get(
						positionChat));
				int hostidx = (int) chatFragmentAdapter.getList().get(positionChat).getTid();
				// 添加到已聊天主播表
				AppStatus.chatedHostArray.put(hostidx, hostidx);
				// 添加到消息列表
				try {
					// The shared lock serialises database access; the host row is inserted only
					// when none exists for this host, user and type 1, and the database is closed
					// in finally even after an exception.
					synchronized (AppStatus.SQL_LOCK) {
						db.open();
						db.beginTransaction();
						boolean isHasHostRec = db.selectIsHasHost(hostidx, AppStatus.MYIDX, 1);
						if (!isHasHostRec) {
							db.insertHost(hostidx, Long.valueOf(AppStatus.m_LoginUserInfo.getUseridx()), 1,
									System.currentTimeMillis());
						}
						db.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				break;
			case 4:
				// Opens the room for row msg.arg1 with the same rules as a list item click.
				int position = msg.arg1;
				// With a room already active, the same host brings the existing room back through
				// its intent; another host finishes the old room and clears the reference before
				// entering the new one.
				if (AppStatus.isOnHook) {
					// 进入挂断界面
					if (AppStatus.RoomHostidx > 0
							&& AppStatus.RoomHostidx == chatFragmentAdapter.getList().get(position).getTid()) {
						if (AppStatus.chatroomApplication != null) {
							startActivity(AppStatus.chatroomApplication.getIntent());
						}
					} else {
						if (AppStatus.chatroomApplication != null) {
							AppStatus.chatroomApplication.finish();
							AppStatus.chatroomApplication = null;
						}
						enterRoom(position);
					}
				} else {
					enterRoom(position);
				}
				break;
			case 5:
				// Banner count comes from the text of MainActivity.msgTipView, plus one when
				// msg.arg1 is 0; e.g. tip "3" and arg1 0 shows 4.
				int num = 0;
				if (MainActivity.msgTipView != null && !TextUtils.isEmpty(MainActivity.msgTipView.getText())) {
					num = Integer.valueOf(MainActivity.msgTipView.getText().toString());
				}
				if (msg.arg1 == 0) {
					num++;
				}
				note_relative.setVisibility(View.VISIBLE);
				note_text.setText(String.format(getResources().getString(R.string.note_info), num));
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			int num = 0;
			if (MainActivity.msgTipView != null && !TextUtils.isEmpty(MainActivity.msgTipView.getText())) {
				num = Integer.valueOf(MainActivity.msgTipView.getText().toString());
			}
			if (note_relative.getVisibility() == View.VISIBLE && num <= 0) {
				note_relative.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.chatfragment, container, false); // 附近聊天
		db = new PDataBase(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

		// 获取广告图片
		AsyncDataLoader asyncAdLoader = new AsyncDataLoader(ad_Loader);
		asyncAdLoader.execute();

		// This dialog is closed by cancelLoadingDialog once a search finishes a round or exhausts
		// the province.
		Utility.showLoadingDialog(getActivity()); // 开启加载中对话框

		// 第一次初始化执行
		info = new LocalSearchInfo();
		getMyLocationInfo();
	}

	private void initView() {
		nodataRelative = (RelativeLayout) view.findViewById(R.id.nodata_relative);
		title_province = (TextView) view.findViewById(R.id.title_province);
		province_wrapper = (LinearLayout) view.findViewById(R.id.province_wrapper);
		province_wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllProvincesDialog();
			}
		});
		icon_province = (ImageView) view.findViewById(R.id.icon_province);
		chatlistview = (ListView) view.findViewById(R.id.chatlistview);
		header = (RelativeLayout) view.findViewById(R.id.list_head_relative);
		header_ad = (ImageView) view.findViewById(R.id.header_ad);
		// Users whose level maps to "VIP" see the introduction screen; everyone else sees the
		// opening screen.
		header_ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent jumpIntent = null;
				if (Utility.getStatus(AppStatus.m_LoginUserInfo.getLevel()).equals("VIP")) {
					jumpIntent = new Intent(getActivity(), VipIntroductionActivity.class);
				} else {
					jumpIntent = new Intent(getActivity(), VipOpenActivity.class);
				}
				startActivity(jumpIntent);
			}
		});
		header_cancel = (ImageView) view.findViewById(R.id.header_cancel);
		header_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				header.setVisibility(View.GONE);
			}
		});
		chatlistview.setOnScrollListener(new ScrollListener());

		footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		// The footer shows loading until the first page arrives; handler message 1 removes it.
		chatlistview.addFooterView(footer);
		chatlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer, or before any data, have positions outside the list and are
				// ignored.
				if (chatFragmentAdapter == null || position >= chatFragmentAdapter.getList().size()) {
					return;
				}
				if (!Utility.TaostCheckConnection(getActivity())) {
					Utility.ToastInfo(getActivity(), "网络异常，请稍后重试");
				} else {
					if (AppStatus.isOnHook) {
						// 进入挂断界面
						if (AppStatus.RoomHostidx > 0
								&& AppStatus.RoomHostidx == chatFragmentAdapter.getList().get(position).getTid()) {
							if (AppStatus.chatroomApplication != null) {
								startActivity(AppStatus.chatroomApplication.getIntent());
							}
						} else {
							if (AppStatus.chatroomApplication != null) {
								AppStatus.chatroomApplication.finish();
								AppStatus.chatroomApplication = null;
							}
							enterRoom(position);
						}
					} else {
						enterRoom(position);
					}
				}
			}
		});
		// Tapping the banner hides it and switches MainActivity to the message menu.
		note_relative = (RelativeLayout) view.findViewById(R.id.note_relative);
		note_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note_relative.setVisibility(View.GONE);
				// 滑动到评论列表
				((MainActivity) getActivity()).setSelectedMenu(R.id.msgMenu);
			}
		});

		note_text = (TextView) view.findViewById(R.id.note_text);
		note_cancel = (ImageView) view.findViewById(R.id.note_cancel);
		note_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				note_relative.setVisibility(View.GONE);
			}
		});

	}

	// Copies the entry's room and host fields into the chat room intent; the room address is
	// getRoomWIp when AppStatus.netServerName equals a specific value, getRoomIp otherwise.
	private void enterRoom(int position) {
		Intent intent = new Intent(getActivity(), ChatRoom.class);
		intent.putExtra("to_userid", chatFragmentAdapter.getList().get(position).getPlatidx());
		intent.putExtra("to_user", chatFragmentAdapter.getList().get(position).getName());
		intent.putExtra("to_faceurl", chatFragmentAdapter.getList().get(position).getHead_url());
		intent.putExtra("from_roomid", chatFragmentAdapter.getList().get(position).getRoomIdx());
		if (AppStatus.netServerName != null && AppStatus.netServerName.equals("网通")) {
			intent.putExtra("from_roomip", chatFragmentAdapter.getList().get(position).getRoomWIp());
		} else {
			intent.putExtra("from_roomip", chatFragmentAdapter.getList().get(position).getRoomIp());
		}
		intent.putExtra("from_roomport", chatFragmentAdapter.getList().get(position).getRoomPort());
		intent.putExtra("Host_tidx", chatFragmentAdapter.getList().get(position).getTid());
		intent.putExtra("ReceiveType", chatFragmentAdapter.getList().get(position).getFromType());
		startActivity(intent);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	private void showAllProvincesDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				changProvinceIcon(false);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				changProvinceIcon(true);
			}
		});
		// Content is set after show() because the dialog installs its own layout while first
		// shown, which would replace content set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams winParams = window.getAttributes();
		winParams.y = Utility.dip2px(getActivity(), 43);
		winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setWindowAnimations(R.style.animatedialog);
		window.setAttributes(winParams);
		window.setContentView(R.layout.dialog_show_all_provinces);
		provinceGridView = (GridView) window.findViewById(R.id.province_gridview);
		currentProvinceTV = (TextView) window.findViewById(R.id.current_province);
		// The title text decides which province is marked when the list is first built.
		currentProvince = title_province.getText().toString();
		currentProvinceTV.setText(currentProvince);

		/**************** 初始化GRIDVIEW组件 ****************************/
		String p[] = new String[] { "北京市", "上海市", "广东省", "河北省", "江苏省", "浙江省", "山东省", "四川省", "福建省", "湖南省", "河南省", "山西省",
				"辽宁省", "广西省", "湖北省", "陕西省", "黑龙江省", "安徽省", "江西省", "吉林省", "内蒙古省", "贵州省", "云南省", "重庆市", "天津市", "新疆省",
				"甘肃省", "宁夏省", "海南省", "青海省", "西藏省", "香港" };
		// The list is built once; later openings reuse it, keeping the mark set by a grid tap or
		// handler message 2.
		if (provinceList == null) {
			provinceList = new ArrayList<Map<String, Object>>();
			for (String s : p) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", s);
				if (s.equals(currentProvince)) {
					map.put("type", 1);// 表示当前省份
				} else {
					map.put("type", 0);
				}
				provinceList.add(map);
			}
		}
		mProvinceAdapter = new ProvinceAdapter(getActivity(), provinceList);
		provinceGridView.setAdapter(mProvinceAdapter);
		provinceGridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Selecting a province resets the paging state and restarts the search for that
				// province.
				for (int i = 0; i < provinceList.size(); i++) {
					provinceList.get(i).put("type", 0);
				}
				currentProvince = (String) provinceList.get(position).get("text");
				currentProvinceTV.setText(currentProvince);
				provinceList.get(position).put("type", 1);
				mProvinceAdapter.notifyDataSetChanged();
				childCity = Utility.getCitys(Utility.getProvince(currentProvince));
				// The list is emptied on the handler while the search below is started directly.
				mHandler.obtainMessage(0).sendToTarget();
				mChatList.clear();
				pageindex = 0;
				cityIndex = 0;
				isScrollBottom = false;
				isSeachCurrentLoc = false;
				if (chatFragmentAdapter != null) {
					chatFragmentAdapter.getList().clear();// 清空列表
				}
				// If a location was found and the chosen province contains the located one, the
				// located city is searched first; otherwise the province's cities are walked from
				// index 0.
				if (mCity != null && currentProvince.contains(mProvince)) {
					isSeachCurrentLoc = true;
					searchCurrentLocAnchor(); // 如果当前城市 > listview
				} else {
					searchAnchor(childCity); // 搜索当前省份下的所有城市
				}
				changProvinceIcon(true);// 更改三角形方向
				dialog.dismiss();
			}
		});
	}

	// 更改省份三角形方向
	public void changProvinceIcon(Boolean b) {
		// true shows the down arrow (dialog closed), false the up arrow.
		if (b) {
			icon_province.setImageResource(R.drawable.icon_arror);
		} else {
			icon_province.setImageResource(R.drawable.icon_arror_up);
		}
	}

	// 定位SDK监听函数
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLocation = location;
				// Concatenating with "" turns a null province into the text "null", which the
				// check below detects.
				mProvince = "" + location.getProvince();
				mCity = location.getCity();
				// Stopping after the first non-null fix means the first search starts once,
				// despite the one-second scan span.
				mLocationClient.stop();
				DebugLog.i(TAG, "主播总数 =》" + AppStatus.hostSum);
				DebugLog.i(TAG, "定位 location=>" + location);
				DebugLog.i(TAG, "定位=>" + location.getProvince());
				// Without a province a fixed default province is used and its cities are searched
				// in order, with the first city as mCity.
				if (mProvince.equals("null") || mProvince == null) {
					/* 没有开启定位权限时获取附近主播 */
					DebugLog.e(TAG, "用户拒绝定位");
					isSeachCurrentLoc = false;
					mProvince = "浙江省"; // 默认搜索的省份
					childCity = Utility.getCitys(Utility.getProvince(mProvince));
					mCity = childCity[0]; // 默认搜索的城市
					currentProvince = mProvince;
					searchAnchor(childCity); // 搜索当前省份下的所有城市
				} else {
					// The first city name contained in mCity sets mCityIndex, so the city walk can
					// skip the already searched located city.
					childCity = Utility.getCitys(Utility.getProvince(mProvince));
					for (int i = 0; i < childCity.length; i++) {
						if (mCity != null && mCity.contains(childCity[i])) {
							mCityIndex = i;
							break;
						}
					}
					currentProvince = mProvince;
					searchCurrentLocAnchor();
				}
				title_province.setText(mProvince);
			}
		}
	}

	// 开始定位
	void getMyLocationInfo() {
		// Configures a location client with address lookup and GPS; MyLocationListener continues
		// the flow once a fix arrives.
		mLocationClient = new LocationClient(getActivity().getApplicationContext());
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02"); // 设置定位结果类型
		option.setScanSpan(1000); // 设置定位间隔1秒
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	// 按照当前城市搜索
	public void searchCurrentLocAnchor() {
		// Searches the located city at the current page, sorted by IsVideo and then IsMobile as
		// the sortby string lists them; init(this) routes the result to onGetSearchResult.
		info.ak = AppStatus.baiduLBSKey;
		info.geoTableId = AppStatus.baiduLBSTableId;
		info.pageIndex = pageindex;
		info.pageSize = pagesize;
		info.sortby = "IsVideo:-1|IsMobile:-1";
		info.region = mCity;
		CloudManager.getInstance().init(this);
		CloudManager.getInstance().localSearch(info);
	}

	// 搜索 - 按照城市
	public void searchAnchor(String[] childCity) {
		// Past the last city: shows whatever is buffered, closes the loading dialog, marks the end
		// of paging and opens the province dialog.
		if (childCity.length <= cityIndex) { // 数据已经检索完毕
			mHandler.obtainMessage(1).sendToTarget();
			Utility.cancelLoadingDialog();
			if (getActivity() != null)
				Utility.ToastInfo(getActivity(), "亲，切换省份试试，更多异地美女在等你哦！");
			isScrollBottom = true; // 不再翻页
			showAllProvincesDialog();
		} else {
			// Otherwise searches page pageindex of the city at cityIndex, naming it in the loading
			// dialog.
			Utility.showLoadingDialog(getActivity(), "正在加载 " + childCity[cityIndex] + "市 的美女主播");
			info.ak = AppStatus.baiduLBSKey;
			info.geoTableId = AppStatus.baiduLBSTableId;
			info.pageIndex = pageindex;
			info.pageSize = pagesize;
			info.sortby = "IsVideo:-1|IsMobile:-1";
			info.region = childCity[cityIndex];
			DebugLog.i(TAG, "检索的城市 =>" + childCity[cityIndex]);
			CloudManager.getInstance().init(this);
			CloudManager.getInstance().localSearch(info);
		}
	}

	@Override
	public void onGetDetailSearchResult(DetailSearchResult arg0, int arg1) {
	}

	/**
	 * 云检索结果回调
	 * 
	 */
	@Override
	public void onGetSearchResult(CloudSearchResult cloudSearchResult, int error) {
		if (cloudSearchResult != null && cloudSearchResult.poiList != null && cloudSearchResult.poiList.size() > 0) {
			DebugLog.i(TAG, "主播数量: " + cloudSearchResult.poiList.size());
			// Advanced before the next request so a follow-up search gets the next page of the
			// same region.
			pageindex++;
			for (CloudPoiInfo info : cloudSearchResult.poiList) {
				ChatEntity hostinfo = new ChatEntity();
				hostinfo.setTid(Integer.valueOf(info.extras.get("UserIdx").toString()));
				// 检测是否好友或聊过天
				if (AppStatus.myFriendsArray.indexOfKey((int) hostinfo.getTid()) >= 0) {
					hostinfo.setType(1);
				} else if (AppStatus.chatedHostArray.indexOfKey((int) hostinfo.getTid()) >= 0) {
					hostinfo.setType(2);
				}
				hostinfo.setHead_url(info.extras.get("HeadPic") + "");
				hostinfo.setSex(Integer.valueOf(info.extras.get("MySex").toString()));
				String name = info.extras.get("Name").toString().trim();
				try {
					// The name field is Base64 decoded and read as GBK bytes; on an encoding error
					// the raw text is kept.
					name = new String((MyBase64.MyBase64_Decode(name)), "gbk");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				hostinfo.setName(name);
				// A missing BirthDay, or the text "null", gives age 1.
				if (info.extras.get("BirthDay") != null && !info.extras.get("BirthDay").equals("null")) {
					hostinfo.setAge(Integer.valueOf(info.extras.get("BirthDay").toString()));
				} else {
					hostinfo.setAge(1);
				}
				hostinfo.setHeight(info.extras.get("Height") + "");
				hostinfo.setPicNum(Integer.valueOf(info.extras.get("PhotoNum").toString()));
				if (info.extras.containsKey("LevelNun") && info.extras.get("LevelNun") != null) {
					int praise = (Integer) info.extras.get("LevelNun");
					hostinfo.setPraise(praise);
				} else {
					hostinfo.setPraise(0);
				}
				// Strips every 市 character from the result's city name to form the display
				// location.
				hostinfo.setInstance(info.city.replaceAll("市", ""));
				hostinfo.setServerid(Integer.valueOf(info.extras.get("ServerId").toString()));
				String roomIdx = info.extras.get("RoomIdx") + "";
				hostinfo.setRoomIdx(Integer.valueOf(roomIdx));
				String roomWIp = info.extras.get("RoomWIp") + "";
				hostinfo.setRoomWIp(roomWIp);
				String roomIp = info.extras.get("RoomIp") + "";
				hostinfo.setRoomIp(roomIp);
				String roomPort = info.extras.get("RoomPort") + "";
				hostinfo.setRoomPort(Integer.valueOf(roomPort));
				String platIdx = info.extras.get("OldIdx") + "";
				hostinfo.setPlatidx(Integer.valueOf(platIdx));
				// 是否手机主播
				String isMobile = String.valueOf(info.extras.get("IsMobile"));
				if (!isMobile.equals("null")) {
					hostinfo.setIsmobile(Integer.valueOf(isMobile));
				} else {
					hostinfo.setIsmobile(0);
				}
				// 是否视频房间
				String isVideo = String.valueOf(info.extras.get("IsVideo"));
				// IsVideo also becomes the online status, which compareChatEntityList sorts by.
				hostinfo.setIsvideo(Integer.valueOf(isVideo));
				hostinfo.setOnlineStatus(Integer.valueOf(isVideo));
				// 消息接收类型
				hostinfo.setFromType(Integer.valueOf(info.extras.get("FromType").toString()));
				// 主播来源
				hostinfo.setPlatid(Integer.valueOf(info.extras.get("PlatId").toString()));
				mChatList.add(hostinfo);
			}
			if (mChatList.size() < pagesize) {// 当前返回数据小于10条
				if (isSeachCurrentLoc) { // 如果定位到 >> listview，还未搜索完毕
					searchCurrentLocAnchor(); // 继续翻页
				} else {
					searchAnchor(childCity); // 继续搜索
				}
				return;
			}
			// Example with pagesize 10: a page of 4 leaves the buffer short and requests the next
			// page; a following page of 7 makes 11 and posts them.
			Utility.cancelLoadingDialog();
			mHandler.obtainMessage(1).sendToTarget();// 通知UI刷新
		} else {
			pageindex = 0;// 恢复页码为首页
			// 检索完毕（无数据）
			if (isSeachCurrentLoc) { // 如果定位到 >> listview，还未搜索完毕
				isSeachCurrentLoc = false;
				if (cityIndex == mCityIndex) {
					cityIndex++;
				}
				searchAnchor(childCity); // 搜索当前省份下的所有城市
			} else {
				// Move to the next city, skipping the located city, already searched, in the located
				// province.
				cityIndex++;
				if (cityIndex == mCityIndex && currentProvince.contains(mProvince)) {
					cityIndex++; // 跳过
				}
				DebugLog.i(TAG, "正在查询 =>" + currentProvince + "的下一个城市");
				searchAnchor(childCity); // 继续搜索
			}
		}
	}

	// Starts the next search when the last row, the footer included, becomes visible.
	private final class ScrollListener implements AbsListView.OnScrollListener {
		int loadtotal = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			loadtotal = totalItemCount;
			int lastItemid = chatlistview.getLastVisiblePosition();
			if (((lastItemid + 1) == loadtotal) && loadtotal > 0) {
				// loadfinish is cleared here and set again by handler message 1, so only one
				// scroll-triggered request runs at a time.
				if (loadfinish && !isScrollBottom) {
					loadfinish = false;
					chatlistview.addFooterView(footer);
					if (isSeachCurrentLoc) { // 如果定位到 >> listview，还未搜索完毕
						searchCurrentLocAnchor(); // 继续翻页
					} else {
						searchAnchor(childCity); // 继续搜索
					}
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				DebugLog.i(TAG, "停止滚动");
				// On idle, shows MainActivity's shared reply banner if this fragment is visible; a
				// touch scroll hides it again.
				if (MainActivity.chatAllReply.getVisibility() == View.GONE
						&& !((MainActivity) getActivity()).chatFragment.isHidden()) {
					MainActivity.chatAllReply.setVisibility(View.VISIBLE);
					MainActivity.chatAllReply.setText(getResources().getString(R.string.chat_10MM_string));
				}
				/* 翻到底部 */
				int lastItemid = chatlistview.getLastVisiblePosition();
				if (((lastItemid + 1) == loadtotal) && loadtotal > 0) {
					// When paging has ended, scrolling to the end prompts the user and opens the
					// province dialog.
					if (isScrollBottom) { // 如果已经翻到底了，提示切换省份
						Utility.ToastInfo(getActivity(), "亲，切换省份试试，更多异地美女在等你哦！");
						showAllProvincesDialog();
					}
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				DebugLog.i(TAG, "手指按压在屏幕-----滑动");
				if (MainActivity.chatAllReply.getVisibility() == View.VISIBLE) {
					MainActivity.chatAllReply.setVisibility(View.GONE);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				DebugLog.i(TAG, "手指===============离开屏幕");
				break;
			}
		}
	}

	/****************************************** 显示退出房间 ***************************************************/
	@SuppressWarnings("deprecation")
	public void showExitRoom() {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setContentView(R.layout.dialog_exit);
		final Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		final Button btn_exit = (Button) window.findViewById(R.id.btn_exit);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppStatus.isshowEvaluate) {
					if (AppStatus.isDeduction) {
						// 回到前台界面
						startActivity(AppStatus.chatroomApplication.getIntent());
						dialog.dismiss();
					} else {
						AppStatus.chatroomApplication = null;
						ChatRoom.instance.finish();
						dialog.dismiss();
					}
				} else {
					AppStatus.chatroomApplication = null;
					ChatRoom.instance.finish();
					dialog.dismiss();
				}
			}
		});
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/*********************************** 获取广告图片 **************************************/
	private AsyncDataLoader.Callback ad_Loader = new AsyncDataLoader.Callback() {
		private String urlString = null;

		@Override
		public void onStart() {
			urlString = ChatRoomAPI.getAdUrl();
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			if (header_ad != null && !TextUtils.isEmpty(urlString)) {
				imageLoader.displayImage(urlString, header_ad, AppStatus.options);
			}
		}
	};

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
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	// False while a scroll-triggered load is pending; it starts true so the first scroll to the
	// end can load.
	private boolean loadfinish = true;

}
