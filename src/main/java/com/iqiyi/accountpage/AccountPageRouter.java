/*
 * Routes incoming intents for the account activity and wires its page set and lifecycle hooks.
 * getResultCode handles intents matching the interflow target. getRequestCode handles deep links
 * whose path is "/login" and that carry a "cburl" parameter. With a session, each launches the
 * authorization screen at once; without one, it hands a ThrottledTask to LoginManager as the login
 * request and returns STATE_REGISTER. A "/login" link sets the finished flag that onFinish reads,
 * and a type-1 AuthorizationCall kept in LoginManager carries the callback URL from getRequestCode
 * to onActivityResult.
 */
package com.iqiyi.accountpage;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.changephone.ChangePhoneUI;
import com.iqiyi.account.primarydevice.PhoneAccountProtectFragment;
import com.iqiyi.account.primarydevice.PhonePrimaryDeviceFragment;
import com.iqiyi.account.primarydevice.PhoneUnderLoginUI;
import com.iqiyi.account.primarydevice.PrimaryDeviceFragment;
import com.iqiyi.account.primarydevice.TrustDeviceUI;
import com.iqiyi.avatar.EditNicknameIntroFragment;
import com.iqiyi.avatar.EditPersonalInfoFragment;
import com.iqiyi.i.b.pendant.PendantHandleFragment;
import com.iqiyi.i.verify.DeviceVerifyFragment;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowTarget;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.PhoneAccountController;

import java.lang.ref.WeakReference;
import java.util.List;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.sns.BaiduLoginFragment;

/**
 * Account-activity controller that every hook below drives through the inherited activity field,
 * which the constructor sets.
 */
public class AccountPageRouter extends PhoneAccountController {

    public AccountPageRouter(PhoneAccountActivity activity) {
        // Stored in the inherited field; every hook and callback in this class, including the
        // async ones started in onDestroy, reads it.
        this.activity = activity;
    }

    @Override
    public int getResultCode(Intent intent) {
        // Only intents the interflow singleton recognises are handled here; anything else falls
        // through to STATE_DEFAULT with no side effects.
        if(InterflowTarget.getInstance().matchesIntent(intent)) {
            AuthorizationLaunchCallback callback = new AuthorizationLaunchCallback();
            if (PassportCore.isLoggedIn()) {
                // With a session, the authorization screen is started right away and this activity
                // is closed with no transition animation, since it has nothing else to show.
                callback.doExecute();
                activity.finishWithTransition(0, 0);
                return STATE_LOGIN;
            } else {
                // Without a session, the callback is not run here; it is registered as
                // LoginManager's login request and the caller gets STATE_REGISTER.
                LoginManager.getInstance().setLoginRequest(callback);
                return STATE_REGISTER;
            }
        }
        return STATE_DEFAULT;
    }

    @Override
    public int getRequestCode(Intent intent) {
        Uri seUri = intent.getData();
        // Intents without data, such as plain component launches, skip deep-link handling
        // entirely.
        if (seUri != null) {
            String anchor = "/login";
            String path = seUri.getPath();
            // Exact match only: "/login" qualifies, while "/login/" or "/login/x" do not.
            if (anchor.equals(path)) {
                // Set before the cburl check, so a "/login" link with no or empty cburl still
                // marks the activity for onFinish's task check even though STATE_DEFAULT is
                // returned.
                finished = true;
                String url = seUri.getQueryParameter("cburl");
                if (!TextUtils.isEmpty(url)) {
                    if (PassportCore.isLoggedIn()) {
                        // Type 1 marks this call as one whose URL onActivityResult should open in
                        // a webview. The call is both stored in LoginManager and sent as an extra,
                        // because onActivityResult reads it back from LoginManager.
                        AuthorizationCall authorization = new AuthorizationCall();
                        authorization.type = 1;
                        authorization.url = url;
                        LoginManager.getInstance().setAuthorizationCall(authorization);
                        Intent login = new Intent(activity, AuthorizationActivity.class);
                        login.putExtra("INTENT_LOGINCALL", authorization);
                        // Started for a result with REQUEST_CODE so that onActivityResult can pick
                        // up the outcome.
                        activity.startActivityForResult(login, REQUEST_CODE);
                        return STATE_LOGIN;
                    } else {
                        // Not logged in: the callback URL is wrapped in a WebViewCallback and left
                        // with LoginManager as the login request instead of being opened now.
                        LoginManager.getInstance().setLoginRequest(new WebViewCallback(url));
                        return STATE_REGISTER;
                    }
                }
            }
        }
        return STATE_DEFAULT;
    }


    /**
     * Deferred task that opens a URL through the client's action handler. It builds the same
     * "webview" bundle that onActivityResult builds for type-1 calls.
     */
    private static class WebViewCallback extends ThrottledTask {
        private String url;

        public WebViewCallback(String url) {
            this.url = url;
        }

        @Override
        public void doExecute() {
            Bundle params = new Bundle();
            params.putString("action", "webview");
            // Title is put explicitly as null, so the key exists in the bundle with no value.
            params.putString("title", null);
            params.putString("url", url);
            PassportCore.getClient().handleAction(params);
        }
    }

