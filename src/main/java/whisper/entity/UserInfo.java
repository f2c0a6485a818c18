/*
 * Holds one user's profile, account and status values as a plain mutable record that only stores
 * and returns them. Many fields can be reached three ways: directly as public fields, through
 * getM_/setM_ style accessors, and through Get/Set style accessors such as GetID or SetLeader.
 * Each route reads or writes the same field, so a value set through one is seen through the
 * others. Nothing checks or converts input except SetSex(int), which maps a numeric code to text;
 * every other setter stores its argument as given, null included. No method depends on another
 * having been called first.
 */
package whisper.entity;

public class UserInfo {
	/**
	 * Starts null and is shared by getM_sCustomerImageName/setM_sCustomerImageName and
	 * GetCustomerImageName/SetCustomerImageName; it is kept apart from the numeric m_nHeadBmpIdx.
	 */
	private String m_sCustomerImageName;
	
	/**
	 * The identity and login strings are public, so callers can assign them without going through
	 * any setter; all start null.
	 */
	public String m_sID;
	public String m_sUserName;
	public String m_sPassword;
	/**
	 * The only string field with a non-null default, so a fresh instance returns an empty string
	 * from GetName, while GetRealName and the other string getters return null until set.
	 */
	public String m_sName = "";
	private String m_sRealName;
	/**
	 * Public and written by two overloads: SetSex(String) stores any text including null, while
	 * SetSex(int) stores only "0", "1" or the fallback text.
	 */
	public String  m_sSex;
	private String  m_sBirthday;
	private String  m_sAera;
	private String  m_sInterest;
	private String  m_sWork;
	private String  m_sEMail;
	private String  m_sIntroduce;
	private String m_sAttribute;//星座
	/**
	 * Age is kept as text rather than a number, and nothing here derives it from m_sBirthday; the
	 * two are set independently.
	 */
	private String  m_sAge;
	private String  m_sCurrentChat;
	
	/**
	 * Written by SetHeadBmpIndex or setM_nHeadBmpIdx and read by GetHeadBmpIdx or
	 * getM_nHeadBmpIdx; it defaults to 0.
	 */
	private int m_nHeadBmpIdx;//头像索引
	/**
	 * Both default to 0, and SetLeader and SetHaveCamera accept any int without a range check.
	 */
	private int  m_nLeader;
	private int  m_nCamera;
	public int  m_nLevel;//财富等级
	private int  m_nOutputPos;
	private boolean m_bAdmin;
	private boolean m_bShowWebExplorer;
	/**
	 * Nothing here checks the value against those codes, and toString leaves this field out.
	 */
	public int m_fromType;//好友申请中发起人的类型 1 查找 2 附近的人 3 大厅 4消息 5锁聊
	/**
	 * These public counters start at 0 and are plain ints, so any arithmetic on them wraps once it
	 * passes Integer.MAX_VALUE.
	 */
	public int  m_nUserCash;
	public int  m_nUserScore;
	public int  m_nUserTreasureBox;//粉钻
	public int  m_nRankType;
	public int  m_nRankLv;//魅力等级
	private boolean m_bStopTextTalk;
	/**
	 * Held as an int rather than a boolean, so SetIsVip and setM_nIsVip accept and store any value
	 * unchanged.
	 */
	private int  m_nIsVip;//是否VIP
	private boolean m_bGuest;//是否游客
	/**
	 * Both the duration and the end time are held as unparsed text, and no method relates one to
	 * the other.
	 */
	private String m_SealIndex;//禁言时长
	private String m_SealTime;    //禁言结束时间
	private String m_specialType; //特殊类型
	/**
	 * Online state is a String rather than a boolean, and it is shared by the
	 * getM_isOnline/setM_isOnline and getIsOnline/setIsOnline pairs.
	 */
	private String m_isOnline;//是否在线
	/**
	 * Shared by getUserSpecial/setUserSpecial and GetUserSpecial/SetUserSpecial, which differ only
	 * in the case of their first letter.
	 */
	private int userSpecial;      //用户特殊标识
	/**
	 * Public, defaults to 0, and is not included in toString.
	 */
	public int m_nStautic; //0不可见1可见
	
