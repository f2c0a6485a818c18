/*
 * Holds the client-side state of one chat room: setting flags, relay server addresses, three
 * program slots, and maps of users, admins and on-mic anchors keyed by user ID string, plus a
 * waiting-mic list. The add and delete methods set m_nUserNum, m_nAnchorNum and m_nAdminNum to
 * their map's size after each change; writing to the public maps directly skips that step.
 * Failures come back as false or -1, and exceptions are printed, never rethrown. None of the
 * methods is synchronized.
 */
package whisper.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import whisper.util.DebugLog;

public class RoomInfo//房间信息类
{
	private String TAG = "com.happy88.RoomInfo";  //用于打印log
	
	public int m_nActRoom;          		//当前活动房间,从1开始,-1表示当前非房间，0表示主界面
	public int m_nClientID;         		//客户端ID，用于录音时填写
	public int m_nVideoType;                //视频格式：0:流畅，1:高清，2:超清(商用)

	public boolean m_bAutoGetPhone;			//上下每次自动抱麦
	public boolean m_bAutoGetPrivatePhone;	//私聊每次自动抱麦
	public boolean m_bIsDice;				//是否是色子房间
	public int m_nRoomDiceNum;				//色子房间的房间币
	
	public int  m_nSysBroadcast;			//系统广播
	public int m_nRoomOwnerIDx;				//房间号
	public int m_nMirrorRoomIdx;			//推广房
	public int m_bIsNew;					//房间类型（0：广聊，1：交友房,2:新房, 4:模卡认证房, 5:房主审核房）
	public boolean m_bBlockSysInfo;         //是否屏蔽系统消息,true信息，false表示不屏蔽
	public boolean m_bCloseRoom;         	//是否关闭房间
	public boolean m_bAllowVirtualCamera;	//是否允许电脑端以虚拟摄像头上mic
	public boolean m_bBlockEnterRoomInfo;	//是否屏蔽进出房间信息
	public boolean m_bBlockLeaveRoomInfo;   //是否屏蔽离房提示信息,true屏蔽，false表示不屏蔽
	public int m_nRoomChatGroupSetUp;		//房间是否被禁言
	public boolean m_nVisitorPrivate;		//出局设置	     true则是可以对访客发起私聊 false则不允许
	public boolean m_bAllowColorWord;		//是否允许彩音发送
	public int m_nRoomDiceByte;				//色子房间房间币是否开启
	public int m_nDepMasterId;
	public int m_nDepMasterId2;				//部长2号
	public int m_nAnchorNum;                //麦上女的人数
	public int m_nIsVipRoom;        		//房间类型，是否是vip房间
	public int m_nAdminNum;					//管理员个数
	public String m_sVideoIP;           	//房间视频转发IP
	public int m_nVideoPort;            	//房间视频转发端口
	public String m_sTransIP;           	//房间缩略图转发IP
	public int m_nTransPort;            	//房间缩略图转发端口
	public String m_sCNCIP;           		//CNC控制命令转发服务器IP
	public int m_nCNCPort;            		//CNC控制命令转发服务器端口
	/**
	 * Each of the three slots holds a user ID, and -1 marks an empty slot; the constructor sets
	 * all three to -1.
	 */
	public int[] m_nCompereID;    			//节目ID,0-2为普通节目
	public String m_sRoomName;          	//房间名称
	public String m_sRoomDes;           	//房间描述
	public String m_sRoomPWD;           	//房间密码
	public String m_sRoomOwnerScreenName;	//房主用户昵称
	public int m_nUserNum;              	//房间内用户人数
	
	/**
	 * Keys are the strings returned by UserInfo.GetID(); the lookup and delete methods expect that
	 * same form.
	 */
	public Map<String, UserInfo> m_mapUserList;  //房间用户列表
	public Map<String, UserInfo> m_mapAllAdmin;	 //管理员用户
	public Map<String, UserInfo> m_mapAnchorList;		//麦上女主播列表
	public ArrayList<UserInfo> m_listMicList; 	//所有的麦序列表集合，包括抱麦、节目
	
	public VideoInfo m_videoInfo;           //视频信息
	public AudioInfo m_audioInfo;			// 当前正在播放的音频信息
	public RoomVoice m_RoomVoice;			//存取热门推荐信息
	
