// Stand-in for the Tencent QQ Open SDK class com.tencent.connect.auth.QQToken
// (the SDK is not served by any registry here): app id, openid and access token of a session.
package com.tencent.connect.auth;

public class QQToken {

	private String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private long mExpireTime = -1;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** expiresIn: seconds from now, as the login answer's "expires_in". */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTime = 0;
		if (expiresIn != null) {
			mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpireTime;
	}
}
