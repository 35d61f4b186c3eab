package com.iqiyi.pui.inspection;

import android.os.Bundle;

import com.iqiyi.passport.api.UserInfoHelper;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.SmsCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceState;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.AccountUiManager;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.util.LoginTypeMapper;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AnimatableBaseActivity;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.base.PuiPresenterActivity;

/**
 * The account verification steps the phone pages share: a code texted to the phone for its
 * code page, setting this device as the account's main device, and the end of a passed device
 * check.
 */
public class AccountVerifier {

    public static void startVerification(PuiPresenterActivity activity, String token, String phoneNumber,
                                         String areaCode, int pageAction, boolean showLoading, String rpage) {
        startVerificationWithCallback(activity, token, phoneNumber, areaCode, pageAction, showLoading, rpage, null);
    }

    /**
     * Texts the phone a code for the page action. With a callback the page goes on with its own
     * flow; without one the code page opens, which does the action with the code (a change of
     * phone moves the account, a bind binds the phone). token is what the caller holds (an
     * operator token or the masked phone); the code stands for it, so it is not sent.
     */
    public static void startVerificationWithCallback(final PuiPresenterActivity activity, String token,
                                                     final String phoneNumber, final String areaCode,
                                                     final int pageAction, boolean showLoading,
                                                     final String rpage, final VerifyCallback callback) {
        if (showLoading) {
            activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        }
        LoginHelper.getInstance().requestLogin(LoginTypeMapper.mapLoginType(pageAction), phoneNumber, areaCode,
                new SmsCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoadingDialog();
                        ToastUtils.showToastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
                        if (callback != null) {
                            callback.onComplete();
                            return;
                        }
                        Bundle params = new Bundle();
                        params.putString("phoneNumber", phoneNumber);
                        params.putString("areaCode", areaCode);
                        params.putInt("page_action_vcode", pageAction);
                        activity.showPageWithData(AccountPage.VERIFY_SMS_CODE.ordinal(), params);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        activity.dismissLoadingDialog();
                        ConfirmDialog.showInfoDialog(activity, msg, code, rpage);
                    }

                    @Override
                    public void onNetworkError() {
                        activity.dismissLoadingDialog();
                        ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }

    public static void setMainDevice(AnimatableBaseActivity activity, String hiddenPhoneNum, int pageAction,
                                     String phoneNumber, String areaCode, String email, boolean needLogin,
                                     String rpage) {
        setMainDeviceWithCallback(activity, hiddenPhoneNum, pageAction, phoneNumber, areaCode, email, needLogin,
                rpage, null);
    }

    /**
     * Sets this device as the main device of the account (the masked phone names the account).
     * On success the callback goes on with the page's flow; without one the success dialog shows.
     * A failure shows the server's message.
     */
    public static void setMainDeviceWithCallback(final AnimatableBaseActivity activity, String hiddenPhoneNum,
                                                 int pageAction, final String phoneNumber, final String areaCode,
                                                 String email, boolean needLogin, String rpage,
                                                 final VerifyCallback callback) {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        AccountUiManager.getInstance().showDialog(hiddenPhoneNum, new DeviceCallback() {
            @Override
            public void onSuccess() {
                activity.dismissLoadingDialog();
                // This device is the primary one now: the cached device info is read again where it is
                // next needed (the account home's protect rows), as the success dialog's dismiss does.
                MdeviceState.getInstance().setMdeviceInfo(null);
                if (callback != null) {
                    callback.onComplete();
                } else {
                    AccountUiManager.getInstance().showAccountDialog(activity, phoneNumber, areaCode);
                }
            }

            @Override
            public void onFailed(String code, String msg) {
                activity.dismissLoadingDialog();
                if (msg == null || msg.length() == 0) {
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                } else {
                    ToastUtils.showToast(activity, msg);
                }
            }

            @Override
            public void onNetworkError() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
            }

            @Override
            public void onError() {
                onNetworkError();
            }
        });
    }

    /**
     * The device check for the phone passed, so the account's phone stands as the server now has
     * it: the user info is fetched again and the page ends with the bind (or change) message.
     */
    public static void checkAndBindPhone(final BaseAccountActivity activity, String token, final boolean isBind) {
        activity.showLoading(activity.getString(R.string.psdk_loading_wait));
        com.iqiyi.login.cookie.LoginManager.getInstance().fetchUserInfo(UserInfoHelper.getUserId(), new DeviceCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFailed(String code, String msg) {
                finish();
            }

            @Override
            public void onNetworkError() {
                finish();
            }

            @Override
            public void onError() {
                finish();
            }

            private void finish() {
                activity.dismissLoadingDialog();
                ToastUtils.showToastRes(activity, isBind ? R.string.psdk_phone_my_account_bind_success
                        : R.string.psdk_account_changephone_setsuccuss);
                activity.finish();
            }
        });
    }
}
