/*
 * Completes a WX login for the account UI. handleAuthResult toasts the auth outcome and closes the
 * screen on any failure code, while the listener reacts to the server-side login. Each listener
 * branch first dismisses the loading dialog that onStart showed. It then records success, routes
 * to an account page for onVerifyRequired, onPasswordRequired or onMobileRequired, or shows a
 * dialog. Login type 1 gets extra handling: failure reopens the lite account screen, success hands
 * off to FingerLoginHelper, and pingbacks differ. WX_LOGIN_END and WX_LOGIN_SUCCESS local
 * broadcasts tell other screens the flow has finished.
 */
package com.velreren.wxentry;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLoginListener;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.h.dialog.AccountDialogs;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.outer.helper.RegisterLoginHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class WXLoginActivity extends WXEntryActivityAbstract {
    /**
     * One listener instance, returned by getLoginCallback, is reused for onStart and the login
     * call and keeps a reference to this activity.
     */
    private ThirdPartyLoginListener callback = new ThirdPartyLoginListener() {
        @Override
        public void onStart() {
            showLoading(getString(R.string.psdk_loading_wait));
        }

        @Override
        public void onSuccess() {
            dismissLoadingDialog();

            LoginManager.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
            // Type 1 logins send a click pingback whose block depends on whether LoginPrefs holds
            // the TAG_RE_WEIXIN_LOGIN tag; other logins send the plain success pingback.
            if (loginInfo != null && loginInfo.type == 1) {
                if ("TAG_RE_WEIXIN_LOGIN".equals(LoginPrefs.getLoginTag())) {
                    PassportPingback.sendClickPingback("pssdkhf-tp2scs", LoginManager.getInstance().getRpage());
                } else {
                    PassportPingback.sendClickPingback("pssdkhf-tpscs", LoginManager.getInstance().getRpage());
                }
            } else {
                PassportPingback.sendPingback("mba3rdlgnok_wx");
            }

            // 29 is stored twice: as the SNS login type and, as a string, as the last login type
            // (read back by the re-login offer).
            VipUtils.setStatus(29);
            DeviceUtils.saveLoginType(String.valueOf(29));
            PassportPingback.sendPingback("other_login");

            ToastUtils.showToastRes(WXLoginActivity.this,
                    R.string.psdk_login_success);
            // The account activity opens with action 3 only when the login status is not 1 and the
            // common login type applies; in all cases notifySuccess follows.
            if (VipUtils.getLoginStatus() != 1) {
                if (PassportHelper.isCommonLoginType()) {
                    PassportHelper.toAccountActivity(WXLoginActivity.this, 3);
                }
            }
            WXLoginActivity.this.notifySuccess();
        }

        @Override
        public void onFailure() {
            dismissLoadingDialog();
            ToastUtils.showToastRes(WXLoginActivity.this, R.string.psdk_login_failure);
            // finishLogin may reopen the lite account screen before this activity closes.
            finishLogin();
        }

        @Override
        public void onVerifyRequired() {
            // The end broadcast goes out before routing elsewhere, so screens waiting on the flow
            // can stop; the activity then closes.
            notifyWxLoginEnd();
            dismissLoadingDialog();
            // P00803 leaves a verify token and the account's mail (WeixinLogin), which the H5 device check
            // (action 29, VipUtils.getVerifyMailUrl) reads; as the sns page and LoginDialogPresenter route it.
            PassportHelper.toAccountActivity(WXLoginActivity.this, 29);
            WXLoginActivity.this.finish();
        }

        private void notifyWxLoginEnd() {
            LoginManager.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
            // The end broadcast is skipped only for login type 3; missing login info still sends
            // it.
            if ((loginInfo == null) || (loginInfo.type != 3)) {
                LocalBroadcastManager.getInstance(PassportCore.getApplicationContext())
                        .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
            }
        }

        @Override
        public void onPasswordRequired() {
            notifyWxLoginEnd();
            dismissLoadingDialog();
            PassportHelper.toAccountActivity(WXLoginActivity.this, 9);
            WXLoginActivity.this.finish();
        }

        @Override
        public void onError(String code, String msg) {
            // This branch does not finish the activity itself; the device guard dialog is shown on
            // top of it.
            dismissLoadingDialog();
            ConfirmDialog.showDeviceLoginGuard(WXLoginActivity.this, msg,
                    "accguard_unprodevlogin");
        }

        @Override
        public void onMobileRequired() {
            // Like the password branch, but it broadcasts after dismissing and routes with action
            // 16.
            dismissLoadingDialog();
            notifyWxLoginEnd();
            PassportHelper.toAccountActivity(WXLoginActivity.this, 16);
            WXLoginActivity.this.finish();
        }

        @Override
        public void onWarning(String code, String message) {
            dismissLoadingDialog();
            // The activity closes only when the tips dialog is dismissed. Only message is shown.
            ConfirmDialog.showExitDialog(WXLoginActivity.this, message, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    finish();
                }
            });
        }

        @Override
        public void onPendingAction(String loginName) {
            dismissLoadingDialog();
            // The first listener closes the screen; the second confirms registration and
            // broadcasts WX_LOGIN_END without finishing here.
            AccountDialogs.showRegisterProtocolWithListeners((BaseAccountActivity) WXLoginActivity.this,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RegisterLoginHelper.getInstance().confirmRegister(WXLoginActivity.this);
                            LocalBroadcastManager.getInstance(PassportCore.getApplicationContext())
                                    .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                        }
                    });
        }
    };

    @Override
    protected void handleAuthResult(int errCode) {
        // Every code ends in exactly one toast after the switch, and every code except ERR_OK also
        // calls finishLogin, so only success keeps the screen open for the login callback.
        int msgRes = 0;
        switch (errCode) {
            case BaseResp.ErrCode.ERR_COMM: {
                msgRes = R.string.psdk_auth_exc;
                finishLogin();
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                msgRes = R.string.psdk_auth_canc;
                finishLogin();
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                msgRes = R.string.psdk_auth_err;
                finishLogin();
                break;
            }
            // The literal -6 gets its own message and also ends the login.
            case -6: {
                msgRes = R.string.psdk_auth_package_sign_err;
                finishLogin();
                break;
            }

            case BaseResp.ErrCode.ERR_OK: {
                msgRes = R.string.psdk_auth_ok;
                break;
            }
            // Unknown codes reuse the ERR_COMM message and also end the login.
            default: {
                msgRes = R.string.psdk_auth_exc;
                finishLogin();
                break;
            }
        }
        // For ERR_OK this toast appears before onStart shows the loading dialog.
        ToastUtils.showToastRes(WXLoginActivity.this, msgRes);
    }

    private void finishLogin() {
        LoginManager.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        // Only type 1 logins return to the lite account screen, with action 10; all others just
        // close.
        if ((loginInfo != null && loginInfo.type == 1)) {
            LiteAccountActivity.start(WXLoginActivity.this, 10);
        }
        finish();
    }

    @Override
    protected ThirdPartyLoginListener getLoginCallback() {
        return callback;
    }

    private void notifySuccess() {
        // The success broadcast is sent before FingerLoginHelper runs, so receivers hear of
        // success first.
        LocalBroadcastManager.getInstance(PassportCore.getApplicationContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
        LoginManager.LoginInfo loginInfo = LoginManager.getInstance().getLoginInfo();
        if ((loginInfo != null) && (loginInfo.type == 1)) {
            // Type 1 logins pass the activity to registerFingerAndFinish, yet the finish() below
            // is still called in every case.
            FingerLoginHelper.registerFingerAndFinish(this);
        }
        finish();
    }
}
