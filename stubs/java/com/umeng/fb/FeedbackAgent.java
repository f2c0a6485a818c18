// Stand-in for the Umeng feedback SDK class com.umeng.fb.FeedbackAgent (discontinued, not
// served by any registry here). startFeedbackActivity() opens the SDK's feedback conversation
// screen (the stand-in ConversationActivity), which sends what the user writes to the Umeng
// feedback service's stand-in in the backend (fb.umeng.com).
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Only startFeedbackActivity is offered; the SDK's sync and conversation methods are absent.
 */
public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, ConversationActivity.class));
	}
}
