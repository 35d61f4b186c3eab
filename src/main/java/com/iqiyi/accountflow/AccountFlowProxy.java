/*
 * Routes the account-flow hooks through one process-wide object whose behaviour is swapped by
 * assigning the static delegate field. getInstance hands out a single proxy, and each method reads
 * delegate at call time, so a delegate set or cleared later takes effect on the next call without
 * fetching the instance again. With no delegate, void hooks do nothing except goToPage and onExit,
 * which show the activity's default page or the SMS login dialog. Queries without a delegate
 * return null, false or the base SMS layout.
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
import com.iqiyi.passport.resources.PassportResources;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Forwards every call to {@link #delegate} when one is set; otherwise falls back to default behaviour.
 */
public class AccountFlowProxy implements AccountFlowListener {

    /**
     * Static, so every caller of the proxy shares it; it is read again on each call, and null
     * selects the fallback branch in every method.
     */
    public static AccountFlowListener delegate;

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the proxy, only on the
     * first getInstance call, and class initialization runs once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static AccountFlowListener instance = new AccountFlowProxy();
    }

    public static AccountFlowListener getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so the holder's instance is the only proxy; other behaviour comes from assigning
     * delegate, not from further instances.
     */
    private AccountFlowProxy() {
    }

    @Override
    public void onActivityCreated(Activity activity) {
        if (delegate != null) {
            delegate.onActivityCreated(activity);
        }
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        if (delegate != null) {
            delegate.onActivityDestroyed(activity);
        }
    }

    @Override
    public void goToPage(LiteAccountActivity activity, int pageAction) {
        if (delegate != null) {
            delegate.goToPage(activity, pageAction);
        }else {
            // Fallback navigation ignores pageAction and always shows the default page.
            activity.showDefaultPage() ;
        }
    }

    @Override
    public ThirdPartyLogin.Platform getPageCallback(LiteAccountActivity activity) {
        if (delegate != null) {
            return delegate.getPageCallback(activity);
        }
        // Null is the no-delegate answer here, as it is for getLoginInfo and createPresenter.
        return null;
    }

    @Override
    public void restoreState(LiteAccountActivity activity, Bundle savedInstanceState) {
        if (delegate != null) {
            delegate.restoreState(activity, savedInstanceState);
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void onBack(LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.onBack(activity);
        }
    }

    @Override
    public boolean isFeatureEnabled(int phoneLiteBaNaOptimizeSwitch, Context context) {
        if (delegate != null) {
            return delegate.isFeatureEnabled(phoneLiteBaNaOptimizeSwitch, context);
        }
        // Without a delegate every feature switch reads as off.
        return false;
    }

    @Override
    public int getLayoutId() {
        if (delegate != null) {
            return delegate.getLayoutId();
        }
        // Callers inflating this id without a delegate get the base SMS login layout.
        return PassportResources.Layout.psdk_lite_login_sms_base;
    }

    @Override
    public void bindView(BaseAccountActivity activity, View detailViewDivider, ThirdPartyLogin.ThirdPartyLoginInfo loginInfo, LiteSmsLoginDialog logicImpl) {
        if (delegate != null) {
            delegate.bindView(activity, detailViewDivider, loginInfo, logicImpl);
        }
    }

    @Override
    public ThirdPartyLogin.ThirdPartyLoginInfo getLoginInfo(ThirdPartyLogin.Platform platform) {
        if (delegate != null) {
            return delegate.getLoginInfo(platform);
        }
        return null;
    }

    @Override
    public PageHost createPresenter(LiteAccountActivity activity, PhoneVerifyDialog dialog) {
        if (delegate != null) {
            return delegate.createPresenter(activity, dialog);
        }
        return null;
    }

    @Override
    public void showMessage(LiteAccountActivity activity, int type, String title, String message) {
        if (delegate != null) {
            delegate.showMessage(activity, type, title, message);
        }
    }

    @Override
    public void onRequestResult(String from, DeviceCallback callback) {
        if (delegate != null) {
            delegate.onRequestResult(from, callback);
        }
    }

    @Override
    public void onSelectionChanged(LiteAccountActivity activity, String pageId, String action) {
        if (delegate != null) {
            delegate.onSelectionChanged(activity, pageId, action);
        }
    }

    @Override
    public boolean handleResult(boolean canWeChatContinueVerify, LiteAccountActivity activity, SmsVerifyDialog dialog) {
        if (delegate != null) {
            return delegate.handleResult(canWeChatContinueVerify, activity, dialog);
        }
        // False is returned without a delegate regardless of canWeChatContinueVerify.
        return false;
    }

    @Override
    public void openPage(LiteAccountActivity activity, int pageAction, SmsVerifyDialog requester) {
        if (delegate != null) {
            delegate.openPage(activity, pageAction, requester);
        }
    }

    @Override
    public void onExit(LiteAccountActivity activity) {
        if (delegate != null) {
            delegate.onExit(activity);
        }else {
            // Without a delegate, exiting shows the lite SMS login dialog on this activity.
            LiteSmsLoginDialog.showDialog(activity);
        }
    }

    @Override
    public void onActivityResult(BaseAccountActivity activity, int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean shouldIntercept(LiteAccountActivity activity) {
        if (delegate != null) {
            return delegate.shouldIntercept(activity);
        }
        // The proxy on its own never intercepts.
        return false;
    }

    @Override
    public void attachPage(BaseAccountActivity activity) {
        if (delegate != null) {
            delegate.attachPage(activity);
        }
    }
}
