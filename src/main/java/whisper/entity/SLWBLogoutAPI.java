package whisper.entity;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 该类为注销微博账户接口类。该接口可以回收已经获取到的应用程序权限，用户确认后可以清空应用程序的token信息。
 * @see SLWBAbsOpenAPI
 */
public class SLWBLogoutAPI extends SLWBAbsOpenAPI {
    
    /**
     * Logout sends only the app key as its own parameter. The token passed to the constructor is
     * held by the parent class, which does the sending.
     */
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    
    /**
     * 创建注销接口访问类。
     * @param context 请传入应用程序上下文环境
     * @param appKey  应用程序的 AppKey
     * @param accessToken  请参考 {@link com.sina.weibo.sdk.auth.Oauth2AccessToken}
     */
    public SLWBLogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }
    
    /**
     * 注销用户微博账号
     * @param listener 异步请求回调接口
     */
    public void logout(RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        // Asynchronous: this returns at once, and the result comes only through the listener.
        requestAsync(REVOKE_OAUTH_URL, params, "POST", listener); 
    }
    
}
