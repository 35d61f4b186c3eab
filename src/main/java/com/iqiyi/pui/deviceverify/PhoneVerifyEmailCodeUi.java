/*
 * Lets a user pass a device check by typing a code sent to their email, then moves on according to
 * the page action it was opened with. Its fields come from the host activity's extra data on a
 * first start, or from the saved bundle after recreation; both use the keys written in
 * onSaveInstanceState. An SmsCodeViewHolder drives the code boxes and calls back into
 * onVerifyClick and onResendClick. Verification goes through PassportNetApi.verifyCenterLogin and
 * resending through verifyCenterCheck, each with a DeviceCallback that ignores results once the
 * fragment is no longer added. A CountDownHandler drives the resend button through onTick and
 * onFinish.
 */
package com.iqiyi.pui.deviceverify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.login.sms.CountDownHandler;
import com.iqiyi.login.sms.SmsCodeViewHolder;
import com.iqiyi.login.sms.SmsLoginCallback;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.util.DisplayFormat;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.inspection.AccountVerifier;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.pui.page.PhoneBasePageFragment;

import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.AccountResources;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * Page - 邮箱验证码设备校验页面
 */
public class PhoneVerifyEmailCodeUi extends PhoneBasePageFragment implements SmsLoginCallback, CountDownHandler.CountdownListener {

    /**
     * Created in onViewCreated before any other step; every callback and error path dereferences
     * it, so nothing here may run before initViewHolder.
     */
    private SmsCodeViewHolder viewHolder;
    /**
     * Built with this fragment as its listener, so its callbacks land in onTick and onFinish.
     */
    private CountDownHandler handler = new CountDownHandler(this);

    private String email;
    /**
     * Rebuilt on each verify click by joining the box texts in order; boxes holding 1,2,3,4,5,6
     * give 123456.
     */
    private String verifyCode;

    /**
     * Chooses the rpage name and the success branch: 8 or 11 open modify password, 6, 2 or 7 with
     * inspectFlag take the re-inspection paths, 9 checks account status, and any other value only
     * shows the success toast.
     */
    private int pageAction;
    private String phoneNumber;
    private String areaCode;
    private boolean inspectFlag;
    /**
     * Read only for actions 2 and 7, where true calls AccountVerifier.startVerification directly
     * instead of opening the bind or change phone page.
     */
    private boolean fromSecondInspect;
    private String hiddenPhoneNum;

    @Override
    protected int getLayoutId() {
        return AccountResources.layout.psdk_verify_email_code;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending message 1, the same message initTipText and resendCode send, so it is
        // not handled after the view is gone.
        handler.removeMessages(1);
    }

    @Override
    public void onTick(int time) {
        // Shows the remaining seconds through a format string and keeps the button disabled for
        // the whole countdown.
        viewHolder.sendCodeButton.setText(hostActivity.getString(AccountResources.string.psdk_modify_pwd_emailsent_retip, time));
        viewHolder.sendCodeButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        viewHolder.sendCodeButton.setText(AccountResources.string.psdk_bind_phone_number_get_verify_code);
        // Re-enabling here is what lets onResendClick be triggered again.
        viewHolder.sendCodeButton.setEnabled(true);
    }

    private void initViewHolder() {
        viewHolder = new SmsCodeViewHolder(rootView, this);
    }

