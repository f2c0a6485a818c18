/*
 * Holds the logged-in user's account, profile, balances and platform data behind getters and
 * setters. One public UserBindInfo is created eagerly, so it is non-null by default. toString
 * prints every field except expireTime.
 */
package whisper.entity;

/**
 * 登录用户信息实体
 */

public class LoginUserInfo {
	/**
	 * useridx and platidx are strings here, whereas ChatEntity keeps its ids as long.
	 */
	private String useridx ;
	private String username;
	private String pass ;
	private String nickname;
	private String headurl = null;
	private int level;
	/**
	 * coin and arrow are long values and start at 0.
	 */
	private long coin;
	private long arrow;
	private int sex;
	private int usertype;
	private int addnum; //新消息数量
	private int datenum;//约会邀请消息数量
	private String platidx ; 	//平台ID
	private String platusername; //平台用户名
	private int plattype;		//平台类型
	/**
	 * Public and created with the object, so code may reach it directly or through
	 * getmUserBindInfo; setmUserBindInfO can replace it, null included.
	 */
	public UserBindInfo mUserBindInfo = new UserBindInfo();
	/**
	 * Stored as plain text; nothing here parses it, and toString leaves it out.
	 */
	private String expireTime;
	@Override
	public String toString() {
		// Concatenation calls the bound info's toString implicitly; a null field prints as null.
		return "LoginUserInfo [useridx=" + useridx + ", username=" + username
				+ ", pass=" + pass + ", nickname=" + nickname + ", headurl="
				+ headurl + ", level=" + level + ", coin=" + coin + ", arrow="
				+ arrow + ", sex=" + sex + ", usertype=" + usertype
				+ ", addnum=" + addnum + ", datenum=" + datenum + ", platidx="
				+ platidx + ", platusername=" + platusername + ", plattype="
				+ plattype + ", mUserBindInfo=" + mUserBindInfo + "]";
	}


	
	public int getDatenum() {
		return datenum;
	}
	public void setDatenum(int datenum) {
		this.datenum = datenum;
	}
	public String getPlatidx() {
		return platidx;
	}
	public void setPlatidx(String platidx) {
		this.platidx = platidx;
	}
	public String getPlatusername() {
		return platusername;
	}
	public void setPlatusername(String platusername) {
		this.platusername = platusername;
	}
	public int getPlattype() {
		return plattype;
	}
	public void setPlattype(int plattype) {
		this.plattype = plattype;
	}
	public void setUseridx(String useridx) {
		this.useridx = useridx;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getUseridx() {
		return useridx;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public int getLevel() {
		return level;
	}
	public int getAddnum() {
		return addnum;
	}
	public void setAddnum(int addnum) {
		this.addnum = addnum;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public long getCoin() {
		return coin;
	}
	public void setCoin(long coin) {
		this.coin = coin;
	}
	public long getArrow() {
		return arrow;
	}
	public void setArrow(long arrow) {
		this.arrow = arrow;
	}
	public int getSex() {
		return sex;
	}
	public int getUsertype() {
		return usertype;
	}
	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}
	public UserBindInfo getmUserBindInfo() {
		return mUserBindInfo;
	}

	/**
	 * Replaces the object that both the public field and getmUserBindInfo expose.
	 */
	public void setmUserBindInfO(UserBindInfo mUserBindInfO) {
		this.mUserBindInfo = mUserBindInfO;
	}

	public String getExpireTime() {
		return expireTime;
	}



	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}
	
}
