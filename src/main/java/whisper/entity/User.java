/*
 * Serializable data holder for one user account. Four constructors fill small subsets of fields:
 * error code and description, credentials, guest flag, or nickname. The JSON constructor maps the
 * server's key names onto fields and wraps any JSONException in a NetAPIException carrying the
 * full JSON text. Most of the remaining members are plain getters and setters, and toString prints
 * the state for logging.
 */
package whisper.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.exception.NetAPIException;

public class User implements Serializable {
	/**
	 * Changing this value makes previously serialized User objects fail to deserialize.
	 */
	private static final long serialVersionUID = 2360181110666884284L;

	/**
	 * Filled from the JSON key "idx", while login_name comes from the key "id".
	 */
	public long id;// 用户ID
	public long platidx;
	public String photo = null;// 用户头像的路径
	public String login_name;// 登陆的用户ID
	public String m_sID;
	public String password;// 登陆密码
	public String screen_name;
	// 用户真实姓名
	public String m_sRealName;
	public Date birthday;//生日
	public int gender;// 性别
	public String province;// 省
	public String city;// 市
	public Date vip_expirationDate;// vip过期日期
	public int level = 0;// 用户经验等级
	public long point;// 用户经验值
	public long scores;// 用户积分
	public String constellation;
	public String signature;
	/**
	 * Stays 0 except through the four- and five-argument constructors or setIsguest. The JSON
	 * constructor never sets it.
	 */
	public int isguest = 0;
	public String status;

	private int plattype = 0;
	private int loginplatid = 0;

	private int canModifySex = 0;
	public int AOS = 0;
	public int loveliness = 0; //魅力值

	private int roomid = 0;
	/**
	 * 用户金币
	 */
	public int m_nUserCash;
	/**
	 * 用户积分
	 */
	public int m_nUserScore;
	/**
	 * 用户宝箱
	 */
	public int m_nUserTreasureBox;
	/**
	 * 用户等级
	 */
	private int m_nLeader;
	/**
	 * 访问Net的客户端相关参数
	 */
	public String Datas;
	/**
	 * Set only by the (int, String) constructor. Every other constructor leaves Code at 0 and
	 * Description null.
	 */
	public int Code;
	public String Description;

	public User(int Code, String Description) {
		this.Code = Code;
		this.Description = Description;
	}

	public User(String username, String password, long user_Idx) {
		this.login_name = username;
		this.password = password;
		this.id = user_Idx;
	}

	public User(String username, String password, long user_Idx, int iGuest) {
		this.login_name = username;
		this.password = password;
		this.id = user_Idx;
		this.isguest = iGuest;
	}

	public User(String username, String password, long user_Idx, int iGuest,String NickName) {
		this.screen_name= NickName;
		this.login_name = username;
		this.password = password;
		this.id = user_Idx;
		this.isguest = iGuest;
	}


	public User() {
	}

	/**
	 * Every key read with getX is required: "idx", "id", "faceUrl", "gender", "province", "city",
	 * "level", "CanModifySex", "AOS", "roomid", "plattype", "loginplatid", "Loveliness", "platidx"
	 * and "signature". If any one is missing, the constructor throws. "nickname", "constellation"
	 * and "status" are optional, and "point" falls back to 0.
	 */
	public User(JSONObject json) throws NetAPIException {

		try {

			this.id = json.getLong("idx");
			this.login_name = json.getString("id");
			this.photo = json.getString("faceUrl");
			// isNull is true both for an absent key and for JSON null, so screen_name stays null
			// in either case.
			if (!json.isNull("nickname")) {
				this.screen_name = json.getString("nickname");
			}
			this.gender = json.getInt("gender");
			this.province = json.getString("province");
			this.city = json.getString("city");
			this.level = json.getInt("level");
			this.canModifySex = json.getInt("CanModifySex");
			this.AOS = json.getInt("AOS");
			this.roomid = json.getInt("roomid");
			// plattype and loginplatid are private, so they are filled through their setters.
			this.setPlattype( json.getInt("plattype"));
			this.setLoginplatid( json.getInt("loginplatid"));
			this.loveliness = json.getInt("Loveliness");

			if (!json.isNull("constellation")) {
				this.constellation = json.getString("constellation");
			}
			this.platidx = json.getLong("platidx");
			this.signature = json.getString("signature");
			// optLong returns the fallback 0 when "point" is absent or cannot be read as a number.
			this.point = json.optLong("point",0);

			if (!json.isNull("status")) {
				 this.status = json.getString("status");
			}


		} catch (JSONException je) {
			// The message joins the JSON error with the whole input. For example, a payload
			// without "roomid" yields the JSON library's message for the missing key, then ":",
			// then the JSON text.
			throw new NetAPIException(je.getMessage()+":"+json.toString(), je);
		}
	}

