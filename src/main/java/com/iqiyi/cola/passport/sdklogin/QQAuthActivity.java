/*
 * Starts an SDK login with the Tencent library as soon as the activity is created and reports the
 * result through the callback held by LoginResultHolder. onActivityResult hands the login screen's
 * result back to the SDK, which then calls AuthListener. A JSON response is turned into a Bundle
 * with the openid, access token and expiry. Any other response, an error or a cancel sends null
 * instead. Every outcome releases the SDK resources and finishes the activity, so each launch
 * covers exactly one login attempt.
 */
package com.iqiyi.cola.passport.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthActivity extends Activity {
    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login();
    }

    public void login() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // The listener created here is the only place the result arrives; nothing is returned from
        // login itself.
        tencent.login(this, "all", new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the SDK never learns the outcome and none of the AuthListener
        // methods would run.
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    private class AuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            if (response != null && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                Bundle bundle = new Bundle();
                // The openid is stored under the key "uid", so receivers must read "uid", not
                // "openid"; optString yields an empty string rather than null for a missing key.
                bundle.putString("uid", jsonObject.optString("openid"));
                bundle.putString("access_token", jsonObject.optString("access_token"));
                bundle.putString("expires_in", jsonObject.optString("expires_in"));

                // This branch expects a callback to be registered in LoginResultHolder before the
                // activity starts, since it is called without a null check.
                LoginResultHolder.getInstance().callback.onLoginResult(bundle);
                tencent.releaseResource();
                finish();
            } else {
                if (LoginResultHolder.getInstance() != null && LoginResultHolder.getInstance().callback != null) {
                    LoginResultHolder.getInstance().callback.onLoginResult(null);
                }
                tencent.releaseResource();
                finish();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (LoginResultHolder.getInstance() != null && LoginResultHolder.getInstance().callback != null) {
                LoginResultHolder.getInstance().callback.onLoginResult(null);
            }
            tencent.releaseResource();
            finish();
        }

        @Override
        public void onCancel() {
            if (LoginResultHolder.getInstance() != null && LoginResultHolder.getInstance().callback != null) {
                LoginResultHolder.getInstance().callback.onLoginResult(null);
            }
            tencent.releaseResource();
            finish();
        }
    }

}