	//////////////@人员列表//////////////////////////
	public Map<String,Object> 	AtUserList;
	//房间信息构造器
	public RoomInfo()   
    {
    	// -1 is the empty marker that SetCompere and removeCompere compare against.
    	m_nCompereID = new int[3];
    	m_nCompereID[0] = -1;
    	m_nCompereID[1] = -1;
    	m_nCompereID[2] = -1;
    	
    	m_sVideoIP = null;
    	m_nVideoPort = 0;
    	m_sTransIP = null;
    	m_nTransPort = 0;
    	m_sCNCIP = null;
    	m_nCNCPort = 0;

    	m_sRoomName = null;
    	m_sRoomDes = null;
    	m_sRoomPWD = null;
    	m_sRoomOwnerScreenName = null;
    	
    	m_nUserNum = 0;
    	m_nAnchorNum = 0;
    	m_nAdminNum = 0;
    	
    	m_nIsVipRoom = 0;   
    	
    	m_mapUserList = new HashMap<String, UserInfo>(); 
    	m_mapAllAdmin = new HashMap<String, UserInfo>();
    	m_mapAnchorList = new HashMap<String, UserInfo>();
    	m_listMicList = new ArrayList<UserInfo>();
    	m_videoInfo = new VideoInfo();
    	m_audioInfo = new AudioInfo();
    	m_RoomVoice = new RoomVoice();
    	AtUserList  = new HashMap<String, Object>();
    }

	
	public void SetName(String sRoomName)
	{
		m_sRoomName = sRoomName;
	}
	
	public void setRoomDes(String sRoomDes)
	{
		m_sRoomDes = sRoomDes;
	}
	
	public void setRoomPWD(String sRoomPWD)
	{
		m_sRoomPWD = sRoomPWD;
	}
	
	public void setRoomOwnerScreenName(String sRoomOwnerScreenName)
	{
		m_sRoomOwnerScreenName = sRoomOwnerScreenName;
	}
	
	
	public String getRoomDes(String sRoomDes)
	{
		// Assigns the argument to m_sRoomDes before returning it, so calling this changes the
		// stored description.
		m_sRoomDes = sRoomDes;
		return m_sRoomDes;
	}
	
