/*
 * Loads one ranking in the background and tells a caller's callback before and after. The rank
 * type string given at construction picks one of four ChatRoomAPI queries, and the first execute
 * argument is passed to that query. The caller reads the result through getRankList once afterTask
 * has run.
 */
package whisper.task;

import android.content.Context;
import android.os.AsyncTask;

import com.zalveren.hz.meme.RankDetailActivity;

import whisper.entity.RankInfo;
import whisper.util.ChatRoomAPI;

public class AsyncDetailRankTask extends AsyncTask<Integer, Void, Void> {
	private RankDetailActivity.TaskCallback taskCallback;
	private String mRankType;
	private RankInfo mRankInfo;
	private static final String PayRankPrevWeek_Type = "PayRankPrevWeek";
	private static final String PayRankPrevMonth_Type = "PayRankPrevMonth";
	private static final String ConsumptionRankPrevWeek_Type = "ConsumptionRankPrevWeek";
	private static final String ConsumptionRankPrevMonth_Type = "ConsumptionRankPrevMonth";

	public AsyncDetailRankTask(Context context, String type,
			RankDetailActivity.TaskCallback callback) {
		this.mRankType = type;
		this.taskCallback = callback;
		// Starts with an empty RankInfo, so a type that matches none of the four strings leaves
		// this object rather than null.
		mRankInfo = new RankInfo();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		taskCallback.beforeTask();
	}

	@Override
	protected Void doInBackground(Integer... Params) {
		if (mRankType.equals(PayRankPrevWeek_Type)) {
			mRankInfo = ChatRoomAPI.getInstance().getPayRankPrevWeek(
					Params[0]);
		} else if (mRankType.equals(PayRankPrevMonth_Type)) {
			mRankInfo = ChatRoomAPI.getInstance().getPayRankPrevMonth(
					Params[0]);
		} else if (mRankType
				.equals(ConsumptionRankPrevWeek_Type)) {
			mRankInfo = ChatRoomAPI.getInstance()
					.GetConsumptionRankPrevWeek(Params[0]);
		} else if (mRankType
				.equals(ConsumptionRankPrevMonth_Type)) {
			mRankInfo = ChatRoomAPI.getInstance()
					.GetConsumptionRankPrevMonth(Params[0]);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		taskCallback.afterTask();
	}

	/**
	 * Written on the worker thread; read it after afterTask, or it may still hold the initial
	 * empty object.
	 */
	public RankInfo getRankList() {
		return mRankInfo;
	}
}
