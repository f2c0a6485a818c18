// Stand-in for the Getui push SDK class com.igexin.sdk.PushManager (the SDK is served only by
// Getui's own repository, not by any registry here). No push service is reachable from here:
// initialize() registers nothing and no push ever arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static PushManager sInstance;

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	/**
	 * The real call starts Getui's push service.
	 */
	public void initialize(Context context) {
	}
}
