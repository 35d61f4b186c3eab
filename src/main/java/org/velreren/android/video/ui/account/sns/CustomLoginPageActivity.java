/*
 * Loads a custom login URL from the "custom_login_url" extra in a SapiWebView, adding
 * encrypted_mobile and access_token parameters only when present. The top back button and the web
 * view's back callback both step back through web history. When no history is left, they report
 * RESULT_CANCELED under 2015 and finish. The authorization listener reports RESULT_OK under 2016
 * on success and 111 under 2015 on failure.
 */
package org.velreren.android.video.ui.account.sns;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.thirdparty.result.ActivityResultHandler;
import com.iqiyi.passportsdk.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomLoginPageActivity extends SnsWebBaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PassportCore.getManager().getWebConfig().applyWebSettings();
        // This layout includes the top back button looked up below.
        setContentView(R.layout.psdk_layout_sapi_webview_money);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        initWebViewViews();
        findViewById(R.id.phoneTopMyAccountBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back first goes one page back in history; it cancels only when there is no
                // history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_CANCELED);
                    finish();
                }
            }

        });
        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {

            @Override
            public void onBack() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_CANCELED);
                    finish();
                }
            }

        });
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {

            @Override
            public void onFinish() {
                // Finish cancels straight away without checking history.
                ActivityResultHandler.getInstance().onActivityResult(2015, RESULT_CANCELED);
                finish();
            }

        });
        webView.setAuthorizationListener(authListener);

        String customLoginUrl = getIntent().getStringExtra("custom_login_url");
        String encryptedMobile = getIntent().getStringExtra("encrypted_mobile");
        String accessToken = getIntent().getStringExtra("access_token");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Empty or null values are skipped. For example, with only an access token the list holds
        // a single pair.
        if (!TextUtils.isEmpty(encryptedMobile)) {
            params.add(new BasicNameValuePair("encrypted_mobile", encryptedMobile));
        }
        if (!TextUtils.isEmpty(accessToken)) {
            params.add(new BasicNameValuePair("access_token", accessToken));
        }
        // Passes null as the second argument, along with the collected parameter list.
        webView.loadCustomUrl(customLoginUrl, null, params);
    }

    private AuthorizationListener authListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            // Uses showToastRes with the string resource ids directly.
            ToastUtils.showToastRes(CustomLoginPageActivity.this,R.string.psdk_login_success);
            ActivityResultHandler.getInstance().onActivityResult(2016, RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(int resultCode, String resultMessage) {
            ToastUtils.showToastRes(CustomLoginPageActivity.this, R.string.psdk_login_failure);
            ActivityResultHandler.getInstance().onActivityResult(2015, 111);
            finish();
        }

    };

}
