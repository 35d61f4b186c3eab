/*
 * Web view for passport pages that restyles its progress bar and sends inner URLs to the SDK's
 * page opener instead of loading them in place.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.thirdparty.EzWebView;

import org.velreren.android.video.ui.account.AccountResources;

public class PassportPotocolWebview extends EzWebView {

    public PassportPotocolWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Relies on the inherited progressBar already being set when the super constructor
        // returns.
        setProgressBarStyle();
    }

    private void setProgressBarStyle(){
        progressBar.setBackgroundResource(AccountResources.drawable.psdk_logout_progress_bg);
    }

    @Override
    protected void handleInnerUrl(WebView view, String url) {
        // Builds a bundle with action "webview", a null title and the URL, and hands it to
        // openPage on the SDK settings.
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        PassportCore.getSdkSettings().openPage(bundle);
    }
}
