// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) interface openapi.IWXAPI
// (the SDK is not served by any registry here with this package name).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks the SDK's sendResp, unregisterApp and support-level queries.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean openWXApp();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
