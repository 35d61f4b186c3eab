/*
 * Declares the hooks an account login flow exposes: activity lifecycle notices, page navigation,
 * back and exit handling, layout choice and view binding, third-party login info, messages and
 * result handling. AccountFlowProxy, the implementation shown, forwards each call to a settable
 * delegate and supplies its own defaults when none is set.
 */
package com.iqiyi.accountflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.login.sms.PhoneVerifyDialog;
import com.iqiyi.login.sms.SmsVerifyDialog;
import com.iqiyi.passport.view.PageHost;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public interface AccountFlowListener {

    void onActivityCreated(Activity activity);
    void onActivityDestroyed(Activity activity);

    void goToPage(LiteAccountActivity activity, int pageAction);

    /**
     * Through the proxy this yields null when no delegate is set, so callers may receive null
     * here.
     */
    ThirdPartyLogin.Platform getPageCallback(LiteAccountActivity activity);

    void restoreState(LiteAccountActivity activity, Bundle savedInstanceState);

    void release();

    void onBack(LiteAccountActivity activity);

    /**
     * Through the proxy every switch value reads as disabled when no delegate is set.
     */
    boolean isFeatureEnabled(int phoneLiteBaNaOptimizeSwitch, Context context);

    int getLayoutId();

    void bindView(BaseAccountActivity activity, View detailViewDivider, ThirdPartyLogin.ThirdPartyLoginInfo loginInfo, LiteSmsLoginDialog logicImpl);

    ThirdPartyLogin.ThirdPartyLoginInfo getLoginInfo(ThirdPartyLogin.Platform platform);

    PageHost createPresenter(LiteAccountActivity activity, PhoneVerifyDialog dialog);

    void showMessage(LiteAccountActivity activity, int type, String title, String message);

    void onRequestResult(String from, DeviceCallback callback);

    void onSelectionChanged(LiteAccountActivity activity, String pageId, String action);

    /**
     * Through the proxy the answer is false without a delegate, whatever canWeChatContinueVerify
     * holds.
     */
    boolean handleResult(boolean canWeChatContinueVerify, LiteAccountActivity activity, SmsVerifyDialog dialog);

    void openPage(LiteAccountActivity activity, int pageAction, SmsVerifyDialog requester);

    void onExit(LiteAccountActivity activity);

    void onActivityResult(BaseAccountActivity activity, int requestCode, int resultCode, Intent data);

    /**
     * A false answer, the proxy's default, leaves the caller's normal handling in place.
     */
    boolean shouldIntercept(LiteAccountActivity activity);

    void attachPage(BaseAccountActivity activity);
}
