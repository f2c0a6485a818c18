/*
 * Defines the integer codes that name message types on the chat-room socket links, plus one
 * success return value; the class holds no other state and no logic. Every field is a public
 * static final int compile-time constant, so Java copies its value into each class that reads it,
 * and a changed value only takes effect in callers that are recompiled. Several names share one
 * value, so a switch over these codes cannot list both of them as case labels. A received number
 * alone cannot tell such names apart.
 */
package whisper.socket;

public class ProtocolDef
{
	/**
	 * Zero, a value no message code below uses, so a status compared against it cannot be mistaken
	 * for any code in this class.
	 */
	public static final int RETURN_SUCC = 0;


	/**
	 * The OS and MS heartbeat codes have the same value, 0x01111111, so a receiver that matches on
	 * the number alone treats both heartbeats the same way.
	 */
	public static final int OS_HEART_BEAT = 0x01111111;											//OS服务器心跳
	public static final int AV_HEART_BEAT = 0x01111111;											//MS服务器心跳
	/**
	 * The reply adds 0x10000000 to the heartbeat value: 0x01111111 + 0x10000000 = 0x11111111.
	 */
	public static final int AV_HEART_BEAT_RES = 0x11111111;										//MS服务器心跳回复

	public static final int AV_LOGIN = 0x08;                            						//游客登录
	/**
	 * Shares 0x09 with AV_ROOM_OFFLINE_SYSTEM, so both names cannot be case labels in one switch
	 * statement, and the number alone does not tell them apart.
	 */
	public static final int AV_LOGIN_QQLOGIN = 0x09;                            				//第三方账号登录
	/**
	 * Codes written as 0x8xxxxxxx have bit 31 set, so as signed Java ints they are negative:
	 * 0x80000001 is -2147483647. Compare them with == or switch, not with < or > ranges against
	 * the smaller codes.
	 */
	public static final int AV_LOGIN_RES = 0x80000001;                         					//登录返回用户信息,直接返回值
	public static final int AV_BABY_LOGIN_INFO = 0x00110238;
	public static final int AV_BABY_LOGIN_INFO_DS = 0x00210238;
	public static final int AV_INIT_USER_INFO = 0x00102159;                            			//首次登录初始化用户信息
	public static final int AV_ENTER_ROOM = 0x220;                            					//老版本进入房间
	public static final int AV_ENTER_ROOM_INFO = 0x00010235;                            		//新版本进入房间处理过程返回信息加密过的json格式数据
	public static final int AV_ENTER_ROOM_INFO_JSON = 0x00010236;                            	//新版本进入房间处理过程返回信息json格式数据
	/**
	 * Equals AV_ENTER_ROOM with bit 31 added (0x220 | 0x80000000 = 0x80000220);
	 * AV_ENTER_ROOM_VIDEO_RES also sets 0x00020000, giving 0x80020220.
	 */
	public static final int AV_ENTER_ROOM_RES = 0x80000220;                           			//老版本进入房间返回房间信息
	public static final int AV_ENTER_ROOM_VIDEO_RES = 0x80020220;                     			//通知用户进入成功返回视频加密参数
	public static final int AV_DELETE_PHONE_LIST_RES = 0x2114;                        			//删除视频列表
	public static final int AV_LOGIN_ROOM_KEY_BYTE = 0x01102175;                           		//加密数据进入房间
	public static final int AV_USER_ONLINE = 0x00010237;                        				//通知房间用户上线
	public static final int AV_INIT_ROOM_INFO = 0x00100281;                        				//房间初始化信息
	public static final int AV_INIT_ROOM_USER = 0x0280;                        					//房间用户列表
	public static final int AV_INIT_ROOM_USER_COMPASS = 0x0281;                        			//房间用户列表 罗盘专用
	public static final int AV_ENTER_ROOM_MD5 = 0x222 ;                        					//更改安全密码方式
	public static final int AV_ENTER_ROOM_ENCRYPT_KEY_BYTE = 0x1246;                           //统一实际ip地址加密数据进入房间协议
	public static final int AV_VOICE_LIST = 0x01119253;                        					//上传语音列表
	public static final int AV_VOICE_RES = 0x01119254;                        					//上传语音成功

