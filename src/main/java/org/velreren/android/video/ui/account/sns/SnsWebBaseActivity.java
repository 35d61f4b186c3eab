/*
 * Base activity for the SapiWebView screens. Subclasses assign the protected webView, then call
 * initWebViewViews to attach a no-network view, a timeout view and a thin horizontal progress bar.
 * Tapping either error view hides it and reloads the page, with the work posted to the web view's
 * queue.
 */
package org.velreren.android.video.ui.account.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.utils.SapiUtils;
import com.iqiyi.passportsdk.util.LogBuffer;

import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;

public class SnsWebBaseActivity extends AnimatableBaseActivity {

    /**
     * Must be assigned before initWebViewViews is called; that method dereferences it, and its
     * click handlers read it later.
     */
    protected SapiWebView webView;

    protected void initWebViewViews() {
        //网络不可用提示
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view and then handed to the web view as its no-network view.
        final View hintView = inflater.inflate(AccountResources.layout.psdk_load_data_exception_hint, null);
        hintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posting runs the hide and the reload together after the click handler returns.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        hintView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        webView.setNoNetworkView(hintView);

        // 连接超时提示
        final View timeoutView = inflater.inflate(AccountResources.layout.psdk_load_data_exception, null);
        timeoutView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutView.setVisibility(View.INVISIBLE);
                        webView.reload();

                    }
                });
            }
        });
        webView.setTimeoutView(timeoutView);

        try {
            // Full width, 2 dp tall converted through dip2px, placed at 0,0 with AbsoluteLayout
            // params.
            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SapiUtils.dip2px(this, 2.0F), 0, 0));
            webView.setProgressBar(progressBar);

        } catch (Throwable e) {
            // A failure is logged by its message, and the web view keeps going without the custom
            // progress bar.
            LogBuffer.log("AccountBaseActivity", e.getMessage());
        }
    }

}
