/*
 * Hosts a SapiWebView login page and reports its outcome to ActivityResultHandler under code 2015,
 * finishing after each report. Success reports RESULT_OK with a success toast, failure reports 111
 * with a failure toast, and back or finish report RESULT_CANCELED.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.thirdparty.result.ActivityResultHandler;
import com.iqiyi.passportsdk.util.ToastUtils;

public class BaiduLoginActivity extends SnsWebBaseActivity {

    /**
     * Field initializers run before onCreate, so this listener exists by the time initWebView
     * attaches it.
     */
    private AuthorizationListener authListener = new AuthorizationListener() {

        @Override
        public void onSuccess() {
            ToastUtils.showToast(BaiduLoginActivity.this, getString(R.string.psdk_login_success));
            ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int resultCode, String resultMessage) {
            ToastUtils.showToast(BaiduLoginActivity.this, getString(R.string.psdk_login_failure));
            ActivityResultHandler.getInstance().onActivityResult(2015, 111);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Web settings are applied before the layout and the web view are created.
        PassportCore.getManager().getWebConfig().applyWebSettings();
        setContentView(R.layout.psdk_layout_sapi_webview);
        initWebView();
    }

    protected void initWebView() {
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        // webView must be assigned first, because initWebViewViews reads the field.
        initWebViewViews();
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {

            @Override
            public void onBack() {
                ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_CANCELED);
                finish();
            }

        });

        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

            @Override
            public void onFinish() {
                ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_CANCELED);
                finish();
            }

        });
        webView.setAuthorizationListener(authListener);
        // Starts the login page with argument 1 once all callbacks are attached.
        webView.loadLogin(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web view after the base handling.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

}