    /**
     * Used for server errors during verification. The box lines are reset at once, but the typed
     * code is cleared and the rCode pingback is sent only when the user taps OK in the modal
     * dialog.
     */
    public void showErrorDialog(String msg, final String rCode) {
        viewHolder.remainingCode = null;
        // 错误后将验证码表框重置为  "等待时间结束" 时的状态
        for (View v : viewHolder.lineViews) {
            v.setEnabled(true);
            v.setSelected(true);
        }

        ConfirmDialog.showMessageDialog(hostActivity, msg, hostActivity.getString(AccountResources.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rCode != null) {
                    // A null rCode sends no pingback; otherwise the code goes out with a fixed 1/1
                    // entry.
                    PassportPingback.sendPsprtEvent(getRpage(), new String[]{rCode, "1/1"});
                }
                // 清空验证码框
                viewHolder.currentIndex = 0;
                viewHolder.getCurrentBox().requestFocus();
                for (TextView et : viewHolder.codeBoxes) {
                    et.setText(null);
                }
                viewHolder.isClearing = true;
                // isClearing is raised before the holder's clearRunnable is posted 650 ms later on
                // its clearHandler; both belong to SmsCodeViewHolder.
                viewHolder.clearHandler.postDelayed(viewHolder.clearRunnable, 650);
            }
        });
    }

    /**
     * Same reset as showErrorDialog, but it does not block: a toast replaces the dialog, and the
     * pingback and box clearing happen at once. The network-error path of verifyCode passes a null
     * rCode, so no code pingback is sent there.
     */
    public void showErrorAndReset(String msg, String rCode) {
        viewHolder.remainingCode = null;
        // 错误后将验证码表框重置为  "等待时间结束" 时的状态
        for (View v : viewHolder.lineViews) {
            v.setEnabled(true);
            v.setSelected(true);
        }
        ToastUtils.showToast(hostActivity, msg);

        if (rCode != null) {
            PassportPingback.sendPsprtEvent(getRpage(), new String[]{rCode, "1/1"});
        }
        viewHolder.currentIndex = 0;
        viewHolder.getCurrentBox().requestFocus();
        for (TextView et : viewHolder.codeBoxes) {
            et.setText(null);
        }
        viewHolder.isClearing = true;
        viewHolder.clearHandler.postDelayed(viewHolder.clearRunnable, 650);
    }

    @Override
    public void showKeyboard(View v) {
        // The cast relies on the view holder passing only EditText boxes.
        PassportHelper.showKeyboard((EditText) v, hostActivity);
    }

    @Override
    public void onVerifyClick() {
        viewHolder.remainingCode = null;
        //显示等待
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        // Reset before joining, so digits from a previous attempt never prefix the new code.
        verifyCode = "";
        for (EditText et : viewHolder.codeBoxes) {
            verifyCode += et.getText().toString();
        }
        verifyCode();
    }

    @Override
    public void onResendClick() {
        PassportPingback.sendEvent("iv_resent", getRpage());
        resendCode();
    }

    private void initTipText(Bundle savedInstanceState) {

        // Html.fromHtml lets the format string wrap the masked email in markup.
        viewHolder.phoneText.setText(Html.fromHtml(buildTipText()));
        // 单独启动倒计时
        handler.sendEmptyMessage(1);
        // Cleared after the countdown message is sent; this runs on every view creation,
        // recreation included.
        viewHolder.remainingCode = null;
    }

    private String buildTipText() {
        String tip;
        // Only the value DisplayFormat.maskEmail returns is shown, not the stored address.
        tip = DisplayFormat.maskEmail(email);
        return String.format(getString(AccountResources.string.psdk_modify_pwd_emailsent_text2), tip);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys are read back in onViewCreated and readArguments, so after recreation the
        // page restores its flow without the host's extra data. The typed code is not saved.
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("email", email);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void navigateToModifyPwd() {
        Bundle bundle = new Bundle();
        // Forces KEY_INSPECT_FLAG to true whatever this page's own flag was, and forwards
        // pageAction, phone and area code.
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", pageAction);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("areaCode", areaCode);
        hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_APPLY.ordinal(), true, bundle);
    }

    private void navigateToBindPhone() {
        Bundle bundle = new Bundle();
        // Fixed at 2 rather than pageAction; this is only called from the pageAction 2 branch, so
        // the values match.
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        hostActivity.showPageWithData(AccountPage.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    private void navigateToChangePhone() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        // Fixed at 7; only the pageAction 7 branch calls this.
        bundle.putInt("page_action_vcode", 7);
        hostActivity.showPageWithDataDefault(AccountPage.CHANGE_PHONE.ordinal(), bundle);
    }

    private void verifyCode() {
        DeviceCallback callback = new DeviceCallback() {
            @Override
            public void onSuccess() {
                // The request can finish after the user has left, and every step below uses
                // hostActivity, getRpage or views.
                if (!isAdded()) {
                    return;
                }
                PassportHelper.hideKeyboard(hostActivity);
                // Message 2 is sent on success and on both failure paths of verification.
                handler.sendEmptyMessage(2);
                ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_phone_my_account_vcode_success);

                // 跳转修改密码
                if (pageAction == 8
                        ||
                        pageAction == 11) {
                    hostActivity.dismissLoadingDialog();
                    navigateToModifyPwd();
                }
                else if (pageAction == 6
                        &&
                        inspectFlag) {
                    //复检成功 设置主设备
                    AccountVerifier.setMainDevice(hostActivity,
                            hiddenPhoneNum,
                            pageAction,
                            phoneNumber,
                            areaCode,
                            email,
                            false,
                            getRpage());


                } else if (pageAction == 2 /*复检- 绑定手机号*/
                        &&
                        inspectFlag) {
                    /**
                     * 二次验证 直接同步二次验证
                     */
                    if (fromSecondInspect) {
                        AccountVerifier.startVerification(hostActivity,
                                hiddenPhoneNum,
                                phoneNumber,
                                areaCode,
                                pageAction,
                                false,
                                getRpage());
                    } else {
                        // Local navigation is the only case where this branch dismisses the
                        // loading dialog itself.
                        hostActivity.dismissLoadingDialog();
                        navigateToBindPhone();
                    }
                } else if (pageAction == 7 /*复检- 修改手机号*/
                        &&
                        inspectFlag) {
                    /**
                     * 二次验证 直接同步二次验证
                     */
                    if (fromSecondInspect) {
                        AccountVerifier.startVerification(hostActivity,
                                hiddenPhoneNum,
                                phoneNumber,
                                areaCode,
                                pageAction,
                                false,
                                getRpage());
                    } else {
                        hostActivity.dismissLoadingDialog();
                        navigateToChangePhone();
                    }
                } else if (pageAction == 9) {
                    // Action 9 continues into a code login and account bind for the stored phone.
                    checkAccountStatus(areaCode, phoneNumber);
                }

            }

            @Override
            public void onError(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // This pingback carries the bare server code, apart from the 1/1 pingback sent
                // when the dialog is confirmed.
                PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
                handler.sendEmptyMessage(2);
                showErrorDialog(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendEvent("", getRpage());
                handler.sendEmptyMessage(2);
                String errorMsg = getString(AccountResources.string.psdk_tips_network_fail_and_try);
                // A null rCode skips the code pingback, and the boxes are cleared at once so the
                // user can retype.
                showErrorAndReset(errorMsg, null);
            }
        };

        // verifyCode holds the joined box text built in onVerifyClick.
        PassportNetApi.verifyCenterLogin(verifyCode, callback);

    }

    /**
     * Calls PhoneBindHelper.loginWithCode for the phone. On success the same helper instance binds
     * the account with the area code and phone. On failure the loading dialog is dismissed, and a
     * non-empty code shows the server message in a dialog. An empty or null code shows the network
     * toast instead.
     */
    private void checkAccountStatus(String areaCode, String phoneNumber) {
        PhoneBindHelper phoneBindHelper = new PhoneBindHelper();
        ResultListener2 retryListener = new ResultListener2() {
            @Override
            public void onSuccess(String newPhone) {
                phoneBindHelper.bindAccountWith(hostActivity, areaCode, phoneNumber);
            }

            @Override
            public void onFailed(String code, String error) {
                hostActivity.dismissLoadingDialog();
                if (!TextUtils.isEmpty(code)) {
                    ConfirmDialog.showErrorDialog((Activity) hostActivity, error, (DialogInterface.OnDismissListener) null);
                } else {
                    ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
                }
            }
        };

        phoneBindHelper.loginWithCode(areaCode, phoneNumber, retryListener);
    }

    private void resendCode() {
        // Message 1 is sent together with the loading dialog, before the request is made, not
        // after the send succeeds.
        hostActivity.showLoading(hostActivity.getString(AccountResources.string.psdk_loading_wait));
        handler.sendEmptyMessage(1);
        // The resend uses the refresh token and fingerprint key from LoginHelper, not the email,
        // and its result lands in sendCodeCallback.
        PassportNetApi.verifyCenterCheck(LoginHelper.getInstance().getRefreshToken(), LoginHelper.getInstance().getFingerprintKey(), sendCodeCallback);
    }

    /**
     * Kept as a field so every resend passes the same instance; each branch first checks isAdded
     * before touching the host or views.
     */
    private DeviceCallback sendCodeCallback = new DeviceCallback() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_phone_email_code_send_success);
            // 清空six box 输入焦点重置
            viewHolder.currentIndex = 0;
            for (TextView et : viewHolder.codeBoxes) {
                et.setText(null);
            }
            PassportHelper.showKeyboard(viewHolder.getCurrentBox(), hostActivity);
        }

        @Override
        public void onError(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getRpage(), new String[]{code});
            handler.sendEmptyMessage(2);
            // Unlike verification errors, send errors leave the typed boxes as they are.
            ConfirmDialog.showDismissableDialog(hostActivity, msg, code, getRpage(), null);
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            handler.sendEmptyMessage(2);
            PassportPingback.sendEvent("", getRpage());
            ToastUtils.showToastRes(hostActivity, AccountResources.string.psdk_tips_network_fail_and_try);
        }

    };

    @Override
    protected String getRpage() {
        // Action 9 also depends on login state, checked online first, then al. Actions 2, 6, 7 and
        // 11, and any unlisted value, fall through to bn_input_verification.
        if (pageAction == 5) {
            return "resl_input_verification";
        } else if (pageAction == 4) {
            return "sl_input_verification";
        } else if (pageAction == 1) {
            return "input_verification";
        } else if (pageAction == 3) {
            return "";

        } else if (pageAction == 9) {
            if (LoginManager.getInstance().isOnlineLogin()) {
                return "ol_verification_sms";
            } else if (LoginManager.getInstance().isAlLogin()) {
                return "al_verification_sms";
            } else {
                return "input_verification_phone";
            }


        } else if (pageAction == 8) {
            return "al_findpwd_input_verification";
        }
        return "bn_input_verification";
    }

    @Override
    protected String getPageName() {
        return "PhoneVerifyEmailCodeUI";
    }

    private void readArguments() {
        Object data = hostActivity.getExtraData();
        // When the extra data is not a Bundle, every field keeps its default of null, 0 or false.
        // pageAction 0 then takes the fallback rpage and matches no success branch.
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            // getInt yields 0 when the key is missing, which has the same effect as no Bundle.
            pageAction = bundle.getInt("page_action_vcode");
            email = bundle.getString("email");
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
            inspectFlag = bundle.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
            hiddenPhoneNum = bundle.getString("psdk_hidden_phoneNum");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A null savedInstanceState means a first start, so arguments come from the host;
        // otherwise the bundle from onSaveInstanceState is used.
        if (savedInstanceState == null) {
            readArguments();
        } else {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            email = savedInstanceState.getString("email");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
        }
        // The order matters: the view holder must exist before initTipText and
        // scheduleInitialDisplay use it.
        initViewHolder();
        initTipText(savedInstanceState);
        scheduleInitialDisplay();
        initPage();
    }

    private void scheduleInitialDisplay() {
        // The keyboard is shown 100 ms after this is posted on the current box, not directly
        // inside onViewCreated.
        viewHolder.getCurrentBox().postDelayed(new Runnable() {
            @Override
            public void run() {
                PassportHelper.showKeyboard(viewHolder.getCurrentBox(), hostActivity);
            }
        }, 100L);
    }
}
