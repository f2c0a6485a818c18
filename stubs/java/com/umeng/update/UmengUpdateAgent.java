// Stand-in for the Umeng self-update SDK class com.umeng.update.UmengUpdateAgent (discontinued,
// not served by any registry here). There is no newer version to offer: update() does nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
