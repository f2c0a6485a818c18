/*
 * Drives one Callback through an AsyncTask with no parameters or result; each step is skipped when
 * the callback is null or the task was cancelled.
 */
package whisper.task;

import android.os.AsyncTask;

/**
 * 通用异步加载：onPrepare 在UI线程执行，onStart 在后台线程执行，onFinish 回到UI线程
 */
public class AsyncDataLoader extends AsyncTask<Void, Void, Void> {
	private Callback mCallback;

	public interface Callback {
		void onPrepare();
		void onStart();
		void onFinish();
	}

	public AsyncDataLoader(Callback callback) {
		this.mCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onPrepare();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// onStart runs off the UI thread, so it must not touch views; results belong in onFinish.
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onStart();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onFinish();
	}
}
