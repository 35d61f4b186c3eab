/*
 * Runs a two-step flow: an SDK login, then a profile request made with the token that login
 * returned. UserInfoListener handles the login reply; on JSON it installs the token, expiry and
 * openid on the shared Tencent instance and asks UserInfo for the profile. The userInfoListener
 * field receives that profile and passes the nickname and figureurl_qq_2 values to the
 * LoginResultHolder callback. The callback receives only the profile fields; the token stays
 * inside the Tencent instance. A non-JSON reply, error or cancel at either step sends null. The
 * activity finishes only after the profile step or after a failure, and each step releases the SDK
 * resources before it finishes.
 */
package com.iqiyi.cola.passport.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQInfoActivity extends Activity {
    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login();
    }

    public void login() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        tencent.login(this, "all", new UserInfoListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding lets the SDK call UserInfoListener once the login screen returns.
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    // Handles the login result and then requests the user's profile
    private class UserInfoListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                String access_token = jsonObject.optString("access_token");
                String expires_in = "" + jsonObject.optString("expires_in");
                String openId = jsonObject.optString("openid");

                // Token, expiry and openid are set before getQQToken is read, so the token object
                // handed to UserInfo carries them.
                tencent.setAccessToken(access_token, expires_in);
                tencent.setOpenId(openId);

                UserInfo userInfo = new UserInfo(QQInfoActivity.this, tencent.getQQToken());
                // The activity stays open here; finishing is left to userInfoListener when the
                // profile reply arrives.
                userInfo.getUserInfo(userInfoListener);
            } else {
                // Every branch in both listeners calls the callback without a null check, so a
                // callback must be registered before this activity starts.
                LoginResultHolder.getInstance().callback.onLoginResult(null);
                tencent.releaseResource();
                finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            LoginResultHolder.getInstance().callback.onLoginResult(null);
            tencent.releaseResource();
            finish();
        }

        @Override
        public void onCancel() {
            LoginResultHolder.getInstance().callback.onLoginResult(null);
            tencent.releaseResource();
            finish();
        }
    }

    /**
     * As a field initializer this runs at construction, before onCreate, so it already exists when
     * the login reply uses it.
     */
    private IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                Bundle bundle = new Bundle();
                // Only these two profile fields are passed on; missing keys become empty strings
                // through optString.
                bundle.putString("nickname", jsonObject.optString("nickname"));
                bundle.putString("figureurl_qq_2", jsonObject.optString("figureurl_qq_2"));

                LoginResultHolder.getInstance().callback.onLoginResult(bundle);
                tencent.releaseResource();
                finish();
            } else {
                LoginResultHolder.getInstance().callback.onLoginResult(null);
                tencent.releaseResource();
                finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            LoginResultHolder.getInstance().callback.onLoginResult(null);
            tencent.releaseResource();
            finish();
        }

        @Override
        public void onCancel() {
            LoginResultHolder.getInstance().callback.onLoginResult(null);
            tencent.releaseResource();
            finish();
        }
    };
}
