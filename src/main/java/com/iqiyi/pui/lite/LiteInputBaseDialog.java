/*
 * Builds the password login dialog from one layout and leaves only the account field's set-up and
 * the pingback page name to subclasses. A submit click reads both fields, sends a click pingback,
 * shows the loading bar and starts the login. Every callback hides the loading bar first. The two
 * success paths close the dialog and host through finishWithSuccess. A network error or a server
 * toast shows its own text, and every other outcome goes through fail, which shows one generic
 * failure toast.
 */
package com.iqiyi.pui.lite;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;

import org.velreren.android.video.ui.account.R;

/**
 * Base of the half-screen password login dialogs: an account input that the subclass sets up
 * (hint, input type), a password input and a login button. The login goes to
 * PassportCore.loginWithPasswordAndArea (mainland area code 86); success closes the dialog and
 * its host with RESULT_OK.
 */
public abstract class LiteInputBaseDialog extends LiteBaseDialog {
    /**
     * Fixed for every subclass, so the account is always sent with this area code, whatever kind
     * of account the subclass's input takes.
     */
    private static final String AREA_CODE = "86";

    protected EditText accountInput;
    protected EditText passwordInput;

    /** Sets up the account input (hint, input type). */
    protected abstract void configureInput(EditText input);

    /** The page name sent with the dialog's pingbacks. */
    protected abstract String getPageTag();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = View.inflate(hostActivity, R.layout.psdk_lite_login_pwd, null);
        accountInput = (EditText) content.findViewById(R.id.psdk_lite_account_input);
        passwordInput = (EditText) content.findViewById(R.id.psdk_lite_pwd_input);
        // Runs only after both inputs are bound, so the subclass can set the hint and input type
        // on a ready field. The page pingback is then sent once each time the dialog is created.
        configureInput(accountInput);
        content.findViewById(R.id.psdk_lite_pwd_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        PassportPingback.sendPagePingback(getPageTag());
        return createDialog(content);
    }

    private void submit() {
        // Only the account is trimmed, so spaces in the password are sent as typed.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // If either field is empty, submit returns silently: no toast, no pingback and no loading
        // bar.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        PassportPingback.sendClickPingback("psprt_go2login", getPageTag());
        showLoading(hostActivity.getString(R.string.psdk_loading_login));
        PassportCore.loginWithPasswordAndArea(AREA_CODE, account, password, "", new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                hideLoading();
                finishWithSuccess();
            }

            @Override
            public void onToast(String msg) {
                hideLoading();
                ToastUtils.showToast(hostActivity, msg);
            }

            @Override
            public void onVerifyRequired() {
                // Verify-required, bind-required, login-failed, error-code and environment-error
                // results all end in the same generic toast, so the response bean and code are not
                // shown.
                fail();
            }

            @Override
            public void onLoginFailed(UserInfo.LoginResponse bean) {
                fail();
            }

            @Override
            public void onBindRequired() {
                fail();
            }

            @Override
            public void onErrorCode(String code) {
                fail();
            }

            @Override
            public void onAuthPassed(UserInfo.LoginResponse response) {
                hideLoading();
                finishWithSuccess();
            }

            @Override
            public void onError(CheckEnvResult checkEnvResult) {
                fail();
            }

            @Override
            public void onNetworkError() {
                // A network error gets its own retry message instead of the generic failure toast.
                hideLoading();
                ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    private void fail() {
        hideLoading();
        ToastUtils.showToastRes(hostActivity, R.string.psdk_login_failure);
    }
}