	/**
	 * Concatenates the fields in declaration order, and null fields print as the text null.
	 * m_fromType and m_nStautic are skipped. m_sPassword is included as stored, so the result
	 * carries whatever that field holds.
	 */
	public String toString() {
		return "UserInfo [m_sCustomerImageName=" + m_sCustomerImageName
				+ ", m_sID=" + m_sID + ", m_sUserName=" + m_sUserName
				+ ", m_sPassword=" + m_sPassword + ", m_sName=" + m_sName
				+ ", m_sRealName=" + m_sRealName + ", m_sSex=" + m_sSex
				+ ", m_sBirthday=" + m_sBirthday + ", m_sAera=" + m_sAera
				+ ", m_sInterest=" + m_sInterest + ", m_sWork=" + m_sWork
				+ ", m_sEMail=" + m_sEMail + ", m_sIntroduce=" + m_sIntroduce
				+ ", m_sAttribute=" + m_sAttribute + ", m_sAge=" + m_sAge
				+ ", m_sCurrentChat=" + m_sCurrentChat + ", m_nHeadBmpIdx="
				+ m_nHeadBmpIdx + ", m_nLeader=" + m_nLeader + ", m_nCamera="
				+ m_nCamera + ", m_nLevel=" + m_nLevel + ", m_nOutputPos="
				+ m_nOutputPos + ", m_bAdmin=" + m_bAdmin
				+ ", m_bShowWebExplorer=" + m_bShowWebExplorer
				+ ", m_nUserCash=" + m_nUserCash + ", m_nUserScore="
				+ m_nUserScore + ", m_nUserTreasureBox=" + m_nUserTreasureBox
				+ ", m_nRankType=" + m_nRankType + ", m_nRankLv=" + m_nRankLv
				+ ", m_bStopTextTalk=" + m_bStopTextTalk + ", m_nIsVip="
				+ m_nIsVip + ", m_bGuest=" + m_bGuest + ", m_SealIndex="
				+ m_SealIndex + ", m_SealTime=" + m_SealTime
				+ ", m_specialType=" + m_specialType + ", m_isOnline="
				+ m_isOnline + ", userSpecial=" + userSpecial + "]";
	}

	

	public String getM_sCustomerImageName() {
		return m_sCustomerImageName;
	}



	public void setM_sCustomerImageName(String m_sCustomerImageName) {
		this.m_sCustomerImageName = m_sCustomerImageName;
	}



	public String getM_sID() {
		return m_sID;
	}



	public void setM_sID(String m_sID) {
		this.m_sID = m_sID;
	}



	public String getM_sUserName() {
		return m_sUserName;
	}



	public void setM_sUserName(String m_sUserName) {
		this.m_sUserName = m_sUserName;
	}



	public String getM_sPassword() {
		return m_sPassword;
	}



	public void setM_sPassword(String m_sPassword) {
		this.m_sPassword = m_sPassword;
	}



	public String getM_sName() {
		return m_sName;
	}



	public void setM_sName(String m_sName) {
		this.m_sName = m_sName;
	}



	public String getM_sRealName() {
		return m_sRealName;
	}



	public void setM_sRealName(String m_sRealName) {
		this.m_sRealName = m_sRealName;
	}



	public String getM_sSex() {
		return m_sSex;
	}



	public void setM_sSex(String m_sSex) {
		this.m_sSex = m_sSex;
	}



	public String getM_sBirthday() {
		return m_sBirthday;
	}



	public void setM_sBirthday(String m_sBirthday) {
		this.m_sBirthday = m_sBirthday;
	}



	public String getM_sAera() {
		return m_sAera;
	}



	public void setM_sAera(String m_sAera) {
		this.m_sAera = m_sAera;
	}



	public String getM_sInterest() {
		return m_sInterest;
	}



	public void setM_sInterest(String m_sInterest) {
		this.m_sInterest = m_sInterest;
	}



	public String getM_sWork() {
		return m_sWork;
	}



