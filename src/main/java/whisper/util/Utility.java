/*
 * Static helpers shared across the app: toasts and one loading dialog, connectivity checks plus a
 * receiver that wakes StartActivity when the network returns, server lists and other values read
 * from baseconfig.xml, emoji and gift sorting, province and city lookups, date, size and text
 * helpers, photo rotation, push JSON parsing and app exit. The dialog and the network receiver
 * live in static fields, so there is one of each per process and each is released through
 * cancelLoadingDialog or stopNetWorkReceiver. Server lists are written into BackgroudService's
 * static lists, which other code reads afterwards.
 */
package whisper.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.zalveren.hz.meme.StartActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.entity.Face;
import whisper.entity.GiftItemEntity;
import whisper.entity.PushEntity;
import whisper.entity.ServerGroups;
import whisper.exception.NetAPIException;
import whisper.service.BackgroudService;

/**
 * 公用工具类
 */
@SuppressLint("SimpleDateFormat")
public class Utility {
	private static final String TAG = "Utility";

	/** 加载中对话框，同一时间只有一个 **/
	public static Dialog loadingDialog = null;

	/** 网络变化监听，StartActivity 等网时使用 **/
	private static BroadcastReceiver netWorkReceiver = null;

	/** 省份，与 ChatFragment 省份列表一致 **/
	private static final String[] PROVINCES = { "北京市", "上海市", "广东省", "河北省", "江苏省", "浙江省", "山东省", "四川省",
			"福建省", "湖南省", "河南省", "山西省", "辽宁省", "广西省", "湖北省", "陕西省", "黑龙江省", "安徽省", "江西省", "吉林省",
			"内蒙古省", "贵州省", "云南省", "重庆市", "天津市", "新疆省", "甘肃省", "宁夏省", "海南省", "青海省", "西藏省", "香港" };

	/** 各省份的主要城市（不带"市"） **/
	private static final String[][] CITYS = {
			{ "北京" },
			{ "上海" },
			{ "广州", "深圳", "东莞", "佛山", "珠海", "汕头", "中山", "惠州" },
			{ "石家庄", "唐山", "保定", "邯郸", "廊坊", "秦皇岛" },
			{ "南京", "苏州", "无锡", "常州", "南通", "徐州", "扬州" },
			{ "杭州", "宁波", "温州", "绍兴", "嘉兴", "金华", "台州", "湖州" },
			{ "济南", "青岛", "烟台", "潍坊", "临沂", "淄博", "威海" },
			{ "成都", "绵阳", "德阳", "宜宾", "南充", "泸州" },
			{ "福州", "厦门", "泉州", "漳州", "莆田" },
			{ "长沙", "株洲", "湘潭", "衡阳", "岳阳", "常德" },
			{ "郑州", "洛阳", "开封", "新乡", "南阳", "许昌" },
			{ "太原", "大同", "长治", "临汾", "运城" },
			{ "沈阳", "大连", "鞍山", "抚顺", "锦州" },
			{ "南宁", "桂林", "柳州", "北海" },
			{ "武汉", "宜昌", "襄阳", "荆州", "十堰" },
			{ "西安", "宝鸡", "咸阳", "渭南", "延安" },
			{ "哈尔滨", "齐齐哈尔", "大庆", "牡丹江" },
			{ "合肥", "芜湖", "蚌埠", "安庆", "马鞍山" },
			{ "南昌", "九江", "赣州", "上饶", "景德镇" },
			{ "长春", "吉林", "四平", "延吉" },
			{ "呼和浩特", "包头", "鄂尔多斯", "赤峰" },
			{ "贵阳", "遵义", "六盘水", "安顺" },
			{ "昆明", "曲靖", "大理", "丽江" },
			{ "重庆" },
			{ "天津" },
			{ "乌鲁木齐", "克拉玛依", "喀什" },
			{ "兰州", "天水", "酒泉" },
			{ "银川", "石嘴山", "吴忠" },
			{ "海口", "三亚" },
			{ "西宁", "格尔木" },
			{ "拉萨", "日喀则" },
			{ "香港" } };

	/**
	 * Works only while the application object is an AppStatus; any other application class makes
	 * this cast throw ClassCastException.
	 */
	public static AppStatus getAppStatusInstance(Context context) {
		return (AppStatus) context.getApplicationContext();
	}

