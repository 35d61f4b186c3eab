/*
 * Runs a phone risk-verification step and routes the user by the auth type stored in
 * LoginManager's check-environment result. requestPhoneVerify keeps the request values and calls
 * the verify-center init endpoint. A card result with the "A00000" name may first store account
 * info and an auth token in the LoginHelper singleton. dispatchByAccountState then sends an SMS,
 * runs a device check, opens a verify page with request code 100, 101 or 102, routes to an inspect
 * page through the activity's handleResultCode, or runs the caller's callback. The host forwards
 * results from that page to handleActivityResult, which stores the returned token and continues by
 * request code.
 */
package com.iqiyi.pui.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.iqiyi.passportsdk.bean.CardInfo;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.helper.SmsSendCallback;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

public class PhoneVerifyFlow {
    /**
     * areaCode, phoneNumber, email and actionVcode hold the values of the latest
     * requestPhoneVerify call; the inspect bundles and the second-inspect path read them back
     * later instead of taking parameters.
     */
    private String areaCode;
    private String phoneNumber;
    private String email;
    private String token;
    private int actionVcode;
    private BaseAccountActivity ui;
    /**
     * Passed to PassportHelper.startVerifyPage together with the request code that
     * handleActivityResult later switches on.
     */
    private Fragment fragment;

    public PhoneVerifyFlow(BaseAccountActivity baseAccountActivity, Fragment fragment) {
        ui = baseAccountActivity;
        this.fragment = fragment;
    }

    /**
     * Nulls the singleton state this flow reads (tokens, fingerprint key, session id and check-env
     * result), so a new entrance cannot reuse values left by an earlier attempt.
     */
    public void clearLoginData() {
        LoginHelper.getInstance().setRefreshToken(null);
        LoginHelper.getInstance().setAuthToken(null);
        LoginHelper.getInstance().setFingerprintKey(null);
        LoginHelper.getInstance().setSessionId(null);
        LoginManager.getInstance().setCheckEnvResult(null);
    }