	public void setM_sWork(String m_sWork) {
		this.m_sWork = m_sWork;
	}



	public String getM_sEMail() {
		return m_sEMail;
	}



	public void setM_sEMail(String m_sEMail) {
		this.m_sEMail = m_sEMail;
	}



	public String getM_sIntroduce() {
		return m_sIntroduce;
	}



	public void setM_sIntroduce(String m_sIntroduce) {
		this.m_sIntroduce = m_sIntroduce;
	}



	public String getM_sAttribute() {
		return m_sAttribute;
	}



	public void setM_sAttribute(String m_sAttribute) {
		this.m_sAttribute = m_sAttribute;
	}



	public String getM_sAge() {
		return m_sAge;
	}



	public void setM_sAge(String m_sAge) {
		this.m_sAge = m_sAge;
	}



	public String getM_sCurrentChat() {
		return m_sCurrentChat;
	}



	public void setM_sCurrentChat(String m_sCurrentChat) {
		this.m_sCurrentChat = m_sCurrentChat;
	}



	public int getM_nHeadBmpIdx() {
		return m_nHeadBmpIdx;
	}



	public void setM_nHeadBmpIdx(int m_nHeadBmpIdx) {
		this.m_nHeadBmpIdx = m_nHeadBmpIdx;
	}



	public int getM_nLeader() {
		return m_nLeader;
	}



	public void setM_nLeader(int m_nLeader) {
		this.m_nLeader = m_nLeader;
	}



	public int getM_nCamera() {
		return m_nCamera;
	}



	public void setM_nCamera(int m_nCamera) {
		this.m_nCamera = m_nCamera;
	}



	public int getM_nLevel() {
		return m_nLevel;
	}



	public void setM_nLevel(int m_nLevel) {
		this.m_nLevel = m_nLevel;
	}



	public int getM_nOutputPos() {
		return m_nOutputPos;
	}



	public void setM_nOutputPos(int m_nOutputPos) {
		this.m_nOutputPos = m_nOutputPos;
	}



	public boolean isM_bAdmin() {
		return m_bAdmin;
	}



	public void setM_bAdmin(boolean m_bAdmin) {
		this.m_bAdmin = m_bAdmin;
	}



	public boolean isM_bShowWebExplorer() {
		return m_bShowWebExplorer;
	}



	public void setM_bShowWebExplorer(boolean m_bShowWebExplorer) {
		this.m_bShowWebExplorer = m_bShowWebExplorer;
	}



	public int getM_fromType() {
		return m_fromType;
	}



	public void setM_fromType(int m_fromType) {
		this.m_fromType = m_fromType;
	}



	public int getM_nUserCash() {
		return m_nUserCash;
	}



	public void setM_nUserCash(int m_nUserCash) {
		this.m_nUserCash = m_nUserCash;
	}



	public int getM_nUserTreasureBox() {
		return m_nUserTreasureBox;
	}



	public void setM_nUserTreasureBox(int m_nUserTreasureBox) {
		this.m_nUserTreasureBox = m_nUserTreasureBox;
	}



	public int getM_nRankType() {
		return m_nRankType;
	}



	public void setM_nRankType(int m_nRankType) {
		this.m_nRankType = m_nRankType;
	}



	public int getM_nRankLv() {
		return m_nRankLv;
	}



	public void setM_nRankLv(int m_nRankLv) {
		this.m_nRankLv = m_nRankLv;
	}



	public boolean isM_bStopTextTalk() {
		return m_bStopTextTalk;
	}



	public void setM_bStopTextTalk(boolean m_bStopTextTalk) {
		this.m_bStopTextTalk = m_bStopTextTalk;
	}



	public int getM_nIsVip() {
		return m_nIsVip;
	}



	public void setM_nIsVip(int m_nIsVip) {
		this.m_nIsVip = m_nIsVip;
	}



	public boolean isM_bGuest() {
		return m_bGuest;
	}



	public void setM_bGuest(boolean m_bGuest) {
		this.m_bGuest = m_bGuest;
	}



