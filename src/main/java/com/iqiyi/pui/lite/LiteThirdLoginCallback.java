/*
 * Receives the result of a social login started from the lite login screens and turns each outcome
 * into UI on the host LiteAccountActivity. On success it sends a pingback and stores the social
 * type both as the VipUtils login type and as the LoginPrefs login tag; these values feed the next
 * launch of the re-login dialog. Failure, error, guard and choice outcomes show a toast or dialog
 * and then close the activity only if the user is already logged in. The account-setup, security
 * and secure-login outcomes open an account page and always finish the activity.
 */
package com.iqiyi.pui.lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.iqiyi.login.sms.LiteSmsLoginDialog;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.outer.helper.RegisterLoginHelper;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LiteThirdLoginCallback implements ThirdPartyLogin.Callback {

    private LiteAccountActivity activity;

    public LiteThirdLoginCallback(LiteAccountActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onLoginStart() {
        // The loading dialog is shown with a null message.
        activity.showLoading((String) null);
    }

    @Override
    public void onLoginEnd() {
        activity.dismissLoadingDialog();
    }

    /**
     * Leaves the activity open when no user is logged in, so the user stays on the current login
     * screen after a failure.
     */
    private void finishIfLoggedIn() {
        if (LoginManager.getInstance().isLoggedIn()) {
            activity.finish();
        }
    }

    @Override
    public void onLoginFailed(int snsType) {
        ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_sns_login_fail,
                activity.getString(PassportHelper.getSnsTitleRes(snsType))));

        // Type 15 reopens the SMS login dialog instead of closing anything; every other type only
        // closes the activity if a user is already logged in.
        if (snsType == 15) {
            LiteSmsLoginDialog.showDialog(activity);
            com.iqiyi.passportsdk.util.LogBuffer.log("LiteThirdLoginContractView-->", "mobile login failed,so jump to sms page");
        } else {
            finishIfLoggedIn();
        }
    }

    @Override
    public void onLoginSuccess(int snsType) {
        if (snsType == 15) {
            PassportPingback.sendPingback("pssdkhf-ocscs");
        } else {
            // These tags are written by LiteReSnsLoginDialog just before it starts a WeChat or QQ
            // login, which marks this success as a re-login.
            String currentPage = LoginPrefs.getLoginTag();
            if ("TAG_RE_WEIXIN_LOGIN".equals(currentPage) || "TAG_RE_QQ_LOGIN".equals(currentPage)) {
                PassportPingback.sendPingback("pssdkhf-tp2scs");
            } else {
                PassportPingback.sendPingback("pssdkhf-tpscs");
            }
        }

        // Both stores now hold the new type. For example, type 29 is saved as the int 29 and the
        // tag "29", replacing any "TAG_RE_..." value left by the re-login dialog.
        VipUtils.setLoginType(snsType);
        LoginPrefs.setLoginTag(String.valueOf(snsType));

        ToastUtils.showToast(activity, activity.getString(AccountResources.string.psdk_login_success));

        // The false argument is passed to the fingerprint guide registration on every successful
        // login.
        FingerLoginHelper.registerFingerGuide(activity, false);

        finishIfLoggedIn();
    }

    @Override
    public void onSetupAccount() {
        PassportHelper.dismissLoading(activity);

        Bundle passportBundle = new Bundle();
        passportBundle.putBoolean("isSetPrimaryDevice", false);
        // Account page 9 is opened without the bundle built above, and the activity is then
        // finished.
        PassportHelper.toAccountActivity(activity, 9);

        activity.finish();
    }

    @Override
    public void onNavigateToSecurity() {
        PassportHelper.dismissLoading(activity);
        PassportHelper.toAccountActivity(activity, 29);

        activity.finish();
    }

    @Override
    public void onLoginGuard(final String uid) {
        PassportHelper.dismissLoading(activity);
        // Cancel keeps the current screen unless a user is already logged in; OK sets the guard
        // page tag, opens account page 11 and finishes the activity.
        ConfirmDialog.createConfirmDialog(activity, uid, activity.getString(AccountResources.string.psdk_btn_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishIfLoggedIn();
                    }
                }, activity.getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginManager.getInstance().setLoginPageTag("accguard_unprodevlogin_QR");
                        PassportHelper.toAccountActivity(activity, 11, false, -1);
                        activity.finish();
                    }
                });
    }

    @Override
    public void onSecureLoginRequired() {
        PassportHelper.dismissLoading(activity);

        // Secure login is switched on with its checked flag cleared before page 16 opens, so that
        // page starts unchecked.
        LoginManager.getInstance().setSecureLogin(true);
        LoginManager.getInstance().setSecureLoginChecked(false);

        PassportHelper.toAccountActivity(activity, 16);

        activity.finish();
    }

    @Override
    public void onLoginError(String code, String message) {
        PassportHelper.dismissLoading(activity);
        // The activity is closed only after the error dialog is dismissed, and only if a user is
        // logged in.
        ConfirmDialog.showErrorDialog(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finishIfLoggedIn();
            }
        });
    }

    /**
     * shows a dialog that either closes the login or continues it
     *
     * @param uname uname
     * @param uid   uid
     */
    @Override
    public void onLoginDialogShow(String uname, String uid) {
        PassportHelper.dismissLoading(activity);
        // The OK button closes the activity if a user is logged in; the register button hands off
        // to RegisterLoginHelper.confirmRegister.
        ConfirmDialog.showChoiceDialog(activity, activity.getString(AccountResources.string.psdk_login_or_register),
                activity.getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIfLoggedIn();
            }
        }, activity.getString(AccountResources.string.psdk_phone_register), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterLoginHelper.getInstance().confirmRegister(activity);
            }
        });
    }
}
