/*
 * Base for Weibo OpenAPI wrappers: a subclass builds the URL and WeiboParameters and calls
 * requestAsync, which adds the stored access token and hands the call to the SDK's
 * AsyncWeiboRunner with the saved Context.
 */
package whisper.entity;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

/**
 * 微博 OpenAPI 的基类，所有接口的请求都通过它发出（带上 access_token）。
 */
public abstract class SLWBAbsOpenAPI {
	private static final String TAG = "SLWBAbsOpenAPI";

	/** 访问令牌的参数名 */
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/** 当前的 Token */
	private Oauth2AccessToken mAccessToken;

	/** 当前应用的 AppKey */
	protected String mAppKey;

	private Context mContext;

	public SLWBAbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mContext = context;
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 异步请求；参数不全（如没有 Token）时只记录日志，不发请求
	 */
	protected void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		// When any piece is missing, including the token, the listener is never called, so the
		// caller gets no callback at all.
		if (null == mAccessToken || TextUtils.isEmpty(url) || null == params || TextUtils.isEmpty(httpMethod) || null == listener) {
			LogUtil.e(TAG, "Argument error!");
			return;
		}
		// The token is written into the caller's params object itself, so that object still
		// carries access_token afterwards.
		params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
		new AsyncWeiboRunner(mContext).requestAsync(url, params, httpMethod, listener);
	}
}