	public String getM_SealIndex() {
		return m_SealIndex;
	}



	public void setM_SealIndex(String m_SealIndex) {
		this.m_SealIndex = m_SealIndex;
	}



	public String getM_SealTime() {
		return m_SealTime;
	}



	public void setM_SealTime(String m_SealTime) {
		this.m_SealTime = m_SealTime;
	}



	public String getM_specialType() {
		return m_specialType;
	}



	public void setM_specialType(String m_specialType) {
		this.m_specialType = m_specialType;
	}



	public String getM_isOnline() {
		return m_isOnline;
	}



	public void setM_isOnline(String m_isOnline) {
		this.m_isOnline = m_isOnline;
	}



	public int getUserSpecial() {
		return userSpecial;
	}



	public void setUserSpecial(int userSpecial) {
		this.userSpecial = userSpecial;
	}



	/**
	 * A second accessor pair for m_isOnline; it reads and writes the same field as
	 * getM_isOnline/setM_isOnline.
	 */
	public String getIsOnline() {
		return m_isOnline;
	}



	public void setIsOnline(String isOnline) {
		this.m_isOnline = isOnline;
	}



	/**
	 * The same field as getM_SealTime/setM_SealTime, exposed under a shorter name.
	 */
	public String getSealTime() {
		return m_SealTime;
	}



	public void setSealTime(String sealTime) {
		this.m_SealTime = sealTime;
	}



	/**
	 * The same field as getM_specialType/setM_specialType, exposed under a shorter name.
	 */
	public String getSpecialType() {
		return m_specialType;
	}



	public void setSpecialType(String specialType) {
		this.m_specialType = specialType;
	}



	/**
	 * The Get/Set style accessors start here; each one touches the same field as its setM_/getM_
	 * counterpart, so mixing the two styles on one instance stays consistent.
	 */
	public void SetID(String sID)
	{
		m_sID = sID;
	}
	public void SetUserName(String sUserName)
	{
		m_sUserName = sUserName;
	}
	public void SetPassword(String sPassword)
	{
		m_sPassword = sPassword;
	}
	public void SetName(String sName)
	{
		m_sName = sName;
	}
	public void SetRealName(String sRealName)
	{
		m_sRealName = sRealName;
	}
	public void SetBirthday(String sBirthday)
	{
		m_sBirthday = sBirthday;
	}
	public void SetAera(String sAera)
	{
		m_sAera = sAera;
	}
	public void SetEMail(String sEMail)
	{
		m_sEMail = sEMail;
	}
	public void SetWork(String sWork)
	{
		m_sWork = sWork;
	}
	public void SetIntroduce(String sIntroduce)
	{
		m_sIntroduce = sIntroduce;
	}
	public void SetInterest(String sInterest)
	{
		m_sInterest = sInterest;
	}
	

	public String GetID()
	{
		return m_sID;
	}
	public String GetUserName()
	{
		return m_sUserName;
	}
	public String GetPassword()
	{
		return m_sPassword;
	}
	public String GetName()
	{
		return m_sName;
	}
	public String GetRealName()
	{
		return m_sRealName;
	}
	public String GetBirthday()
	{
		return m_sBirthday;
	}
	public String GetEMail()
	{
		return m_sEMail;
	}
	public String GetAera()
	{
		return m_sAera;
	}
	public String GetWork()
	{
		return m_sWork;	
	}
	public String GetInterest()
	{
		return m_sInterest;
	}
	public String GetIntroduce()
	{
		return m_sIntroduce;
	}
	public int GetLeader()
	{
		return m_nLeader;
	}
	
	public void SetAge(String sAge)
	{
		m_sAge = sAge;
	}
	public void SetAttribute(String sAttribute)
	{
		m_sAttribute = sAttribute;
	}
	public void SetCurrentChat(String sChat)
	{
		m_sCurrentChat = sChat;
	}
	public String GetAge()
	{
		return m_sAge;
	}
	public String GetAttribute()
	{
		return m_sAttribute;
	}
	public String GetCurrentChat()
	{
		return m_sCurrentChat;
	}
	public void SetSex(String sSex)
	{
		 m_sSex = sSex;
	}
	

