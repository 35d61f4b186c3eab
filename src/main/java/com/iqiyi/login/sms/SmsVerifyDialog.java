/*
 * Bottom-sheet dialog where the user types the SMS code sent to a phone number, and that code is
 * then checked. Arguments give the number, area code, verify action and inspect flag.
 * onVerifyClick joins the code boxes into smsCode and either runs verifySms, which turns an
 * accepted code into a login through loginBySms, or hands the action to AccountFlowProxy.
 * Resending goes through setCoverPlayer, which restarts the countdown in timerHandler. A slide
 * verification under request 1505 may be required before a resend. onFinished and initView show
 * and dismiss one shared loading dialog, and most network callbacks return early once the fragment
 * is no longer added.
 */
package com.iqiyi.login.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.accountflow.AccountFlowProxy;
import com.iqiyi.h.dialog.AccountDialogs;
import com.iqiyi.h.dialog.LoadingProgressDialog;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.ui.StatusCodeMapper;
import com.iqiyi.passport.api.PassportClient;
import com.iqiyi.login.cookie.DeviceInfo;
import com.iqiyi.login.cookie.LoginManager;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.passport.util.Logger;
import com.iqiyi.passport.util.PBUtils;
import com.iqiyi.passport.util.PingbackBase;
import com.iqiyi.passport.res.PassportResources.Id;
import com.iqiyi.passport.res.PassportResources.Layout2;
import com.iqiyi.passport.res.PassportResources.Strings;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.callback.VerificationCallback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.pui.dialog2.ThemeHelper;

public class SmsVerifyDialog extends BottomDialogFragment implements SmsLoginCallback, CountDownHandler.CountdownListener {

    public String phoneNumber;
    /**
     * Verify action from the page_action_vcode argument, 0 when absent. Values 4 and 5 check the
     * code in this dialog, 9 selects the ol_verification_sms pingback seat, and any other value
     * goes to AccountFlowProxy.openPage.
     */
    private int verifyAction;
    /**
     * When true, submitPhone sends the code through AccountFlowProxy instead of LoginManager.
     */
    private boolean inspectFlag;
    private String areaCode;
    /**
     * Countdown driver. Message 1 is sent whenever a code is sent or resent and is removed in
     * onDestroyView. Message 2 is sent on failure paths and after submitPhone succeeds. Its ticks
     * arrive in onTick and onFinish.
     */
    public CountDownHandler timerHandler;
    public String smsCode;
    /**
     * Slide-verification token from request 1505, sent with the next resend.
     */
    private String token;
    private SmsCodeViewHolder views;
    private View rootView = null;
    /**
     * Created by the first onFinished and reused afterwards; initView dismisses it.
     */
    private LoadingProgressDialog loadingDialog;

    /**
     * The handler takes this dialog as its listener, so onTick and onFinish can run as soon as
     * message 1 is sent.
     */
    public SmsVerifyDialog() {
        areaCode = "";
        timerHandler = new CountDownHandler(this);
    }

    /**
     * Keeps the resend button disabled and shows the remaining count while the countdown runs.
     * onFinish restores the default label and enables the button.
     */
    @Override
    public void onTick(int remainingTime) {
        views.sendCodeButton.setText(hostActivity.getString(
                Strings.psdk_bind_phone_number_remain_counter, remainingTime));
        views.sendCodeButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        views.sendCodeButton.setText(Strings.psdk_bind_phone_number_get_verify_code);
        views.sendCodeButton.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the slide verification started with request code 1505 in
        // smsCallback.onFailure. The returned token goes along with the
        // resend, so an absent intent resends with a null token.
        if (requestCode == 1505 && resultCode == Activity.RESULT_OK) {
            String verifyToken = null;
            if (data != null) {
                verifyToken = data.getStringExtra("token");
            }
            token = verifyToken;
            setCoverPlayer(true);
        }
    }

    /**
     * The args Bundle must carry the keys that readArguments reads; PhoneVerifyDialog builds it in
     * its success callback.
     */
    public static void showDialog(FragmentManager manager, String tag, Bundle args) {
        SmsVerifyDialog dialog = new SmsVerifyDialog();
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing message 1 keeps the countdown from calling onTick on views that are being torn
        // down.
        timerHandler.removeMessages(1);
    }