    /**
     * The callback is only run when the dispatched auth type is 8; every other path ends in a
     * dialog, toast, page change or nothing.
     */
    public void requestPhoneVerify(String areaCode, String phoneNumber, String email, int actionVcode, DefaultSendCallback callback) {
        this.areaCode = areaCode;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.actionVcode = actionVcode;
        // failures also continue with the account state dispatch
        PassportNetApi.verifyCenterInit(phoneNumber, areaCode, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleCardInfo((CardInfo) data);
            }

            @Override
            public void onFailure(Object data) {
                dispatchByAccountState(callback);
            }

            // Only a card named "A00000" stores account info and a token. For example, a check-env
            // level of 2 with auth type 3 stores the icon URL as auth token, while level 2 with
            // auth type 2 stores the plain URL. Both branches still dispatch.
            public void handleCardInfo(CardInfo cardInfo) {
                if ("A00000".equals(cardInfo.getName())) {
                    //保存用户数据
                    LoginHelper.getInstance().setAccountInfo(cardInfo);
                    //保存token
                    CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
                    if (result != null && result.getLevel() == 2 && result.getAuthType() == 3) {
                        LoginHelper.getInstance().setAuthToken(cardInfo.getIconUrl());
                    } else {
                        LoginHelper.getInstance().setAuthToken(cardInfo.getUrl());

                    }
                    // Clearing the fingerprint key means the following SMS or device-check request
                    // goes out without one until saveToken stores a fresh key.
                    LoginHelper.getInstance().setFingerprintKey(null);
                    PhoneVerifyFlow.this.dispatchByAccountState(callback);
                } else {
                    PhoneVerifyFlow.this.dispatchByAccountState(callback);
                }

            }
        });

    }

    private void runCallback(DefaultSendCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Auth types 1, 6 and 7 send an SMS. Types 2, 3 and 9 open the verify page with request codes
     * 101, 100 and 102 when an auth token exists, and otherwise fall back to SMS. Type 4 opens the
     * alternate phone inspect, 5 runs the device check and 8 runs the callback. Any other value
     * does nothing and leaves the loading dialog as it is.
     */
    private void dispatchByAccountState(DefaultSendCallback callback) {
        int authType = LoginManager.getInstance().getCheckEnvResult().getAuthType();
        switch (authType) {
            case 1:
            case 6:
            case 7:
                requestLoginCode(false);
                break;
            case 2:
                String token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    // The page branches dismiss the loading dialog here; the SMS and device-check
                    // branches leave it for their callbacks to dismiss.
                    ui.dismissLoadingDialog();
                    jumpToPage(ui, LoginTypeMapper.mapLoginType(actionVcode), 101, fragment, token);
                } else {
                    requestLoginCode(false);
                }
                break;
            case 3:
                token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    ui.dismissLoadingDialog();
                    jumpToPage(ui, LoginTypeMapper.mapLoginType(actionVcode), 100, fragment, token);
                } else {
                    requestLoginCode(false);
                }
                break;
            case 4:
                ui.dismissLoadingDialog();
                gotoInspectPhoneAlt();
                break;
            case 5:
                requestVerifyCode(false);
                break;
            case 8:
                runCallback(callback);
                break;
            case 9:
                token = LoginHelper.getInstance().getAuthToken();
                if (!TextUtils.isEmpty(token)) {
                    ui.dismissLoadingDialog();
                    jumpToPage(ui, LoginTypeMapper.mapLoginType(getActionVcode()), 102, fragment, token);
                } else {
                    requestLoginCode(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Used for request code 102; unlike the dispatch path, it shows the loading dialog itself.
     */
    private void resendVerifyCode() {
        requestVerifyCode(true);
    }

    /**
     * Sends the stored refresh token and fingerprint key. verifyCallback dismisses the loading
     * dialog whatever the outcome.
     */
    private void requestVerifyCode(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            ui.showLoading(ui.getString(R.string.psdk_loading_wait));
        }
        PassportNetApi.verifyCenterCheck(LoginHelper.getInstance().getRefreshToken(), LoginHelper.getInstance().getFingerprintKey(), verifyCallback);
    }

    /**
     * loginCallback handles success, over-limit, failure and network error, and each of them
     * dismisses the loading dialog.
     */
    private void requestLoginCode(boolean showLoadingDialog) {
        if (showLoadingDialog) {
            ui.showLoading(ui.getString(R.string.psdk_loading_wait));
        }
        PassportNetApi.sendVerifySms(getPhoneNumber(), LoginHelper.getInstance().getRefreshToken(), LoginHelper.getInstance().getFingerprintKey(), getAreaCode(), loginCallback);
    }

    /**
     * The ui and fragment parameters shadow the fields. pageAction is the mapped login type, and
     * action is the request code that comes back in handleActivityResult.
     */
    private void jumpToPage(BaseAccountActivity ui, int pageAction, int action, Fragment fragment, String token) {
        PassportHelper.startVerifyPage(ui, fragment, action, token, pageAction);
    }

    private void gotoPhoneInspect() {
        Bundle data = new Bundle();
        data.putString("phoneNumber", getPhoneNumber());
        data.putString("areaCode", getAreaCode());
        data.putBoolean("KEY_INSPECT_FLAG", true);
        data.putInt("page_action_vcode", getActionVcode());
        // Result code 6003 together with the inspect flag and the action code tells the host which
        // page to open next.
        ui.handleResultCode(6003, true, false, data);
    }

    private void gotoEmailInspect() {
        Bundle data = new Bundle();
        data.putBoolean("KEY_INSPECT_FLAG", true);
        data.putString("email", getEmail());
        data.putInt("page_action_vcode", getActionVcode());
        ui.handleResultCode(6002, true, false, data);
    }

    /**
     * Carries the same bundle as gotoPhoneInspect but clears LoginManager's need-inspect flag
     * first and uses result code 6004.
     */
    private void gotoInspectPhoneAlt() {
        Bundle data = new Bundle();

        data.putString("phoneNumber", getPhoneNumber());
        data.putString("areaCode", getAreaCode());
        data.putBoolean("KEY_INSPECT_FLAG", true);
        data.putInt("page_action_vcode", getActionVcode());
        LoginManager.getInstance().setNeedInspect(false);
        ui.handleResultCode(6004, true, false, data);

    }

    /**
     * When the intent has no "token" extra, getStringExtra returns null, so the fingerprint key is
     * cleared.
     */
    public void saveToken(Intent intent) {
        String token = intent.getStringExtra("token");
        //保存设备token
        LoginHelper.getInstance().setFingerprintKey(token);
    }

    /**
     * The token is saved before the switch so the SMS and device-check requests it triggers send
     * the new fingerprint key. Request codes other than 100, 101 and 102 only store the token.
     */
    public void handleActivityResult(Intent data, int requestCode, DefaultSendCallback callback) {
        saveToken(data);
        switch (requestCode) {
            case 100:
                handleSecondInspect(callback);
                break;
            case 101:
                requestLoginCode(true);
                break;
            case 102:
                resendVerifyCode();
                break;
            default:
                break;
        }

    }

    /**
     * Only action code 9 continues; for any other code nothing happens and the callback is not
     * run.
     */
    private void handleSecondInspect(DefaultSendCallback callback) {
        if (actionVcode == 9) {
            verifySmsAndSubmit(areaCode, phoneNumber, callback);
        }
    }

    /**
     * A code login success binds the account. A "G00000" failure restarts requestPhoneVerify with
     * action code 9, so the same branches can run again, and it wraps the callback so completion
     * still reaches the caller. A non-empty code shows the message in an exit dialog, and an empty
     * code shows the network toast.
     */
    private void verifySmsAndSubmit(final String areaCode, final String phoneNumber, final DefaultSendCallback callback) {
        ui.showLoading(null);
        //验证验证码
        final PhoneBindHelper helper = new PhoneBindHelper();
        helper.loginWithCode(areaCode, phoneNumber, new ResultListener2() {
            @Override
            public void onSuccess(String token) {
                helper.bindAccountWith(ui, areaCode, phoneNumber);
            }

            @Override
            public void onFailed(String code, String msg) {
                if ("G00000".equals(code)) {
                    //再次风控
                    requestPhoneVerify(areaCode, phoneNumber, email, 9, new DefaultSendCallback() {
                        @Override
                        public void onComplete() {
                            runCallback(callback);
                        }
                    });
                } else {
                    if (!TextUtils.isEmpty(code)) {
                        ui.dismissLoadingDialog();
                        ConfirmDialog.showExitDialog((Activity) ui, msg, (DialogInterface.OnDismissListener) null);
                    } else {
                        ui.dismissLoadingDialog();
                        ToastUtils.showToastRes(ui, R.string.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }


    /**
     * Handles the device check: success opens the email inspect page (result code 6002), failure
     * sends a pingback with the code and shows an info dialog, and a timeout sends a timeout
     * statistic.
     */
    private DeviceCallback verifyCallback = new DeviceCallback() {
        @Override
        public void onSuccess() {
            ui.dismissLoadingDialog();
            //进入邮箱进入页
            gotoEmailInspect();

        }

        @Override
        public void onFailure(String code, String message) {
            ui.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getToken(), new String[]{code});
            ConfirmDialog.showInfoDialog(ui, message, code, getToken());
        }

        @Override
        public void onTimeout() {
            ui.dismissLoadingDialog();
            PassportPingback.sendStatistic("psprt_timeout", getToken());
            ToastUtils.showToastRes(ui, R.string.psdk_tips_network_fail_and_try);

        }
    };
    private SmsSendCallback loginCallback = new SmsSendCallback() {
        @Override
        public void onSuccess() {
            ui.dismissLoadingDialog();
            ToastUtils.showToastRes(ui, R.string.psdk_phone_email_register_vcodesuccess);
            // The keyboard is hidden before the phone inspect page opens.
            PassportHelper.hideKeyboard(ui);
            //跳转手机验证页面
            gotoPhoneInspect();
        }

        // The SMS limit case records the "psprt_P00174" statistic and shows the limit tip as a
        // toast rather than a dialog.
        @Override
        public void onOverLimit() {
            ui.dismissLoadingDialog();
            PassportPingback.sendStatistic("psprt_P00174", getToken());
            ToastUtils.showToast(ui, ui.getString(R.string.psdk_sms_over_limit_tips));
        }

        @Override
        public void onFailure(String code, String message) {
            ui.dismissLoadingDialog();
            ConfirmDialog.showInfoDialog(ui, message, code, "");
        }

        @Override
        public void onNetworkError() {
            ui.dismissLoadingDialog();
            ToastUtils.showToastRes(ui, R.string.psdk_tips_network_fail_and_try);
        }
    };


    public String getPhoneNumber() {
        return phoneNumber;
    }


    public String getAreaCode() {
        return areaCode;
    }

    public String getEmail() {
        return email;
    }

    public int getActionVcode() {
        return actionVcode;
    }

    public String getToken() {
        return token;
    }

}