    /**
     * Deferred task that opens the authorization screen for the interflow target's URL as a type-3
     * call.
     */
    private static class AuthorizationLaunchCallback extends ThrottledTask {
        @Override
        public void doExecute() {
            AuthorizationCall authorization = new AuthorizationCall();
            authorization.type = 3;
            authorization.url = InterflowTarget.getInstance().url;

            Intent login = new Intent();
            // Built from the application context's package name rather than an Activity, so it
            // does not depend on any activity still being alive when the task runs.
            login.setClassName(PassportCore.getContext().getPackageName(), AuthorizationActivity.class.getName());
            login.putExtra("INTENT_LOGINCALL", authorization);
            // Required by Android when starting an activity from a non-Activity context such as
            // the one PassportCore.getContext() returns.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportCore.getContext().startActivity(login);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the screen started in getRequestCode is acted on; cancels
        // and other request codes leave the stored call and the activity as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            AuthorizationCall authorizationCall = LoginManager.getInstance().getAuthorizationCall();
            // Only type-1 calls, the ones made from a "/login" deep link, open their URL; any
            // other stored call is just cleared.
            if (authorizationCall != null && authorizationCall.type == 1) {
                Bundle params = new Bundle();
                params.putString("action", "webview");
                params.putString("title", null);
                params.putString("url", authorizationCall.url);
                PassportCore.getClient().handleAction(params);
            }
            // Cleared after use so that a later result cannot reopen the same URL.
            LoginManager.getInstance().setAuthorizationCall((AuthorizationCall) null);
            activity.finishWithTransition(0, 0);
        }
    }

    /** The logged-in pages, registered once the activity has registered its own (PhoneAccountActivity.registerPages). */
    @Override
    public void onCreate() {
        // Maps each AccountPage ordinal to the fragment class shown for it.
        activity.registerPage(AccountPage.BAIDU_LOGIN.ordinal(), BaiduLoginFragment.class);
        activity.registerPage(AccountPage.UNDERLOGIN.ordinal(), PhoneUnderLoginUI.class);
        activity.registerPage(AccountPage.PRIMARYDEVICE.ordinal(), PrimaryDeviceFragment.class);
        activity.registerPage(AccountPage.PHONENUMBER.ordinal(), PhonePrimaryDeviceFragment.class);
        activity.registerPage(AccountPage.EDIT_PERSONAL_INFO.ordinal(), EditPersonalInfoFragment.class);
        // The nickname page and the self-intro page share one fragment class under two ordinals.
        activity.registerPage(AccountPage.EDIT_NICKNAME_INFO_PAGE.ordinal(), EditNicknameIntroFragment.class);
        activity.registerPage(AccountPage.EDIT_SELFINTRO_PAGE.ordinal(), EditNicknameIntroFragment.class);
        activity.registerPage(AccountPage.CHANGE_PHONE.ordinal(), ChangePhoneUI.class);
        activity.registerPage(AccountPage.ACCOUNT_PROTECT.ordinal(), PhoneAccountProtectFragment.class);
        activity.registerPage(AccountPage.TRUST_DEVICE.ordinal(), TrustDeviceUI.class);
        activity.registerPage(AccountPage.VERIFY_PHONE_NUM.ordinal(), DeviceVerifyFragment.class);
        activity.registerPage(AccountPage.PENDANT_UI_PAGE.ordinal(), PendantHandleFragment.class);
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the phone-number page is shown again with the current area code
        // and mobile each time the activity returns to the foreground.
        Bundle data = new Bundle();
        data.putString("areaCode", VipUtils.getAreaCode());
        data.putString("phoneNumber", VipUtils.getMobile());
        data.putInt("page_action_vcode", 4);
        activity.showPageWithData(AccountPage.PHONENUMBER.ordinal(), data);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onFinish() {
        // Only activities that received a "/login" deep link take part in the task check below.
        if(finished) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 99 running tasks for the one holding this activity.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                if(info.id == activity.getTaskId()) {
                    // If this activity is the only one in its task, the fixed index-page URI is
                    // started in a new task, restricted to this package, so the user is not left
                    // with an empty task.
                    if(info.numActivities == 1) {
                        Intent indexPage = new Intent();
                        indexPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        indexPage.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                        indexPage.setPackage(activity.getPackageName());
                        activity.startActivity(indexPage);
                    }
                    // Stops once this activity's task has been found, whether or not the index
                    // page was launched.
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Weak handle used by the async callbacks below for the toast context and for the activity
        // passed to the primary-device screen.
        WeakReference<Context> weak = new WeakReference<>(activity);
        activity.showLoading(activity.getString(AccountResources.StringRes.psdk_loading_wait));
        // Shows a loading dialog, then asks the server for device info. Both outcomes dismiss that
        // dialog.
        MdeviceRequests.getMdeviceInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                MdeviceInfo mdeviceInfo = (MdeviceInfo)data;
                // The success payload is cast to MdeviceInfo; a null payload is handled in
                // handleMdeviceInfo.
                handleMdeviceInfo(mdeviceInfo);
            }

            @Override
            public void onFailure(Object data) {
                // On failure, the loading dialog is dismissed, a network-failure toast is shown,
                // and the activity is finished.
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(weak.get(), AccountResources.StringRes.psdk_tips_network_fail_and_try);
                activity.finish();
            }

            public void handleMdeviceInfo(MdeviceInfo mdeviceInfo) {
                if (mdeviceInfo == null) {
                    // A successful reply with no payload is treated exactly like a network
                    // failure.
                    onFailure(null);
                } else {
                    // Cached in the MdeviceState singleton first; the primary-device screen is
                    // then opened with the value read back from that cache.
                    MdeviceState.getInstance().setMdeviceInfo(mdeviceInfo);
                    activity.dismissLoadingDialog();
                    PrimaryDeviceFragment.openPrimaryDevice((PuiPresenterActivity) weak.get(), MdeviceState.getInstance().getMdeviceInfo());
                }
            }

        });

    }
}
