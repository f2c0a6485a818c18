/*
 * Represents one user photo record and can build it from a JSON object, turning empty or "null"
 * text in several keys into defaults. The JSON constructor reads the keys in a fixed order, and a
 * failure stops the reading at that key. The no-argument constructor leaves every field at its
 * default, for callers that fill it through setters. After construction each getter returns its
 * stored field, and getUserId and getUserid return the same value.
 */
package whisper.entity;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.exception.NetAPIException;

/**
 * 
 * 会员头像实体类
 * 
 *
 */
public class UserPhoto
{
	private String userid;
	private String nickname;
	private String useridx;
	private String photourl;
	private String faceurl;
	private int id;
	private int isaudit;
	private int digg;
	private int replies;
	/**
	 * Creation date is held as text; the JSON constructor stores "0" when the key holds an empty
	 * string.
	 */
	private String datecreated;
	private String description;
	private int type;
	private int width;
	private int height;
	private String longitude;
	private String latitude;
	private String place;
	private int sex;
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public UserPhoto(){
		
	}
	
	/**
	 * If a key is missing, the JSONException is caught and printed. The object keeps the values
	 * assigned before the failing key, and later fields stay 0 or null. Non-numeric digg, replies
	 * or type text makes Integer.parseInt throw NumberFormatException, which is not caught here
	 * and leaves the constructor.
	 */
	public UserPhoto(JSONObject jsonobject) throws NetAPIException{
		try {
			this.userid = jsonobject.getString("userid");
			this.nickname = jsonobject.getString("nickname");
			this.faceurl = jsonobject.getString("faceurl");
			this.id = jsonobject.getInt("id");
			this.useridx = jsonobject.getString("useridx");
			this.photourl = jsonobject.getString("photourl");
			this.isaudit = jsonobject.getInt("isaudit");			
			// The text "null" counts as absent and yields 0; otherwise the text is parsed, so "12"
			// becomes 12.
			if(!jsonobject.getString("digg").equals("null") && jsonobject.getString("digg")!=null)
			{
				this.digg = Integer.parseInt(jsonobject.getString("digg"));
			}
			else
				this.digg = 0;
			if(!jsonobject.getString("replies").equals("null") && jsonobject.getString("replies")!=null)
			{
				this.replies = Integer.parseInt(jsonobject.getString("replies"));
			}
			else
				this.replies =0;
			
			// Empty date text becomes "0"; any other text is kept as it is.
			if(!jsonobject.getString("datecreated").equals("") && jsonobject.getString("datecreated")!=null)
			{
			   this.datecreated = jsonobject.getString("datecreated");
			}
			else
			{
				this.datecreated = "0";
			}
			// There is no else branch, so an empty description leaves the field null.
			if(!jsonobject.getString("description").equals("") && jsonobject.getString("description")!=null)
			{
			   this.description = jsonobject.getString("description");
			}
			if(!jsonobject.getString("type").equals("null") && jsonobject.getString("type")!=null)
			{
				this.type = Integer.parseInt(jsonobject.getString("type"));
			}
			else
				this.type = 0;
			
			// Height is read only when width is present, so both stay 0 when width is the text
			// "null". A present width with no height key throws and ends parsing before longitude,
			// latitude, place and sex.
			if(!jsonobject.getString("width").equals("null") && jsonobject.getString("width")!=null)
			{
				this.width = jsonobject.getInt("width");
				this.height = jsonobject.getInt("height");
			}
			// Empty coordinate text leaves longitude or latitude null.
			if(!jsonobject.getString("longitude").equals("") && jsonobject.getString("longitude")!=null)
			{
				this.longitude = jsonobject.getString("longitude");
			}
			if(!jsonobject.getString("latitude").equals("") && jsonobject.getString("latitude")!=null)
			{
				 this.latitude = jsonobject.getString("latitude");
			}
			// Empty text or the text "null" sets place to null, so this constructor never leaves
			// either of those strings in the field.
			if(jsonobject.getString("place")!=null && jsonobject.getString("place").length() >0 && (!jsonobject.getString("place").equals("null")))
			{
				 this.place = jsonobject.getString("place");
			}
			else
				this.place = null;
			
			// Read last, so any earlier failure leaves sex at 0.
			this.sex = jsonobject.getInt("sex");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUseridx(String useridx) {
		this.useridx = useridx;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public void setIsaudit(int isaudit) {
		this.isaudit = isaudit;
	}

	public void setDigg(int digg) {
		this.digg = digg;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public void setDatecreated(String datecreated) {
		this.datecreated = datecreated;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setPlace(String place) {
		this.place = place;
	}
	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}
	public String getUseridx() {
		return useridx;
	}

	
	/**
	 * Returns the same field as getUserid.
	 */
	public String getUserId()
	{
		return this.userid;
	}

	public String getPhotourl() {
		return photourl;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public int getIsaudit() {
		return isaudit;
	}

	public int getDigg() {
		return digg;
	}

	public int getReplies() {
		return replies;
	}

	public String getDatecreated() {
		return datecreated;
	}

	public String getDescription() {
		return description;
	}

	public int getType() {
		return type;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getPlace() {
		return place;
	}
	
	
	/**
	 * The output leaves out sex.
	 */
	@Override
	public String toString() {
		return "UserPhoto =>id:"+ this.id +", nickname:"+this.nickname+", useridx:"+this.useridx+", userid:"+this.userid+", photourl:"+this.photourl
				+", faceurl:"+this.faceurl+", isaudit:"+this.isaudit +", digg:"+this.digg + ", replies:" + this.replies +", datecreated:"+this.datecreated
				+", description:"+this.description + ", type:"+this.type + ", width:" + this.width + ", height:" + this.height
				+ ", longitude:"+this.longitude + ", latitude:"+this.latitude +", place:"+this.place;
	}

}
