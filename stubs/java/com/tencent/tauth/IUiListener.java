// Stand-in for the Tencent QQ Open SDK interface com.tencent.tauth.IUiListener
// (the SDK is not served by any registry here).
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
