package whisper.task;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

/**
 * 靓照列表异步加载，可带一个加载中显示的进度条
 */
public class AsynTaskSingList extends AsyncTask<Void, Void, Void> {
	private Callback mCallback;
	private ProgressBar mProgressBar;

	public interface Callback {
		void onPrepare();
		void onStart();
		void onFinish();
	}

	public AsynTaskSingList(Callback callback) {
		this.mCallback = callback;
	}

	public AsynTaskSingList(Callback callback, ProgressBar progressBar) {
		this.mCallback = callback;
		this.mProgressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onPrepare();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onStart();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		if (!isCancelled())
			if (mCallback != null)
				mCallback.onFinish();
	}
}