	public String GetSex()
	{
		return m_sSex;
	}
	/**
	 * Maps a numeric code to text: 0 stores "0", 1 stores "1", and any other value, for example 2
	 * or -1, stores the text 未知. Unlike SetSex(String), this overload never stores null.
	 */
	public void SetSex(int nType)
	{
		switch(nType)
		{
			case 0:
				m_sSex = "0";
				break;
			case 1:
				m_sSex = "1";
				break;
			default:
				m_sSex = "未知";
				break;
		}
	}
	
	public void SetLeader(int nIsLeader) {
		m_nLeader = nIsLeader;
	}

	/**
	 * Writes m_nCamera, the same field read by GetHaveCamera and getM_nCamera.
	 */
	public void SetHaveCamera(int nHave)
	{
		m_nCamera = nHave;
	}
	public int GetHaveCamera()
	{
		return m_nCamera;
	}
	
	public void SetAdmin(boolean bAdmin)
	{
		m_bAdmin = bAdmin;
	}
	public boolean GetAdmin()
	{
		return m_bAdmin;
	}
	public void SetShowWebExplorer(boolean bShow)
	{
		m_bShowWebExplorer = bShow;
	}
	public boolean GetShowWebExplorer()
	{
		return m_bShowWebExplorer;
	}
	public void SetLevel(int nLevel)
	{
		m_nLevel = nLevel;
	}
	public int GetLevel()
	{
		return m_nLevel;
	}
	public void SetOutputPos(int nPos)
	{
		m_nOutputPos = nPos;
	}
	public int GetOutputPos()
	{
		return m_nOutputPos;
	}
	public int GetUserCash() {
		return m_nUserCash;
	}
	public void SetUserCash(int nCash) {
		m_nUserCash = nCash;
	}
	
	/**
	 * The only accessor pair for m_nUserScore; there is no Get/Set style counterpart for it.
	 */
	public int getM_nUserScore() {
		return m_nUserScore;
	}



	public void setM_nUserScore(int m_nUserScore) {
		this.m_nUserScore = m_nUserScore;
	}



	public void SetIsVip(int nIsVip)
	{
		m_nIsVip = nIsVip;
	}
	public int GetIsVip()
	{
		return m_nIsVip;
	}
	/**
	 * The setter and getter names differ (Index versus Idx), but both use m_nHeadBmpIdx.
	 */
	public void SetHeadBmpIndex(int nIndex) {
		m_nHeadBmpIdx = nIndex;
	}
	public int GetHeadBmpIdx() {
		return m_nHeadBmpIdx;
	}
	
	public void SetCustomerImageName(String szName)
	{
		m_sCustomerImageName = szName;
	}
	public String GetCustomerImageName()
	{
		return m_sCustomerImageName;
	}
	public void SetStopTextTalk(boolean bStoped)
	{
		m_bStopTextTalk = bStoped;
	}
	public boolean GetStopTextTalk()
	{
		return m_bStopTextTalk;
	}

	/**
	 * Stores the text as given in m_SealIndex, which getM_SealIndex/setM_SealIndex also expose.
	 */
	public void SetSealIndex(String nIndex){
		m_SealIndex = nIndex;
	}
	
	public String GetSealIndex(){
		return m_SealIndex;
	}
	
	/**
	 * Writes m_bGuest, which isM_bGuest/setM_bGuest also reach.
	 */
	public void SetUserGuest(boolean btype){
		m_bGuest = btype;
	}
	
	public boolean GetUserGuest(){
		return m_bGuest;
	}
	
	public int GetUserSpecial(){
		return userSpecial;
	}
	

	public void SetUserSpecial(int status){
		this.userSpecial = status;
	}



	/**
	 * Accessors for the public m_nStautic field; no Get/Set style pair exists for it.
	 */
	public int getM_nStautic() {
		return m_nStautic;
	}



	public void setM_nStautic(int m_nStautic) {
		this.m_nStautic = m_nStautic;
	}
}