	public static void ToastInfo(final Context context, final String msg) {
		// 非Looper线程（如定时器）转到主线程显示
		if (Looper.myLooper() == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
		else {
			// A background thread that has its own Looper also lands here and shows the toast on
			// that thread.
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, "正在加载中...");
	}

	public static void showLoadingDialog(Context context, String msg) {
		// Dismisses any dialog still held so only one is ever open; the new dialog then replaces
		// it in loadingDialog.
		cancelLoadingDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Touching outside does not close it, though the back key still can, since setCancelable
		// keeps its default.
		dialog.setCanceledOnTouchOutside(false);
		loadingDialog = dialog;
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog is held; otherwise dismisses it if still showing and drops the
	 * reference so the next show starts fresh.
	 */
	public static void cancelLoadingDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean CheckConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline; connected means the network can
		// carry traffic, not that any server answers.
		return info != null && info.isConnected();
	}

	/**
	 * Same result as CheckConnection.
	 */
	public static boolean CheckConnectionOther(Context context) {
		return CheckConnection(context);
	}

	/**
	 * 检查网络，无网时的提示由调用者给出（也在定时器线程里调用）
	 */
	public static boolean TaostCheckConnection(Context context) {
		return CheckConnection(context);
	}

	/**
	 * 联网类型：wifi，或移动网络的制式（如 LTE）
	 */
	public static String getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Empty string when there is no active network.
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Any non-Wi-Fi type returns the subtype name the system reports, which for mobile data is
		// the radio type such as LTE.
		return info.getSubtypeName();
	}

