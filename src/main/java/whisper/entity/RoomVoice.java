/*
 * Mutable holder for a room's hot-recommendation topic: topic id, title, author, two time strings,
 * and a two-option vote with tips, counts, vote time and a text-voting switch. RoomInfo creates
 * one per room. Fields are public and also exposed through getters and setters that only assign,
 * so both routes change the same value. toString lists every field for logging.
 */
package whisper.entity;

/**
 * 热门推荐
 */
public class RoomVoice {
	/**
	 * Starts at 0; no other value is interpreted in this class.
	 */
	public int state=0;
	public String topicTitle;
	public String  topicID;
	public String  topicUsername;
	public String  topicUserID;
	public String  time1;
	public String  time2;
	/**
	 * A boxed Long that stays null until setDiTime, so unboxing getDiTime() before then throws
	 * NullPointerException.
	 */
	public Long diTime;
	public String  tip1;
	public String  tip2;
	/**
	 * Vote counts for the two options, matching tip1 and tip2 by their suffix.
	 */
	public int  vote1;
	public int  vote2;
	public int  votetime;
	public int  enabletxt; //是否允许文字投票
	

	public void setState(int m_State){
		state =m_State;
	}
	
	public String getTip1() {
		return tip1;
	}
	public void setTip1(String tip1) {
		this.tip1 = tip1;
	}
	public String getTip2() {
		return tip2;
	}
	public void setTip2(String tip2) {
		this.tip2 = tip2;
	}
	public int getVote1() {
		return vote1;
	}
	public void setVote1(int vote1) {
		this.vote1 = vote1;
	}
	public int getVote2() {
		return vote2;
	}
	public void setVote2(int vote2) {
		this.vote2 = vote2;
	}
	public int getVotetime() {
		return votetime;
	}
	public void setVotetime(int votetime) {
		this.votetime = votetime;
	}
	
	public int getEnabletxt() {
		return enabletxt;
	}
	public void setEnabletxt(int enabletxt) {
		this.enabletxt = enabletxt;
	}
	public int getState() {
		return state;
	}

	public void setTopicTitle(String m_topicTitle) {
		topicTitle =m_topicTitle;
	}
	
	public String getTopicTitle(){
		return topicTitle;
	}
	public void setTopicID(String m_topicID) {
		topicID =  m_topicID;  
	}
	
	public String getTopicID(){
		return topicID;
	}
	public void setTopicUsername(String m_topicUsername) {
		topicUsername = m_topicUsername;
	}
	
	public String getTopicUsername(){
		return topicUsername;
		
	}
	public void setTopicUserID(String m_topicUserID) {
		topicUserID =m_topicUserID;
	}
	
	public String getTopicUserID(){
		return topicUserID;
		
	}
	public void setTime1(String m_time1) {
		time1 = m_time1;
	}
	
	public String getTime1(){
		return time1;
		
	}
	public void setTime2(String m_ttime2) {
		time2 = m_ttime2;
	}
	
	public String getTime2(){
		return time2;
		
	}
	public Long getDiTime() {
		return diTime;
	}
	public void setDiTime(Long diTime) {
		this.diTime = diTime;
	}
	@Override
	public String toString() {
		return "RoomVoice [state=" + state + ", topicTitle=" + topicTitle
				+ ", topicID=" + topicID + ", topicUsername=" + topicUsername
				+ ", topicUserID=" + topicUserID + ", time1=" + time1
				+ ", time2=" + time2 + ", tip1=" + tip1 + ", tip2=" + tip2
				+ ", vote1=" + vote1 + ", vote2=" + vote2 + ", votetime="
				+ votetime + ", enabletxt=" + enabletxt + ", diTime=" + diTime
				+ "]";
	}
	

}
