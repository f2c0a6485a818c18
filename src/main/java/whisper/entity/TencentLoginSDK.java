/*
 * Wraps the Tencent login SDK for one screen. The constructor creates a single static Tencent
 * instance on first use, and login() ends any still-valid session before opening the SDK login
 * flow. The result arrives in tencentLoginListener, which checks "ret", stores the token and
 * openid on the shared instance, and then asks for the profile. The profile reply goes to
 * tencentUserListener, which only logs the nickname. The context passed in must be an Activity for
 * login() to work.
 */
package whisper.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.util.DebugLog;

public class TencentLoginSDK {

    private static final String TAG = "TencentLoginSDK";

    private Context mContext;

    /**
     * Static, so every TencentLoginSDK object shares one SDK instance and the token and openid
     * stored on it.
     */
    private static Tencent mTencent;

    private Handler mHandler;

    private com.tencent.connect.UserInfo mTencentInfo;
    private String APP_ID;

    public TencentLoginSDK(Context mContext, String appIdTencent, Handler mHandler) {
        super();
        this.mContext = mContext;
        this.APP_ID = appIdTencent;
        this.mHandler = mHandler;

        // Only the first construction creates the SDK instance. A later object built with another
        // appIdTencent still uses the first app ID inside the SDK, even though its own APP_ID
        // field holds the new one.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(appIdTencent, mContext);
        }
    }

    /**
     * 腾讯登陆入口
     */
    public void login() {
//		加入群注销操作
        if (mTencent.isSessionValid()){
            mTencent.logout(mContext);
        }
        DebugLog.i(TAG, "tencentLogin:" + SystemClock.elapsedRealtime());
        // The cast throws ClassCastException unless mContext is an Activity. "all" is passed as
        // the permission scope.
        mTencent.login((Activity) mContext, "all", tencentLoginListener);

    }

    IUiListener tencentLoginListener = new IUiListener() {

        protected void doComplete(JSONObject json) {
            DebugLog.i(TAG,"tencentLoginListener 登录验证");
            // Starts at -1, so a missing or null "ret", or any parse error, counts as non-zero and
            // shows the toast.
            int ret = -1;
            try{
                if (!json.isNull("ret")) {
                    ret = json.getInt("ret");
                }
            }
            catch (Exception e){
            }
            // The toast only warns. onComplete still goes on to store the token and fetch the
            // profile.
            if (ret!=0){
                Toast.makeText(mContext,"登录验证异常，请核对...",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onComplete(Object arg0) {
            if (arg0 == null) {
                DebugLog.i(TAG, "tencentLoginListener: 返回为空 登录失败");

                return;
            }
            // A non-JSONObject response would throw ClassCastException here, before any check.
            JSONObject jsonResponse = (JSONObject) arg0;
            // An empty object {} is treated as a failed login and is only logged.
            if ((jsonResponse != null) && (jsonResponse.length() == 0)) {
                DebugLog.i(TAG, "tencentLoginListener:返回为空 登录失败");
            } else {
                DebugLog.i(TAG, "tencentLoginListener:登录成功");
                doComplete((JSONObject) arg0);
                // Must run before getTencentUserInfo, which does nothing unless the session is
                // valid after these credentials are set.
                initOpenidAndToken((JSONObject) arg0);
                getTencentUserInfo();
            }

        }

        @Override
        public void onError(UiError arg0) {
            DebugLog.i(TAG, "onError: " + arg0.errorDetail);
        }

        @Override
        public void onCancel() {
            DebugLog.i(TAG, "onCancel: ");
        }
    };

    /**
     * Reads "access_token", "expires_in" and "openid" and applies them only when all three are
     * non-empty. A missing key makes getString throw, and that is caught, so the shared instance
     * keeps its old credentials.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Skipped when the session is not valid, for example when initOpenidAndToken found an empty
     * token.
     */
    private void getTencentUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            mTencentInfo = new com.tencent.connect.UserInfo(mContext,
                    mTencent.getQQToken());
            mTencentInfo.getUserInfo(tencentUserListener);
        }
    }

    IUiListener tencentUserListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            if (json.has("nickname")) {
                try {
                    DebugLog.i(TAG, "getTencentUserInfo:" + json.getString("nickname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    };

}
