/*
 * Turns the body of a failed Sina Weibo OpenAPI reply into an object holding its error text, error
 * code and failing request, which toString joins into one line for logging.
 */
package whisper.util;

import org.json.JSONObject;

/**
 * 新浪微博 OpenAPI 的错误信息
 */
public class SinaWeiBoSDKErrorInfo {
	/** 错误描述 */
	private String error;
	/** 错误码 */
	private String error_code;
	/** 出错的请求 */
	private String request;

	/**
	 * 解析错误应答的 JSON；不是 JSON 时把原文当作错误描述
	 */
	public static SinaWeiBoSDKErrorInfo parse(String jsonString) {
		SinaWeiBoSDKErrorInfo errorInfo = new SinaWeiBoSDKErrorInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optString gives an empty string, not null, for a missing key, so valid JSON without
			// error_code leaves that field empty.
			errorInfo.error = jsonObject.optString("error");
			errorInfo.error_code = jsonObject.optString("error_code");
			errorInfo.request = jsonObject.optString("request");
		} catch (Exception e) {
			// Any parse failure keeps the whole raw text as the error and leaves error_code and
			// request null.
			errorInfo.error = jsonString;
		}
		return errorInfo;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
