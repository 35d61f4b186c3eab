/*
 * Shows a SapiWebView bind page for the URL in the "next_url" extra and reports to
 * ActivityResultHandler under code 2016. Success reports RESULT_OK, failure reports 111, and back
 * or finish report RESULT_CANCELED; the activity finishes after each.
 */
package org.velreren.android.video.ui.account.sns;

import android.os.Bundle;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.thirdparty.result.ActivityResultHandler;
import com.iqiyi.passportsdk.util.ToastUtils;

public class BaiduPassBindActivity extends SnsWebBaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Web settings are applied before the layout and the web view are created.
        PassportCore.getManager().getWebConfig().applyWebSettings();
        setContentView(R.layout.psdk_layout_sapi_webview);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        // webView is assigned on the line above because initWebViewViews reads it.
        initWebViewViews();
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {

            @Override
            public void onBack() {
                ActivityResultHandler.getInstance().onActivityResult(2016, RESULT_CANCELED);
                finish();
            }

        });
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

            @Override
            public void onFinish() {
                ActivityResultHandler.getInstance().onActivityResult(2016, RESULT_CANCELED);
                finish();
            }

        });
        webView.setAuthorizationListener(authListener);
        // There is no check on the extra, so a missing "next_url" passes null to loadBindUrl.
        String linkUrl = getIntent().getStringExtra("next_url");
        webView.loadBindUrl(linkUrl);
    }

    /**
     * Built as a field initializer, so it exists before onCreate attaches it.
     */
    private AuthorizationListener authListener = new AuthorizationListener() {

        @Override
        public void onSuccess() {
            // The toast uses the generic login success and failure strings.
            ToastUtils.showToast(BaiduPassBindActivity.this, getString(R.string.psdk_login_success));
            ActivityResultHandler.getInstance().onActivityResult(2016, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int resultCode, String resultMessage) {
            ToastUtils.showToast(BaiduPassBindActivity.this, getString(R.string.psdk_login_failure));
            ActivityResultHandler.getInstance().onActivityResult(2016, 111);
            finish();
        }

    };

}
