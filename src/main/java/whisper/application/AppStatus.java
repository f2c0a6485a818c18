/*
 * Process-wide state kept in static fields of the Application subclass. Activities, fragments and
 * the background service read and write these fields directly. onCreate runs before any of them,
 * so the image loader, the shared display options and the SD card flag are ready when they start.
 * The only instance state is isLogined; everything else lives as long as the process and changes
 * only where other code assigns it.
 */
package whisper.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.SparseIntArray;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalveren.hz.meme.ChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import whisper.entity.Attribute;
import whisper.entity.ChatEntity;
import whisper.entity.ChatFont;
import whisper.entity.Face;
import whisper.entity.GiftItemEntity;
import whisper.entity.GiftNavigation;
import whisper.entity.LoginUserInfo;
import whisper.entity.PayInfo;
import whisper.service.BackgroudService;

/**
 * 应用全局状态
 */
public class AppStatus extends Application {

	/** 数据库操作锁 **/
	public static final Object SQL_LOCK = new Object();
	/** HTTP接口签名密钥 **/
	public static final String Key = "whisper_meme_key";

	/** 大厅登录前等待的时间(毫秒)，也是依次尝试服务器的间隔 **/
	public static long loginWaitingTime = 1000L;

	/* 设备信息 */
	public static String IMEI;
	public static String T_IMEI;
	public static String MAC;
	public static String address;
	public static String andrSystem;
	public static String netType;
	public static String phoneMODEL;
	public static String phoneType;
	public static String versionName;
	public static int versionCode;
	public static String yyShop;
	/**
	 * ChatMsgFragment compares this to pick between the two room IP fields of a room-info reply.
	 */
	public static String netServerName;
	public static String recommendID;

	/* 百度LBS */
	public static String baiduLBSKey;
	public static int baiduLBSTableId;

	/* welcomeinfo.xml 下发的文字 */
	public static List<String> welInfo = new ArrayList<String>();
	public static int welInfoCount = 0;
	public static String giftinfo;
	public static String cashinfo;
	public static String weixinstar;
	public static String weixinreturn;
	public static String recharge;

	/* 登录用户 */
	public static LoginUserInfo m_LoginUserInfo;
	/**
	 * Owner id passed with every contact query and insert in the message lists.
	 */
	public static long MYIDX;
	public static long logintime;
	public static PayInfo mPayInfo = new PayInfo();
	public static Attribute setAttribute;

	/* 状态标志 */
	public static boolean isTest = false;
	public static boolean isFirst = false;
	public static boolean isEveryDayOpenFirst = false;
	public static boolean isGuest = false;
	public static boolean isChangeAccount = false;
	public static boolean startApp = false;
	/**
	 * ChatMsgFragment reads this to decide whether a room is already open before entering another.
	 */
	public static boolean isOnHook = false;
	public static boolean isInRoom = false;
	public static boolean isSocketSuccess = false;
	public static boolean isSIMCardRecharge = false;
	public static boolean isChecked = false;
	public static boolean isDeduction = false;
	/**
	 * Together with isPaystatus 0 and a room that needs recharge, this makes ChatMsgFragment show
	 * the rating dialog instead of switching rooms.
	 */
	public static boolean isshowEvaluate = false;
	public static boolean islook = false;
	public static boolean isDis4 = false;
	public static boolean isDis6 = false;
	public static boolean sdcardIsAvailable = false;
	public static boolean sendPhotoSuccessed = false;
	public static int isPaystatus = 0;
	public static int isSocketCount = 0;
	public static int hostSum = 0;
	public static int hostOnlineAlertSum = 0;
	public static int itemConfigVer = 0;
	public static int itemConfigTmpVer = 0;

	/* 房间 */
	public static ChatRoom chatroomApplication;
	public static String hostURl;
	/**
	 * Compared with a tapped contact's tid; only a positive value can match.
	 */
	public static int RoomHostidx;
	public static int ChatRoomHostidx;
	public static int ChatRoomTouid;
	public static AlertDialog dialog;

	public static Activity startInstance;
	public static BackgroudService mBackGroundService;
	/**
	 * Built once in onCreate with memory and disk caching.
	 */
	public static DisplayImageOptions options;

	/* 列表与缓存 */
	/** 已开启的Activity，退出应用时依次关闭 **/
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static SparseIntArray chatedHostArray = new SparseIntArray();
	public static SparseIntArray myFriendsArray = new SparseIntArray();
	public static List<ChatEntity> friendlist = new ArrayList<ChatEntity>();
	public static List<ChatFont> data = new ArrayList<ChatFont>();
	public static List<Face> faceList = new ArrayList<Face>();
	public static Map<String, Face> faceHotKeyMap = new HashMap<String, Face>();
	public static Map<String, Face> facePathMap = new HashMap<String, Face>();
	public static Map<Integer, String> facesMap = new HashMap<Integer, String>();
	public static List<GiftItemEntity> m_ItemsList = new ArrayList<GiftItemEntity>();
	public static List<GiftItemEntity> m_ItemsSelectList = new ArrayList<GiftItemEntity>();
	public static List<GiftNavigation> navs = new ArrayList<GiftNavigation>();
	public static Map<String, Bitmap> m_ItemsMap = new HashMap<String, Bitmap>();
	public static Map<String, Bitmap> m_ItemsBitmapMap = new HashMap<String, Bitmap>();

	/**
	 * An instance field, so it is read through the Application object rather than statically.
	 */
	private boolean isLogined = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader must be initialized before any display call, and doing it here covers
		// every screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// Checked once at startup; a card mounted or removed later does not change this flag here.
		sdcardIsAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean logined) {
		this.isLogined = logined;
	}

	public static void register(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * List.remove removes only the first equal element, so an activity registered twice leaves one
	 * entry behind.
	 */
	public static void unregister(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 按类名查找最近登记的Activity，如"ChatRoom"
	 */
	public static Activity getActivityByName(String name) {
		// Searching from the end returns the most recently registered match when several instances
		// of one class are open.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			// Matches on the simple class name only, without the package.
			if (activity.getClass().getSimpleName().equals(name)) {
				return activity;
			}
		}
		return null;
	}
}
