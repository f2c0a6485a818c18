/*
 * Describes a gift catalog entry with every value, including index, value and score, held as a
 * String. A second group of fields (giftname, gifttype, giftsort, platform) sits beside the
 * s-prefixed ones. toString prints all thirteen fields.
 */
package whisper.entity;

/**
 * 刺绣实体 .
 * 
 */
public class GiftItemEntity {

	public String sIndex; 
	public String sPicname;
	public String sItemname;
	public String sItemvalue;
	public String sUnitname;
	public String isLuxurious; 
	public String sScore; 
	public String sType; 
	public String sSort;
	
	public String giftname;
	public String gifttype;
	public String giftsort;
	public String platform;
	@Override
	public String toString() {
		return "GiftItemEntity [sIndex=" + sIndex + ", sPicname=" + sPicname
				+ ", sItemname=" + sItemname + ", sItemvalue=" + sItemvalue
				+ ", sUnitname=" + sUnitname + ", isLuxurious=" + isLuxurious
				+ ", sScore=" + sScore + ", sType=" + sType + ", sSort="
				+ sSort + ", giftname=" + giftname + ", gifttype=" + gifttype
				+ ", giftsort=" + giftsort + ", platform=" + platform + "]";
	}
	


}
