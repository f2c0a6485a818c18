/*
 * Records one gift sent between users: item index and counts, sender and recipient IDs and names,
 * and data and memo text. All fields are public, and toString prints each of them.
 */
package whisper.entity;

/**
 * 打赏礼品
 * 
 */
public class GiftItem {
	public int m_nItemIndex;
	public int m_nSendNum;
	public int m_nFromUserID;
	public int m_nToUserID;
	public int m_nSerialNum;
	public int m_nItemNum;
	public String m_sFromUserName;
	public String m_sToUserName;
	public String m_sData;
	public String m_sMemo;
	@Override
	public String toString() {
		return "GiftItem [m_nItemIndex=" + m_nItemIndex + ", m_nSendNum="
				+ m_nSendNum + ", m_nFromUserID=" + m_nFromUserID
				+ ", m_nToUserID=" + m_nToUserID + ", m_nSerialNum="
				+ m_nSerialNum + ", m_nItemNum=" + m_nItemNum
				+ ", m_sFromUserName=" + m_sFromUserName + ", m_sToUserName="
				+ m_sToUserName + ", m_sData=" + m_sData + ", m_sMemo="
				+ m_sMemo + "]";
	}
	

}