	@Override
	public String toString() {
		// Prints every field except roomid, including password and the constructor-specific Code,
		// Description and Datas.
		return "User [id=" + id + ", photo=" + photo + ", login_name="
				+ login_name + ", m_sID=" + m_sID + ", password=" + password
				+ ", screen_name=" + screen_name + ", m_sRealName="
				+ m_sRealName + ", birthday=" + birthday + ", gender=" + gender
				+ ", province=" + province + ", city=" + city
				+ ", vip_expirationDate=" + vip_expirationDate + ", level="
				+ level + ", point=" + point + ", scores=" + scores
				+ ", constellation=" + constellation + ", signature="
				+ signature + ", platidx=" + platidx	+ ", plattype=" + plattype
				+ ", loginplatid=" + loginplatid+ ", isguest=" + isguest
				+ ", canModifySex=" + canModifySex + ", AOS=" + AOS
				+ ", loveliness=" + loveliness + ", status=" + status
				+ ", Code=" + Code + ", Description=" + Description
				+ ", Datas=" + Datas + ", m_nUserCash=" + m_nUserCash
				+ ", m_nUserScore=" + m_nUserScore + ", m_nUserTreasureBox="
				+ m_nUserTreasureBox + ", m_nLeader=" + m_nLeader + "]";
	}

	public long getPlatidx() {
		return platidx;
	}

	public void setPlatidx(long platidx) {
		this.platidx = platidx;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
	/**
	 * Nothing in this class assigns m_nLeader, so it reads 0 unless it was set by deserialization.
	 */
	public int GetLeader() {
		return m_nLeader;
	}

	public String getM_sRealName() {
		return m_sRealName;
	}

	public void setM_sRealName(String r_sRealName) {
		this.m_sRealName = r_sRealName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getM_sID() {
		return m_sID;
	}

	public void setM_sID(String m_sID) {
		this.m_sID = m_sID;
	}

	public String getPassword() {
		return password;
	}

	public int getIsguest() {
		return isguest;
	}

	public void setIsguest(int isguest) {
		this.isguest = isguest;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public long getPoint() {
		return point;
	}

	public void setPoint(long point) {
		this.point = point;
	}

	public long getScores() {
		return scores;
	}

	public void setScores(long scores) {
		this.scores = scores;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getM_nUserCash() {
		return m_nUserCash;
	}

	public void setM_nUserCash(int m_nUserCash) {
		this.m_nUserCash = m_nUserCash;
	}

	public int getM_nUserScore() {
		return m_nUserScore;
	}

	public void setM_nUserScore(int m_nUserScore) {
		this.m_nUserScore = m_nUserScore;
	}

	public int getM_nUserTreasureBox() {
		return m_nUserTreasureBox;
	}

	public void setM_nUserTreasureBox(int m_nUserTreasureBox) {
		this.m_nUserTreasureBox = m_nUserTreasureBox;
	}

	/**
	 * Reads the same field as getM_sID. SetID and setM_sID write the same field, so either pair
	 * can be used.
	 */
	public String GetID() {
		return m_sID;
	}

	public void SetID(String sID) {
		this.m_sID = sID;
	}

	public int getAOS() {
		return AOS;
	}

	/**
	 * No "this." is needed because the parameter is named aOS, not AOS.
	 */
	public void setAOS(int aOS) {
		AOS = aOS;
	}

	public int getLoveliness() {
		return loveliness;
	}

	public void setLoveliness(int loveliness) {
		this.loveliness = loveliness;
	}

	public int getCanModifySex() {
		return canModifySex;
	}

	public void setCanModifySex(int canModifySex) {
		this.canModifySex = canModifySex;
	}

	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	public int getPlattype() {
		return plattype;
	}

	public void setPlattype(int plattype) {
		this.plattype = plattype;
	}

	public int getLoginplatid() {
		return loginplatid;
	}

	public void setLoginplatid(int loginplatid) {
		this.loginplatid = loginplatid;
	}
}
