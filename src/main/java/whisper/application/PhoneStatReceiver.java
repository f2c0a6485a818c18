/*
 * Turns phone state broadcasts into log lines; the state extra picks ringing, off-hook or idle,
 * and only the ringing case also logs the incoming number extra.
 */
package whisper.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import whisper.util.DebugLog;

/**
 * 电话状态广播接收器（在AndroidManifest中注册），记录来电、通话、挂断
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// Calling equals on the constant means a broadcast with no state extra falls through every
		// branch instead of throwing.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			DebugLog.i(TAG, "来电:" + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
		}
		else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			DebugLog.i(TAG, "通话中");
		}
		else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			DebugLog.i(TAG, "电话挂断");
		}
	}
}