	//向房间用户表中添加一个用户，失败则返回false
	public boolean AddRoomUser(UserInfo userInfo) 
	{
		// A null user returns false. A duplicate ID also returns false and keeps the existing
		// entry. Example: adding A and then B gives m_nUserNum 2; adding A again returns false and
		// leaves 2.
		boolean ret = false;
		try 
		{
			if (userInfo != null) //添加的用户userInfo不为null
			{		
				UserInfo freq = m_mapUserList.get(userInfo.GetID());  //判断该用户是否存在
				if(freq == null) 
				{			
					m_mapUserList.put(userInfo.GetID(), userInfo);  //将用户添加到用户表中
					m_nUserNum = m_mapUserList.size();  //获取房间内的用户数量
					ret = true;
				} 
				else
				{
					DebugLog.w(TAG, "用户表要添加的用户已存在！");
				}
			} 
			else 
			{
				DebugLog.w(TAG, "传入的参数null，用户表添加用户失败~");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			DebugLog.i(TAG, "用户表添加用户出异常啦啦");
		}

		return ret;
	}

	//删除用户表中指定ID的用户， 成功返回 true，失败返回 false
	public boolean DeleteUser(String sUserID) 
	{
		// The ID is trimmed before the check and the removal, so " 12 " removes key "12". A blank
		// ID returns false, and a null ID throws on trim, which is caught, so false. Otherwise the
		// result is true even if no user had that ID.
		boolean ret = false;
		try 
		{
			if (!TextUtils.isEmpty(sUserID.trim())) 
			{				
				m_mapUserList.remove(sUserID.trim());  //删除指定的用户
				m_nUserNum = m_mapUserList.size();  //获取删除后房间内剩余人数
				DebugLog.v(TAG, "房间剩余人数：" + m_nUserNum);
				ret = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return ret;
	}

	
	// 向麦上用户表中添加一个用户，失败返回false
	public boolean AddAnchor(UserInfo userInfo) 
	{
		// Same duplicate rule as AddRoomUser, but without logging: an existing ID returns false
		// and the entry is not replaced.
		boolean ret = false;
		if (userInfo == null){  //若添加的用户为空，则返回
			return ret;
		}
		try
		{
			UserInfo freq = m_mapAnchorList.get(userInfo.GetID());  //判断该用户是否已经存在于麦上用户表中
			if (freq == null) 
			{	
				m_mapAnchorList.put(userInfo.GetID(), userInfo);  //将用户添加到麦上用户表中
				m_nAnchorNum = m_mapAnchorList.size();  //获取麦上用户的人数
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	//删除麦上用户表中指定ID的用户， 成功返回 true，失败返回 false
	public boolean DeleteAnchor(String sUserID) 
	{
		// The ID is used untrimmed. The result is true whenever remove does not throw, including
		// when the ID was not present.
		boolean ret = false;
		try 
		{
			m_mapAnchorList.remove(sUserID); //删除指定的用户
			m_nAnchorNum = m_mapAnchorList.size();  //获取此时麦上女的人数
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	//向管理员列表中中添加一个管理员
	public boolean AddAdmin(UserInfo userInfo) 
	{
		// An existing admin ID returns false and the stored entry is kept.
		boolean ret = false;
		if (userInfo == null){  //若添加的管理员为空，则返回
			return ret;
		}
		try
		{
			UserInfo freq = m_mapAllAdmin.get(userInfo.GetID());  //判断该管理员是否已经添加
			if (freq == null) 
			{	
				m_mapAllAdmin.put(userInfo.GetID(), userInfo); //将管理员加入表中
				m_nAdminNum = m_mapAllAdmin.size();  //获取管理员的人数
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	//从管理员表中中删除一个管理员
	public boolean DeleteAdmin(String sUserID) 
	{
		// Returns true even when no admin had this ID; m_nAdminNum is recomputed either way.
		boolean ret = false;
		try 
		{
			m_mapAllAdmin.remove(sUserID); //删除指定的管理员
			m_nAdminNum = m_mapAllAdmin.size(); //获取此时管理员个数
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//通知主播做指定节目，成功返回节目位置，失败返回-1
	public int SetCompere(int nUserID, int npos) 
	{
		// Only positions 0 to 2 are accepted. Example: with slots [-1,-1,-1], SetCompere(7,1)
		// returns 1 and gives [-1,7,-1]; repeating the call returns -1. Other slots are not
		// checked, so one user can occupy several slots.
		int ret = -1;

		if (npos < 0 || npos > 2) //三个普通麦缝
		{
			return ret;
		}
		try {
			if ( m_nCompereID[npos] != nUserID) 
			{
				m_nCompereID[npos] = nUserID;
				ret = npos;
			} 
			else {  //要名当前的节目已存在
				ret = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	
	//删除做指定麦上用户的节目
	public boolean removeCompere(int nUserID){
		
		// Scans slots 0, 1, 2 and clears only the first match. Example: [7,7,-1] with
		// removeCompere(7) becomes [-1,7,-1]. Passing -1 matches the first empty slot and returns
		// true.
		boolean removed ;
		
		try {
			
			if(m_nCompereID[0] == nUserID){
				m_nCompereID[0] = -1;
				removed = true;
			}else if(m_nCompereID[1] == nUserID){
				m_nCompereID[1] = -1;
				removed = true;
			}else if(m_nCompereID[2] == nUserID){
				m_nCompereID[2] = -1;
				removed = true;
			
			}else{
				removed = false;
			}
			
		} catch (Exception e) {
			removed = false ;
			e.printStackTrace();
		}
		
		return removed;
	}

	public boolean addWaitMicUser(UserInfo userInfo){
		boolean ret = false;
		if(null != userInfo){
			try{
				// Appends to the end, keeping arrival order; the same user can be added more than
				// once.
				m_listMicList.add(userInfo);
				ret = true;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public boolean deleteWaitMicUser(UserInfo userInfo){
		boolean ret = false;
		if(null != userInfo){
			try{
				// ArrayList.remove(Object) removes only the first element equal by equals() and
				// reports whether one was found.
				ret = m_listMicList.remove(userInfo);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * 根据用户ID，获取指定用户的相关信息
	 */
	public UserInfo getUser(String UserID){
		// Returns null for an unknown ID; unlike DeleteUser, the ID is not trimmed.
		return m_mapUserList.get(UserID);
	}
	
	
	/**
	 * Includes only the boolean room switches and the VIP type, not the IDs, addresses or user
	 * maps.
	 */
	@Override
	public String toString() {
		return "RoomInfo[ m_bAutoGetPhone=" + m_bAutoGetPhone  //上下每次自动抱麦
				+ ", m_bBlockSysInfo=" + m_bBlockSysInfo  //是否屏蔽系统消息,true信息，false表示不屏蔽
				+ ", m_bCloseRoom=" + m_bCloseRoom   //是否关闭房间
				+ ", m_bAllowVirtualCamera=" + m_bAllowVirtualCamera
				+ ", m_bBlockEnterRoomInfo=" + m_bBlockEnterRoomInfo  //是否屏蔽进出房间信息
				+ ", m_bBlockLeaveRoomInfo=" + m_bBlockLeaveRoomInfo  //是否屏蔽离房提示信息,true屏蔽，false表示不屏蔽
				+ ", m_bAutoGetPrivatePhone=" + m_bAutoGetPrivatePhone  //私聊每次自动抱麦
				+ ", m_nIsVipRoom=" + m_nIsVipRoom  //房间类型，是否是vip房间
				+ " ]";
	}

	
}
