// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) interface openapi.IWXAPIEventHandler
// (the SDK is not served by any registry here with this package name).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
