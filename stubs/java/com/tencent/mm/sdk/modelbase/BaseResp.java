// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk) class modelbase.BaseResp
// (the SDK is not served by any registry here with this package name). A response travels to
// the app's wxapi activity as Intent extras (toBundle / fromBundle), as with the real WeChat app.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Unlike the SDK's BaseResp, no errStr or transaction field is kept or bundled.
 */
public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}

	public int errCode;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
	}
}
