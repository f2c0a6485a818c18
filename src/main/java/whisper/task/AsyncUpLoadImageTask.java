/*
 * Writes a bitmap to a JPEG file and uploads that file as the logged-in user's photo, then reports
 * the outcome to a Handler as message 1046 carrying a string. The constructor fixes the target
 * folder and a time-stamped file name, and doInBackground saves and then uploads that same path.
 * onPostExecute maps the upload result to "null", "fail", an empty string or the result text.
 * Saving deletes any cached copy first and skips writing when external storage is mounted but has
 * under 10 MB free.
 */
package whisper.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import whisper.application.AppStatus;
import whisper.util.ImageUtil;
import whisper.util.UpLoadImageUtils;

public class AsyncUpLoadImageTask extends
		AsyncTask<HashMap<String, Object>, Void, Object> {
	
	private static final String TAG = "AsyncUpLoadImageTask";
	private Context con;

	private String imageFileDir;
	private String voiceFileDir;
	private Bitmap bitmapFile;
	private String tempName;
    private Handler mHandler;
    
	private static final int MB = 1024 * 1024;
	public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

    
	public AsyncUpLoadImageTask(Activity context, String type, Bitmap bitmap, Handler workHandler) {
		this.con = context;
		try {
			imageFileDir = con.getFilesDir().getAbsolutePath();
			// voiceFileDir is whatever ImageUtil.initImagePath returns for these two paths; if
			// this throws, it stays null and the later path string starts with "null".
			voiceFileDir = ImageUtil.initImagePath("/meme/" + type + "/",
					imageFileDir + "/" + type + "/");
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.bitmapFile = bitmap;
		// Example: a clock value of 12345 gives icon12345.jpg; the same name is used for both
		// saving and uploading.
		tempName = "icon" + System.currentTimeMillis() + ".jpg";
		this.mHandler = workHandler;
	}	


	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {

		Object result = null;
		try {
			// With a null bitmap nothing is written but the upload is still attempted on the path;
			// any exception leaves result null.
			saveImage(bitmapFile);
			result = UpLoadImageUtils.uploadMyPhoto(AppStatus.MYIDX,
					AppStatus.m_LoginUserInfo.getPass(), voiceFileDir
							+ tempName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		String msg="";
			// A null result means the upload threw or returned null, and it is sent as the literal
			// text "null".
			if (result==null) {
				Log.e(TAG, "网络连接异常");
				msg = "null";
			} else if (result.equals("") || result.equals("fail")) {
				// an empty result leaves msg empty
				if(result.equals("fail")) {
					Log.e(TAG, "result is fail");
					msg = "fail";
				}
			}else{
				msg=(String)result;
			}
			// The message carries 1046 with both int arguments 0; mHandler must be non-null, and
			// the Handler's looper decides which thread handles it.
			mHandler.sendMessage(mHandler.obtainMessage(1046,0,0,msg));
	}
	
	private void saveImage(Bitmap bm) {
		if (bm != null) {
			try {

				// 保存图片IO处理
				saveBitmapOther(bm, voiceFileDir + tempName);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveBitmapOther(Bitmap bitmap, String picPath) {
		if (bitmap != null && picPath != null) {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					ImageUtil imageUtil = new ImageUtil();
					imageUtil.removeCache(picPath);
					// Example: with 9 MB free, 10 > 9 so the method returns without writing; with
					// 10 MB it writes. When storage is not mounted this check is skipped and the
					// file is written anyway.
					if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSD()) {
						Log.i("", "");
						return;
					}
				}
				File file = new File(picPath);
				FileOutputStream out = null;

				try {
					out = new FileOutputStream(file);

					// Quality 100 is the highest JPEG setting; the stream is flushed and closed
					// only when compress returns true.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();

				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static int freeSpaceOnSD() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplying in double keeps large volumes from overflowing int. For example, 15,000
		// blocks of 4,096 bytes give 61,440,000 bytes, about 58.6 MB, which is truncated to 58.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}
}
