// Stand-in for the passport SDK's third-party web login view (QQ, Weibo, Alipay... OAuth pages in a web view): no third-party sign-in service exists in this build, so every login started here is refused.
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view the third-party login page (PhoneSnsLoginPage) hosts. startLogin reports a failed
 * login to the callback, on the main thread, without loading any page.
 */
public class ThirdpartyWebView extends WebView {
    private ThirdPartyLoginListener loginCallback;

    public ThirdpartyWebView(Context context) {
        super(context);
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThirdpartyLoginCallback(ThirdPartyLoginListener callback) {
        this.loginCallback = callback;
    }

    /** Login with the platform of loginType: not available here, so it fails. */
    public void startLogin(int loginType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback != null) {
                    loginCallback.onFailure();
                }
            }
        });
    }
}