	/**
	 * 开始监听网络变化，网络恢复时通知 StartActivity 继续初始化
	 */
	public static void startNetWorkReceiver(final Context context) {
		// The receiver keeps the given context; only when it is a StartActivity does a connected
		// broadcast send message 1025 to its handler, and that happens on every such broadcast
		// while registered.
		netWorkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The current state is checked rather than the intent, since CONNECTIVITY_ACTION
				// is also sent when a network drops.
				if (CheckConnection(ctx) && context instanceof StartActivity) {
					DebugLog.i(TAG, "网络已连接");
					((StartActivity) context).getHandler().obtainMessage(1025).sendToTarget();
				}
			}
		};
		// Must be undone with stopNetWorkReceiver on the same context, because unregisterReceiver
		// only accepts a receiver registered through that context.
		context.registerReceiver(netWorkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void stopNetWorkReceiver(Context context) {
		if (netWorkReceiver != null) {
			context.unregisterReceiver(netWorkReceiver);
			netWorkReceiver = null;
		}
	}

	/**
	 * 按 baseconfig.xml 的 HostYu 解析结果判断线路："电信"、"网通"，都不是时为"其他"
	 */
	public static String getConnServerName(Context context) {
		try {
			String sHost = BaseConfig.GetConfig(context, "HostYu");
			String sTelComIP = BaseConfig.GetConfig(context, "Dianxin");
			String sCNCIP = BaseConfig.GetConfig(context, "WangTong");
			// A DNS lookup that blocks the calling thread; the resolved address is then compared
			// with the configured IP of each line.
			String sIP = InetAddress.getByName(sHost).getHostAddress();
			// Missing config IPs make equals false, giving 其他; a failed lookup or any other
			// exception returns null below instead.
			if (sIP.equals(sTelComIP)) {
				return "电信";
			}
			else if (sIP.equals(sCNCIP)) {
				return "网通";
			}
			return "其他";
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 高级客服账号，baseconfig.xml 的 CustomerMsg：{"hostidx":n,"platidx":n}
	 */
	public static String getCustomerMsg(Context context) {
		String msg = BaseConfig.GetConfig(context, "CustomerMsg");
		// A missing key yields an empty JSON object text, so callers can always parse the result.
		return msg == null ? "{}" : msg;
	}

	public static void initServerGroups(Context context) {
		// Fills BackgroudService.m_sServer_Group in place, so any code holding that list sees the
		// new entries.
		loadServerGroups(context, "//ServerGroups/Server", BackgroudService.m_sServer_Group);
	}

	public static void initBackServerGroups(Context context) {
		loadServerGroups(context, "//BackServerGroups/Server", BackgroudService.m_BackServer_Group);
	}

	/**
	 * Reads every Server node under xpath from the app's private baseconfig.xml; the target list
	 * changes only after all nodes parsed, so a missing file, absent node or bad number leaves its
	 * old contents.
	 */
	private static void loadServerGroups(Context context, String xpath, List<ServerGroups> groups) {
		FileInputStream is = null;
		try {
			is = context.openFileInput("baseconfig.xml");
			MyXml xml = new MyXml();
			if (!xml.loadIS(is, "UTF-8") || !xml.SelectNodeToList(xpath)) {
				DebugLog.e(TAG, "baseconfig.xml 中没有 " + xpath);
				return;
			}
			List<ServerGroups> list = new ArrayList<ServerGroups>();
			while (xml.QueryNode(false) != null) {
				ServerGroups server = new ServerGroups();
				// trim allows whitespace around the number in the XML; a non-number throws and
				// aborts the whole load.
				server.ServerID = Integer.parseInt(xml.GetValueByName("ServerID").trim());
				server.serverName = xml.GetValueByName("serverName");
				server.ServerIP1 = xml.GetValueByName("ServerIP1");
				server.ServerIP2 = xml.GetValueByName("ServerIP2");
				server.ServerPort = Integer.parseInt(xml.GetValueByName("ServerPort").trim());
				list.add(server);
			}
			// clear followed by addAll keeps the same list object that other code holds.
			groups.clear();
			groups.addAll(list);
			DebugLog.i(TAG, xpath + " => " + list);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 等级对应的身份
	 */
	public static String getStatus(int level) {
		// Checked from the top: 20 and above gives 美女主持, 11 to 19 gives VIP, anything lower,
		// negatives included, gives 普通用户; e.g. 15 gives VIP.
		if (level >= 20) {
			return "美女主持";
		}
		else if (level >= 11) {
			return "VIP";
		}
		return "普通用户";
	}

	/**
	 * Lowercase hex of the MD5 of the UTF-8 bytes, always 32 characters; b & 0xff turns each byte
	 * into 0 to 255, so -1 prints as ff.
	 */
	public static String md5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (Exception e) {
			// MD5 and UTF-8 are both required of every Java platform, so this only turns the
			// checked exceptions into an unchecked one.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 表情code替换成 &lt;img src='资源id'/&gt;
	 */
	public static String replaceFace(String content, Context context) {
		return FaceOrItemUtil.replaceFace(context, content);
	}

	/**
	 * 加载表情配置
	 */
	public static void loadFaceXml(Context context) {
		FaceOrItemUtil.parseFace(context);
	}

	/**
	 * 输入框里的表情 &lt;img src="资源id"&gt; 换回表情code
	 */
	public static String FilterFace(String str) {
		// Matches img tags with a numeric src that is double-quoted, single-quoted or bare,
		// optionally self-closing.
		Matcher m = Pattern.compile("<img src=[\"']?(\\d+)[\"']?\\s*/?>").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// The number is looked up as a resource id in AppStatus.facesMap; an id with no entry
			// leaves the tag unchanged.
			String hotKey = AppStatus.facesMap.get(Integer.valueOf(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(hotKey != null ? hotKey : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static void compareFaceList(List<Face> list) {
		Collections.sort(list, new Comparator<Face>() {
			@Override
			public int compare(Face lhs, Face rhs) {
				return faceNumber(lhs) - faceNumber(rhs);
			}

			// 表情文件名中的序号，如 face12.png -> 12
			private int faceNumber(Face face) {
				// All digits in the whole path are joined, so faces2/face12.png gives 212, and a
				// path with no digits sorts as 0.
				String num = face.sFilePath.replaceAll("\\D", "");
				return num.length() == 0 ? 0 : Integer.parseInt(num);
			}
		});
	}

	public static void compareItemList(List<GiftItemEntity> list) {
		Collections.sort(list, new Comparator<GiftItemEntity>() {
			@Override
			public int compare(GiftItemEntity lhs, GiftItemEntity rhs) {
				// sSort must hold an integer, possibly padded with spaces; a null or non-number
				// throws out of the sort.
				return Integer.parseInt(lhs.sSort.trim()) - Integer.parseInt(rhs.sSort.trim());
			}
		});
	}

	/**
	 * 省份在列表中的序号，如"浙江省"、"广西壮族自治区"；找不到时为 -1
	 */
	public static int getProvince(String province) {
		// Compares by the name without its trailing 省 or 市, so 浙江省 matches 浙江 and 广西壮族自治区 matches
		// 广西; the first match in list order wins, and the index also selects the row of CITYS.
		for (int i = 0; i < PROVINCES.length; i++) {
			String name = PROVINCES[i].replaceAll("[省市]$", "");
			if (province.contains(name)) {
				return i;
			}
		}
		return -1;
	}

	public static String[] getCitys(int province) {
		// Out-of-range indexes, including the -1 from getProvince, give an empty array instead of
		// throwing.
		if (province < 0 || province >= CITYS.length) {
			return new String[0];
		}
		// Returns the array stored in CITYS, not a copy, so changes to it show in later calls.
		return CITYS[province];
	}

	public static String formatDate(long time) {
		return formatDate(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDate(long time, String pattern) {
		return formatDate(new Date(time), pattern);
	}

	public static String formatDate(Date date, String pattern) {
		// A new SimpleDateFormat per call, since one instance must not be shared across threads;
		// the default time zone and locale apply.
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date parseDate(String str, String pattern) throws NetAPIException {
		try {
			// parse accepts a matching prefix and ignores trailing text; a failure is rethrown
			// below as NetAPIException.
			return new SimpleDateFormat(pattern).parse(str);
		}
		catch (ParseException e) {
			throw new NetAPIException(e.getMessage(), e);
		}
	}

	/**
	 * 接口签名用的时间
	 */
	public static String getSignDate() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	public static String getShortTime(long time) {
		return formatDate(time, "HH:mm");
	}

	/**
	 * 今天0点的毫秒数
	 */
	public static long getTodayZero() {
		// Uses the default time zone, so the result is local midnight.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 3dp at
		// density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Activity activity) {
		// Looks up the platform's status_bar_height dimension by name; 0 when the system does not
		// define it.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 字数：汉字等算1个，英文、数字算半个
	 */
	public static float countWords(String str) {
		float count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Chars below 128 count half and every other char counts one, so ab中 gives 2.0; a
			// character outside the BMP is two chars and counts 2.
			count += str.charAt(i) < 128 ? 0.5f : 1f;
		}
		return count;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits, starting with 1 followed by 3 to 9; spaces, dashes or a +86 prefix
		// fail.
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobiles).matches();
	}

	/**
	 * 照片EXIF中的旋转角度
	 */
	public static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// Orientations not listed, including the mirrored ones, leave 0, and an unreadable
			// file also gives 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// createBitmap may return the source itself when no change is needed, e.g. degree 0; the
		// source is recycled only when a new bitmap was made, so callers must use the return value
		// and not bm afterwards.
		Bitmap result = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		if (result != bm) {
			bm.recycle();
		}
		return result;
	}

	/**
	 * 解析离线服务器推送的JSON
	 */
	public static PushEntity parseJson(String json) {
		try {
			// Every key is required; a missing key or a value that cannot be converted throws
			// JSONException and the whole result is null.
			JSONObject obj = new JSONObject(json);
			PushEntity entity = new PushEntity();
			entity.setmId(obj.getString("id"));
			entity.setmTitle(obj.getString("title"));
			entity.setmStatus(obj.getInt("status"));
			entity.setmDateCreated(obj.getString("dateCreated"));
			entity.setmDatePush(obj.getString("datePush"));
			entity.setmTargetUsers(obj.getInt("targetUsers"));
			entity.setmContent(obj.getString("content"));
			entity.setmMinPushImageUrl(obj.getString("minPushImageUrl"));
			entity.setmMaxPushImageUrl(obj.getString("maxPushImageUrl"));
			entity.setmTargetJump(obj.getInt("targetJump"));
			entity.setmUrl(obj.getString("url"));
			return entity;
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 退出应用：关闭所有Activity，停止后台服务，结束进程
	 */
	public static void exitApp(Activity activity) {
		// Iterates over a copy, so removals from activityList while activities finish cannot break
		// the loop.
		for (Activity ac : new ArrayList<Activity>(AppStatus.activityList)) {
			if (!ac.isFinishing()) {
				ac.finish();
			}
		}
		AppStatus.activityList.clear();
		activity.finish();
		activity.stopService(new Intent(activity, BackgroudService.class));
		AppStatus.mBackGroundService = null;
		// killProcess ends the process at once, so the activities, the service and the static
		// references are all dealt with before it.
		Process.killProcess(Process.myPid());
	}
}
