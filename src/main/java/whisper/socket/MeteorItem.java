/*
 * Plain data holder for one item event: room, item index and count, sender and receiver IDs and
 * names, extra data, memo and cash value. All fields are public and unchecked, and toString lists
 * every field for logging.
 */
package whisper.socket;

public class MeteorItem
{
	public int m_nRoomID;
	public String m_sRoomName;
	public int m_nItemIndex;
	public int m_nSendNum;
	public int m_nFromUserID;
	public int m_nToUserID;
	public String m_sFromUserName;
	public String m_sToUserName;
	public String m_sData;
	public String m_sMemo;
	public int m_sCash;
	
	public MeteorItem()
	{
		
	}
	
	@Override
	public String toString()
	{
		return "MeteorItem [m_nRoomID=" + m_nRoomID + ", m_sRoomName=" + m_sRoomName + ", m_nItemIndex="
				+ m_nItemIndex + ", m_nSendNum=" + m_nSendNum + ", m_nFromUserID=" + m_nFromUserID + ", m_nToUserID="
				+ m_nToUserID + ", m_sFromUserName=" + m_sFromUserName + ", m_sToUserName=" + m_sToUserName
				+ ", m_sData=" + m_sData + ", m_sMemo=" + m_sMemo + ", m_sCash=" + m_sCash + "]";
	}
	
	
}
