/*
 * Keeps per-process counts of numbered marks and logs each new total.
 */
package whisper.counter;

import android.util.SparseIntArray;

import whisper.util.DebugLog;

/**
 * 应用计数点：1 进程开始，3 分配账号，4 登录，5 进入房间，6 退出
 */
public class AppCounter {
	private static final String TAG = "AppCounter";

	/** 本次进程内各计数点的次数 **/
	private static SparseIntArray counts = new SparseIntArray();

	public static synchronized void Mark(int nPoint) {
		// SparseIntArray.get returns 0 for an unseen key, so the first mark of a point stores 1.
		counts.put(nPoint, counts.get(nPoint) + 1);
		DebugLog.i(TAG, "Mark: " + nPoint + ", count: " + counts.get(nPoint));
	}
}
