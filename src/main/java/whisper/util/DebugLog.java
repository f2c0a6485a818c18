/*
 * Thin wrappers over android.util.Log; the one-argument d and i log under the shared tag, the
 * others under the caller's tag.
 */
package whisper.util;

import android.util.Log;

/**
 * 日志输出
 */
public class DebugLog {
	private static final String TAG = "whisper";

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
