/*
 * Holds one chat contact's profile, message and room details. An entity is either built empty and
 * filled through setters, or parsed from a server JSON object. The JSON constructor reads keys
 * that must be present and turns any parse failure into a NetAPIException. It also derives the
 * ismobile and isvideo flags from onlineStatus. Fields not in that mapping keep their defaults
 * until set later.
 */
package whisper.entity;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.exception.NetAPIException;

/**一个人的聊天信息*/
public class ChatEntity {
    /**地址,广播房间信息*/
    private String instance;
    /**
     * Only setCreatetime fills this; the JSON constructor leaves it null.
     */
    private String createtime;
    /**头像*/
    private String head_url = null;
    private String name = null;
    private int age = 0;
    private String height = null;
    private int picNum = 0;
    /**爱心数量*/
    private int praise = 0;
    private String msg = null;
    /**
     * serverid, tid and platidx are not in the JSON mapping and stay 0 until their setters run.
     */
    private int serverid;
    /**用户ID（必要）*/
    private long uid;
    /**帖吧地址ID（必要）*/
    private long tid;
    /**平台IDX*/
    private long platidx;
    /**
     * The room index, both IPs and the port come only from setters; on a JSON-built entity they
     * stay 0 or null.
     */
    private long roomIdx;
    /**房间内网IP*/
    private String roomIp;
    /**房间外网IP*/
    private String roomWIp;
    private long roomPort;
    
    /**聊天好友状态*/
    private int status = 0;
    /**未读消息数量*/
    private int unreadSum = 0;
    /**(女号)上个女主播还有新的女主播*/
    private boolean isNewHost = false;
    /**用户类型*/
    private int fromType = 0;
    /**
     * ismobile and isvideo are 0/1 flags; the JSON constructor derives both from onlineStatus
     * rather than reading them.
     */
    private int ismobile;
    private int isvideo;
    /**女主播等级*/
    private int level;
    /***在哪个平台登录 IOS，安卓等 ***/
    private int platid = 0;
    /*** 新消息类型 (标示某人是否已经关注)***/
	private int type = 0;
	
	/**在线状态*/
	private Integer onlineStatus;
	
	/**性别*/
    private int sex;
	
	/**
	 * Leaves every field at its default, so onlineStatus is null and the counts are 0 until
	 * setters run.
	 */
	public ChatEntity(){}
	/**
	 * Reads the keys in the order below. A JSONException from any of them, such as a missing key
	 * or a non-numeric age, aborts construction with a NetAPIException carrying the same message,
	 * so no partly filled entity reaches the caller.
	 */
	public ChatEntity(JSONObject json) throws NetAPIException{
		try {
			uid = json.getLong("useridx");
			// isNull is true for an absent key or an explicit null, so name then keeps its null
			// default.
			if (!json.isNull("myname")) {
				setName(json.getString("myname"));
			}
			head_url = json.getString("photourl");
			sex = json.getInt("Sex");
			setOnlineStatus(json.getInt("onlineStatus"));
			// Example: onlineStatus 1 gives ismobile 0 and isvideo 1, 2 gives ismobile 1 and
			// isvideo 0, and any other value such as 0 or 3 clears both.
			if (json.getInt("onlineStatus") == 1) {// pc 他发的信息为pc
				ismobile = 0;
				isvideo = 1;
			} else if (json.getInt("onlineStatus") == 2) {// 手机入口链接为端入口
				ismobile = 1;
				isvideo = 0;
			} else {
				ismobile = 0;
				isvideo = 0;
			}
			// AOS is optional; absent or null yields praise 0 instead of an exception.
			if(!json.isNull("AOS")){
				praise = json.getInt("AOS");
			}else{
				praise = 0;
			}
			age = json.getInt("age");
			// BodyHeight stays a string, while age and PhotoCount must be readable as ints.
			height = json.getString("BodyHeight");
			picNum = json.getInt("PhotoCount");
		} catch (JSONException e) {
			System.out.println("dev----异常");
			throw new NetAPIException(e.getMessage());
		}
	}
	
	
	/**
	 * Prints every field except level, isNewHost and onlineStatus.
	 */
	@Override
	public String toString() {
		return "ChatEntity [uid=" + uid + ", tid=" + tid + ", platidx="
				+ platidx + ", head_url=" + head_url + ", sex=" + sex + ", name=" + name +", age=" + age
				+ ", height=" + height  + ", picNum=" + picNum + ", praise=" + praise + ", msg=" + msg 
				 +", ismobile=" + ismobile + ", isvideo=" + isvideo 
				+ ", status=" + status + ", instance=" + instance + ", unreadSum=" + unreadSum 
				+", createtime=" + createtime + ", serverid=" + serverid + ", roomIdx=" + roomIdx 
				+", roomWIp=" + roomWIp + ", roomIp=" + roomIp + ", roomPort=" + roomPort
				+ ", fromType=" + fromType  + ", type=" + type  + ",platid =" + platid+ "]";
	}
	public int getUnreadSum() {
		return unreadSum;
	}
	public void setUnreadSum(int unreadSum) {
		this.unreadSum = unreadSum;
	}
	public long getPlatidx() {
		return platidx;
	}
	public void setPlatidx(long platidx) {
		this.platidx = platidx;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getName() {
		return name;
	}
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	public long getRoomIdx() {
		return roomIdx;
	}
	public void setRoomIdx(long roomIdx) {
		this.roomIdx = roomIdx;
	}
	public String getRoomIp() {
		return roomIp;
	}
	public void setRoomIp(String roomIp) {
		this.roomIp = roomIp;
	}
	public long getRoomPort() {
		return roomPort;
	}
	public void setRoomPort(long roomPort) {
		this.roomPort = roomPort;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String text) {
		this.msg = text;
	}
	public int getIsmobile() {
		return ismobile;
	}
	public void setIsmobile(int ismobile) {
		this.ismobile = ismobile;
	}
	public int getIsvideo() {
		return isvideo;
	}
	public void setIsvideo(int isvideo) {
		this.isvideo = isvideo;
	}
	public String getHead_url() {
		return head_url;
	}
	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}
	public String getInstance() {
		return instance;
	}
	public void setInstance(String instance) {
		this.instance = instance;
	}
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getServerid() {
		return serverid;
	}
	public void setServerid(int serverid) {
		this.serverid = serverid;
	}
	public boolean isNewHost() {
		return isNewHost;
	}
	public void setNewHost(boolean isNewHost) {
		this.isNewHost = isNewHost;
	}
	public int getFromType() {
		return fromType;
	}
	public void setFromType(int fromType) {
		this.fromType = fromType;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getPlatid() {
		return platid;
	}
	public void setPlatid(int platid) {
		this.platid = platid;
	}
	public String getRoomWIp() {
		return roomWIp;
	}
	public void setRoomWIp(String roomWIp) {
		this.roomWIp = roomWIp;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * Null until set, so unboxing it for an entity built with the no-arg constructor throws
	 * NullPointerException.
	 */
	public Integer getOnlineStatus() {
		return onlineStatus;
	}
	/**
	 * Changes only this value; ismobile and isvideo are not recomputed here.
	 */
	public void setOnlineStatus(Integer onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
    
}
