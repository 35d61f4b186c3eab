/*
 * Hosts the lite account flow. onCreate first asks InterflowHelper whether an interflow login is
 * in effect, and only if not does initFlow register with the SDK event bus, capture the page
 * callback and ask AccountFlowProxy to open the page for the actionid extra. Several SDK hooks are
 * overridden so that verification steps show the SMS dialogs, and some launches close this page
 * after delegating. finish broadcasts a local LITE_FINISH event, and onDestroy unregisters from
 * the event bus and releases AccountFlowProxy.
 */
package org.velreren.android.video.ui.account.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.h.interflow.InterflowHelper;
import com.iqiyi.login.sms.SmsVerifyDialog;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;

public class LiteAccountActivity extends BaseAccountActivity {

    /** Set when the phone prefetch timer ran out (PassportLoginUiImpl). */
    public boolean timedOut = false;

    /** Set when the phone prefetch answered before the timer (PassportLoginUiImpl). */
    public boolean prefetchDone = false;

    /**
     * Captured in initFlow from AccountFlowProxy; it stays null if initFlow never ran.
     */
    private ThirdPartyLogin.Platform pageCallback;

    /**
     * An empty title means no "title" extra is put on the intent.
     */
    public static void start(Activity activity, int actionid) {
        startWithTitle(activity, "", actionid);
    }

    public static void startWithTitle(Activity activity, String title, int actionid) {

        Intent intent = new Intent(activity, LiteAccountActivity.class);

        intent.putExtra("actionid", actionid);

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("LiteAccountActivity--->", "onCreate");
        // initFlow runs only when the check reports no login, so otherwise no page is opened from
        // here.
        InterflowHelper.checkInterflowLogin(this, new InterflowActivity.LoginCheckCallback() {

            @Override
            public void onResult(boolean isLogined) {
                if (!isLogined) {
                    initFlow();
                }
            }

        });
    }

    private void initFlow() {
        PassportClient.getSdkSettings().getEventBus().register(this);

        // actionid defaults to 1. Only action 17 keeps an already set LoginManager callback, and
        // every other action clears it.
        int actionId = PBUtils.getIntExtra(getIntent(), "actionid", 1);
        if (actionId != 17) {
            LoginManager.getInstance().setLoginCallback(null);
        }
        pageCallback = AccountFlowProxy.getInstance().getPageCallback(this);
        AccountFlowProxy.getInstance().goToPage(this, actionId);
    }

    public void exitAccount() {
        AccountFlowProxy.getInstance().onExit(this);
    }

    @Override
    public void handleResultCode(int resultCode, boolean resultHit, boolean delegate, Bundle od) {
        // Result code 6001 steps back in the account flow instead of reaching the base handling.
        if (resultCode == 6001) {
            AccountFlowProxy.getInstance().onBack(this);
            return;
        }
        super.handleResultCode(resultCode, resultHit, delegate, od);
    }

    @Override
    public void launchPage(Context context, int action, boolean isBackCall, Bundle olddata) {
        // Whatever action is requested, this always shows the SMS verify dialog with the previous
        // page's data.
        SmsVerifyDialog.showDialog(getSupportFragmentManager(), "LiteSmsVerifyUI", olddata);
    }

    @Override
    public void finish() {
        // After closing without an animation, the page broadcasts LITE_FINISH in-process so
        // listeners learn that the lite page has gone.
        super.finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the event-bus registration made in initFlow and releases AccountFlowProxy on each
        // destroy.
        PassportClient.getSdkSettings().getEventBus().unregister(this);
        AccountFlowProxy.getInstance().release();
    }

    @Override
    public void onVerifySuccess(int tag, boolean showProgressBar, boolean isSecurityFlow, Bundle outerData) {
        AccountFlowProxy.getInstance().restoreState(this, outerData);
    }

    @Override
    public void onVerifyStep6003(boolean showProgressBar, boolean isSecurityFlow, Bundle localData) {
        // The current dialog is dismissed first, so the SMS verify dialog is not shown on top of
        // it.
        dismissDialogFragment();
        SmsVerifyDialog.showDialog(getSupportFragmentManager(), "LiteSmsVerifyUI", localData);
    }

    @Override
    public void launchPageTwo(boolean showProgressBar, boolean isSecurityFlow, Bundle bundle) {
        // This launch, the negative one and the security one each delegate to the base class and
        // then close the lite page.
        super.launchPageTwo(showProgressBar, isSecurityFlow, bundle);
        finish();
    }

    @Override
    public void launchPageNegative(boolean showProgressBar, boolean isSecurityFlow, Bundle bundle) {
        super.launchPageNegative(showProgressBar, isSecurityFlow, bundle);
        finish();
    }

    @Override
    public void launchSecurityPage(boolean showProgressBar, boolean isSecurityFlow, Bundle olddata) {
        super.launchSecurityPage(showProgressBar, isSecurityFlow, olddata);
        finish();
    }

    /**
     * Null until initFlow has run.
     */
    public ThirdPartyLogin.Platform getPageCallback() {
        return pageCallback;
    }

    /** The lite flow's first page when no other is asked for: the SMS login dialog. */
    public void showDefaultPage() {
        com.iqiyi.login.sms.LiteSmsLoginDialog.showDialog(this);
    }
}
