/*
 * Carries one chat message with its sender, recipient, room and text-style fields. Most fields are
 * public, so callers read and write them directly as well as through the accessors. The no-arg
 * constructor keeps the defaults: empty strings, zeros, Times New Roman and managerReply true. The
 * eleven-argument constructor fills the new-message fields and formats the timestamp through
 * Utility.formatDate. The content type, prepared display lines and send-failure flag are private
 * and reached only through accessors.
 */
package whisper.entity;

import java.util.ArrayList;
import java.util.List;

import whisper.util.Utility;

/**
 * 聊天内容实体
 * 
 */
public class ChatFont {
	public String toUsername = "";// 目标用户名
	public int toUserID = 0;// 目标ID
	public int toUserIDX = 0;// 目标IDX
	public String fromName = "";// 发信人姓名
	public int fromID = 0;// 发信人ID
	public int fromIDX = 0;// 发信人IDX
	public int slevel = 0;// 发信人等级
	public int tlevel = 0 ;// 对方等级
	public int fontType = 0;// 0:普通文字 4,用户命令 5,格式命令
	public int sfontType = 0;// 字体类型
	public String sTime = "";// 发信时间
	public String sChatContent = "";// 聊天内容
	public int serverid  = 0;//服务器ID
	
	/*** 房间ID值(为0时，表示该用户不在房间内)***/
	public int roomidx = 0;
	/**
	 * roomip and roomport describe the room named by roomidx and start as an empty string and 0.
	 */
	public String roomip = "";
	public int roomport = 0;
	/*** 新消息Idx***/
	public int cid = 0;
	/*** 未读数***/
	public int unReadCnt = 0;
	/*** 发信来源idx**/
	public String fidx = "";

	
	
	/*** 用户头像**/
	public String hostfaceurl = "";
	/***用户等级 **/
	public int nLevel = 0;
	/*** 我的头像 **/
	public String sFacePath = "";
	/*** 主服务器端传回的头像 **/
	public String toFacePath = "";
	/***是否粗体 **/
	public boolean bIsBold = false;
	/***是机器人吗？ **/
	public String sRealRobot = null;
	/***是否斜体 **/
	public boolean bIsItalics = false;
	/*** 是否下划线**/
	public boolean bIsUnderLine = false;
	/***  管理员回复**/
	public boolean managerReply = true;
	/*** 字体名称**/
	public String sFontType = "Times New Roman";
	/*** 字体大小 **/
        public int nFontSize = 0;
	/*** 聊天内容消息类型 1:文本 3:贴图消息 **/
	private int type = 0;
	/*** 颜色 **/
	public int color = 0;

	/** 处理好的消息数组 */
	private List<String> showMsgs = new ArrayList<String>();
	/** 是否出现发送失败*/
	private boolean isShowFailure = false;
	/***是不是客户经理接待的**/
	public boolean isRobotCustomer = false;
	
	/***是不是客户经理退款的**/
	public boolean isRefund = false;
	
	/**
	 * Keeps all defaults; text fields start as empty strings rather than null, except sRealRobot.
	 */
	public ChatFont() {
	
	}

