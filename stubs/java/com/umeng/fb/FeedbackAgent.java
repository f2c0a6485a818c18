// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent (discontinued, not
// served by any registry here). The Umeng feedback service is not reachable from here, so
// startFeedbackActivity() opens nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
	}
}
