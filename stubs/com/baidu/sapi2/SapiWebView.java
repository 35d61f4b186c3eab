// Stand-in for the Baidu passport SDK's (SAPI) login web view: the Baidu sign-in service is not part of this
// build, so every page it would load ends at once in the authorization listener's onFailed ("not available").
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.baidu.sapi2.shell.listener.AuthorizationListener;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.Map;

public class SapiWebView extends WebView {

    /** Result code reported when a Baidu page is asked for: the service is not available. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    public static final String MSG_NOT_AVAILABLE = "Baidu sign-in is not available";

    /** Told when the page asks to go back. */
    public interface OnBackCallback {
        void onBack();
    }

    /** Told when the page's flow is over. */
    public interface OnFinishCallback {
        void onFinish();
    }

    private OnBackCallback onBackCallback;
    private OnFinishCallback onFinishCallback;
    private AuthorizationListener authorizationListener;
    private View noNetworkView;
    private View timeoutView;
    private ProgressBar progressBar;

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SapiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackCallback(OnBackCallback callback) {
        this.onBackCallback = callback;
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        this.onFinishCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        this.authorizationListener = listener;
    }

    public void setNoNetworkView(View view) {
        this.noNetworkView = view;
    }

    public void setTimeoutView(View view) {
        this.timeoutView = view;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /** The Baidu login page of the given type: refused, the service is not available. */
    public void loadLogin(int loginType) {
        refuse();
    }

    /** A Baidu account-binding page: refused, the service is not available. */
    public void loadBindUrl(String url) {
        refuse();
    }

    /** An outside login page with extra request parameters: refused, the service is not available. */
    public void loadCustomUrl(String url, Map<String, String> headers, List<NameValuePair> params) {
        refuse();
    }

    /** Results of pages the SDK would start (none here). */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }

    /** The failure reaches the listener on the view's queue, as a page result would. */
    private void refuse() {
        post(new Runnable() {
            @Override
            public void run() {
                if (authorizationListener != null) {
                    authorizationListener.onFailed(ERROR_NOT_AVAILABLE, MSG_NOT_AVAILABLE);
                }
            }
        });
    }
}
