/*
 * Completes a register-then-login flow for a BaseAccountActivity. confirmRegister logs in with the
 * stored user name and fingerprint key through LoginHelper.tokenLogin. On success, submitRegister
 * verifies the resulting token; on failure the error code picks a dialog, a result code or
 * environment-based routing. Each callback dismisses the loading dialog before acting. Several
 * failure paths finish the activity when it is a WXLoginActivity.
 */
package com.iqiyi.pui.outer.helper;

import android.app.Activity;
import android.content.DialogInterface;

import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.velreren.wxentry.WXLoginActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class RegisterLoginHelper {
    private static final RegisterLoginHelper instance = new RegisterLoginHelper();

    public static RegisterLoginHelper getInstance() {
        return instance;
    }

    private RegisterLoginHelper() {
    }

    public void confirmRegister(final BaseAccountActivity activity) {
        LogBuffer.log("RegisterLoginHelper--->","confirm register");
        // The loading dialog shown here is dismissed first in each of the three callbacks below.
        activity.showLoading((String) null);

        String uname = LoginManager.getInstance().getUserName();
        // The password argument for tokenLogin is the fingerprint key, not a typed password.
        String pwd = LoginHelper.getInstance().getFingerprintKey();
        LoginHelper.getInstance().tokenLogin(uname, pwd, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // onSuccess carries no token, so it is read from LoginManager after the login.
                String token = LoginManager.getInstance().getToken();
                submitRegister(activity, token);
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingDialog();
                // P00223 routes by the environment check. P00807 sets contact check on and
                // password check off, then reports 6000. P00908 shows the device-guard dialog.
                // P00801 reports 6001. Any other code shows a dismissable dialog with an empty
                // page tag.
                if ("P00223".equals(code)) {
                    handleRegisterResult(activity, "", "", true);
                } else if ("P00807".equals(code)) {
                    LoginManager.getInstance().setContactCheck(true);
                    LoginManager.getInstance().setPasswordCheck(false);
                    activity.handleResultCode(6000, false, false, null);
                    if(activity instanceof WXLoginActivity){
                        activity.finish();
                    }
                } else if ("P00908".equals(code)) {
                    ConfirmDialog.showDeviceLoginGuard(activity, msg, activity.getPageTag());
                } else if ("P00801".equals(code)) {
                    activity.handleResultCode(6001, false, false, null);
                    if(activity instanceof WXLoginActivity){
                        activity.finish();
                    }
                } else {
                    ConfirmDialog.showDismissableDialog(activity, msg, code,"", new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(activity instanceof WXLoginActivity){
                                activity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                if(activity instanceof WXLoginActivity){
                    activity.finish();
                }
            }
        });
    }

    private void submitRegister(final BaseAccountActivity activity, String token) {
        // Loading is shown again because each caller dismissed it before getting here.
        activity.showLoading((String) null);
        PassportCore.verifyAuthToken(token, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                DeviceUtils.recordLastLogin("RegisterLoginHelper--->");
                // On success, finger registration runs and finishes the activity, then the
                // register-success pref is set and a toast is shown.
                FingerLoginHelper.registerFingerAndFinish((Activity)activity);
                LoginPrefs.setRegisterSuccess(true);
                ToastUtils.showToastRes(activity, R.string.psdk_phone_my_account_reg_success);
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingDialog();
                // The failure code is sent as a pingback before the dialog appears.
                PassportPingback.sendPsprtEvent(activity.getPageTag(), new String[]{code});
                ConfirmDialog.showDismissableDialog(activity, msg, code, activity.getPageTag(), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(activity instanceof WXLoginActivity){
                            activity.finish();
                        }
                    }
                });
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingDialog();
                PassportPingback.sendStatistic("psprt_timeout", activity.getPageTag());
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                if(activity instanceof WXLoginActivity){
                    activity.finish();
                }
            }
        });
    }

    /**
     * Routing depends only on the activity and the CheckEnvResult stored in LoginManager.
     */
    private void handleRegisterResult(BaseAccountActivity activity, String account, String password, boolean isRegistered) {
        routeAfterLogin(activity);
    }

    private void routeAfterLogin(BaseAccountActivity activity) {
        CheckEnvResult checkEnvResult = LoginManager.getInstance().getCheckEnvResult();
        // With no environment result, nothing happens, and the loading dialog is already gone.
        // Level 0 verifies the stored token. Levels 1 and 2 open the verify page. Level 3 shows
        // the weak-password tip. Any other level does nothing.
        if (checkEnvResult == null) {
            return;
        }

        switch (checkEnvResult.getLevel()) {
            case 0:
                routeToAccount(activity);
                return;
            case 1:
            case 2:
                routeToPhoneLogin(activity, checkEnvResult.getAuthType());
                return;
            case 3:
                showWeakPasswordTip(activity);
                return;
            default:
        }
    }

    private void routeToAccount(BaseAccountActivity activity) {
        String token = LoginManager.getInstance().getToken();
        submitRegister(activity, token);
    }

    private void routeToPhoneLogin(BaseAccountActivity activity,int authType) {
        openVerifyPage(activity);
    }

    private void openVerifyPage(BaseAccountActivity activity) {
        String authToken = LoginHelper.getInstance().getAuthToken();
        // The fingerprint key is cleared before the verify page opens with the auth token read
        // just before.
        LoginHelper.getInstance().setFingerprintKey(null);
        PassportHelper.startVerifyPage(activity, null, 30003, authToken, 37);
    }

    private void showWeakPasswordTip(final BaseAccountActivity activity) {
        // Exit dialog with the level-3 password message. A WXLoginActivity is finished when the
        // dialog is dismissed.
        ConfirmDialog.showExitDialog(activity, activity.getString(R.string.psdk_inspect_pwd_level3), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(activity instanceof WXLoginActivity){
                    activity.finish();
                }
            }
        });
    }
}
