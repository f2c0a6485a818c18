/*
 * Drives the countdown with a main-looper Handler that re-posts one message type; each message
 * compares the fixed stop time with elapsedRealtime, so ticks report the real time left even when
 * delivery runs late. The object's monitor guards mCancelled and the stop time, which cancel,
 * start and the handler all touch.
 */
package whisper.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Same API as android.os.CountDownTimer: after start(), onTick runs every countDownInterval ms
 * with the time left and onFinish runs once millisInFuture has passed, unless cancel() is called
 * first. The callbacks always run on the main thread.
 */
public abstract class CountDownTimer {
	private static final int MSG = 1;

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTimeInFuture;
	private boolean mCancelled = false;

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public synchronized final void cancel() {
		mCancelled = true;
		// Removes pending messages; the flag also stops a handler run already waiting on the lock.
		mHandler.removeMessages(MSG);
	}

	public synchronized final CountDownTimer start() {
		mCancelled = false;
		// A non-positive duration calls onFinish at once on the calling thread, with no tick.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}
		// elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		// The first message is delivered without delay, so the first onTick reports about the full
		// duration.
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimer.this) {
				if (mCancelled) {
					return;
				}
				long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else if (millisLeft < mCountdownInterval) {
					// Less than one interval left: no more ticks, just wait for the end.
					sendMessageDelayed(obtainMessage(MSG), millisLeft);
				} else {
					long tickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);
					// onTick may itself call cancel, and then no further message is posted.
					if (mCancelled) {
						return;
					}
					// The time spent in onTick is taken off the next delay; a tick that ran
					// longer than one interval skips to the following one.
					long delay = tickStart + mCountdownInterval - SystemClock.elapsedRealtime();
					// E.g. a 1000 ms interval where onTick took 2300 ms: delay -1300 becomes 700,
					// so the tick in between is skipped.
					while (delay < 0) {
						delay += mCountdownInterval;
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
