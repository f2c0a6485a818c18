/*
 * Holds one message entry as plain fields. savedata sets every field in one call, and the getters
 * and setters read or change fields one at a time afterwards. Nothing is checked or derived: dates
 * are unparsed strings and created_at is a long, each stored as passed.
 */
package whisper.entity;

public class memeInfo {
	private int	 nIdx;				// 消息索引值
	private String szTitle;			// 消息标题
	private String picurl;
	private String tipUrl;			// 提示连接
	private int	 nStata;			// 消息状态(0:未查看，1:查看)
	private String showDate;
	private String beginDate;
	private String endDate;
	private String updateDate;
	private int nType;
	private String	szsysmsg;
	private int	hasread;
	private int	UserID;
	/**
	 * A numeric timestamp kept alongside the string dates; nothing here converts between them.
	 */
	private long created_at;
	/**
	 * Overwrites all fourteen fields at once, so calling it on a reused instance replaces every
	 * earlier value. The argument order differs from the field order, with userID second and
	 * szsysmsg fifth, so callers must match the parameter list.
	 */
	public void savedata(int nIdx, int userID, String szTitle, String picurl,
			String szsysmsg, String tipUrl, int nStata, String showDate,
			String beginDate, String endDate, String updateDate, int nType,
			int hasread,long created_at) {
		this.nIdx = nIdx;
		// Assigned without this because the field UserID differs in case from the parameter
		// userID.
		UserID = userID;
		this.szTitle = szTitle;
		this.picurl = picurl;
		this.szsysmsg = szsysmsg;
		this.tipUrl = tipUrl;
		this.nStata = nStata;
		this.showDate = showDate;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.updateDate = updateDate;
		this.nType = nType;
		this.hasread = hasread;
		this.created_at = created_at;
		
	}
	public long getCreated_at() {
		return created_at;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public int getHasread() {
		return hasread;
	}
	public void setHasread(int hasread) {
		this.hasread = hasread;
	}
	public String getSzsysmsg() {
		return szsysmsg;
	}
	public void setSzsysmsg(String szsysmsg) {
		this.szsysmsg = szsysmsg;
	}
	public int getnIdx() {
		return nIdx;
	}
	public void setnIdx(int nIdx) {
		this.nIdx = nIdx;
	}
	public String getSzTitle() {
		return szTitle;
	}
	public void setSzTitle(String szTitle) {
		this.szTitle = szTitle;
	}
	public String getPicurl() {
		return picurl;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public String getTipUrl() {
		return tipUrl;
	}
	public void setTipUrl(String tipUrl) {
		this.tipUrl = tipUrl;
	}
	public int getnStata() {
		return nStata;
	}
	public void setnStata(int nStata) {
		this.nStata = nStata;
	}
	public String getShowDate() {
		return showDate;
	}
	public void setShowDate(String showDate) {
		this.showDate = showDate;
	}
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public int getnType() {
		return nType;
	}
	public void setnType(int nType) {
		this.nType = nType;
	}
}
