/*
 * Runs the screen where the user types the SMS code sent to a phone number, then sends that code
 * into one of many account flows. The integer pageAction, set by the page that opened this one,
 * picks the flow, the page name used in pingbacks, the verify type and the help list.
 * onViewCreated fills the fields from the host activity's extra data or from saved state, then
 * builds the views, starts the resend countdown and shows the keyboard. The code boxes report taps
 * back through onVerifyClick and onResendClick. Almost every async callback checks isAdded,
 * dismisses loading and, on failure, resets the boxes. onActivityResult continues the flows that
 * open a verification page with request 1 or 2.
 */
package com.iqiyi.pui.deviceverify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.login.sms.CountDownHandler;
import com.iqiyi.login.sms.SmsCodeViewHolder;
import com.iqiyi.login.sms.SmsLoginCallback;
import com.iqiyi.passport.ui.LoginUiHelper;
import com.iqiyi.passport.util.LoginPrefs;
import com.iqiyi.pui.AccountUiManager;
import com.iqiyi.pui.login.BaseLoginFragment;
import com.iqiyi.pui.finger.FingerLoginHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.dialog.ProblemsDialog;
import com.iqiyi.pui.inspection.AccountVerifier;
import com.iqiyi.pui.login2.PhoneBindHelper;
import com.iqiyi.pui.login2.ResultListener2;
import com.iqiyi.pui.util.LoginTypeMapper;
import com.iqiyi.passportsdk.PassportCore;
import com.iqiyi.passportsdk.PassportNetApi;
import com.iqiyi.passportsdk.VipUtils;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.helper.DeviceCallback;
import com.iqiyi.passportsdk.helper.LoginHelper;
import com.iqiyi.passportsdk.helper.PhoneReplaceCallback;
import com.iqiyi.passportsdk.helper.SmsCallback;
import com.iqiyi.passportsdk.helper.SmsLoginListener;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.LoginCallback;
import com.iqiyi.passportsdk.account.MultiAccountInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountManager;
import com.iqiyi.passportsdk.http.callback.ResultCallback;
import com.iqiyi.passportsdk.util.DeviceUtils;
import com.iqiyi.passportsdk.util.LogBuffer;
import com.iqiyi.passportsdk.util.NetworkUtils;
import com.iqiyi.passportsdk.util.PassportPingback;
import com.iqiyi.passportsdk.util.ToastUtils;
import com.iqiyi.passportsdk.helper.SmsSendCallback;
import com.iqiyi.passportsdk.helper.VerifyCenterHelper;
import org.velreren.android.video.ui.account.AccountPage;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.BaseAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * The view holder calls back through SmsLoginCallback for verify, resend and keyboard requests.
 * The countdown handler calls back through CountdownListener to drive the resend button.
 */
public class PhoneVerifyCode extends BaseLoginFragment implements SmsLoginCallback, CountDownHandler.CountdownListener {

