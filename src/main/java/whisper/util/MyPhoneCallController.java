/*
 * While registered, watches call state through TelephonyManager: ringing or off-hook calls
 * ChatVideo.cancelAudio for ChatVideo.onMicID and idle calls openAudio again. Both calls are
 * posted to the Handler given at construction, so they run on that handler's thread.
 */
package whisper.util;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalveren.hz.meme.ChatVideo;

import whisper.application.AppStatus;

/**
 * 房间内监听电话状态：来电或通话时关闭房间声音，挂断后恢复
 */
public class MyPhoneCallController {
	private static final String TAG = "MyPhoneCallController";

	private Handler mHandler;
	private TelephonyManager mTelephonyManager;
	/** 是否因电话关闭了房间声音 **/
	private boolean isAudioPaused = false;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			DebugLog.i(TAG, "电话状态:" + state);
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 设置里关闭了房间声音时不用处理
				if (!isAudioPaused && (AppStatus.setAttribute == null || AppStatus.setAttribute.roomVoice)) {
					isAudioPaused = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ChatVideo.cancelAudio(ChatVideo.onMicID);
						}
					});
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (isAudioPaused) {
					isAudioPaused = false;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ChatVideo.openAudio(ChatVideo.onMicID);
						}
					});
				}
				break;
			}
		}
	};

	public MyPhoneCallController(Context context, Handler handler) {
		this.mHandler = handler;
		this.mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Must be paired with cancelPhoneListener; the listener keeps receiving call states until
	 * then.
	 */
	public void registerPhoneListener() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void cancelPhoneListener() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
}
