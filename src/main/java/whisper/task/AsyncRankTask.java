/*
 * Fetches five rankings one after another on a worker thread and keeps, in fixed order, those
 * whose list came back non-null. The order is meili, pay previous week, pay previous month,
 * consumption previous week, then consumption previous month. A shared loading dialog is shown
 * before the queries and cancelled afterwards, and afterAsyncTask signals that getList is
 * complete.
 */
package whisper.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalveren.hz.meme.RankActivity;

import java.util.ArrayList;
import java.util.List;

import whisper.entity.RankInfo;
import whisper.util.ChatRoomAPI;
import whisper.util.Utility;

public class AsyncRankTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;

	public List<RankInfo> rankList;

	public RankActivity.RankCallback rankCallback;

	public AsyncRankTask(Context context, RankActivity.RankCallback callback, String message,
			boolean isClickCancel) {
		mContext = context;
		rankCallback = callback;
		rankList = new ArrayList<RankInfo>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Utility.showLoadingDialog(mContext);
		if (null != rankCallback)
			rankCallback.beforeAsyncTask();
	}

	@Override
	protected Void doInBackground(Void... params) {

		RankInfo meiLiRankInfo = ChatRoomAPI.getInstance().GetMeiliRank();
		// Each query result must be non-null, since its list field is read at once; a null list is
		// only skipped, which moves every later ranking down one index.
		if (null != meiLiRankInfo.list)
			rankList.add(meiLiRankInfo);

		// Each dated query here is called with the argument 3, while AsyncDetailRankTask passes
		// its caller's value instead.
		RankInfo payRankInfoWeek = ChatRoomAPI.getInstance().getPayRankPrevWeek(3);
		if (null != payRankInfoWeek.list)
			rankList.add(payRankInfoWeek);

		RankInfo payRankInfoPreMonth = ChatRoomAPI.getInstance()
				.getPayRankPrevMonth(3);
		if (null != payRankInfoPreMonth.list)
			rankList.add(payRankInfoPreMonth);

		RankInfo ConsumpPrevWeekRank = ChatRoomAPI.getInstance()
				.GetConsumptionRankPrevWeek(3);
		if (null != ConsumpPrevWeekRank.list)
			rankList.add(ConsumpPrevWeekRank);

		RankInfo ConsumpPrevMonthRank = ChatRoomAPI.getInstance()
				.GetConsumptionRankPrevMonth(3);
		if (null != ConsumpPrevMonthRank.list)
			rankList.add(ConsumpPrevMonthRank);

		return null;
	}

	public List<RankInfo> getList() {
		return rankList;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (null != rankCallback) {
			// Runs on the UI thread after all five queries, before the loading dialog is
			// cancelled.
			rankCallback.afterAsyncTask();
			Utility.cancelLoadingDialog();
		}
	}
}
