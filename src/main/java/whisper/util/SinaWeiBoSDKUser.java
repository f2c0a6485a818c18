/*
 * Reads the nickname, gender and large avatar address from a Weibo user JSON reply into a holder
 * whose public fields callers read directly.
 */
package whisper.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息（users/show 的应答）
 */
public class SinaWeiBoSDKUser {
	/** 用户昵称 */
	public String screen_name;
	/** 性别，m：男、f：女、n：未知 */
	public String gender;
	/** 用户大头像地址 */
	public String avatar_large;

	/**
	 * 解析 JSON，不是 JSON 对象时返回 null
	 */
	public static SinaWeiBoSDKUser parse(String jsonString) {
		// Null or empty input returns null before any parsing, the same result as invalid JSON
		// below.
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			SinaWeiBoSDKUser user = new SinaWeiBoSDKUser();
			// Missing keys become empty strings, so a parsed user never has null fields.
			user.screen_name = jsonObject.optString("screen_name", "");
			user.gender = jsonObject.optString("gender", "");
			user.avatar_large = jsonObject.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
