/*
 * Runs a profile update off the UI thread and reports one combined status string to the caller. A
 * progress dialog is shown before the work starts. The background step sends screen name, gender
 * and signature through ChatRoomAPI, then uploads a head image if a path was given. Afterwards the
 * dialog is stopped and the result goes to the NetWork_Interface callback. The result is "1." or
 * "0." for the head upload, followed by "1" when the info reply's first dot-separated part is "1",
 * or by the whole reply otherwise.
 */
package whisper.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalveren.hz.meme.R;

import java.util.HashMap;

import whisper.application.AppStatus;
import whisper.exception.NetAPIException;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.view.SendingProgressDialog;

/**
 * Only params[0] is read, and its values are cast by the constant keys below.
 */
public class AsyncUserInfoUpdateTask extends
		AsyncTask<HashMap<String, Object>, Void, Object> {

	public static final String TAG = "AsyncUserInfoUpdateTask";
	/**
	 * Keys of the parameter map passed to execute.
	 */
	public static final String UID = "uid";
	public static final String SCREEN_NAME = "screen_name";
	public static final String GENDER = "gender";
	public static final String SIGNATURE = "signature";
	public static final String HEADIMG = "headimg";
	public static final String BIRTHDAY = "birthday";

	/**
	 * Receives the result string on the UI thread from onPostExecute.
	 */
	public NetWork_Interface mcallBack;
	private SendingProgressDialog m_progressDialog;
	/**
	 * Used for string resources, for the dialog and as the source of the application context cast
	 * to AppStatus.
	 */
	private Activity con;

	public AsyncUserInfoUpdateTask(Activity context, NetWork_Interface callBack) {
		con = context;
		mcallBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		initSendingDialog();
	}

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {

		String result = "";
		// Default status, kept when the API returns null.
		String updateInfo = "0."
				+ con.getString(R.string.userInfoUpdate_update_fail);
		// Unboxing throws if UID is missing; this happens outside the try, so the exception leaves
		// doInBackground.
		long uid = (Long) params[0].get(UID);
		boolean updateUserhead = false;
		getAppStatusInstance();
		String pwd = AppStatus.m_LoginUserInfo.getPass();
		try {
			String screen_name = (String) params[0].get(SCREEN_NAME);
			int gender = (Integer) params[0].get(GENDER);
			String signature = (String) params[0].get(SIGNATURE);
			String rs = ChatRoomAPI.getInstance().updateUserInfo(uid, pwd,
					screen_name, gender, signature);
			DebugLog.i("更新提交返回消息" + rs);
			if (rs != null)
				updateInfo = rs;
		} catch (NetAPIException e) {
			// A network failure turns the status into "0." followed by a network error message.
			updateInfo = "0." + "网络异常";
			e.printStackTrace();
		}
		getAppStatusInstance();
		String platidx = AppStatus.m_LoginUserInfo.getPlatidx();
		getAppStatusInstance();
		String plattype = new StringBuilder(
				String.valueOf(AppStatus.m_LoginUserInfo.getPlattype()))
				.toString();
		try {
			String imageFullPath = (String) params[0].get(HEADIMG);
			// The upload is attempted only for a non-empty path; any exception from it leaves
			// updateUserhead false.
			if (imageFullPath != null && !imageFullPath.equals("")) {
				updateUserhead = ChatRoomAPI.getInstance()
						.updateUserHeadurl(uid, pwd, platidx, plattype,
								imageFullPath);
			}
		} catch (Exception e) {

		}

		if (updateUserhead) {
			result = "1.";
		} else {
			result = "0.";
		}

		// The split takes a regex, so the dot is escaped. Example: upload succeeded and rs is
		// "1.ok", giving "1.1"; no image and rs is "0.taken", giving "0.0.taken".
		if (updateInfo.split("\\.")[0].equals("1")) {
			result = result + "1";
		} else {
			result = result + updateInfo;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dialog is stopped before the callback runs.
		m_progressDialog.stop();
		mcallBack.CallBack(result);
	}

	// 初始化发送对话框
	protected void initSendingDialog() {
		// The dialog is created once and reused if this method is called again.
		if (m_progressDialog == null) {
			m_progressDialog = new SendingProgressDialog(con, "正在提交,请稍候…",
					false);
		}
		m_progressDialog.start();
	}

	// get AppStatus instance
	private AppStatus getAppStatusInstance() {
		// Returns null if the application context is not an AppStatus.
		AppStatus appStatus = null;
		try {
			appStatus = (AppStatus) con.getApplicationContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appStatus;
	}
}
