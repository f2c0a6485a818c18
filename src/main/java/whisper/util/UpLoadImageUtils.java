package whisper.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 照片墙图片上传
 */
public class UpLoadImageUtils {
	private static final String TAG = "UpLoadImageUtils";
	private static final String UPLOAD_URL = "http://photowall.example/api/Upload/Photo";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * 上传图片（表单字段 photoFile），返回图片地址；
	 * 状态码不为 200 返回 "fail"，应答不是成功的 JSON 返回 "jsonerror"，网络或文件异常返回 null
	 */
	public static String uploadMyPhoto(long useridx, String password, String filePath) {
		String boundary = "----WhisperBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			String url = UPLOAD_URL + "?idx=" + useridx + "&hashpwd=" + Utility.md5(password);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
			dos.write(("Content-Disposition: form-data; name=\"photoFile\"; filename=\"" + file.getName() + "\"\r\n").getBytes("UTF-8"));
			dos.write("Content-Type: image/jpeg\r\n\r\n".getBytes("UTF-8"));
			fis = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = fis.read(buf)) != -1) {
				dos.write(buf, 0, n);
			}
			dos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			dos.flush();
			dos.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				DebugLog.e(TAG, "uploadMyPhoto code:" + code);
				return "fail";
			}
			String res = readAll(conn.getInputStream());
			DebugLog.i(TAG, "uploadMyPhoto res:" + res);
			try {
				JSONObject json = new JSONObject(res);
				if (json.getInt("Code") == 1) {
					return json.getString("Description");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "jsonerror";
		} catch (Exception e) {
			DebugLog.e(TAG, "uploadMyPhoto " + e.toString());
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			is.close();
		}
	}
}
