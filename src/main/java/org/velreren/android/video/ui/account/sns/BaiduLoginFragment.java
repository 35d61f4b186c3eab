/*
 * Login page fragment that embeds a SapiWebView. When the web login authorizes, it fetches user
 * info for the current session and passes the session uid and bduss, the portrait and the
 * incomplete-user flag to ThirdPartyResponseHandler.saveThirdPartyLogin. snsLoginListener then
 * routes the outcome. Success stores status and either finishes or opens phone binding, while
 * device verification, guard, phone verification, error and register cases dismiss the loading
 * dialog and show a page or dialog. Failures from the web view and from user info both end in
 * onLoginFailed. hostActivity and rootView come from the base fragment.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.SapiUtils;
import com.iqiyi.passport.res.R;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyResponseHandler;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog2.ThemeHelper;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.login.BaseLoginFragment;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class BaiduLoginFragment extends BaseLoginFragment {
    /**
     * Set from the user-info reply and read only inside onLoginResult.
     */
    private GetUserInfoResult loginResult;
    /**
     * Session read when login starts. Its ptoken goes to getUserInfo, and its uid and bduss go to
     * the save call.
     */
    private SapiAccount sapiAccount;
    private SapiWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Web settings are applied in onCreate, before the view and web view exist.
        PassportCore.getManager().getWebConfig().applyWebSettings();
    }

    private AuthorizationListener authListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            loginWithBaidu();
        }

        @Override
        public void onFailed(int resultCode, String resultMessage) {
            onLoginFailed();
        }
    };

    private com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener snsLoginListener = new com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener() {
        @Override
        public void onSuccess() {
            // Order: the status and login type are saved, a pingback is sent, onLoginSuccess shows
            // a toast and dismisses loading, then navigation follows.
            VipUtils.setStatus(1);
            DeviceUtils.saveDeviceLoginType("1");
            PassportPingback.sendLoginPingback("mba3rdlgnok_bd");
            onLoginSuccess();
            // When login status is 1 or the login type is not common, the page closes through back
            // and finishAfterLogin. Otherwise the phone binding page opens with data mode true.
            if (VipUtils.getLoginStatus() == 1 || !PassportHelper.isCommonLoginType()) {
                hostActivity.handleBackPressed();
                finishAfterLogin();
            } else {
                hostActivity.showPageWithDataMode(AccountPage.BIND_PHONE_NUMBER.ordinal(), true, null);
            }
        }

        @Override
        public void onFailure() {
            onLoginFailed();
        }

        @Override
        public void onDeviceVerify() {
            hostActivity.dismissLoadingDialog();
            Bundle bundle = new Bundle();
            // Opens the device verification page with isSetPrimaryDevice false.
            bundle.putBoolean("isSetPrimaryDevice", false);
            hostActivity.showPageWithData(AccountPage.VERIFY_DEVICE.ordinal(), bundle);
        }

        @Override
        public void onDeviceVerifyH5() {
            hostActivity.dismissLoadingDialog();
            hostActivity.showPage(AccountPage.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onGuard(String msg) {
            hostActivity.dismissLoadingDialog();
            ConfirmDialog.showDeviceLoginGuard(hostActivity, msg, getRpage());
        }

        @Override
        public void onVerifyPhone() {
            // This callback and the next two return early when the fragment is not attached, so
            // they touch nothing on the host in that case.
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            // Marks phone verification as needed and not secondary before opening the entrance
            // page.
            LoginManager.getInstance().setNeedVerifyPhone(true);
            LoginManager.getInstance().setSecondaryVerify(false);
            hostActivity.showPage(AccountPage.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onErrorInfo(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            ConfirmDialog.showErrorDialog(hostActivity, msg, null);
        }

        @Override
        public void onRegisterRequired(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            ConfirmDialog.showRegisterDialog(hostActivity);
        }

        // Cancel only hides the loading dialog shown in loginWithBaidu.
        @Override
        public void onCancel() {
            hostActivity.dismissLoadingDialog();
        }
    };

    private void loginWithBaidu() {

        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_login));
        // Kept in a field because the anonymous callback below reads its uid and bduss when the
        // reply arrives.
        sapiAccount = SapiAccountManager.getInstance().getSession();

        SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {
            @Override
            public void onFailure(SapiResult result) {
                // The failure result is cast but not used; only the generic failure toast follows.
                onLoginAbort((GetUserInfoResult) result);
            }

            @Override
            public void onSuccess(SapiResult result) {
                onLoginResult((GetUserInfoResult) result);
            }

            private void onLoginResult(GetUserInfoResult result) {
                loginResult = result;
                // loginResult.incompleteUser is turned into a string by concatenation, and an empty
                // string fills the following argument.
                ThirdPartyResponseHandler.saveThirdPartyLogin(1, sapiAccount.uid, sapiAccount.bduss,
                        loginResult.portrait, loginResult.incompleteUser + "", "", snsLoginListener);
            }

            private void onLoginAbort(GetUserInfoResult result) {
                onLoginFailed();
            }
        }, sapiAccount.ptoken);
    }

    @SuppressLint("StringFormatInvalid")
    private void onLoginFailed() {
        // The failure string is formatted with the provider title string as its argument.
        ToastUtils.showToast(hostActivity,
                hostActivity.getString(R.string.psdk_sns_login_fail, hostActivity.getString(R.string.psdk_sns_title_baidu)));
        hostActivity.dismissLoadingDialog();
    }

    @SuppressLint("StringFormatInvalid")
    protected void onLoginSuccess() {
        ToastUtils.showToast(hostActivity,
                hostActivity.getString(R.string.psdk_sns_login_success, hostActivity.getString(R.string.psdk_sns_title_baidu)));
        hostActivity.dismissLoadingDialog();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.psdk_layout_sapi_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is set before initWebView, because that method looks up the web view through
        // it.
        rootView = view;
        initWebView();
        // The activity theme is refreshed after the web view is set up.
        ThemeHelper.refreshActivity(hostActivity);
    }

    protected void initWebView() {
        webView = (SapiWebView) rootView.findViewById(R.id.sapi_webview);
        // Needs webView assigned first, since the loading views attach to it.
        setupLoadingViews();
        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                // Finish in the web view acts like pressing back in the host.
                hostActivity.handleBackPressed();
            }
        });
        webView.setAuthorizationListener(authListener);
        webView.loadLogin(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the web view after the base handling.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

    private void setupLoadingViews() {
        //网络不可用提示
        LayoutInflater inflater = (LayoutInflater) hostActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. A tap posts hide-and-reload to the web view's queue, so both
        // run after the click handler returns.
        final View hintView = inflater.inflate(R.layout.psdk_load_data_exception_hint, null);
        hintView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        hintView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                });
            }
        });
        // The same posted hide-and-reload pattern is used for the timeout view below.
        webView.setNoNetworkView(hintView);

        // 连接超时提示
        final View timeoutView = inflater.inflate(R.layout.psdk_load_data_exception, null);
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
            // Builds a full-width horizontal bar 2 dp tall, converted with dip2px, at position
            // 0,0. If building it throws, setup still ends without a custom bar.
            ProgressBar progressBar = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    SapiUtils.dip2px(hostActivity, 2.0F), 0, 0));
            webView.setProgressBar(progressBar);

        } catch (Throwable e) {
        }
    }


    /**
     * Finishing after a login goes to FingerLoginHelper.registerFingerAndFinish with the host
     * activity instead of a plain finish.
     */
    @Override
    protected void finishAfterLogin() {
        FingerLoginHelper.registerFingerAndFinish(hostActivity);
    }

    @Override
    protected String getPageName() {
        // Both the page name and the rpage are empty; the guard dialog in snsLoginListener
        // receives this empty rpage.
        return "";
    }

    @Override
    protected String getRpage() {
        return "";
    }
}
