/*
 * Binds the password box, its clear button and the login button when the view is created, and sets
 * whether login is enabled once initLoginViews runs. A login click shows the wait bar and sends
 * the subclass's area code and phone number with the password. Both success callbacks go to the
 * fragment's onLoginSuccess, which by default dismisses the bar and closes the account screen.
 * Every other result hides the bar and shows an error dialog or a toast, or nothing in the verify
 * and bind cases.
 */
package com.iqiyi.pui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.AccountResources;

/**
 * Phone + password login (LoginByPhoneUI): binds the password box, its clear button and the
 * login button, and on login sends the phone, area code and password to
 * PassportCore.loginWithPasswordAndArea. The subclass supplies the phone number and region.
 */
public abstract class BasePhoneLoginFragment extends BaseLoginFragment {

    protected EditText passwordEdit;
    protected View passwordClearView;
    protected TextView loginButton;

    protected abstract String getAreaCode();

    protected abstract String getRegionName();

    protected abstract String getPhoneNumber();

    protected abstract Fragment getFragment();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass layout must hold these three ids, because the listener calls below
        // dereference the views directly.
        passwordEdit = (EditText) view.findViewById(AccountResources.id.et_passwd);
        passwordClearView = view.findViewById(AccountResources.id.img_delete_b);
        loginButton = (TextView) view.findViewById(AccountResources.id.tv_submit);
        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText(null);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void initLoginViews() {
        super.initLoginViews();
        // Runs the enable check after the shared views are set. For example, a filled phone number
        // with an empty password leaves the login button disabled.
        refreshInputState();
    }

    /** Login is possible once both the phone number and the password are filled in. */
    protected void refreshInputState() {
        // Guards against calls made before onViewCreated has bound the views.
        if (passwordEdit == null) {
            return;
        }
        setLoginEnabled(!TextUtils.isEmpty(getPhoneNumber()) && passwordEdit.length() > 0);
    }

    protected void setLoginEnabled(boolean enabled) {
        if (loginButton != null) {
            loginButton.setEnabled(enabled);
        }
    }

    protected void login() {
        String phone = getPhoneNumber();
        // No empty check is made here, and the password is not trimmed. Keeping empty input out
        // relies on the button's enabled state.
        String password = passwordEdit.getText().toString();
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        PassportCore.loginWithPasswordAndArea(getAreaCode(), phone, password, "", new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                // The bar is not dismissed in this callback; the default onLoginFinished dismisses
                // it.
                BasePhoneLoginFragment.this.onLoginSuccess();
            }

            @Override
            public void onToast(String msg) {
                hostActivity.dismissLoadingDialog();
                ToastUtils.showToast(hostActivity, msg);
            }

            @Override
            public void onVerifyRequired() {
                // The verify and bind cases only hide the bar and show no message, so the user
                // stays on the page.
                hostActivity.dismissLoadingDialog();
            }

            @Override
            public void onLoginFailed(UserInfo.LoginResponse bean) {
                hostActivity.dismissLoadingDialog();
                // The failed response's message goes into the error dialog, and a null bean gives
                // a null message.
                ConfirmDialog.showErrorDialog(hostActivity, bean != null ? bean.msg : null, null);
            }

            @Override
            public void onBindRequired() {
                hostActivity.dismissLoadingDialog();
            }

            @Override
            public void onErrorCode(String code) {
                hostActivity.dismissLoadingDialog();
                // Error-code and environment-error results show the error dialog with no message
                // text.
                ConfirmDialog.showErrorDialog(hostActivity, null, null);
            }

            @Override
            public void onAuthPassed(UserInfo.LoginResponse response) {
                BasePhoneLoginFragment.this.onLoginSuccess();
            }

            @Override
            public void onError(CheckEnvResult checkEnvResult) {
                hostActivity.dismissLoadingDialog();
                ConfirmDialog.showErrorDialog(hostActivity, null, null);
            }

            @Override
            public void onNetworkError() {
                hostActivity.dismissLoadingDialog();
                // A network failure shows a toast with the retry text instead of an error dialog.
                ToastUtils.showToast(hostActivity, hostActivity.getString(AccountResources.string.psdk_tips_network_fail_and_try));
            }
        });
    }
}
