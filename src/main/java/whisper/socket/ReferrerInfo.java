/*
 * Holds one recommended room's addresses, port, id and name, plus a display name and a head-image
 * URL string that it turns into a URL on demand.
 */
package whisper.socket;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 进入房间时, 服务器返回推荐房间时保存推荐房间信息
 */
public class ReferrerInfo {

	public String m_sRefRoomDXIP;	//推荐房间的点象IP地址
	public String m_sRefRoomWTIP;	//推荐房间的外拓IP地址
	public int m_nRefRoomPort;		//推荐房间的端口
	public String m_sRefRoomID;		//推荐房间的ID
	public String m_sRefRoomName;	//推荐房间的名称

	public String m_sName;		//名称
	public String m_sHeadUrl;	//头像URL

	/**
	 * Builds a new URL on each call; a malformed string prints the stack trace and returns null.
	 */
	public URL getHeadURL() {
		URL newURL = null;
		try {
			newURL = new URL( this.m_sHeadUrl );
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return newURL;
	}
}
