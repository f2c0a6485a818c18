/*
 * Uploads a local photo as a multipart form file to the photo wall service and turns the reply
 * into either the stored image's address or a sentinel string. The three sentinels let the caller
 * tell a rejected request, an unusable reply and a local or network error apart.
 */
package whisper.util;

import java.io.File;

import org.json.JSONObject;

import whisper.exception.NetAPIException;

/**
 * 照片墙图片上传
 */
public class UpLoadImageUtils {
	private static final String TAG = "UpLoadImageUtils";
	private static final String UPLOAD_URL = "http://photowall.example/api/Upload/Photo";

	/**
	 * 上传图片（表单字段 photoFile），返回图片地址；
	 * 状态码不为 200 返回 "fail"，应答不是成功的 JSON 返回 "jsonerror"，网络或文件异常返回 null
	 */
	public static String uploadMyPhoto(long useridx, String password, String filePath) {
		try {
			File file = new File(filePath);
			// The user index and the MD5 hex of the password go as query parameters; password must
			// be non-null because md5 calls getBytes on it.
			String url = UPLOAD_URL + "?idx=" + useridx + "&hashpwd=" + Utility.md5(password);
			String res = new String(ImageUtil.postFile(url, "photoFile", file.getName(), file), "UTF-8");
			DebugLog.i(TAG, "uploadMyPhoto res:" + res);
			try {
				JSONObject json = new JSONObject(res);
				// Only Code 1 counts as success, with Description carrying the address; any other
				// code or a malformed reply falls through to jsonerror.
				if (json.getInt("Code") == 1) {
					return json.getString("Description");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "jsonerror";
		} catch (NetAPIException e) {
			return "fail";
		} catch (Exception e) {
			DebugLog.e(TAG, "uploadMyPhoto " + e.toString());
			return null;
		}
	}
}