    /**
     * Stored without the area code. It is read as "" when missing from extras, but can be null
     * when restored from a saved state that lacked it.
     */
    private String phoneNumber;
    /**
     * Sent alongside phoneNumber in every request that carries a phone. Like phoneNumber, it can
     * become null after a restore from saved state.
     */
    private String areaCode = "";
    private String areaName = "";
    /**
     * Only carried through extras and saved state, so it survives recreation.
     */
    private boolean baseLine = false;
    /**
     * Created in initViews. Each method that touches the boxes or the resend button relies on
     * initViews having run first.
     */
    private SmsCodeViewHolder viewHolder;
    /**
     * Built with this screen as its listener, so its ticks arrive at onTick and onFinish. The
     * class posts message 1 when a code is requested or the page opens, and message 2 after failed
     * requests.
     */
    private CountDownHandler handler = new CountDownHandler(this);
    /**
     * Rebuilt on each verify tap from the boxes. Every branch of handleErrorCode reads it from
     * this field rather than taking it as an argument.
     */
    private String verifyCode;
    /**
     * Passed to requestLogin when changing the phone. It also decides whether the page opened on
     * success gets page action 1 or 2.
     */
    private boolean mDeviceChangePhone;
    /**
     * Read with a default of 0 when the key is absent, and 0 reaches the default branches of the
     * switches below.
     */
    private int pageAction;
    /**
     * Becomes true once the user confirms leaving in the back-key dialog. From then on, back is no
     * longer intercepted.
     */
    private boolean cancelledWait;
    /**
     * When true, sending and checking the code go through the verify-center calls on
     * PassportNetApi instead of LoginHelper.
     */
    private boolean isInspect;
    /**
     * Set through the bundle from startSecondInspect. It makes handleInspect start AccountVerifier
     * verification instead of opening the change or bind pages.
     */
    private boolean fromSecondInspect;
    /**
     * Not shown on screen. It is only forwarded to later pages and to AccountVerifier.
     */
    private String hiddenPhoneNum;
    private TextView problemsText;
    /**
     * Built once on first use, so its item list is fixed by the pageAction at that moment.
     */
    private ProblemsDialog helpDialog;
    /**
     * Kept so that onDestroyView can remove the exact listener that initViews registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Used only by sendCode when isInspect is true. The non-inspection send uses verifyCallback.
     */
    private final SmsSendCallback sendCodeListener = new SmsSendCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            ToastUtils.showToastRes(hostActivity, R.string.psdk_phone_email_register_vcodesuccess);
            // Moves typing back to the first box and empties all boxes, so the new code is entered
            // from the start.
            viewHolder.currentIndex = 0;
            for (TextView box : viewHolder.codeBoxes) {
                box.setText(null);
            }
            PassportHelper.showKeyboard(viewHolder.getCurrentBox(), hostActivity);
        }
        @Override
        public void onOverLimit() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_P00174", getRpage());
            ToastUtils.showToast(hostActivity, getString(R.string.psdk_sms_over_limit_tips));
        }
        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getRpage(), code);
            // Message 2 is posted on the countdown handler here, as it is in the failure handlers
            // of the verify flows below.
            handler.sendEmptyMessage(2);
            ConfirmDialog.showInfoDialog(hostActivity, msg, code, getRpage());
        }
        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            handler.sendEmptyMessage(2);
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };
    /**
     * Used both for the normal resend in sendCode and for the resend after a request-2
     * verification result. Its failure handler can itself open that verification page.
     */
    private SmsCallback verifyCallback = new SmsCallback() {
        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            ToastUtils.showToastRes(hostActivity, R.string.psdk_phone_email_register_vcodesuccess);
            viewHolder.currentIndex = 0;
            for (TextView box : viewHolder.codeBoxes) {
                box.setText(null);
            }
            PassportHelper.showKeyboard(viewHolder.getCurrentBox(), hostActivity);
        }
        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            handler.sendEmptyMessage(2);
            PassportPingback.sendEvent("psprt_timeout", getRpage());
            ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
        }
        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendPsprtEvent(getRpage(), code);
            handler.sendEmptyMessage(2);
            // Read before the branch, but only its level and token matter, and only for the P00223
            // case.
            CheckEnvResult result = LoginManager.getInstance().getCheckEnvResult();
            // P00223 opens the verification page (request 2) with the environment token unless
            // the environment level is 3. At level 3 it falls to the generic info dialog.
            if ("P00223".equals(code) && result.getLevel() != 3) {
                PassportHelper.startSecureVerification(hostActivity, PhoneVerifyCode.this, 2,
                        result.getToken(), getVerifyType());
            } else if ("P00421".equals(code)) {
                // For P00421 and P00422, the dialog's OK button only records a pingback. A second
                // pingback names which limit was hit.
                ConfirmDialog.showMessageDialog(hostActivity, msg, getString(R.string.psdk_btn_OK),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PassportPingback.sendEvent("psprt_P00421_1/1", getRpage());
                            }
                        });
                PassportPingback.sendPingback("ver_versmstop");
            } else if ("P00422".equals(code)) {
                ConfirmDialog.showMessageDialog(hostActivity, msg, getString(R.string.psdk_btn_OK),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PassportPingback.sendEvent("psprt_P00422_1/1", getRpage());
                            }
                        });
                PassportPingback.sendPingback("ver_vercounttop");
            } else {
                ConfirmDialog.showInfoDialog(hostActivity, msg, code, getRpage());
            }
        }
        @Override
        public void onOverLimit() {
            if (!isAdded()) {
                return;
            }
            hostActivity.dismissLoadingDialog();
            PassportPingback.sendEvent("psprt_P00174", getRpage());
            // Under inspection, the message is passed as a string and an extra pingback is chosen
            // by pageAction: 9 gets one tag, any other action gets the other.
            if (isInspect) {
                ToastUtils.showToast(hostActivity, getString(R.string.psdk_sms_over_limit_tips));
                if (pageAction == 9) {
                    PassportPingback.sendPingback("ver_smstop");
                } else {
                    PassportPingback.sendPingback("sxdx_dxsx");
                }
            } else {
                ToastUtils.showToastRes(hostActivity, R.string.psdk_sms_over_limit_tips);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener removed must be the same object returned in initViews.
        PassportCore.getSdkAccountStore().removeKeyboardListener(hostActivity, layoutListener);
        // Drops pending message 1 so the handler does not call back into views that are gone;
        // message 2 is left alone.
        handler.removeMessages(1);
    }

    @Override
    public void onTick(int remain) {
        // remain is the count the handler reports, formatted into the resource text. The button
        // stays disabled until onFinish.
        viewHolder.sendCodeButton.setText(
                hostActivity.getString(R.string.psdk_bind_phone_number_remain_counter, remain));
        viewHolder.sendCodeButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        // Restores the original label and re-enables the button so another code can be requested.
        viewHolder.sendCodeButton.setText(R.string.psdk_bind_phone_number_get_verify_code);
        viewHolder.sendCodeButton.setEnabled(true);
    }

    private void initViews() {
        // Passing this as the callback routes the holder's verify, resend and keyboard events back
        // to this screen.
        viewHolder = new SmsCodeViewHolder(rootView, this);
        problemsText = rootView.findViewById(R.id.tv_problems);
        problemsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the iQiyi app and with no network, a no-SMS error dialog replaces the
                // help list; its dismiss listener does nothing. Inside the app, or when online,
                // the help list opens.
                if (!InterflowSdk.isIqiyiApp(hostActivity)
                        && !NetworkUtils.isNetworkAvailable(hostActivity)) {
                    ConfirmDialog.showErrorDialog(hostActivity,
                            getString(R.string.psdk_phone_my_account_no_sms_tip),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                } else {
                    showHelpDialog();
                }
            }
        });
        // Registers for keyboard show and hide on the host activity and keeps the returned layout
        // listener for removal later.
        layoutListener = PassportCore.getSdkAccountStore()
                .addKeyboardListener(hostActivity, new LoginCallback() {
                    @Override
                    public void onFlagChanged(boolean flag) {
                        // New params are built on every change, so the text is always pinned
                        // bottom-centre. Only a shown keyboard adds a margin: a keyboard height of
                        // 800 gives a bottom margin of 780. A hidden keyboard leaves the margin at
                        // 0.
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        if (flag) {
                            lp.bottomMargin = PassportCore.getSdkAccountStore()
                                    .getKeyboardHeight(hostActivity) - 20;
                        }
                        problemsText.setLayoutParams(lp);
                    }

                    @Override
                    public void onCodeChanged(int code) {

                    }
                });
    }

    private void showHelpDialog() {
        // Created once per view. Later taps reuse the same dialog and listener.
        if (helpDialog == null) {
            helpDialog = new ProblemsDialog(hostActivity);
            // Page actions 1 and 2 get one problem list, and every other action gets the other.
            // The item positions below differ between the two lists.
            if (pageAction == 2
                    || pageAction == 1) {
                helpDialog.setProblems(
                        hostActivity.getResources()
                                .getStringArray(R.array.psdk_account_problems_verify3));
            } else {
                helpDialog.setProblems(
                        hostActivity.getResources()
                                .getStringArray(R.array.psdk_account_problems_verify2));
            }
            helpDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    helpDialog.dismiss();
                    // With actions 1 or 2: position 0 is SMS delay tips and position 1 is help.
                    // With other actions: 0 is appeal, 1 is SMS delay tips and 2 is help. Any
                    // other position does nothing.
                    switch (position) {
                        case 0:
                            if (pageAction == 2
                                    || pageAction == 1) {
                                showSmsDelayTips();
                            } else {
                                handleAppeal();
                            }
                            break;
                        case 1:
                            if (pageAction == 2
                                    || pageAction == 1) {
                                openHelp();
                            } else {
                                showSmsDelayTips();
                            }
                            break;
                        case 2:
                            openHelp();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        helpDialog.show();
        // Sent on every show, not only on first creation.
        PassportPingback.sendEvent("psprt_help", getRpage());
    }

    private void handleAppeal() {
        PassportPingback.sendEvent("psprt_appeal", getRpage());
        // Opens the appeal page when PassportHelper allows it; otherwise it falls back to the
        // general help page.
        if (PassportHelper.canOpenAppeal()) {
            PassportHelper.openAppealPage();
        } else {
            PassportCore.getInstance().openHelp(hostActivity);
        }
    }

    private void showSmsDelayTips() {
        PassportPingback.sendEvent("psprt_smsdelay", getRpage());
        // The pingback is sent before this check, so it is recorded even when the fragment is
        // detached.
        if (!isAdded()) {
            return;
        }
        ToastUtils.showToastRes(hostActivity, R.string.psdk_sms_over_reg_tips);
    }

    private void openHelp() {
        PassportPingback.sendEvent("psprt_help", getRpage());
        PassportCore.getInstance().openHelp(hostActivity);
    }

    /**
     * The code boxes are cleared only after the user taps OK, unlike resetAfterError, which clears
     * them at once with a toast.
     */
    public void showErrorWithRetry(String msg, final String code) {
        // Clearing this drops any leftover pasted digits, so they cannot refill the boxes that are
        // about to be emptied.
        viewHolder.remainingCode = null;
        for (View line : viewHolder.lineViews) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        ConfirmDialog.showMessageDialog(hostActivity, msg,
                hostActivity.getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Network failures pass a null code, so only server errors record the
                        // "1/1" event.
                        if (code != null) {
                            PassportPingback.sendPsprtEvent(getRpage(), code, "1/1");
                        }
                        viewHolder.currentIndex = 0;
                        viewHolder.getCurrentBox().requestFocus();
                        for (TextView box : viewHolder.codeBoxes) {
                            box.setText(null);
                        }
                        // The clearing flag is set before clearRunnable is posted on the holder's
                        // own handler 650 ms later. The two steps are kept together here and in
                        // resetAfterError.
                        viewHolder.isClearing = true;
                        viewHolder.clearHandler
                                .postDelayed(viewHolder.clearRunnable, 650);
                    }
                });
    }

    /**
     * Does the same reset as showErrorWithRetry, but at once: the message is a toast and nothing
     * waits for a tap.
     */
    public void resetAfterError(String msg, String code) {
        viewHolder.remainingCode = null;
        for (View line : viewHolder.lineViews) {
            line.setEnabled(true);
            line.setSelected(true);
        }
        ToastUtils.showToast(hostActivity, msg);
        if (code != null) {
            PassportPingback.sendPsprtEvent(getRpage(), code, "1/1");
        }
        viewHolder.currentIndex = 0;
        viewHolder.getCurrentBox().requestFocus();
        for (TextView box : viewHolder.codeBoxes) {
            box.setText(null);
        }
        viewHolder.isClearing = true;
        viewHolder.clearHandler.postDelayed(viewHolder.clearRunnable, 650);
    }

    @Override
    public void showKeyboard(View anchor) {
        // The anchor must be an EditText, or the cast throws.
        PassportHelper.showKeyboard((EditText) anchor, hostActivity);
    }

    @Override
    public void onVerifyClick() {
        // Drops what is left of a pasted code.
        viewHolder.remainingCode = null;
        // Loading is shown before the dispatch. Each flow's callbacks are what dismiss it.
        PassportPingback.sendEvent("iv_sent", getRpage());
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
        // Reset first so the previous attempt's digits do not prefix the new code. Boxes
        // "1","2","3","4","5","6" give "123456", and an empty box adds nothing.
        verifyCode = "";
        for (EditText box : viewHolder.codeBoxes) {
            verifyCode += box.getText().toString();
        }
        // The switch is keyed on the page action, not on an error code.
        handleErrorCode(pageAction);
    }

    @Override
    public void onResendClick() {
        PassportPingback.sendEvent("iv_resent", getRpage());
        // Resending takes the same path as the first send, including restarting the countdown.
        sendCode();
    }

    // Dispatches the entered code to the flow that belongs to the page action
    private void handleErrorCode(int jumpFlag) {
        // Actions 1, 4 and 5 use SMS login. 9 depends on the current login type. 141, 13, 14, 130
        // and 131 use the fingerprint helper. 3 is plain code login. 6 and 7 branch on inspection.
        // 18 to 21 bind or unbind. Any other value only validates the code.
        switch (jumpFlag) {
            case 1:
            case 4:
            case 5:
                verifyWithPhone();
                break;
            case 9:
                routeByLoginState();
                break;
            case 141:
                // The fingerprint helper gets this screen and the countdown handler, so it reports
                // results itself instead of through callbacks defined here.
                FingerLoginHelper.bindFingerAccount(hostActivity, verifyCode, this, handler);
                break;
            case 3:
                loginWithCode();
                break;
            case 6:
                if (isInspect) {
                    validateCodeRequest();
                } else {
                    verifyAndBind();
                }
                break;
            case 7:
                if (isInspect) {
                    validateCodeRequest();
                } else {
                    changePhoneNumber();
                }
                break;
            case 13:
                // Without a usable fingerprint the code logs in by SMS alone.
                if (FingerLoginHelper.isFingerSupported()) {
                    FingerLoginHelper.loginByFingerResponse((BaseAccountActivity) hostActivity,
                            verifyCode, phoneNumber, this, handler);
                } else {
                    loginWithCode();
                }
                break;
            case 14:
                // Action 14 passes the current user's uid where action 13 passes the phone number.
                String uid = LoginHelper.getInstance().getUid();
                FingerLoginHelper.loginByFingerResponse(hostActivity, verifyCode, uid, this, handler);
                break;
            case 130:
                FingerLoginHelper.registerFingerWithResponse(hostActivity, verifyCode, this, handler);
                break;
            case 131:
                FingerLoginHelper.registerFingerWithResponse(hostActivity, verifyCode, this, handler);
                break;
            case 18:
            case 19:
            case 20:
            case 21:
                bindOrUnbind(jumpFlag);
                break;
            default:
                validateCodeRequest();
                break;
        }
    }

    /**
     * The action is sent to the server and also picks the toast: 18 and 19 report a bind, 20 and
     * 21 an unbind. Success reports result code 6007 to the host.
     */
    private void bindOrUnbind(final int action) {
        AccountUiManager.getInstance().verifyCode(action, verifyCode, areaCode, phoneNumber,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        switch (action) {
                            case 18:
                            case 19:
                                ToastUtils.showToastRes(hostActivity,
                                        R.string.psdk_phone_my_account_bind_success);
                                break;
                            default:
                                ToastUtils.showToastRes(hostActivity,
                                        R.string.psdk_phone_my_account_unbind_success);
                                break;
                        }
                        hostActivity.handleResultCode(6007, true, true, null);
                    }

                    @Override
                    public void onFailed(Object e) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        // A String error is a server message shown as a toast reset. Anything
                        // else, including null, is treated as a network failure and shown in a
                        // retry dialog.
                        if (e instanceof String) {
                            resetAfterError((String) e, null);
                        } else {
                            PassportPingback.sendEvent("psprt_timeout", getRpage());
                            showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try),
                                    null);
                        }
                    }
                });
    }

    private void routeByLoginState() {
        // Login type 1 goes to the account protection page and 5 to the trusted-device page. 2
        // starts a login, 3 resumes one and 4 uses multi-account login. Any other type only
        // validates the code.
        int loginType = LoginHelper.getInstance().getLoginType();
        if (loginType == 1) {
            goToSecurityPage(false);
        } else if (loginType == 5) {
            goToSecurityPage(true);
        } else if (loginType == 2) {
            startLogin();
        } else if (loginType == 3) {
            resumeLogin();
        } else if (loginType == 4) {
            loginWithOptKey();
        } else {
            validateCodeRequest();
        }
    }

    /**
     * Falls back to saved state only when phoneNumber is still empty, which covers recreation
     * where neither source set it.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(phoneNumber) && savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        }
        // Shows the masked form built by LoginUiHelper from the area code and number.
        viewHolder.phoneText.setText(formatPhoneNumber());
        // Message 1 is posted on every view creation, recreation included, so the countdown runs
        // as soon as the page shows.
        handler.sendEmptyMessage(1);
        viewHolder.remainingCode = null;
    }

    private String formatPhoneNumber() {
        return LoginUiHelper.maskPhone(areaCode, phoneNumber);
    }

    /**
     * The keys match those read in onViewCreated and restoreArguments. cancelledWait and
     * verifyCode are not saved, so they reset after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putBoolean("isBaseLine", baseLine);
        outState.putBoolean("isMdeviceChangePhone", mDeviceChangePhone);
        outState.putInt("page_action_vcode", pageAction);
        outState.putBoolean("KEY_INSPECT_FLAG", isInspect);
        outState.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
        outState.putBoolean("from_second_inspect", fromSecondInspect);
    }

    /**
     * Reached from handleNextAction for page action 9 after the code is accepted. PhoneBindHelper
     * checks the number first, and only its failure handler dismisses loading here.
     */
    private void checkPhoneRegistered() {
        final PhoneBindHelper bindHelper = new PhoneBindHelper();
        bindHelper.loginWithCode(areaCode, phoneNumber, new ResultListener2() {
            @Override
            public void onSuccess(String uid) {
                // Binding starts as soon as the helper reports success.
                bindHelper.bindAccountWith(hostActivity, areaCode, phoneNumber);
            }

            @Override
            public void onFailed(String code, String phone) {
                hostActivity.dismissLoadingDialog();
                // G00000 restarts this page in second-inspection mode. Any other non-empty code
                // shows an error dialog that finishes the activity when dismissed. An empty code
                // is treated as a network failure.
                if ("G00000".equals(code)) {
                    startSecondInspect();
                } else if (!TextUtils.isEmpty(code)) {
                    // The second callback argument, though named phone, is what the dialog shows
                    // as its text.
                    ConfirmDialog.showErrorDialog(hostActivity, phone,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    hostActivity.finish();
                                }
                            });
                } else {
                    ToastUtils.showToastRes(hostActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    private void startSecondInspect() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        // Result code 6000 hands the bundle to the host. The from_second_inspect key is what sets
        // fromSecondInspect on the next instance of this page.
        hostActivity.handleResultCode(6000, true, true, bundle);
    }

    private void loginWithCode() {
        PassportPingback.sendEvent("xsb_sryzm_wcbd", "xsb_sryzm");
        LoginHelper.getInstance().loginWithAuthCode(areaCode, phoneNumber, verifyCode,
                new DeviceCallback() {
                    @Override
                    public void onSuccess() {
                        // The last-login record and the secure state are set before the isAdded
                        // check, so they apply even if the fragment has been detached.
                        DeviceUtils.recordLastLogin("LoginByPhoneUI");
                        VipUtils.setSecureState(0);
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        navigateAfterLogin();
                        // The login-success pingback is sent after navigation has been started.
                        PassportPingback.sendPingback("xsb_dlcg");
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        PassportPingback.sendPsprtEvent(getRpage(), code);
                        resetAfterError(msg, code);
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        PassportPingback.sendEvent("psprt_timeout", getRpage());
                        showErrorWithRetry(
                                getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    /**
     * One callback serves both paths. Under inspection the verify center checks the code alone;
     * otherwise LoginHelper checks it with area code, phone and verify type.
     */
    private void validateCodeRequest() {
        DeviceCallback callback = new DeviceCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                // Loading is not dismissed here. handleNextAction dismisses it through
                // PassportHelper and, in some cases, through the host activity.
                handler.sendEmptyMessage(2);
                ToastUtils.showToastRes(hostActivity,
                        R.string.psdk_phone_my_account_vcode_success);
                handleNextAction(pageAction);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendPsprtEvent(getRpage(), code);
                handler.sendEmptyMessage(2);
                // Server rejections wait for OK before clearing the boxes. Network failures clear
                // them at once with a toast, the reverse of most other flows here.
                showErrorWithRetry(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                PassportPingback.sendEvent("psprt_timeout", getRpage());
                handler.sendEmptyMessage(2);
                resetAfterError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        };
        if (isInspect) {
            PassportNetApi.verifyCenterLogin(verifyCode, callback);
        } else {
            LoginHelper.getInstance().requestVerifyCode(areaCode, verifyCode, phoneNumber,
                    getVerifyType(), callback);
        }
    }

    /**
     * action is always pageAction here. 2 and 7 go through inspection handling; 6 sets the main
     * device or binds; 8 and 11 open the password page; 9 checks registration; 12 opens the
     * change-phone page; anything else binds the phone.
     */
    private void handleNextAction(int action) {
        PassportHelper.dismissLoading(hostActivity);
        switch (action) {
            case 2:
            case 7:
                handleInspect();
                break;
            case 6:
                // Under inspection, page action 6 sets the main device with the account's email
                // instead of binding the phone.
                if (isInspect) {
                    AccountVerifier.setMainDevice(hostActivity, hiddenPhoneNum, pageAction,
                            phoneNumber,
                            areaCode, VipUtils.getUserEmail(), false, getRpage());
                } else {
                    bindPhoneFromCode(false);
                }
                break;
            case 8:
            case 11:
                // Under inspection, the password page gets the inspect flag, page action and
                // phone. Otherwise the modify-password flag is cleared and no data is passed.
                hostActivity.dismissLoadingDialog();
                if (isInspect) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_INSPECT_FLAG", true);
                    bundle.putInt("page_action_vcode", pageAction);
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("areaCode", areaCode);
                    hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_APPLY.ordinal(),
                            true, bundle);
                } else {
                    LoginManager.getInstance().setModifyPwdFlag(false);
                    hostActivity.showPageWithDataMode(AccountPage.MODIFY_PWD_APPLY.ordinal(),
                            true, null);
                }
                break;
            case 9:
                checkPhoneRegistered();
                break;
            case 12:
                hostActivity.dismissLoadingDialog();
                // isMdeviceChangePhone is forced to false for the change-phone page, whatever this
                // screen holds.
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", isInspect);
                bundle.putBoolean("isMdeviceChangePhone", false);
                bundle.putString("psdk_hidden_phoneNum", hiddenPhoneNum);
                hostActivity.showPageWithData(AccountPage.CHANGE_PHONE.ordinal(), bundle);
                break;
            default:
                bindPhoneFromCode(false);
                break;
        }
    }

    private void handleInspect() {
        if (isInspect) {
            // A second inspection starts AccountVerifier verification. A first one opens the
            // change page for action 7 or the bind page for action 2; any other action only
            // dismisses loading.
            if (fromSecondInspect) {
                AccountVerifier.startVerification(hostActivity, hiddenPhoneNum, phoneNumber,
                        areaCode, pageAction, false, getRpage());
            } else {
                hostActivity.dismissLoadingDialog();
                if (pageAction == 7) {
                    openChangePhone();
                } else if (pageAction == 2) {
                    openBindPhone();
                }
            }
        } else {
            // Without inspection, both action 2 and action 7 bind the phone directly.
            bindPhoneFromCode(false);
        }
    }

    private void openChangePhone() {
        // The bundle carries the inspect flag and a fixed page action of 7, so the next page
        // continues the inspection flow.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        hostActivity.showPageWithData(AccountPage.CHANGE_PHONE.ordinal(), bundle);
    }

    private void openBindPhone() {
        // Same as openChangePhone, but with page action 2 and the bind-phone page.
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        hostActivity.showPageWithData(AccountPage.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    private void goToSecurityPage(final boolean isNeedVerify) {
        AccountUiManager.getInstance().submitPhoneInfo(phoneNumber, verifyCode, areaCode,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportHelper.dismissLoading(hostActivity);
                        // The login type is reset to 0 on success, so a later entry with page
                        // action 9 falls to plain validation. isNeedVerify picks the
                        // trusted-device page over account protection, and both get
                        // isNeedRefreshData.
                        LoginHelper.getInstance().setLoginType(0);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isNeedRefreshData", true);
                        if (isNeedVerify) {
                            hostActivity.showPageWithDataMode(AccountPage.TRUST_DEVICE.ordinal(),
                                    true, bundle);
                        } else {
                            hostActivity.showPageWithDataMode(AccountPage.ACCOUNT_PROTECT.ordinal(),
                                    true, bundle);
                        }
                    }

                    @Override
                    public void onFailed(Object e) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        if (e instanceof String) {
                            resetAfterError((String) e, null);
                        } else {
                            PassportPingback.sendEvent("psprt_timeout", getRpage());
                            showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try),
                                    null);
                        }
                    }
                });
    }

    /**
     * Submits the same data as goToSecurityPage, but on success shows the account dialog instead
     * of moving to another page.
     */
    private void verifyAndBind() {
        AccountUiManager.getInstance().submitPhoneInfo(phoneNumber, verifyCode, areaCode,
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        finishBind();
                    }

                    @Override
                    public void onFailed(Object e) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        if (e instanceof String) {
                            resetAfterError((String) e, null);
                        } else {
                            PassportPingback.sendEvent("psprt_timeout", getRpage());
                            showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try),
                                    null);
                        }
                    }
                });
    }

    private void finishBind() {
        AccountUiManager.getInstance().showAccountDialog(hostActivity, phoneNumber, areaCode);
    }

    /**
     * Has four outcomes: success, server failure, network failure, and onPhoneReplace. The last
     * starts the request-1 verification page, whose result returns through onActivityResult to
     * replacePhoneWithToken.
     */
    private void changePhoneNumber() {
        AccountUiManager.getInstance().requestLogin(mDeviceChangePhone, verifyCode,
                areaCode, phoneNumber, new PhoneReplaceCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        ToastUtils.showToast(hostActivity,
                                getString(R.string.psdk_account_changephone_setsuccuss));
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", areaCode);
                        bundle.putString("phoneNumber", phoneNumber);
                        // The page opened on success gets page action 1 when mDeviceChangePhone is
                        // set and 2 otherwise, with the new phone and area code.
                        if (mDeviceChangePhone) {
                            bundle.putInt("page_action_vcode", 1);
                        } else {
                            bundle.putInt("page_action_vcode", 2);
                        }
                        hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, bundle);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        PassportPingback.sendPsprtEvent(getRpage(), code);
                        // P00159 waits for the dialog's dismissal before opening the phone change
                        // and finishing the activity. P00183 only shows an error dialog. Other
                        // codes reset the boxes.
                        if ("P00159".equals(code)) {
                            ConfirmDialog.showDismissableDialog(hostActivity, msg, null, null, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            PassportPingback.sendEvent("psprt_P00159_1/1", getRpage());
                                            PassportHelper.startModifyPhone(hostActivity);
                                            hostActivity.finish();
                                        }
                                    });
                        } else if ("P00183".equals(code)) {
                            ConfirmDialog.showErrorDialog(hostActivity, msg, null);
                        } else {
                            resetAfterError(msg, code);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportPingback.sendEvent("psprt_timeout", getRpage());
                        handler.sendEmptyMessage(2);
                        showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }

                    @Override
                    public void onPhoneReplace() {
                        hostActivity.dismissLoadingDialog();
                        PassportPingback.sendEvent("psprt_P00913", getRpage());
                        // The verification page (request 1) goes with the token the P00913 answer
                        // left (MdeviceHelper.replacePhone keeps it as the pwd hash).
                        PassportHelper.startSecureVerification(hostActivity, PhoneVerifyCode.this, 1,
                                LoginHelper.getInstance().getPwdHash(), getVerifyType());
                    }
                });
    }

    /**
     * Every outcome ends on the same logged-in page; only the toast and pingback differ. token is
     * null when the verification result carried none.
     */
    private void replacePhoneWithToken(String token) {
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
        LoginHelper.getInstance().replacePhone(areaCode, phoneNumber, token,
                new DeviceCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
                        ToastUtils.showToastRes(hostActivity,
                                R.string.psdk_account_changephone_setsuccuss);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportPingback.sendPsprtEvent(getRpage(), code);
                        hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
                        ToastUtils.showToast(hostActivity, msg);
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportPingback.sendEvent("psprt_timeout", getRpage());
                        hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
                        ToastUtils.showToastRes(hostActivity,
                                R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }

    private void verifyWithPhone() {
        // Sends the verify type, phone and code. A returned token is passed straight to
        // verifyWithAccount, which finishes the login.
        PassportCore.sendVerification(getVerifyType(), areaCode, phoneNumber, verifyCode, new SmsLoginListener() {
            @Override
            public void onSuccess(String token, boolean isNewUser) {
                // Page action 1 records that an existing account was found.
                if (pageAction == 1 && !isNewUser) {
                    PassportPingback.sendPingback("ar_alreadyreg");
                }
                verifyWithAccount(token, isNewUser);
            }

            @Override
            public void onFailed(String error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                handler.sendEmptyMessage(2);
                // P00182 errors carry their text after '#': "P00182#Too many tries" shows "Too
                // many tries". Without '#', indexOf gives -1, and substring(0) shows the whole
                // string.
                if (!TextUtils.isEmpty(error) && error.startsWith("P00182")) {
                    int endIndex = error.indexOf("#");
                    ConfirmDialog.showErrorDialog(hostActivity, error.substring(endIndex + 1), null);
                } else {
                    resetAfterError(error, null);
                }
            }

            @Override
            public void onShowInfo(String error) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                handler.sendEmptyMessage(2);
                // Shows the server's info text with this page's rpage and no dismiss action.
                ConfirmDialog.showDismissableDialog(hostActivity, error, null, getRpage(), null);
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                handler.sendEmptyMessage(2);
                PassportPingback.sendEvent("psprt_timeout", getRpage());
                resetAfterError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * isNewUser comes from verifyWithPhone and decides both the saved login flag and the page that
     * follows.
     */
    private void verifyWithAccount(String token, final boolean isNewUser) {
        PassportCore.verifyAuthToken(token, new DeviceCallback() {
            @Override
            public void onFailed(String code, String msg) {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                handler.sendEmptyMessage(2);
                PassportPingback.sendPsprtEvent(getRpage(), code);
                showErrorWithRetry(msg, code);
            }

            @Override
            public void onSuccess() {
                // The login flag and last-login records are written before the isAdded check, so
                // they persist even if the fragment has been detached.
                LoginPrefs.saveLoginFlag(isNewUser);
                if (pageAction == 4 || pageAction == 5) {
                    DeviceUtils.recordLastLogin("LoginBySMSUI");
                    PassportPingback.sendPingback("mbasmslgnok");
                }
                if (pageAction == 1) {
                    DeviceUtils.recordLastLogin("LoginBySMSUI");
                }
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                // A returning user gets the success toast only on page actions 1 and 4, not on 5.
                if (!isNewUser && (pageAction == 1 || pageAction == 4)) {
                    ToastUtils.showToast(hostActivity, getString(R.string.psdk_login_success));
                }
                // A new user on page action 1 goes to account selection when AccountUiManager
                // reports logged in. Otherwise the activity finishes with a registration toast.
                // Every other case ends in onLoginFinished.
                if (pageAction == 1 && isNewUser) {
                    PassportPingback.sendPingback("set_pwd");
                    if (AccountUiManager.getInstance().isLoggedIn()) {
                        AccountUiManager.getInstance().onAccountSelected(hostActivity);
                    } else {
                        PassportHelper.dismissLoading(hostActivity);
                        ToastUtils.showToast(hostActivity,
                                getString(R.string.psdk_phone_my_account_reg_success));
                        hostActivity.finish();
                    }
                } else {
                    PassportHelper.dismissLoading(hostActivity);
                    onLoginFinished();
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                hostActivity.dismissLoadingDialog();
                handler.sendEmptyMessage(2);
                PassportPingback.sendEvent("psprt_timeout", getRpage());
                showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    protected void exitPage() {
        // The fingerprint helper both registers and finishes the host activity.
        FingerLoginHelper.registerFingerAndFinish(hostActivity);
    }

    /**
     * Every call here passes isSkip false and an empty fifth argument. On success,
     * navigateAfterLogin picks the next page.
     */
    private void bindPhoneFromCode(boolean isSkip) {
        LoginHelper.getInstance().updateUserInfo(isSkip, areaCode, phoneNumber, verifyCode, "",
                new DeviceCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportHelper.dismissLoading(hostActivity);
                        ToastUtils.showToastRes(hostActivity,
                                R.string.psdk_phone_my_account_bind_success);
                        navigateAfterLogin();
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportPingback.sendPsprtEvent(getRpage(), code);
                        PassportHelper.dismissLoading(hostActivity);
                        handler.sendEmptyMessage(2);
                        // P00183 shows a plain error dialog and leaves the boxes as they are.
                        // Other codes wait for OK before clearing them.
                        if ("P00183".equals(code)) {
                            ConfirmDialog.showErrorDialog(hostActivity, msg, null);
                        } else {
                            showErrorWithRetry(msg, code);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        PassportHelper.dismissLoading(hostActivity);
                        handler.sendEmptyMessage(2);
                        PassportPingback.sendEvent("psprt_timeout", getRpage());
                        showErrorWithRetry(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    private void navigateAfterLogin() {
        PassportHelper.dismissLoading(hostActivity);
        // Login action 2 opens personal info editing, and -2 opens the logged-in account page. Any
        // other value finishes the activity.
        if (LoginManager.getInstance().getLoginAction() == 2) {
            hostActivity.showPageWithDataMode(AccountPage.EDIT_PERSONAL_INFO.ordinal(), true, null);
        } else if (LoginManager.getInstance().getLoginAction() == -2) {
            hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
        } else {
            hostActivity.finish();
        }
    }

    private void sendCode() {
        hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
        // Message 1 is posted before the request, the same message restoreState posts on entry and
        // onDestroyView removes.
        handler.sendEmptyMessage(1);
        if (isInspect) {
            // The verify center's send takes the env token and the second token it handed out.
            PassportNetApi.sendVerifySms(phoneNumber, LoginHelper.getInstance().getAuthToken(),
                    VerifyCenterHelper.getInstance().getRefreshToken(), areaCode, sendCodeListener);
        } else {
            // The non-inspection send goes through LoginHelper with verifyCallback, whose P00223
            // branch can open a verification page before retrying.
            LoginHelper.getInstance().requestLogin(getVerifyType(), phoneNumber, areaCode, verifyCallback);
        }
    }

    private int getVerifyType() {
        // The verify type sent to the server follows pageAction through LoginTypeMapper, so both
        // must agree for a flow.
        return LoginTypeMapper.mapLoginType(pageAction);
    }

    @Override
    protected String getRpage() {
        // Page action 9 picks its name from the login mode. Actions not listed, including 6 and 7,
        // use "bn_input_verification".
        if (pageAction == 5) {
            return "resl_input_verification";
        } else if (pageAction == 4) {
            return "sl_input_verification";
        } else if (pageAction == 1) {
            return "input_verification";
        } else if (pageAction == 3) {
            return "xsb_sryzm";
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

    private void startLogin() {
        // Success does nothing here, so any page change on success is left to AccountUiManager.
        // Phone, code and pageAction follow the callback as arguments.
        AccountUiManager.getInstance().startLogin(hostActivity, new DeviceCallback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        resetAfterError(msg, code);
                    }

                    @Override
                    public void onNetworkError() {
                        hostActivity.dismissLoadingDialog();
                        ToastUtils.showToastRes(hostActivity,
                                R.string.psdk_tips_network_fail_and_try);
                    }

                }, phoneNumber, verifyCode, pageAction);
    }

    private void resumeLogin() {
        // Matches startLogin but resumes a login instead of starting one.
        AccountUiManager.getInstance().resumeLogin(hostActivity, new DeviceCallback() {
                    @Override
                    public void onSuccess() {
                    }
                    @Override
                    public void onFailed(String code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hostActivity.dismissLoadingDialog();
                        handler.sendEmptyMessage(2);
                        resetAfterError(msg, code);
                    }

                    @Override
                    public void onNetworkError() {
                        hostActivity.dismissLoadingDialog();
                        ToastUtils.showToastRes(hostActivity,
                                R.string.psdk_tips_network_fail_and_try);
                    }

                }, phoneNumber, verifyCode, pageAction);
    }

    private void loginWithOptKey() {
        final MultiAccountManager accountManager = new MultiAccountManager();
        // Two steps run: the current account's userId and the code give a uid, and the uid is then
        // used to log in with a token. The login type is reset to 0 between them.
        accountManager.loginByAccount(LoginManager.getInstance().getCurrentAccount().userId,
                verifyCode, areaCode, phoneNumber, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String uid) {
                        LoginHelper.getInstance().setLoginType(0);
                        accountManager.loginWithToken(uid, new DeviceCallback() {
                            @Override
                            public void onSuccess() {
                                if (!isAdded()) {
                                    return;
                                }
                                hostActivity.dismissLoadingDialog();
                                MultiAccountInfo.AccountItem item =
                                        LoginManager.getInstance().getCurrentAccount();
                                String text = getString(R.string.psdk_use_account_login);
                                // The toast names the current account; with no current account,
                                // the name is empty.
                                String msg = String.format(text,
                                        item != null ? item.name : "");
                                ToastUtils.showToast(hostActivity, msg);
                                hostActivity.finish();
                            }
                            @Override
                            public void onFailed(String code, String msg) {
                                hostActivity.dismissLoadingDialog();
                                handler.sendEmptyMessage(2);
                                showErrorWithRetry(msg, code);
                            }

                            @Override
                            public void onNetworkError() {
                                hostActivity.dismissLoadingDialog();
                                ToastUtils.showToastRes(hostActivity,
                                        R.string.psdk_tips_network_fail_and_try);
                            }
                        });
                    }
                    @Override
                    public void onFailed(Object e) {
                        // A non-null error is cast to String and shown as a toast reset. null is
                        // treated as a network failure.
                        if (e != null) {
                            if (!isAdded()) {
                                return;
                            }
                            hostActivity.dismissLoadingDialog();
                            handler.sendEmptyMessage(2);
                            resetAfterError((String) e, null);
                        } else {
                            hostActivity.dismissLoadingDialog();
                            ToastUtils.showToastRes(hostActivity,
                                    R.string.psdk_tips_network_fail_and_try);
                        }
                    }
                });
    }

    private void restoreArguments() {
        Object data = hostActivity.getExtraData();
        // Fields are set only when the extra data is a Bundle. Otherwise they keep their defaults:
        // areaCode "", pageAction 0.
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            phoneNumber = bundle.getString("phoneNumber", "");
            areaCode = bundle.getString("areaCode", "");
            areaName = bundle.getString("areaName");
            hiddenPhoneNum = bundle.getString("psdk_hidden_phoneNum");
            isInspect = bundle.getBoolean("KEY_INSPECT_FLAG", false);
            baseLine = bundle.getBoolean("isBaseLine", false);
            mDeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone", false);
            // No default is given, so a missing key yields 0.
            pageAction = bundle.getInt("page_action_vcode");
            fromSecondInspect = bundle.getBoolean("from_second_inspect");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_verify_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews and SmsCodeViewHolder need rootView, so it must be set before initViews.
        this.rootView = view;
        if (savedInstanceState == null) {
            // A fresh start reads the extras; a recreation reads the keys written in
            // onSaveInstanceState.
            restoreArguments();
        } else {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            baseLine = savedInstanceState.getBoolean("isBaseLine");
            mDeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            pageAction = savedInstanceState.getInt("page_action_vcode");
            isInspect = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            fromSecondInspect = savedInstanceState.getBoolean("from_second_inspect");
            hiddenPhoneNum = savedInstanceState.getString("psdk_hidden_phoneNum");
        }
        // The order matters: viewHolder is created here, and restoreState and delayShowTip both
        // use it.
        initViews();
        restoreState(savedInstanceState);
        delayShowTip();
        onViewInitialized();
    }

    private void delayShowTip() {
        // Shows the keyboard on the current box 100 ms after the view is created.
        viewHolder.getCurrentBox().postDelayed(new Runnable() {
            @Override
            public void run() {
                PassportHelper.showKeyboard(viewHolder.getCurrentBox(), hostActivity);
            }
        }, 100);
    }

    @Override
    public boolean handleKeyEvent(int keyode, KeyEvent event) {
        // Back is recorded as a pingback every time, even after the wait has been cancelled.
        if (keyode == KeyEvent.KEYCODE_BACK) {
            PassportPingback.sendEvent("psprt_back", getRpage());
        }
        // Until the user confirms leaving, back is consumed and opens a stay-or-leave dialog.
        // After that, false is returned so the host handles back.
        if (keyode == KeyEvent.KEYCODE_BACK && !cancelledWait) {
            if (!isAdded()) {
                // When detached, the key is still consumed, but no dialog is shown.
                return true;
            }
            ConfirmDialog
                    .createConfirmDialog(hostActivity,
                            hostActivity.getString(R.string.psdk_get_verify_code_back_tip),
                            getString(R.string.psdk_no_wait), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("psprt_cncl", getRpage());
                                    cancelledWait = true;
                                    // If cancelling or finishing throws, the exception is only
                                    // logged and the flag stays set.
                                    try {
                                        cancelBackAction();
                                        hostActivity.finish();
                                    } catch (Exception e) {
                                        LogBuffer.logFormat("PhoneVerifyCodeUI", "sendBackKey:%s", e.getMessage());
                                    }
                                }
                            }, getString(R.string.psdk_wait_again),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PassportPingback.sendEvent("psprt_ok", getRpage());
                                }
                            });
            return true;
        } else {
            return false;
        }
    }

    private void cancelBackAction() {
        // Only page action 130, the one whose result the login listener waits for, has a
        // verification to cancel here.
        if (pageAction == 130) {
            FingerLoginHelper.notifyLoginResult("", "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from onPhoneReplace: a successful result replaces the phone with the
        // returned token. Any other result code lands on the logged-in page with a failure toast.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            replacePhoneWithToken(token);
        } else if (requestCode == 1) {
            hostActivity.showPageWithDataMode(AccountPage.UNDERLOGIN.ordinal(), true, null);
            ToastUtils.showToastRes(hostActivity,
                    R.string.psdk_account_changephone_setfail);
        } else if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            hostActivity.showLoading(hostActivity.getString(R.string.psdk_loading_wait));
            handler.sendEmptyMessage(1);
            String token = data != null ? data.getStringExtra("token") : null;
            LoginHelper.getInstance().requestLoginWithExtra(getVerifyType(),
                    phoneNumber, areaCode, token, verifyCallback);
        }
    }

    public void setCodeInput(final String input) {
        // Hands the text to the holder's setCode, so it needs the views to exist already.
        viewHolder.setCode(input);
    }

    @Override
    protected String getPageName() {
        // The same string is used as the log tag in handleKeyEvent.
        return "PhoneVerifyCodeUI";
    }
}
