/*
 * Holds one photo comment, filled once from a JSON object and then only read through getters; the
 * quote fields describe the quoted comment's content, author nickname, sex and time.
 */
package whisper.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片评论实体类
 */
public class CommentListEntity {
	private int id;
	private String useridx;
	private String nickname;
	private String photo;
	private int sex;
	private String content;
	private String time;
	private int type;
	private String quotecontent;
	private String quotenickname;
	private int quotesex;
	private String quotetime;

	/**
	 * Reads the keys in a fixed order. A missing key or a wrong type stops reading there; the
	 * JSONException is only printed and the later fields keep their defaults.
	 */
	public CommentListEntity(JSONObject jsonobject) {
		try {
			// Android's org.json getInt also accepts a numeric string, and getString turns a
			// number into its text, so loosely typed server values still read.
			this.id = jsonobject.getInt("id");
			this.useridx = jsonobject.getString("useridx");
			this.nickname = jsonobject.getString("nickname");
			this.photo = jsonobject.getString("photo");
			this.sex = jsonobject.getInt("sex");
			this.content = jsonobject.getString("content");
			this.time = jsonobject.getString("time");
			this.type = jsonobject.getInt("type");
			// Because the quote keys come last, a plain comment without them still gets id through
			// type filled; only the four quote fields stay null or 0.
			this.quotecontent = jsonobject.getString("quotecontent");
			this.quotenickname = jsonobject.getString("quotenickname");
			this.quotesex = jsonobject.getInt("quotesex");
			this.quotetime = jsonobject.getString("quotetime");
		} catch (JSONException e) {
			// Nothing is rethrown, so callers always get an object and cannot tell a partial parse
			// from a full one.
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getUserIdx() {
		return useridx;
	}

	public String getNickName() {
		return nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public int getSex() {
		return sex;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getQuotecontent() {
		return quotecontent;
	}

	public String getQuotenickName() {
		return quotenickname;
	}

	public int getQuotesex() {
		return quotesex;
	}

	public String getQuotetime() {
		return quotetime;
	}
}