	public static final int  AV_TEXT_TALK = 0x235;                        						//房间内聊天
	/**
	 * 0x60000001 leaves bit 31 clear, so unlike the 0x8xxxxxxx replies this code is a positive
	 * int.
	 */
	public static final int  AV_TEXT_TALK_LEAVE = 0x60000001;                        			//通知聊天人离开房间

	public static final int  AV_GET_USER_CASHORCOIN = 0x0247;                        			//获得用户的房币/钱包余额
	public static final int  AV_ADD_ROOM_USER = 0x0240;                        					//通知用户上线
	public static final int  AV_DEL_ROOM_USER = 0x0245;                        					//通知用户下线
	public static final int  AV_TEXT_TALK_PICK_UP = 0x0238;                        				//通知服务器广播拉起窗口
	/**
	 * One above the request code: 0x0238 + 1 = 0x0239.
	 */
	public static final int  AV_TEXT_TALK_PICK_UP_RES = 0x0239;                        			//服务器广播拉起窗口
	public static final int  AV_ROOM_OFFLINE_SYSTEM = 0x09;                        				//通知客户端强制下线
	public static final int  AV_KICK_USER_TO_LOGIN = 0x1040;                        			//房间踢用户返回登陆
	public static final int  AV_ROOM_OFFLINE_HOOK_RS = 0x01319364;                        		//查询是否有用户人数超过等级并挂机
	public static final int  AV_MULTI_ROOM_COLORWORD = 0x236;                        			//跑马灯
	public static final int  AV_KICK_ROOM_USER = 0x0275;                        				//管理请用户 请出踢人
	public static final int  AV_ADD_ADMIN_RES = 0x80002180;                        				//设置/取消管理员
	public static final int  AV_CANCEL_ADMIN = 0x2190;                        					//设置/取消管理员
	public static final int  AV_ADD_TEMPADMIN_RES = 0x80002183;                        			//设置/取消临时管理员
	public static final int  AV_FORCE_COMPERE_LEAVE_RES = 0x80002140;                        	//请用户 管理
	public static final int  AV_COMPERE_ENTER_RES = 0x80002130;                        			//主持管理进房间
	public static final int  AV_GET_FREE_DEDUCTION_STATE = 0x00010241;                        	//从服务器获得免费聊天扣费各种数据 免费次数的状态 聊天计时的状态机会改变 可能每调用一次会改变一次状态
	public static final int  AV_KICK_ADD_BLACKLIST_USER = 0x00102155;                        	//踢人 加入黑名单
	public static final int  AV_ODDS_ADDMONEY = 0x00102157;                        				//用户 竞猜
	public static final int  AV_SERVER_LIST = 0x02;                        						//用户 服务器列表
	public static final int  AV_APPLY_PHONE_LIST_RES = 0x2111;                        			//申请视频返回列表
	public static final int  AV_PRIVATE_PHONE_INFO = 0x20009;                        			//私密视频并解密
	public static final int  AV_PHONE_HANGUP = 0x1051;                        					//挂起视频
	public static final int  AV_GET_RAND_PUSH_DS_USER = 0x00010935;                        		//随机推送启用私密视频用户
	public static final int  AV_PUSH_RAND_DS_INFO = 0x00030239;                        			//推送随机自己
	public static final int  AV_PUSH_EVENT_JSON = 0x00030242;                        			//推送活动自己
	public static final int  AV_PUSH_SYS_ANCHOR_INFO = 0x00030241;                        		//System Anchor
	public static final int  AV_PUSH_ITEM_GIF = 0x00030240;                        				//推送飘出道具节目
	public static final int  AV_PUSH_APP = 0x00010339;                        				//获广播应用 程序 信息
	public static final int  AV_REFRESH_CASH_BEAN_SCORE = 0x01119244;                        	//广播刷新Bean 分
	public static final int  AV_DO_BAG_INFO = 0x01119252;                        				// 背包 信息 
	public static final int  AV_TRANS_INFO = 0x01119251;                        				//交易 信息
	public static final int  AV_RESURSH_SROCETODAY = 0x01219352;                        		//刷新奖励今天
	public static final int  AV_ROOM_BAG_INFO = 0x01319350;                        				//房间 背包 信息
	public static final int  AV_MULTI_SYSMSG = 0x00019107 ;                        				//广播系统 用户 消息
	public static final int  AV_MULTI_SYSMSG_ALL = 0x01019107;                        			//广播 多重系统 消息