    /**
     * Needs rootView inflated first. Back returns to the SMS login dialog, or finishes the
     * activity if the user is already logged in. Close hides the keyboard and finishes the
     * activity.
     */
    private void initViews() {
        views = new SmsCodeViewHolder(rootView, this);
        rootView.findViewById(Id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackBase.sendEvent("psprt_back", getPingbackRseat());
                if (PassportClient.isLoggedIn()) {
                    finishActivity();
                } else {
                    LiteSmsLoginDialog.showDialog(liteActivity);
                }
            }
        });
        rootView.findViewById(Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackBase.sendEvent("psprt_close", getPingbackRseat());
                hideKeyboard(views.getCurrentBox());
                liteActivity.finish();
            }
        });
    }

    /**
     * Resets the code entry after a rejected or failed check. Every box is emptied, focus returns
     * to the first box and the underline views are enabled and selected. After isClearing is set,
     * views.clearRunnable runs 850 ms later.
     */
    public void onVerifyFailed(String msg, String code) {
        views.remainingCode = null;
        for (View line : views.lineViews) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        ToastUtils.showToast(liteActivity, msg);
        views.currentIndex = 0;
        views.getCurrentBox().requestFocus();
        for (TextView box : views.codeBoxes) {
            box.setText(null);
        }
        views.isClearing = true;
        views.clearHandler.postDelayed(views.clearRunnable, 850L);
    }

    /**
     * Arguments take priority, so saved state is read only when readArguments left phoneNumber
     * empty. The masked number is then shown and the countdown is started with message 1.
     */
    private void restoreState(Bundle inState) {
        if (TextUtils.isEmpty(phoneNumber) && inState != null) {
            phoneNumber = inState.getString("phoneNumber");
            areaCode = inState.getString("areaCode");
        }
        views.phoneText.setText(getHeaderHeight());
        timerHandler.sendEmptyMessage(1);
        views.remainingCode = null;
    }

    private String getHeaderHeight() {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    @Override
    public void showKeyboard(View focusedView) {
        super.showKeyboard(focusedView);
    }

    /**
     * Shows loading, then joins the text of every code box in order, so boxes holding 1, 2, 3 and
     * 4 give smsCode 1234. Actions 4 and 5 check the code through verifySms; any other action goes
     * to AccountFlowProxy.openPage with this dialog.
     */
    @Override
    public void onVerifyClick() {
        PingbackBase.sendEvent("iv_sent", getPingbackRseat());
        views.remainingCode = null;
        onFinished();
        smsCode = "";
        for (EditText box : views.codeBoxes) {
            smsCode += box.getText().toString();
        }
        if (verifyAction != 4 && verifyAction != 5) {
            AccountFlowProxy.getInstance().openPage(liteActivity, verifyAction, this);
        } else {
            verifySms();
        }
    }

    /**
     * A resend from the button carries no slide-verification token.
     */
    @Override
    public void onResendClick() {
        setCoverPlayer(false);
    }

    private String getPingbackRseat() {
        if (verifyAction == 9) {
            return "ol_verification_sms";
        }
        return "sl_input_verification";
    }

    /**
     * Handles the answer to a resend. On success it clears the boxes and puts focus and the
     * keyboard on the first one. Errors send message 2 and show a message, except P00223 with an
     * environment level other than 3, which starts slide verification under request 1505.
     */
    private VerificationCallback smsCallback = new VerificationCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            initView();
            ToastUtils.showToastRes(liteActivity, Strings.psdk_phone_email_register_vcodesuccess);
            views.currentIndex = 0;
            showKeyboard(views.getCurrentBox());
            for (TextView box : views.codeBoxes) {
                box.setText(null);
            }
        }

        @Override
        public void onError(String code, String msg) {
            // The pingback is sent before the isAdded check, so the error is recorded even after
            // the dialog has gone.
            PingbackBase.sendEvent(getPingbackRseat(), code);
            if (!isAdded()) return;
            initView();
            timerHandler.sendEmptyMessage(2);
            CheckEnvResult checkEnvResult = DeviceInfo.getInstance().getCheckEnvResult();
            if ("P00223".equals(code) && checkEnvResult.getLevel() != 3) {
                LoginUiHelper.startSlideVerify(liteActivity, SmsVerifyDialog.this,
                        1505, checkEnvResult.getToken(), StatusCodeMapper.mapErrorCode(getExtraHeight()));
                return;
            }
            ToastUtils.showToast(liteActivity, msg);
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) return;
            PingbackBase.sendEvent("psprt_timeout", getPingbackRseat());
            initView();
            timerHandler.sendEmptyMessage(2);
            ToastUtils.showToastRes(liteActivity, Strings.psdk_net_err);
        }

        // P00174: too many codes sent to this phone.
        @Override
        public void onRequireBind() {
            if (!isAdded()) return;
            initView();
            ToastUtils.showToastRes(liteActivity, Strings.psdk_sms_over_limit_tips);
        }
    };

    /**
     * Checks smsCode for a phone-binding step, through AccountFlowProxy when inspectFlag is set
     * and through LoginManager.verifyPhoneNumber otherwise. On success,
     * AccountFlowProxy.showMessage receives the action, area code and number. Failures and
     * timeouts reset the boxes through onVerifyFailed.
     */
    public void submitPhone() {
        DeviceCallback dac = new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) return;
                timerHandler.sendEmptyMessage(2);
                ToastUtils.showToastRes(liteActivity, Strings.psdk_phone_my_account_vcode_success);
                PBUtils.hideKeyboard(rootView);
                AccountFlowProxy.getInstance().showMessage(liteActivity, verifyAction, areaCode, phoneNumber);
            }

            @Override
            public void onFailure(String code, String msg) {
                PingbackBase.sendEvent(getPingbackRseat(), code);
                if (!isAdded()) return;
                initView();
                timerHandler.sendEmptyMessage(2);
                onVerifyFailed(msg, code);
            }

            @Override
            public void onTimeout() {
                if (!isAdded()) return;
                PingbackBase.sendEvent("psprt_timeout", getPingbackRseat());
                initView();
                timerHandler.sendEmptyMessage(2);
                onVerifyFailed(getString(Strings.psdk_net_err), null);
            }
        };
        if (inspectFlag) {
            AccountFlowProxy.getInstance().onRequestResult(smsCode, dac);
        } else {
            LoginManager.getInstance().verifyPhoneNumber(phoneNumber, smsCode, areaCode, getTopInset(), dac);
        }
    }

    /**
     * Checks smsCode against the number. An accepted code yields an auth cookie that loginBySms
     * turns into a login. onVerifyRequired passes the message to
     * AccountFlowProxy.onSelectionChanged instead of resetting the boxes.
     */
    public void verifySms() {
        LoginManager.getInstance().verifyAuthCode(getTopInset(), areaCode, phoneNumber, smsCode, new SmsLoginListener() {

            @Override
            public void onSuccess(String authCookie, boolean emailAllow) {
                loginBySms(authCookie, emailAllow);
            }

            @Override
            public void onFailure(String msg) {
                if (!isAdded()) return;
                initView();
                timerHandler.sendEmptyMessage(2);
                // These two codes show an error dialog and keep the typed boxes. If msg has no
                // '#', indexOf gives -1 and substring(0) shows the whole msg. Other failures reset
                // the boxes.
                if (!TextUtils.isEmpty(msg) && (msg.startsWith("P00182") || msg.startsWith("P00180"))) {
                    // the text to show follows the '#' separator
                    int indexOf = msg.indexOf(35);
                    AccountDialogs.showErrorDialogUnchecked(liteActivity, msg.substring(indexOf + 1), null);
                    return;
                }
                onVerifyFailed(msg, null);
            }

            @Override
            public void onVerifyRequired(String msg) {
                if (!isAdded()) return;
                initView();
                timerHandler.sendEmptyMessage(2);
                AccountFlowProxy.getInstance().onSelectionChanged(liteActivity, msg, getPingbackRseat());
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) return;
                initView();
                PingbackBase.sendEvent("psprt_timeout", getPingbackRseat());
                timerHandler.sendEmptyMessage(2);
                onVerifyFailed(getString(Strings.psdk_net_err), null);
            }
        });
    }

    /**
     * Completes the login with the cookie from verifySms. On success, the pingback and last-login
     * record are written even if the dialog is detached, while the rest needs isAdded. When
     * AccountFlowProxy.handleResult returns false, the host activity is finished.
     */
    private void loginBySms(String token, final boolean uniqueEmail) {
        PassportClient.registerListener(token, new DeviceCallback() {

            @Override
            public void onFailure(String code, String msg) {
                PingbackBase.sendEvent(getPingbackRseat(), code);
                if (!isAdded()) return;
                initView();
                timerHandler.sendEmptyMessage(2);
                onVerifyFailed(msg, code);
            }

            @Override
            public void onSuccess() {
                PingbackBase.sendPingback("mbasmslgnok");
                DeviceUtils.recordLastLogin("LoginBySMSUI");
                if (isAdded()) {
                    LoginPrefs.saveLoginFlag(uniqueEmail);
                    hideKeyboard(views.getCurrentBox());
                    initView();
                    if (!AccountFlowProxy.getInstance().handleResult(uniqueEmail, liteActivity, SmsVerifyDialog.this)) {
                        finishActivity();
                    }
                }
            }

            @Override
            public void onTimeout() {
                if (!isAdded()) return;
                PingbackBase.sendEvent("psprt_timeout", getPingbackRseat());
                initView();
                timerHandler.sendEmptyMessage(2);
                onVerifyFailed(getString(Strings.psdk_net_err), null);
            }
        });
    }

    /**
     * Shared resend path: show loading, restart the countdown with message 1, then request the
     * code. When verifyDevice is true, the token from request 1505 is sent too.
     */
    private void setCoverPlayer(boolean verifyDevice) {
        onFinished();
        PingbackBase.sendEvent("iv_resent", getPingbackRseat());
        timerHandler.sendEmptyMessage(1);
        if (verifyDevice) {
            LoginManager.getInstance().requestVerificationWithSource(getTopInset(), phoneNumber,
                    areaCode, token, smsCallback);
        } else {
            LoginManager.getInstance().requestVerification(getTopInset(), phoneNumber, areaCode,
                    smsCallback);
        }
    }

    /**
     * The verify action, passed to StatusCodeMapper.mapErrorCode when slide verification starts.
     */
    @Override
    protected int getExtraHeight() {
        return verifyAction;
    }

    @Override
    protected void onFinished() {
        String string = liteActivity.getString(Strings.psdk_loading_wait);
        // Any exception while building or showing the dialog is only logged. onFinished then
        // returns normally, so the request that follows still runs, just without a loading
        // indicator.
        try {
            if (loadingDialog == null) {
                loadingDialog = new LoadingProgressDialog(liteActivity);
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
                loadingDialog.setMessage(string);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (!PBUtils.isNullOrEmpty(string)) {
                loadingDialog.setMessage(string);
            }
            loadingDialog.show();
        } catch (Exception e) {
            Logger.logError("showLoading", e.toString());
        }
    }

    @Override
    protected void initView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onBackPressed() {
        PingbackBase.sendEvent("psprt_back", getPingbackRseat());
        // With the keyboard up, back only hides it; otherwise it makes the same choice as the back
        // icon.
        if (isKeyboardShown) {
            hideKeyboard(views.getCurrentBox());
        } else if (PassportClient.isLoggedIn()) {
            finishActivity();
        } else {
            LiteSmsLoginDialog.showDialog(liteActivity);
        }
    }

    private void readArguments() {
        // Missing strings default to empty, the verify action to 0 and the inspect flag to false.
        // With no Bundle, the fields keep their current values.
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phoneNumber", "");
            areaCode = args.getString("areaCode", "");
            verifyAction = args.getInt("page_action_vcode");
            inspectFlag = args.getBoolean("KEY_INSPECT_FLAG");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Order matters here. rootView must be inflated before initViews looks up its children,
        // and readArguments must run before restoreState so that saved state is used only when no
        // phone number was given.
        rootView = View.inflate(liteActivity, Layout2.psdk_lite_verify_sms, null);
        readArguments();
        initViews();
        restoreState(savedInstanceState);
        ThemeHelper.refreshActivity(liteActivity);
        PingbackBase.sendPingback(getPingbackRseat());
        return createBottomDialog(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the keyboard go to the current code box each time the dialog resumes.
        showKeyboard(views.getCurrentBox());
    }

    public void setErrorText(String errorText) {
        views.setCode(errorText);
    }
}