	/** 新消息的实体注入 */
	public ChatFont(int idx, String fromidx, int fromuid, String hostfaceurl,
			int touid, String toname, String fromname, int roomid, int type,
			String content, long created_at) {
		// Maps idx to cid and fromidx to fidx; fromIDX, toUserIDX, levels and all style fields
		// keep their defaults.
		cid = idx;
		fidx = fromidx;
		this.hostfaceurl = hostfaceurl;

		fromID = fromuid;
		toUserID = touid;
		toUsername = toname;
		fromName = fromname;

		roomidx = roomid;
		this.type = type;
		this.sChatContent = content;
		// Only the formatted text is stored; the raw created_at number is not kept on this object.
		sTime = Utility.formatDate(created_at, "yyyy-MM-dd HH:mm:ss");

	}
    /**
     * Leaves out serverid, nLevel, sRealRobot, type, showMsgs, isShowFailure, isRobotCustomer and
     * isRefund; all other fields are printed.
     */
    @Override
    public String toString() {
    	return "ChatFont [toUsername=" + toUsername
    			+ ", toUserID=" + toUserID + ", toUserIDX=" + toUserIDX
    			+ ", fromName=" + fromName + ", fromID=" + fromID + ", fromIDX="
    			+ fromIDX + ", slevel=" + slevel
    			+ ", fontType=" + fontType + ", sfontType=" + sfontType
    			+ ", sTime=" + sTime  + ", sChatContent=" + sChatContent
    			+ ", roomidx=" + roomidx  + ", roomip=" + roomip + ", roomport=" + roomport
    			+ ", cid=" + cid  + ", unReadCnt=" + unReadCnt + ", fidx=" + fidx
    			+ ", hostfaceurl=" + hostfaceurl  + ", slevel=" + slevel + ", tlevel=" + tlevel
    			 + ", sFacePath=" + sFacePath + ", toFacePath=" + toFacePath  + ", bIsBold=" + bIsBold
    			 + ", bIsItalics=" + bIsItalics + ", bIsUnderLine=" + bIsUnderLine
    			
    			+ ", managerReply=" + managerReply + ", sFontType=" + sFontType + ", nFontSize=" + nFontSize
    			 + ", color=" + color + "]";
    }
    /**
     * sfontType is an int and differs from sFontType, the font name string; this accessor pair
     * touches only the int.
     */
    public int getSfontType() {
		return sfontType;
	}
	public void setSfontType(int sfontType) {
		this.sfontType = sfontType;
	}

	public int getToUserIDX() {
		return toUserIDX;
	}
	public void setToUserIDX(int toUserIDX) {
		this.toUserIDX = toUserIDX;
	}
	public int getFromIDX() {
		return fromIDX;
	}
	public void setFromIDX(int fromIDX) {
		this.fromIDX = fromIDX;
	}
	public int getSlevel() {
		return slevel;
	}
	/**
	 * The parameter is named level but sets slevel, not nLevel or tlevel.
	 */
	public void setSlevel(int level) {
		this.slevel = level;
	}
	public String getRoomip() {
		return roomip;
	}
	public void setRoomip(String roomip) {
		this.roomip = roomip;
	}
	public int getRoomport() {
		return roomport;
	}
	public void setRoomport(int roomport) {
		this.roomport = roomport;
	}
	public String getToUsername() {
        return toUsername;
    }
    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }
    public int getToUserID() {
        return toUserID;
    }
    public void setToUserID(int toUserID) {
        this.toUserID = toUserID;
    }
    public String getFromName() {
        return fromName;
    }
    public void setFromName(String fromName) {
        this.fromName = fromName;
    }
    public int getFromID() {
        return fromID;
    }
    public void setFromID(int fromID) {
        this.fromID = fromID;
    }
    public int getFontType() {
        return fontType;
    }
    public void setFontType(int fontType) {
        this.fontType = fontType;
    }
   
    public String getsChatContent() {
        return sChatContent;
    }
    public void setsChatContent(String sChatContent) {
        this.sChatContent = sChatContent;
    }
    public int getRoomidx() {
        return roomidx;
    }
    public void setRoomidx(int roomidx) {
        this.roomidx = roomidx;
    }
    public int getCid() {
        return cid;
    }
    public void setCid(int cid) {
        this.cid = cid;
    }
    public int getUnReadCnt() {
        return unReadCnt;
    }
    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }
    public String getsTime() {
        return sTime;
    }
    public void setsTime(String sTime) {
        this.sTime = sTime;
    }
	/**
	 * Returns the field's own list, so adding to the result changes this message's display lines.
	 */
	public List<String> getShowMsgs() {
		return showMsgs;
	}
	/**
	 * Replaces the list reference; passing null makes getShowMsgs return null.
	 */
	public void setShowMsgs(List<String> showMsgs) {
		this.showMsgs = showMsgs;
	}
	public boolean isShowFailure() {
		return isShowFailure;
	}
	public void setShowFailure(boolean isShowFailure) {
		this.isShowFailure = isShowFailure;
	}
	/**
	 * Set by the eleven-argument constructor or setType; stays 0 for a message built with no
	 * arguments.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