	public static final int  OS_HALL_LOGIN = 0x00000805;

	public static final int  AV_FIRE_BROADCAST = 0x00220218;									//打开宝箱消息体

	/**
	 * Equals AV_TEXT_TALK plus 0x10000000: 0x235 + 0x10000000 = 0x10000235.
	 */
	public static final int  AV_MOMO_TALK = 0x10000235;											//动总推开黑说
	//聊天室推送动总消息
	public static final int  AV_MULTIROOM_CONFERITEM_NEW = 0x00102301;							//道具飘米
	public static final int  AV_MULTIROOM_CHANGE_AUDIO = 0x00019244;							//基座桌麦
	public static final int  AV_MULTIROOM_METEOR = 0x00019813;									//流星雨
	public static final int  AV_MULTIROOM_CONFER_UNIQUEITEM = 0x00002401;						//臻品推送
	public static final int  AV_MULTIROOM_SENDDISPLY_ITEM = 0x00220013;							//展示道具
	public static final int  AV_MULTI_USERBROADCAST = 0x00019106;								//用户广播
	public static final int  AV_MULTI_TEMPORARYPOST = 0x00015106;								//临时房管
	
	public static final int  AV_NET_STATE = 0x01319365;											//网络状态
	
	public static final int  AV_HANGE_MANAGER = 0x01319366;

	public static final int  AV_SYS_PUSH_INFO = 0x10240;										//请求推送直播

	public static final int  AV_SET_USER_APPRAISE = 0x10243;

	public static final int AV_PUSH_INFO = 0x10239;

	public static final int AV_PUSH_INFO_DS = 0x20239;

	/**
	 * Same value as AV_HANGE_MANAGER (0x01319366); a switch cannot list both, and a received
	 * 0x01319366 matches either name.
	 */
	public static final int AV_ROOM_TALK_INFO = 0x01319366;


	public static final int AV_ROOM_TALK_LIST = 0x01319367;

	public static final int AV_ROOM_TALK_MORE = 0x01319368;
	/**
	 * Differs from AV_RESURSH_SROCETODAY (0x01219352) only by 0x00100000.
	 */
	public static final int AV_ROOM_TALK_DIRECT  = 0x01319352;

	public static final int AV_ROOM_TALK_TXT = 0x01319353;

	public static final int AV_ROOM_TALK_FANS  = 0x01319345;
	public static final int AV_ROOM_TALK_FANS_INFO = 0x01319346;
	public static final int AV_ROOM_TALK_FANS_DB  = 0x01319355;
	public static final int AV_ROOM_TALK_FANS_RE = 0x01319354;


	public static final int AV_ROOM_TALK_VOTE_START = 0x01319342;
	public static final int AV_ROOM_TALK_VOTE_COUNT = 0x01319341;
	/**
	 * From 0x01319340 to 0x01319349 each value is used by exactly one name in this class, spread
	 * over the vote, fans, lucky-number, coin-bag and prize codes. Declaration order does not
	 * follow numeric order: VOTE_START (0x01319342) is declared before VOTE (0x01319340).
	 */
	public static final int AV_ROOM_TALK_VOTE = 0x01319340;
	public static final int AV_ROOM_TALK_VOTE_FINAL = 0x01319343;
	public static final int AV_ROOM_TALK_VOTE_Result = 0x01319344;
	public static final int AV_ROOM_TALK_LUCKY_NUM = 0x01319347;
	public static final int AV_ROOM_TALK_COIN_BAG = 0x01319348;
	public static final int AV_ROOM_TALK_PRIZE = 0x01319349;

	/**
	 * Fills 0x01319351 between AV_ROOM_BAG_INFO (0x01319350) and AV_ROOM_TALK_DIRECT (0x01319352).
	 */
	public static final int AV_ROOM_UPDATE_TALK_LEVEL = 0x01319351;

}
