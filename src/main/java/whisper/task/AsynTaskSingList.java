/*
 * AsyncDataLoader that also toggles an optional ProgressBar: shown just before the callback's
 * onPrepare and hidden just before onFinish; the one-argument constructor leaves it null.
 */
package whisper.task;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 靓照列表异步加载，可带一个加载中显示的进度条
 */
public class AsynTaskSingList extends AsyncDataLoader {
	private ProgressBar mProgressBar;

	/**
	 * Adds no methods, so implementers supply the same three callbacks.
	 */
	public interface Callback extends AsyncDataLoader.Callback {
	}

	public AsynTaskSingList(Callback callback) {
		super(callback);
	}

	public AsynTaskSingList(Callback callback, ProgressBar progressBar) {
		super(callback);
		this.mProgressBar = progressBar;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);
		super.onPostExecute(result);
	}
}
